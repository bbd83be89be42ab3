/*
 * Tests the full player screen against a MusicService holding three scanned songs, starting at
 * "Alpha". Each test builds PlayerActivity (or MainActivity) under the main looper, clicks real
 * views and idles the looper. It then checks two things: the service or database state, and the
 * icon resource or text that the screen redraws. The favourite, playlist, timer and wallpaper
 * tests also read their results back through the GreenDAO helper, AppPreferences or the shadow
 * alarm manager. The activity controller is kept in a field so tearDown can take whichever
 * activity was built through pause, stop and destroy.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.wallpaper.WallpaperFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The full player screen: opened from the mini player, its transport and mode buttons, the
 * favourite and playlist actions, the sleep timer and the background chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private Application app;
    /**
     * The same DAO helper the app uses, so favourites and playlists written by a click can be read
     * back directly.
     */
    private GreenDAOHelper dao;
    private MusicService service;
    /**
     * Holds the scanned songs in queue order, so the favourite and playlist tests can read the
     * current song's id.
     */
    private List<Song> songs;
    /**
     * Wildcard type, because tests store either a PlayerActivity or a MainActivity controller
     * here.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        app = TestLibrary.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = DatabaseManager.getInstance().getDaoHelper();
        TestLibrary.addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        TestLibrary.addSong("Rock", "Beta", "Ann", "One", 200000, 20);
        TestLibrary.addSong("Rock", "Gamma", "Ann", "One", 200000, 30);
        TestLibrary.synchronousRx();
        songs = TestLibrary.scan();
        TestLibrary.resetRx();
        service = TestLibrary.musicService(200000);
        // The queue starts at index 0 ("Alpha"), and the tests below expect it to be playing.
        service.openQueue(songs, 0, true);
        idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
        // Restores the Rx setup after every test, whatever ran before.
        TestLibrary.resetRx();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds and sets up the activity, records its controller for tearDown, then lets one second
     * of looper time pass so the first song's views are filled in.
     */
    private PlayerActivity openPlayer() {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class).setup();
        controller = c;
        idleFor(1000);
        return c.get();
    }

    private static int drawableOf(View view) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void miniPlayerOpensThePlayer() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controller = c;
        // Eight seconds of looper time are allowed so the main screen's mini player has its title
        // before it is read.
        idleFor(8000);
        MainActivity main = c.get();
        assertEquals("Alpha", text(main.getWindow().getDecorView(), R.id.tv_playing_song_title));

        main.findViewById(R.id.rl_home_player_container).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The player is opened for a result, and the request code is pinned at 12.
        assertEquals(12, started.requestCode);
    }

    @Test
    public void transportAndModeButtonsDrivePlaybackAndIcons() {
        PlayerActivity player = openPlayer();
        View root = player.getWindow().getDecorView();
        assertEquals("Alpha", text(root, R.id.tv_song_title));
        // Playback is running, so the large button shows pause.
        assertEquals(R.drawable.ic_pause_max, drawableOf(root.findViewById(R.id.ib_play)));

        root.findViewById(R.id.ib_play).performClick();
        idle();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_max, drawableOf(root.findViewById(R.id.ib_play)));
        root.findViewById(R.id.ib_play).performClick();
        idle();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_max, drawableOf(root.findViewById(R.id.ib_play)));

        root.findViewById(R.id.ib_next).performClick();
        idle();
        assertEquals(1, service.getCurrentIndex());
        assertEquals("Beta", text(root, R.id.tv_song_title));
        root.findViewById(R.id.ib_prev).performClick();
        idle();
        assertEquals(0, service.getCurrentIndex());
        assertEquals("Alpha", text(root, R.id.tv_song_title));

        SeekBar seekBar = root.findViewById(R.id.sb_progress);
        // The listener is called directly with fromUser true, as a drag would call it. With a
        // 200000 ms song, progress 50 seeks to 100000 ms (checked within 500 ms). The position
        // label then reads 100 s, which is "01:40".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        idle();
        assertEquals(100000, service.getCurrentPosition(), 500);
        assertEquals("01:40", text(root, R.id.tv_position));

        root.findViewById(R.id.ib_shuffle).performClick();
        idle();
        assertEquals(1, service.getShuffleMode());
        assertEquals(R.drawable.ic_shuffter_sel, drawableOf(root.findViewById(R.id.ib_shuffle)));
        root.findViewById(R.id.ib_shuffle).performClick();
        idle();
        assertEquals(0, service.getShuffleMode());
        assertEquals(R.drawable.ic_no_shuffter, drawableOf(root.findViewById(R.id.ib_shuffle)));

        // The icons in the order the repeat button cycles through them.
        int[] repeatIcons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_no_repeat};
        // Three clicks step the repeat mode through 1, 2 and then 0 (mode % 3). So mode 1 shows
        // repeat-all, 2 shows repeat-one and 0 shows no-repeat, and the third click brings the
        // mode back to where it started.
        for (int mode = 1; mode <= 3; mode++) {
            root.findViewById(R.id.ib_repeat).performClick();
            idle();
            assertEquals(mode % 3, service.getRepeatMode());
            assertEquals(repeatIcons[mode - 1], drawableOf(root.findViewById(R.id.ib_repeat)));
        }
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheCurrentSong() {
        PlayerActivity player = openPlayer();
        View favourite = player.findViewById(R.id.ib_favorite);
        // The favourite acts on the current song, which is queue index 0.
        long id = songs.get(0).getId();

        // The first click adds the song and lights the icon; the second click removes it and
        // restores the plain icon.
        favourite.performClick();
        idle();
        assertTrue(dao.isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite_active, drawableOf(favourite));

        favourite.performClick();
        idle();
        assertFalse(dao.isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite, drawableOf(favourite));
    }

    @Test
    public void addsTheCurrentSongToANewPlaylist() {
        PlayerActivity player = openPlayer();
        player.findViewById(R.id.ib_add_song_to_playlist).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = findListView(popup.getContentView());
        // The last popup entry is the one that asks for a new playlist name.
        int last = items.getAdapter().getCount() - 1;
        items.performItemClick(null, last, items.getAdapter().getItemId(last));
        idle();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A name of only spaces is refused: a toast says the name is empty, and the dialog stays
        // open for another try.
        dialog.getInputEditText().setText("  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getInputEditText().setText("Road");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Playlist road = dao.getPlaylistByName("Road");
        assertNotNull(road);
        assertTrue(dao.isExistSongInPlayList(songs.get(0).getId(), road.getId()));
        assertEquals(app.getString(R.string.msg_added_song_to_playlist), ShadowToast.getTextOfLatestToast());

        // The new playlist is offered next time, and the song is not added to it twice.
        player.findViewById(R.id.ib_add_song_to_playlist).performClick();
        idle();
        items = findListView(shadowOf(app).getLatestPopupWindow().getContentView());
        int roadItem = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Finds the entry whose title is "Road"; if no entry matches, roadItem stays -1.
            if ("Road".equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                roadItem = i;
            }
        }
        items.performItemClick(null, roadItem, items.getAdapter().getItemId(roadItem));
        idle();
        assertEquals(app.getString(R.string.msg_song_exist_in_playlist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A depth-first search of the popup's view tree that returns the first ListView it meets, or
     * null.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItFires() {
        PlayerActivity player = openPlayer();
        player.findViewById(R.id.ib_player_timer).performClick();
        idle();
        SleepTimerDialogFragment timer = (SleepTimerDialogFragment) player.getSupportFragmentManager().findFragmentByTag("Timer Dialog");
        View content = timer.getDialog().getWindow().getDecorView();
        ((android.widget.CompoundButton) content.findViewById(R.id.sw_duration)).setChecked(true);
        SeekBar minutes = content.findViewById(R.id.sb_timer);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(minutes).getOnSeekBarChangeListener();
        // The progress is set between start and stop of tracking, so the stop handler reads 15
        // minutes.
        listener.onStartTrackingTouch(minutes);
        minutes.setProgress(15);
        listener.onStopTrackingTouch(minutes);

        // The Robolectric clock does not move unless the looper is idled, so this reading equals
        // the one the timer used. 15 minutes is 15 * 60000 = 900000 ms after now.
        long now = SystemClock.elapsedRealtime();
        assertEquals(now + 15 * 60_000, AppPreferences.getTimerSong(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 15 * 60_000, alarm.getTriggerAtMs());
        assertTrue(service.isPlaying());

        shadowOf(app).clearStartedServices();
        // Firing the alarm starts a service. That intent is then passed to the test's own
        // MusicService by hand, which stops playback and clears the stored timer to 0.
        alarms.fireAlarm(alarm);
        Intent quit = shadowOf(app).getNextStartedService();
        service.onStartCommand(quit, 0, 1);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(0, AppPreferences.getTimerSong(app));
    }

    @Test
    public void chosenBackgroundIsSavedForThePlayer() {
        PlayerActivity player = openPlayer();
        player.findViewById(R.id.ib_player_setting_background).performClick();
        idle();
        Fragment chooser = player.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_choose_wallpaper);
        assertTrue(chooser instanceof WallpaperFragment);
        RecyclerView grid = chooser.getView().findViewById(R.id.rv_wallpapers);
        // The grid gets bounds of 1080 by 1920, so the row at position 1 is laid out and can be
        // found.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        // Row 1 stores bg2 as the player background, and the chooser fragment is then removed.
        assertEquals(R.drawable.bg2, AppPreferences.getDefaultBackgroundPlayingPlayer(app));
        assertNull(player.getSupportFragmentManager().findFragmentById(R.id.fr_fragment_choose_wallpaper));
    }
}
