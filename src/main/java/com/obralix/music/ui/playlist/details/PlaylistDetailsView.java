/*
 * Callbacks from the playlist details presenter, together with the song row clicks it inherits.
 */
package com.obralix.music.ui.playlist.details;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongItemListener;

public interface PlaylistDetailsView extends BaseView, SongItemListener {
    void onPlaylistLoaded(Playlist playlist);

    void onPlaylistCopied();
}
