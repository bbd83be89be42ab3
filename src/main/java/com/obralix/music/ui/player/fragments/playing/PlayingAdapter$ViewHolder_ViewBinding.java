/*
 * Wires the five views of a now-playing song row into a PlayingAdapter.ViewHolder by resource id,
 * and clears them again on unbind. The constructor fills the holder's fields from the inflated
 * item view. Unbind detaches the holder and nulls the same fields, and a second unbind throws
 * because the target is already null.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class PlayingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlayingAdapter.ViewHolder target;

  public PlayingAdapter$ViewHolder_ViewBinding(PlayingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into that error.
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ivItemSongPlaying = Utils.findRequiredViewAsType(source, R.id.iv_item_song_playing, "field 'ivItemSongPlaying'", ImageView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayingAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ivItemSongPlaying = null;
    target.tvItemSongDuration = null;
  }
}
