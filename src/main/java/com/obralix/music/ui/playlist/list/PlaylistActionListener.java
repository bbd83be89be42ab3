/*
 * Callbacks a playlist row raises: show its popup menu anchored on a view, or open its details.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;

import com.obralix.music.data.models.Playlist;

public interface PlaylistActionListener {
  void showPlaylistMenu(View v, Playlist playlist, int position);

  void openPlaylistDetails(Playlist playlist);
}
