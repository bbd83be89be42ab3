/*
 * Binds the add-song screen's nine views by id on top of the base activity's bindings, and on
 * unbind nulls them before calling the base unbind. The container is fetched as a plain View,
 * while every other field is checked against its declared class. A second unbind throws because
 * the target has already been cleared.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlaylistAddSongActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PlaylistAddSongActivity target;

  public PlaylistAddSongActivity_ViewBinding(PlaylistAddSongActivity target, View source) {
    super(target, source);
    this.target = target;

    // Unlike the lines below, this lookup only checks that the id exists, since the field is typed
    // View.
    target.container = Utils.findRequiredView(source, R.id.container_add_song_to_playlist, "field 'container'");
    target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
    target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
    target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
    target.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
    // The placeholder image and text use the shared no-data ids, which the activity later fills
    // with its own image and message.
    target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
    target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlaylistAddSongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.toolbarSongToPl = null;
    target.appBarSongToPl = null;
    target.rvSongToPlData = null;
    target.fabCreatePlaylist = null;
    target.ivSongToPlNoPl = null;
    target.tvSongToPlNoPl = null;
    target.llBannerBottom = null;
    target.llAdsContainerEmptySong = null;

    // The base class is unbound last, after this class's own fields are cleared.
    super.unbind();
  }
}
