/*
 * Lets the user pick songs and save them to a playlist, showing an empty-state image and a
 * fallback banner ad when there is nothing to list. onCreate binds views, creates and attaches an
 * AddSongToPlaylistPresenter, builds the toolbar and list, and then asks the presenter to load
 * songs from the intent extras. The presenter answers through showSongs and showTitle. The save
 * menu action passes the adapter's selected songs to the presenter, which reports back through
 * onSongsSaved. The songs list is shared with SongSelectAdapter and refilled in place.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to add songs to playlist
 */

public class PlaylistAddSongActivity extends BaseActivity implements PlaylistAddSongView {

    @BindView(R.id.container_add_song_to_playlist)
    View container;

    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;

    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;

    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;

    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;

    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;

    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;

    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    private AddSongToPlaylistPresenter presenter;

    private List<Song> songs = new ArrayList<>();
    private SongSelectAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);
        context = this;
        // These two lines set the no-playlist placeholder, which overrideTransition then replaces
        // with the no-song image and text.
        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.tab_playlist_no_playlist);
        presenter = new AddSongToPlaylistPresenter(context);
        presenter.attachView(this);
        // Must run before loadPlaylistSongs, because it creates the adapter that showSongs
        // notifies.
        overrideTransition();
        presenter.loadPlaylistSongs(getIntent().getExtras());
    }

    private void overrideTransition() {
        setSupportActionBar(toolbarSongToPl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(container);

        // Make the toolbar title scroll as a marquee
        try {
            // Reads Toolbar's private title view by reflection. If the field is missing or
            // inaccessible, the exception is swallowed and the title keeps its default look.
            Field titleText = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");
            titleText.setAccessible(true);
            TextView textViewTitle = (TextView) titleText.get(toolbarSongToPl);
            textViewTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textViewTitle.setFocusable(true);
            textViewTitle.setFocusableInTouchMode(true);
            textViewTitle.requestFocus();
            textViewTitle.setSingleLine(true);
            // A marquee only moves while the view is selected, and a repeat limit of -1 keeps it
            // repeating indefinitely.
            textViewTitle.setSelected(true);
            textViewTitle.setMarqueeRepeatLimit(-1);
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }

        // Hides the create button and switches the placeholder to the no-song image and the white
        // text used when the list is empty.
        fabCreatePlaylist.setVisibility(View.GONE);
        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_song);
        tvSongToPlNoPl.setText(getString(R.string.lbl_no_songs));
        tvSongToPlNoPl.setTextColor(getResources().getColor(R.color.white));

        adapter = new SongSelectAdapter(context, songs);
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    private void updateEmptyState() {
        // When the list is empty, the placeholder views and the ad container are shown, and
        // initProgressDialog may swap the image for a fallback banner. Otherwise all three are
        // hidden.
        if (songs.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
            initProgressDialog();
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSongs(List<Song> songs) {
        // A null result is treated as an empty list, so the empty state still appears.
        if (songs == null) songs = new ArrayList<>();
        this.songs.clear();
        this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void showTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    public void onSongsSaved() {
        MusicUtils.showToast(context, R.string.msg_add_song_to_playlist_ok);
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The adapter's live selection list is passed as is, in the order the songs were
            // ticked.
            presenter.addSongs(adapter.getSelectedSongs());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onResumeRefresh() {
        // Reloads the bottom banner each time the base activity calls this refresh hook.
        loadBannerAds(llBannerBottom);
    }

    /**
     * Load Ad Fallback into no song layout
     */
    public void initProgressDialog() {
        try {
            // Acts only when ads are enabled and the list is still empty. If the fallback slot or
            // its ad view is absent, or that view is not visible, the no-song image stays visible.
            // Otherwise the image is hidden and the banner goes into the empty-state container.
            // Any exception is printed and ignored, so an ad failure does not propagate out of
            // this method.
            if (AppConfig.ADS_ENABLED && songs.isEmpty()) {
                if (AdSlots.fallbackAdSlot == null || AdSlots.fallbackAdSlot.getAdView() == null ||
                        AdSlots.fallbackAdSlot.getAdView().getVisibility() != View.VISIBLE) {
                    ivSongToPlNoPl.setVisibility(View.VISIBLE);
                } else {
                    ivSongToPlNoPl.setVisibility(View.GONE);
                    AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
