/*
 * Keeps the song list shown by a SongListView in step with the database, a search box and library
 * events. Songs are read into the shared songs field, sorted by the saved preferences. A debounced
 * search subject sets query and filters that list on an IO thread, and results come back on the
 * main thread. EventBus events reload the list or drop a deleted song, and a finished media scan
 * asks the view to refresh. The constructor registers with EventBus and builds the search
 * pipeline, and detachView undoes both, so setSearchQuery must not be called after detachView.
 */
package com.obralix.music.ui.songs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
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

public class SongListPresenter extends BasePresenter<SongListView> implements MediaScanner.ScanListener {

	private Context context;
	private GreenDAOHelper daoHelper;

	private MediaScanner songScanner;
	/**
	 * Latest list read from the database. filterSongs reads it on an IO thread, and
	 * removeSongByPath replaces it on the main thread.
	 */
	private List<Song> songs;
	private PublishSubject<String> searchSubject;
	/**
	 * Query last applied by the search pipeline, where empty means no filter. filterSongs compares
	 * against it to drop results that belong to a superseded query.
	 */
	private String query = "";

	public SongListPresenter(Context context) {
		this.context = context;
		daoHelper = DatabaseManager.getInstance().getDaoHelper();
		setupSearch();

		// Events can arrive before a view is attached, so every handler checks getView first.
		EventBus.getDefault().register(this);
	}

	@Override
	public void detachView() {
		super.detachView();
		// Completing the subject ends the debounce pipeline, and the null that follows means the
		// subject cannot be reused.
		searchSubject.onComplete();
		searchSubject = null;

		EventBus.getDefault().unregister(this);
	}

	public void loadSongs() {
		// Without a view the database is not read, and songs keeps its previous value.
		if (getView() == null) return;

		songs = daoHelper.getSongList(AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
		// An empty query shows the fresh list directly; otherwise that list is filtered against
		// the active query.
		if (query.isEmpty()) {
			getView().showSongs(songs);
		} else {
			filterSongs(query);
		}
	}

	public void startScan() {
		// A call made while a scan is running is ignored, and a finished scanner is replaced by a
		// new one.
		if (songScanner != null && songScanner.isScanning()) return;
		songScanner = new MediaScanner(context, this);
		songScanner.startScan();
	}

	public void setSearchQuery(String query) {
		// Queries pass through the debounce, so typing "abc" quickly yields a single filter pass
		// for "abc" once 300 ms pass with no new input.
		searchSubject.onNext(query);
	}

	private void setupSearch() {
		searchSubject = PublishSubject.create();
		searchSubject
				.debounce(300, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(query -> {
					// The active query is updated on the main thread before filtering, which lets
					// filterSongs discard results for any older query.
					this.query = query;
					filterSongs(this.query);
				});
	}

	private void filterSongs(String query) {
		Observable
				.create((ObservableEmitter<List<Song>> e) -> {
					// With no songs loaded an empty result is emitted, so the view shows an
					// empty list.
					if (songs == null || songs.isEmpty()) {
						if (!e.isDisposed()) {
							e.onNext(new ArrayList<>());
						}
						return;
					}

					List<Song> filteredSongs = new ArrayList<>();
					for (Song song : songs) {
						// A song matches if the lowercased query occurs in its title after
						// UtilsLib.removeAccents or in the title as written. For example, the
						// query "Rock" matches the title "Hard rock" through the second test.
						if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(query.toLowerCase())
								|| song.getTitle().toLowerCase().contains(query.toLowerCase())) {
							filteredSongs.add(song);
						}
					}

					if (!e.isDisposed()) {
						e.onNext(filteredSongs);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(filteredSongs -> {
					// Results show only while their query is still the active one, so a slow pass
					// for "ab" cannot overwrite the list already shown for "abc".
					if (getView() != null && query.equals(this.query)) {
						getView().showSongs(filteredSongs);
					}
				}, throwable -> {
					// On error, the active query shows an empty list rather than stale results.
					DebugLog.loge(throwable.getMessage());

					if (getView() != null && query.equals(this.query)) {
						getView().showSongs(new ArrayList<>());
					}
				});
	}

	private void removeSongByPath(String path) {
		Observable
				.create((ObservableEmitter<List<Song>> e) -> {
					// This builds an updated copy of the songs list off the main thread, and only
					// the first song with the given path is removed.
					List<Song> current = songs;
					// With nothing loaded, nothing is emitted, so songs and the view stay as they
					// are.
					if (current == null || current.isEmpty()) return;

					// Working on a copy leaves untouched the list that a running filter may be
					// iterating.
					List<Song> updated = new ArrayList<>(current);
					for (Song song : updated) {
						if (song.getData().equals(path)) {
							// The removal inside the for-each is followed at once by break, so the
							// iterator never advances after the change.
							updated.remove(song);
							break;
						}
					}
					if (!e.isDisposed()) {
						e.onNext(updated);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(songList -> {
					// The copy replaces songs on the main thread, and then the view gets either
					// the whole list or a refiltered one.
					songs = songList;
					if (getView() != null) {
						if (query.isEmpty()) {
							getView().showSongs(songList);
						} else {
							filterSongs(query);
						}
					}
				}, throwable -> {
					DebugLog.loge(throwable.getMessage());

					if (getView() != null) {
						getView().showSongs(new ArrayList<>());
					}
				});
	}

	@Override
	public void onScanStarted() {

	}

	@Override
	public void onPathScanned(String path) {

	}

	@Override
	public void onSongsScanned(List<Song> list) {
		if (getView() != null) {
			// The scanned list itself is not used; the view is asked to refresh instead.
			getView().refreshSongs();
		}
	}

	// Reload or update the list when the song list changes
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MusicEvent event) {
		// Sort changes reread the database because the sort is applied in the query. A deletion
		// only drops the song whose path is the event's label.
		if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_SORT) {
			loadSongs();
		} else if (event.getType() == EventType.SONG_DELETED) {
			removeSongByPath(event.getLabel());
		}
	}
}
