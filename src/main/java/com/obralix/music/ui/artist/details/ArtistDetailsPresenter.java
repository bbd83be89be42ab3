/*
 * Loads the songs of one artist from the database on an io thread and delivers them to the
 * attached view on the main thread. The requested artist is remembered, so bus events about songs,
 * albums, song sorting or artist changes can reload the same artist. A deletion of that artist
 * clears the view instead. The sort field and direction are read from preferences on every load.
 * The presenter registers with the bus when it is constructed and unregisters in detachView.
 */
package com.obralix.music.ui.artist.details;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistDetailsPresenter extends BasePresenter<ArtistDetailsView> {

    private Context context;
    private GreenDAOHelper dataHelper;
    /**
     * Last artist passed to loadSongs, reused by the reloads that events trigger.
     */
    private Artist artist;

    public ArtistDetailsPresenter(Context context) {
        this.context = context;
        dataHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadSongs(final Artist data) {
        // Stored before the view check, so a later event can still reload this artist even when no
        // view was attached at this call.
        this.artist = data;
        if (getView() == null)
            return;
        Observable.<List<Song>>create(emitter -> {
            try {
                List<Song> songs = dataHelper.getSongListOfArtist(data.getArtistName(), AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
                // A null result from the DAO becomes an empty list, so this path never hands null
                // to the view.
                emitter.onNext(songs == null ? new ArrayList<>() : songs);
            } catch (Exception ex) {
                emitter.onError(ex);
            }
            // After onError the emitter is already terminated, so this onComplete then has no
            // effect.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (getView() != null)
                        getView().showSongs(items);
                }, error -> {
                    // Failures are logged and shown as an empty list, which makes the fragment
                    // close itself.
                    DebugLog.loge(error.getMessage());
                    if (getView() != null)
                        getView().showSongs(new ArrayList<>());
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent mEvent) {
        if (mEvent.getType() == EventType.ARTIST_CHANGED
                || mEvent.getType() == EventType.ALBUM_DELETED
                || mEvent.getType() == EventType.SONG_SORT) {
            loadSongs(artist);
        } else if (mEvent.getType() == EventType.ARTIST_DELETED) {
            // Only a deletion of this same artist, named by the event's label, clears the list.
            if (artist != null && artist.getArtistName().equals(mEvent.getLabel()) && getView() != null)
                getView().showSongs(new ArrayList<>());
        } else if (mEvent.getType() == EventType.SONG_DELETED
                || mEvent.getType() == EventType.SONG_LIST_CHANGED) {
            loadSongs(artist);
        }
    }
}
