/*
 * Loads the folders still included from the database helper, can drop those with only short songs,
 * and hands the result to the view; it also writes exclusions. The constructor registers it on the
 * default EventBus and detachView unregisters it, so between the two a SONG_LIST_CHANGED event
 * triggers a reload. Filtering and exclusion run on the io scheduler and are delivered on the main
 * thread. Each delivery checks getView(), because the view may have detached in the meantime.
 */
package com.obralix.music.ui.exclude.item.include;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.actions.ExcludedFolders;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncludeFoldersPresenter extends BasePresenter<IncludeFoldersView> {

    private Context context;
    private GreenDAOHelper daoHelper;

    public IncludeFoldersPresenter(Context context) {
        this.context = context;
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no view attached nothing is loaded. When the hide-song preference is on, the list goes
     * to the view asynchronously through filterFolders; otherwise it is passed synchronously.
     */
    public void loadIncludeFolders() {
        if (getView() != null) {
            List<Folder> folders = daoHelper.getIncludeFolder();
            if (AppPreferences.isOnOffHideSong(context)) {
                filterFolders(folders);
            } else {
                getView().showFolders(folders);
            }
        }
    }

    /**
     * A folder is kept as soon as one song is longer than the threshold, and break stops the scan
     * there. With a threshold of 30000, songs of 12000 and 45000 keep the folder at 45000, while
     * songs of 12000 and 20000 drop it. A folder with no songs is always dropped. The threshold is
     * read again for each song.
     */
    public void filterFolders(List<Folder> source) {
        Observable.create(emitter -> {
            // Keep only folders that contain at least one song longer than the hide-duration threshold
            List<Folder> filterList = new ArrayList<>();
            for (Folder folder : source) {
                for (Song song : folder.getSongList()) {
                    if (song.getDuration() > AppPreferences.getDurationHideSong(context)) {
                        filterList.add(folder);
                        break;
                    }
                }
            }
            // The filtered list is emitted exactly once and then the stream completes.
            emitter.onNext(filterList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (getView() != null) {
                        getView().showFolders((List<Folder>) object);
                    }
                });
    }

    /**
     * A null list is ignored. Each path is added to ExcludedFolders before the database rows are
     * marked, all on the io thread. If either step throws, the error is only logged and
     * onFoldersHidden is not called, so the view keeps its selection.
     */
    public void excludeFolders(List<Folder> folders) {
        if (folders != null) {
            Observable.create(emitter -> {
                for (Folder folder : folders) {
                    ExcludedFolders.addExcludedFolder(context, folder.getPath());
                }
                daoHelper.excludeFolders(folders, true);
                emitter.onNext(true);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((throwable -> {
                        if (getView() != null) {
                            // onFoldersHidden is reached only after both writes have finished.
                            getView().onFoldersHidden();
                        }
                    }), (throwable -> {
                        DebugLog.loge(throwable.getMessage());
                    }));
        }
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the synchronous path of
     * loadIncludeFolders can call the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadIncludeFolders();
        }
    }
}
