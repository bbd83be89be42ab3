/*
 * Backs the add-to-playlist dialog. It sets the dialog background, loads sorted playlists into the
 * view, and creates playlists or links songs to them through the greenDAO helper. It registers
 * with EventBus in the constructor and unregisters only in detachView, so every instance must be
 * detached to stop receiving events. Playlist-change events reload the list and background-change
 * events repaint it, each only while a view is attached.
 */
package com.obralix.music.ui.player;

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
import com.obralix.music.events.SettingEvent;
import com.obralix.music.events.SettingType;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistDialogPresenter extends BasePresenter<PlaylistDialogView> {
    private Context context;
    private GreenDAOHelper dao;

    public PlaylistDialogPresenter(Context context) {
        this.context = context;
        this.dao = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void refreshBackground() {
        if (getView() != null) {
            int bg = AppPreferences.getDefaultBackgroundPlayingPlayer(context);
            // A stored value of 0 or less means none was chosen, so bg5 is used.
            bg = bg > 0 ? bg : R.drawable.bg5;
            getView().setBackground(bg);
            // The playlists are loaded only here and in the event handler, both after an attached
            // view has been confirmed.
            loadPlaylists();
        }
    }

    /**
     * This method assumes the view is attached. The event handlers below check getView before
     * calling it, as refreshBackground does.
     */
    private void loadPlaylists() {
        // Sort key and direction come from preferences, so the dialog follows the user's playlist
        // ordering.
        List<Playlist> lsPlaylist = dao.getPlaylistList(
                AppPreferences.getPlaylistSort(context),
                AppPreferences.isPlaylistSortAscending(context),
                false);
        getView().showPlaylists(lsPlaylist);
    }

    public void addSongToPlaylist(Song song, String playlistName) {
        // A null song or name, or a name with no matching playlist, returns silently with no
        // toast.
        if (song == null || playlistName == null) return;

        Playlist playlist = dao.getPlaylistByName(playlistName);
        if (playlist != null) {
            // The existence check keeps a song from getting a second join row in the same
            // playlist; a repeat add only shows a toast.
            boolean exist = dao.isExistSongInPlayList(song.getId(), playlist.getId());
            if (!exist) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setSongId(song.getId());
                join.setPlaylistId(playlist.getId());
                dao.saveJoin(join);

                MusicUtils.showToast(context, R.string.msg_added_song_to_playlist);
            } else {
                MusicUtils.showToast(context, R.string.msg_song_exist_in_playlist);
            }
        }
    }

    /**
     * The name is not checked for null or duplicates; callers can use playlistExists first.
     * Created and modified each read the clock, so they may differ by a millisecond.
     */
    public void createPlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());

        dao.savePlayList(playlist);
    }

    public boolean playlistExists(String name) {
        Playlist playlist = dao.getPlaylistByName(name);
        return playlist != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        if (getView() == null) return;
        // Both a change to the set of playlists and a change inside one reload the full list.
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSettingEvent(SettingEvent event) {
        if (event.getType() == SettingType.BACKGROUND_CHANGED && getView() != null) {
            // The first param is taken as a drawable id. A value of 0 or less falls back to bg5.
            int bg = (int) event.getArgs()[0];
            bg = bg > 0 ? bg : R.drawable.bg5;
            getView().setBackground(bg);
        }
    }
}
