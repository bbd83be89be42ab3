/*
 * Builds albums from the stored song list, sorts them by the saved preference and gives them to an
 * attached view, optionally narrowed by a search query. loadAlbums reads the songs, and
 * SongGrouper's observable is subscribed on an io thread. The result reaches showAlbums on the
 * main thread, which sorts it, keeps it in albums, and either shows it or runs the filter again.
 * Search text goes through a subject debounced by 300 ms, and searchQuery lets late filter results
 * be dropped. Bus events trigger reloads or a grid-mode change, and detachView unregisters the
 * presenter from the bus.
 */
package com.obralix.music.ui.album.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.obralix.music.actions.SongGrouper;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListPresenter extends BasePresenter<AlbumView> {
    private final Context context;
    private final GreenDAOHelper dataHelper;

    /**
     * Last sorted full list, replaced on every non-null showAlbums call; filterAlbums only ever
     * reads from it.
     */
    private List<Album> albums;
    private PublishSubject<String> searchSubject;
    /**
     * Query last applied after the debounce; empty means no filter, and filter results computed
     * for any other query are discarded.
     */
    private String searchQuery = "";
    /**
     * Set while a grouping is running and reset in both the success and the error callback, so a
     * later loadAlbums can start again.
     */
    private volatile boolean isLoading = false;

    public AlbumListPresenter(Context context) {
        this.context = context;
        dataHelper = DatabaseManager.getInstance().getDaoHelper();
        setupSearch();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    private void setupSearch() {
        searchSubject = PublishSubject.create();
        // Only a value followed by 300 ms of quiet passes, so typing "abc" quickly gives one
        // filter run for "abc" instead of three.
        searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    // Stored before filtering so the staleness checks in filterAlbums' callbacks
                    // treat this query as the current one.
                    searchQuery = query;
                    filterAlbums(searchQuery);
                });
    }

    public void search(String query) {
        searchSubject.onNext(query);
    }


    private void filterAlbums(final String query) {
        // With no albums the view is given an empty list, so it drops its old rows
        if (albums == null || albums.isEmpty()) {
            if (getView() != null)
                getView().showAlbums(new ArrayList<>());
            return;
        }

        Observable.create((ObservableEmitter<List<Album>> emitter) -> {
            if (albums != null && !albums.isEmpty()) {
                List<Album> searchedList = new ArrayList<>();
                for (Album album : albums) {
                    // Both sides are lowercased, and the name is tested twice, once after
                    // UtilsLib.removeAccents and once raw; a match on either keeps the album.
                    if (UtilsLib.removeAccents(album.getAlbumName()).toLowerCase().contains(query.toLowerCase()) || album.getAlbumName().toLowerCase().contains(query.toLowerCase()))
                        searchedList.add(album);
                }
                if (!emitter.isDisposed())
                    emitter.onNext(searchedList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // A result whose query has since been replaced is ignored, so a slow filter
                    // cannot overwrite the rows of a newer search.
                    if (getView() != null && query.equals(searchQuery))
                        getView().showAlbums(items);
                }, error -> {
                    DebugLog.loge(error.getMessage());
                    if (getView() != null && query.equals(searchQuery))
                        getView().showAlbums(new ArrayList<>());
                });
    }

    public void loadAlbums() {
        if (getView() == null)
            return;
        // A call during a running grouping is dropped, not queued, so events that arrive mid-load
        // do not start a second load.
        if (isLoading)
            return;
        // getSongList runs on the calling thread; subscribeOn below only affects the observable
        // returned by groupAlbums.
        List<Song> mSongs = dataHelper.getSongList();
        isLoading = true;
        SongGrouper.groupAlbums(mSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    isLoading = false;
                    showAlbums(albums);
                }, error -> {
                    isLoading = false;
                    DebugLog.loge(error.getMessage());
                    if (getView() != null)
                        getView().showAlbums(new ArrayList<>());
                });
    }

    /**
     * Sorts mAlbums in place, so the caller's list itself is reordered and then kept as albums; a
     * null list is ignored and the previous albums remain.
     */
    public synchronized void showAlbums(List<Album> mAlbums) {
        if (mAlbums == null)
            return;
        AlbumSort mAlbumSort = AppPreferences.getAlbumSort(context);
        boolean isAscSort = AppPreferences.isAlbumSortAscending(context);
        // NAME compares with the default-locale Collator and NO_OF_TRACKS compares track counts.
        // Any other sort value makes every pair equal, and since Collections.sort is stable, the
        // order stays as received.
        Collections.sort(mAlbums, (album1, album2) -> {
            if (mAlbumSort == AlbumSort.NAME)
                return Collator.getInstance().compare(album1.getAlbumName(), album2.getAlbumName());
            else if (mAlbumSort == AlbumSort.NO_OF_TRACKS) {
                if (album1.getNoOfTracks() < album2.getNoOfTracks())
                    return -1;
                else if (album1.getNoOfTracks() == album2.getNoOfTracks())
                    return 0;
                else
                    return 1;
            } else
                return 0;
        });
        // Descending order is the ascending result reversed: track counts 3,1,2 sort to 1,2,3 and
        // then become 3,2,1.
        if (!isAscSort) {
            Collections.reverse(mAlbums);
        }

        albums = mAlbums;
        if (getView() != null) {
            // With a query active, the view gets the query applied to the newly sorted list
            // instead of the full list.
            if (searchQuery.isEmpty()) {
                getView().showAlbums(mAlbums);
            } else {
                filterAlbums(searchQuery);
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent mEvent) {
        // Events that can change which albums exist or their order trigger a full reload, which
        // the isLoading guard may drop if a load is already running.
        if (mEvent.getType() == EventType.ALBUM_LIST_CHANGED
                || mEvent.getType() == EventType.ALBUM_CHANGED
                || mEvent.getType() == EventType.ALBUM_SORT
                || mEvent.getType() == EventType.SONG_LIST_CHANGED
                || mEvent.getType() == EventType.SONG_DELETED) {
            loadAlbums();
        } else if (mEvent.getType() == EventType.GRID_VIEWS) {
            // GRID_VIEWS only re-reads the grid preference and reloads no data.
            boolean grid = AppPreferences.isGridAlbum(context);
            if (getView() != null) getView().setGridMode(grid);
        }
    }
}
