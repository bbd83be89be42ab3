/*
 * Connects the settings screen's layout to SettingsFragment. The constructor looks up each
 * required view in the inflated source and stores some of them in the fragment's fields. It then
 * attaches click, checked-change or touch listeners that forward to the fragment's handler
 * methods. Each view that gets a listener is also kept in a private field here, so unbind can
 * later detach that listener and drop the reference. The constructor must run once on a fully
 * inflated layout before any handler can fire, and unbind may run only once after that.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Fragment whose fields and handlers are wired. unbind sets it to null, and that null is how a
     * second unbind is detected.
     */
    private SettingsFragment target;

    /**
     * Listener-bearing views, one per binding, held so unbind can clear their listeners. Rows
     * without a fragment field, such as rescan, feedback and rate, are reachable through nothing
     * else.
     */
    private View viewGetProVersion;
    private View viewGift;
    private View viewAlbumType;
    private View viewFadeVolume;
    private View viewShakeHand;
    private View viewRememberPlayedPosition;
    private View viewLockScreen;
    private View viewHideSong;
    private View viewSettingFadeVolume;
    private View viewSettingShakeChangeSong;
    private View viewAlbumViewType;
    private View viewPlayInLockscreen;
    private View viewRescanMusic;
    private View viewExcludeSongs;
    private View viewRememberNote;
    private View viewFeedback;
    private View viewRate;
    private View viewChangeTheme;
    private View viewLanguage;
    private View viewShare;
    private View viewHiddenTab;
    private View viewHideSongDuration;
    private View viewSleepTime;
    private View viewSmartShare;

    /**
     * Two switches get touch listeners without a performClick override, which this lint check
     * flags; the annotation silences that warning.
     */
    @SuppressLint("ClickableViewAccessibility")
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        // The parent binding runs first on the same source view, before any of this class's
        // lookups.
        super(target, source);

        this.target = target;

        // Reused for each listener-bearing view; after each lookup it is also copied into the
        // matching private field for unbind.
        View view;
        // findRequiredView throws when the id is absent from source. The quoted text names the
        // field and method, so that error points to the binding that broke.
        view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
        // castView checks that the found view is a LinearLayout, so a change to this element's
        // type fails at bind time rather than later inside the fragment.
        target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
        viewGetProVersion = view;
        // DebouncingOnClickListener drops a further tap that arrives before it re-enables itself,
        // so a quick double tap calls onGetProVersion once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGetProVersion();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'rlGift' and method 'onOpenGift'");
        // The gift entry is typed as a RelativeLayout, so the layout element with this id must be
        // one, whatever its id suggests.
        target.rlGift = Utils.castView(view, R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
        viewGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenGift();
            }
        });
        // These text views only receive values from the fragment, so they are found and cast in
        // one step and get no listener.
        target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
        target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
        // A checked-change listener fires on user taps and also whenever the fragment calls
        // setChecked in code, so the handler must tolerate programmatic updates.
        view = Utils.findRequiredView(source, R.id.tg_album_type, "field 'swAlbumType' and method 'onCheckedChanged'");
        target.swAlbumType = Utils.castView(view, R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
        viewAlbumType = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the button and new state straight through; buttonView is the same object
                // as swAlbumType.
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'");
        // All four checked switches are typed SwitchCompat, so each of these ids must be a
        // SwitchCompat element in the layout.
        target.swFadeVolume = Utils.castView(view, R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
        viewFadeVolume = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedFadeVolume(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'");
        target.swShakeHand = Utils.castView(view, R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
        viewShakeHand = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeShakeSong(buttonView, isChecked);
            }
        });
        // Remember-position switch; its explanatory row, ll_remember_played_position, is bound
        // separately below to onShowRememberNote.
        view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'");
        target.swRememberPlayedPosition = Utils.castView(view, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
        viewRememberPlayedPosition = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedRememberLocation(buttonView, isChecked);
            }
        });
        // The lock-screen switch uses a touch listener instead of a checked-change one, so the
        // fragment sees the raw MotionEvent before the switch reacts.
        view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'");
        target.swLockScreen = Utils.castView(view, R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
        viewLockScreen = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // castParam converts the touched view to SwitchCompat for the handler's first
                // parameter. The handler's boolean becomes onTouch's result; returning true
                // consumes the event, so the switch does not toggle itself.
                return target.onSwitchLockScreen(Utils.castParam(v, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
            }
        });
        target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
        // The hide-song switch follows the lock-screen pattern: onSwitchHideSong's return value
        // decides whether the switch also handles the touch.
        view = Utils.findRequiredView(source, R.id.sw_hide_song, "field 'sw_hide_song' and method 'onSwitchHideSong'");
        target.sw_hide_song = Utils.castView(view, R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
        viewHideSong = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onSwitchHideSong(Utils.castParam(v, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), event);
            }
        });
        // These row fields are plain View in the fragment, so no cast is made and any view type
        // with this id binds.
        view = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
        target.llSettingFadeVolume = view;
        viewSettingFadeVolume = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFadeVolume();
            }
        });
        // Tapping the shake row reaches onClickShakeHand, while flipping the shake switch reaches
        // onCheckedChangeShakeSong, a separate method.
        view = Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
        target.llSettingShakeChangeSong = view;
        viewSettingShakeChangeSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShakeHand();
            }
        });
        // From here on, rows have no fragment field; each view exists only in this binding's
        // private field.
        view = Utils.findRequiredView(source, R.id.ll_settings_album_view_type, "method 'OnClick'");
        viewAlbumViewType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // OnClick is the only click handler here that is given the clicked view itself.
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_play_in_lockscreen, "method 'onClickPlayOnScreen'");
        viewPlayInLockscreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlayOnScreen();
            }
        });
        // The remaining click handlers take no arguments; the tapped view is not passed on.
        view = Utils.findRequiredView(source, R.id.ll_settings_rescan_music, "method 'onScanMusic'");
        viewRescanMusic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onScanMusic();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
        viewExcludeSongs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExcludeSongs();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_remember_played_position, "method 'onShowRememberNote'");
        viewRememberNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowRememberNote();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
        viewRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRateUs();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
        viewChangeTheme = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeThemes();
            }
        });
        // Handler names such as onChangeLanague and onHidenTabs must match the fragment's method
        // names exactly as spelled.
        view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanague'");
        viewLanguage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeLanague();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_hiden_tab, "method 'onHidenTabs'");
        viewHiddenTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHidenTabs();
            }
        });
        // The hide-song row opens onDurationHideSong, separate from the sw_hide_song touch handler
        // bound above.
        view = Utils.findRequiredView(source, R.id.ll_settings_hide_song, "method 'onDurationHideSong'");
        viewHideSongDuration = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDurationHideSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
        viewSleepTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSleepTimer();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_smart_share, "method 'onClickSmartShare'");
        viewSmartShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSmartShare();
            }
        });
    }

    /**
     * Reverses the constructor: clears the fragment's view fields, detaches every listener, drops
     * this binding's view references, then releases the parent binding.
     */
    @Override
    public void unbind() {
        SettingsFragment t = this.target;
        // A second unbind finds target already null and throws here, before touching view fields
        // that were already nulled.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared before anything else, so even a failure partway through still blocks a
        // repeated unbind.
        this.target = null;

        // Nulls each view field the constructor set on the fragment, so the fragment holds no
        // views once its layout is gone.
        t.llGetProVersion = null;
        t.rlGift = null;
        t.tvSettingsVersion = null;
        t.tvSettingLanauge = null;
        t.swAlbumType = null;
        t.swFadeVolume = null;
        t.swShakeHand = null;
        t.swRememberPlayedPosition = null;
        t.swLockScreen = null;
        t.tv_hide_short_time = null;
        t.sw_hide_song = null;
        t.llSettingFadeVolume = null;
        t.llSettingShakeChangeSong = null;

        // Each listener is an anonymous class holding target; removing it stops a view that
        // outlives the binding from calling into the fragment.
        viewGetProVersion.setOnClickListener(null);
        viewGetProVersion = null;
        viewGift.setOnClickListener(null);
        viewGift = null;
        ((CompoundButton) viewAlbumType).setOnCheckedChangeListener(null);
        viewAlbumType = null;
        ((CompoundButton) viewFadeVolume).setOnCheckedChangeListener(null);
        viewFadeVolume = null;
        ((CompoundButton) viewShakeHand).setOnCheckedChangeListener(null);
        viewShakeHand = null;
        ((CompoundButton) viewRememberPlayedPosition).setOnCheckedChangeListener(null);
        viewRememberPlayedPosition = null;
        // Touch listeners must be cleared with setOnTouchListener; clearing the click listener
        // would leave them attached.
        viewLockScreen.setOnTouchListener(null);
        viewLockScreen = null;
        viewHideSong.setOnTouchListener(null);
        viewHideSong = null;
        viewSettingFadeVolume.setOnClickListener(null);
        viewSettingFadeVolume = null;
        viewSettingShakeChangeSong.setOnClickListener(null);
        viewSettingShakeChangeSong = null;
        viewAlbumViewType.setOnClickListener(null);
        viewAlbumViewType = null;
        viewPlayInLockscreen.setOnClickListener(null);
        viewPlayInLockscreen = null;
        viewRescanMusic.setOnClickListener(null);
        viewRescanMusic = null;
        viewExcludeSongs.setOnClickListener(null);
        viewExcludeSongs = null;
        viewRememberNote.setOnClickListener(null);
        viewRememberNote = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewRate.setOnClickListener(null);
        viewRate = null;
        viewChangeTheme.setOnClickListener(null);
        viewChangeTheme = null;
        viewLanguage.setOnClickListener(null);
        viewLanguage = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewHiddenTab.setOnClickListener(null);
        viewHiddenTab = null;
        viewHideSongDuration.setOnClickListener(null);
        viewHideSongDuration = null;
        viewSleepTime.setOnClickListener(null);
        viewSleepTime = null;
        viewSmartShare.setOnClickListener(null);
        viewSmartShare = null;

        // The parent binding is released last, mirroring the constructor, which set it up first.
        super.unbind();
    }
}
