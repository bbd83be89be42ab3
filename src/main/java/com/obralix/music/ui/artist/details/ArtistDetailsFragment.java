/*
 * Screen that lists the songs of one artist passed in through the fragment arguments. onCreate
 * builds the presenter, onCreateView attaches it, binds the views and reads the artist, and
 * onViewCreated wires the adapter and starts the first load. Results come back through showSongs.
 * The songs list is handed to the adapter and to the play, shuffle and menu actions, so showSongs
 * refills it in place rather than replacing it. An empty result closes the screen after a short
 * delay. onDestroyView unbinds the views and detaches the presenter.
 */
package com.obralix.music.ui.artist.details;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenuPopup;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailsFragment extends BaseFragment implements ArtistDetailsView {

    @BindView(R.id.rv_artist_detail)
    RecyclerView rvArtistDetail;
    @BindView(R.id.btn_shuft_list)
    View btnShuffleAll;
    @BindView(R.id.swipe_refresh_artist_detail)
    SwipeRefreshLayout swipeRefreshArtistDetail;
    @BindView(R.id.tv_artist_detail_title)
    TextView tvArtistDetailTitle;

    private SortMenuPopup sortMenu;
    private SongPopupMenu songMenu;
    private Unbinder unbinder;
    private Artist artist;

    /**
     * Shared song list, refilled in place by showSongs and passed to the adapter and to the
     * playback and menu calls.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Context context;
    private ArtistDetailsPresenter presenter;
    private SongAdapter songAdapter;

    /**
     * The artist is stored as a Parcelable under "data" and read back in onCreateView, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static ArtistDetailsFragment newInstance(Artist data) {
        Bundle b = new Bundle();
        b.putParcelable("data", data);
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new ArtistDetailsPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached before any load, because loadSongs returns early when no view is attached.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_artist_details, container, false);
        unbinder = ButterKnife.bind(this, view);

        sortMenu = new SortMenuPopup(context);
        // Requires the "data" entry that newInstance writes; setupViews later dereferences this
        // artist.
        artist = getArguments().getParcelable("data");
        return view;
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View v) {
        sortMenu.showSortMenu(v, "SONG");
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        MusicPlayer.shufflePlay(songs, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public void setupViews() {
        // The adapter is created over the same songs list that showSongs later fills and then
        // notifies.
        songAdapter = new SongAdapter(context, songs, this);
        rvArtistDetail.setLayoutManager(new LinearLayoutManager(context));
        rvArtistDetail.setAdapter(songAdapter);
        // Loading starts after the adapter is attached, because results are delivered later on the
        // main thread into that adapter.
        presenter.loadSongs(artist);
        tvArtistDetailTitle.setText(artist.getArtistName());
        // Pull to refresh reloads the same artist, and showSongs turns the spinner off when the
        // result arrives.
        swipeRefreshArtistDetail.setOnRefreshListener(() -> presenter.loadSongs(artist));

        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSongs(List<Song> songs) {
        if (swipeRefreshArtistDetail.isRefreshing())
            swipeRefreshArtistDetail.setRefreshing(false);
        // Cleared even when songs is null, so a null result shows an empty list.
        this.songs.clear();
        if (songs != null)
            this.songs.addAll(songs);
        songAdapter.notifyDataSetChanged();

        // With no songs left, the screen backs out 250 ms later. isAdded is checked again inside
        // the callback because the fragment may have been removed during the delay.
        if (this.songs.isEmpty() && isAdded()) {
            new Handler().postDelayed(() -> {
                if (isAdded())
                    ArtistDetailsFragment.this.onBack();
            }, 250);
        }
    }


    @Override
    public void onSongClick(Song mSong, int position) {
        // Plays the whole shared list, starting at the tapped position.
        MusicPlayer.playList(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View v, Song mSong, int position) {
        // The song menu is created on first use and then reused for later taps.
        if (songMenu == null)
            songMenu = new SongPopupMenu(context, getFragmentManager());
        songMenu.showSongMenu(v, mSong, position, songs);
    }

    @OnClick(R.id.ib_artist_detail_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    /**
     * Empty handler; the binding still installs a click listener on root_container that calls it.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    @Override
    public void onDestroyView() {
        // Views are unbound and then the presenter is detached, which also unregisters it from the
        // event bus.
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }
}
