/*
 * Drives MusicPlayer's static API against a bound MusicService and checks queue editing, repeat,
 * shuffle, seeking, restart restore, play history and the notification. Before each test, setUp
 * adds three songs of LENGTH ms, scans them into songs and binds the player, and tearDown unbinds
 * the connection kept in a field. Time moves only when a test idles the main looper, so positions
 * are exact sums of the milliseconds idled. Commands sent through receivers, alarms or
 * notification intents reach the service only when deliverCommands passes it the started-service
 * intents.
 */
package com.obralix.music.pservices;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.ui.player.SleepTimerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Playback jobs through MusicPlayer into MusicService, with Robolectric's media player: every song
 * plays for {@link #LENGTH} ms and time passes with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Passed both to addSong and to TestLibrary.musicService, so idling LENGTH + 100 ms (200_100)
     * is enough to carry a song from its start past its end.
     */
    private static final int LENGTH = 200_000;

    private Application app;
    /**
     * Replaced by bind() when a test simulates a restart.
     */
    private MusicService service;
    /**
     * Holds the connection from the latest bindService call; bind() overwrites it, so tearDown
     * always unbinds the newest one.
     */
    private MusicPlayer.PlayerConnection connection;
    /**
     * The scanned songs in the order the tests rely on: Alpha, Beta, Gamma.
     */
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        app = TestLibrary.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Rx runs synchronously only while the songs are added and scanned, so songs is filled
        // when scan returns; it is reset before the service binds.
        TestLibrary.synchronousRx();
        addSong("Mix", "Alpha", "Ann", "One", LENGTH, 1);
        addSong("Mix", "Beta", "Bob", "One", LENGTH, 2);
        addSong("Mix", "Gamma", "Cat", "One", LENGTH, 3);
        songs = scan();
        TestLibrary.resetRx();
        service = bind();
    }

    @After
    public void tearDown() {
        MusicPlayer.unbindService(connection);
    }

    /** Creates the service and binds MusicPlayer to it, as the app does. */
    private MusicService bind() {
        // The service is created first and MusicPlayer then binds to it; the bind completes only
        // when the main looper runs, so idle must come before MusicPlayer.service is checked.
        MusicService created = TestLibrary.musicService(LENGTH);
        connection = MusicPlayer.bindService(app, null);
        idle();
        assertEquals(created, MusicPlayer.service);
        return created;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the service the command intents sent to it (by receivers, alarms, the notification). */
    private void deliverCommands() {
        Intent intent;
        // Drains every queued started-service intent in order; those without an action are dropped
        // and only commands reach onStartCommand.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Runs the work the commands posted to the main looper before the test asserts.
        idle();
    }

    private static List<String> titles(List<Song> list) {
        List<String> titles = new ArrayList<>();
        for (Song song : list) {
            titles.add(song.title);
        }
        return titles;
    }

    private static String current() {
        return MusicPlayer.getCurrentSong().title;
    }

    private boolean broadcastSent(String action) {
        // Searches every broadcast the app sent during the test, so a match means the action was
        // sent at least once, not that it was the latest.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playListStartsTheSongAtThePosition() {
        // Index 1 starts Beta while the whole list becomes the queue; the current song is also
        // written to AppPreferences, and 1500 ms of looper time move the position from 0 to
        // exactly 1500.
        MusicPlayer.playList(songs, 1, true);
        idle();
        assertTrue(MusicPlayer.isMusicPlaying());
        assertEquals("Beta", current());
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicPlayer.getQueue()));
        assertTrue(broadcastSent(MusicService.META_CHANGED));
        assertTrue(broadcastSent(MusicService.PLAY_STATE_CHANGED));
        assertEquals("Beta", AppPreferences.getCurrentSong(app).title);
        idleFor(1500);
        assertEquals(1500, MusicPlayer.getCurrentPosition());
    }

    @Test
    public void pauseKeepsThePositionAndPlayResumesFromIt() {
        MusicPlayer.playList(songs, 0, true);
        // Trace: 3000 ms of play give position 3000; while paused, 5000 ms leave it at 3000; after
        // resuming, 1000 ms more give 4000.
        idleFor(3000);
        MusicPlayer.togglePlayPause();
        assertFalse(MusicPlayer.isMusicPlaying());
        idleFor(5000);
        assertEquals(3000, MusicPlayer.getCurrentPosition());
        MusicPlayer.togglePlayPause();
        assertTrue(MusicPlayer.isMusicPlaying());
        idleFor(1000);
        assertEquals(4000, MusicPlayer.getCurrentPosition());
        assertEquals("Alpha", current());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatModeAtTheEndsOfTheQueue() {
        MusicPlayer.playList(songs, 0, true);
        // Repeat off: previous at the first song restarts it, next at the last one stays there.
        assertEquals(0, MusicPlayer.getRepeatState());
        // The position is 2000 before playPrevious and 0 after it, which shows the first song
        // restarting instead of the queue wrapping.
        idleFor(2000);
        MusicPlayer.playPrevious();
        assertEquals("Alpha", current());
        assertEquals(0, MusicPlayer.getCurrentPosition());
        MusicPlayer.playNext();
        MusicPlayer.playNext();
        assertEquals("Gamma", current());
        // A third next at the last song keeps Gamma and keeps it playing.
        MusicPlayer.playNext();
        assertEquals("Gamma", current());
        assertTrue(MusicPlayer.isMusicPlaying());

        // Repeat all: both ends wrap.
        MusicPlayer.cycleRepeatMode();
        // Each cycleRepeatMode call steps the state 0 to 1 to 2.
        assertEquals(1, MusicPlayer.getRepeatState());
        MusicPlayer.playNext();
        assertEquals("Alpha", current());
        MusicPlayer.playPrevious();
        assertEquals("Gamma", current());

        // Repeat one: the user's next and previous still move.
        MusicPlayer.cycleRepeatMode();
        assertEquals(2, MusicPlayer.getRepeatState());
        MusicPlayer.playNext();
        assertEquals("Alpha", current());
        MusicPlayer.playPrevious();
        assertEquals("Gamma", current());
        assertTrue(MusicPlayer.isMusicPlaying());
    }

    @Test
    public void aSongThatEndsIsFollowedAsTheRepeatModeSays() {
        // Trace with repeat off: Beta ends and Gamma plays; Gamma ends and playback stops with
        // Gamma loaded at position 0.
        MusicPlayer.playList(songs, 1, true);
        // Repeat off: on to the next, and at the end of the queue playback stops at the start.
        idleFor(LENGTH + 100);
        assertEquals("Gamma", current());
        assertTrue(MusicPlayer.isMusicPlaying());
        idleFor(LENGTH + 100);
        assertEquals("Gamma", current());
        assertFalse(MusicPlayer.isMusicPlaying());
        assertEquals(0, MusicPlayer.getCurrentPosition());

        // Repeat all: from the last song back to the first.
        MusicPlayer.setRepeatMode(1);
        // play is needed because the end of the queue stopped playback.
        MusicPlayer.play();
        idleFor(LENGTH + 100);
        assertEquals("Alpha", current());
        assertTrue(MusicPlayer.isMusicPlaying());

        // Repeat one: the same song again.
        MusicPlayer.setRepeatMode(2);
        idleFor(LENGTH + 100);
        assertEquals("Alpha", current());
        assertTrue(MusicPlayer.isMusicPlaying());

        // Auto-play off: the next song is loaded but waits.
        MusicPlayer.setRepeatMode(0);
        MusicPlayer.setAutoPlay(false);
        idleFor(LENGTH);
        assertEquals("Beta", current());
        assertFalse(MusicPlayer.isMusicPlaying());
    }

    @Test
    public void seekMovesThePlayingSong() {
        MusicPlayer.playList(songs, 0, true);
        // idle lets the seek complete; another 1000 ms give 61_000, and getDuration reports the
        // LENGTH given to addSong.
        MusicPlayer.seekTo(60_000);
        idle();
        assertEquals(60_000, MusicPlayer.getCurrentPosition());
        idleFor(1000);
        assertEquals(61_000, MusicPlayer.getCurrentPosition());
        assertEquals(LENGTH, MusicPlayer.getDuration());
    }

    @Test
    public void shuffleAllPlaysTheSongsInAnotherOrderUntilShuffleIsTurnedOff() {
        // The shuffled order is random, so only the set of titles is compared, and the song that
        // starts is expected at index 0.
        MusicPlayer.shufflePlay(songs, true);
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertTrue(MusicPlayer.isMusicPlaying());
        // The first song played starts the shuffled queue.
        assertEquals(0, MusicPlayer.getCurrentIndex());
        assertEquals(new HashSet<>(titles(songs)), new HashSet<>(titles(MusicPlayer.getQueue())));
        String playing = current();

        // Turning shuffle off restores the scan order and keeps the same song playing.
        MusicPlayer.cycleShuffleMode();
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicPlayer.getQueue()));
        assertEquals(playing, current());
        assertTrue(MusicPlayer.isMusicPlaying());
    }

    @Test
    public void playNextAddToQueueRemoveAndClearEditTheQueue() {
        Song alpha = songs.get(0);
        Song beta = songs.get(1);
        Song gamma = songs.get(2);
        // Into an empty queue a song goes without playing.
        assertTrue(MusicPlayer.enqueueLast(gamma));
        assertEquals(Arrays.asList("Gamma"), titles(MusicPlayer.getQueue()));
        assertFalse(MusicPlayer.isMusicPlaying());
        assertEquals(app.getString(R.string.added_title_to_playing_queue), ShadowToast.getTextOfLatestToast());

        MusicPlayer.playList(Arrays.asList(alpha, beta), 0, true);
        // enqueueNext puts Gamma right after the playing Alpha at index 0.
        MusicPlayer.enqueueNext(gamma);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), titles(MusicPlayer.getQueue()));
        // Added again, a queued song moves rather than doubles.
        MusicPlayer.enqueueLast(gamma);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicPlayer.getQueue()));
        // Enqueuing the playing song returns false and shows a different toast.
        assertFalse(MusicPlayer.enqueueLast(alpha));
        assertEquals(app.getString(R.string.msg_cannot_enqueue_the_playing_song), ShadowToast.getTextOfLatestToast());

        // Removing the playing song plays the one after it.
        MusicPlayer.removeFromQueue(alpha);
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(MusicPlayer.getQueue()));
        assertEquals("Beta", current());
        assertTrue(MusicPlayer.isMusicPlaying());
        // Removing another song leaves the current one and the repeat mode alone.
        MusicPlayer.removeFromQueue(gamma);
        assertEquals("Beta", current());
        assertEquals(0, MusicPlayer.getRepeatState());

        // Clearing stops playback and leaves Song.EMPTY_SONG as the current song rather than null.
        MusicPlayer.clearQueue();
        assertTrue(MusicPlayer.getQueue().isEmpty());
        assertFalse(MusicPlayer.isMusicPlaying());
        assertEquals(Song.EMPTY_SONG, MusicPlayer.getCurrentSong());
    }

    @Test
    public void headsetClicksToggleSkipAndRewind() {
        // From Beta, one click pauses, another resumes, a double click skips to Gamma and a triple
        // click goes back to Beta.
        MusicPlayer.playList(songs, 1, true);
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();

        click(receiver, 1);
        assertFalse(MusicPlayer.isMusicPlaying());
        click(receiver, 1);
        assertTrue(MusicPlayer.isMusicPlaying());
        click(receiver, 2);
        assertEquals("Gamma", current());
        click(receiver, 3);
        assertEquals("Beta", current());
        assertTrue(MusicPlayer.isMusicPlaying());
    }

    /** Clicks the headset button the given number of times, 100 ms apart, and lets the service act. */
    private void click(MediaButtonIntentReceiver receiver, int times) {
        // Each press uses the current uptime as both down time and event time; 100 ms between
        // presses keeps them in one group, and the 500 ms after the last passes before the started
        // commands are delivered.
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, down));
            idleFor(100);
        }
        idleFor(500);
        deliverCommands();
    }

    @Test
    public void thePauseKeyPausesPlayback() {
        MusicPlayer.playList(songs, 0, true);
        // Only an ACTION_DOWN event is sent, and its command waits in the started-service queue
        // until deliverCommands.
        long now = SystemClock.uptimeMillis();
        KeyEvent pause = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
        new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, pause));
        deliverCommands();
        assertFalse(MusicPlayer.isMusicPlaying());
    }

    @Test
    public void theSleepTimerQuitStopsPlayback() {
        MusicPlayer.playList(songs, 0, true);
        // Opens the player screen and taps its timer button, then finds the dialog by its fragment
        // tag.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        idle();
        player.get().findViewById(R.id.ib_player_timer).performClick();
        idle();
        SleepTimerDialogFragment dialog = (SleepTimerDialogFragment) player.get().getSupportFragmentManager().findFragmentByTag("Timer Dialog");
        SeekBar minutes = dialog.getDialog().findViewById(R.id.sb_timer);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand;
        // progress 1 sets the one-minute timer the alarm check below expects.
        minutes.setProgress(1);
        shadowOf(minutes).getOnSeekBarChangeListener().onStopTrackingTouch(minutes);
        assertTrue(AppPreferences.getTimerSong(app) > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.get().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm quit = alarms.peekNextScheduledAlarm();
        // The quit alarm is due 60_000 ms after the current elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() + 60_000, quit.getTriggerAtMs());
        // Looper time alone does not fire the shadow alarm, so playback continues until fireAlarm.
        idleFor(60_000);
        assertTrue(MusicPlayer.isMusicPlaying());
        alarms.fireAlarm(quit);
        deliverCommands();
        assertFalse(MusicPlayer.isMusicPlaying());
        // The quit command resets the stored timer to 0 and the service stops itself.
        assertEquals(0, AppPreferences.getTimerSong(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Takes the activity through the rest of its lifecycle before the test ends.
        player.pause().stop().destroy();
    }

    @Test
    public void queueSongAndPositionComeBackAfterARestart() {
        MusicPlayer.playList(songs, 1, true);
        // Repeat becomes 1 and shuffle 1, and the shuffled queue is captured for the comparison
        // after restart.
        MusicPlayer.cycleRepeatMode();
        MusicPlayer.cycleShuffleMode();
        List<String> queue = titles(MusicPlayer.getQueue());
        // Pausing after the seek leaves 42_000 as the position to restore.
        MusicPlayer.seekTo(42_000);
        idle();
        MusicPlayer.pause();
        // The old service is unbound and destroyed by hand before bind() creates a new one.
        MusicPlayer.unbindService(connection);
        service.onDestroy();

        service = bind();
        // The new service restores the shuffled queue, Beta, 42_000, repeat 1 and shuffle 1, still
        // paused.
        assertEquals(queue, titles(MusicPlayer.getQueue()));
        assertEquals("Beta", current());
        assertEquals(42_000, MusicPlayer.getCurrentPosition());
        assertEquals(1, MusicPlayer.getRepeatState());
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertFalse(MusicPlayer.isMusicPlaying());
        MusicPlayer.play();
        // Playback resumes from the restored position: 42_000 plus 1000 ms.
        idleFor(1000);
        assertEquals(43_000, MusicPlayer.getCurrentPosition());
        // The order the queue was opened in came back too.
        MusicPlayer.cycleShuffleMode();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(MusicPlayer.getQueue()));
    }

    @Test
    public void playedSongsLandInHistoryAndMostPlayed() {
        // Beta starts, next plays Gamma, the two pause/play pairs resume Gamma and previous
        // returns to Beta; each list expects exactly these two titles, and the history query is
        // sorted by name.
        MusicPlayer.playList(songs, 1, true);
        MusicPlayer.playNext();
        // Resuming is not another play.
        MusicPlayer.pause();
        MusicPlayer.play();
        MusicPlayer.pause();
        MusicPlayer.play();
        MusicPlayer.playPrevious();

        assertEquals(Arrays.asList("Beta", "Gamma"), titles(MostPlayedSongLoader.getSongs(app)));
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(DatabaseManager.getInstance().getDaoHelper()
                .getSongListInHistory(SongSort.NAME, true)));
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(MusicPlayer.getHistory()));
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        MusicPlayer.playList(songs, 0, true);
        // The foreground notification shows title and artist and has four actions, which the test
        // uses as previous, play/pause, next and quit.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Alpha", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(4, notification.actions.length);

        // Sending the PendingIntent only queues a service command; deliverCommands applies it.
        notification.actions[2].actionIntent.send();
        deliverCommands();
        assertEquals("Beta", current());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Beta", notification.extras.getString(Notification.EXTRA_TITLE));

        // Previous from Beta near position 0 goes back to Alpha.
        notification.actions[0].actionIntent.send();
        deliverCommands();
        assertEquals("Alpha", current());

        notification.actions[1].actionIntent.send();
        deliverCommands();
        assertFalse(MusicPlayer.isMusicPlaying());
        // Paused, it stays in the shade with a play button.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_action_play), shadowOf(manager).getNotification(1).actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        deliverCommands();
        assertTrue(MusicPlayer.isMusicPlaying());

        // The quit action stops playback and the service stops itself.
        notification.actions[3].actionIntent.send();
        deliverCommands();
        assertFalse(MusicPlayer.isMusicPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
