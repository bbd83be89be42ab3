/*
 * Browses device storage as a folder tree inside a parent folder screen, and plays the audio files
 * it finds. setupFolderList seeds folderStack with a root entry and asks FolderTreePresenter to
 * load the top path; the presenter answers through showFileList, which rebuilds the adapter and
 * the songs queue from the presenter's getFiles(). Tapping a directory pushes it onto the stack,
 * and back pops it, each time reloading the new top; each stack entry keeps its scroll row and
 * offset so returning restores the place. Tapping an audio file either opens the player or plays
 * the folder's songs from that file. Views are bound in onCreateView, used from onActivityCreated
 * on, and released with the presenter in onDestroyView.
 */
package com.obralix.music.ui.folder.tree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.custom.ScrollListener;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.ui.songs.SongItemListener;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AudioFragment extends FolderTreeFragment implements FolderTreeView, FileItemListener, SongItemListener {

    // Empty state views and ads container
    @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data) ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data) TextView tvSongNoSong;
    /**
     * Header box whose height is animated between 0 and toolbar_height by scrolling, refreshing
     * and the empty state.
     */
    @BindView(R.id.box_search) View rootOnAccess;
    /**
     * Kept checked; touching it sends the parent back to its folder list instead of toggling.
     */
    @BindView(R.id.btn_show_root) SwitchCompat swShowRoot;
    @BindView(R.id.rv_audio) RecyclerView rvFolder;
    @BindView(R.id.swipe_refresh_folders) SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.tv_current_path) TextView tvCurrentPath;


    /**
     * Loads a path's children; its getFiles() list is what the adapter and songs read after each
     * load.
     */
    private FolderTreePresenter folderLoader;
    private Unbinder unbinder;
    private Context context;

    /**
     * Playable subset of the current folder's entries, in list order, rebuilt on every refresh;
     * used as the play queue and to look up a song's queue index.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Navigation path: the bottom is the root seeded in setupFolderList and the top is the folder
     * shown, so size 1 means the list is at the root.
     */
    private Stack<FileInfo> folderStack = new Stack<>();
    private SongPopupMenu songOptionsMenu;

    /**
     * Creates a new instance with an empty argument Bundle; it touches no existing adapter.
     */
    public static AudioFragment refreshAdapter() {
        Bundle b = new Bundle();
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_audios, container, false);
        // Must run before any bound field below is used; the Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        context = getContext();
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        // One presenter per view, attached here and detached in onDestroyView.
        folderLoader = new FolderTreePresenter(context);
        folderLoader.attachView(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, because setupFolderList reads them and starts the first
        // load.
        setupFolderList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint may come before the views are bound.
        if (isVisibleToUser && swShowRoot != null) {
            swShowRoot.setChecked(true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean useGridLayout() {
        return false;
    }


    @Override
    public void onVisible() {
        // Show empty background and relayout Toolbar
        super.onVisible();
        try {
            // Only when ads are on, the folder is empty and the fragment is visible; any failure
            // below is logged and swallowed so an empty state cannot crash the screen.
            if (AppConfig.ADS_ENABLED && folderLoader.getFiles().isEmpty() && isVisible()) {
                MainActivity mainActivity = (MainActivity) getParentActivity();
                // Expands the app bar and grows the header to toolbar height so the empty state
                // sits under a full toolbar.
                mainActivity.appBarLayout.setExpanded(true, true);
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200L, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
                // If AdsContainer is available
                if (AdSlots.fallbackAdSlot != null &&
                        AdSlots.fallbackAdSlot.getAdView() != null &&
                        AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                    // A visible fallback banner takes the empty image's place inside
                    // llAdsContainerEmptySong; otherwise the image is shown.
                    ivSongNoSong.setVisibility(View.GONE);
                    AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, and the presenter is then detached from this
        // view.
        unbinder.unbind();
        folderLoader.detachView();
    }

    private void setupFolderList() {
        // The root is seeded only once; a later view of the same instance reuses the stack and
        // reopens at its top folder.
        if (folderStack.size() == 0) {
            // With an SD card path the root is "/" and the path label is hidden; otherwise the
            // root is internal storage and the label shows that path with a trailing slash.
            if (StorageUtils.getSdCardPath(context) != null) {
                folderStack.add(new FileInfo("/", "/"));
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                folderStack.add(new FileInfo(StorageUtils.getInternalStoragePath(), "/"));
                tvCurrentPath.setText(StorageUtils.getInternalStoragePath() + "/");
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
        }

        // The list is filled later, when the presenter calls showFileList.
        folderLoader.loadFolder(folderStack.lastElement().getPath());
        // Pull-to-refresh reloads the top folder and restores the header; refreshFileList stops
        // the spinner.
        swipeRefreshFolders.setOnRefreshListener(() -> {
            folderLoader.loadFolder(folderStack.lastElement().getPath());
            UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200L, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
        });
        // The adapter starts from the presenter's files list, and this fragment handles both file
        // and song events.
        adapter = new FileMemoryAdapter(getContext(), folderLoader.getFiles(), this, this);
        if (!useGridLayout()) {
            rvFolder.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            rvFolder.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setAdapter(adapter);
        // Hides the header (height 0) on onHide and restores toolbar height on onShow, each
        // animated over 200 ms.
        rvFolder.addOnScrollListener(new ScrollListener() {
            @Override
            public void onHide() {
                UtilsLib.startResizeHeightViewAnimation(AudioFragment.this.rootOnAccess, 200L, 0);
            }

            @Override
            public void onShow() {
                UtilsLib.startResizeHeightViewAnimation(AudioFragment.this.rootOnAccess, 200L,
                        AudioFragment.this.getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            }
        });
    }

    private void refreshFileList() {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }

        // Only entries carrying a song enter the queue: for [dirA, a.mp3, notes.txt, b.mp3] where
        // only the two mp3 files have songs, songs is [a, b], so b plays at queue index 1, not
        // list position 3.
        songs.clear();
        for(FileInfo fileInfo : folderLoader.getFiles()){
            if (fileInfo.song != null){
                songs.add(fileInfo.song);
            }
        }

        adapter.setFiles(folderLoader.getFiles());
        if (adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);
            // Show empty background and relayout Toolbar
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Expands the toolbar and may place the fallback banner in the empty area.
            onVisible();
        } else {
            rvFolder.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        // Restores the scroll saved in onItemClick on return through back; 0 means nothing saved.
        // For a tapped row 7 whose top was 120 px, row 7 reappears 120 px from the top. Clearing
        // afterwards keeps a later refresh of this folder from jumping again.
        if (folderStack.lastElement().currentPosition != 0) {
            ((LinearLayoutManager) rvFolder.getLayoutManager()).scrollToPositionWithOffset(folderStack.lastElement().currentPosition, folderStack.lastElement().offsetPosition);
            folderStack.lastElement().currentPosition = 0;
            folderStack.lastElement().offsetPosition = 0;
        }
    }

    @OnTouch(R.id.btn_show_root)
    public boolean switchStatus(SwitchCompat btn, MotionEvent event) {
        // Only ACTION_UP acts, but returning true consumes every touch event, so the switch never
        // flips itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            swShowRoot.setChecked(true);
            if (getParentFragment() instanceof FolderFragment) {
                FolderFragment folderFragment = (FolderFragment) getParentFragment();
                folderFragment.showFolderList();
            }
        }
        return true;
    }

    @Override
    public void showFileList(String folderPath, List<FileInfo> files) {
        refreshFileList();
    }

    /**
     * Clicks on the container and header are consumed and ignored.
     */
    @OnClick({R.id.root_container, R.id.box_search})
    public void fakeClick(View view) {
        // do nothing
    }

    @Override
    protected boolean handleBackPress() {
        // Inside a subfolder, back pops one level, reloads the parent and updates the label, which
        // is hidden at "/"; the parent's saved scroll is restored by refreshFileList.
        if (folderStack.size() > 1) {
            folderStack.pop();
            folderLoader.loadFolder(folderStack.lastElement().getPath());
            tvCurrentPath.setText(folderStack.lastElement().getPath());
            if (folderStack.lastElement().getPath().equals("/")) {
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            // Back to Folders
            if (getParentFragment() != null && getParentFragment() instanceof FolderFragment) {
                FolderFragment folderFragment = (FolderFragment) getParentFragment();
                if (!folderFragment.listVisible) {
                    folderFragment.showFolderList();
                    return true;
                }
            }
        }
        return super.handleBackPress();
    }

    @Override
    public void onItemClick(View v, FileInfo fileInfo, int listPosition) {
        String strName = fileInfo.getPath();
        // Entries with a null or empty path are ignored.
        if (strName == null || strName.isEmpty()) {
            return;
        }
        File file = new File(strName);
        // Saves the tapped row and its top pixel in the current folder before navigating, for
        // refreshFileList to restore on return.
        folderStack.lastElement().currentPosition = listPosition;
        folderStack.lastElement().offsetPosition = v.getTop();
        if (file.isDirectory()) {
            folderStack.push(fileInfo);
            tvCurrentPath.setVisibility(View.VISIBLE);
            tvCurrentPath.setText(fileInfo.getPath());
            folderLoader.loadFolder(folderStack.lastElement().getPath());
            // A newly opened folder starts at the top.
            rvFolder.scrollToPosition(0);
        } else {
            Song song = DatabaseManager.getInstance().getDaoHelper().getSongByPath(fileInfo.getPath());
            // A file with no song row (not audio, or not scanned yet) is not played.
            if (song == null || song == Song.EMPTY_SONG) return;
            // If the tapped song is already current, the player opens with request code 12;
            // otherwise the folder's songs play from that song's queue index.
            if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                Intent openPlayer = new Intent(context, PlayerActivity.class);
                ((Activity) context).startActivityForResult(openPlayer, 12);
            } else {
                MusicPlayer.playList(songs, songs.indexOf(song), true);
            }
        }
    }

    @Override
    public void onMoreClick(View v, FileInfo fileInfo, int listPosition) {
    }

    @Override
    public void onSongClick(Song song, int listPosition) {
        // The current song is matched first by its data path, then by cursorId; either match opens
        // the player instead of restarting playback.
        if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
            Intent openPlayer = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(openPlayer, 12);
        } else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId){
            Intent openPlayer = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(openPlayer, 12);
        } else {
            MusicPlayer.playList(songs, songs.indexOf(song), true);
        }
    }

    @Override
    public void onSongMoreClick(View v, Song song, int listPosition) {
        // The popup menu is created once and reused; it gets the songs queue and the song's index
        // in it.
        if (songOptionsMenu == null) {
            songOptionsMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songOptionsMenu.showSongMenu(v, song, songs.indexOf(song), songs);
    }
}
