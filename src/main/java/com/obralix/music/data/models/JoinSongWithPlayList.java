/*
 * Holds one link row tying a SONG row id to a PLAYLIST row id. A song sits in several playlists
 * through several such rows.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "JOIN_SONG_WITH_PLAY_LIST": one song (by its SONG row id) in one playlist.
 */
public class JoinSongWithPlayList {

    /**
     * A null id means the row is not stored yet. The database assigns it on insert.
     */
    private Long id;
    private Long songId;
    private Long playlistId;

    public JoinSongWithPlayList() {
    }

    public JoinSongWithPlayList(Long id, Long songId, Long playlistId) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }
}
