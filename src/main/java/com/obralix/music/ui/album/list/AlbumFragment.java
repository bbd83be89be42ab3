/*
 * Shows the album list screen: it loads albums through a presenter, displays them with
 * AlbumAdapter in a three-column grid or a list, and offers search, sorting, a popup menu per
 * album and a details screen. Presenter results arrive in showAlbums, which refills the one list
 * shared with the adapter and updates the empty state and the count in the title. When the list is
 * empty and ads are enabled, onVisible moves a fallback ad into the empty-state container. Views
 * are bound in onCreateView and released together with the presenter in onDestroyView.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.PopupMenuHelper;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.album.details.AlbumDetailsFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements AlbumView {

  @BindView(R.id.rv_albums) RecyclerView rvAlbums;
  @BindView(R.id.swipe_refresh_albums) SwipeRefreshLayout swipeRefreshAlbums;
  @BindView(R.id.iv_no_data) ImageView ivAlbumNoAlbum;
  @BindView(R.id.tv_no_data) TextView tvAlbumNoAlbum;
  @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptyAlbum;
  @BindView(R.id.ib_song_search) ImageView ibAlbumSearch;
  @BindView(R.id.txt_search_title) TextView tvAlbumSearchTitle;
  @BindView(R.id.actv_song_search_track) AutoCompleteTextView actvAlbumSearch;
  @BindView(R.id.rl_song_search) RelativeLayout rlAlbumSearch;
  @BindView(R.id.box_search) View boxAlbumSearch;
  @BindView(R.id.btn_sort_list) View btnSortList;

  private AlbumListPresenter presenter;
  private Unbinder unbinder;
  private Context context;
  private AlbumAdapter adapter;
  /**
   * Shared with the adapter; always change it in place, since assigning a new list would leave the
   * adapter showing the old one.
   */
  private List<Album> albums = new ArrayList<>();
  /**
   * Mirrors the search box text; while it is non-empty the title keeps its last count instead of
   * showing the filtered one.
   */
  private String searchQuery = "";
  /**
   * Set when an album's details are opened and cleared on back press; while set, onVisible hands
   * off to it.
   */
  private AlbumDetailsFragment detailsFragment;
  private SortMenuPopup sortHelper;
  private PopupMenuHelper albumMenu;

  public static AlbumFragment newInstance() {
    Bundle args = new Bundle();
    AlbumFragment fragment = new AlbumFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Creates the presenter and stores the context that initViews and the sort popup later rely on.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
    presenter = new AlbumListPresenter(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    presenter.attachView(this);
    View view = inflater.inflate(R.layout.fragment_albums, container, false);
    // The unbinder is kept so h can release these bindings.
    unbinder = ButterKnife.bind(this, view);
    ivAlbumNoAlbum.setImageResource(R.drawable.ic_no_album);
    tvAlbumNoAlbum.setText(R.string.tab_album_no_artist);
    sortHelper = new SortMenuPopup(context);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  private void initViews() {
    tvAlbumSearchTitle.setText(R.string.title_search_album);
    actvAlbumSearch.setHint(R.string.title_search_album);
    boolean isGridMode = AppPreferences.isGridAlbum(context);

    adapter = new AlbumAdapter(context, albums, this);
    rvAlbums.setLayoutManager(
        isGridMode ? new GridLayoutManager(context, 3) : new LinearLayoutManager(context));
    rvAlbums.setAdapter(adapter);
    adapter.setGridMode(isGridMode);
    // Initial load; pull to refresh runs the same load, and showAlbums stops the indicator.
    presenter.loadAlbums();
    swipeRefreshAlbums.setOnRefreshListener(() -> {
      presenter.loadAlbums();
    });
    setupSearch();
  }

  private void setupSearch() {
    MusicUtils.toggleKeyboard(getActivity(), false);
    actvAlbumSearch.getBackground()
        .setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
    // Any of these five editor actions submits the current text; other actions are ignored.
    actvAlbumSearch.setOnEditorActionListener((v, actionId, event) -> {
      boolean send = false;
      switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
        case EditorInfo.IME_ACTION_DONE:
        case EditorInfo.IME_ACTION_GO:
        case EditorInfo.IME_ACTION_NEXT:
        case EditorInfo.IME_ACTION_SEND:
          send = true;
          break;
      }
      if (send) {
        search(actvAlbumSearch.getText().toString());
        UtilsLib.showOrHideKeyboard(getParentActivity(), false);
        // Focus returns to the box 200 ms later, after the keyboard has been hidden.
        new Handler().postDelayed(() -> actvAlbumSearch.requestFocus(), 200);
      }
      // Returning false leaves the action unconsumed so the editor still applies its default
      // handling.
      return false;
    });
  }

  private void search(String query) {
    presenter.search(query);
  }

  private void showEmptyState(boolean show) {
    if (show) {
      btnSortList.setVisibility(View.GONE);
      tvAlbumNoAlbum.setVisibility(View.VISIBLE);
      ivAlbumNoAlbum.setVisibility(View.VISIBLE);
      llAdsContainerEmptyAlbum.setVisibility(View.VISIBLE);
      // Lets onVisible try to fill the empty-state container with an ad right away.
      onVisible();
    } else {
      btnSortList.setVisibility(View.VISIBLE);
      tvAlbumNoAlbum.setVisibility(View.GONE);
      ivAlbumNoAlbum.setVisibility(View.GONE);
      llAdsContainerEmptyAlbum.setVisibility(View.GONE);
    }
  }

  @Override public void onVisible() {
    super.onVisible();
    try {
      // Nothing happens unless ads are on and z returns true; any Exception from the ad handling
      // is caught below and not rethrown.
      if (AppConfig.ADS_ENABLED && isVisible()) {
        if (detailsFragment != null) {
          detailsFragment.onVisible();
        } else {

          // With no albums the placeholder image gives way to the fallback ad if its view exists
          // and is visible; otherwise the image stays shown.
          if (albums.isEmpty()) {
            //Show ads
            if (AdSlots.fallbackAdSlot.getAdView() != null
                && AdSlots.fallbackAdSlot.getAdView() != null
                && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
              ivAlbumNoAlbum.setVisibility(View.GONE);
              AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptyAlbum);
            } else {
              ivAlbumNoAlbum.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateEmptyState() {
    // Called only from showAlbums with a non-empty list, so there it always hides the empty state.
    if (albums.isEmpty()) {
      showEmptyState(true);
    } else {
      showEmptyState(false);
    }
  }

  @OnClick(R.id.btn_sort_list) void sortListAlbum() {
    // "ALBUM" tells the sort popup which list it sorts.
    sortHelper.showSortMenu(btnSortList, "ALBUM");
  }

  @Override public void showAlbums(List<Album> albumList) {
    // Ends a pull-to-refresh indicator once new data has arrived.
    if (swipeRefreshAlbums.isRefreshing()) {
      swipeRefreshAlbums.setRefreshing(false);
    }
    albums.clear();
    // A null result is treated like an empty one.
    if (albumList != null) {
      albums.addAll(albumList);
    }
    DebugLog.loge("mAlbumList: " + albums.size());
    // Notify before the empty checks so the RecyclerView matches the list being tested.
    adapter.notifyDataSetChanged();

    if (albums.isEmpty()) {
      if (TextUtils.isEmpty(searchQuery)) {
        tvAlbumSearchTitle.setText(R.string.title_search_album);
        actvAlbumSearch.setHint(R.string.title_search_album);
      }
      showEmptyState(true);
    } else {
      // Example: 12 albums and an empty query set the title and hint to the search-album text
      // followed by " (12)"; while a query is active they are left unchanged.
      if (TextUtils.isEmpty(searchQuery)) {
        tvAlbumSearchTitle.setText(
            context.getString(R.string.title_search_album) + " (" + albums.size() + ")");
        actvAlbumSearch.setHint(
            context.getString(R.string.title_search_album) + " (" + albums.size() + ")");
      }

      updateEmptyState();
    }
  }

  @Override public void setGridMode(boolean isGrid) {
    // Reattaching the adapter after the new layout manager makes the RecyclerView drop its item
    // views, and rows inflated at the next layout pass use the layout for isGrid set just below.
    rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(
        getContext()));
    rvAlbums.setItemAnimator(new DefaultItemAnimator());
    rvAlbums.setAdapter(adapter);
    adapter.setGridMode(isGrid);
  }

  @Override public void onAlbumMenuClick(Album album) {
    // Kept so onVisible and handleBackPress can reach the open details screen.
    detailsFragment = AlbumDetailsFragment.newInstance(album);
    FragmentHelper.addFragment(detailsFragment, true, "ALBUM_DETAILS", getChildFragmentManager(),
        R.id.fr_album_details);
  }

  @Override public void onAlbumClick(View anchorView, Album album, int position) {
    // The popup helper is created on first use and reused for later albums.
    if (albumMenu == null) {
      albumMenu = new PopupMenuHelper(context);
    }
    albumMenu.show(anchorView, album);
  }

  @OnClick(R.id.btn_clear_search_text) void onClearAlbumSearch() {
    // A first press clears the text, which runs a search for the empty query; a press on an empty
    // box closes the search bar.
    if (actvAlbumSearch.getText() == null || actvAlbumSearch.getText().toString().isEmpty()) {
      tvAlbumSearchTitle.setVisibility(View.VISIBLE);
      rlAlbumSearch.setVisibility(View.GONE);
      ibAlbumSearch.setClickable(true);
      MusicUtils.toggleKeyboard(getActivity(), false);
    } else {
      actvAlbumSearch.setText(null);
    }
  }

  @OnClick({ R.id.ib_song_search, R.id.txt_search_title }) void onAlbumSearch() {
    // Opening focuses the box, shows the keyboard and disables the search icon until the clear
    // button closes the bar; a second press just closes it.
    if (rlAlbumSearch.getVisibility() == View.GONE) {
      rlAlbumSearch.setVisibility(View.VISIBLE);
      actvAlbumSearch.requestFocus();
      MusicUtils.toggleKeyboard(getActivity(), true);
      tvAlbumSearchTitle.setVisibility(View.GONE);
      ibAlbumSearch.setClickable(false);
    } else {
      rlAlbumSearch.setVisibility(View.GONE);
      tvAlbumSearchTitle.setVisibility(View.VISIBLE);
      MusicUtils.toggleKeyboard(getActivity(), false);
    }
  }

  @OnTextChanged(R.id.actv_song_search_track) void onAlbumTextChanged(CharSequence s, int start,
      int before, int count) {
    // The query is stored before searching so showAlbums can tell a filtered result from the full
    // list.
    searchQuery = s.toString();
    search(s.toString());
  }

  @Override public synchronized boolean handleBackPress() {
    // Dropping the reference stops onVisible from delegating to a details screen that has been
    // closed.
    if (detailsFragment != null) {
      detailsFragment.onDestroy();
      detailsFragment = null;
    }
    return super.handleBackPress();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Bindings are released exactly once here; a second unbind would throw.
    unbinder.unbind();
    presenter.detachView();
  }
}
