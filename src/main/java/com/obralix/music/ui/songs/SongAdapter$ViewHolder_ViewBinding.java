/*
 * Binds the views of a SongAdapter.ViewHolder. The constructor finds each required view in the row
 * by id, casts it and stores it in the holder's field, and unbind clears those fields again.
 * ButterKnife.bind in the holder's constructor locates this class from the holder's binary class
 * name.
 */
package com.obralix.music.ui.songs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongAdapter.ViewHolder target;

  public SongAdapter$ViewHolder_ViewBinding(SongAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.iv_item_normal, "field 'ivItemNormal'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SongAdapter.ViewHolder target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // target is cleared before the fields so the guard above trips on any later call.
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemNormal = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.rlSong = null;
  }
}
