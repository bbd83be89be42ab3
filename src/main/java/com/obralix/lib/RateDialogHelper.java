/*
 * The rate prompt shown when the user leaves the app with back. It asks for a star rating: four
 * or five stars open the store page, fewer open a feedback mail. Every button ends by requesting
 * exit, which the caller polls through isExitRequested; dismissing the dialog otherwise keeps the
 * app open. "Don't ask again" stops the prompt for good, and so does a rating.
 */
package com.obralix.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.utils.ShareUtils;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class RateDialogHelper {

    private static final String PREF_RATE_DISABLED = "com.obralix.lib.RATE_DISABLED";
    private static final String PREF_EXIT_COUNT = "com.obralix.lib.RATE_EXIT_COUNT";

    private static volatile boolean exitRequested = false;

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void setExitRequested(boolean requested) {
        exitRequested = requested;
    }

    /**
     * Shows the prompt on every exitInterval-th call until the user has rated or turned it off.
     * Returns true when the prompt is shown; the caller then waits for the exit request.
     */
    public static boolean showIfNeeded(Activity activity, int exitInterval, String feedbackEmail, String appName) {
        if (activity == null || activity.isFinishing()
                || SharedPreference.getBoolean(activity, PREF_RATE_DISABLED, false)) {
            return false;
        }
        int exitCount = SharedPreference.getInt(activity, PREF_EXIT_COUNT, 0) + 1;
        SharedPreference.setInt(activity, PREF_EXIT_COUNT, exitCount);
        if (exitInterval > 1 && exitCount % exitInterval != 0) {
            return false;
        }

        View content = activity.getLayoutInflater().inflate(R.layout.dialog_rate_app, null, false);
        TextView message = content.findViewById(R.id.tv_rate_message);
        RatingBar ratingBar = content.findViewById(R.id.rb_rate_app);
        message.setText(activity.getString(R.string.rate_dialog_message, appName));

        exitRequested = false;
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.rate_dialog_title, appName))
                .customView(content, false)
                .positiveText(R.string.lbl_rate_now)
                .negativeText(R.string.lbl_rate_exit)
                .neutralText(R.string.lbl_rate_never)
                .onPositive((dialog, which) -> {
                    if (ratingBar.getRating() >= 4f) {
                        ShareUtils.openAppInStore(activity);
                        SharedPreference.setBoolean(activity, PREF_RATE_DISABLED, true);
                    } else if (ratingBar.getRating() > 0f) {
                        sendFeedback(activity, feedbackEmail, appName);
                        SharedPreference.setBoolean(activity, PREF_RATE_DISABLED, true);
                    }
                    exitRequested = true;
                })
                .onNegative((dialog, which) -> exitRequested = true)
                .onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(activity, PREF_RATE_DISABLED, true);
                    exitRequested = true;
                })
                .show();
        return true;
    }

    private static void sendFeedback(Context context, String feedbackEmail, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rate_feedback_subject, appName));
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_send_feedback))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            UtilsLib.showToast(context, context.getString(R.string.msg_no_email_app));
        }
    }
}
