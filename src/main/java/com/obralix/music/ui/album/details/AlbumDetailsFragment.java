/*
 * Displays the songs of the album handed to newInstance. The presenter is created in onCreate and
 * attached in onCreateView, and setupViews asks it to load the songs, both on open and on
 * pull-to-refresh. Results come back through showSongs, which refills the list that SongAdapter
 * shows. Taps on rows, the shuffle button and the more button pass that same list to MusicPlayer
 * or the song menu, so they act on what is on screen. When a load yields no songs, the fragment
 * leaves the screen.
 */
package com.obralix.music.ui.album.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an album's songs, opened from the album list. Leaves the screen by itself when the list
 * turns out empty.
 */
public class AlbumDetailsFragment extends BaseFragment implements AlbumDetailsView {

    RecyclerView rvAlbumDetail;
    View btnShuffleAll;
    SwipeRefreshLayout swipeRefreshAlbumDetail;
    TextView tvAlbumDetailTitle;

    private SortMenuPopup sortMenu;
    private SongPopupMenu songMenu;
    private SongAdapter songAdapter;
    private Album album;

    /**
     * SongAdapter is built on this list object in setupViews. It is cleared and refilled but never
     * replaced, so the adapter, play, shuffle and the song menu all see the current songs.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Context context;
    private AlbumDetailsPresenter presenter;

    /**
     * The album travels as a parcelable under the "data" key, which onCreateView reads back.
     */
    public static AlbumDetailsFragment newInstance(Album data) {
        Bundle b = new Bundle();
        b.putParcelable("data", data);
        AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Created here so that it exists before onCreateView attaches to it. The presenter's
        // constructor also registers it on the event bus.
        presenter = new AlbumDetailsPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached ahead of setupViews, because loadSongs does nothing while no view is attached.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_album_details, container, false);
        rvAlbumDetail = view.findViewById(R.id.rv_album_detail);
        swipeRefreshAlbumDetail = view.findViewById(R.id.swipe_refresh_album_detail);
        tvAlbumDetailTitle = view.findViewById(R.id.tv_album_detail_title);
        btnShuffleAll = view.findViewById(R.id.btn_shuft_list);
        btnShuffleAll.setOnClickListener(v -> shuffAllSong());
        view.findViewById(R.id.btn_sort_list).setOnClickListener(this::sortListSong);
        view.findViewById(R.id.ib_album_detail_back).setOnClickListener(v -> onBack());
        // Consumes clicks on the root so they do not reach the list beneath this fragment
        view.findViewById(R.id.root_container).setOnClickListener(v -> {
        });

        sortMenu = new SortMenuPopup(context);
        // Reads the album that newInstance stored. setupViews calls getAlbumName on it, so the
        // fragment needs an album in its arguments.
        album = getArguments().getParcelable("data");
        return view;
    }

    void sortListSong(View v) {
        sortMenu.showSortMenu(v, "SONG");
    }

    void shuffAllSong() {
        MusicPlayer.shufflePlay(songs, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public void setupViews() {
        songAdapter = new SongAdapter(context, songs, this);
        rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
        rvAlbumDetail.setAdapter(songAdapter);
        // The load runs asynchronously. The title set next does not wait for it, and the list
        // stays empty until showSongs runs.
        presenter.loadSongs(album);
        tvAlbumDetailTitle.setText(album.getAlbumName());
        // Pull-to-refresh reruns the same load. showSongs stops the spinner when the result
        // arrives.
        swipeRefreshAlbumDetail.setOnRefreshListener(() -> presenter.loadSongs(album));

        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSongs(List<Song> songs) {
        if (swipeRefreshAlbumDetail == null)
            return;
        // Stops the pull-to-refresh spinner when a refresh started this load.
        if (swipeRefreshAlbumDetail.isRefreshing())
            swipeRefreshAlbumDetail.setRefreshing(false);
        // The adapter holds this same list object, so it is refilled in place.
        this.songs.clear();
        if (songs != null)
            this.songs.addAll(songs);
        songAdapter.notifyDataSetChanged();

        // No songs left, for example after the album or its last song was deleted: goes back
        // after 250 ms, while still attached to an activity.
        if (this.songs.isEmpty() && isAdded()) {
            // A Handler made without a looper uses the current thread's looper. Here that is the
            // main thread, because showSongs is delivered there. isAdded is checked again because
            // the fragment may be removed during the 250 ms.
            new Handler().postDelayed(() -> {
                if (isAdded()) onBack();
            }, 250);
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // position indexes into the same list the adapter shows, so playback starts at the tapped
        // row.
        MusicPlayer.playList(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View v, Song song, int position) {
        // Created on the first tap and reused afterwards.
        if (songMenu == null)
            songMenu = new SongPopupMenu(context, getFragmentManager());
        songMenu.showSongMenu(v, song, position, songs);
    }

    void onBack() {
        // getActivity is null once the fragment is detached, which is why the delayed call in
        // showSongs checks isAdded first.
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops late load results and bus events from reaching this view. detachView also
        // unregisters the presenter from the event bus.
        presenter.detachView();
    }
}
