/*
 * FileObserver for one directory that forwards its events to ObserverService as intents. Entries
 * that are created or finish being written are sent as add_path with their absolute path. Deletion
 * of the watched directory itself is sent as remove_path. The service then updates its observer
 * map and the media store, while move events are only logged.
 */
package com.obralix.music.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.utility.DebugLog;

public class PathObserver extends FileObserver {

    String watchedPath;
    /**
     * Used only to start ObserverService from the observer's event thread.
     */
    Context context;

    public PathObserver(Context _context, String path) {
        super(path);
        watchedPath = path;
        context = _context;
    }

    @Override
    public void onEvent(int event, String s) {
        Intent intent = new Intent(context.getApplicationContext(), ObserverService.class);
        switch (event & FileObserver.ALL_EVENTS) {
            case CREATE:
                DebugLog.loge("Observe Event : " + event + "\nPath : " + s);
                intent.setAction("com.obralix.filemanager.add_path");
                // s is relative to the watched directory, so a watched /sdcard/Music with s equal
                // to song.mp3 becomes /sdcard/Music/song.mp3.
                intent.putExtra("path", watchedPath + "/" + s);
                context.startService(intent);
                break;
            case CLOSE_WRITE:
                DebugLog.loge("Observe Event : " + event + "\nPath : " + s);
                intent.setAction("com.obralix.filemanager.add_path");
                intent.putExtra("path", watchedPath + "/" + s);
                context.startService(intent);
                break;
            // File or directory was moved from the observed location
            case MOVED_FROM:
                DebugLog.loge("Observe Event : " + event + "\nPath : " + s);
                break;
            // File or directory was moved to the observed location
            case MOVED_TO:
                DebugLog.loge("Observe Event : " + event + "\nPath : " + s);
                break;
            // The monitored file or directory was deleted, monitoring effectively stops
            case DELETE_SELF:
                DebugLog.loge("Observe Event : " + event + "\nPath : " + s);
                intent.setAction("com.obralix.filemanager.remove_path");
                // The event's own name is not used here; the whole watched path is sent so the
                // service drops this observer's entry.
                intent.putExtra("path", watchedPath);
                context.startService(intent);
                break;
        }
    }
}
