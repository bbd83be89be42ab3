/*
 * Base for the app's fragments: keeps the hosting BaseActivity from attach and routes dialog calls
 * through it, re-lays the optional ads block on rotation, and applies the theme gradient. Back
 * presses go down the fragment tree: handleBackPress first asks the child fragments through
 * hasBackHandlingFragment. Only if none of them handles it does the fragment pop its child stack
 * itself. notifyWhenLaidOut keeps reposting through the fragment's own handler until the
 * recycler view is no longer computing its layout, then notifies the adapter.
 */
package com.obralix.music.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public abstract class BaseFragment extends Fragment implements BaseView {

    private ThemeColors theme;
    /**
     * Null until onAttach receives a BaseActivity, and stays null under any other host.
     * dismissDialog and onDestroy check it for null.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(this instanceof PlayingPlayerFragment) && !(this instanceof PlayingListFragment)) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    public void onVisible() {

    }

    @Override
    public void onDestroy() {
        // Both of the activity's dialogs are dismissed before super.onDestroy() runs.
        if (parentActivity != null) {
            parentActivity.dismissProgressDialog();
            parentActivity.dismissWaitingDialog();
        }
        super.onDestroy();
    }

    public static boolean hasBackHandlingFragment(FragmentManager fm) {
        // Returns true at the first fragment that is visible, is a BaseFragment and handles the
        // press; later fragments are not asked. A null list or null entries are skipped.
        if (fm.getFragments() != null) {
            for (Fragment f : fm.getFragments()) {
                if (f != null && f.isVisible() && f instanceof BaseFragment) {
                    if (((BaseFragment) f).handleBackPress())
                        return true;
                }
            }
        }
        return false;
    }

    protected boolean handleBackPress() {
        // Checks nested fragments first. Otherwise, if this fragment is visible and its child back
        // stack is not empty, it pops that stack and counts the press as handled.
        FragmentManager fm = getChildFragmentManager();
        if (BaseFragment.hasBackHandlingFragment(fm))
            return true;
        else {
            if (isVisible()) {
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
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
    protected void notifyWhenLaidOut(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        // Each pass re-checks isComputingLayout(): if it is true for two passes, the adapter is
        // notified on the third. If it never becomes false, the check keeps reposting.
        handler.post(() -> {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                notifyWhenLaidOut(recyclerView, adapter);
            }
        });
    }


}
