/*
 * Loads excluded folders from the database and clears the exclusion on folders the view asks to
 * show. When the hide-songs preference is off, loading hands the list straight to the view; when
 * it is on, the list is filtered off the main thread first. Clearing runs on an io thread and
 * reports back on the main thread through onFoldersShown. The presenter registers with the event
 * bus when constructed, unregisters in detachView, and reloads whenever the song list changes.
 */
package com.obralix.music.ui.exclude.item.exclude;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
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

public class ExcludeFoldersPresenter extends BasePresenter<ExcludeFoldersView> {

    private GreenDAOHelper dbHelper;
    private Context context;

    public ExcludeFoldersPresenter(Context context) {
        this.context = context;
        this.dbHelper = DatabaseManager.getInstance().getDaoHelper();
        // Registered in the constructor, so the presenter stays subscribed until detachView is
        // called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadExcludedFolders() {
        // Without an attached view this does nothing, so a call made before attachView is lost.
        if (getView() != null) {
            List<Folder> excludeFolder = dbHelper.getExcludeFolder();
            if (AppPreferences.isOnOffHideSong(context)) {
                filterFoldersWithSongs(excludeFolder);
            } else {
                getView().showFolders(excludeFolder);
            }
        }
    }

    /**
     * Filters on a background thread and delivers the result on the main thread. Like the other
     * paths, the result is only delivered while a view is attached.
     */
    public void filterFoldersWithSongs(List<Folder> folders) {
        Observable
                .create((ObservableEmitter<List<Folder>> emitter) -> {
                    // Keep only folders holding at least one song longer than the hide threshold
                    List<Folder> filteredFolders = new ArrayList<>();
                    for (Folder folder : folders) {
                        for (Song song : folder.getSongList()) {
                            // The threshold is read from preferences for every song compared. For
                            // example, with a threshold of 30000 and songs of 20000 and 45000, the
                            // folder is kept at the second song.
                            if (song.getDuration() > AppPreferences.getDurationHideSong(context)) {
                                filteredFolders.add(folder);
                                break;
                            }
                        }
                    }
                    // Folders with no qualifying song are dropped, and so are folders with no
                    // songs at all.
                    emitter.onNext(filteredFolders);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders1 -> {
                    if (getView() != null) {
                        getView().showFolders(folders1);
                    }
                });
    }

    public void excludeFolders(List<Folder> folders) {
        // A null list does nothing, and no callback follows.
        if (folders != null) {
            Observable
                    .create((ObservableEmitter<Boolean> emitter) -> {
                            for (Folder folder: folders) {
                                // Each folder's path is removed from ExcludedFolders before the
                                // database flag is changed.
                                ExcludedFolders.removeExcludedFolder(context, folder.getPath());
                            }

                            // Clear the exclude flag of these folders in the database
                            dbHelper.excludeFolders(folders, false);
                            // The single true value triggers onFoldersShown; onComplete is never
                            // signalled.
                            emitter.onNext(true);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Boolean result) -> {
                        if (getView() != null) {
                            getView().onFoldersShown();
                        }
                    }, throwable -> {
                        // A failure is only logged. onFoldersShown does not run, so the view keeps
                        // its selection.
                        DebugLog.loge(throwable.getMessage());
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        // Every other event type is ignored.
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadExcludedFolders();
        }
    }
}
