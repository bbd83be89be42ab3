/*
 * Stateless helpers the screens call directly: dp-to-pixel conversion through the display metrics,
 * showing or hiding the soft keyboard, connectivity and running-service checks through system
 * services, date formatting, accent stripping, clipboard copy, short toasts, and a height
 * animation that rewrites a view's layout params on each frame. No method keeps state between
 * calls, and each system service is looked up from the context passed in.
 */
package com.utility;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: units, keyboard, network, services, dates, text, clipboard,
 * toasts and a height animation.
 */
public class UtilsLib {

    public static int convertDPtoPixel(Context context, int dp) {
        // applyDimension returns a float that the cast truncates, e.g. 10 dp at density 2.75 gives
        // 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void showOrHideKeyboard(Activity activity, boolean show) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view the decor view stands in, so both showing and hiding still have a
        // view and a window token to use.
        if (view == null) view = activity.getWindow().getDecorView();
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name only; on newer platforms this list
        // holds just the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets file:// URIs pass to other apps (the share and ringtone intents) instead of the process
     * failing on them.
     */
    public static void preventCrashError(Context context) {
        // Building an empty policy turns off every VM-level detection, the file-URI exposure check
        // among them; the context argument is not used.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static String getDateTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String removeAccents(String text) {
        if (text == null) return "";
        // NFD splits a letter such as é into e plus a combining mark, which the regex removes; đ
        // and Đ have no decomposition, so they are mapped by hand. Example: "Đà Nẵng" becomes "Da
        // Nang", and null becomes "".
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    public static void copyTextToCLipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Animates the view's height from what it is now to toHeight over the given milliseconds.
     */
    public static void startResizeHeightViewAnimation(View view, long duration, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), toHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // Each frame writes the animated height into the view's existing layout params and
            // asks for a new layout, so the view must already have layout params.
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }
}
