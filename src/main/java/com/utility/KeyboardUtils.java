package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells a listener when the soft keyboard opens or closes over an activity, judged from how much of
 * the window's height its visible frame leaves uncovered.
 */
public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int height = root.getRootView().getHeight();
                boolean visible = height - frame.bottom > height * 0.15;
                if (lastVisible == null || lastVisible != visible) {
                    lastVisible = visible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        });
    }
}
