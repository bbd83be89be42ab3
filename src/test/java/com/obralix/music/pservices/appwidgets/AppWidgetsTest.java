/*
 * Runs the same three tests once for each home-screen widget class: it places the widget, reads
 * its views through the shadow AppWidgetManager, taps its buttons and opens its configuration
 * activity. Each row of widgets() supplies the widget class, its initial layout, its configuration
 * activity and whether it has shuffle and repeat buttons. setUp binds MusicPlayer to a service
 * created with the 60000 ms length the test songs use and clears the started-service queue, so tap
 * can take the first command a button starts and pass it to onStartCommand by hand.
 */
package com.obralix.music.pservices.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

/**
 * Each home-screen widget, placed on the home screen while the music service runs: what it shows,
 * what its buttons do, and the background opacity its configuration dialog sets.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AppWidgetsTest {

    /**
     * The first column names each run; the constructor receives all five columns in this order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        // Only the 4x1 card row sets hasModes false, so its run skips the shuffle and repeat
        // checks.
        return Arrays.asList(new Object[][]{
                {"4x1 card", AppWidget_4x1_Card.class, R.layout.app_widget_card, Act_4x1_Card_DialogBlurActivity.class, false},
                {"4x1 classic", AppWidget_4x1_Classic.class, R.layout.app_widget_classic, Act_4x1_Classic_DialogBlurActivity.class, true},
                {"4x2", AppWidget_4x2.class, R.layout.app_widget_small, Act_4x2_DialogBlurActivity.class, true},
                {"4x5", AppWidget_4x5.class, R.layout.app_widget_big, Act_4x5_DialogBlurActivity.class, true},
                {"5x1", AppWidget_5x1.class, R.layout.app_widget_classic_5x1, Act_5x1_DialogBlurActivity.class, true},
                {"5x2", AppWidget_5x2.class, R.layout.app_widget_5x2, Act_5x2_DialogBlurActivity.class, true},
                {"5x5", AppWidget_5x5.class, R.layout.app_widget_5x5, Act_5x5_DialogBlurActivity.class, true},
        });
    }

    private final Class<? extends AppWidgetBase> widget;
    private final int initialLayout;
    private final Class<? extends DialogBlurActivity> configActivity;
    /**
     * True when the widget is expected to have shuffle and repeat buttons; it gates the last block
     * of the first test.
     */
    private final boolean hasModes;

    private Application app;
    private MusicService service;
    private ShadowAppWidgetManager widgetHost;

    /**
     * The name is only the run's label and is not stored.
     */
    public AppWidgetsTest(String name, Class<? extends AppWidgetBase> widget, int initialLayout,
                          Class<? extends DialogBlurActivity> configActivity, boolean hasModes) {
        this.widget = widget;
        this.initialLayout = initialLayout;
        this.configActivity = configActivity;
        this.hasModes = hasModes;
    }

    @Before
    public void setUp() {
        // Set before anything is scanned or bound and reset in tearDown.
        TestLibrary.synchronousRx();
        app = TestLibrary.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = TestLibrary.musicService(60000);
        MusicPlayer.bindService(app, null);
        idle();
        // Clears the intents started while binding, so the next started service in tap is the
        // button's own command.
        shadowOf(app).clearStartedServices();
        widgetHost = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        TestLibrary.resetRx();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int place() {
        // createWidget builds the widget from its initial layout and returns its id; idle lets
        // updates posted during creation run before the views are read.
        int id = widgetHost.createWidget(widget, initialLayout);
        idle();
        return id;
    }

    /** Taps a widget button and hands the service the command it started, as the system does. */
    private void tap(int widgetId, int buttonId, String action) {
        // The click goes through the view's pending intent; the started intent must carry the
        // expected action before the service is given it.
        widgetHost.getViewFor(widgetId).findViewById(buttonId).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(action, command.getAction());
        service.onStartCommand(command, 0, 1);
        idle();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgetHost.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int icon(int widgetId, int viewId) {
        ImageView image = widgetHost.getViewFor(widgetId).findViewById(viewId);
        // getCreatedFromResId gives the drawable resource the image was set from, so icons are
        // compared by resource id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private int visibility(int widgetId, int viewId) {
        return widgetHost.getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    @Test
    public void showsTheCurrentSongAndItsButtonsDrivePlayback() throws Exception {
        // Alpha becomes current before the widget is placed, so its first render already shows a
        // song.
        TestLibrary.addSong("Pop", "Alpha", "Ann", "One", 60000, 10);
        TestLibrary.addSong("Pop", "Beta", "Bob", "Two", 60000, 20);
        List<Song> songs = TestLibrary.scan();
        MusicPlayer.playList(songs, 0, true);
        idle();

        int id = place();
        assertEquals(View.GONE, visibility(id, R.id.msg_no_selected_song));
        assertEquals(View.VISIBLE, visibility(id, R.id.rl_control_music));
        assertEquals("Alpha", text(id, R.id.title));
        assertEquals(R.drawable.ic_pause_widget, icon(id, R.id.button_toggle_play_pause));
        // A tap on the content area opens MainActivity.
        widgetHost.getViewFor(id).findViewById(R.id.fr_content_widget).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // These are the full action strings the service receives; next goes to Beta and previous
        // back to Alpha.
        tap(id, R.id.button_next, "com.obralix.music.mp3.mp3playerpro.skip");
        assertEquals("Beta", text(id, R.id.title));
        tap(id, R.id.button_prev, "com.obralix.music.mp3.mp3playerpro.rewind");
        assertEquals("Alpha", text(id, R.id.title));
        tap(id, R.id.button_toggle_play_pause, "com.obralix.music.mp3.mp3playerpro.togglepause");
        assertFalse(service.isPlaying());
        // Once paused, the toggle shows the active play icon.
        assertEquals(R.drawable.ic_play_widget_active, icon(id, R.id.button_toggle_play_pause));
        tap(id, R.id.button_toggle_play_pause, "com.obralix.music.mp3.mp3playerpro.togglepause");
        assertTrue(service.isPlaying());

        // For widgets with modes, one tap each sets shuffle to 1 and repeat to 1, and both icons
        // switch to their active drawables.
        if (hasModes) {
            tap(id, R.id.ib_shuffle, "com.obralix.music.mp3.mp3playerpro.shuffle");
            assertEquals(1, service.getShuffleMode());
            assertEquals(R.drawable.ic_shuffle_widget_active, icon(id, R.id.ib_shuffle));
            tap(id, R.id.ib_repeat, "com.obralix.music.mp3.mp3playerpro.repeat");
            assertEquals(1, service.getRepeatMode());
            assertEquals(R.drawable.ic_repeatall_widget_active, icon(id, R.id.ib_repeat));
        }
    }

    @Test
    public void withNoSongShowsTheHint() {
        // With nothing queued, the hint shows and the control block is gone.
        int id = place();
        assertEquals(View.VISIBLE, visibility(id, R.id.msg_no_selected_song));
        assertEquals(View.GONE, visibility(id, R.id.rl_control_music));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void configurationSavesTheOpacityTheWidgetThenUses() {
        // Native graphics mode gives the drawn background real pixels, which the last assertion
        // reads.
        int id = place();
        // Starts the configuration activity with the widget id as its launch intent.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, configActivity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        DialogBlurActivity dialog = Robolectric.buildActivity(configActivity, configure).setup().get();
        ((SeekBar) dialog.findViewById(R.id.sb_overlay)).setProgress(30);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();

        // OK finishes the dialog with RESULT_OK and the widget id in its result intent.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(id, shadowOf(dialog).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(0.3f, WidgetBlurStore.getInstance().getWidgetBlur(app, id).opacity, 0.001f);
        assertEquals(1f, WidgetBlurStore.getInstance().getWidgetBlur(app, id + 1).opacity, 0.001f);

        // The home screen tells the widget its size; the widget then draws its background.
        Bundle size = new Bundle();
        // The size broadcast is sent to the widget's own class, with a maximum of 320 by 80.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 80);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, widget))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        idle();
        ImageView background = widgetHost.getViewFor(id).findViewById(R.id.iv_background);
        Bitmap drawn = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The center pixel's alpha should be 255 × 0.3 = 76.5, so a tolerance of 1.5 accepts
        // either 76 or 77 after rounding.
        assertEquals(255 * 0.3, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)), 1.5);
    }
}
