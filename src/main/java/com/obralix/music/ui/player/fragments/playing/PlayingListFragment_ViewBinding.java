/*
 * Binds the fragment's RecyclerView by id after the base fragment's own bindings. On unbind it
 * nulls that field before handing off to the base class, and a second unbind throws.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlayingListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingListFragment target;

  public PlayingListFragment_ViewBinding(PlayingListFragment target, View source) {
    super(target, source);
    this.target = target;

    // Throws if the id is missing or the view is not a RecyclerView.
    target.rvPlayingSongs = Utils.findRequiredViewAsType(source, R.id.rv_playing_songs, "field 'rvPlayingSongs'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlayingListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPlayingSongs = null;

    super.unbind();
  }
}
