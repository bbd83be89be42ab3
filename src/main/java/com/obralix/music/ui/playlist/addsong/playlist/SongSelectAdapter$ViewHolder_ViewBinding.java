/*
 * Fills the five views of a song-selection row into SongSelectAdapter.ViewHolder by id, including
 * the checkbox and the chosen marker, and nulls them on unbind. Each lookup throws if the id is
 * missing or the view is of another type, naming the field in the message. Unbinding twice throws
 * as well.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class SongSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongSelectAdapter.ViewHolder target;

  public SongSelectAdapter$ViewHolder_ViewBinding(SongSelectAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.cbItemSongSelected = Utils.findRequiredViewAsType(source, R.id.cb_item_song_selected, "field 'cbItemSongSelected'", CheckBox.class);
    target.ivSongSelected = Utils.findRequiredViewAsType(source, R.id.iv_item_add_song_chosen, "field 'ivSongSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    SongSelectAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.cbItemSongSelected = null;
    target.ivSongSelected = null;
  }
}
