/*
 * Background service that watches the external storage root and an SD card path with one
 * PathObserver per directory, and takes commands as intent actions. onStartCommand dispatches each
 * action. startFileObserve walks the directory tree, registers observers in the observers map and
 * starts them; stopFileObserve stops and empties that map. PathObserver events come back here as
 * add_path or remove_path intents. New subdirectories get their own observer, and new playable
 * audio files are added to the media store unless their path was marked untracked.
 */
package com.obralix.music.observer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {

    /**
     * Observers keyed by absolute directory path; created lazily on the first start that has
     * storage permission, so it stays null until then and callers check for that.
     */
    private HashMap<String, FileObserver> observers;
    /**
     * True between a successful startFileObserve and the next stopFileObserve; addPath uses it to
     * choose between a full scan and adding one observer.
     */
    private boolean observing = false;
    /**
     * Exact file paths that addPath must not push into the media store; entries are unique and are
     * all dropped at once by the remove_untrack_path action.
     */
    private List<String> untrackedPaths = new ArrayList<>();
    /**
     * Any path containing this marker has a segment whose name starts with a dot, and the scan
     * skips it.
     */
    String hiddenPathMarker = "/.";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapSavedLocale(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // START_STICKY makes the system restart the service with a null intent after killing it;
        // that case is treated as a start request so watching resumes.
        if (intent == null) {
            action = "com.obralix.filemanager.start_observe";
        } else {
            action = intent.getAction();
        }

        if ("com.obralix.filemanager.start_observe".equals(action)) {
            startFileObserve();
        } else if ("com.obralix.filemanager.stop_observe".equals(action)) {
            stopFileObserve();
        } else if ("com.obralix.filemanager.add_path".equals(action)) {
            String path = intent.getStringExtra("path");
            addPath(path);
        } else if ("com.obralix.filemanager.remove_path".equals(action)) {
            String path = intent.getStringExtra("path");
            removeObserver(path);
        } else if ("com.obralix.filemanager.untrack_path".equals(action)) {
            String path = intent.getStringExtra("path");
            untrackPath(path);
        } else if ("com.obralix.filemanager.remove_untrack_path".equals(action)) {
            if (untrackedPaths != null) untrackedPaths.clear();
        }
        return START_STICKY;
    }

    private void removeObserver(String path) {
        if (path != null) {
            if (observers != null && observers.containsKey(path)) {
                observers.get(path).stopWatching();
                observers.remove(path);
            }
        }
    }

    private void addPath(String path) {
        // When not yet observing, the given path is ignored and a full scan starts instead, which
        // registers that directory too if the scan reaches it.
        if (!observing) {
            startFileObserve();
        } else if (path != null) {
            File f = new File(path);
            // A new directory gets its own observer right away, since a FileObserver reports
            // events only for its own directory and not for nested ones.
            if (f.isDirectory()) {
                DebugLog.loge("addObserve : " + path);
                PathObserver observer = new PathObserver(this, path);
                observer.startWatching();
                observers.put(path, observer);
            } else if (!isUntracked(path) && StorageUtils.isAudioFileName(f.getName())) {
                FileDeleteHelper.refreshMediaStore(this, path);
            }
        }

    }

    private void untrackPath(String path) {
        DebugLog.loge("ACTION_UNTRACK_PATH:" + path);
        if (!untrackedPaths.contains(path)) untrackedPaths.add(path);
    }

    private boolean isUntracked(String path) {
        return untrackedPaths.contains(path);
    }

    private void startFileObserve() {
        // Repeat start requests are ignored while observers from an earlier scan are active.
        if (observing) return;
        // Without storage permission it returns before setting observing, so a later start or
        // add_path can retry the scan.
        if (!RuntimePermissions.checkAccessStoragePermission(this)) return;
        DebugLog.loge("startFileObserve");
        observing = true;
        if (observers == null) observers = new HashMap<>();
        String sdCardPath = StorageUtils.getSdCardPath(this);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Depth-first walk with an explicit stack, seeded with the external storage root and, when
        // present, the SD card path.
        Stack<String> dirs = new Stack<>();
        dirs.push(rootPath);
        if (sdCardPath != null) {
            dirs.push(sdCardPath);
        }
        List<String> noMediaDirs = new ArrayList<>();
        String path;
        do {
            path = dirs.pop();
            if (path.endsWith("Screenshot")) {
                DebugLog.logd("Track Screenshot Vivo6.0.1!");
            }
            // Every popped directory gets an observer, but watching begins only after the whole
            // tree is registered; a path seen twice just replaces its map entry.
            observers.put(path, new PathObserver(this, path));
            File f = new File(path);
            // A failure while listing one directory is logged, and the walk goes on with the
            // directories still on the stack.
            try {
                if (f.listFiles() != null) {
                    for (File file : f.listFiles()) {
                        String filePath = file.getAbsolutePath();
                        // Only visible subdirectories that StorageUtils marks browsable are
                        // candidates; plain files are never pushed.
                        if (!filePath.contains(hiddenPathMarker)
                                && file.isDirectory()) {
                            if (StorageUtils.isBrowsable(file)) {
                                // Directories for which hasNoMediaFile is true are recorded in
                                // noMediaDirs instead of being descended into, so neither they nor
                                // their children get observers.
                                if (!noMediaDirs.contains(filePath) && !StorageUtils.hasNoMediaFile(file))
                                    dirs.push(filePath);
                                else
                                    noMediaDirs.add(filePath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

        } while (!dirs.isEmpty());
        for (FileObserver fObserver : observers.values()) {
            fObserver.startWatching();
        }
    }

    private void stopFileObserve() {
        DebugLog.loge("stopObserve");
        // Clearing the flag means the next add_path triggers a full rescan instead of adding a
        // single observer.
        observing = false;
        if (observers != null) {
            for (FileObserver fObserver : observers.values()) {
                fObserver.stopWatching();
            }
            observers.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileObserve();
    }

    /**
     * Sends the start action. On API 26 and later it is called only while starting the service is
     * allowed: the app's start and the start-up and wake-up broadcasts.
     */
    public static void startObserverService(Context mContext) {
        Intent intent = new Intent(mContext, ObserverService.class);
        intent.setAction("com.obralix.filemanager.start_observe");
        mContext.startService(intent);
    }
}
