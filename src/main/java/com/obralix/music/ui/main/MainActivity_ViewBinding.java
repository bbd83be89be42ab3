/*
 * Wires MainActivity's annotated fields to views in its layout and routes taps on the loading
 * overlay to its empty click handler; unbind clears all of this again.
 */
package com.obralix.music.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MainActivity target;

  private View progressLoadingView;

  /**
   * The base binding runs first for inherited fields. Each required lookup throws if the id is
   * missing or the view has the wrong type, so the layout and the fields must agree.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mainScreen = Utils.findRequiredView(source, R.id.main_screen, "field 'mainScreen'");
    target.pagerTab = Utils.findRequiredViewAsType(source, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
    target.pagerMain = Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'", ViewPager.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    target.rlSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'rlSplash'", RelativeLayout.class);
    // The overlay is fetched once for both the field and the click binding and kept in
    // progressLoadingView, so unbind can detach its listener.
    View view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    progressLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClickProgress();
      }
    });
    target.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionMenu.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScreen = null;
    target.pagerTab = null;
    target.pagerMain = null;
    target.llBannerBottom = null;
    target.frPlayerControls = null;
    target.rlSplash = null;
    target.mProgressLoading = null;
    target.fabCreatePlaylist = null;
    target.appBarLayout = null;

    // The overlay's listener calls into target, so it is removed along with the fields.
    progressLoadingView.setOnClickListener(null);
    progressLoadingView = null;

    super.unbind();
  }
}
