/*
 * Looks up one folder by path, pushes it to the details view, and reloads after song deletion,
 * folder changes, sort changes and song list changes. The constructor registers it on the default
 * EventBus and detachView unregisters it. loadFolder stores the last path it was given so
 * event-driven reloads reuse it. Before the first load that path is null and events do nothing.
 */
package com.obralix.music.ui.folder.details;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderDetailsPresenter extends BasePresenter<FolderDetailsView> {

    private Context context;
    private GreenDAOHelper daoHelper;
    private String folderPath;

    public FolderDetailsPresenter(Context context) {
        this.context = context;
        this.daoHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The path is stored even if no folder is found for it. An unknown path or a detached view
     * means showFolder is never called.
     */
    public void loadFolder(String path) {
        if (path != null) {
            this.folderPath = path;
            Folder folder = daoHelper.getFolderByPath(path);
            if (folder != null) {
                if (getView() != null) {
                    folder.resetSongList();
                    getView().showFolder(folder);
                }
            }
        }
    }

    /**
     * MAIN thread mode puts the reload on the main thread, where the view is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent e) {
        if (e.getType() == EventType.SONG_DELETED || e.getType() == EventType.FOLDER_CHANGED
                || e.getType() == EventType.SONG_SORT || e.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolder(folderPath);
        }
    }
}
