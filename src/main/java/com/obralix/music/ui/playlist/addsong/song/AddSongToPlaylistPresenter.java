/*
 * Gathers the songs named by the launch arguments (one song, an album, an artist, a playlist or a
 * folder), shows the user's playlists alongside them, and saves the gathered songs into whichever
 * playlists the user picks. The view must be attached before loadSongsFromArgs runs, since without
 * it nothing is loaded and no title is set. That call also fills the playlist list, and the same
 * list is reloaded whenever a playlist event arrives on the bus, so a playlist created here
 * through createPlaylist shows up without a manual refresh.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;

import com.music.nicatsoftpro.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Collects songs from the launch arguments and writes one join row per song for each chosen
 * playlist. While it lives it listens on the default EventBus, so detachView() must run or the bus
 * keeps it alive.
 */
public class AddSongToPlaylistPresenter extends BasePresenter<SongToPlaylistView> {
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Filled by loadSongsFromArgs and read by addSongsToPlaylists; nothing here clears it, so each
     * load call appends to what earlier calls gathered.
     */
    private List<Song> songsToAdd = new ArrayList<>();

    /**
     * Registering here means every instance must later reach detachView(). Registering the same
     * instance twice makes EventBus throw.
     */
    public AddSongToPlaylistPresenter(Context context) {
        this.context = context;
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the first key found, in the order SONG_ID, ALBUM_NAME, ARTIST_NAME, PLAYLIST_ID,
     * FOLDER_ID, is used. The title takes the shape msg_add "name" lbl_to_playlist. With no
     * matching key, the quotes stay empty and no songs are added.
     */
    public void loadSongsFromArgs(Bundle arguments) {
        if (getView() != null) {
            loadPlaylists();
            StringBuilder name = new StringBuilder(context.getString(R.string.msg_add));
            name.append(" \"");
            if (arguments.containsKey("SONG_ID")) {
                long id = arguments.getLong("SONG_ID");
                // The looked-up song, playlist and folder are used without a null check, so an id
                // that is not in the database throws here or in the matching branch below.
                Song song = daoHelper.getSong(id);
                name.append(song.getTitle());
                songsToAdd.add(song);
            } else if (arguments.containsKey("ALBUM_NAME")) {
                String albumName = arguments.getString("ALBUM_NAME");
                name.append(albumName);
                List<Song> albumSongs = daoHelper.getSongListInAlbum(albumName, SongSort.NAME, true);
                // A null album, artist, playlist or folder list counts as empty, so the title is
                // still shown.
                songsToAdd.addAll(albumSongs == null ? new ArrayList<>() : albumSongs);
            } else if (arguments.containsKey("ARTIST_NAME")) {
                String artistName = arguments.getString("ARTIST_NAME");
                name.append(artistName);
                List<Song> artistSongs = daoHelper.getSongListOfArtist(artistName, SongSort.NAME, true);
                songsToAdd.addAll(artistSongs == null ? new ArrayList<>() : artistSongs);
            } else if (arguments.containsKey("PLAYLIST_ID")) {
                long playlistId = arguments.getLong("PLAYLIST_ID");
                List<Song> playlistSongs;
                // -3, -2 and -1 are the built-in recently added, most played and recently played lists
                if (playlistId == -3L) {
                    playlistSongs = RecentlyAddedSongLoader.getSongs(context);
                    // The names of the built-in lists come from the application context wrapped in
                    // the saved locale, not from the passed context.
                    name.append(LocaleContextWrapper.wrapSavedLocale(BaseApplication.instance).getString(R.string.s_recently_added));
                } else if (playlistId == -2L) {
                    playlistSongs = MostPlayedSongLoader.getSongs(context);
                    name.append(LocaleContextWrapper.wrapSavedLocale(BaseApplication.instance).getString(R.string.s_most_played));
                } else if (playlistId == -1L) {
                    // Recently played follows the user's saved song sort, the same one the details
                    // screen uses.
                    SongSort sortBy = AppPreferences.getSongSort(context);
                    boolean isAsc = AppPreferences.isSongSortAscending(context);
                    playlistSongs = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(sortBy, isAsc);
                    name.append(LocaleContextWrapper.wrapSavedLocale(BaseApplication.instance).getString(R.string.s_recently_played));
                } else {
                    Playlist playlist = daoHelper.getPlaylist(playlistId);
                    name.append(playlist.getShowedPlaylistName());
                    playlistSongs = playlist.getSongList();
                }
                songsToAdd.addAll(playlistSongs == null ? new ArrayList<>() : playlistSongs);
            } else if (arguments.containsKey("FOLDER_ID")) {
                long id = arguments.getLong("FOLDER_ID");
                Folder folder = daoHelper.getFolder(id);
                name.append(folder.getName());
                List<Song> songsInFolder = folder.getSongList();
                songsToAdd.addAll(songsInFolder == null ? new ArrayList<>() : songsInFolder);
            }
            // trim() only removes outer whitespace, such as when a resource string is empty.
            name.append("\" ").append(context.getString(R.string.lbl_to_playlist));
            getView().showTitle(name.toString().trim());
        }
    }

    /**
     * The list is read with the user's saved playlist sort. Resetting each playlist's song list
     * makes the next getSongList call read it again, so counts are not stale after songs are
     * added.
     */
    public void loadPlaylists() {
        if (getView() != null) {
            List<Playlist> playlists = daoHelper.getPlaylistList(AppPreferences.getPlaylistSort(context),
                    AppPreferences.isPlaylistSortAscending(context), false);
            if (playlists != null && !playlists.isEmpty()) {
                for (Playlist playlist : playlists) {
                    playlist.resetSongList();
                }
            }
            getView().showPlaylists(playlists);
        }
    }

    /**
     * An empty selection only shows a toast and writes nothing. Otherwise one join is built for
     * each pair of chosen playlist and gathered song not already in that playlist, and all of them
     * go to the DAO in a single saveJoins call. For example, 2 playlists and 3 songs, with one
     * song already in the first playlist, give 5 joins. initProgressDialog runs only if the view
     * is still attached.
     */
    public void addSongsToPlaylists(List<Long> playlistIdList) {
        if (playlistIdList.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_add_at_least_one_playlist);
        } else {
            List<JoinSongWithPlayList> joins = new ArrayList<>();

            for (Long playlistId : playlistIdList) {
                for (Song song : songsToAdd) {
                    boolean songExistInPlaylist = DatabaseManager.getInstance().getDaoHelper()
                            .isExistSongInPlayList(song.getId(), playlistId);
                    if (!songExistInPlaylist) {
                        JoinSongWithPlayList join = new JoinSongWithPlayList();
                        join.setPlaylistId(playlistId);
                        join.setSongId(song.getId());
                        joins.add(join);
                    }
                }
            }
            DatabaseManager.getInstance().getDaoHelper().saveJoins(joins);
            if (getView() != null) {
                getView().initProgressDialog();
            }
        }
    }

    /**
     * No duplicate-name check is done here; callers test playlistNameExists first. Created and
     * modified come from two separate clock reads.
     */
    public void createPlaylist(String playlistName) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playlistName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        daoHelper.savePlayList(playlist);
    }

    /**
     * The name counts as taken whenever the DAO finds any playlist by it.
     */
    public boolean playlistNameExists(String playlistName) {
        Playlist playlist = daoHelper.getPlaylistByName(playlistName);
        return playlist != null;
    }

    /**
     * Delivered on the main thread, so it can call back into the view directly. Both playlist
     * events reload the same list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }
}
