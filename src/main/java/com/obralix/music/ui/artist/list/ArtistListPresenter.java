/*
 * Builds the artist list from all stored songs, sorts it by the saved artist sort and direction,
 * and sends it to the attached view, narrowed to the current search text when there is one.
 * reloadArtists starts the grouping of daoHelper's songs, and its success callback reaches
 * onArtistsLoaded, which keeps the sorted list in artists and either shows it or hands it to
 * filterArtists. Typed text goes through searchSubject, whose subscriber stores searchQuery before
 * filtering. Filter results reach the view only if their query still equals searchQuery.
 * onMessageEvent reloads the list when artists, the artist sort or the songs change.
 */
package com.obralix.music.ui.artist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.obralix.music.actions.SongGrouper;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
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

public class ArtistListPresenter extends BasePresenter<ArtistListView> {

    /**
     * Starts empty so the first loaded list is shown unfiltered; filter callbacks compare their
     * query with this to drop results of older searches.
     */
    private String searchQuery = "";
    /**
     * Last sorted list from onArtistsLoaded; while it is null or empty, searchArtists does nothing
     * and filterArtists gives an empty result.
     */
    private List<Artist> artists;
    /**
     * Read and written from both the calling code and the grouping callbacks, so it is volatile.
     */
    private volatile boolean isLoading = false;
    private Context context;
    private GreenDAOHelper daoHelper;
    private PublishSubject<String> searchSubject;

    /**
     * The same instance is passed to register here and to unregister in detachView, so the two calls
     * stay paired.
     */
    public ArtistListPresenter(Context context) {
        this.context = context;
        this.daoHelper = DatabaseManager.getInstance().getDaoHelper();
        setupSearch();

        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A call that comes while a load is running is dropped, not queued, so a change that arrives
     * mid-load only shows up on a later reload. The song list is read on the calling thread,
     * before the grouping is subscribed.
     */
    public void reloadArtists() {
        if (getView() == null) {
            return;
        }

        if (isLoading) {
            return;
        }

        List<Song> songs = daoHelper.getSongList();

        // Set only after both guards pass, and cleared in both callbacks, so a failed grouping
        // does not block later reloads.
        this.isLoading = true;
        SongGrouper.groupArtists(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<Artist>>) artistList -> {
                    isLoading = false;
                    onArtistsLoaded(artistList);
                }, (Consumer<Throwable>) throwable -> {
                    isLoading = false;
                    DebugLog.loge(throwable.getMessage());
                    if (getView() != null) {
                        getView().showArtists(new ArrayList<>());
                    }
                });
    }

    /**
     * Called once from the constructor. The subscriber writes searchQuery before it filters, so
     * the filter callback's equality check sees the newest query.
     */
    private void setupSearch() {
        searchSubject = PublishSubject.create();
        // Debounce the typed query before filtering
        searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    searchQuery = query;
                    filterArtists(searchQuery);
                });
    }

    /**
     * Text typed before the first load finishes is ignored and never becomes searchQuery, so the
     * loaded list is then shown unfiltered.
     */
    public void searchArtists(String query) {
        if (artists == null || artists.isEmpty()) {
            return;
        }
        searchSubject.onNext(query);
    }

    /**
     * A name matches when the lowercased query occurs in it, checked both after
     * UtilsLib.removeAccents and on the name as is. For example, query "AB" and name "Abba" give
     * "ab" inside "abba", so the artist is kept. An empty query matches every artist.
     */
    private void filterArtists(String query) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            if (artists == null || artists.isEmpty()) {
                emitter.onNext(new ArrayList<Artist>());
                emitter.onComplete();
                return;
            }

            List<Artist> results = new ArrayList<>();

            for (Artist artist : artists) {
                if (UtilsLib.removeAccents(artist.getArtistName()).toLowerCase().contains(query.toLowerCase())
                        || artist.getArtistName().toLowerCase().contains(query.toLowerCase())) {
                    results.add(artist);
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onNext(results);
            }

            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) result -> {
                            // Stale results are discarded: if "ab" finishes filtering after
                            // searchQuery has become "abc", its list is not shown.
                            if (getView() != null) {
                                if (query.equals(searchQuery)) {
                                    getView().showArtists((List<Artist>) result);
                                }
                            }
                        },
                        (Consumer<Throwable>) throwable -> {
                            DebugLog.loge(throwable.getMessage());

                            if (getView() != null) {
                                if (query.equals(searchQuery)) {
                                    getView().showArtists(new ArrayList<>());
                                }
                            }
                        });
    }

    /**
     * Sorts the caller's list in place and keeps that same list. Sort and direction are read from
     * preferences on every call. An unknown sort makes the comparator return 0, and
     * Collections.sort is stable, so the grouped order is kept.
     */
    public synchronized void onArtistsLoaded(List<Artist> artistList) {
        if (artistList == null) {
            return;
        }

        ArtistSort sort = AppPreferences.getArtistSort(context);
        boolean ascending = AppPreferences.isArtistSortAscending(context);

        Collections.sort(artistList, (lhs, rhs) -> {
            if (sort == ArtistSort.NAME) {
                // Collator orders names by the default locale's rules rather than by raw character
                // codes.
                return Collator.getInstance().compare(lhs.getArtistName(), rhs.getArtistName());
            } else if (sort == ArtistSort.NO_OF_TRACKS) {
                // Ascending by track count: counts 7 and 3 compare as 1, so the artist with 3
                // tracks comes first.
                if (lhs.getNoOfTracks() < rhs.getNoOfTracks()) {
                    return -1;
                } else if (lhs.getNoOfTracks() == rhs.getNoOfTracks()) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (sort == ArtistSort.NO_OF_ALBUMS) {
                if (lhs.getNoOfAlbums() < rhs.getNoOfAlbums()) {
                    return -1;
                } else if (lhs.getNoOfAlbums() == rhs.getNoOfAlbums()) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        });

        // Descending order comes from reversing the ascending result, so tied artists are reversed
        // too: counts [2,5,5',9] become [9,5',5,2].
        if (!ascending) {
            Collections.reverse(artistList);
        }

        // Stored before the view check, so searches still have a list to work on after the view is
        // re-attached.
        this.artists = artistList;

        if (getView() != null) {
            // With a search active, the new list is filtered again, so the view keeps showing only
            // matches instead of the full list.
            if (searchQuery.isEmpty()) {
                getView().showArtists(artistList);
            } else {
                filterArtists(searchQuery);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        if (event.getType() == EventType.ARTIST_LIST_CHANGED || event.getType() == EventType.ARTIST_CHANGED ||
                event.getType() == EventType.ARTIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            reloadArtists();
        }
    }

}
