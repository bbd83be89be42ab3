/*
 * Loads playlists from the DAO using the sort and smart-playlist preferences, attaches song data
 * for the avatars, and hands the list to the view. Typed queries enter searchSubject, and the
 * chain set up in setupSearch records them and calls filterPlaylists. That method matches names
 * off the main chain and drops results for queries that are no longer current. The presenter
 * registers on EventBus when constructed and unregisters in detachView, and playlist or song change
 * events trigger a reload. The last unfiltered load and the current query are the state these
 * paths share.
 */
package com.obralix.music.ui.playlist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistPresenter extends BasePresenter<PlaylistView> {

  private Context context;
  private GreenDAOHelper dao;

  private PublishSubject<String> searchSubject;
  /**
   * Updated only when a query comes out of searchSubject's chain, so it can lag the fragment's
   * copy. Filter results are compared against it to drop stale ones.
   */
  private String searchQuery = "";

  /**
   * The last unfiltered load. filterPlaylists reads it, and it stays null until the first load.
   */
  private List<Playlist> playlists;

  public PlaylistPresenter(Context context) {
    this.context = context;
    dao = DatabaseManager.getInstance().getDaoHelper();

    setupSearch();
    EventBus.getDefault().register(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    EventBus.getDefault().unregister(this);
  }

  public void loadPlaylists() {
    // With no view attached the database query is skipped entirely.
    if (getView() == null) {
      return;
    }

    List<Playlist> result = dao.getPlaylistList(AppPreferences.getPlaylistSort(context),
        AppPreferences.isPlaylistSortAscending(context), AppPreferences.isSmartPlaylistShow(context));
    if (result != null && !result.isEmpty()) {
      for (Playlist pl : result) {
        // Each playlist's song list is reset before the avatar data is set from
        // getASongListOfPlaylist.
        pl.resetSongList();
        pl.setSongAvatar(dao.getASongListOfPlaylist(pl.getId()));
      }
    }
    playlists = result;

    // An active search re-filters the fresh data instead of showing the full list, so a reload
    // keeps the user's search.
    if (searchQuery.isEmpty()) {
      getView().showPlaylists(result);
    } else {
      filterPlaylists(searchQuery);
    }
  }

  // ---------------------------------------------------- Search action ----------------------------------------------------

  private void setupSearch() {
    searchSubject = PublishSubject.create();
    searchSubject
        .debounce(300, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(query -> {
          // The query is recorded before filtering so the staleness check on the result accepts
          // this same query.
          searchQuery = query;
          filterPlaylists(query);
        });
  }

  public void search(String query) {
    searchSubject.onNext(query);
  }

  private void filterPlaylists(String query) {
    Observable.create((ObservableOnSubscribe<List<Playlist>>) emitter -> {
      List<Playlist> result = new ArrayList<>();

      if (playlists != null && !playlists.isEmpty()) {
        for (Playlist playlist : playlists) {
          // Both the name passed through removeAccents and the plain name are lowercased and
          // checked for the lowercased query: "Road Trip" matches "trip". An empty query matches
          // every playlist.
          if (UtilsLib.removeAccents(playlist.getShowedPlaylistName()).toLowerCase().contains(query.toLowerCase())
              || playlist.getShowedPlaylistName().toLowerCase().contains(query.toLowerCase())) {
            result.add(playlist);
          }
        }
      }

      if (!emitter.isDisposed()) {
        emitter.onNext(result);
      }

    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<List<Playlist>>) result -> {
          // Results from an older query, or arriving after detach, are dropped so they cannot
          // overwrite newer ones.
          if (getView() == null || !query.equals(searchQuery)) {
            return;
          }
          getView().showPlaylists(result);
        }, (Consumer<Throwable>) e -> {
          // On error, the view gets an empty list, but only if the query is still current.
          DebugLog.loge(e.getMessage());
          if (getView() == null || !query.equals(searchQuery)) {
            return;
          }
          getView().showPlaylists(new ArrayList<>());
        });
  }

  // ---------------------------------------------------- Playlist features ----------------------------------------------------

  public void createPlaylist(String playlistName) {
    Playlist playlist = new Playlist();
    playlist.setPlaylistName(playlistName);
    playlist.setCreated(System.currentTimeMillis());
    playlist.setModified(System.currentTimeMillis());
    dao.savePlayList(playlist);
  }

  // Returns true if a non-favorite playlist with this name exists
  public boolean playlistNameExists(String playlistName) {
    Playlist playlist = dao.getPlaylistByName(playlistName);
    // A favorite playlist with this name does not count, so the name stays available.
    if (playlist != null && !playlist.getFavorite()) {
      return true;
    }
    return false;
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MusicEvent event) {
    // Runs on the main thread, as ThreadMode.MAIN asks. Any of these five event types reloads the
    // list and re-applies the active search.
    if (event.getType() == EventType.PLAYLIST_CHANGED
        || event.getType() == EventType.SONG_DELETED
        || event.getType() == EventType.PLAYLIST_LIST_CHANGED
        || event.getType() == EventType.PLAYLIST_SORT
        || event.getType() == EventType.SONG_LIST_CHANGED) {
      loadPlaylists();
    }
  }
}
