/*
 * Asks for storage permission and, once it is granted, runs a media scan, then posts a song-list
 * change on the event bus when the scan reports songs. The context must be an Activity because the
 * permission request casts it.
 */
package com.obralix.music.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanListener {
    private final Context context;
    private final GreenDAOHelper daoHelper;
    /**
     * Latest scanner; it is kept so that a request made while a scan is running is ignored.
     */
    private MediaScanner songScanner;

    public MainPresenter(Context context) {
        this.context = context;
        this.daoHelper = DatabaseManager.getInstance().getDaoHelper();
    }


    public void checkStoragePermission() {
        new RxPermissions((Activity) context).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                startSongScan();
            } else {
                // The view may already be detached when the permission result arrives.
                if (getView() != null)
                    getView().showPermissionDenied();
            }
        }, throwable -> DebugLog.loge(throwable.getMessage()));
    }

    private void startSongScan() {
        // Only one scan runs at a time; a finished scanner is replaced by a fresh one.
        if (songScanner != null && songScanner.isScanning()) {
            return;
        }
        songScanner = new MediaScanner(context, this);
        songScanner.startScan();
    }


    @Override
    public void onScanStarted() {
    }

    @Override
    public void onPathScanned(String path) {
    }

    @Override
    public void onSongsScanned(List<Song> songList) {
        // The scanned list itself is not passed on; listeners get only the change event, and
        // nothing is posted once the view is detached.
        if (getView() != null) {
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
    }

}
