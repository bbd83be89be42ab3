/*
 * Drives a screen that adds songs to one existing playlist. loadPlaylistSongs reads the playlist
 * id from the launch extras and shows a title naming that playlist. On an io thread it then works
 * out every stored song not already in the playlist and delivers that list to the attached view on
 * the main thread. addSongs later writes one join record per selected song against the same
 * playlistId, so it depends on loadPlaylistSongs having run first; until then playlistId stays 0.
 * Results are dropped when no view is attached, and failures are only logged.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Bundle;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AddSongToPlaylistPresenter extends BasePresenter<PlaylistAddSongView> {
    private GreenDAOHelper daoHelper;
    /**
     * Set only by loadPlaylistSongs and read by addSongs, so it carries the chosen playlist from
     * loading to saving.
     */
    private long playlistId;
    private Context context;

    public AddSongToPlaylistPresenter(Context context) {
        this.context = context;
        this.daoHelper = DatabaseManager.getInstance().getDaoHelper();
    }

    public void loadPlaylistSongs(Bundle extras) {
        // Without extras or a PLAYLIST_ID entry nothing is loaded, and playlistId keeps its
        // previous value.
        if (extras != null && extras.containsKey("PLAYLIST_ID")) {
            playlistId = extras.getLong("PLAYLIST_ID");
            Playlist playlist = daoHelper.getPlaylist(playlistId);
            showPlaylistTitle(playlist);

            //collect the songs that are not in the playlist yet
            Observable.create((ObservableEmitter<List<Song>> e) -> {
                        //force reload song
                        playlist.resetSongList();

                        //songs not yet in the playlist
                        List<Song> returnList = new ArrayList<>();

                        //getSongs in playlist
                        List<Song> playlistSongs = playlist.getSongList();
                        //get all songs
                        List<Song> allSongs = daoHelper.getSongList();
                        // When the playlist has no songs, every song qualifies. Otherwise a song
                        // is kept only if List.contains finds no equal entry, so the filter
                        // depends on how Song defines equality. Example: with all songs A, B, C
                        // and a playlist holding B, the result is A, C.
                        if (playlistSongs == null || playlistSongs.isEmpty()) {
                            returnList.addAll(allSongs);
                        } else {
                            if (allSongs != null && !allSongs.isEmpty()) {
                                for (Song song : allSongs) {
                                    if (!playlistSongs.contains(song)) {
                                        returnList.add(song);
                                    }
                                }
                            }
                        }
                        e.onNext(returnList);
                        e.onComplete();
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                // The view may have detached while the io work ran, hence the null check before
                // showing the songs.
                if (getView() != null) getView().showSongs(data);
            }, error -> {
                DebugLog.loge(error.getMessage());
            });
        }
    }


    private void showPlaylistTitle(Playlist playlist) {
        if (playlist == null) return;
        if (getView() != null) {
            // The title is the localized prefix followed by the playlist's display name in double
            // quotes, for example the prefix then "Road Trip" in quotes.
            String title = context.getString(R.string.mi_add_to_playlist);
            title += " \"" + playlist.getShowedPlaylistName() + "\"";
            getView().showTitle(title);
        }
    }

    public void addSongs(List<Song> selectedSongs) {
        // An empty selection only shows a toast and writes nothing to the database.
        if (selectedSongs.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_add_at_least_one_song);
            return;
        }
        Observable.create((ObservableEmitter<Boolean> e) -> {
            // Each selected song becomes one join row pairing its id with playlistId; the list is
            // read on the io thread.
            List<JoinSongWithPlayList> joinSongWithPlayLists = new ArrayList<>();
            for (Song song : selectedSongs) {
                JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
                joinSongWithPlayList.setPlaylistId(playlistId);
                joinSongWithPlayList.setSongId(song.getId());
                joinSongWithPlayLists.add(joinSongWithPlayList);
            }
            // All joins go to saveJoins in a single call, after the whole batch has been built.
            DatabaseManager.getInstance().getDaoHelper().saveJoins(joinSongWithPlayLists);
            e.onNext(true);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            // onSongsSaved runs only if saveJoins returns without throwing; an exception goes to
            // the error callback and is only logged.
            if (getView() != null) getView().onSongsSaved();
        }, error -> {
            DebugLog.loge(error.getMessage());
        });
    }
}
