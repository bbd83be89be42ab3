/*
 * Tests the lock-screen player against a real MusicService queue of two songs, with the screen
 * broadcasts and the overlay windows simulated. After the app's onCreate runs again with the
 * setting on, a screen broadcast leads to a start of LockScreenService. The test then builds that
 * service from the very intent that was started and reads its views from the shadow window
 * manager. Each button click is followed by a main-looper idle, so both the service state and the
 * redrawn icons can be checked.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.lockscreen.LockScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The lock-screen player: the setting's receiver, registered again when the app starts, shows it
 * on screen-on, and its buttons drive playback.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPlayerTest {
    /**
     * The app is taken from TestLibrary in setUp, and every broadcast and started-service check in
     * this class goes through it.
     */
    private Application app;
    /**
     * The player that the lock-screen buttons act on; the assertions read its index, play state
     * and modes.
     */
    private MusicService service;
    /**
     * Set only by the test that builds the service, so tearDown destroys it only when it exists.
     */
    private ServiceController<LockScreenService> lockScreen;

    @Before
    public void setUp() throws Exception {
        app = TestLibrary.app();
        // The storage permissions are granted before the scan, and the library is read only after
        // this.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        TestLibrary.addSong("Rock", "Beta", "Ann", "One", 200000, 20);
        // The scan sits between synchronousRx and resetRx, and the returned list goes straight
        // into openQueue.
        TestLibrary.synchronousRx();
        List<Song> songs = TestLibrary.scan();
        TestLibrary.resetRx();
        service = TestLibrary.musicService(200000);
        // Opens the queue at index 0 ("Alpha"). The first test expects the pause icon at the
        // start, so playback is running at this point.
        service.openQueue(songs, 0, true);
        idle();
    }

    @After
    public void tearDown() {
        if (lockScreen != null) {
            lockScreen.destroy();
        }
        // Lets the work queued by the destroy run before the next test.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a screen broadcast and returns the lock-screen service start it leads to, if any. */
    private Intent screenOn(String action) {
        // Clearing first means getNextStartedService sees only the start this broadcast causes,
        // and returns null when no start happens.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        idle();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Searches each overlay window in order and returns the first view with the id, or null if no
     * window has it.
     */
    private static View find(List<View> windows, int id) {
        for (View window : windows) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static int drawableOf(View view) {
        // Reports which drawable resource the icon was built from, so icons can be compared by
        // resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenOnShowsTheLockScreenPlayerWhoseButtonsDrivePlayback() {
        // The receiver is registered in onCreate, so onCreate runs again after the setting is
        // turned on.
        AppPreferences.setOnOffPlayLockscreen(app, true);
        ((BaseApplication) app).onCreate();

        Intent start = screenOn(Intent.ACTION_SCREEN_ON);
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());

        // Overlay permission is granted before create, so the service can add its window views.
        ShadowSettings.setCanDrawOverlays(true);
        lockScreen = Robolectric.buildService(LockScreenService.class, start).create();
        // One second of looper time lets the service fill in its views before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager windowManager = (WindowManager) lockScreen.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals("Alpha", ((TextView) find(windows, R.id.tv_song_title)).getText().toString());
        View play = find(windows, R.id.iv_play);
        // Playback is running, so the play button shows the pause icon.
        assertEquals(R.drawable.pause, drawableOf(play));

        play.performClick();
        idle();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play, drawableOf(play));

        find(windows, R.id.iv_next).performClick();
        idle();
        // Next moves from index 0 to 1 ("Beta"), and the title follows.
        assertEquals(1, service.getCurrentIndex());
        assertEquals("Beta", ((TextView) find(windows, R.id.tv_song_title)).getText().toString());

        // At the last song with repeat off, next only tells so.
        find(windows, R.id.iv_next).performClick();
        idle();
        assertEquals(1, service.getCurrentIndex());
        TextView message = (TextView) find(windows, R.id.tvMessage);
        assertEquals(app.getString(R.string.msg_last_song), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        find(windows, R.id.iv_prev).performClick();
        idle();
        assertEquals(0, service.getCurrentIndex());

        find(windows, R.id.iv_shuffle).performClick();
        idle();
        // One shuffle click sets shuffle mode 1 and shows the active icon.
        assertEquals(1, service.getShuffleMode());
        assertEquals(R.drawable.shuffle_active, drawableOf(find(windows, R.id.iv_shuffle)));

        find(windows, R.id.iv_repeat).performClick();
        idle();
        // One repeat click sets repeat mode 1, and the icon becomes the repeat drawable.
        assertEquals(1, service.getRepeatMode());
        assertEquals(R.drawable.repeat, drawableOf(find(windows, R.id.iv_repeat)));
    }

    @Test
    public void lockScreenStaysAwayWhenTheSettingIsOffOrACallRings() {
        ((BaseApplication) app).onCreate();
        // While the setting is off, onCreate registers nothing for SCREEN_ON.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());

        AppPreferences.setOnOffPlayLockscreen(app, true);
        ((BaseApplication) app).onCreate();
        // The call state is read through TelephonyManager, so READ_PHONE_STATE is granted before
        // the state is faked as ringing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call stops the lock screen: the broadcast starts no service.
        assertNull(screenOn(Intent.ACTION_SCREEN_ON));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // When the call is idle, USER_PRESENT also starts the lock screen, not only SCREEN_ON.
        Intent start = screenOn(Intent.ACTION_USER_PRESENT);
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());

        // No further onCreate runs here: turning the setting off is enough to stop the next start.
        AppPreferences.setOnOffPlayLockscreen(app, false);
        assertNull(screenOn(Intent.ACTION_SCREEN_ON));
    }
}
