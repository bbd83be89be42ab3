/*
 * Builds the song library from the MediaStore audio table, saves songs and their parent folders
 * through the database helper, and hands the list to a ScanListener on the main thread. startScan
 * runs the query and the cleanup of songs whose files are gone, both on the RxJava io scheduler.
 * rescanIfChanged first walks external storage and any SD card for audio files and asks the media
 * store to index the ones it lacks. It falls back to startScan when the counts differ. Each path
 * ends in onScanFinished, which clears the volatile scanning flag.
 */
package com.obralix.music.actions;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

public class MediaScanner {
    private final ScanListener listener;
    private final Context context;
    /**
     * Set on the caller's thread and cleared on the main thread, hence volatile; rescanIfChanged
     * sets it only by falling back to startScan.
     */
    private volatile boolean scanning = false;

    public MediaScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The flag and onScanStarted are handled synchronously before any background work. zip emits
     * only once both the song query and the cleanup have emitted, then keeps the songs and drops
     * the Boolean.
     */
    public void startScan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        Observable.zip(
                loadSongs(),
                removeMissingSongs(),
                (songs, ok) -> songs)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) songs -> {
                    onScanFinished(songs);
                }, (Consumer<Throwable>) t -> {
                    MusicUtils.showToast(context, t.getMessage());
                    onScanFinished(new ArrayList<>());
                });
    }

    public void rescanIfChanged() {
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        Observable.zip(
                loadSongs(),
                findFilePaths(),
                (songs, filePaths) -> {
                    if (songs != null) {
                        List<String> songsPathList = new ArrayList<>();
                        for (int i = 0; i < songs.size(); i++) {
                            songsPathList.add(songs.get(i).getData());
                        }
                        for (int i = 0; i < filePaths.size(); i++) {
                            if (!songsPathList.contains(filePaths.get(i))) {
                                DebugLog.logd("tellAndroidAboutFile:\n" + filePaths.get(i));
                                FileDeleteHelper.refreshMediaStore(context, filePaths.get(i));
                            }
                        }
                    }
                    // An empty list is the signal for a full scan; it also results when both sides
                    // are empty, because the subscriber tests isEmpty rather than the counts.
                    if (songs == null || filePaths.size() != songs.size()) {
                        return new ArrayList<>();
                    } else {
                        return songs;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) songs -> {
                    DebugLog.loge("End Scan - shouldRescanMusic: " + (songs == null));
                    if (songs.isEmpty()) {
                        startScan();
                    } else {
                        onScanFinished(songs);
                    }
                }, (Consumer<Throwable>) t -> {
                    MusicUtils.showToast(context, t.getMessage());
                    onScanFinished(new ArrayList<>());
                });
    }

    /**
     * Runs the blocking query and folder rebuild on the thread that subscribes, which is the io
     * scheduler set by the callers.
     */
    private Observable<List<Song>> loadSongs() {
        return Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> {
            List<Song> songs = queryDeviceSongs();
            if (!emitter.isDisposed()) {
                emitter.onNext(songs);
                emitter.onComplete();
            }
        });
    }

    private Observable<Boolean> removeMissingSongs() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Deletes database songs whose files no longer exist; the emitted true only lets zip
            // pair it with the song list.
            DatabaseManager.getInstance().getDaoHelper().scanAndDeleteSongsDoestNotExist();
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    private Observable<List<String>> findFilePaths() {
        return Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            ArrayList<String> audioFilePaths = new ArrayList<>();
            try {
                // The storage root is always walked, and the SD card only when a non-empty path is
                // reported. An exception stops the walk, but the paths gathered so far are still
                // emitted.
                File rootFile = Environment.getExternalStorageDirectory();
                String sdCardPath = StorageUtils.getSdCardPath(context);
                scanDirectory(rootFile, audioFilePaths);
                if (sdCardPath != null && !sdCardPath.isEmpty()) {
                    scanDirectory(new File(sdCardPath), audioFilePaths);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(audioFilePaths);
                emitter.onComplete();
            }
        });
    }

    /**
     * Recursion happens inside the filter. listFiles calls it once per child, and it descends into
     * subdirectories and records audio files, so the returned array is discarded. Progress goes to
     * the listener on the UI thread only when the context is an Activity.
     */
    public void scanDirectory(File directory, List<String> audioFilePaths) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                if (listener != null) {
                    listener.onPathScanned(directory.getAbsolutePath());
                }
            });
        }
        // Skips hidden and Android directories, recurses into the rest and collects audio file paths
        FilenameFilter filter = (dir, filepath) -> {
            // A child is skipped when its full path contains "/." or "/Android/" or ends with
            // "/Android". It is also skipped when the directory being listed is unreadable, hidden
            // or flagged by isHiddenFolder. Example: Music/.cache/a.mp3 is rejected by the "/."
            // test.
            if (dir.canRead() && !dir.isHidden() && !new StringBuilder().append(dir.getAbsolutePath()).append("/").append(filepath)
                    .toString().contains("/.") && !new StringBuilder().append(dir.getAbsolutePath()).append("/").append(filepath).toString().contains("/Android/") && !new StringBuilder().append(dir.getAbsolutePath()).append("/").append(filepath).toString().endsWith("/Android") && !isHiddenFolder(dir)) {
                File f = new File(dir, filepath);
                if (f.isDirectory()) {
                    scanDirectory(f, audioFilePaths);
                } else if (StorageUtils.isAudioFileName(filepath.toLowerCase())) {
                    audioFilePaths.add(f.getPath());
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onPathScanned(f.getPath());
                            }
                        });
                    }
                }
                return true;
            } else return false;
        };
        try {
            directory.listFiles(filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * A folder counts as hidden when its name starts with a dot or it holds a ".nomedia" file; an
     * exception while checking yields false, so the folder is scanned.
     */
    public boolean isHiddenFolder(File dir) {
        try {
            if (dir.getName().startsWith(".")) {
                return true;
            }

            final File nomediaFile = new File(dir, ".nomedia");
            if (nomediaFile.exists()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The flag is cleared first, so isScanning already reads false inside the listener. If the
     * listener throws, it is called once more with an empty list, and an exception from that
     * second call is not caught.
     */
    protected void onScanFinished(final List<Song> songs) {
        DebugLog.loge("End");
        scanning = false;
        try {
            if (listener != null) {
                listener.onSongsScanned(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null)
                listener.onSongsScanned(new ArrayList<>());
        }
    }

    private List<Song> queryDeviceSongs() {
        if (context == null) {
            return null;
        }
        ContentResolver musicResolver = context.getContentResolver();
        List<Song> musicList = new ArrayList<>();
        List<Folder> musicFolderList = new ArrayList<>();
        // All folder rows are deleted before the query and rebuilt below from the parent
        // directories of the songs read.
        DatabaseManager.getInstance().getDaoHelper().deleteAllFolders();
        try {
            // Columns are read by position, index 0 for _ID through 10 for ARTIST, so reordering
            // this projection shifts every read below.
            Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.TRACK,
                            MediaStore.Audio.Media.YEAR,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_MODIFIED,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ARTIST
                    },
                    null, null,
                    null);
            DebugLog.loge("Start");
            if (musicCursor != null) {
                List<String> excludeFolders = ExcludedFolders.getExcludedFolders(context);
                musicCursor.moveToFirst();
                while (!musicCursor.isAfterLast()) {
                    try {
                        int id = musicCursor.getInt(0);
                        String title = musicCursor.getString(1);
                        int track = musicCursor.getInt(2);
                        int year = musicCursor.getInt(3);
                        long duration = musicCursor.getLong(4);
                        String path = musicCursor.getString(5);
                        // The DATE_MODIFIED value is what the song stores as dateAdded.
                        long dateAdded = musicCursor.getLong(6);
                        int albumId = musicCursor.getInt(7);
                        String albumName = musicCursor.getString(8);
                        int artistId = musicCursor.getInt(9);
                        String artistName = musicCursor.getString(10);

                        // Rows whose file no longer exists are logged and left out of both the
                        // list and the database.
                        File f = new File(path);
                        if (f.exists()) {
                            try {
                                // On the SD card the title becomes the file name without its last
                                // extension, e.g. "track01.mp3" gives "track01". A name with no
                                // dot throws, and the catch below absorbs it, which also skips the
                                // duration read.
                                if (StorageUtils.isOnSdCard(context, path))
                                    title = f.getName().substring(0, f.getName().lastIndexOf("."));

                                AudioFile audio = AudioFileIO.read(f);
                                // The tag library reports length in seconds, so 215 s becomes
                                // 215000 ms; if reading fails, the MediaStore duration stays.
                                duration = audio.getAudioHeader().getTrackLength() * 1000;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Song songItem = new Song(id, title, track, year, duration, path, dateAdded,
                                    albumId, albumName == null ? "<unknown>" : albumName,
                                    artistId, artistName == null ? "<unknown>" : artistName);
                            try {
                                File file = new File(path).getParentFile();
                                // Songs in an excluded folder are still listed and saved, only
                                // flagged; the match is an exact string comparison of the parent
                                // path.
                                if (excludeFolders.contains(file.getPath())) {
                                    songItem.setExclude(true);
                                }
                                if (file.exists()) {
                                    // A Folder is saved and cached in this query's local list only
                                    // when assignFolderId returns false for that list.
                                    if (!MusicUtils.assignFolderId(file.getPath(), musicFolderList, songItem)) {
                                        Folder folder = new Folder(file.getName(), file.getPath(), file.lastModified());
                                        DatabaseManager.getInstance().getDaoHelper().saveFolder(folder);
                                        songItem.setFolderId(folder.getId());
                                        musicFolderList.add(folder);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            musicList.add(songItem);
                        } else {
                            DebugLog.loge("Path not exist: " + path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even after a row fails, so a bad row skips only itself.
                    musicCursor.moveToNext();
                }
                musicCursor.close();
            }
            // All songs are saved in one call after the loop; an exception before this returns the
            // songs gathered so far unsaved.
            DatabaseManager.getInstance().getDaoHelper().saveSongs(musicList);
            return musicList;
        } catch (Exception e) {
            DebugLog.loge(e);
            return musicList;
        }
    }

    /**
     * onScanStarted comes before work begins, onPathScanned on the UI thread for walked paths, and
     * onSongsScanned on the main thread with the final list.
     */
    public interface ScanListener {
        void onSongsScanned(List<Song> songList);

        void onPathScanned(String path);

        void onScanStarted();
    }

}
