/*
 * Looks up the dialog fragment's five views by id in its inflated layout and clears them on
 * unbind. No parent binding is involved, so this class carries the whole Unbinder contract on its
 * own.
 */
package com.obralix.music.ui.exclude;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class SongsIncludeExclueFragment_ViewBinding implements Unbinder {
  private SongsIncludeExclueFragment target;

  public SongsIncludeExclueFragment_ViewBinding(SongsIncludeExclueFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, naming the
    // field in the message.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(source, R.id.tv_title_dialog_song_in_folder, "field 'tvTitleDialogSongInFolder'", TextView.class);
  }

  @Override
  public void unbind() {
    SongsIncludeExclueFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these fields, for example from a late refresh, finds null.
    target.rvSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.tvTitleDialogSongInFolder = null;
  }
}
