/*
 * Connects PlaylistFragment's annotated fields and handlers to views in the inflated layout. The
 * constructor looks up each id and stores it in the fragment's field. It attaches debounced click
 * listeners for search, sort and clear, plus a text watcher that forwards onTextChanged to
 * onPlayListTextChanged. The views that carry listeners are also kept here, so unbind can detach
 * exactly those listeners. unbind may run only once; it nulls the fragment's view fields, which is
 * why later fragment code must expect nulls.
 */
package com.obralix.music.ui.playlist.list;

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

public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlaylistFragment fragment;

  private View viewSearchInput;
  private TextWatcher searchInputTextWatcher;
  private View viewSearchButton;
  private View viewSearchTitle;
  private View viewSortList;
  private View viewClearSearch;

  public PlaylistFragment_ViewBinding(PlaylistFragment fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    View view;
    // findRequiredViewAsType throws when an id is missing or the view has the wrong type. The
    // quoted string names the field in that error.
    fragment.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
    fragment.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    fragment.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlaylistNoPlaylist'", ImageView.class);
    fragment.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlaylistNoPlaylist'", TextView.class);
    fragment.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
    // Both ib_song_search and txt_search_title call onPlayListSearch, so tapping either the icon
    // or the title toggles the search bar.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
    fragment.ibPlayListSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibPlayListSearch'", ImageView.class);
    viewSearchButton = view;
    // DebouncingOnClickListener collapses rapid repeated taps into one doClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
    fragment.tvPlayListSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
    viewSearchTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
    fragment.actvPlayListSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
    viewSearchInput = view;
    // Only onTextChanged forwards to the fragment. The instance is kept in a field so unbind can
    // remove this same watcher.
    searchInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.onPlayListTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchInputTextWatcher);
    fragment.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
    // Bound as a plain View with no listener.
    fragment.boxPlayListSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxPlayListSearch'");
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
    fragment.btnSortList = view;
    viewSortList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.sortListPlayList();
      }
    });
    // The clear button is bound only for its click handler; it has no fragment field.
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onCleaPlayListSearch'");
    viewClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onCleaPlayListSearch();
      }
    });
  }

  @Override
  public void unbind() {
    // Taking a local copy and nulling the field makes a second unbind throw instead of running the
    // teardown twice.
    PlaylistFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.fragment = null;

      fragment.rvPlaylist = null;
      fragment.swipeRefreshPlaylist = null;
      fragment.ivPlaylistNoPlaylist = null;
      fragment.tvPlaylistNoPlaylist = null;
      fragment.llAdsContainerEmptyPlaylist = null;
      fragment.ibPlayListSearch = null;
      fragment.tvPlayListSearchTitle = null;
      fragment.actvPlayListSearch = null;
      fragment.rlPlayListSearch = null;
      fragment.boxPlayListSearch = null;
      fragment.btnSortList = null;

      // Listeners are removed from the stored views so those views no longer call into the
      // fragment.
      viewSearchButton.setOnClickListener(null);
      viewSearchButton = null;
      viewSearchTitle.setOnClickListener(null);
      viewSearchTitle = null;
      ((TextView) viewSearchInput).removeTextChangedListener(searchInputTextWatcher);
      searchInputTextWatcher = null;
      viewSearchInput = null;
      viewSortList.setOnClickListener(null);
      viewSortList = null;
      viewClearSearch.setOnClickListener(null);
      viewClearSearch = null;

      // The base bindings are cleared last, after this class has released its own.
      super.unbind();
    }
  }
}
