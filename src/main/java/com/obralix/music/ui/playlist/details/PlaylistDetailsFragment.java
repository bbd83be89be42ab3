/*
 * Shows the songs of one playlist, chosen by the id passed through newInstance. That id may also
 * be one of the built-in lists: -1 recently played, -2 most played, -3 recently added. onCreate
 * reads the id and attaches the presenter, onCreateView binds the views, and onViewCreated sets up
 * the adapter and asks the presenter to load. The presenter answers through onPlaylistLoaded,
 * which refills the shared songs list that the adapter, playback, shuffle and the song menu all
 * read. A popup menu offers shuffle and a save-as-copy dialog, and onDestroyView closes the
 * dialog, unbinds the views and detaches the presenter, in that order.
 */
package com.obralix.music.ui.playlist.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailsFragment extends BaseFragment implements PlaylistDetailsView {
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.iv_no_data)
    ImageView ivPlDetailNoSong;
    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;
    private Unbinder unbinder;
    private Context context;

    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced. Otherwise the adapter would keep showing the old list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private MaterialDialog newPlaylistDialog;
    private PlaylistDetailsPresenter presenter;
    private GreenDAOHelper daoHelper;
    /**
     * Set on each load and used to prefill the copy dialog; it stays null until the first load
     * arrives.
     */
    private String playlistName;
    private long playlistId;
    private SongPopupMenu songContextMenu;
    private SortMenuPopup sortMenu;
    private PopupWindow popupWindow;
    private SongAdapter adapter;

    /**
     * The "playlistId" key must match the one onCreate reads. A fragment made without this factory
     * has no arguments and fails in onCreate.
     */
    public static PlaylistDetailsFragment newInstance(long playlistId) {
        Bundle bundle = new Bundle();
        bundle.putLong("playlistId", playlistId);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        playlistId = getArguments().getLong("playlistId");
        presenter = new PlaylistDetailsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_playlist_details, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        sortMenu = new SortMenuPopup(context);
        // Used only for user playlists in onPlaylistLoaded. Built-in ids are read from history or
        // the loaders instead.
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        ivPlDetailNoSong.setImageResource(R.drawable.ic_no_song);
        tvPlDetailNoSong.setText(R.string.tab_pl_detail_no_song);
        return contentView;
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View view) {
        // The clicked sort button is the popup's anchor, and "SONG" picks the song sort options.
        sortMenu.showSortMenu(view, "SONG");
    }

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupList();
}

    public void setupList() {
        adapter = new SongAdapter(context, songs, this);
        adapter.setSelectedSongId(playlistId);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(adapter);
        // The first load and every swipe-to-refresh reload the same id. onPlaylistLoaded stops the
        // refresh spinner.
        presenter.loadPlaylist(playlistId);
        swipeRefreshPlDetail.setOnRefreshListener(() -> {
            presenter.loadPlaylist(playlistId);
        });
        // Built-in playlists (recently played, most played, recently added) cannot take new songs
        if (playlistId == -1L || playlistId == -2L || playlistId == -3L) {
            ivPlDetailAdd.setVisibility(View.GONE);
        }
    }

    private void showNewPlaylistDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        // The input is prefilled as lbl_copy_of followed by a space and the current name.
        if (newPlaylistDialog == null || !newPlaylistDialog.isShowing()) {
            String prefix = context.getString(R.string.lbl_copy_of);
            String inputPrefill = prefix + " " + playlistName;
            String hint = context.getString(R.string.add_new_playlist_hint);
            newPlaylistDialog = new MaterialDialog.Builder(context)
                    .title(R.string.add_new_playlist_title)
                    .cancelable(false)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                    .input(hint, inputPrefill, (dialog, input) -> {
                    })
                    .negativeText(R.string.msg_cancel)
                    .onNegative((dialog, which) -> {
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    })
                    .positiveText(R.string.msg_add)
                    .autoDismiss(false)
                    .onPositive((dialog, which) -> {
                        String playlistName = dialog.getInputEditText().getText()
                                .toString().trim();
                        if (playlistName.isEmpty()) {
                            MusicUtils.showToast(context, R.string.msg_playlist_name_empty);
                        } else if (presenter.isPlaylistNameExists(playlistName)) {
                            MusicUtils.showToast(context, R.string.msg_playlist_name_exist);
                        } else {
                            presenter.createPlaylist(playlistName);
                            dialog.dismiss();
                        }
                    })
                    .build();
            newPlaylistDialog.show();
        }
    }

    @SuppressLint("RestrictedApi")
    private void showPlaylistMenu() {
        // The previous popup is closed before the field is overwritten, so no popup is left open
        // without a reference.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View popupMenuView = inflater.inflate(R.layout.popup_playlist, null);
        // showPopup assigns popupWindow, which the click handlers below dismiss, so it must run
        // before any of them can fire.
        showPopup(ivPlMore, popupMenuView);
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        popupMenuView.findViewById(R.id.menu_shuffle_all).setBackgroundResource(colors.background);
        popupMenuView.findViewById(R.id.menu_shuffle_all).setOnClickListener(view -> {
            popupWindow.dismiss();
            // Shuffles whatever list is currently shown, including an empty one.
            MusicPlayer.shufflePlay(songs, true);
        });
        popupMenuView.findViewById(R.id.menu_save_as).setBackgroundResource(colors.background);
        popupMenuView.findViewById(R.id.menu_save_as).setOnClickListener(view -> {
            popupWindow.dismiss();
            showNewPlaylistDialog();
        });
    }

    /**
     * The popup is focusable, and the transparent background drawable lets touches outside dismiss
     * it. Its position depends on the anchor's rectangle on screen. If the anchor's top lies above
     * 4 one-item popup heights plus the anchor's height, the popup opens below the anchor;
     * otherwise it opens above. For example, with a 48px item, a 40px anchor and a top of 100, 100
     * < 192 + 40, so it opens below at y = bottom 140 minus the arrow size. In both cases it sits
     * half the anchor's width in from the right edge.
     */
    private void showPopup(View anchorView, View contentView) {
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // getDimension returns pixels, so these thresholds are in pixels despite their names.
        int displayTopDp = 4 * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int arrowThresholdDp = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        if (anchorRect.top < displayTopDp + anchorView.getHeight()) {
            // Show below
            int yOffsetBelow = anchorRect.bottom - arrowThresholdDp;
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth() / 2, yOffsetBelow);
        } else {
            // Show above
            int yOffsetAbove = displaymetrics.heightPixels - anchorRect.top - arrowThresholdDp;
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, anchorView.getWidth() / 2, yOffsetAbove);
        }
    }

    /**
     * When e is true, the empty text, image and ad container are shown, and onVisible then decides
     * whether a banner replaces the image.
     */
    private void updateEmptyView(boolean e) {
        if (e) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when ads are on, the list is empty and the fragment is visible. If the shared
     * fallback ad view exists and is visible, the banner goes into the empty container and the
     * image is hidden; otherwise the image is shown. Any exception is printed and swallowed, so ad
     * failures never break the screen.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        try {
            if (AppConfig.ADS_ENABLED && songs.isEmpty() && isVisible()) {
                if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                    ivPlDetailNoSong.setVisibility(View.GONE);
                    AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptyPlDetail);
                } else {
                    ivPlDetailNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The spinner is stopped even when the playlist is null. In that case the list keeps its
     * previous songs, and the empty state is recomputed from them.
     */
    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        if (playlist != null) {
            playlistName = playlist.getShowedPlaylistName();
            tvPlDetailTitle.setText(playlist.getShowedPlaylistName());
            songs.clear();
            List<Song> getListFromPlaylist;
            // The songs are reread here rather than taken from the playlist object, so the current
            // sort preference is applied. A null id would throw when it is unboxed.
            if (playlist.getId().longValue() == -1L) {
                SongSort sortBy = AppPreferences.getSongSort(context);
                boolean isAsc = AppPreferences.isSongSortAscending(context);
                getListFromPlaylist = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(sortBy, isAsc);
            } else if (playlist.getId().longValue() == -2L) {
                getListFromPlaylist = MostPlayedSongLoader.getSongs(context);
                // Most played and recently added come from loaders with no sort argument, so they
                // are sorted here in place with the saved song sort.
                sortSongs(getListFromPlaylist, AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
            } else if (playlist.getId().longValue() == -3L) {
                getListFromPlaylist = RecentlyAddedSongLoader.getSongs(context);
                sortSongs(getListFromPlaylist, AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context));
            } else {
                SongSort sortBy = AppPreferences.getSongSort(context);
                boolean isAsc = AppPreferences.isSongSortAscending(context);
                getListFromPlaylist = daoHelper.getSongListOfPlaylist(playlist.getId(), sortBy, isAsc);
            }
            // A null source list counts as empty, so the empty view shows instead of a crash.
            if (getListFromPlaylist == null) {
                getListFromPlaylist = new ArrayList<>();
            }
            songs.addAll(getListFromPlaylist);
            adapter.notifyDataSetChanged();
        }
        if (songs.isEmpty()) {
            updateEmptyView(true);
        } else {
            updateEmptyView(false);
        }
    }

    /**
     * Sorts in place, so the loader's list must be mutable. A null title throws; null album and
     * artist names sort as empty.
     * A sort type not listed here leaves every pair equal, and the stable sort then keeps the
     * original order.
     */
    private void sortSongs(List<Song> songList, SongSort sortType, boolean isAsc) {
        Collections.sort(songList, (o1, o2) -> {
            // res is positive when o1 ranks after o2 by the chosen key.
            long res = 0;
            if (sortType == SongSort.NAME) {
                res = o1.title.compareTo(o2.title);
            } else if (sortType == SongSort.ALBUM) {
                res = GreenDAOHelper.compareName(o1.albumName, o2.albumName);
            } else if (sortType == SongSort.ARTIST) {
                res = GreenDAOHelper.compareName(o1.artistName, o2.artistName);
            } else if (sortType == SongSort.DURATION) {
                res = o1.duration - o2.duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                res = o1.dateModified - o2.dateModified;
            }
            // if ascending order, flip the results
            if (isAsc)
                res = ((res < 0) ? 1 : ((res > 0) ? -1 : 0));
            return res > 0 ? -1 : (res < 0 ? 1 : 0);// Swap 1 and -1 for descending order
        });
    }

    /**
     * After the copy is confirmed, the screen closes through the same path as the back button.
     */
    @Override
    public void onPlaylistCopied() {
        MusicUtils.showToast(context, R.string.msg_playlist_copy_ok);
        onBack();
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Playback starts at the tapped row over the whole current list.
        MusicPlayer.playList(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View anchorView, Song menuItem, int position) {
        // The menu is built once, then reused, and always given the current list.
        if (songContextMenu == null) {
            songContextMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songContextMenu.showSongMenu(anchorView, menuItem, position, songs);
    }

    /**
     * The empty handler makes the root clickable, so taps on blank areas are consumed here and do
     * not reach views underneath.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack() {
        // getActivity() must not be null here, which holds only while the fragment is attached.
        Activity activity = getActivity();
        activity.onBackPressed();
        // Only the main screen has the playlist menu button to show again.
        if (activity instanceof MainActivity)
            ((MainActivity) activity).fabCreatePlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * The button is hidden for the built-in ids in setupList, so only user playlists reach this.
     */
    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, PlaylistAddSongActivity.class);
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    @OnClick(R.id.ib_pl_detail_more)
    void onShowAlbumContextMenu() {
        showPlaylistMenu();
    }

    /**
     * Unbinding clears the view fields, so no presenter callback may reach them after this. The
     * presenter is detached here for that reason, which also unregisters it from the event bus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed before unbinding, so it cannot outlive the views it was built for.
        if (newPlaylistDialog != null && newPlaylistDialog.isShowing()) {
            newPlaylistDialog.dismiss();
        }
        // The views must be unbound only once, because the binding throws if it is cleared twice.
        unbinder.unbind();
        presenter.detachView();
    }

}
