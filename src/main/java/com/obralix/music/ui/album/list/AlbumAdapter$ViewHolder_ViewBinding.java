/*
 * Binds AlbumAdapter.ViewHolder's fields to the views of an inflated row and clears them again on
 * unbind. The art, name and info views must exist in the layout, while the track count and more
 * button are looked up as optional and stay null when the layout lacks them.
 */
package com.obralix.music.ui.album.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.ViewHolder target;

  public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    // An optional lookup yields null instead of failing, which is why the holder checks these two
    // fields before use.
    target.tvSongCount = Utils.findOptionalViewAsType(source, R.id.tv_song_count, "field 'tvSongCount'", TextView.class);
    target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", TextView.class);
    target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    target.ibItemAlbumMore = Utils.findOptionalViewAsType(source, R.id.ib_item_album_more_list, "field 'ibItemAlbumMore'", ImageButton.class);
  }

  @Override public void unbind() {
    AlbumAdapter.ViewHolder target = this.target;
    // A second unbind fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemAlbumArt = null;
    target.tvSongCount = null;
    target.tvItemAlbumName = null;
    target.tvItemAlbumInfo = null;
    target.ibItemAlbumMore = null;
  }
}
