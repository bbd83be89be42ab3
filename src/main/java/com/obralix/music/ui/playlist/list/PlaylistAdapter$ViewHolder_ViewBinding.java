/*
 * ButterKnife binding for a playlist row holder. The constructor looks up the four views by id and
 * assigns them to the holder's fields. unbind nulls them and throws IllegalStateException on a
 * second call, since target is cleared the first time.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class PlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.ViewHolder target;

  public PlaylistAdapter$ViewHolder_ViewBinding(PlaylistAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup names its field in the text used if the view is missing from the row layout.
    target.ivPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_playlist_art, "field 'ivPlaylistArt'", ImageView.class);
    target.tvPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_playlist_name, "field 'tvPlaylistName'", TextView.class);
    target.tvPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_playlist_info, "field 'tvPlaylistInfo'", TextView.class);
    target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.ib_item_playlist_more, "field 'ibItemPlaylistMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlaylistArt = null;
    target.tvPlaylistName = null;
    target.tvPlaylistInfo = null;
    target.ibItemPlaylistMore = null;
  }
}
