/*
 * Wires SongsFragment to its layout. The constructor looks up every bound view by id, stores it in
 * the fragment's fields, and attaches listeners that call the fragment's handler methods. Views
 * that carry a listener are also kept here so unbind can detach them. unbind nulls the fragment's
 * fields, removes the listeners and then lets the base binding clear its own part. It must run
 * exactly once, and afterwards the fragment's view fields are null.
 */
package com.obralix.music.ui.songs;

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

public class SongsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SongsFragment target;

  /**
   * Views with listeners, kept only so unbind can remove those listeners.
   */
  private View viewSongSearch;

  private View viewSearchTitle;

  private View viewSearchTrack;

  /**
   * Held so that the same watcher instance can be passed to removeTextChangedListener in unbind.
   */
  private TextWatcher searchTrackTextWatcher;

  private View viewSortList;

  private View viewShuffleList;

  private View viewClearSearchText;

  public SongsFragment_ViewBinding(final SongsFragment target, View source) {
    // The base binding fills the fields declared by the base fragment first.
    super(target, source);

    this.target = target;

    View view;
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
    target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_songs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    // findRequiredView throws if the id is absent; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibSongSearch' and method 'onSearch'");
    target.ibSongSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibSongSearch'", ImageView.class);
    viewSongSearch = view;
    // DebouncingOnClickListener is ButterKnife's click wrapper that drops a further click arriving
    // before the main thread has handled the current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    // The search title and the search icon both route to onSearch.
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'txtSearchTitle' and method 'onSearch'");
    target.txtSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'txtSearchTitle'", TextView.class);
    viewSearchTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvSongSearchTrack' and method 'onTextChanged'");
    target.actvSongSearchTrack = Utils.castView(view, R.id.actv_song_search_track, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
    viewSearchTrack = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing.
    searchTrackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTrackTextWatcher);
    target.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlSongSearch'", RelativeLayout.class);
    // boxSearch is bound as a plain View with no cast.
    target.boxSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxSearch'");
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListSong'");
    target.btnSortList = view;
    viewSortList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleList' and method 'shuffAllSong'");
    target.btnShuffleList = view;
    viewShuffleList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    // The clear button has only a method binding, so no fragment field is set for it.
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearBoxSearch'");
    viewClearSearchText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBoxSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SongsFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // The fields are nulled before the listeners are removed; removal only uses the view
    // references held in this class.
    target.rvSongs = null;
    target.swipeRefreshSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.ibSongSearch = null;
    target.txtSearchTitle = null;
    target.actvSongSearchTrack = null;
    target.rlSongSearch = null;
    target.boxSearch = null;
    target.btnSortList = null;
    target.btnShuffleList = null;

    viewSongSearch.setOnClickListener(null);
    viewSongSearch = null;
    viewSearchTitle.setOnClickListener(null);
    viewSearchTitle = null;
    ((TextView) viewSearchTrack).removeTextChangedListener(searchTrackTextWatcher);
    searchTrackTextWatcher = null;
    viewSearchTrack = null;
    viewSortList.setOnClickListener(null);
    viewSortList = null;
    viewShuffleList.setOnClickListener(null);
    viewShuffleList = null;
    viewClearSearchText.setOnClickListener(null);
    viewClearSearchText = null;

    // The base binding is cleared last, after this class has released everything it set.
    super.unbind();
  }
}
