/*
 * Loads the folder list from the database and hands it to the attached FolderView. It reloads when
 * event bus messages report folder or song changes. With the hide-songs preference on, the list is
 * filtered on an IO thread and delivered on the main thread; otherwise it goes straight to the
 * view on the calling thread. Registration on the default EventBus happens in the constructor and
 * ends in detachView.
 */
package com.obralix.music.ui.folder.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderPresenter extends BasePresenter<FolderView> {
    private Context context;
    private GreenDAOHelper dbHelper;

    public FolderPresenter(Context context) {
        this.context = context;
        this.dbHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolders() {
        // With no view attached, nothing is read or delivered.
        if (getView() != null) {
            // The database read itself runs on the calling thread, even when filtering then moves
            // to a background thread.
            List<Folder> folderList = dbHelper.getFoldersList();
            if (AppPreferences.isOnOffHideSong(context)) {
                filterFolders(folderList);
            } else {
                getView().showFolders(folderList);
            }
        }
    }

    public void filterFolders(List<Folder> folderList) {
        // A folder is kept if any song is strictly longer than the configured duration. For
        // example, with a threshold of 30, songs of 10 and 45 keep the folder, but songs of 10 and
        // 30 drop it.
        Observable.create((ObservableEmitter<List<Folder>> e) -> {
            List<Folder> lst = new ArrayList<>();
            for (Folder folder : folderList) {
                folder.resetSongList();
                for (Song song : folder.getSongList()) {
                    // The threshold is read again for every song compared.
                    if (song.getDuration() > AppPreferences.getDurationHideSong(context)) {
                        lst.add(folder);
                        // Stopping at the first match adds each folder to the result at most once.
                        break;
                    }
                }
            }
            e.onNext(lst);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<Folder>>) lst -> {
                    // A detach before delivery leaves getView null, so the result is dropped then.
                    if (getView() != null) getView().showFolders(lst);
                });
    }

    /**
     * MAIN thread mode runs this on the main thread, so loadFolders may call the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        // Both groups of event types lead to the same full reload.
        if (event.getType() == EventType.FOLDER_LIST_CHANGED ||
                event.getType() == EventType.FOLDER_SORT) {
            loadFolders();
        } else if (event.getType() == EventType.FOLDER_CHANGED
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolders();
        }
    }
}
