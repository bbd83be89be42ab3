/*
 * Loads one album's songs on an IO thread and delivers them on the main thread to the attached
 * AlbumDetailsView. Songs are queried by album name, using the sort key and direction stored in
 * AppPreferences. The presenter is registered on the EventBus from construction until detachView.
 * Until then, song, sort and album events reload the last album passed to loadSongs. A failed
 * query is logged and shown as an empty list.
 */
package com.obralix.music.ui.album.details;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads and reloads the songs of one album, reacting to bus events that change them.
 */
public class AlbumDetailsPresenter extends BasePresenter<AlbumDetailsView> {

    private Context context;
    private GreenDAOHelper dataHelper;
    /**
     * The last album passed to loadSongs, kept for reloads triggered by events. It is stored even
     * when loadSongs returns early.
     */
    private Album album;

    public AlbumDetailsPresenter(Context context) {
        this.context = context;
        dataHelper = DatabaseManager.getInstance().getDaoHelper();
        // Events can arrive before a view attaches. loadSongs and the deletion branch check
        // getView for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // With this guard, a second call to detachView does nothing more on the bus.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void loadSongs(final Album data) {
        this.album = data;
        if (getView() == null || data == null)
            return;
        Observable.<List<Song>>create(emitter -> {
            try {
                List<Song> songs = dataHelper.getSongListInAlbum(data.getAlbumName(), AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
                // A null result becomes an empty list, so the view always receives a list.
                emitter.onNext(songs == null ? new ArrayList<>() : songs);
            } catch (Exception ex) {
                emitter.onError(ex);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The view may have detached while the query ran.
                    if (getView() != null)
                        getView().showSongs(items);
                }, error -> {
                    // An empty list reaches the fragment here too, and the fragment then leaves
                    // the screen.
                    DebugLog.loge(error.getMessage());
                    if (getView() != null)
                        getView().showSongs(new ArrayList<>());
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent mEvent) {
        // These four events rerun the query with the current sort settings.
        if (mEvent.getType() == EventType.ALBUM_CHANGED
                || mEvent.getType() == EventType.SONG_SORT
                || mEvent.getType() == EventType.SONG_DELETED
                || mEvent.getType() == EventType.SONG_LIST_CHANGED) {
            // If no album has been loaded yet, loadSongs stops at its null check.
            loadSongs(album);
        } else if (mEvent.getType() == EventType.ALBUM_DELETED) {
            // Only a deletion of this same album, named by the event's label, clears the list.
            if (album != null && album.getAlbumName().equals(mEvent.getLabel()) && getView() != null)
                getView().showSongs(new ArrayList<>());
        }
    }
}
