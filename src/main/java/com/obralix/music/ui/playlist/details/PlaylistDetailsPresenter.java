/*
 * Loads one playlist for a details view and can copy its songs into a newly created playlist. Ids
 * -3, -2 and -1 give built-in playlists (recently added, most played, recently played) whose songs
 * come from loaders or play history. Any other id is read from the DAO helper. createPlaylist
 * saves a new playlist, then copies the songs of whichever playlist loadPlaylist last set, so
 * loadPlaylist must run first. Bus events re-run loadPlaylist with the stored id.
 */
package com.obralix.music.ui.playlist.details;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistDetailsPresenter extends BasePresenter<PlaylistDetailsView> {
	private Context context;
	private GreenDAOHelper daoHelper;
	/**
	 * Kept even when no view is attached, because onMessageEvent reloads with it.
	 */
	private long playlistId;
	/**
	 * Source of the songs copied by addSongsToPlaylist; null until loadPlaylist runs with a view
	 * attached.
	 */
	private Playlist playlist;

	public PlaylistDetailsPresenter(Context context) {
		this.context = context;
		daoHelper = DatabaseManager.getInstance().getDaoHelper();
		// Registers with the event bus so onMessageEvent reloads the playlist; detachView
		// unregisters to match.
		EventBus.getDefault().register(this);
	}

	@Override
	public void detachView() {
		super.detachView();
		EventBus.getDefault().unregister(this);
	}


	@SuppressLint("CheckResult")
	public void loadPlaylist(long playlistId) {
		this.playlistId = playlistId;
		if (getView() != null) {

			// Built-in playlists are never stored; each is rebuilt with its localized name and
			// zero timestamps.
			if (playlistId == -1 || playlistId == -2 || playlistId == -3) {
				if (playlistId == -3) {
					playlist = new Playlist(-3L, context.getString(R.string.s_recently_added), false, 0L, 0L);
				}
				if (playlistId == -2) {
					playlist = new Playlist(-2L, context.getString(R.string.s_most_played), false, 0L, 0L);
				}
				if (playlistId == -1) {
					playlist = new Playlist(-1L, context.getString(R.string.s_recently_played), false, 0L, 0L);
				}
			} else {
				playlist = daoHelper.getPlaylist(playlistId);
				// Resets the cached song list so getSongs reads current joins instead of a list
				// from an earlier load. A deleted playlist gives null, which the view accepts.
				if (playlist != null)
					playlist.resetSongList();
			}

			// May pass null when no stored playlist has this id.
			getView().onPlaylistLoaded(playlist);
		}
	}

	@SuppressLint("CheckResult")
	public void createPlaylist(String playlistName) {
		// Tao playlist
		Playlist playlist = new Playlist();
		playlist.setPlaylistName(playlistName);
		playlist.setCreated(System.currentTimeMillis());
		playlist.setModified(System.currentTimeMillis());
		// addSongsToPlaylist reads its id from this object, so the save has to come first.
		daoHelper.savePlayList(playlist);

		// Add songs
		addSongsToPlaylist(playlist);
	}

	@SuppressLint("CheckResult")
	private void addSongsToPlaylist(Playlist destinationPlaylist) {
		// Runs on an io thread, and the view callback on the main thread. Songs are read from the
		// loaded playlist field, not from destinationPlaylist.
		Observable.create((ObservableOnSubscribe<Object>) emitter -> {
			// With no playlist loaded nothing is copied, but true is still emitted, so the view is
			// told the copy finished.
			if (playlist != null) {
				List<Song> songs = getSongs();
				if (songs != null && !songs.isEmpty()) {
					long playlistCreatedId = destinationPlaylist.getId();

					List<JoinSongWithPlayList> entities = new ArrayList<>();
					for (Song song : songs) {

						// One lookup per song skips songs already joined to the destination, so
						// copying the same source twice adds no rows.
						boolean isSongExited = DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayList(song.getId(), playlistCreatedId);
						if (!isSongExited) {
							JoinSongWithPlayList entity = new JoinSongWithPlayList();
							entity.setPlaylistId(playlistCreatedId);
							entity.setSongId(song.getId());
							entities.add(entity);
						}
					}

					// All new joins go out in one call once the loop ends.
					daoHelper.saveJoins(entities);
				}

			}
			emitter.onNext(true);
			emitter.onComplete();

		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result ->
								{
									// The view may have detached while the io work ran.
									if (getView() != null) {
										getView().onPlaylistCopied();
									}
								}
						, throwable -> {
							// Errors are only logged, so the view gets no callback on failure.
							DebugLog.loge(throwable.getMessage());
						});

	}

	/**
	 * Chooses the song source from the playlist id. History uses the user's song sort order and
	 * direction from preferences.
	 */
	private List<Song> getSongs() {
		if (playlist.getId() == -1L) // RECENTLY PLAYED
			return DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
		else if (playlist.getId() == -2L) // MOST PLAYED
			return MostPlayedSongLoader.getSongs(context);
		else if (playlist.getId() == -3L) // RECENTLY ADDED
			return RecentlyAddedSongLoader.getSongs(context);
		else
			return playlist.getSongList();
	}

	public boolean isPlaylistNameExists(String playlistName) {
		Playlist existedPlaylist = daoHelper.getPlaylistByName(playlistName);
		// True when any playlist with this name is found.
		return existedPlaylist != null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MusicEvent event) {
		// A playlist-list change reloads only built-in playlists (negative id). Song changes
		// reload any playlist. A playlist change reloads when its id matches or is 101. For
		// example, id -2 reloads on PLAYLIST_LIST_CHANGED, and id 5 does not.
		if (event.getType() == EventType.PLAYLIST_LIST_CHANGED && playlistId < 0)
			loadPlaylist(playlistId);
		else if (event.getType() == EventType.SONG_LIST_CHANGED
				|| event.getType() == EventType.SONG_DELETED
				|| event.getType() == EventType.SONG_SORT)
			loadPlaylist(playlistId);
		else if (event.getType() == EventType.PLAYLIST_CHANGED
				&& (event.getId() == playlistId || event.getId() == 101L))
			loadPlaylist(playlistId);
	}


}
