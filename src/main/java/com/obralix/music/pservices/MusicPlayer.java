/*
 * Keeps one shared handle to MusicService and offers static calls that forward queue, playback and
 * mode commands to it. While no service is bound, each call does nothing or returns a neutral
 * value (false, -1, 0, an empty list or Song.EMPTY_SONG). bindService starts and binds the service
 * through a ContextWrapper and records the connection in a weak map keyed by that wrapper. The
 * connection callback then fills the static service field, and unbindService clears it once no
 * bindings remain, so commands issued before onServiceConnected fires are dropped. The class also
 * wraps file and database work for deleting, renaming and favouriting songs, and reports each
 * outcome with a toast.
 */
package com.obralix.music.pservices;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.actions.SongAction;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Binds to {@link MusicService} and forwards player commands to it.
 */
public class MusicPlayer {

    public static final String TAG = "b";
    /**
     * Maps each wrapper handed out inside a PlayerConnection to its connection, so unbindService
     * can find it. The wrapper object itself is the key, which is why callers must pass back the
     * same PlayerConnection they received. Weak keys let an entry disappear once that wrapper is
     * no longer referenced.
     */
    private static final WeakHashMap<Context, BoundServiceConnection> bindings = new WeakHashMap<>();
    /**
     * Set by BoundServiceConnection.onServiceConnected and cleared on disconnect or when the last
     * binding is removed; every forwarding method checks it for null first.
     */
    public static MusicService service;

    /**
     * Starts the service before binding, so it keeps running after the binding ends, then binds
     * with BIND_AUTO_CREATE. Returns a PlayerConnection to use later with unbindService. If
     * bindService refuses, it returns null and records nothing in bindings.
     */
    public static PlayerConnection bindService(Context context, final ServiceConnection callback) {
        ContextWrapper contextWrapper;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // For an activity embedded in a parent, the parent is wrapped, so the binding belongs
            // to the outer activity; a top-level activity has no parent and wraps itself.
            Activity realActivity = activity.getParent();
            if (realActivity == null) {
                realActivity = activity;
            }
            contextWrapper = new ContextWrapper(realActivity);
            Intent intent = new Intent(contextWrapper, MusicService.class);
            contextWrapper.startService(intent);
        } else {
            contextWrapper = new ContextWrapper(context);
            Intent intent = new Intent(contextWrapper, MusicService.class);
            contextWrapper.startService(intent);
        }
        BoundServiceConnection serviceBinder = new BoundServiceConnection(callback);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class),
                serviceBinder, Context.BIND_AUTO_CREATE)) {
            bindings.put(contextWrapper, serviceBinder);
            return new PlayerConnection(contextWrapper);
        }
        return null;
    }

    /**
     * Does nothing for a null handle or for one whose wrapper is no longer in bindings, so a
     * second call for the same handle has no effect. service is cleared only when the map empties,
     * so it stays usable while other contexts remain bound.
     */
    public static void unbindService(final PlayerConnection binder) {
        if (binder == null) return;
        ContextWrapper contextWrapper = binder.wrapper;
        BoundServiceConnection serviceBinder = bindings.remove(contextWrapper);
        if (serviceBinder == null) return;
        contextWrapper.unbindService(serviceBinder);
        if (bindings.isEmpty()) {
            service = null;
        }
    }

    /**
     * Hands the list straight to service.updateSongs; the call is ignored while unbound.
     */
    public static void setQueue(List<Song> songs) {
        if (null != service) {
            service.updateSongs(songs);
        }
    }

    public static void playAt(int position) {
        if (null != service) {
            service.playSongAt(position);
        }
    }

    /**
     * The int is handed to service.prepareSongAt; playIfSameQueue calls this with a queue position
     * when playback should not start.
     */
    public static void prepareAt(int position) {
        if (null != service) {
            service.prepareSongAt(position);
        }
    }

    public static void setRepeatMode(int repeatMode) {
        if (null != service) {
            service.setRepeatMode(repeatMode);
        }
    }

    public static void playPrevious() {
        if (null != service) {
            service.playPreviousSong();
        }
    }

    public static void togglePlayPause() {
        if (null != service) {
            service.togglePlayPause(true);
        }
    }

    /**
     * Scans the current queue for the first song whose getData matches and plays that index. A
     * song missing from the queue, or an unbound service, leads to nothing being played.
     */
    public static void playSong(Song song) {
        if (null != service && service.getPlayingQueue() != null) {
            for (int i = 0; i < service.getPlayingQueue().size(); i++) {
                Song songItem = service.getPlayingQueue().get(i);
                if (songItem.getData().equals(song.getData())) {
                    playAt(i);
                    break;
                }
            }
        }
    }

    /**
     * When songs already is the queue, only the position changes; otherwise the whole list goes to
     * the service through openQueue.
     */
    public static void playList(List<Song> songs, int position, boolean startPlaying) {
        if (playIfSameQueue(songs, position, startPlaying)) return;
        if (null != service) {
            service.openQueue(songs, position, startPlaying);
        }
    }

    public static void stop() {
        if (null != service) {
            service.stop(true);
        }
    }

    /**
     * True when the current index is 0 or negative; without a service the null check fails first,
     * so the result is false.
     */
    public static boolean isAtFirstSong() {
        if (null != service) {
            if (service.getCurrentIndex() < 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMusicPlaying() {
        if (null != service) {
            return service.isPlaying();
        }
        return false;
    }

    public static boolean isPrepared() {
        return null != service && service.isPrepared();
    }

    public static void cycleRepeatMode() {
        if (null != service) {
            service.cycleRepeatMode();
        }
    }

    /**
     * Picks a random start, e.g. five songs give nextInt(5), a value from 0 to 4, while an empty
     * list keeps 0. Shuffle mode 1 is requested before any queue is opened. The same-queue test
     * runs here and again inside playList.
     */
    public static void shufflePlay(List<Song> songs, boolean startPlaying) {
        int startPosition = 0;
        if (!songs.isEmpty()) {
            startPosition = new Random().nextInt(songs.size());
        }
        setShuffleMode(1);
        if (playIfSameQueue(songs, startPosition, startPlaying)) return;
        if (null != service) {
            MusicPlayer.playList(songs, startPosition, startPlaying);
        }
    }

    // If the given list is the current queue (same instances in the same order), only move to the position
    private static boolean playIfSameQueue(List<Song> songs, int startPosition, boolean startPlaying) {
        // Compares sizes first, then elements by reference, so an equal but newly built list
        // counts as different and leads to a full openQueue. Without a service, getQueue returns a
        // new empty list, so only an empty songs argument matches and returns true.
        if (getQueue().size() == songs.size()) {
            boolean isSame = true;
            for (int i = 0; i < getQueue().size(); i++) {
                if (getQueue().get(i) != songs.get(i)) {
                    isSame = false;
                    break;
                }
            }
            if (isSame) {
                if (startPlaying) {
                    playAt(startPosition);
                } else {
                    prepareAt(startPosition);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Song.EMPTY_SONG rather than null when unbound, so callers such as enqueueLast can
     * read cursorId without a null check.
     */
    public static Song getCurrentSong() {
        if (null != service) {
            return service.getCurrentSong();
        }
        return Song.EMPTY_SONG;
    }

    public static int getCurrentIndex() {
        if (null != service) {
            return service.getCurrentIndex();
        }
        return -1;
    }

    public static List<Song> getQueue() {
        if (null != service) {
            return service.getPlayingQueue();
        }
        // A fresh empty list on every call, so changes made to it never reach any queue.
        return new ArrayList<>();
    }

    public static List<Song> getHistory() {
        if (null != service) {
            return service.getHistory();
        }
        return new ArrayList<>();
    }

    public static int getRepeatState() {
        if (null != service) {
            return service.getRepeatMode();
        }
        return -1;
    }

    /**
     * Uses -1 as the unbound value, like getCurrentIndex, getRepeatState, getSongPosition and
     * getCurrentPosition, while getSessionId and getPlaybackState fall back to 0.
     */
    public static int getPosition() {
        if (null != service) {
            return service.getPosition();
        }
        return -1;
    }

    public static int getSongPosition(int queuePosition) {
        if (null != service) {
            return service.getSongPosition(queuePosition);
        }
        return -1;
    }

    public static int getSessionId() {
        int audioSessionId = 0;
        if (null != service) {
            audioSessionId = service.getAudioSessionId();
        }
        return audioSessionId;
    }

    public static int getPlaybackState() {
        int playbackState = 0;
        if (null != service) {
            playbackState = service.getPlaybackState();
        }
        return playbackState;
    }

    /**
     * The result only says whether a bound service received the command, not whether a next song
     * existed.
     */
    public static boolean playNext() {
        if (null != service) {
            service.playNextSong();
            return true;
        }
        return false;
    }

    public static boolean restartCurrent() {
        if (null != service) {
            service.restartCurrent();
            return true;
        }
        return false;
    }

    /**
     * The mode is logged even when unbound; in that case false is returned and the mode is kept
     * nowhere.
     */
    public static boolean setShuffleMode(int shufflemode) {
        DebugLog.loge("shuffleMode: " + shufflemode);
        if (null != service) {
            service.setShuffleMode(shufflemode);
            return true;
        }
        return false;
    }

    /**
     * With a non-empty queue, the song is removed and reinserted just after the current index,
     * unless it has the current song's cursorId, in which case it stays where it is. With an empty
     * queue, a one-song list is opened without starting playback. The toast appears in every bound
     * case, including when the current song was left alone.
     */
    public static boolean enqueueNext(Song song) {
        if (null != service) {
            if (getQueue().size() > 0) {
                if (getCurrentSong().cursorId != song.cursorId) {
                    service.removeSong(song);
                    // getCurrentIndex is read after removeSong has run, so the insert slot
                    // reflects the queue after the removal.
                    service.addSong(getCurrentIndex() + 1, song);
                }
            } else {
                List<Song> songList = new ArrayList<>();
                songList.add(song);
                MusicPlayer.playList(songList, 0, false);
            }
            MusicUtils.showToast(service, R.string.added_title_to_playing_queue);
            return true;
        }
        return false;
    }

    /**
     * Changes the caller's list: the current song is removed from it before insertion, and the
     * toast count uses what remains. The insert offset is 0 when the current song is EMPTY_SONG
     * and 1 otherwise, e.g. current index 3 places the batch at 4.
     */
    public static boolean enqueueAllNext(List<Song> songList) {
        if (null != service) {
            if (getQueue().size() > 0) {
                songList.remove(getCurrentSong());
                service.removeSongs(songList);
                service.addSongs(getCurrentIndex() + (getCurrentSong() == Song.EMPTY_SONG ? 0 : 1), songList);
            } else {
                MusicPlayer.playList(songList, 0, false);
            }
            // The message wraps the count in two strings, e.g. three songs give the added text,
            // then " 3 ", then the x-titles text; a single song switches to the singular message.
            String msg = LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added) + " "
                    + songList.size() + " " + LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added_x_titles_to_playing_queue);
            if (songList.size() == 1) {
                msg = LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added_title_to_playing_queue);
            }
            MusicUtils.showToast(service, msg);
            return true;
        }
        return false;
    }

    /**
     * The current-song test runs before the service check; when unbound it compares against
     * EMPTY_SONG's cursorId. When bound, the song is removed and then added, so any copy already
     * in the queue is taken out before the append.
     */
    public static boolean enqueueLast(Song song) {
        if (song.cursorId == getCurrentSong().cursorId) {
            MusicUtils.showToast(service, R.string.msg_cannot_enqueue_the_playing_song);
            return false;
        }
        if (null != service) {
            if (getQueue().size() > 0) {
                service.removeSong(song);
                service.addSong(song);
            } else {
                List<Song> songList = new ArrayList<>();
                songList.add(song);
                MusicPlayer.playList(songList, 0, false);
            }
            MusicUtils.showToast(service, R.string.added_title_to_playing_queue);
            return true;
        }
        return false;
    }

    /**
     * Also edits the caller's list. It returns false when nothing is left after removing the
     * current song, as when only the playing song was passed, or when no service is bound.
     */
    public static boolean enqueueAllLast(List<Song> songList) {
        if (songList.contains(getCurrentSong())) {
            songList.remove(getCurrentSong());
        }
        if (songList.size() > 0) {
            if (null != service) {
                if (getQueue().size() > 0) {
                    service.removeSongs(songList);
                    service.addSongs(songList);
                } else {
                    MusicPlayer.playList(songList, 0, false);
                }
                String msg = LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added) + " "
                        + songList.size() + " " + LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added_x_titles_to_playing_queue);
                if (songList.size() == 1) {
                    msg = LocaleContextWrapper.wrapSavedLocale(service).getString(R.string.added_title_to_playing_queue);
                }
                MusicUtils.showToast(service, msg);
                return true;
            }
        }
        return false;
    }

    public static boolean removeFromQueue(Song song) {
        if (null != service) {
            service.removeSong(song);
            return true;
        }
        return false;
    }

    public static boolean clearQueue() {
        if (null != service) {
            service.clearQueue();
            return true;
        }
        return false;
    }

    public static int getCurrentPosition() {
        if (null != service) {
            return service.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Order matters: the song leaves the queue before its file is deleted, and its database row is
     * removed only when the file deletion reports success.
     */
    public static void deleteSong(Context context, Song song) {
        removeFromQueue(song);
        boolean success = FileDeleteHelper.deleteFile(context, song.getData());
        if (success) {
            DatabaseManager.getInstance().getDaoHelper().deleteSong(song);
            MusicUtils.showToast(context, R.string.msg_delete_song_ok);
        } else {
            MusicUtils.showToast(context, R.string.msg_delete_song_failed);
        }
    }

    /**
     * Creates the favourites playlist on first use, then adds a join row unless the song is
     * already linked; the toast tells which of the two happened. A null song returns before any
     * database access.
     */
    public static void addToFavorites(Song song) {
        if (song == null) return;
        Playlist favoritesPlaylist = DatabaseManager.getInstance().getDaoHelper().getFavoritesPlaylist();
        if (favoritesPlaylist == null) {
            DatabaseManager.getInstance().getDaoHelper().saveFavoritesPlaylist();
            favoritesPlaylist = DatabaseManager.getInstance().getDaoHelper().getFavoritesPlaylist();
        }

        if (!DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayList(song.getId(), favoritesPlaylist.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(favoritesPlaylist.getId());
            join.setSongId(song.getId());
            DatabaseManager.getInstance().getDaoHelper().saveJoin(join);
            MusicUtils.showToast(service, R.string.msg_added_song_to_favorite);
        } else {
            MusicUtils.showToast(service, R.string.msg_song_exist_in_playlist);
        }
    }

    public static void removeFromPlaylist(Song song, long playlistId) {
        if (song == null) return;
        DatabaseManager.getInstance().getDaoHelper().removeSongOutPlaylist(song.getId(), playlistId);
        MusicUtils.showToast(service, R.string.msg_remove_song_from_playlist);
    }

    /**
     * Validation runs in the positive-button handler. An empty trimmed name or one longer than 50
     * characters shows a toast and leaves the dialog open. An unchanged title just closes it. The
     * negative button hides the keyboard and closes the dialog.
     */
    public static void showRenameDialog(Context context, final Song song) {
        new MaterialDialog.Builder(context)
                .title(R.string.rename_song)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(context.getString(R.string.lbl_name), song.getTitle(), (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .cancelable(false)
                .onNegative((dialog, which) -> {
                    UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                    dialog.dismiss();
                })
                .positiveText(R.string.lbl_change)
                .onPositive((dialog, which) -> {
                    String newName = dialog.getInputEditText().getText().toString().trim();

                    if (newName.isEmpty()) {
                        MusicUtils.showToast(context, R.string.msg_song_name_empty);
                        return;
                    }
                    if (newName.length() > 50) {
                        MusicUtils.showToast(context, context.getString(R.string.lbl_alert_name_too_long));
                        return;
                    }
                    if (newName.equals(song.getTitle())) {
                        dialog.dismiss();
                        return;
                    }
                    // Builds the path from the song file's folder, the new name and the current
                    // extension, e.g. folder /music, name Foo and song.mp3 give /music/Foo.mp3.
                    // After this toast the dialog still closes below.
                    int dot = song.getNameFile().lastIndexOf(".");
                    File nameExists = new File(new File(song.data).getParent() + File.separator + newName
                            + (dot >= 0 ? song.getNameFile().substring(dot) : ""));
                    if (nameExists.exists())
                        MusicUtils.showToast(context, R.string.msg_song_name_exist);
                    else {
                        try {
                            // The extension keeps its dot, e.g. song.mp3 gives .mp3. A file name
                            // with no dot gives dot -1, substring then throws, and the catch
                            // below handles it.
                            String extension = song.getNameFile().substring(dot);
                            // If document permission is needed and the context is a BaseActivity,
                            // the rename is stored as a pending SongAction and permission is
                            // requested instead of renaming now; otherwise renameSong runs at
                            // once.
                            if (StorageUtils.needsDocumentPermission(context, song) && context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingRequest(new SongAction(SongAction.ActionType.RENAME, song, newName, extension));
                                StorageUtils.requestDocumentPermission(context);
                            } else
                                MusicPlayer.renameSong(context, song, newName, extension);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            MusicUtils.showToast(context, R.string.msg_rename_song_failed);
                        }
                    }
                    UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                    dialog.dismiss();
                })
                .build().show();
    }

    /**
     * After a successful file rename, the song's row is updated and setQueue receives a list
     * holding only this song. StorageUtils is then told of the rename, and a toast reports success
     * or failure.
     */
    public static void renameSong(Context context, Song song, String newName, String extension) {
        boolean success = FileDeleteHelper.renameFile(context, song, newName, extension);
        if (success) {
            DatabaseManager.getInstance().getDaoHelper().updateSong(song);
            List<Song> songList = new ArrayList<>();
            songList.add(song);
            MusicPlayer.setQueue(songList);
            StorageUtils.onSongRenamed(song);
            MusicUtils.showToast(context, R.string.msg_rename_song_ok);
        } else {
            MusicUtils.showToast(context, R.string.msg_rename_song_failed);
        }
    }

    public static void setAutoPlay(boolean state) {
        if (null != service) {
            service.setAutoPlay(state);
        }
    }

    /**
     * Returns false while unbound, whatever the service would report once bound.
     */
    public static boolean isAutoPlayEnabled() {
        if (null != service) {
            return service.isAutoPlayEnabled();
        }
        return false;
    }

    public static boolean isServiceConnected() {
        return null != service;
    }

    public static void play() {
        if (null != service) {
            service.play();
        }
    }

    public static void pause() {
        if (null != service) {
            service.pause();
        }
    }

    public static void seekTo(int position) {
        if (null != service) {
            service.seekTo(position);
        }
    }

    /**
     * Duration of the current song in ms.
     */
    public static int getDuration() {
        if (null != service) {
            return service.getDuration();
        }
        return -1;
    }

    public static int getShuffleMode() {
        if (null != service) {
            return service.getShuffleMode();
        }
        return -1;
    }

    public static void cycleShuffleMode() {
        if (null != service) {
            service.setShuffleMode(service.getShuffleMode() == 1 ? 0 : 1);
        }
    }

    /**
     * True when the current index is the last one; false when unbound.
     */
    public static boolean isLastSong() {
        if (null != service) {
            return service.getCurrentIndex() >= service.getPlayingQueue().size() - 1;
        }
        return false;
    }

    /**
     * Takes the current song, whose file is gone, out of the queue.
     */
    public static void handleMissingSong() {
        if (null != service) {
            service.removeSong(service.getCurrentSong());
        }
    }

    /**
     * Takes the song out of the favourites when it is there, else adds it.
     */
    public static void toggleFavorite(Song song) {
        if (song == null || song.getId() == null) return;
        if (DatabaseManager.getInstance().getDaoHelper().isExistSongInFavorites(song.getId())) {
            DatabaseManager.getInstance().getDaoHelper().removeSongOutFavorite(song.getId());
            MusicUtils.showToast(service, R.string.msg_removed_song_to_favorite);
        } else {
            addToFavorites(song);
        }
    }

    public static void setShakeToChangeSong(boolean enabled) {
        if (null != service) {
            service.setShakeToChangeSong(enabled);
        }
    }

    /**
     * Wraps the caller's callback so that the static service field is set before the delegate's
     * onServiceConnected runs and cleared only after its onServiceDisconnected. This lets the
     * delegate use MusicPlayer calls inside both callbacks; a null delegate is allowed.
     */
    public static final class BoundServiceConnection implements ServiceConnection {
        private final ServiceConnection delegate;

        public BoundServiceConnection(final ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so this connection expects a binder
            // of that type.
            MusicPlayer.service = ((MusicService.MusicBinder) service).getService();
            if (delegate != null) {
                delegate.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (delegate != null) {
                delegate.onServiceDisconnected(className);
            }
            MusicPlayer.service = null;
        }
    }

    /**
     * Handle returned by bindService; its wrapper is the key into bindings, so it must reach
     * unbindService unchanged.
     */
    public static final class PlayerConnection {

        public ContextWrapper wrapper;

        public PlayerConnection(final ContextWrapper w) {
            wrapper = w;
        }

    }
}
