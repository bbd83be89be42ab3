/*
 * The playback service. It owns the queue (in play order, and in the order it was opened, for
 * leaving shuffle), the current index, the shuffle mode (0 off, 1 on), the repeat mode (0 off,
 * 1 all, 2 one) and an AudioPlayer. MusicPlayer binds to it through MusicBinder; widgets, media
 * buttons, the notification and the sleep timer start it with command actions. Every change is
 * broadcast (metachanged, playstatechanged, queuechanged, repeatmodechanged, shufflemodechanged,
 * mediastorechanged), handed to the widgets and posted on EventBus as a PlaybackEvent. It holds
 * audio focus and a media session, shows a foreground media notification while playing, keeps
 * the queue, index, position and modes for the next start, and records the history, the play
 * count, the played position and the current song.
 */
package com.obralix.music.pservices;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.PlaybackEvent;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.obralix.music.pservices.appwidgets.AppWidget_4x2;
import com.obralix.music.pservices.appwidgets.AppWidget_4x5;
import com.obralix.music.pservices.appwidgets.AppWidget_5x1;
import com.obralix.music.pservices.appwidgets.AppWidget_5x2;
import com.obralix.music.pservices.appwidgets.AppWidget_5x5;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.playback.PlayerController;
import com.obralix.music.state.PlayerState;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.MusicUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicService extends Service implements PlayerController.PlayerCallback {

    /**
     * Every command action and change broadcast starts with this prefix. Senders and receivers
     * must use the same full strings.
     */
    private static final String PREFIX = "com.obralix.music.mp3.mp3playerpro.";
    private static final String ACTION_TOGGLE_PAUSE = PREFIX + "togglepause";
    private static final String ACTION_PLAY = PREFIX + "play";
    private static final String ACTION_PAUSE = PREFIX + "pause";
    private static final String ACTION_STOP = PREFIX + "stop";
    private static final String ACTION_SKIP = PREFIX + "skip";
    private static final String ACTION_REWIND = PREFIX + "rewind";
    private static final String ACTION_SHUFFLE = PREFIX + "shuffle";
    private static final String ACTION_REPEAT = PREFIX + "repeat";
    private static final String ACTION_QUIT = PREFIX + "quitservice";
    private static final String ACTION_APP_WIDGET_UPDATE = PREFIX + "appwidgetupdate";
    /**
     * Extra carrying the widget name that widgetUpdateReceiver compares against each widget's
     * getWidgetName.
     */
    private static final String EXTRA_APP_WIDGET_NAME = "com.obralix.music.mp3.mp3playerproapp_widget_name";

    /**
     * Sent with setPackage, so only components of this app receive them. Each is also passed to
     * every widget.
     */
    public static final String META_CHANGED = PREFIX + "metachanged";
    public static final String PLAY_STATE_CHANGED = PREFIX + "playstatechanged";
    public static final String QUEUE_CHANGED = PREFIX + "queuechanged";
    public static final String REPEAT_MODE_CHANGED = PREFIX + "repeatmodechanged";
    public static final String SHUFFLE_MODE_CHANGED = PREFIX + "shufflemodechanged";
    public static final String MEDIA_STORE_CHANGED = PREFIX + "mediastorechanged";

    /**
     * Shuffle is 0 or 1. Any mode other than 1 counts as off in setShuffleMode.
     */
    private static final int SHUFFLE_ALL = 1;
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_ALL = 1;
    private static final int REPEAT_ONE = 2;

    /**
     * One id is used for startForeground, notify and cancel, so each call replaces or removes the
     * same notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "playback";
    /** AudioPlayer.fadeOut ramps the volume down over about five seconds. */
    private static final long FADE_OUT_MILLIS = 5000;

    private final IBinder binder = new MusicBinder();
    /**
     * Main-looper handler for the delayed fade pause, the media-store debounce and
     * post/runOnUiThread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every notifyChange hands its action to each of these widgets in turn.
     */
    private final AppWidgetBase[] widgets = {AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
            AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
            AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};

    /**
     * Replaced by a fresh instance in clearQueue.
     */
    private PlayerController player;
    /**
     * Current play order. After shuffle it differs from originalQueue, which keeps the opened
     * order for leaving shuffle.
     */
    private List<Song> playingQueue = new ArrayList<>();
    private List<Song> originalQueue = new ArrayList<>();
    private final List<Song> history = new ArrayList<>();
    /**
     * -1 means no song is selected. getCurrentSong then returns EMPTY_SONG and updateNotification
     * removes the notification.
     */
    private int position = -1;
    /**
     * Index handed to the player as the gapless next song by prepareNext. onTrackChanged moves
     * position to it.
     */
    private int nextPosition = -1;
    private int shuffleMode;
    private int repeatMode;
    private boolean autoPlay = true;
    private PlayerState state = PlayerState.IDLE;
    /** The song loaded in the player; its played position is saved when it is left. */
    private Song openedSong;
    /** Set once the loaded song has started, so history and play count are written once. */
    private boolean startRecorded;
    /**
     * True while a fade-out runs. The player still reports playing, so togglePlayPause and play
     * check this flag to tell a fading song from a playing one.
     */
    private boolean pausePending;
    /**
     * Set only by a transient focus loss while playing, so the next focus gain resumes playback.
     */
    private boolean pausedByFocusLoss;
    private boolean foreground;
    /**
     * Once a notification has been shown it is updated even while paused. Before that,
     * updateNotification shows nothing until playback starts.
     */
    private boolean notificationShown;
    /**
     * elapsedRealtime of the last shake that skipped a song, used to allow at most one skip per
     * second.
     */
    private long lastShakeTime;

    private SharedPreferences prefs;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private SensorManager sensorManager;
    private MediaSession mediaSession;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Private store for the queue JSON, the index, the in-track position and both modes, read
        // back by restoreState.
        prefs = getSharedPreferences("music_service", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The player and media session must exist before restoreState, because openCurrent loads
        // the saved song into the player.
        player = createPlayer();
        setUpMediaSession();
        registerReceiver(widgetUpdateReceiver, new IntentFilter(ACTION_APP_WIDGET_UPDATE));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        setShakeToChangeSong(AppPreferences.isOnOffShakeHand(this));
        // Restoring comes last so the receivers, the observer and the player are ready when the
        // saved song is opened.
        restoreState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Nobody is watching and nothing plays: the service has no reason to stay.
        if (!isPlaying()) {
            stopSelf();
        }
        // Returning true makes the system call onRebind on a later bind instead of onBind.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Senders use startForegroundService, which requires startForeground right away.
            startForeground(NOTIFICATION_ID, buildNotification());
            foreground = true;
            notificationShown = true;
            switch (action) {
                case ACTION_TOGGLE_PAUSE:
                    togglePlayPause(true);
                    break;
                case ACTION_PLAY:
                    play();
                    break;
                case ACTION_PAUSE:
                    pause();
                    break;
                case ACTION_STOP:
                    stop(true);
                    break;
                case ACTION_SKIP:
                    playNextSong();
                    break;
                case ACTION_REWIND:
                    playPreviousSong();
                    break;
                case ACTION_SHUFFLE:
                    // Toggles between off (0) and all.
                    setShuffleMode(shuffleMode == SHUFFLE_ALL ? 0 : SHUFFLE_ALL);
                    break;
                case ACTION_REPEAT:
                    cycleRepeatMode();
                    break;
                case ACTION_QUIT:
                    quit();
                    // Returns before updateNotification so the notification that quit removed is
                    // not posted again.
                    return START_NOT_STICKY;
                default:
                    break;
            }
            updateNotification();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The position is saved before player.release, because saving reads the live progress from
        // a prepared player.
        saveOpenedSongPosition();
        saveState();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(widgetUpdateReceiver);
        unregisterReceiver(noisyReceiver);
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        sensorManager.unregisterListener(shakeListener);
        // mediaSession is null only below Lollipop, where setUpMediaSession registered the button
        // receiver with AudioManager instead.
        if (mediaSession != null) {
            mediaSession.release();
        } else {
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));
        }
        audioManager.abandonAudioFocus(focusListener);
        player.release();
        removeNotification();
        super.onDestroy();
    }

    private PlayerController createPlayer() {
        AudioPlayer audioPlayer = new AudioPlayer(this);
        // The callback routes gapless handovers and completions to onTrackChanged and
        // onTrackCompleted.
        audioPlayer.setCallback(this);
        return audioPlayer;
    }

    public void post(Runnable runnable) {
        // Posting to the main handler runs the task later even when the caller is already on the
        // main thread.
        handler.post(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    //
    // Queue
    //

    public List<Song> getPlayingQueue() {
        // Returns the live list, so a caller's edits change the service's queue without any
        // broadcast or save.
        return playingQueue;
    }

    /**
     * Songs started since the service was created, the latest first.
     */
    public List<Song> getHistory() {
        // A copy, so callers cannot change the session history.
        return new ArrayList<>(history);
    }

    /**
     * Replaces the queue; in shuffle mode the start song comes first and the rest is shuffled.
     */
    public void openQueue(List<Song> songs, int startPosition, boolean startPlaying) {
        // A null or empty list, or a start index outside it, leaves the current queue untouched.
        if (songs == null || startPosition < 0 || startPosition >= songs.size()) {
            return;
        }
        // Both lists are copies, so later edits to the caller's list do not reach the queue.
        originalQueue = new ArrayList<>(songs);
        playingQueue = new ArrayList<>(songs);
        position = startPosition;
        if (shuffleMode == SHUFFLE_ALL) {
            // The start song moves to index 0 and position becomes 0. For example, opening [A,B,C]
            // at 1 gives B first, then A and C in random order.
            shuffleKeepingCurrent();
        }
        notifyChange(QUEUE_CHANGED);
        if (startPlaying) {
            playSongAt(position);
        } else {
            prepareSongAt(position);
        }
    }

    /**
     * Puts each given song in place of the queue entries for the same song (same row id, or same
     * media id when it has none), e.g. after a rename.
     */
    public void updateSongs(List<Song> songs) {
        for (Song song : songs) {
            replaceSong(playingQueue, song);
            replaceSong(originalQueue, song);
        }
        notifyChange(QUEUE_CHANGED);
        // getCurrentSong already returns the replacement here, so contains matches it by path. The
        // saved current song and the metadata are then refreshed.
        if (songs.contains(getCurrentSong())) {
            AppPreferences.setCurrentSong(this, getCurrentSong());
            notifyChange(META_CHANGED);
        }
    }

    private static void replaceSong(List<Song> queue, Song song) {
        for (int i = 0; i < queue.size(); i++) {
            Song item = queue.get(i);
            // Entries match by row id when the new song has one; otherwise they match by
            // media-store id. A stored song therefore never matches an unsaved queue entry.
            if (song.getId() != null ? song.getId().equals(item.getId()) : song.cursorId == item.cursorId) {
                queue.set(i, song);
            }
        }
    }

    public void addSong(Song song) {
        addSongs(playingQueue.size(), Collections.singletonList(song));
    }

    public void addSong(int index, Song song) {
        addSongs(index, Collections.singletonList(song));
    }

    public void addSongs(List<Song> songs) {
        addSongs(playingQueue.size(), songs);
    }

    public void addSongs(int index, List<Song> songs) {
        // Throws IndexOutOfBoundsException if index is outside 0..size of playingQueue.
        playingQueue.addAll(index, songs);
        // In shuffle the playing index does not map onto originalQueue, so it is only clamped
        // there to stay a legal index.
        originalQueue.addAll(Math.min(index, originalQueue.size()), songs);
        if (position >= index) {
            // Keeps the same song current. For example, position 3 plus two songs inserted at 2
            // gives position 5; inserting at the current index also pushes it down.
            position += songs.size();
        }
        notifyChange(QUEUE_CHANGED);
        // The song after the current one may have changed, so the preloaded next file is set
        // again.
        prepareNext();
    }

    public void removeSong(Song song) {
        removeSongs(Collections.singletonList(song));
    }

    /**
     * Removes every entry equal to one of the songs. When the current song goes, the one after it
     * takes its place and keeps playing if the removed one was playing.
     */
    public void removeSongs(List<Song> songs) {
        // HashSet uses Song.equals, so every queue entry with the same path as a given song is
        // removed, including duplicates.
        Set<Song> removed = new HashSet<>(songs);
        boolean currentRemoved = false;
        // Walks backwards so each removal leaves the unvisited lower indices unchanged. For
        // example, [A,B,C,D] at position 2 with A and C removed marks C as current, then moves
        // position to 1. That gives [B,D] with D selected after the clamp below.
        for (int i = playingQueue.size() - 1; i >= 0; i--) {
            if (removed.contains(playingQueue.get(i))) {
                playingQueue.remove(i);
                if (i < position) {
                    position--;
                } else if (i == position) {
                    currentRemoved = true;
                }
            }
        }
        // Uses equals by path too, so originalQueue loses the same songs as playingQueue.
        originalQueue.removeAll(removed);
        if (!currentRemoved) {
            notifyChange(QUEUE_CHANGED);
            prepareNext();
        } else if (playingQueue.isEmpty()) {
            clearQueue();
        } else {
            // Read before switching, while the player still holds the removed song.
            boolean wasPlaying = isPlaying();
            // If the removed song was last, the new last song takes its place.
            position = Math.min(position, playingQueue.size() - 1);
            notifyChange(QUEUE_CHANGED);
            if (wasPlaying) {
                playSongAt(position);
            } else {
                prepareSongAt(position);
            }
        }
    }

    public void clearQueue() {
        // stop saves the played position and removes the notification before the queue empties.
        stop(true);
        playingQueue.clear();
        originalQueue.clear();
        position = -1;
        // With openedSong null, the stop in later calls has no song to save a position for.
        openedSong = null;
        // A fresh player lets go of the file of the last song.
        player.release();
        // createPlayer sets the callback again on the new instance.
        player = createPlayer();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    //
    // Position
    //

    public int getCurrentIndex() {
        return position;
    }

    /**
     * The queue index, as getCurrentIndex.
     */
    public int getPosition() {
        return position;
    }

    public Song getCurrentSong() {
        if (position >= 0 && position < playingQueue.size()) {
            return playingQueue.get(position);
        }
        // Returns the shared EMPTY_SONG instead of null when no valid index is selected, so
        // callers can compare by identity.
        return Song.EMPTY_SONG;
    }

    /**
     * Playback position in ms of the song at a queue index: the live one for the current song,
     * the saved played position for the others, -1 for an index outside the queue.
     */
    public int getSongPosition(int queuePosition) {
        if (queuePosition < 0 || queuePosition >= playingQueue.size()) {
            return -1;
        }
        if (queuePosition == position) {
            return getProgress();
        }
        Song song = playingQueue.get(queuePosition);
        // A song never stored has no saved position, so it reports 0. The stored long is narrowed
        // to int ms.
        return song.getId() == null ? 0 : (int) DatabaseManager.getInstance().getDaoHelper().getPlayedPosition(song.getId());
    }

    //
    // Transport
    //

    public void playSongAt(int index) {
        if (prepareSongAt(index)) {
            play();
        } else if (index >= 0 && index < playingQueue.size()) {
            MusicUtils.showToast(this, R.string.unplayable_file);
        }
    }

    /**
     * Loads the song at the index without starting it; false if it cannot be played.
     */
    public boolean prepareSongAt(int index) {
        if (index < 0 || index >= playingQueue.size()) {
            return false;
        }
        // The index moves even when opening fails, so META_CHANGED reports the failed song as
        // current.
        position = index;
        boolean prepared = openCurrent();
        notifyChange(META_CHANGED);
        return prepared;
    }

    private boolean openCurrent() {
        // Saves the leaving song's position while the player still holds it, before setDataSource
        // replaces it.
        saveOpenedSongPosition();
        // A fade-out started for the previous song must not pause the new one five seconds later.
        cancelPendingPause();
        Song song = getCurrentSong();
        postState(PlayerState.PREPARING);
        // An empty path is rejected without asking the player. Otherwise the player's
        // setDataSource result decides.
        boolean prepared = !TextUtils.isEmpty(song.data) && player.setDataSource(song.data);
        // Only a loaded song gets its position saved later; a failed open leaves nothing to save.
        openedSong = prepared ? song : null;
        startRecorded = false;
        AppPreferences.setCurrentSong(this, song);
        if (prepared) {
            if (AppPreferences.isSavePlayedSong(this) && song.getId() != null) {
                long playedPosition = DatabaseManager.getInstance().getDaoHelper().getPlayedPosition(song.getId());
                // Resumes only inside the track. For example, a saved 0 or a saved 240000 on a
                // 240000 ms song starts from the beginning.
                if (playedPosition > 0 && playedPosition < player.getDuration()) {
                    player.seekTo((int) playedPosition);
                }
            }
            postState(PlayerState.PREPARED);
            prepareNext();
        } else {
            postState(PlayerState.ERROR);
        }
        // The index is saved at once, so even a failed song is the one restored next start.
        saveState();
        return prepared;
    }

    private void prepareNext() {
        nextPosition = getNextPosition(false);
        // Passes null when there is no next song, so the player clears any preloaded file.
        player.setNextDataSource(nextPosition >= 0 ? playingQueue.get(nextPosition).data : null);
    }

    /**
     * The index after the current one. A user skip (force) ignores repeat-one and wraps unless
     * repeat is off; -1 when there is none.
     */
    private int getNextPosition(boolean force) {
        if (playingQueue.isEmpty()) {
            return -1;
        }
        // With repeat one, an automatic advance reloads the same index.
        if (!force && repeatMode == REPEAT_ONE) {
            return position;
        }
        int next = position + 1;
        if (next >= playingQueue.size()) {
            // For example, in a 5-song queue at index 4: repeat off gives -1 and repeat all gives
            // 0. A forced skip under repeat one also gives 0, because only repeat off stops at the
            // end.
            next = repeatMode == REPEAT_NONE ? -1 : 0;
        }
        return next;
    }

    public void playNextSong() {
        int next = getNextPosition(true);
        // At the end of the queue with repeat off, a skip does nothing.
        if (next >= 0) {
            playSongAt(next);
        }
    }

    /**
     * At the first song, repeat off restarts it and the other modes go to the last one.
     */
    public void playPreviousSong() {
        if (playingQueue.isEmpty()) {
            return;
        }
        int previous = position - 1;
        if (previous < 0) {
            // For example, at index 0 of 5 songs: repeat off reloads index 0; repeat all or one
            // goes to index 4.
            previous = repeatMode == REPEAT_NONE ? 0 : playingQueue.size() - 1;
        }
        playSongAt(previous);
    }

    public void restartCurrent() {
        // Goes through openCurrent again, so a saved played position is applied as for any other
        // load.
        playSongAt(position);
    }

    /**
     * @param fade whether a pause may fade the volume out first (when that setting is on)
     */
    public void togglePlayPause(boolean fade) {
        // During a fade-out the player still reports playing, so this branch calls play and
        // cancels the pending pause instead of pausing twice.
        if (isPlaying() && !pausePending) {
            pause(fade);
        } else {
            play();
        }
    }

    public void play() {
        if (pausePending) {
            // A fade-out is running: starting again fades back in.
            cancelPendingPause();
        } else if (isPlaying()) {
            // Already playing: returning here keeps the start from being recorded twice.
            return;
        }
        // An unloaded player first reopens the current song. With no song selected, or if it
        // cannot open, nothing starts.
        if (!player.isPrepared() && (position < 0 || !openCurrent())) {
            return;
        }
        // No playback without audio focus, and no state change if the player refuses to start.
        if (!requestFocus() || !player.start()) {
            return;
        }
        // A resume after a pause does not count the song again; only the first start after a load
        // does.
        if (!startRecorded) {
            startRecorded = true;
            recordStart(getCurrentSong());
        }
        postState(PlayerState.STARTED);
        notifyChange(PLAY_STATE_CHANGED);
    }

    /**
     * Writes the history, the play count and the session history for a song that starts.
     */
    private void recordStart(Song song) {
        if (song.getId() != null) {
            DatabaseManager.getInstance().getDaoHelper().addSongHistory(song.getId());
        }
        MostPlayedSongLoader.countPlay(this, song);
        // Removing by path first keeps one entry per file, so a replayed song moves to the front.
        // For example, [B,A] after playing A becomes [A,B].
        history.remove(song);
        history.add(0, song);
    }

    public void pause() {
        pause(true);
    }

    private void pause(boolean fade) {
        if (!isPlaying() || pausePending) {
            return;
        }
        // Fades only when the setting is on and the song is longer than 10 s. The pause itself
        // then waits FADE_OUT_MILLIS, and PAUSED is posted only then.
        if (fade && AppPreferences.isOnOffFadeVolume(this) && player.getDuration() > 10000) {
            pausePending = true;
            player.fadeOut();
            handler.postDelayed(pauseAfterFade, FADE_OUT_MILLIS);
            return;
        }
        pauseNow();
    }

    /**
     * One fixed Runnable, so cancelPendingPause can remove exactly the posted one.
     */
    private final Runnable pauseAfterFade = this::pauseNow;

    private void cancelPendingPause() {
        pausePending = false;
        handler.removeCallbacks(pauseAfterFade);
    }

    private void pauseNow() {
        cancelPendingPause();
        player.pause();
        // Saved after pausing, so the stored position is where playback stopped.
        saveOpenedSongPosition();
        saveState();
        postState(PlayerState.PAUSED);
        notifyChange(PLAY_STATE_CHANGED);
    }

    /**
     * Stops at the start of the current song and gives up audio focus.
     *
     * @param removeNotification whether the notification goes away too
     */
    public void stop(boolean removeNotification) {
        cancelPendingPause();
        // Saved before seekTo(0); otherwise the played position would be written as 0.
        saveOpenedSongPosition();
        player.pause();
        player.seekTo(0);
        audioManager.abandonAudioFocus(focusListener);
        saveState();
        if (removeNotification) {
            removeNotification();
        }
        postState(PlayerState.STOPPED);
        notifyChange(PLAY_STATE_CHANGED);
    }

    private void quit() {
        stop(true);
        // The sleep timer is reset to 0 before the service stops. stopSelf then leads to
        // onDestroy, which saves and releases everything.
        AppPreferences.setTimerSong(this, 0);
        stopSelf();
    }

    public int seekTo(int millis) {
        // Returns whatever the player returns. The session is updated so external controllers show
        // the new position.
        int result = player.seekTo(millis);
        updateMediaSession();
        return result;
    }

    //
    // Player callbacks
    //

    @Override
    public void onTrackChanged() {
        // Gapless handover: the preloaded next song already plays.
        if (openedSong != null && openedSong.getId() != null) {
            // The previous song played to its end, so its saved position goes back to 0.
            DatabaseManager.getInstance().getDaoHelper().addSongInPlayedPosition(openedSong.getId(), 0);
        }
        // nextPosition was set by the last prepareNext, so it names the song the player just
        // switched to.
        position = nextPosition;
        openedSong = getCurrentSong();
        AppPreferences.setCurrentSong(this, openedSong);
        // Marked before recording, so a later play call does not count this song a second time.
        startRecorded = true;
        recordStart(openedSong);
        prepareNext();
        saveState();
        notifyChange(META_CHANGED);
        postState(PlayerState.STARTED);
    }

    @Override
    public void onTrackCompleted() {
        if (openedSong != null && openedSong.getId() != null) {
            // Played to the end: it starts from the beginning next time.
            DatabaseManager.getInstance().getDaoHelper().addSongInPlayedPosition(openedSong.getId(), 0);
        }
        // Cleared so later saves cannot overwrite the 0 just stored.
        openedSong = null;
        postState(PlayerState.COMPLETED);
        int next = getNextPosition(false);
        // Under repeat one, next is the same index, so the song is reloaded and played again.
        if (next >= 0 && autoPlay) {
            playSongAt(next);
        } else if (next >= 0) {
            prepareSongAt(next);
            // With autoplay off, the next song is loaded but stays paused. This broadcast lets
            // views show the stopped state.
            notifyChange(PLAY_STATE_CHANGED);
        } else {
            // End of the queue with repeat off.
            player.seekTo(0);
            saveState();
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    //
    // State
    //

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPrepared() {
        return player.isPrepared();
    }

    /**
     * The ordinal of the last PlayerState posted.
     */
    public int getPlaybackState() {
        // Depends on the declaration order of PlayerState, so reordering that enum changes the
        // numbers callers see.
        return state.ordinal();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    //
    // Progress, in ms
    //

    public int getProgress() {
        // Clamps a negative player position, for example while unloaded, to 0.
        return Math.max(0, player.getPosition());
    }

    public long getSongProgressMillis() {
        return getProgress();
    }

    public int getCurrentPosition() {
        return getProgress();
    }

    public int getDuration() {
        return Math.max(0, player.getDuration());
    }

    public long getSongDurationMillis() {
        return getDuration();
    }

    //
    // Modes
    //

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Turning shuffle on keeps the current song and shuffles the rest after it; turning it off
     * goes back to the order the queue was opened in.
     */
    public void setShuffleMode(int mode) {
        if (mode == shuffleMode) {
            return;
        }
        shuffleMode = mode;
        if (mode == SHUFFLE_ALL) {
            shuffleKeepingCurrent();
        } else {
            Song current = getCurrentSong();
            playingQueue = new ArrayList<>(originalQueue);
            // indexOf matches by path and finds the first equal entry. The result is -1 if the
            // current song is not in originalQueue.
            position = playingQueue.indexOf(current);
        }
        prepareNext();
        saveState();
        notifyChange(SHUFFLE_MODE_CHANGED);
        notifyChange(QUEUE_CHANGED);
    }

    private void shuffleKeepingCurrent() {
        // For example, [A,B,C,D] at position 2 becomes C first, then A, B and D shuffled, with
        // position 0. With no current song, the whole list is shuffled and position stays
        // unchanged.
        Song current = position >= 0 && position < playingQueue.size() ? playingQueue.remove(position) : null;
        Collections.shuffle(playingQueue);
        if (current != null) {
            playingQueue.add(0, current);
            position = 0;
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        // The mode is not range-checked here; cycleRepeatMode keeps it within 0 to 2.
        repeatMode = mode;
        prepareNext();
        saveState();
        notifyChange(REPEAT_MODE_CHANGED);
    }

    /**
     * Off, then all, then one.
     */
    public void cycleRepeatMode() {
        // The modulo wraps 2 back to 0: off goes to all, all to one, one to off.
        setRepeatMode((repeatMode + 1) % 3);
    }

    /**
     * Whether the next song starts by itself when one ends.
     */
    public void setAutoPlay(boolean autoPlay) {
        // Read only by onTrackCompleted. Starts from manual skips and plays are not affected.
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlay;
    }

    //
    // Notifications of changes
    //

    private void postState(PlayerState newState) {
        // Kept so getPlaybackState can report it, and also sent on EventBus to in-app listeners.
        state = newState;
        EventBus.getDefault().post(new PlaybackEvent(newState));
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        for (AppWidgetBase widget : widgets) {
            widget.onServiceAction(this, what);
        }
        if (QUEUE_CHANGED.equals(what)) {
            // saveQueue also calls saveState, so a queue change writes the index together with the
            // lists.
            saveQueue();
        } else if (META_CHANGED.equals(what) || PLAY_STATE_CHANGED.equals(what)) {
            // Only metadata and play-state changes refresh the session and the notification. Mode
            // changes reach the widgets and broadcasts only.
            updateMediaSession();
            updateNotification();
        }
    }

    private final BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra(EXTRA_APP_WIDGET_NAME);
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            for (AppWidgetBase widget : widgets) {
                // A missing name extra matches no widget, because equals(null) is false.
                if (widget.getWidgetName().equals(name)) {
                    widget.updateWidget(MusicService.this, ids);
                }
            }
        }
    };

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Output is about to move to the speaker, for example after headphones are unplugged,
            // so the pause skips the fade.
            pause(false);
        }
    };

    /**
     * One shared Runnable, so each new change can cancel the pending report.
     */
    private final Runnable mediaStoreChanged = () -> notifyChange(MEDIA_STORE_CHANGED);

    private final ContentObserver mediaStoreObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // A scan changes many rows at once: report once it settles.
            handler.removeCallbacks(mediaStoreChanged);
            // Each change restarts the 500 ms wait. For example, ten changes 100 ms apart give one
            // MEDIA_STORE_CHANGED 500 ms after the last.
            handler.postDelayed(mediaStoreChanged, 500);
        }
    };

    //
    // Audio focus
    //

    private boolean requestFocus() {
        // Only a granted request counts; a delayed or failed request makes play return without
        // starting.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores full volume after ducking. Playback resumes only if a transient loss
                // paused it.
                player.setVolume(1.0f);
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss clears the flag, so a later gain does not restart playback.
                pausedByFocusLoss = false;
                pause(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Marks the pause for resuming only if something was playing, so a paused song
                // stays paused after the gain.
                if (isPlaying()) {
                    pausedByFocusLoss = true;
                    pause(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 20 % volume instead of pausing; the next gain restores 1.0.
                player.setVolume(0.2f);
                break;
            default:
                break;
        }
    };

    //
    // Media session and notification
    //

    private void setUpMediaSession() {
        ComponentName receiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        // Before Lollipop there is no MediaSession, so buttons go straight to the receiver and
        // mediaSession stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.registerMediaButtonEventReceiver(receiver);
            return;
        }
        mediaSession = new MediaSession(this, "MusicService");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                // Button events take the same path as the broadcast receiver, so both API levels
                // handle buttons alike.
                return MediaButtonIntentReceiver.handleMediaButton(MusicService.this, mediaButtonIntent);
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                playNextSong();
            }

            @Override
            public void onSkipToPrevious() {
                playPreviousSong();
            }

            @Override
            public void onStop() {
                stop(true);
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
            }
        });
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Lets the system deliver buttons to the receiver component when the session is not the
        // one handling them.
        mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0,
                new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver), 0));
        mediaSession.setActive(true);
    }

    private void updateMediaSession() {
        if (mediaSession == null) {
            return;
        }
        Song song = getCurrentSong();
        // Title, artist, album and duration come from the current song's stored fields, not from
        // the player.
        mediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, song.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, song.artistName)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, song.albumName)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, song.duration)
                .build());
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO)
                .setState(isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, getProgress(), 1.0f)
                .build());
    }

    private PendingIntent getActionIntent(String action) {
        Intent intent = new Intent(action).setComponent(new ComponentName(this, MusicService.class));
        // The request code is 0 for every action; the intents differ by action, so each button
        // gets its own PendingIntent.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification() {
        Song song = getCurrentSong();
        boolean playing = isPlaying();
        Intent contentIntent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, createNotificationChannel()) : new Notification.Builder(this))
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(song == Song.EMPTY_SONG ? getString(R.string.app_name) : song.title)
                .setContentText(song.artistName)
                .setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, 0))
                .setOngoing(playing)
                .addAction(R.drawable.ic_notification_previous, getString(R.string.notification_action_previous),
                        getActionIntent(ACTION_REWIND))
                .addAction(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.notification_action_pause : R.string.notification_action_play),
                        getActionIntent(ACTION_TOGGLE_PAUSE))
                .addAction(R.drawable.ic_notification_next, getString(R.string.notification_action_next),
                        getActionIntent(ACTION_SKIP))
                .addAction(R.drawable.ic_notification_close, getString(R.string.notification_action_close),
                        getActionIntent(ACTION_QUIT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mediaSession is always set at this API level, because setUpMediaSession created it.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2));
        }
        return builder.build();
    }

    /**
     * Foreground while playing; otherwise the notification stays (once shown) but can be swiped
     * away. Without a song there is none.
     */
    private void updateNotification() {
        // No selected song: foreground and notification are both dropped.
        if (position < 0) {
            removeNotification();
            return;
        }
        // Paused before anything was ever shown: nothing is posted, so opening a queue paused
        // creates no notification.
        if (!notificationShown && !isPlaying()) {
            return;
        }
        Notification notification = buildNotification();
        notificationShown = true;
        if (isPlaying()) {
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            if (foreground) {
                // false keeps the notification posted while leaving foreground, so the service can
                // be stopped yet stays visible.
                stopForeground(false);
                foreground = false;
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        // Creating a channel whose id already exists does not create a second one, so this runs on
        // every build. Low importance gives a silent notification.
        notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return NOTIFICATION_CHANNEL_ID;
    }

    private void removeNotification() {
        stopForeground(true);
        foreground = false;
        // Resetting this makes a later paused update post nothing until playback starts again.
        notificationShown = false;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    //
    // Shake to change song
    //

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Dividing by gravity gives the acceleration in g, about 1 at rest.
            float x = event.values[0] / SensorManager.GRAVITY_EARTH;
            float y = event.values[1] / SensorManager.GRAVITY_EARTH;
            float z = event.values[2] / SensorManager.GRAVITY_EARTH;
            long now = SystemClock.elapsedRealtime();
            // About 2.7 g, at most once a second, and only while a song plays.
            if (Math.sqrt(x * x + y * y + z * z) > 2.7 && now - lastShakeTime > 1000 && isPlaying()) {
                lastShakeTime = now;
                playNextSong();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setShakeToChangeSong(boolean enabled) {
        // Unregistering first keeps repeated calls from registering the listener twice. A device
        // without an accelerometer just stays off.
        sensorManager.unregisterListener(shakeListener);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    //
    // Saved state
    //

    private void saveOpenedSongPosition() {
        // Needs a prepared player, because the live progress is what gets stored under the song's
        // row id.
        if (openedSong != null && openedSong.getId() != null && player.isPrepared()) {
            DatabaseManager.getInstance().getDaoHelper().addSongInPlayedPosition(openedSong.getId(), getProgress());
        }
    }

    private void saveQueue() {
        Gson gson = new Gson();
        // Both lists are stored whole as Gson JSON of every Song field. restoreState reads them
        // with the same type.
        prefs.edit().putString("queue", gson.toJson(playingQueue))
                .putString("original_queue", gson.toJson(originalQueue))
                .apply();
        saveState();
    }

    private void saveState() {
        prefs.edit().putInt("position", position)
                .putInt("position_in_track", getProgress())
                .putInt("shuffle_mode", shuffleMode)
                .putInt("repeat_mode", repeatMode)
                .apply();
    }

    /**
     * Loads the saved queue and modes and prepares the saved song at its saved position, paused.
     */
    private void restoreState() {
        shuffleMode = prefs.getInt("shuffle_mode", 0);
        // Missing keys default to shuffle off and repeat off.
        repeatMode = prefs.getInt("repeat_mode", REPEAT_NONE);
        Gson gson = new Gson();
        // A missing key reads as an empty list, which fails the index check below and leaves an
        // empty queue.
        List<Song> queue = gson.fromJson(prefs.getString("queue", "[]"), new TypeToken<List<Song>>() {
        }.getType());
        List<Song> original = gson.fromJson(prefs.getString("original_queue", "[]"), new TypeToken<List<Song>>() {
        }.getType());
        int index = prefs.getInt("position", -1);
        int progress = prefs.getInt("position_in_track", 0);
        if (queue == null || index < 0 || index >= queue.size()) {
            return;
        }
        playingQueue = queue;
        // Falls back to the playing order when the saved original list is missing or differs in
        // length.
        originalQueue = original != null && original.size() == queue.size() ? original : new ArrayList<>(queue);
        position = index;
        // openCurrent may already have seeked to the played position from the database. A positive
        // progress saved with the state then takes precedence, and saveState writes it back at
        // once.
        if (openCurrent() && progress > 0) {
            player.seekTo(progress);
            saveState();
        }
    }
}
