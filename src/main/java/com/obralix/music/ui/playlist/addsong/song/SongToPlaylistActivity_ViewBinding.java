/*
 * Connects SongToPlaylistActivity's view fields to views found by id, and sends clicks on the
 * create-playlist button to onCreatePlaylist, using ButterKnife's binding helpers. Each required
 * lookup fails with an error naming the field if the view is missing or has the wrong type. unbind
 * reverses the work by nulling every field and removing the click listener. The base class binds
 * and unbinds its own views through the super calls.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class SongToPlaylistActivity_ViewBinding extends BaseActivity_ViewBinding {
	private SongToPlaylistActivity target;

	private View fabView;

	public SongToPlaylistActivity_ViewBinding(SongToPlaylistActivity target, View source) {
		super(target, source);

		this.target = target;

		target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
		target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
		target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
		target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
		// The button view is kept here so unbind can still remove its listener after the target's
		// field has been cleared.
		fabView = view;
		// DebouncingOnClickListener drops clicks that arrive right after one already handled, so a
		// quick double tap opens only one dialog.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCreatePlaylist();
			}
		});
		target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
		target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
		target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
		target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
		target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
	}

	@Override
	public void unbind() {
		SongToPlaylistActivity target = this.target;
		// Only one unbind is allowed: the first call clears target, and any later call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbarSongToPl = null;
		target.appBarSongToPl = null;
		target.rvSongToPlData = null;
		target.fabCreatePlaylist = null;
		target.llBannerBottom = null;
		target.container = null;
		target.llAdsContainerEmptySong = null;
		target.ivSongToPlNoPl = null;
		target.tvSongToPlNoPl = null;

		fabView.setOnClickListener(null);
		fabView = null;

		super.unbind();
	}
}
