/*
 * Base for the app's activities: hides the keyboard when the user taps outside a text field,
 * applies the saved locale and the current theme, re-lays the optional ads block on rotation, and
 * owns the waiting and progress dialogs. Lifecycle callbacks are relayed to listeners added
 * through addLifecycleListener. onResumeRefresh runs on every resume and whenever the stream
 * subscribed in onCreate emits. A SongAction set through setPendingRequest is run once request
 * 1006 returns a root tree URI; otherwise a failure toast is shown that matches its action and
 * argument type.
 */
package com.obralix.music.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings;

import com.music.nicatsoftpro.R;
import com.obralix.music.actions.SongAction;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.lifecycle.LifecycleDispatcher;
import com.obralix.music.ui.base.lifecycle.LifecycleEvent;
import com.obralix.music.ui.base.lifecycle.LifecycleListener;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.AdViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * The three ads views are optional and stay null when the layout lacks them.
     * onConfigurationChanged checks only llAdsRoot, so a layout that has it must also have the
     * other two.
     */
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    /**
     * The theme applied last; applyTheme compares against it and skips work when it has not
     * changed.
     */
    protected ThemeColors theme;
    protected int requestFlags = 0;

    /**
     * The operation waiting for storage-tree access; it is read when request 1006 returns.
     */
    private SongAction pendingRequest;
    private int pendingFlag = 0;

    /**
     * waitingDialog is rebuilt on every show, while progressDialog is built once in onCreate.
     */
    private MaterialDialog waitingDialog;
    private MaterialDialog progressDialog;
    /**
     * Created on the first addLifecycleListener call; dispatchLifecycle does nothing while it is
     * null.
     */
    private LifecycleDispatcher lifecycleListeners;
    private Disposable connectivityDisposable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the keyboard when touching outside the focused text field
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a focused EditText is handled, and only when the press falls outside its
            // visible rectangle. The event is always passed on to super, so the touch still
            // reaches its target.
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order: transition, then progress dialog, then subscription. The emitted value is
        // ignored, and onResumeRefresh is posted through a Handler made in the callback, so it
        // runs on a later turn of that looper rather than inside the subscriber.
        super.onCreate(savedInstanceState);
        overrideTransition();
        initProgressDialog();
        connectivityDisposable = ReactiveNetwork.observeInternetConnectivity(internetCheckSettings(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) value -> {
                    new Handler().post(() -> {
                        onResumeRefresh();
                    });
                });
    }

    /**
     * Where the internet check connects: the string resource internet_check_url, unless the
     * system property of the same name gives another one.
     */
    public static InternetObservingSettings internetCheckSettings(Context context) {
        return InternetObservingSettings.builder()
                .host(System.getProperty("internet_check_url", context.getString(R.string.internet_check_url)))
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Result of the request for access to a storage tree
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs only on API 21 and up; other request codes go straight to super. On RESULT_OK,
            // a URI that is not a tree root is ignored: nothing is granted or saved, the pending
            // request is not run, and no toast is shown.
            if (requestCode == StorageUtils.REQUEST_CODE_DOCUMENT_TREE) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = resultData.getData();
                    DebugLog.loge("Handle treeUri : " + treeUri.toString());
                    if (StorageUtils.isTreeUriRoot(treeUri.toString())) {
                        getActivityContext().grantUriPermission(getActivityContext().getPackageName(), treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Takes persistable permission so the URI string saved next stays usable
                        // after the app restarts.
                        getActivityContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Saved before execute runs, so the pending request runs after the URI is
                        // stored.
                        SharedPreference.setString(getActivityContext(), "com.obralix.music.mp3.mp3playerproTREE_URI", treeUri.toString());
                        if (pendingRequest != null)
                            pendingRequest.execute(this);
                    }
                } else {
                    // On any result other than RESULT_OK, the toast depends on the action and on
                    // the type of args[0]. For example, DELETE with an Album shows
                    // msg_delete_album_failed. Other actions or argument types show nothing.
                    if (pendingRequest != null) {
                        switch (pendingRequest.action) {
                            case RENAME:
                                if (pendingRequest.args[0] instanceof Song) {
                                    MusicUtils.showToast(this, R.string.msg_rename_song_failed);
                                } else if (pendingRequest.args[0] instanceof Album) {
                                    MusicUtils.showToast(this, R.string.msg_rename_album_failure);
                                } else if (pendingRequest.args[0] instanceof Artist) {
                                    MusicUtils.showToast(this, R.string.msg_rename_artist_failure);
                                } else if (pendingRequest.args[0] instanceof Playlist) {
                                    MusicUtils.showToast(this, R.string.msg_rename_playlist_failure);
                                } else if (pendingRequest.args[0] instanceof Folder) {
                                    MusicUtils.showToast(this, R.string.msg_rename_folder_failure);
                                }
                                break;
                            case DELETE:
                                if (pendingRequest.args[0] instanceof Song) {
                                    MusicUtils.showToast(this, R.string.msg_delete_song_failed);
                                } else if (pendingRequest.args[0] instanceof Song) {
                                    MusicUtils.showToast(this, R.string.msg_delete_song_failed);
                                } else if (pendingRequest.args[0] instanceof Album) {
                                    MusicUtils.showToast(this, R.string.msg_delete_album_failed);
                                } else if (pendingRequest.args[0] instanceof Artist) {
                                    MusicUtils.showToast(this, R.string.msg_delete_artist_failed);
                                } else if (pendingRequest.args[0] instanceof Playlist) {
                                    MusicUtils.showToast(this, R.string.msg_delete_playlist_failed);
                                } else if (pendingRequest.args[0] instanceof Folder) {
                                    MusicUtils.showToast(this, R.string.msg_delete_folder_failed);
                                }
                                break;
                            case EDITAG:
                                // For EDITAG, the same toast is shown whatever the argument type.
                                MusicUtils.showToast(this, R.string.edit_tag_fail);
                                break;
                        }
                    }
                }
            }
        }

        // Reached for every request code and result.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Must be set before request 1006 returns, because onActivityResult reads it only then.
     */
    public void setPendingRequest(SongAction pendingRequest) {
        this.pendingRequest = pendingRequest;
    }


    private void initProgressDialog() {
        progressDialog = MusicUtils.createOkDialog(this);
    }

    /**
     * Adds a lifecycle listener to this activity.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (lifecycleListeners == null) {
            lifecycleListeners = new LifecycleDispatcher();
        }
        lifecycleListeners.addListener(listener);
    }

    public boolean isWaitingDialogShowing() {
        return (waitingDialog != null && waitingDialog.isShowing());
    }

    /**
     * Any waiting dialog already showing is dismissed first, so only one shows at a time. A build
     * failure is logged and swallowed, and the old dialog stays dismissed.
     */
    public void showWaitingDialog() {
        dismissWaitingDialog();
        try {
            waitingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.lbl_please_wait)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(this, R.color.green_common))
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * If a waiting dialog is showing, its content is set to message instead of building another one.
     * A new dialog has its text limited to two lines.
     */
    public void showMessageDialog(String message) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setContent(message);
        } else {
            try {
                waitingDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, R.color.green_common))
                        .show();
                waitingDialog.getContentView().setMaxLines(2);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Only dismisses; the field keeps the dialog until onDestroy sets it to null.
     */
    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed and released before ON_DESTROY is dispatched and before
        // super.onDestroy.
        dismissWaitingDialog();
        dismissProgressDialog();
        progressDialog = null;
        waitingDialog = null;
        if (connectivityDisposable != null) {
            connectivityDisposable.dispose();
        }
        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    public void finishDelayed() {
        // Finishes 250 ms later through a Handler on the calling thread's looper.
        new Handler().postDelayed(() -> finish(), 250);
    }

    private void dispatchLifecycle(LifecycleEvent state) {
        if (lifecycleListeners != null) {
            lifecycleListeners.dispatch(state);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape, the message and ad area sit side by side with zero width and weights 1 and
        // 2, so the ad area gets two thirds of the row: 900 px wide gives about 300 and 600. In
        // portrait they stack at full width with no weight.
        super.onConfigurationChanged(newConfig);
        LocaleContextWrapper.wrapSavedLocale(this);

        if (llAdsRoot != null)
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1.0f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.0f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is wrapped before super stores it, so the activity's base context
        // is the wrapped one.
        super.attachBaseContext(LocaleContextWrapper.wrapSavedLocale(newBase));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void overrideTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    protected void applyTheme(View mainView) {
        // Redraws only when the current theme differs from the last one applied and mainView is
        // not null. The toolbar and pager_tab are optional. Clearing the translucent flag and
        // adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the status bar, which is
        // then colored from endColor on API 21 and up.
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        if ((theme == null || (!theme.equals(themeColors))) && mainView != null) {
            theme = themeColors;
            mainView.setBackground(MusicUtils.createGradient(this, theme.startColor, theme.endColor));
            if (findViewById(R.id.toolbar) != null)
                findViewById(R.id.toolbar).setBackground(MusicUtils.createGradient(this, theme.startColor, theme.endColor));
            if (findViewById(R.id.pager_tab) != null)
                findViewById(R.id.pager_tab).setBackgroundColor(Color.TRANSPARENT);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, theme.endColor));
            }
        }
    }

    protected void loadBannerAds(ViewGroup adsroot) {
        // One AdSlots.introAdSlot is shared across activities: it is created on the first call and
        // then reused with the new container. The main id and the two retry ids are always passed
        // in the same order.
        if (AdSlots.introAdSlot == null) {
            AdSlots.introAdSlot = new AdViewHolder(this)
                    .loadBanner(adsroot,
                            getString(R.string.banner_id),
                            getString(R.string.banner_id_retry_1),
                            getString(R.string.banner_id_retry_2));
        } else {
            AdSlots.introAdSlot.loadBanner(adsroot,
                    getString(R.string.banner_id),
                    getString(R.string.banner_id_retry_1),
                    getString(R.string.banner_id_retry_2));
        }
    }


    /**
     * Called by BaseFragment when it attaches to this activity; empty here.
     */
    public void onFragmentAttached() {

    }

    /**
     * Runs from onResume and from the onCreate subscription, so it can run more than once in a row
     * and must tolerate repeats.
     */
    protected void onResumeRefresh() {
        //do NOTHING!
    }

    /**
     * Returns the activity itself; onActivityResult uses it for the permission calls and the saved
     * URI.
     */
    public Context getActivityContext() {
        return this;
    }

}
