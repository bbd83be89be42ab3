/*
 * Sets BaseActivity's three ads fields from a root view and clears them again in unbind. Each
 * lookup is optional, so a missing id leaves its field null.
 */
package com.obralix.music.ui.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class BaseActivity_ViewBinding implements Unbinder {

    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        target.llAdsRoot = Utils.findOptionalViewAsType(source, R.id.ll_ads_root,
                "field 'llAdsRoot'", LinearLayout.class);
        target.llAdsMsg = Utils.findOptionalViewAsType(source, R.id.ll_ads_msg, "field" +
                " 'llAdsMsg'", LinearLayout.class);
        target.flAdsArea = Utils.findOptionalViewAsType(source, R.id.fl_ads_area,
                "field 'flAdsArea'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // Only one unbind is allowed: the target is cleared here, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.llAdsRoot = null;
        target.llAdsMsg = null;
        target.flAdsArea = null;
    }
}
