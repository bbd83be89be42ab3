/*
 * Shows the songs of one folder in a dialog, with the folder passed as a Parcelable argument.
 * onCreateView binds the views, reads the folder, sets the title and paints a theme gradient.
 * onViewCreated builds the adapter over the shared songs list and loads rows from the DAO using
 * the saved sort field and direction. While resumed it listens to the player, and media, song,
 * playlist, queue and favorites events reload the whole list. An empty list shows a text, an image
 * and an ad container, and a visible fallback ad replaces the image.
 */
package com.obralix.music.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsIncludeExclueFragment extends DialogFragment implements PlayerListener {
    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;
    private Unbinder unbinder;
    /**
     * The adapter holds this same list instance, so setSongs changes it in place; assigning a new
     * list would leave the adapter showing stale data.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter songAdapter;

    private Context context;
    private Folder folder;

    private ThemeColors currentTheme;

    /**
     * Keeping the folder in the arguments lets it survive recreation. STYLE_NO_TITLE with theme 0
     * uses that style's default theme.
     */
    public static SongsIncludeExclueFragment newInstance(Folder folder) {

        Bundle args = new Bundle();
        args.putParcelable("folder", folder);

        SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown inline rather than as a dialog; as a dialog
        // it fills the width and wraps its height.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_include_exclude_detail_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        // context must be set before applyTheme here and before setupRecyclerView and loadSongs in
        // onViewCreated, since all of them pass it on.
        context = getActivity();

        // Requires the "folder" argument that newInstance stores; without it, getName would fail.
        // A folder named Rock gives the title text followed by " 'Rock'".
        folder = getArguments().getParcelable("folder");
        tvTitleDialogSongInFolder.setText(getString(R.string.s_dialog_song_detail_title) + " '" + folder.getName() + "'");
        tvTitleDialogSongInFolder.setSelected(true);

        applyTheme(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before loading, because setSongs calls notifyDataSetChanged on
        // it.
        setupRecyclerView();
        loadSongs();
    }

    /**
     * Queries synchronously on the calling thread by folder id, using the sort field and direction
     * saved in preferences.
     */
    public void loadSongs() {
        setSongs(DatabaseManager.getInstance().getDaoHelper().getSongListInFolder(folder.getId(), AppPreferences.getSongSort(context), AppPreferences.isSongSortAscending(context)));
    }

    private void setupRecyclerView() {
        songAdapter = new SongAdapter(context, songs, null);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(songAdapter);
    }

    @Override
    public void onResume() {
        // Registers only when the host is an AppBaseActivity, then reloads so that changes made
        // while paused appear.
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).addPlayerListener((PlayerListener) this);
            refreshSongAdapter();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        // Unregisters here to match the registration in onResume, so no events arrive while
        // paused.
        super.onPause();
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).removePlayerListener(this);
        }
    }

    /**
     * Acts only when ads are enabled, the list is empty and the fragment is visible. If the
     * fallback ad view is visible, its banner goes into the empty-state container and the image is
     * hidden; otherwise the image is shown. On the first load from onViewCreated, the view is not
     * yet attached, so isVisible() is false and the defaults set by setEmptyViewVisible stand. Any
     * exception is printed and ignored.
     */
    public void updateNoDataView() {
        try {
            if (AppConfig.ADS_ENABLED && songs.isEmpty() && isVisible()) {
                if (AdSlots.fallbackAdSlot != null &&
                        AdSlots.fallbackAdSlot.getAdView() != null) {
                    if (AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                        AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                        ivSongNoSong.setVisibility(View.GONE);
                    } else {
                        ivSongNoSong.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles all three empty-state views together; only the empty case goes on to the ad check.
     */
    private void setEmptyViewVisible(boolean empty) {
        if (empty) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateNoDataView();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is treated as empty: the list is cleared and no items are added.
     */
    public void setSongs(List<Song> items) {
        songs.clear();
        if (items != null) songs.addAll(items);
        songAdapter.notifyDataSetChanged();
        setEmptyViewVisible(songs.isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound view fields are null.
        unbinder.unbind();
    }

    /**
     * Repaints only when the current theme differs from the last one applied; the first call
     * always paints, because currentTheme starts as null. A null view leaves currentTheme
     * unchanged.
     */
    protected void applyTheme(View view) {
        ThemeColors newTheme = ThemeManager.getInstance().getCurrentTheme();
        if ((currentTheme == null || !newTheme.equals(currentTheme)) && view != null) {
            currentTheme = newTheme;
            view.setBackground(MusicUtils.createGradient(context, currentTheme.startColor, currentTheme.endColor));
        }
    }

    /**
     * Every data-change callback reloads the whole folder query rather than patching rows.
     */
    @Override
    public void onMediaStoreChanged() {
        refreshSongAdapter();
    }

    public void onSongRemoved() {
        refreshSongAdapter();
    }

    public void onSongAdded() {
        refreshSongAdapter();
    }

    public void onPlaylistChanged() {
        refreshSongAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshSongAdapter();
    }


    public void onFavoritesChanged() {
        refreshSongAdapter();
    }

    /**
     * Stopping or resetting playback does not change which songs are in the folder, so the list is
     * left alone.
     */
    public void onPlaybackStopped() {

    }

    public void onPlaybackReset() {

    }

    /**
     * The null check skips events that arrive before setupRecyclerView has created the adapter.
     */
    private void refreshSongAdapter() {
        if (songAdapter != null) {
            loadSongs();
        }
    }

}
