/*
 * Hosts the full-screen player: a pager of player pages with an indicator, a controls view added
 * in code, a banner area, and a more-options popup that acts on the song currently playing.
 * onCreate binds the views and attaches the playlist presenter held in mainPagerAdapter. It then
 * calls initPlayer with the saved page, or with page 1 on a fresh start. The presenter reports
 * back through setBackground and showPlaylists, and the controls view listens to the player only
 * while the service is connected.
 */
package com.obralix.music.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.RingtoneHelper;
import com.obralix.music.actions.SendAnywhereManager;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.wallpaper.WallpaperFragment;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.FragmentHelper;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppBaseActivity implements PlaylistDialogView {

    /**
     * Set to this activity in onCreate; it is used wherever a Context is needed, including the
     * Activity cast in showPopupAt.
     */
    private Context context;
    @BindView(R.id.iv_player_background)
    AppCompatImageView ivPlayerBackground;
    @BindView(R.id.pager_player)
    ViewPager pagerPlayer;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.ib_player_more)
    ImageButton ibPlayerMore;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.view_pager_indicator)
    ViewPagerIndicator viewPagerIndicator;

    private PlayerPagerAdapter playerPagerAdapter;
    private PlayingPlayerView playingPlayerView;

    private RingtoneHelper ringtoneSetter;
    /**
     * Holds the playlist dialog presenter; it is attached in onCreate and detached in onDestroy.
     */
    private PlaylistDialogPresenter mainPagerAdapter;
    private MaterialDialog playlistDialog;
    /**
     * The more-options popup shown last; each new open dismisses it before replacing it.
     */
    private PopupWindow popupWindow;
    /**
     * Playlists supplied by the presenter through showPlaylists; never null, and empty until the
     * presenter supplies them.
     */
    private List<Playlist> playlists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        context = this;
        // Binding has to happen before initPlayer, which uses the bound pager and containers.
        ButterKnife.bind(this);

        mainPagerAdapter = new PlaylistDialogPresenter(context);
        mainPagerAdapter.attachView(this);
        ringtoneSetter = new RingtoneHelper(context);

        if (savedInstanceState != null) {
            // Page index saved by onSaveInstanceState; it defaults to 1 when absent, the same page
            // used on a fresh start.
            int selectedItem = savedInstanceState.getInt("position", 1);
            initPlayer(selectedItem);
        } else {
            initPlayer(1);
        }
    }


    public void setupKeyboardListener() {
        // With ads off there is no banner to move, so no keyboard listener is registered.
        if (!AppConfig.ADS_ENABLED) {
            return;
        }
        KeyboardUtils.addKeyboardToggleListener(this, isVisible -> {
            if (isVisible) {
                // The banner is touched only when an ad slot exists: it is hidden while the
                // keyboard is open and shown again 250 ms after the keyboard closes.
                if (AdSlots.introAdSlot != null) {
                    llBannerBottom.setVisibility(View.GONE);
                }
            } else {
                new Handler().postDelayed(() -> {
                    if (AdSlots.introAdSlot != null) {
                        llBannerBottom.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    private void initPlayer(int selectedItem) {
        // The pager is made invisible at once so that the page switch below happens out of sight.
        ViewCompat.animate(pagerPlayer).alpha(0.0F).setDuration(0L).start();

        playerPagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        pagerPlayer.setAdapter(playerPagerAdapter);

        viewPagerIndicator.setupWithViewPager(pagerPlayer);
        DebugLog.logd("init mPlayingPlayerView");
        playingPlayerView = new PlayingPlayerView(context);
        // The controls view is created in code; it is registered as a player listener only once
        // the service connects.
        frPlayerControls.addView(playingPlayerView);
        mainPagerAdapter.refreshBackground();
        // After 50 ms the saved page is selected and the pager fades back in over 500 ms.
        new Handler().postDelayed(() -> {
            pagerPlayer.setCurrentItem(selectedItem);
            ViewCompat.animate(pagerPlayer).alpha(1.0F).setDuration(500L).start();
        }, 50);


        setupKeyboardListener();
    }

    @Override
    protected void initBanners() {
        loadBannerAds(llBannerBottom);
    }

    /**
     * Opens the system audio effect panel for the player's audio session. Any exception, such as
     * no activity being able to show the panel, becomes a toast.
     */
    public void openEffectPanel() {
        try {
            Intent soundEffect = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            soundEffect.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getSessionId());
            startActivityForResult(soundEffect, 11);
        } catch (Exception e) {
            MusicUtils.showToast(context, R.string.msg_no_support_sound_effect);
        }
    }


    /**
     * Only one add-playlist dialog can be open; a tap while one is showing does nothing.
     */
    public void showAddPlaylistDialog() {
        if (playlistDialog != null && playlistDialog.isShowing()) {
            return;
        }
        // autoDismiss is off, so the buttons close the dialog only through the explicit dismiss
        // calls, and a rejected name keeps it open.
        playlistDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> {
                    UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                    dialog.dismiss();
                })
                .positiveText(R.string.msg_add)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    // The name is trimmed first, so a name of only spaces counts as empty. An
                    // empty or already used name shows a toast and leaves the dialog open; a valid
                    // one creates the playlist and adds the current song to it.
                    String inputName = dialog.getInputEditText().getText().toString().trim();
                    if (inputName.isEmpty()) {
                        MusicUtils.showToast(context, R.string.msg_playlist_name_empty);
                        return;
                    }
                    if (mainPagerAdapter.playlistExists(inputName)) {
                        MusicUtils.showToast(context, R.string.msg_playlist_name_exist);
                        return;
                    }
                    mainPagerAdapter.createPlaylist(inputName);
                    // add this song to this playlist
                    mainPagerAdapter.addSongToPlaylist(MusicPlayer.getCurrentSong(), inputName);
                    dialog.dismiss();

                }).build();
        playlistDialog.show();
    }

    /**
     * Shows a popup menu of the presenter's playlists plus a final green '+' entry that opens
     * showAddPlaylistDialog; picking a playlist adds the current song to it by its displayed name.
     */
    public void addToPlaylist(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        if (playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                // Every item shares id 0; the order value puts a favorite playlist first, and the
                // others keep their list order shifted by one.
                menu.add(0, 0, playlist.getFavorite() ? 0 : i + 1, playlist.getShowedPlaylistName());
            }
        } else {
            // With no playlists, a single disabled, centered red notice is listed so the menu does
            // not hold only the add entry.
            MenuItem item = menu.add(0, 0, 0, "");
            SpannableString s = new SpannableString(context.getString(R.string.tab_playlist_no_playlist));
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
            s.setSpan(new RelativeSizeSpan(1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            item.setTitle(s);
            item.setEnabled(false);
        }
        // pos is read after the playlist entries are added, so it is the index the '+' entry is
        // meant to occupy; the click listener relies on it.
        int pos = menu.size();
        MenuItem item = menu.add(0, 0, pos, "+");
        SpannableString s = new SpannableString("  " + context.getString(R.string.btn_add_new_playlist) + "  ");
        s.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.green_common)), 0, s.length(), 0);
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        item.setTitle(s);

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            // Because all ids are 0, the '+' entry is recognised by comparing it with the item at
            // index pos; any other click is read as a playlist name taken from its title.
            if (popupMenu.getMenu().getItem(pos).equals(menuItem)) {
                showAddPlaylistDialog();
            } else {
                String playlistName = menuItem.getTitle().toString();
                mainPagerAdapter.addSongToPlaylist(MusicPlayer.getCurrentSong(), playlistName);
            }
            return true;
        });
    }


    @Override
    public void onPlayerPause() {
        super.onPlayerPause();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    public void onPlayerRestart() {
        super.onPlayerRestart();
    }

    @Override
    public void onPlayerPostResume() {
        super.onPlayerPostResume();
    }

    @Override
    public void onPlayerPostStop() {
        super.onPlayerPostStop();
    }

    @Override
    public void onPlayerDestroyView() {
        super.onPlayerDestroyView();
    }

    @OnClick(R.id.ib_player_back)
    void onBack() {
        onBackPressed();
    }

    /**
     * Places the popup below the anchor when the anchor sits near the top of the screen, otherwise
     * above it; in both cases it is offset by half the anchor's width from the right edge.
     */
    private void showPopupAt(View anchorView, View contentView) {

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // threshold is room for four popup rows. Example: with an anchor 48 px high and one row of
        // 50 px, threshold is 200 px, so an anchor whose top is at 120 px is under 248 px and the
        // popup opens below it.
        int threshold = 4 * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int adjustArrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        // showing popup
        if (anchorRect.top < anchorView.getHeight() + threshold) {
            // With top gravity, y is measured from the screen top, so the popup starts at the
            // anchor's bottom raised by the arrow size.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,
                    anchorView.getWidth() / 2, anchorRect.bottom - adjustArrow);
        } else {
            // With bottom gravity, y is the distance from the screen bottom to the anchor's top
            // less the arrow size, so the popup's bottom edge meets the anchor.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT,
                    anchorView.getWidth() / 2, displaymetrics.heightPixels - anchorRect.top - adjustArrow);
        }
    }

    @OnClick(R.id.ib_player_more)
    void onShowMoreOptions() {
        // Closes any earlier popup so two are never open together.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_player, null);

        showPopupAt(ibPlayerMore, contentView);

        // Each entry dismisses the popup before acting, and each acts on the song that is current
        // at click time, not when the popup opened.
        contentView.findViewById(R.id.mi_add_to_playlist).setOnClickListener(view -> {
            popupWindow.dismiss();
            addToPlaylist(ibPlayerMore);
        });

        contentView.findViewById(R.id.mi_add_to_favorite).setOnClickListener(view -> {
            popupWindow.dismiss();
            MusicPlayer.toggleFavorite(MusicPlayer.getCurrentSong());
        });

        contentView.findViewById(R.id.mi_ringtone).setOnClickListener(view -> {
            popupWindow.dismiss();
            ringtoneSetter.setAsRingtone(MusicPlayer.getCurrentSong());
        });

        contentView.findViewById(R.id.mi_effect).setOnClickListener(view -> {
            popupWindow.dismiss();
            openEffectPanel();
        });

        contentView.findViewById(R.id.mi_song_share).setOnClickListener(view -> {
            popupWindow.dismiss();
            MusicUtils.shareSong(context, MusicPlayer.getCurrentSong());
        });
        contentView.findViewById(R.id.mi_song_smartshare).setOnClickListener(view -> {
            popupWindow.dismiss();
            new SendAnywhereManager(context).sendFile(new File(MusicPlayer.getCurrentSong().getData()));
        });

        contentView.findViewById(R.id.mi_song_properties).setOnClickListener(view -> {
            popupWindow.dismiss();
            SongPopupMenu.showSongProperties(context, MusicPlayer.getCurrentSong());
        });


        // The favorite entry and its separator are made visible only when the current song is not
        // yet in favorites; otherwise they stay as the layout sets them.
        if (!DatabaseManager.getInstance().getDaoHelper().isExistSongInFavorites(MusicPlayer.getCurrentSong().getId())) {
            contentView.findViewById(R.id.mi_add_to_favorite).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.sp_favorite).setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.ib_player_timer)
    void onSetTimer() {
        // The dialog reads and saves the timer end time through this callback, which keeps it in
        // preferences.
        SleepTimerDialogFragment mSleepTimerDialogFragment = new SleepTimerDialogFragment();
        mSleepTimerDialogFragment.setCallback(new SleepTimerDialogFragment.TimerCallback() {
            @Override
            public long getEndTime() {
                return AppPreferences.getTimerSong(PlayerActivity.this);
            }

            @Override
            public void setEndTime(long time) {
                AppPreferences.setTimerSong(PlayerActivity.this, time);
            }
        });
        mSleepTimerDialogFragment.show(getSupportFragmentManager(), "Timer Dialog");
    }

    @OnClick(R.id.ib_player_setting_background)
    void onSetBackground() {
        FragmentHelper.addFragment(WallpaperFragment.newInstance(), true, "CHOOSE_WALLPAPER", getSupportFragmentManager(), R.id.fr_fragment_choose_wallpaper);
    }

    @Override
    public void setBackground(int wallpaperId) {
        MusicUtils.loadImage((Context) this, (Object) "", wallpaperId, (ImageView) ivPlayerBackground);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null list is stored as empty so that addToPlaylist can read its size.
        this.playlists = playlists;
        if (this.playlists == null) {
            this.playlists = new ArrayList<>();
        }
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // The controls view is registered before the base class handles the connection, and it is
        // removed only after the base class handles the disconnection.
        addPlayerListener(playingPlayerView);
        super.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onServiceDisconnected();
        removePlayerListener(playingPlayerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is passed to the ringtone helper.
        if (requestCode == 10 && ringtoneSetter != null) {
            ringtoneSetter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter, releases the controls view and closes any open playlist dialog,
        // all before the base class tears down.
        mainPagerAdapter.detachView();
        playingPlayerView.onDestroyView();
        if (playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.dismiss();
        }
        super.onDestroy();
    }

}
