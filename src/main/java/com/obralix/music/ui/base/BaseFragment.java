/*
 * Base for the app's fragments: keeps the hosting BaseActivity from attach and routes dialog calls
 * through it, re-lays the optional ads block on rotation, and applies the theme gradient. Back
 * presses go down the fragment tree: handleBackPress first asks the fragments of r() through
 * hasBackHandlingFragment. Only if none of them handles it does the fragment pop r()'s stack
 * itself. notifyWhenLaidOut keeps reposting through the fragment's own handler until
 * recyclerView.o() returns false, then calls adapter.c().
 */
package com.obralix.music.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.obralix.music.ui.player.fragments.playing.PlayingListFragment;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;

public abstract class BaseFragment extends i implements BaseView {

    private ThemeColors theme;
    /**
     * Null until a(Context) receives a BaseActivity, and stays null under any other host.
     * dismissDialog and D check it for null.
     */
    private BaseActivity parentActivity;

    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    /**
     * A Handler made at construction is tied to the constructing thread's looper, and
     * notifyWhenLaidOut posts through it.
     */
    private Handler handler = new Handler();

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        e(false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // This is the only place parentActivity is set, and it also notifies the activity through
        // onFragmentAttached.
        if (context instanceof BaseActivity) {
            parentActivity = (BaseActivity) context;
            parentActivity.onFragmentAttached();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same layout rule as BaseActivity: side by side with weights 1 and 2 in landscape,
        // stacked at full width otherwise, checked only through llAdsRoot.
        super.onConfigurationChanged(newConfig);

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
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        if (!(this instanceof PlayingPlayerFragment) && !(this instanceof PlayingListFragment)) {
            return;
        }
    }

    @Override
    public void B() {
        super.B();
        // Goes through showDialog, which calls parentActivity without a null check, so the
        // fragment must be attached to a BaseActivity by now.
        showDialog(A());
    }

    public BaseActivity getParentActivity() {
        return parentActivity;
    }

    public void showDialog(String message) {
        parentActivity.showMessageDialog(message);
    }

    public void dismissDialog() {
        if (parentActivity != null)
            parentActivity.dismissWaitingDialog();
    }

    @Override
    public void g(boolean isVisibleToUser) {
        super.g(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    public void onVisible() {

    }

    @Override
    public void D() {
        // Both of the activity's dialogs are dismissed before super.D() runs.
        if (parentActivity != null) {
            parentActivity.dismissProgressDialog();
            parentActivity.dismissWaitingDialog();
        }
        super.D();
    }

    public static boolean hasBackHandlingFragment(n fm) {
        // Returns true at the first fragment that is w(), is a BaseFragment and handles the press;
        // later fragments are not asked. A null list or null entries are skipped.
        if (fm.e() != null) {
            for (i f : fm.e()) {
                if (f != null && f.w() && f instanceof BaseFragment) {
                    if (((BaseFragment) f).handleBackPress())
                        return true;
                }
            }
        }
        return false;
    }

    protected boolean handleBackPress() {
        // Checks nested fragments first. Otherwise, if z() is true and fm.d() is above zero, it
        // calls fm.b() and counts the press as handled.
        n fm = r();
        if (BaseFragment.hasBackHandlingFragment(fm))
            return true;
        else {
            if (z()) {
                if (fm.d() > 0) {
                    fm.b();
                    return true;
                }
            }
        }
        return false;
    }


    protected void applyTheme(View mainView) {
        // The playing fragments are left alone. toolbar and box_search are looked up inside
        // mainView, and the gradient is built with parentActivity as its context.
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        if ((theme == null || (!themeColors.equals(theme))) && mainView != null
                && !(this instanceof PlayingListFragment) && !(this instanceof PlayingPlayerFragment)) {
            theme = themeColors;
            mainView.setBackground(MusicUtils.createGradient(parentActivity, theme.startColor, theme.endColor));
            if (mainView.findViewById(R.id.toolbar) != null)
                mainView.findViewById(R.id.toolbar)
                        .setBackground(MusicUtils.createGradient(parentActivity, theme.startColor, theme.endColor));
            if (mainView.findViewById(R.id.box_search) != null)
                mainView.findViewById(R.id.box_search)
                        .setBackground(MusicUtils.createGradient(parentActivity, theme.startColor, theme.endColor));
        }

    }

    /**
     * Notifies the adapter of a data change once the recycler view allows it,
     * posting again on the handler until then.
     *
     * @param recyclerView Recycler view to check for layout.
     * @param adapter      Adapter to notify.
     */
    protected void notifyWhenLaidOut(RecyclerView recyclerView, RecyclerView.a_2 adapter) {
        // Each pass re-checks o(): if o() is true for two passes, c() is called on the third. If
        // o() never becomes false, the check keeps reposting.
        handler.post(() -> {
            if (!recyclerView.o()) {
                adapter.c();
            } else {
                notifyWhenLaidOut(recyclerView, adapter);
            }
        });
    }


}
