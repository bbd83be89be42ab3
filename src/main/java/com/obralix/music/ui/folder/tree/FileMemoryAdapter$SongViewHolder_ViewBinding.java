/*
 * Looks up each view of a song row holder by resource ID and stores it in the holder's fields, and
 * can clear those fields again later. The constructor must run against a layout that holds all
 * these IDs, since every lookup is required. unbind is meant to be called at most once.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class FileMemoryAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private FileMemoryAdapter.SongViewHolder target;

  /**
   * Every lookup here is required, so the source view must contain all eight IDs or construction
   * fails with an exception naming the field.
   */
  public FileMemoryAdapter$SongViewHolder_ViewBinding(FileMemoryAdapter.SongViewHolder target,
      View source) {
    this.target = target;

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
    // Dropping the target first makes a second unbind call throw instead of silently clearing
    // nothing.
    FileMemoryAdapter.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
