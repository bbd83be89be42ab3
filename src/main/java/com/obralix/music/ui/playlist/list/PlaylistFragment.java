/*
 * Shows the user's playlists in a pull-to-refresh list with a search bar, a sort button, floating
 * add and smart-playlist actions borrowed from the host activity, and an empty state that can hold
 * a fallback ad. PlaylistPresenter is created and attached in onCreate. The fragment calls its
 * loadPlaylists and search methods, and the presenter answers through showPlaylists, which refills
 * the list the adapter holds by reference. Tapping a playlist adds a details fragment into a
 * container, and the floating menu stays hidden while that container is filled. View fields are
 * bound in onCreateView and are null again after onDestroyView.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.PopupMenuHelper;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {

  @BindView(R.id.rv_playlist)
  RecyclerView rvPlaylist;
  @BindView(R.id.swipe_refresh_playlist)
  SwipeRefreshLayout swipeRefreshPlaylist;
  @BindView(R.id.iv_no_data)
  ImageView ivPlaylistNoPlaylist;
  @BindView(R.id.tv_no_data)
  TextView tvPlaylistNoPlaylist;
  @BindView(R.id.ll_ads_container_empty)
  LinearLayout llAdsContainerEmptyPlaylist;

  @BindView(R.id.ib_song_search) ImageView ibPlayListSearch;
  @BindView(R.id.txt_search_title) TextView tvPlayListSearchTitle;
  @BindView(R.id.actv_song_search_track) AutoCompleteTextView actvPlayListSearch;
  @BindView(R.id.rl_song_search) RelativeLayout rlPlayListSearch;
  @BindView(R.id.box_search) View boxPlayListSearch;
  @BindView(R.id.btn_sort_list) View btnSortList;

  private View rootView;
  private Unbinder unbinder;
  private Context context;

  private PlaylistPresenter presenter;
  private PlaylistAdapter adapter;

  /**
   * Shared by reference with PlaylistAdapter. showPlaylists clears and refills this same list
   * instead of replacing it, so the adapter keeps seeing current data. onVisible also reads it to
   * decide on the empty-state ad.
   */
  private List<Playlist> playlists = new ArrayList<>();

  private MaterialDialog inputDialog;
  private SortMenuPopup sortHelper;
  /**
   * Set when a playlist is opened and cleared on back press. While it is set, onVisible forwards
   * to it instead of running the empty-state ad logic.
   */
  private PlaylistDetailsFragment detailsFragment;

  private PopupMenuHelper playlistPopupMenu;
  /**
   * The fragment's own copy of the typed text, set at once on every change. It only decides
   * whether the title shows a count; the presenter keeps a separate copy for filtering.
   */
  private String searchQuery = "";
  /**
   * Taken from MainActivity and left null under any other host, which is why setUserVisibleHint
   * checks it first.
   */
  private FloatingActionMenu fabMenu;

  public static PlaylistFragment newInstance() {
    Bundle args = new Bundle();

    PlaylistFragment fragment = new PlaylistFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();

    // The presenter is attached here, before any view exists; loadPlaylists returns early while
    // getView() is null, so attach must come before the first load.
    presenter = new PlaylistPresenter(context);
    presenter.attachView(this);

    sortHelper = new SortMenuPopup(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
    tvPlaylistNoPlaylist.setText(R.string.tab_playlist_no_playlist);
    // Floating actions are wired only under MainActivity. Each click handler also calls close(true) on
    // the menu after acting.
    if (isAdded() && getParentActivity() instanceof MainActivity) {
      fabMenu = ((MainActivity) getParentActivity()).fabCreatePlaylist;
      fabMenu.findViewById(R.id.fab_add_playlist).setOnClickListener(view -> {
        showAddPlaylistDialog();
        fabMenu.close(true);
      });
      // The icon mirrors the stored preference at creation: the hide icon while smart playlists
      // are shown and the show icon otherwise. The click handler flips the preference and the icon
      // together.
      if (AppPreferences.isSmartPlaylistShow(context)) {
        ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
            .setImageResource(R.drawable.ic_hide_playlist);
      } else {
        ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
            .setImageResource(R.drawable.ic_show_playlist);
      }
      fabMenu.findViewById(R.id.fab_smart_playlist).setOnClickListener(view -> {
        if (AppPreferences.isSmartPlaylistShow(context)) {
          AppPreferences.hideSmartPlaylist(context);
          ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
              .setImageResource(R.drawable.ic_show_playlist);
        } else {
          AppPreferences.showSmartPlaylist(context);
          ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
              .setImageResource(R.drawable.ic_hide_playlist);
        }
        // A reload is needed because the DAO query takes isSmartPlaylistShow as an argument, so
        // the list content changes with the toggle.
        presenter.loadPlaylists();
        fabMenu.close(true);
      });
    }

    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Hidden whenever the tab is not visible. On becoming visible it is shown only when the lookup
    // for fr_playlist_details returns null, so an open details fragment keeps it hidden.
    if (fabMenu != null) {
      if (!isVisibleToUser) {
        fabMenu.setVisibility(View.GONE);
      } else {
        if (getChildFragmentManager().findFragmentById(R.id.fr_playlist_details) == null) {
          fabMenu.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews();
  }

  private void setupViews() {
    tvPlayListSearchTitle.setText(R.string.title_search_playlist);
    actvPlayListSearch.setHint(R.string.title_search_playlist);

    // The adapter gets the same playlists list and this fragment as its action listener.
    adapter = new PlaylistAdapter(context, playlists, this);
    rvPlaylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    rvPlaylist.setAdapter(adapter);

    // Pull-to-refresh reloads from the database; showPlaylists stops the spinner when the result
    // arrives.
    swipeRefreshPlaylist.setOnRefreshListener(() -> presenter.loadPlaylists());

    // The first load runs only after the adapter is set, because showPlaylists notifies it.
    presenter.loadPlaylists();
    setupSearch();
  }

  private void setupSearch() {
    MusicUtils.toggleKeyboard(getActivity(), false);
    actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),
        PorterDuff.Mode.SRC_IN);
    // The text watcher already searches on each change. These five IME actions re-submit the
    // current text and hide the keyboard, and returning false leaves the default action handling
    // in place.
    actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH
          || actionId == EditorInfo.IME_ACTION_DONE
          || actionId == EditorInfo.IME_ACTION_GO
          || actionId == EditorInfo.IME_ACTION_NEXT
          || actionId == EditorInfo.IME_ACTION_SEND) {
        search(actvPlayListSearch.getText().toString());
        UtilsLib.showOrHideKeyboard(getParentActivity(), false);
        // Give the search field its focus back once the keyboard is hidden
        new Handler().postDelayed(() -> actvPlayListSearch.requestFocus(), 200);
      }
      return false;
    });
  }

  private void search(String query) {
    presenter.search(query);
  }

  /**
   * With nothing to sort, the sort button is hidden. Calling onVisible lets the ad logic decide
   * whether the empty container gets the fallback ad.
   */
  private void showEmptyState(boolean show) {
    if (show) {
      btnSortList.setVisibility(View.GONE);
      tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
      ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
      llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);

      onVisible();
    } else {
      btnSortList.setVisibility(View.VISIBLE);
      tvPlaylistNoPlaylist.setVisibility(View.GONE);
      ivPlaylistNoPlaylist.setVisibility(View.GONE);
      llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
    }
  }

  @Override
  public void onVisible() {
    super.onVisible();
    try {
      // All ad work sits inside try/catch blocks that only log, so a failure in ad display never
      // leaves onVisible.
      if (AppConfig.ADS_ENABLED && isVisible()) {
        // When a details fragment exists and passes its isAdded() check, visibility is forwarded to it
        // and the list's own empty-state ad is left alone.
        if (detailsFragment != null && detailsFragment.isAdded()) {
          detailsFragment.onVisible();
        } else if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {
          try {
            // The fallback ad replaces the empty-state image only when its view exists and is
            // VISIBLE; otherwise the image stays shown.
            if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null &&
                AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
              ivPlaylistNoPlaylist.setVisibility(View.GONE);
              AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptyPlaylist);
            } else {
              ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // ---------------------------------------------------- Playlist actions ----------------------------------------------------

  @Override
  public void showPlaylists(List<Playlist> playlistList) {
    // Ends a refresh started by the swipe gesture. Search and sort results arrive here too, so the
    // check avoids touching an idle indicator.
    if (swipeRefreshPlaylist.isRefreshing()) {
      swipeRefreshPlaylist.setRefreshing(false);
    }

    playlists.clear();
    // A null list from the presenter is treated as empty.
    if (playlistList != null) {
      playlists.addAll(playlistList);
    }
    notifyWhenLaidOut(rvPlaylist, adapter);

    // An empty result, from no playlists or from no search match, drops the count and shows the
    // empty state. A non-empty result adds the count only when no search text is set: five
    // playlists give "title (5)". During a search the title keeps its previous text.
    if (playlists.isEmpty()) {
      tvPlayListSearchTitle.setText(R.string.title_search_playlist);
      actvPlayListSearch.setHint(R.string.title_search_playlist);
      showEmptyState(true);
    } else {
      showEmptyState(false);
      if (TextUtils.isEmpty(searchQuery)) {
        tvPlayListSearchTitle.setText(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
        actvPlayListSearch.setHint(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
      }
    }
  }

  @Override
  public void openPlaylistDetails(Playlist playlist) {
    // The details fragment is built from the playlist id and added to fr_playlist_details under
    // the tag "PLAYLIST_DETAILS", with the floating menu hidden first.
    detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
    if (fabMenu != null) {
      fabMenu.setVisibility(View.GONE);
    }
    FragmentHelper.addFragment(detailsFragment, true, "PLAYLIST_DETAILS",
        getChildFragmentManager(), R.id.fr_playlist_details);
  }

  @Override
  public void showPlaylistMenu(View v, Playlist playlist, int position) {
    // The popup helper is created on first use and reused for every row.
    if (playlistPopupMenu == null) {
      playlistPopupMenu = new PopupMenuHelper(context);
    }
    playlistPopupMenu.show(v, playlist);
  }

  // ---------------------------------------------------- Actions ----------------------------------------------------

  @OnClick(R.id.btn_sort_list)
  void sortListPlayList() {
    // Shows the sort popup under the "PLAYLIST" key. The presenter reloads when it receives a
    // PLAYLIST_SORT event.
    sortHelper.showSortMenu(btnSortList, "PLAYLIST");
  }

  void showAddPlaylistDialog() {
    // Stops a second tap from stacking another dialog over one that is already showing.
    if (inputDialog != null && inputDialog.isShowing()) {
      return;
    }
    inputDialog = new MaterialDialog.Builder(context)
        .title(R.string.add_new_playlist_title)
        .cancelable(false)
        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        .input(context.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
        })
        .negativeText(R.string.msg_cancel)
        .onNegative((dialog, which) -> {
          UtilsLib.hideKeyboard(context, dialog.getInputEditText());
          dialog.dismiss();
        })
        .positiveText(R.string.msg_add)
        .autoDismiss(false)
        .onPositive((dialog, which) -> {
          // The name is trimmed, so "  Rock  " is stored as "Rock". An empty or taken name shows a
          // toast and returns without dismissing, leaving the input open for correction.
          String playlistName = dialog.getInputEditText().getText().toString().trim();

          if (playlistName.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
          }
          // The presenter ignores a favorite playlist with the same name, so such a name can still
          // be used.
          if (presenter.playlistNameExists(playlistName)) {
            MusicUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
          }
          // createPlaylist only saves through the DAO; this handler does not reload the list
          // itself.
          presenter.createPlaylist(playlistName);
          dialog.dismiss();
        })
        .build();
    // IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering the dialog in
    // landscape.
    inputDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    inputDialog.show();
  }

  @OnClick(R.id.btn_clear_search_text)
  void onCleaPlayListSearch() {
    // When the field has text, clearing it fires the text watcher, which searches "" and brings
    // back the full list. When it is already empty, the search bar collapses back to the title.
    if (actvPlayListSearch.getText() == null || actvPlayListSearch.getText().toString().isEmpty()) {
      tvPlayListSearchTitle.setVisibility(View.VISIBLE);
      rlPlayListSearch.setVisibility(View.GONE);
      ibPlayListSearch.setClickable(true);
      MusicUtils.toggleKeyboard(getActivity(), false);
    } else {
      actvPlayListSearch.setText(null);
    }
  }

  @OnClick({R.id.ib_song_search, R.id.txt_search_title})
  void onPlayListSearch() {
    // Toggles between the title and the input bar. The search icon is made unclickable while the
    // bar is open and made clickable again only by the clear handler.
    if (rlPlayListSearch.getVisibility() == View.GONE) {
      rlPlayListSearch.setVisibility(View.VISIBLE);
      actvPlayListSearch.requestFocus();
      MusicUtils.toggleKeyboard(getActivity(), true);
      tvPlayListSearchTitle.setVisibility(View.GONE);
      ibPlayListSearch.setClickable(false);
    } else {
      rlPlayListSearch.setVisibility(View.GONE);
      tvPlayListSearchTitle.setVisibility(View.VISIBLE);
      MusicUtils.toggleKeyboard(getActivity(), false);
    }
  }

  @OnTextChanged(R.id.actv_song_search_track)
  void onPlayListTextChanged(CharSequence cs, int start, int before, int count) {
    // Runs on every keystroke. It stores the text first so showPlaylists sees the current query
    // when deciding on the count.
    searchQuery = cs.toString();
    search(cs.toString());
  }

  @Override
  public synchronized boolean handleBackPress() {
    // The fragment's onDestroy() is called and the reference dropped before base handling, so onVisible
    // stops forwarding to a closed details fragment.
    if (detailsFragment != null) {
      detailsFragment.onDestroy();
      detailsFragment = null;
    }
    return super.handleBackPress();
  }

  @Override
  public void onDestroyView() {
    // unbind nulls every bound view field. detach unregisters the presenter from EventBus, so
    // change events no longer trigger reloads aimed at this view.
    super.onDestroyView();
    if (inputDialog != null && inputDialog.isShowing()) {
      inputDialog.dismiss();
    }
    unbinder.unbind();
    presenter.detachView();
  }
}
