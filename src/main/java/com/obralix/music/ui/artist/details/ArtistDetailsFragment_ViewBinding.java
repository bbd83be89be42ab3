/*
 * Binds the artist details fragment's views and click handlers to its layout. The constructor lets
 * the base binding run first, then looks up each required view by id, assigns the fragment's
 * fields and installs DebouncingOnClickListener instances that forward to its handlers. The
 * clickable views are also kept here so unbind can remove their listeners. unbind works only once:
 * it clears the target reference, nulls the fragment's fields, detaches every listener and finally
 * calls the base unbind.
 */
package com.obralix.music.ui.artist.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class ArtistDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind; a null value means the bindings were already released.
   */
  private ArtistDetailsFragment target;

  private View shuffleAllView;

  private View sortListView;

  private View backView;

  private View rootContainerView;

  public ArtistDetailsFragment_ViewBinding(final ArtistDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvArtistDetail = Utils.findRequiredViewAsType(source, R.id.rv_artist_detail, "field 'rvArtistDetail'", RecyclerView.class);
    target.swipeRefreshArtistDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_artist_detail, "field 'swipeRefreshArtistDetail'", SwipeRefreshLayout.class);
    target.tvArtistDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_artist_detail_title, "field 'tvArtistDetailTitle'", TextView.class);
    // btn_shuft_list is both a bound field and a click target, so it is stored on the fragment and
    // also kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
    target.btnShuffleAll = view;
    shuffleAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    // The sort, back and root views are only click targets, kept here just so their listeners can
    // be cleared later.
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    sortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the sort handler receives the clicked view, which it passes on as the popup anchor.
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_artist_detail_back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    rootContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ArtistDetailsFragment target = this.target;
    // A second unbind throws instead of running again on already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvArtistDetail = null;
    target.swipeRefreshArtistDetail = null;
    target.tvArtistDetailTitle = null;
    target.btnShuffleAll = null;

    shuffleAllView.setOnClickListener(null);
    shuffleAllView = null;
    sortListView.setOnClickListener(null);
    sortListView = null;
    backView.setOnClickListener(null);
    backView = null;
    rootContainerView.setOnClickListener(null);
    rootContainerView = null;

    super.unbind();
  }
}
