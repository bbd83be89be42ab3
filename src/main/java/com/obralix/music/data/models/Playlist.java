package com.obralix.music.data.models;

import com.music.nicatsoftpro.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.ui.settings.LocaleContextWrapper;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "PLAYLIST". The favourites list is stored under its title plus a
 * timestamp and shown under the title alone. The recently played, most played and recently added
 * lists are never stored: they carry the ids -1, -2 and -3.
 */
public class Playlist {

    private Long id;
    private String playlistName;
    private boolean favorite;
    private long created;
    private long modified;

    private List<Song> songList;
    private Song songAvatar;
    private transient DaoSession daoSession;

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /** The name shown to the user: for favourites, the title in the chosen language. */
    public String getShowedPlaylistName() {
        if (favorite) {
            return LocaleContextWrapper.wrapSavedLocale(BaseApplication.instance).getString(R.string.tab_favorite_title);
        }
        return playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /** The song whose cover stands for the playlist in lists. */
    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }

    /** The playlist's songs, queried once and kept until resetSongList. */
    public List<Song> getSongList() {
        if (songList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Song> songs = daoSession.getSongDao()._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songs;
                }
            }
        }
        return songList;
    }

    /** The songs counted and shown for the playlist. */
    public List<Song> getSongShowInPlaylist() {
        return getSongList();
    }

    public synchronized void resetSongList() {
        songList = null;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
