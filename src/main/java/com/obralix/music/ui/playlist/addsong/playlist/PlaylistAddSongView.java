/*
 * Callbacks the add-songs presenter uses to set the screen title, show the candidate songs and
 * report that the selection was saved.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface PlaylistAddSongView extends BaseView {
    void showTitle(String title);

    void showSongs(List<Song> songList);

    void onSongsSaved();
}
