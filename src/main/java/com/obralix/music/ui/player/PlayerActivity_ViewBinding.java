/*
 * Binds the player screen's views into a PlayerActivity and wires its back, timer, more-options
 * and background buttons to the matching activity methods, after the base class binding runs in
 * the super call. Clickable views are kept in fields so that unbind can clear their listeners.
 * unbind clears this class's fields first, hands over to the base class last, and may run only
 * once.
 */
package com.obralix.music.ui.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlayerActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private PlayerActivity target;

    /**
     * Views that hold click listeners, kept only so unbind can detach them.
     */
    private View viewPlayerBack;
    private View viewPlayerTimer;
    private View viewPlayerMore;
    private View viewPlayerSettingBackground;

    public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
        // The base binding runs first, so base-class fields are set before this class binds its
        // own.
        super(target, source);

        this.target = target;

        View view;
        target.ivPlayerBackground = Utils.findRequiredViewAsType(source, R.id.iv_player_background, "field 'ivPlayerBackground'", AppCompatImageView.class);
        target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
        target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        // The more button is both a field, which the activity uses as the popup anchor, and a
        // click target.
        view = Utils.findRequiredView(source, R.id.ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
        target.ibPlayerMore = Utils.castView(view, R.id.ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
        viewPlayerMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShowMoreOptions();
            }
        });
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'viewPagerIndicator'", ViewPagerIndicator.class);

        // The back, timer and background buttons are bound only for their clicks; the activity has
        // no fields for them.
        view = Utils.findRequiredView(source, R.id.ib_player_back, "method 'onBack'");
        viewPlayerBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_player_timer, "method 'onSetTimer'");
        viewPlayerTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSetTimer();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_player_setting_background, "method 'onSetBackground'");
        viewPlayerSettingBackground = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSetBackground();
            }
        });
    }

    @Override
    public void unbind() {
        PlayerActivity target = this.target;
        // Calling unbind twice fails instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPlayerBackground = null;
        target.pagerPlayer = null;
        target.frPlayerControls = null;
        target.ibPlayerMore = null;
        target.llBannerBottom = null;
        target.viewPagerIndicator = null;

        // Clearing the listeners drops the views' references to the activity.
        viewPlayerMore.setOnClickListener(null);
        viewPlayerMore = null;
        viewPlayerBack.setOnClickListener(null);
        viewPlayerBack = null;
        viewPlayerTimer.setOnClickListener(null);
        viewPlayerTimer = null;
        viewPlayerSettingBackground.setOnClickListener(null);
        viewPlayerSettingBackground = null;

        // The base class unbinds last, after this class has cleared its own state.
        super.unbind();
    }
}
