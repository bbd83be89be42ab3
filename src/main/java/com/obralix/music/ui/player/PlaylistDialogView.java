/*
 * The contract the presenter drives: show a list of playlists and set the background drawable id.
 */
package com.obralix.music.ui.player;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface PlaylistDialogView extends BaseView {
    void showPlaylists(List<Playlist> lsPlaylist);

    void setBackground(int bg);
}
