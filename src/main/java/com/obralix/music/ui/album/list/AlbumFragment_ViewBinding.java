/*
 * Connects AlbumFragment's annotated fields and handlers to the inflated layout: it looks up each
 * view, stores it on the fragment, and attaches click listeners and a text watcher that call back
 * into the fragment. The views that carry listeners are also kept here so unbind can detach them.
 * unbind reverses all of this and then lets BaseFragment_ViewBinding release its own bindings; it
 * may run only once.
 */
package com.obralix.music.ui.album.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind, which marks the binding as already cleared.
   */
  private AlbumFragment target;

  private View searchButtonView;
  private View titleView;
  private View searchEditView;
  private TextWatcher searchTextWatcher;
  private View sortButtonView;
  private View clearButtonView;

  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    // The base binding runs first, so the base fragment's fields are set before this class adds
    // its own.
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw with the field name in the message if the layout lacks the id, so a
    // layout mismatch shows up at bind time.
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_albums, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
    target.ivAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivAlbumNoAlbum'", ImageView.class);
    target.tvAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvAlbumNoAlbum'", TextView.class);
    target.llAdsContainerEmptyAlbum = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyAlbum'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
    target.ibAlbumSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibAlbumSearch'", ImageView.class);
    searchButtonView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onAlbumSearch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
    target.tvAlbumSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
    titleView = view;
    // The title is a second entry point to the same search toggle as the icon.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
    target.actvAlbumSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
    searchEditView = view;
    // Only onTextChanged is forwarded, so the fragment searches on every edit of the box,
    // including the clear that sets the text to null.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAlbumTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlAlbumSearch'", RelativeLayout.class);
    target.boxAlbumSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxAlbumSearch'");
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListAlbum'");
    target.btnSortList = view;
    sortButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListAlbum();
      }
    });
    // The clear button gets a listener but no field on the fragment.
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearAlbumSearch'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAlbumSearch();
      }
    });
  }

  @Override public void unbind() {
    AlbumFragment target = this.target;
    // target is cleared first, so a second call fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAlbums = null;
    target.swipeRefreshAlbums = null;
    target.ivAlbumNoAlbum = null;
    target.tvAlbumNoAlbum = null;
    target.llAdsContainerEmptyAlbum = null;
    target.ibAlbumSearch = null;
    target.tvAlbumSearchTitle = null;
    target.actvAlbumSearch = null;
    target.rlAlbumSearch = null;
    target.boxAlbumSearch = null;
    target.btnSortList = null;

    // Each listener is removed from the view it was put on, so these views stop calling into the
    // fragment.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    ((TextView)searchEditView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchEditView = null;
    sortButtonView.setOnClickListener(null);
    sortButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;

    // The base class unbinds last, after this class's fields and listeners are gone.
    super.unbind();
  }
}
