/*
 * Hosts the main tabbed screen, which holds a splash and loading overlay, a pager of tab
 * fragments, a mini player bar, and interstitial and banner ads. onCreate binds the views,
 * attaches the presenter and builds the pager. It then starts a 100 ms splash timer that ends
 * early once the interstitial is loaded or known to be absent, or else at timeout. At that point
 * it either shows the ad or goes straight to the pro prompt and the storage permission check. One
 * ad listener serves both the startup ad and the exit ad, and two volatile flags tell its
 * callbacks which flow to continue. A back press can be taken by a fragment, by a rate dialog
 * whose answer is polled, or by the exit ad and dialog.
 */
package com.obralix.music.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.music.nicatsoftpro.R;
import com.obralix.lib.LocaleHelper;
import com.obralix.lib.RateDialogHelper;
import com.obralix.music.AppConfig;
import com.obralix.music.actions.RingtoneHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.lockscreen.LockScreenManager;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.AdViewHolder;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ShareUtils;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppBaseActivity implements MainView {

    /**
     * Minimum splash time in milliseconds; non-pro builds wait 5000 ms more for the interstitial
     * on top of this.
     */
    private static int splashDelay = 2000;

    @BindView(R.id.main_screen)
    View mainScreen;
    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;
    @BindView(R.id.pager_main)
    ViewPager pagerMain;
    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @BindView(R.id.rl_splash)
    RelativeLayout rlSplash;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;
    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;
    private Handler handler;
    /**
     * Polls every 100 ms until the rate dialog reports an exit request, then clears that flag so a
     * later back press does not exit at once, drops its handler and finishes.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RateDialogHelper.isExitRequested()) {
                RateDialogHelper.setExitRequested(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private PlayerSongView playerSongView;

    private MainPresenter presenter;

    private CountDownTimer countDownTimer;
    private MainPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private Context context;
    /**
     * Counts returns from the player screen for showAdEveryFifthTime.
     */
    private int backPressCount = 0;

    /**
     * Read by onResume: when true while the loading overlay is still visible, the overlay is
     * hidden and the pro prompt runs.
     */
    public boolean loadingDismissPending = false;
    /**
     * True between onStop and onResume; finishSplash reads it so the interstitial is not shown
     * while the activity is in the background.
     */
    public boolean stopped = false;

    /**
     * Set once an interstitial was shown from showAdEveryFifthTime; handleExitRequest then skips
     * the ad and opens the exit dialog directly.
     */
    private volatile boolean adShownOnBack = false;
    /**
     * Marks an interstitial shown by finishSplash; onAdOpened consumes it to hide the overlay and
     * continue startup.
     */
    private volatile boolean showAdWhenLoaded = false;
    /**
     * Marks an interstitial shown on exit; onAdClosed consumes it to open the exit dialog.
     */
    private volatile boolean showExitDialogWhenAdClosed = false;

    /**
     * Null when ads are off, the network is down or loading failed; the splash timer reads null as
     * nothing to wait for.
     */
    private InterstitialAd interstitialAd;
    /** Set once the refusal was shown, so onResume stops asking again; the Grant action still asks. */
    private boolean permissionRefused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        context = getContext();
        UtilsLib.preventCrashError(getApplicationContext());

        presenter = new MainPresenter(context);
        presenter.attachView(this);

        rlSplash.setVisibility(View.VISIBLE);

        setupPager();
        applyTheme();

        // The presenter check runs here only when checkAccessStoragePermission returns true;
        // otherwise it runs later from continueAfterAd or onResume.
        if (RuntimePermissions.checkAccessStoragePermission(getContext())) {
            presenter.checkStoragePermission();
        }

        // Paired with the unregister at the start of onDestroy; onEvent then receives tab,
        // permission and theme events on the main thread.
        EventBus.getDefault().register(this);

        // run() executes the lambda on the current thread rather than starting a new one, so
        // interstitialAd is set or left null before the splash timer's first tick reads it.
        new Thread(() -> runOnUiThread(this::loadInterstitialAd)).run();

        startSplashTimer();

    }

    /**
     * Common end of startup, reached from finishSplash directly or from onAdOpened after the
     * splash ad: the pro prompt comes first, then the storage permission check.
     */
    private void continueAfterAd() {
        showProPromptIfDue();
        presenter.checkStoragePermission();
    }

    /**
     * Non-pro builds only; after 500 ms it reads a stored counter and adds one, and the final
     * write stores that new value, so each call advances the counter by one.
     */
    private void showProPromptIfDue() {
        if (AppConfig.IS_PRO) return;

        new Handler().postDelayed(() -> {
            if (SharedPreference.getBoolean(getContext(),
                    "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION_DISABLE", false)) return;

            int promptCount = SharedPreference.getInt(getContext(),
                    "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION", 0) + 1;

            // Example: stored 2 gives 3 and a prompt, stored 8 gives 9 and none, and stored 9
            // gives 10 and a prompt. On the first launch no prompt shows and the first-opened flag
            // is cleared below.
            if (promptCount > 0 && (promptCount == 3 || promptCount % 5 == 0)
                    && !AppPreferences.isFirstAppOpened(context)) {
                if (promptCount == 3) {
                    SharedPreference.setInt(getContext(), "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION", 5);
                }
                showGetProDialog();
            }
            if (AppPreferences.isFirstAppOpened(context)) {
                SharedPreference.setInt(getContext(), "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION", 1);
            }
            AppPreferences.setFirstAppOpened(context, false);
            SharedPreference.setInt(getContext(), "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION", promptCount);
        }, 500);
    }

    /**
     * OK and No thanks both set the disabled flag that showProPromptIfDue checks, and OK also
     * opens the store page. Later leaves the flag unset, so the prompt can come back.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.lbl_get_full_version)
                .content(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(),
                            "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION_DISABLE", true);
                    ShareUtils.openAppInStore(getContext());
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNegative((dialog, which) -> SharedPreference.setBoolean(getContext(),
                        "com.obralix.music.mp3.mp3playerproGET_PRO_APP_VERSION_DISABLE", true))
                .build()
                .show();
    }

    /**
     * Called from onCreate and again on MAIN_TAB_CHANGE; each call builds a fresh adapter, so the
     * tab set is rebuilt.
     */
    public void setupPager() {
        fabCreatePlaylist.setClosedOnTouchOutside(true);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), context);
        pagerMain.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        pagerMain.setOffscreenPageLimit(6);
        pagerTab.setViewPager(pagerMain);

        applyTheme(mainScreen);

        // Removing the previous listener keeps a rebuilt pager from calling refreshCurrentPage
        // once for each earlier setup.
        if (pageChangeListener != null) pagerMain.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
        pagerMain.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Applies the saved locale; any failure is only logged, so startup goes on.
     */
    private void applyTheme() {
        try {
            LocaleHelper.setLocale(LocaleContextWrapper.wrapSavedLocale(this));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the player bar can resize its buttons for the new orientation; the bar
        // exists only after the service has connected.
        if (playerSongView != null) playerSongView.onConfigurationChanged(newConfig);
    }

    /**
     * Empty handler: because it has a click listener, the loading overlay consumes taps, so the
     * views under it cannot be used while it is shown.
     */
    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {

    }

    @Override
    public void showPermissionDenied() {
        permissionRefused = true;
        MusicUtils.showToast(context, R.string.lbl_alert_storage_permission_denied);
        Snackbar snackbar = Snackbar.make(mainScreen, getString(R.string.lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.lbl_grant), (view) -> presenter.checkStoragePermission());
        // The action text view is found by the library's id so it can be coloured yellow.
        TextView textview = snackbar.getView().findViewById(com.utility.R.id.snackbar_action);
        textview.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    protected void initBanners() {
        if (AdSlots.spareAdSlot == null) {
            AdSlots.spareAdSlot = new AdViewHolder(this).createMediumBanner(
                    null,
                    getString(R.string.banner_medium_id_exit_dialog),
                    getString(R.string.banner_medium_id_exit_dialog_retry_1));
        }

        if (AdSlots.fallbackAdSlot == null) {
            AdSlots.fallbackAdSlot = new AdViewHolder(this).createMediumBanner(
                    null,
                    getString(R.string.banner_medium_id_empty_page),
                    getString(R.string.banner_medium_id_empty_page_retry_1));
        }

        if (AdSlots.bannerAdSlot == null) {
            AdSlots.bannerAdSlot = new AdViewHolder(this).createMediumBanner(
                    null,
                    getString(R.string.banner_medium_id_player_page),
                    getString(R.string.banner_medium_id_player_page_retry_1));
        }
        // The bottom banner is placed once the shared slots exist, as the ad helper reads them.
        loadBannerAds(llBannerBottom);
    }

    private void loadInterstitialAd() {
        // Leaves interstitialAd null when ads are off or there is no network, which ends the
        // splash wait on its first tick.
        if (!AppConfig.ADS_ENABLED || !UtilsLib.isNetworkConnect(getContext())) return;
        interstitialAd = AdsUtils.createInterstitialAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Clearing the field ends the splash wait on its next tick and sends exit straight
                // to the dialog.
                interstitialAd = null;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (showExitDialogWhenAdClosed) {
                    showExitDialogWhenAdClosed = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (showAdWhenLoaded) {
                    showAdWhenLoaded = false;
                    mProgressLoading.setVisibility(View.GONE);
                    continueAfterAd();
                }
            }
        });
    }

    /**
     * Ticks every 100 ms for 2000 ms in pro builds and 7000 ms otherwise, and finishes early once
     * the ad is loaded or absent.
     */
    private void startSplashTimer() {
        rlSplash.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        final long totalDuration = splashDelay + (AppConfig.IS_PRO ? 0 : 5000);
        final long timerDuration = totalDuration;
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (interstitialAd == null || (interstitialAd != null && interstitialAd.isLoaded())) {
                    countDownTimer.cancel();
                    finishSplash();
                    return;
                }
                // Elapsed time is total minus remaining. With 7000 ms total and 4900 ms left, 2100
                // ms have passed, so the splash image goes while the loading overlay keeps waiting
                // for the ad.
                if (totalDuration - millisUntilFinished >= splashDelay) {
                    rlSplash.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // At timeout the ad has not loaded, so finishSplash skips it and continues
                // startup.
                finishSplash();
            }
        };
        countDownTimer.start();
    }

    private void finishSplash() {
        // The ad is skipped while stopped; when it is shown, continueAfterAd runs from onAdOpened
        // instead of here.
        if (interstitialAd != null && interstitialAd.isLoaded() && !stopped) {
            showAdWhenLoaded = true;
            interstitialAd.show();
        } else {
            continueAfterAd();
            mProgressLoading.setVisibility(View.GONE);
        }

        // Both overlays are hidden on every path, including right after an ad was shown.
        rlSplash.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The first connection creates the player bar and adds it to its frame. Later connections
        // reuse it, make it visible again and register it again as a player listener.
        if (playerSongView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerSongView = new PlayerSongView(context);
            frPlayerControls.addView(playerSongView);
            addPlayerListener(playerSongView);
        } else {
            playerSongView.setVisibility(View.VISIBLE);
            addPlayerListener(playerSongView);
            playerSongView.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        // The bar is hidden and unregistered but kept, so the next connection can reuse it.
        if (playerSongView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerSongView.setVisibility(View.GONE);
            removePlayerListener(playerSongView);
        }
    }

    private void refreshCurrentPage() {
        // Works only with ads enabled and tells the page now shown that it is visible; getItem's
        // result is cast to BaseFragment, so every page must extend it.
        if (!AppConfig.ADS_ENABLED || pagerAdapter == null) return;
        ((BaseFragment) pagerAdapter.getItem(pagerMain.getCurrentItem())).onVisible();
    }

    private void showExitDialog() {
        // Any exit dialog already attached under the same tag is removed in the same transaction,
        // so only one is shown; the back stack entry lets Back close it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        DialogExitFragment.newInstance().show(ft, "dialogExitApp");
    }

    /**
     * Runs when the player screen returns. Counting starts at 0, so a loaded ad shows on the 1st,
     * 6th and 11th return, and the counter advances even when no ad is ready.
     */
    public void showAdEveryFifthTime() {
        if (AppConfig.ADS_ENABLED) {
            if (backPressCount % 5 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                adShownOnBack = true;
            }
            backPressCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;

        // Runtime permissions exist from API 23; if either the read or the write grant is missing,
        // the request goes through the presenter.
        if (Build.VERSION.SDK_INT >= 23 && !permissionRefused) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                presenter.checkStoragePermission();
            }
        }

        if (mProgressLoading.getVisibility() == View.VISIBLE && loadingDismissPending) {
            mProgressLoading.setVisibility(View.GONE);
            showProPromptIfDue();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);

        // Hiding repeats from 50 to 500 ms after resume, so a keyboard that opens in that window
        // is closed again.
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 50);
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 100);
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 150);
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 250);
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 350);
        new Handler().postDelayed(() -> UtilsLib.showOrHideKeyboard(MainActivity.this, false), 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 is the player screen, opened from the player bar.
        if (requestCode == 12) {
            showAdEveryFifthTime();
        }
        // A result of OK for 1234 makes listeners reload the song list through the bus.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_LIST_CHANGED));
        }
        // Request 10: back from the write-settings screen, a ringtone chosen from a list is set.
        new RingtoneHelper(this).handleActivityResult(requestCode, resultCode, data);

        // On return from the overlay settings, the lock screen switch follows the actual
        // permission. Only when it was granted is the option saved and the receiver registered.
        if (requestCode == RuntimePermissions.REQUEST_OVERLAY_PERMISSION) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(getContext(), getString(R.string.msg_overlay_permission_denied));
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().uncheckLockScreen();
                }
            } else {
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().checkLockScreen();
                }
                AppPreferences.setOnOffPlayLockscreen(context, true);
                LockScreenManager.registerLockScreenReceiver(getApplicationContext());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that consumed Back ends the handling here.
        if (BaseFragment.hasBackHandlingFragment(getSupportFragmentManager())) {
            return;
        }

        // When the rate dialog shows, exit waits for its request through exitRunnable; otherwise a
        // false EXIT_APP_PREF leads to the exit flow and true finishes at once.
        if (RateDialogHelper.showIfNeeded(this, 1, ShareUtils.feedbackEmail, getString(com.utility.R.string.app_name))) {
            handleExitRequest_ExitRunnable();
        } else {
            if (!SharedPreference.getBoolean(getContext(), ".EXIT_APP_PREF", false)) {
                handleExitRequest();
            } else {
                finish();
            }
        }
    }

    /**
     * Shows the exit interstitial first when one is loaded and none was shown from the player
     * flow; onAdClosed then opens the dialog.
     */
    public void handleExitRequest() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShownOnBack) {
            showExitDialogWhenAdClosed = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    private void handleExitRequest_ExitRunnable() {
        // The handler is created lazily, and onDestroy removes the posted runnable if the activity
        // is destroyed first.
        if (handler == null) handler = new Handler();
        handler.postDelayed(exitRunnable, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventType) {
        if (eventType == EventType.MAIN_TAB_CHANGE) {
            setupPager();
        }
        if (eventType == EventType.REQUEST_PERMISSION) {
            StorageUtils.requestDocumentPermission(this);
        }
        if (eventType == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops everything that could call back into a destroyed activity: bus events, timer ticks
        // and the exit poll.
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) countDownTimer.cancel();
        if (handler != null && exitRunnable != null) handler.removeCallbacks(exitRunnable);
        presenter.detachView();
        // The player bar registered itself on the event bus; release undoes that.
        if (playerSongView != null) playerSongView.release();
        super.onDestroy();
    }
}
