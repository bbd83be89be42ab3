/*
 * Wires the fragment's annotated fields and click handlers to the views of its inflated layout.
 * Each view is looked up by id and assigned to the fragment. Clickable views get a debounced
 * listener that calls the matching fragment method, and those views are kept so unbind can detach
 * their listeners. unbind nulls every field and reference, then hands off to the base binding, and
 * it throws if run a second time.
 */
package com.obralix.music.ui.playlist.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlaylistDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlaylistDetailsFragment target;

  private View sortButton;

  private View addButton;

  private View backButton;

  private View moreButton;

  private View rootContainer;

  public PlaylistDetailsFragment_ViewBinding(final PlaylistDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing view or one of the wrong type throws, and the quoted description names the field
    // in the error.
    target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
    target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.ivPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlDetailNoSong'", ImageView.class);
    // One view backs both a field and a click method, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_more, "field 'ivPlMore' and method 'onShowAlbumContextMenu'");
    target.ivPlMore = Utils.castView(view, R.id.ib_pl_detail_more, "field 'ivPlMore'", ImageView.class);
    moreButton = view;
    // The debouncing listener keeps a rapid double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowAlbumContextMenu();
      }
    });
    target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlDetailNoSong'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
    target.ivPlDetailAdd = Utils.castView(view, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
    addButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddSongToPlaylist();
      }
    });
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    // The sort button has no field. Its handler receives the clicked view, which the sort menu
    // uses as the popup anchor.
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    sortButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortListSong(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_back, "method 'onBack'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    rootContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment target = this.target;
    // target doubles as the already-cleared flag, since it is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlDetailTitle = null;
    target.rvPlDetail = null;
    target.swipeRefreshPlDetail = null;
    target.ivPlDetailNoSong = null;
    target.ivPlMore = null;
    target.tvPlDetailNoSong = null;
    target.ivPlDetailAdd = null;
    target.llAdsContainerEmptyPlDetail = null;

    // Removing the listeners stops the views from holding the fragment through them after
    // unbinding.
    moreButton.setOnClickListener(null);
    moreButton = null;
    addButton.setOnClickListener(null);
    addButton = null;
    sortButton.setOnClickListener(null);
    sortButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    rootContainer.setOnClickListener(null);
    rootContainer = null;

    // The base binding clears its own fields last.
    super.unbind();
  }
}
