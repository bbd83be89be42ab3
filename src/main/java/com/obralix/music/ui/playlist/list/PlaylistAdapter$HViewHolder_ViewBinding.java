/*
 * ButterKnife binding for the header row holder. The constructor looks up the title TextView, and
 * unbind nulls it and throws if the bindings were already cleared.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utility.R;

public class PlaylistAdapter$HViewHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.HViewHolder target;

  public PlaylistAdapter$HViewHolder_ViewBinding(PlaylistAdapter.HViewHolder target, View source) {
    this.target = target;

    // Uses the utility module's R for the title id.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.HViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
