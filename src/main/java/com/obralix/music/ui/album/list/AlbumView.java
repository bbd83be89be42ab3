/*
 * Declares what an album list view accepts: the adapter's item callbacks plus showing albums and
 * switching grid mode.
 */
package com.obralix.music.ui.album.list;

import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface AlbumView extends AlbumItemListener, BaseView {
  void showAlbums(List<Album> albumList);

  void setGridMode(boolean isGrid);
}
