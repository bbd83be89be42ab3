/*
 * Calls the song-list presenter makes on its view, plus the row-tap callbacks.
 */
package com.obralix.music.ui.songs;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface SongListView extends BaseView, SongItemListener {
    void showSongs(List<Song> songs);
    void hideRefreshing();
    void refreshSongs();
}
