/*
 * Settings screen that keeps a set of switches and rows in step with stored preferences. On view
 * creation each switch is set from AppPreferences, and checking a switch writes the value back.
 * Most rows simply flip their switch, so the switch's bound change handler does the saving. The
 * lock-screen and hide-song switches consume their own touches and go through helper methods,
 * which may ask for overlay permission or a duration first. A rescan takes a snapshot of the
 * database song list, runs MediaScanner with this fragment as listener, and the callbacks show a
 * progress dialog and then toasts counting songs whose paths were not in the snapshot. The
 * language row finds a country from the SIM or an IP lookup, lists the supported locales and
 * recreates the activity after a new one is saved.
 */
package com.obralix.music.ui.settings;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.android.gms.ads.InterstitialAd;
import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.MediaScanner;
import com.obralix.music.actions.SendAnywhereManager;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.lockscreen.LockScreenManager;
import com.obralix.music.ui.player.SleepTimerDialogFragment;
import com.obralix.music.ui.theme.ChangeThemeActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ShareUtils;
import com.obralix.music.utils.sendanywheresdk.ReceiverService;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements the scan listener so that onScanMusic can pass this fragment to MediaScanner and get
 * progress and results back.
 */
public class SettingsFragment extends BaseFragment implements MediaScanner.ScanListener {

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;

    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;

    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;

    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;

    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;

    /**
     * Released in onDestroyView; ButterKnife clears the bound view fields on unbind.
     */
    private Unbinder unbinder;
    /**
     * Cached in onCreate and used by nearly every handler, so it is null until onCreate has run.
     */
    private Context context;
    private SendAnywhereManager songScanner;

    /**
     * Created in onCreateView; getCountryFromIp calls it on an io thread.
     */
    private UrlFetcher settingsHelper;

    private int unusedCounter = 0, unusedIndex = 0;
    /**
     * Set in onScanStarted; onSongsScanned measures from it to keep the scanning dialog up for at
     * least five seconds.
     */
    private long scanStartTime = 0;
    /**
     * Snapshot of the database songs taken just before a rescan; results are compared with it by
     * their data path to count new songs.
     */
    private List<Song> cachedSongs = new ArrayList<>();

    private InterstitialAd giftAd;

    /**
     * Kept so that onDestroyView can dispose the connectivity subscription when the view goes
     * away.
     */
    private Disposable connectivityDisposable;

    /**
     * Creates the fragment with an empty argument bundle, so getArguments() returns a non-null
     * bundle.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must happen here, because onViewCreated reads the bound views right after this
        // returns.
        unbinder = ButterKnife.bind(this, view);
        songScanner = new SendAnywhereManager(getActivity());
        settingsHelper = new UrlFetcher();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setChecked on a switch whose state differs from the stored value fires its bound change
        // handler, which saves the same value again; for album type it also posts GRID_VIEWS.
        initSwitches();

        hideProItems();

        // The locale name is shown in its own language, e.g. a fr_FR default gives the language
        // label, " - ", then the French display name with its region.
        String lang = context.getString(R.string.lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault());
        tvSettingLanauge.setText(lang);
    }

    private void initSwitches() {
        tvSettingsVersion.setText(String.format("%s Pro Limited", context.getString(R.string.lbl_app_version)));

        swAlbumType.setChecked(AppPreferences.isGridAlbum(context));
        swFadeVolume.setChecked(AppPreferences.isOnOffFadeVolume(context));
        swShakeHand.setChecked(AppPreferences.isOnOffShakeHand(context));
        swLockScreen.setChecked(AppPreferences.isOnOffPlayLockscreen(context));
        // Reapplies the stored state: if on and overlay permission is still held, the receiver is
        // registered again. If permission has been revoked, only a request is made and the switch
        // stays checked.
        toggleLockScreen(swLockScreen.isChecked());

        // Connectivity is checked on an io thread and each result is delivered on the main thread.
        connectivityDisposable = ReactiveNetwork.observeInternetConnectivity(BaseActivity.internetCheckSettings(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) connected -> {
                    connected.booleanValue();
                });

        sw_hide_song.setChecked(AppPreferences.isOnOffHideSong(context));
        // Shows the hide-duration label only while the feature is on, with the stored duration in
        // seconds.
        updateHideSongTime(AppPreferences.getDurationHideSong(context));

        swRememberPlayedPosition.setChecked(AppPreferences.isSavePlayedSong(context));
    }

    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(final CompoundButton destView, final boolean newState) {
        // The preference is saved before the event is posted, so a subscriber that reads it sees
        // the new value.
        AppPreferences.setGridAlbum(context, newState);
        EventBus.getDefault().post(new MusicEvent(EventType.GRID_VIEWS));
    }

    @OnClick(R.id.ll_settings_album_view_type)
    public void OnClick(final View destView) {
        // Toggles the switch; its change listener writes the preference and posts GRID_VIEWS.
        swAlbumType.setChecked(!swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(final CompoundButton destView, final boolean newState) {
        AppPreferences.setOnOffFadeVolume(context, newState);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setSavePlayedSong(context, isChecked);
        // Reads the preference back instead of isChecked. When remembering is turned off, all
        // stored played positions are cleared from the database.
        if (!AppPreferences.isSavePlayedSong(context)) {
            DatabaseManager.getInstance().getDaoHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        // Flipping the switch fires onCheckedChangedFadeVolume, which saves the preference.
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(final CompoundButton destView, final boolean newState) {
        AppPreferences.setOnOffShakeHand(context, newState);
        // Also passes the value to the player so it takes effect at once, not only on the next
        // preference read.
        MusicPlayer.setShakeToChangeSong(newState);
    }

    @OnClick(R.id.ll_settings_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_play_in_lockscreen)
    public void onClickPlayOnScreen() {
        // Goes through toggleLockScreen rather than setChecked, so enabling still checks overlay
        // permission first.
        toggleLockScreen(!swLockScreen.isChecked());
    }

    /**
     * Returning true consumes every touch, so the switch never toggles itself. Only ACTION_DOWN
     * acts, so one tap causes one change through toggleLockScreen.
     */
    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat swCompat, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            toggleLockScreen(!swLockScreen.isChecked());
        }
        return true;
    }

    /**
     * Enabling needs overlay permission. Without it only the permission request is made, and the
     * switch and preference keep their current values. Disabling needs no check. The receiver is
     * registered on the application context, not the host activity.
     */
    public void toggleLockScreen(boolean enable) {
        if (enable) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                AppPreferences.setOnOffPlayLockscreen(context, true);
                LockScreenManager.registerLockScreenReceiver(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            AppPreferences.setOnOffPlayLockscreen(context, false);
            LockScreenManager.unregisterLockScreenReceiver(getContext().getApplicationContext());
        }
    }

    /**
     * Null checks let the host call these before the view is bound or after onDestroyView has
     * unbound it.
     */
    public void uncheckLockScreen() {
        if (swLockScreen != null) swLockScreen.setChecked(false);
    }

    public void checkLockScreen() {
        if (swLockScreen != null) swLockScreen.setChecked(true);
    }

    /**
     * Only pro builds hide the upgrade and gift rows; otherwise they keep their layout visibility.
     */
    public void hideProItems() {
        if (AppConfig.IS_PRO) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    /**
     * Emits the lowercased lookup response. On success the emitter has already completed, so the
     * trailing empty string is dropped. On any exception only the empty string goes out, and
     * onChangeLanague filters it out.
     */
    public Observable<String> getCountryFromIp() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                String ipInfo = settingsHelper.fetchResponse(UrlFetcher.getCountryLookupUrl(context)).toLowerCase();
                emitter.onNext(ipInfo);
                emitter.onComplete();
            } catch (Exception ignored) {
            }
            emitter.onNext("");
            emitter.onComplete();
        });
    }

    /**
     * Tries the two-letter SIM country first, then the network country unless the phone is CDMA.
     * When neither has two letters it completes without emitting, so the concat in onChangeLanague
     * moves on to the IP lookup. An exception emits an empty string. For example, "US" becomes
     * "us".
     */
    private Observable<String> getCountryFromSim() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCode = telephonyManager.getSimCountryIso();
                if (simCode != null && simCode.length() == 2) { //SIM country code is available
                    emitter.onNext(simCode.toLowerCase(Locale.US));
                } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCode = telephonyManager.getNetworkCountryIso();
                    if (networkCode != null && networkCode.length() == 2) { //network country code is available
                        emitter.onNext(networkCode.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onScanStarted() {
        // When a waiting dialog is already up, scanStartTime keeps its earlier value; on a first
        // scan that is 0, so onSongsScanned shows the result without delay.
        if (getParentActivity().isWaitingDialogShowing()) {
            return;
        }

        showDialog(context.getString(R.string.lbl_scanning));
        scanStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPathScanned(String data) {
        // The label is rebuilt for each path, so the dialog shows the path scanned most recently.
        showDialog(context.getString(R.string.lbl_scanning) + data);

    }

    @Override
    public void onSongsScanned(List<Song> songs) {
        // Keeps the dialog up at least five seconds: a scan done after 1200 ms posts
        // showScanResult with a delay of 3800 ms.
        if (System.currentTimeMillis() - scanStartTime < 5000L) {
            new Handler().postDelayed(() -> {
                showScanResult(songs);
            }, 5000L - (System.currentTimeMillis() - scanStartTime));
        } else {
            showScanResult(songs);
        }
    }

    /**
     * Closes the scanning dialog, shows the done toast, then a second toast with the total count
     * and the new-song count.
     */
    private void showScanResult(List<Song> songs) {
        dismissDialog();
        MusicUtils.showToast(context, R.string.lbl_rescan_audio_done);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(context.getString(R.string.lbl_found))
                .append(" ").append(songs.size()).append(" ").append(context
                .getString(R.string.s_song_total_including))
                .append(" ").append(countNewSongs(songs, cachedSongs)).append(" ");

        // Picks singular or plural: 120 scanned with 118 paths already in the snapshot gives 2 and
        // the plural label. 0 or 1 uses the singular label.
        int newSongCount = countNewSongs(songs, cachedSongs);
        if (newSongCount <= 1) {
            stringBuilder.append(context.getString(R.string.lbl_new_song));
        } else {
            stringBuilder.append(context.getString(R.string.lbl_new_songs));
        }
        MusicUtils.showToast(context, stringBuilder.toString());
    }

    /**
     * Counts current songs whose data path matches no snapshot entry, comparing each against every
     * cached song. With an empty snapshot every song counts, and duplicate new paths are counted
     * once each.
     */
    private int countNewSongs(List<Song> currentSongs, List<Song> cachedSongs) {
        int counter = 0;
        for (int i = 0; i < currentSongs.size(); i++) {
            boolean existedInCachedSongs = false;
            for (int j = 0; j < cachedSongs.size(); j++) {
                if (cachedSongs.get(j).data.equals(currentSongs.get(i).data)) {
                    existedInCachedSongs = true;
                    break;
                }
            }
            if (!existedInCachedSongs) {
                counter++;
            }
        }
        return counter;
    }

    @OnClick(R.id.ll_settings_rescan_music)
    void onScanMusic() {
        // Taken before the scan starts, so the comparison shows only what this scan added.
        cachedSongs = DatabaseManager.getInstance().getDaoHelper().getSongList();
        new MediaScanner(context, this).startScan();
    }

    @OnClick(R.id.ll_settings_exclude_songs)
    void onExcludeSongs() {
        startActivity(new Intent(context, ExcludeSongActivity.class));
    }

    @OnClick(R.id.ll_remember_played_position)
    void onShowRememberNote() {
        new MaterialDialog.Builder(context)
                .content(R.string.s_remember_position_detail)
                .positiveText(R.string.ok)
                .show();
    }

    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
        ShareUtils.openAppInStore(context);
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        ShareUtils.sendFeedback(context);
    }

    @OnClick(R.id.ll_settings_rate)
    void onRateUs() {
        ShareUtils.openAppInStoreDirect(context);
    }

    @OnClick(R.id.ll_settings_change_theme)
    void onChangeThemes() {
        startActivity(new Intent(context, ChangeThemeActivity.class));
    }

    @OnClick(R.id.ll_settings_language)
    void onChangeLanague() {
        // concat subscribes the SIM source first; the IP lookup runs only if the SIM gives no
        // non-empty code, since first takes the first value that passes the filter. If both give
        // nothing the default "US" is used; an error also falls back to "US".
        Observable.concat(
                getCountryFromSim(),
                getCountryFromIp()
        )
                .filter((Predicate<String>) code -> !TextUtils.isEmpty(code))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(country -> {
                    showLanguageDialog(country);
                }, throwable -> {
                    showLanguageDialog("US");
                });
    }

    /**
     * Builds the list in this order: Auto, English, the region's language if it is in the
     * supported array, then the other languages in alphabetical order. For a key of "fr" with "fr"
     * supported, French comes third and is kept out of the sorted part. Entries like "pt-BR"
     * become a locale with a language and a country.
     */
    private void showLanguageDialog(String country) {
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        int indexChecked = 0;
        List<String> localeNames = new ArrayList<>();

        String checkedLocaleName = context.getString(R.string.auto);
        String key = MusicUtils.getLanguageCode(context, country);
        boolean hasRegionLocale = false;

        for (String language : languages) {
            Locale locale;
            String[] split = language.split("-");

            if (split.length > 1) {
                locale = new Locale(split[0], split[1]);
            } else {
                locale = new Locale(language);
            }
            // The saved language's name in its own language marks the preselected item. Matching
            // later ignores case, so the capitalized list entries still match.
            if (language.equalsIgnoreCase(LocaleContextWrapper.getSavedLanguage(context))) {
                checkedLocaleName = locale.getDisplayName(locale);
            }

            // English and the region language are skipped here and added at the top after sorting.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(key)) {
                    hasRegionLocale = true;
                    continue;
                }
                localeNames.add(MusicUtils.capitalizeWords(locale.getDisplayName(locale)));
            }
        }
        Collections.sort(localeNames);
        // The region language goes to the top; the loop above left it out of the sorted part, so
        // it is listed once.
        if (key != null && !key.equalsIgnoreCase("en") && hasRegionLocale) {
            Locale l = new Locale(key);
            localeNames.add(0, MusicUtils.capitalizeWords(l.getDisplayName(l)));
        }

        localeNames.add(0, MusicUtils.capitalizeWords(new Locale("en").getDisplayName(new Locale("en"))));
        localeNames.add(0, MusicUtils.capitalizeWords(context.getString(R.string.auto)));
        // If the saved language is not found, indexChecked stays 0, so Auto is preselected.
        for (int i = 0; i < localeNames.size(); i++) {
            if (localeNames.get(i).equalsIgnoreCase(checkedLocaleName)) {
                indexChecked = i;
                break;
            }
        }

        LocaleContextWrapper.getSavedLanguage(context);

        final int index = indexChecked;
        new MaterialDialog.Builder(context)
                .title(R.string.tt_select_language)
                .items(localeNames)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> {
                    // Nothing is saved when the selection is unchanged. Index 0 stores "auto".
                    // Other rows are matched back to an array entry by comparing display names
                    // without regard to case.
                    if (dialog.getSelectedIndex() != index) {
                        if (dialog.getSelectedIndex() == 0) {
                            LocaleContextWrapper.wrapLocale(context, "auto");
                            showRestartDialog();
                        } else {
                            String selectedItem = localeNames.get(dialog.getSelectedIndex());
                            for (String language : languages) {
                                Locale locale;
                                String[] split = language.split("-");

                                if (split.length > 1) {
                                    locale = new Locale(split[0], split[1]);
                                } else {
                                    locale = new Locale(language);
                                }
                                if (selectedItem.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    LocaleContextWrapper.wrapLocale(context, language);
                                    showRestartDialog();
                                    return;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * The non-cancelable notice stays up for three seconds, then the host is recreated so the
     * saved locale is applied. The host activity must be a BaseActivity.
     */
    private void showRestartDialog() {
        MaterialDialog pdialog = new MaterialDialog.Builder(context)
                .content(R.string.s_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> {
            pdialog.dismiss();
            ((BaseActivity) context).recreate();
        }, 3000);
    }

    @OnClick(R.id.ll_settings_share)
    void onShareApp() {
        ShareUtils.shareApp(context);
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift() {
        if (giftAd != null && giftAd.isLoaded())
            giftAd.show();
    }

    /**
     * Items start checked from the stored tab indices, and index 5 is disabled so it cannot be
     * changed. Because of alwaysCallMultiChoiceCallback the check runs on every tap, and returning
     * false rejects a change that would leave one tab, so at least two stay checked.
     */
    @OnClick(R.id.ll_settings_hiden_tab)
    void onHidenTabs() {
        new MaterialDialog.Builder(context)
                .title(R.string.title_hiden_tab)
                .items(R.array.titles)
                .itemsCallbackMultiChoice(AppPreferences.getTabsShowed(context), (dialog, which, text) -> {
                    if (dialog.getSelectedIndices().length == 1) {
                        MusicUtils.showToast(context, R.string.s_number_tab_need_greater_1);
                        return false;
                    } else
                        return true;
                })
                .itemsDisabledIndices(new Integer[]{5})
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> {
                    // Saves and posts MAIN_TAB_CHANGE only when the selection really changed, e.g.
                    // [0, 1, 2, 5] to [0, 2, 5], by comparing the arrays' string forms.
                    if (!Arrays.toString(dialog.getSelectedIndices()).equals(Arrays.toString(AppPreferences.getTabsShowed(context)))) {
                        AppPreferences.setTabsShowed(context, dialog.getSelectedIndices());
                        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
                    }
                })
                .show();
    }

    /**
     * Integer division truncates to whole seconds: 30500 ms is shown as 30.
     */
    private void updateHideSongTime(long millisecond) {
        if (AppPreferences.isOnOffHideSong(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        String text = getResources().getString(R.string.lbl_hide_song_small) + " " + (millisecond / 1000) + " " + getResources().getString(R.string.lbl_seconds);
        tv_hide_short_time.setText(text);
    }

    @OnClick(R.id.ll_settings_hide_song)
    public void onDurationHideSong() {
        // The dialog reports the clicked button. OK carries the chosen duration as a Long tag.
        // Cancel turns the feature off. The switch is updated in a post 50 ms later, while the
        // preference is written at once. Either button posts SONG_LIST_CHANGED.
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        dialog.setOnFinishListener(view -> {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    new Handler().postDelayed(() -> {
                        sw_hide_song.setChecked(false);
                        tv_hide_short_time.setVisibility(View.GONE);
                    }, 50);
                    AppPreferences.setOnOffHideSong(getActivity(), false);
                    tv_hide_short_time.setVisibility(View.GONE);
                    break;
                case R.id.btn_ok:
                    new Handler().postDelayed(() -> {
                        if (!sw_hide_song.isChecked()) {
                            sw_hide_song.setChecked(true);
                        }
                    }, 50);

                    AppPreferences.setOnOffHideSong(getActivity(), true);
                    updateHideSongTime((Long) view.getTag());
                    break;
            }
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        });
        dialog.show(getChildFragmentManager(), "choose_duration");
    }

    /**
     * Consumes touches like the lock-screen switch. Turning off happens at once. Turning on opens
     * the duration dialog, and the switch is checked only when OK is chosen there.
     */
    @OnTouch(R.id.sw_hide_song)
    public boolean onSwitchHideSong(SwitchCompat swCompat, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                AppPreferences.setOnOffHideSong(getActivity(), false);
                EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @OnClick(R.id.ll_settings_sleep_time)
    public void onSleepTimer() {
        // The callback lets the dialog read and store the timer end time in AppPreferences.
        SleepTimerDialogFragment sleepTimerDialog = new SleepTimerDialogFragment();
        sleepTimerDialog.setCallback(new SleepTimerDialogFragment.TimerCallback() {
            @Override
            public long getEndTime() {
                return AppPreferences.getTimerSong(SettingsFragment.this.getActivity());
            }

            @Override
            public void setEndTime(long endTime) {
                AppPreferences.setTimerSong(SettingsFragment.this.getActivity(), endTime);
            }
        });
        sleepTimerDialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposed before unbinding so no connectivity result arrives after the views are
        // released.
        if (connectivityDisposable != null) connectivityDisposable.dispose();
        unbinder.unbind();
    }

    @OnClick(R.id.ll_settings_smart_share)
    public void onClickSmartShare() {
        // Requires a network connection. The key from the dialog is passed to ReceiverService
        // under the "key_extra" extra, and a processing toast is shown.
        if (UtilsLib.isNetworkConnect(getActivity())) {
            SmartShareDialog dialog = SmartShareDialog.newInstance();
            dialog.show(getChildFragmentManager(), "SmartShare");
            dialog.setKeyListener(key -> {
                Intent intent = new Intent(context, ReceiverService.class);
                intent.putExtra("key_extra", key);
                ReceiverService.start(context, intent);
                MusicUtils.showToast(context, getResources().getString(R.string.message_processing));
            });
        } else {
            MusicUtils.showToast(context, context.getResources().getString(R.string.smartshare_no_network));
        }

    }
}
