/*
 * Shows a screen listing playlists with checkboxes, so that a selection can be saved to the chosen
 * playlists through a presenter. onCreate binds the views, attaches the presenter, builds the
 * toolbar and adapter, then asks the presenter to load from the launch extras. The presenter
 * answers through showTitle, showPlaylists and initProgressDialog. The playlists field is the same
 * list object the adapter holds, so showPlaylists refills it in place. The floating button opens a
 * name dialog that creates a playlist, and the save menu item sends the adapter's selected ids to
 * the presenter.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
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
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.MusicUtils;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistActivity extends BaseActivity implements SongToPlaylistView {
    @BindView(com.utility.R.id.container)
    View container;
    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;

    private Context activityContext;
    private AddSongToPlaylistPresenter presenter;
    private Bundle extras;

    private SongToPlaylistAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private MaterialDialog dialog;

    /**
     * The last keyboard state the listener saw, used to ignore repeated callbacks that report the
     * same state.
     */
    private boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        // init
        ButterKnife.bind(this);
        activityContext = this;
        presenter = new AddSongToPlaylistPresenter(activityContext);
        // Attached before loadSongsFromArgs so that the presenter's callbacks reach this view.
        presenter.attachView(this);

        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.tab_playlist_no_playlist);

        // Read before setupToolbar, which reads the current playlist id from extras; a launch
        // without extras gets an empty bundle.
        extras = getIntent().getExtras();
        if (extras == null) extras = new Bundle();

        setupToolbar();
        // Comes after setupToolbar so the adapter exists before any showPlaylists callback calls
        // notifyDataSetChanged on it.
        presenter.loadSongsFromArgs(extras);

        setupKeyboardListener();
    }

    public void setupKeyboardListener() {
        // With ads off there is no bottom banner to hide or restore, so no keyboard listener is
        // registered.
        if (!AppConfig.ADS_ENABLED) return;
        KeyboardUtils.addKeyboardToggleListener(SongToPlaylistActivity.this, isShow -> {

            if (isShow == keyboardVisible) return;
            if (isShow) {
                if (AdSlots.introAdSlot != null) {
                    llBannerBottom.setVisibility(View.GONE);
                }
            } else {
                // Bringing the banner back waits 250 ms after the keyboard hides. Both branches
                // act only when AdSlots.introAdSlot is set.
                new Handler().postDelayed(() -> {
                    if (AdSlots.introAdSlot != null) {
                        llBannerBottom.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }
            keyboardVisible = isShow;
        });
    }

    @Override
    protected void onResumeRefresh() {
        // Reloads the bottom banner each time the screen resumes.
        loadBannerAds(llBannerBottom);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbarSongToPl);
        applyTheme(toolbarSongToPl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(container);

        // make the toolbar title scroll as a marquee
        try {
            // Reaches the Toolbar's private title view by reflection. If the field is absent or
            // cannot be accessed, the exception is swallowed and the title keeps its default
            // styling.
            Field f = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");//NoSuchFieldException
            f.setAccessible(true);
            TextView tvTitle = (TextView) f.get(toolbarSongToPl);//IllegalAccessException
            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
            tvTitle.requestFocus();
            tvTitle.setSingleLine(true);
            // Marquee scrolling only runs on a selected, single-line view; a repeat limit of -1
            // makes it repeat without end.
            tvTitle.setSelected(true);
            tvTitle.setMarqueeRepeatLimit(-1);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

        // -1 stands for no current playlist when the extra is missing; the adapter uses this id to
        // lock that playlist's row.
        adapter = new SongToPlaylistAdapter(activityContext, playlists, extras.getLong("PLAYLIST_ID", -1));
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(activityContext));
        rvSongToPlData.setAdapter(adapter);
    }

    private void updateEmptyState() {
        // An empty list shows the placeholder views, and overrideTransition may then swap the
        // image for a fallback banner.
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
            overrideTransition();
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null result is treated as an empty list, so the empty state appears. The parameter
        // hides the field, which is why the field is reached through this.
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        this.playlists.clear();
        this.playlists.addAll(playlists);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void initProgressDialog() {
        // Serves as the completion callback: it shows the success toast and leaves the screen.
        MusicUtils.showToast(activityContext, R.string.msg_add_song_to_playlist_ok);
        onBackPressed();
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {
        // Ignores repeat taps while a dialog is already showing.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new MaterialDialog.Builder(activityContext)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(activityContext.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog1, which) -> {
                    // Hides the keyboard before dismissing so it does not stay open over the
                    // activity.
                    UtilsLib.hideKeyboard(activityContext, dialog1.getInputEditText());
                    dialog1.dismiss();
                })
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog1, which) -> {
                    // autoDismiss is off, so the dialog stays open on invalid input. It closes
                    // only after a trimmed, non-empty name that does not already exist is passed
                    // to createPlaylist. Example: "  Rock " becomes "Rock" before both checks.
                    String name = dialog1.getInputEditText().getText().toString().trim();
                    if (name.isEmpty()) {
                        MusicUtils.showToast(activityContext, R.string.msg_playlist_name_empty);
                        return;
                    }
                    if (presenter.playlistNameExists(name)) {
                        MusicUtils.showToast(activityContext, R.string.msg_playlist_name_exist);
                        return;
                    }
                    presenter.createPlaylist(name);
                    dialog1.dismiss();

                }).build();

        // no fullscreen extract UI for the name input
        dialog.getInputEditText().setImeOptions(0x10000000);

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Passes the adapter's live selection list itself rather than a copy.
            presenter.addSongsToPlaylists(adapter.getSelectedIds());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves through normal back handling; the result of the super call is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void overrideTransition() {
        try {
            // Acts only when ads are on and the list is empty. The fallback banner replaces the
            // placeholder image only if its ad view is already visible; otherwise the image stays.
            // Any exception is printed and ignored.
            if (AppConfig.ADS_ENABLED) {
                if (playlists.isEmpty()) {
                    if (AdSlots.fallbackAdSlot != null
                            && AdSlots.fallbackAdSlot.getAdView() != null
                            && AdSlots.fallbackAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                        ivSongToPlNoPl.setVisibility(View.GONE);
                        AdSlots.fallbackAdSlot.showBanner(llAdsContainerEmptySong);
                    } else ivSongToPlNoPl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the open dialog keeps its window from outliving the activity. Detaching the
        // presenter stops later callbacks to this view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        presenter.detachView();
    }
}
