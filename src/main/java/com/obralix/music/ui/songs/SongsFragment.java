/*
 * Screen listing the device's songs. A SongListPresenter created in onCreate does the loading and
 * searching and reports back through showSongs and hideRefreshing. The fragment keeps one song
 * list that it refills in place and shares with the SongAdapter. Swipe-to-refresh asks the
 * presenter to scan, and each change in the search box goes to the presenter as a query. An empty
 * result switches on the no-data views and, when ads are enabled, an ad slot. Taps play the list
 * from the tapped row or open the player, and onDestroyView detaches the presenter and unbinds the views.
 */
package com.obralix.music.ui.songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends BaseFragment implements SongListView {
    private Context context;
    /**
     * This is the same list object given to the adapter. It must be changed in place, never
     * replaced, or the adapter would keep showing the old one.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SortMenuPopup sortPopupMenu;
    private SongPopupMenu songPopupMenu;
    private SongListPresenter presenter;
    private SongAdapter adapter;

    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;

    @BindView(R.id.swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;

    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.ib_song_search)
    ImageView ibSongSearch;

    @BindView(R.id.txt_search_title)
    TextView txtSearchTitle;

    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;

    @BindView(R.id.rl_song_search)
    RelativeLayout rlSongSearch;

    @BindView(R.id.box_search)
    View boxSearch;

    @BindView(R.id.btn_sort_list)
    View btnSortList;

    @BindView(R.id.btn_shuft_list)
    View btnShuffleList;

    /**
     * Last text typed in the search box; while it is non-empty, showSongs leaves the search hint
     * alone.
     */
    private String searchQuery = "";
    private Unbinder unbinder;

    public static SongsFragment newInstance() {
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        // An empty Bundle is passed to setArguments; the fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and presenter must exist before onCreateView and onViewCreated, which use both.
        context = getContext();
        presenter = new SongListPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.attachView(this);
        View v = inflater.inflate(R.layout.fragment_songs, container, false);
        unbinder = ButterKnife.bind(this, v);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        // The sort popup is created along with the view, while the song popup is created lazily on
        // first use.
        sortPopupMenu = new SortMenuPopup(context);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before refreshSongs, because the presenter's answer arrives in
        // showSongs, which notifies the adapter.
        setupRecyclerView();
        refreshSongs();
    }

    public void refreshSongs() {
        // The spinner is turned on here and off in showSongs or hideRefreshing.
        swipeRefreshSongs.setRefreshing(true);
        presenter.loadSongs();
    }

    private void setupRecyclerView() {
        // Passing this as the listener selects the pressable row layout with a visible more
        // button.
        adapter = new SongAdapter(context, songs, this);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
        // A pull starts a media scan rather than a plain reload; the layout shows its own spinner
        // during the gesture.
        swipeRefreshSongs.setOnRefreshListener(() -> presenter.startScan());
        setupSearch();
        btnShuffleList.setVisibility(View.VISIBLE);
    }

    private void setupSearch() {
        MusicUtils.toggleKeyboard(getActivity(), false);
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

        actvSongSearchTrack.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these five keyboard actions runs the search with the current text, hides the
            // keyboard and gives focus back to the field 200 ms later.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                searchSongs(actvSongSearchTrack.getText().toString());
                UtilsLib.showOrHideKeyboard(getActivity(), false);
                new Handler().postDelayed(() -> actvSongSearchTrack.requestFocus(), 200);
            }
            // Returning false leaves the action unconsumed, so the default handling still runs.
            return false;
        });
    }

    public void searchSongs(String query) {
        // Results come back through showSongs.
        presenter.setSearchQuery(query);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            if (AppConfig.ADS_ENABLED) {
                // Only an empty list while isVisible() is true gets the ad; otherwise the views set by
                // setEmptyState stay as they are.
                if (songs.isEmpty() && isVisible()) {
                    // Show the ad in place of the empty-list image when it is ready
                    if (AdSlots.fallbackAdSlot != null && AdSlots.fallbackAdSlot.getAdView() != null &&
                            AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                        ivSongNoSong.setVisibility(View.GONE);
                        AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                    } else {
                        ivSongNoSong.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while showing the ad is passed to this handler instead of escaping.
            e.printStackTrace();
        }
    }

    /**
     * true shows the no-data views and hides sort and shuffle; false does the reverse.
     */
    private void setEmptyState(boolean emptyState) {
        if (emptyState) {
            btnSortList.setVisibility(View.GONE);
            btnShuffleList.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Called last so it can hide the image again when an ad is ready.
            onVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            btnShuffleList.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRefreshing() {
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
    }

    @Override
    public void showSongs(List<Song> songList) {
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
        // Refilled in place so the adapter's reference stays valid; a null list is treated as
        // empty.
        songs.clear();
        if (songList != null) songs.addAll(songList);
        adapter.notifyDataSetChanged();
        if (songs.isEmpty()) {
            setEmptyState(true);
            if (TextUtils.isEmpty(searchQuery)) {
                txtSearchTitle.setText(R.string.tab_song_search_hint);
                actvSongSearchTrack.setHint(R.string.tab_song_search_hint);
            }
        } else {
            setEmptyState(false);
            if (TextUtils.isEmpty(searchQuery)) {
                // With no query the count is appended. For example, 25 songs give the hint
                // followed by " (25)". While a query is typed, the hint is left unchanged.
                txtSearchTitle.setText(context.getString(R.string.tab_song_search_hint) + " (" + songs.size() + ")");
                actvSongSearchTrack.setHint(context.getString(R.string.tab_song_search_hint) + " (" + songs.size() + ")");
            }
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Open the player for the current song, otherwise start playing the list from this position
        if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
            Intent intent = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else {
            // songs holds only the rows on screen, so with a search active, playback runs through
            // the filtered results from this position.
            MusicPlayer.playList(songs, position, true);
        }
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        // Created on first use and reused for later taps.
        if (songPopupMenu == null)
            songPopupMenu = new SongPopupMenu(context, getChildFragmentManager());
        songPopupMenu.showSongMenu(view, song, position, songs);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong() {
        sortPopupMenu.showSortMenu(btnSortList, "SONG");
    }
    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong(){
        // Shuffles the list currently shown, which may be a search result.
        MusicPlayer.shufflePlay(songs,true);
    }
    @OnClick(R.id.btn_clear_search_text)
    void onClearBoxSearch() {
        // A first tap on clear empties the text, which fires onTextChanged and resets the query. A
        // tap on an already empty field closes the search box.
        if (actvSongSearchTrack.getText() == null || actvSongSearchTrack.getText().toString().isEmpty()) {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            MusicUtils.toggleKeyboard(getActivity(), false);
        } else actvSongSearchTrack.setText(null);
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onSearch() {
        if (rlSongSearch.getVisibility() == View.GONE) {
            // Opening the box shows the keyboard and makes the search icon unclickable until
            // onClearBoxSearch closes the box.
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            MusicUtils.toggleKeyboard(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            MusicUtils.toggleKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(value = R.id.actv_song_search_track,
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence text, int start, int before, int count) {
        // Runs on every change, including the setText(null) from onClearBoxSearch, which yields an
        // empty query.
        searchQuery = text.toString();
        searchSongs(searchQuery);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbind nulls the views that showSongs and
        // hideRefreshing touch.
        presenter.detachView();
        unbinder.unbind();
    }
}
