/*
 * Base for the app's compound views (mini player, player controls, lock-screen controls). The
 * constructor calls initView, so a subclass builds its content before its own field initialisers
 * run. release and onDestroyView are the hooks a subclass overrides to let go of what initView
 * set up.
 */
package com.obralix.music.ui.base.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import com.obralix.music.ui.base.BaseActivity;

public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
        initView();
    }

    public abstract void initView();

    /**
     * The BaseActivity this view lives in, found through the context's wrapper chain; null when
     * the view is not hosted by one (for example in the lock-screen window).
     */
    public BaseActivity getBaseActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void release() {
    }

    public void onDestroyView() {
    }
}
