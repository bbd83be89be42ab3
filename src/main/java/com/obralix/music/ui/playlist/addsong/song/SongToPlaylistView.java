/*
 * Callbacks the playlist-picking screen receives: the title text, the playlists to list and the
 * signal that saving finished.
 */
package com.obralix.music.ui.playlist.addsong.song;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface SongToPlaylistView extends BaseView {
    void showTitle(String title);

    void showPlaylists(List<Playlist> playlists);

    void initProgressDialog();
}
