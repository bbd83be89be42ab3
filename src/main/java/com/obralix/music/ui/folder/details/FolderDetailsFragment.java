/*
 * Shows the songs of one folder, identified by a path passed in the arguments, with shuffle, sort,
 * a per-song menu and pull-to-refresh. The presenter looks the folder up by path and calls
 * showFolder. showFolder reads the folder's songs from the database in the saved sort order and
 * refills the shared songs list. Playback and the song menu take that same list, so positions from
 * the adapter line up with it. When the folder turns out empty, the fragment goes back on its own
 * after a short delay.
 */
package com.obralix.music.ui.folder.details;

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
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class FolderDetailsFragment extends BaseFragment implements FolderDetailsView {
    @BindView(R.id.tv_folder_detail_title)
    TextView tvFolderDetailTitle;

    @BindView(R.id.rv_folder_detail)
    RecyclerView rvFolderDetail;

    @BindView(R.id.btn_shuft_list)
    View btnShuffleAll;

    @BindView(R.id.swipe_refresh_folder_detail)
    SwipeRefreshLayout swipeRefreshFolderDetail;

    private Context context;
    private FolderDetailsPresenter presenter;
    private GreenDAOHelper daoHelper;
    private SongPopupMenu songMenuHelper;
    private SortMenuPopup sortHelper;
    private Unbinder binding;
    private SongAdapter songAdapter;

    /**
     * This list object is passed to the adapter, to playback and to the song menu.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private String folderPath;

    public static FolderDetailsFragment newInstance(String folderPath) {
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The "folderPath" key must match the one newInstance writes. Without newInstance
        // getArguments can be null.
        folderPath = getArguments().getString("folderPath");
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        presenter = new FolderDetailsPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attaching here and detaching in onDestroyView pairs the presenter with each view
        // lifetime.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_folder_details, container, false);
        binding = ButterKnife.bind(this, view);
        sortHelper = new SortMenuPopup(context);
        return view;
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View anchorView) {
        // The clicked view is used as the anchor for the sort popup.
        sortHelper.showSortMenu(anchorView, "SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        // Shuffles whatever the list holds at the moment of the click.
        MusicPlayer.shufflePlay(songs, true);
    }

    public void setupViews() {
        // The adapter shares the songs list, which is why that list is only changed in place.
        songAdapter = new SongAdapter(context, songs, this);
        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(songAdapter);
        // The first load and every pull-to-refresh use the same stored path.
        presenter.loadFolder(folderPath);

        swipeRefreshFolderDetail.setOnRefreshListener(() -> {
            presenter.loadFolder(folderPath);
        });

        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFolder(Folder folder) {
        // The spinner stops only when a result actually arrives here.
        if (swipeRefreshFolderDetail != null && swipeRefreshFolderDetail.isRefreshing()) {
            swipeRefreshFolderDetail.setRefreshing(false);
        }
        songs.clear();
        if (folder != null) {
            tvFolderDetailTitle.setText(folder.getPath());
            // Songs are read by folder id with the current sort field and direction, not taken
            // from the folder object, so a new sort order shows on the next reload.
            List<Song> songList = daoHelper.getSongListInFolder(folder.getId()
                    , AppPreferences.getSongSort(context)
                    , AppPreferences.isSongSortAscending(context));

            // A null result is treated as an empty folder, which leads to the automatic back step
            // below.
            if (songList == null) {
                songList = new ArrayList<>();
            }
            songs.addAll(songList);
        }
        songAdapter.notifyDataSetChanged();

        // Leave the screen once the folder has no songs left
        if (songs.isEmpty() && isAdded()) {
            // The 250 ms delay lets the list refresh before going back; onBack runs only while the
            // fragment is still attached.
            new Handler().postDelayed(() -> {
                // The attachment is checked again because the fragment may have been removed
                // during the delay.
                if (isAdded()) onBack();
            }, 250);
        }

    }


    // Consumes clicks on the root container
    @OnClick(R.id.root_container)
    void fakeClick() {

    }

    @OnClick(R.id.ib_folder_detail_back)
    void onBack() {
        getParentActivity().onBackPressed();
    }

    @Override
    public void onSongClick(Song song, int position) {
        // position indexes into songs, the same list the adapter draws from.
        MusicPlayer.playList(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        // The menu helper is created on the first use and reused after that.
        if (songMenuHelper == null) {
            songMenuHelper = new SongPopupMenu(context, getFragmentManager());
        }
        songMenuHelper.showSongMenu(view, song, position, songs);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound before the presenter detaches, so an event handled in between still
        // finds the view.
        binding.unbind();
        presenter.detachView();
    }

}
