/*
 * Lets the user set a sleep timer of up to 120 minutes and shows a live countdown. The end time is
 * kept by a TimerCallback as a SystemClock.elapsedRealtime() timestamp, and an AlarmManager alarm
 * on the same clock sends the quit action to MusicService. The switch reveals the seek bar, and
 * releasing the seek bar stores the end time, arms the alarm and starts a one-second Handler
 * countdown that redraws the seek bar and text. onStart rebuilds the screen from the callback's
 * end time, and onStop halts only the countdown, leaving the alarm armed.
 */
package com.obralix.music.ui.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;

import java.util.Locale;

public class SleepTimerDialogFragment extends DialogFragment {

    /**
     * Holds the end as an elapsedRealtime value; this dialog writes 0 to clear it and treats 0 or
     * less as no timer.
     */
    public interface TimerCallback {
        void setEndTime(long endTime);

        long getEndTime();
    }

    private TextView durationText;
    private SeekBar timerSeekBar;
    private SwitchCompat swDuration;
    private TimerCallback callback;
    private Handler handler = new Handler();
    /**
     * Display-only countdown value; the alarm and the callback's end time are set separately from
     * it.
     */
    long remainingMillis = 0;
    boolean timerRunning = false;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The first tick is posted with no delay and subtracts before drawing, so a 5-minute
            // timer (300000 ms) first shows 04:59 with the seek bar at 4.
            remainingMillis -= 1000;
            timerSeekBar.setProgress((int) (remainingMillis / (60 * 1000)));
            // setProgress above fires onProgressChanged, which writes the bare minute count; this
            // later call replaces it with the mm:ss form.
            showDurationText(formatTime(remainingMillis));
            // At zero the task stops reposting and clears timerRunning, so a later stopCountdown
            // does nothing.
            if (remainingMillis <= 0) {
                showDurationText(getString(R.string.default_position));
                timerRunning = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SleepTimerDialogFragment() {
        setRetainInstance(true);
    }

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    private void showDurationText(String timer) {
        if (durationText != null) {
            // The timer value is set in bold between the two string resources; the update is
            // skipped while the text view is unbound.
            durationText.setText(Html.fromHtml(getString(R.string.duration_enable) + " <b>" + timer + "</b> " + getString(R.string.minute)));
            durationText.setSelected(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_stop_timer, null);
        applyBackground(layout);
        timerSeekBar = layout.findViewById(R.id.sb_timer);
        timerSeekBar.getThumb()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color
                        .green_common), PorterDuff.Mode.SRC_IN);
        timerSeekBar.setMax(120);
        durationText = layout.findViewById(R.id.tv_timer);
        RelativeLayout rlTimer = layout.findViewById(R.id.rl_timer);
        swDuration = layout.findViewById(R.id.sw_duration);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swDuration.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + 150, params.rightMargin, params.bottomMargin);
            swDuration.requestLayout();
        }

        swDuration.getThumbDrawable().setColorFilter(ContextCompat.getColor(getActivity(),
                R.color.white), PorterDuff.Mode.MULTIPLY);
        // Checking only shows the seek bar at 0 without arming anything; unchecking clears the end
        // time, the alarm and the countdown. syncWithService's setChecked(true) also runs this
        // listener.
        swDuration.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showDurationText(getString(R.string.default_position));
            if (isChecked) {
                rlTimer.setVisibility(View.VISIBLE);
                timerSeekBar.setProgress(0);
            } else {
                if (callback != null) {
                    callback.setEndTime(0);
                }
                updateAlarm(false);
                rlTimer.setVisibility(View.GONE);
                stopCountdown();
            }
        });

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and programmatic setProgress calls alike.
                if (progress == 0) {
                    showDurationText(getString(R.string.default_position));
                } else {
                    showDurationText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the thumb cancels any running timer, so a timer exists only after a
                // nonzero value is released.
                if (callback != null) {
                    callback.setEndTime(0);
                }
                updateAlarm(false);
                stopCountdown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    if (callback != null) {
                        callback.setEndTime(0);
                    }
                    updateAlarm(false);
                } else {
                    if (callback != null) {
                        // Releasing at 30 stores elapsedRealtime + 1800000, arms the alarm and
                        // counts down from 1800000 ms.
                        callback.setEndTime(computeEndTime(progress));
                    }
                    updateAlarm(true);
                    startCountdown(progress * 60 * 1000);
                }
                showDurationText(String.valueOf(progress));
            }
        });

        return new MaterialDialog.Builder(getActivity()).customView(layout, false).build();
    }

    private void startCountdown(long millis) {
        remainingMillis = millis;
        timerRunning = true;
        handler.post(countdownTask);
    }

    private void stopCountdown() {
        if (timerRunning) {
            handler.removeCallbacks(countdownTask);
            timerRunning = false;
            remainingMillis = 0;
        }
    }

    /**
     * With time left, it checks the switch first because that listener resets the seek bar to 0,
     * then sets whole minutes left and restarts the countdown; with none it shows 00:00 at 0.
     */
    private void syncWithService() {
        long remaining = getRemainingMillis();
        if (remaining > 0) {
            swDuration.setChecked(true);
        }
        timerSeekBar.setProgress((int) remaining / (60 * 1000));
        showDurationText(formatTime(remaining));
        if (remaining > 0) {
            startCountdown(remaining);
        }
    }

    private String formatTime(long millis) {
        // Minutes are not wrapped into hours: 90500 ms gives 01:30 and 7200000 ms gives 120:00.
        long minute = millis / (1000 * 60);
        long second = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * Returns 0 with no callback, no stored end or an end already past; otherwise the gap to now
     * on a clock that keeps counting through deep sleep.
     */
    private long getRemainingMillis() {
        long timerEndAtMillis = callback == null ? 0 : callback.getEndTime();
        if (timerEndAtMillis <= 0) {
            return 0;
        }
        long diff = timerEndAtMillis - SystemClock.elapsedRealtime();
        if (diff <= 0) {
            return 0;
        }
        return diff;
    }

    private long computeEndTime(int minute) {
        return SystemClock.elapsedRealtime() + (minute * 60 * 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, which calls super.onStart() first.
        syncWithService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending tick so the countdown task stops posting while the fragment is
        // stopped.
        stopCountdown();
    }

    // Detach the dismiss message before the view is torn down.
    @Override
    public void onDestroyView() {
        // DialogFragment.onDestroyView dismisses the dialog; clearing the dismiss message first
        // keeps that dismissal from reaching onDismiss, so a retained instance survives a
        // configuration change.
        final Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * The parameter named stop means schedule: true arms a new alarm, false only cancels. The
     * alarm time comes from the seek bar's progress, not from the callback.
     */
    private void updateAlarm(boolean stop) {
        // Cancel any pending quit alarm before scheduling a new one
        PendingIntent quitPendingIntent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE yields null unless an alarm was armed; cancelling the PendingIntent
        // itself makes the next lookup return null again.
        if (quitPendingIntent != null) {
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(quitPendingIntent);
            quitPendingIntent.cancel();
        }
        if (stop) {
            PendingIntent pi = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
            long timeToStop = SystemClock.elapsedRealtime() + (timerSeekBar.getProgress() * 60 * 1000);
            AlarmManager am = (AlarmManager) (getActivity().getSystemService(Context.ALARM_SERVICE));
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToStop, pi);
        }
    }

    /**
     * Request code 0 plus the same component and action make every call match one PendingIntent,
     * which is how updateAlarm finds the earlier alarm.
     */
    private PendingIntent createPendingIntent(int flag) {
        return PendingIntent.getService(getActivity(), 0, createQuitIntent(), flag);
    }

    private Intent createQuitIntent() {
        Intent quitIntent = new Intent(getActivity(), MusicService.class);
        quitIntent.setAction("com.obralix.music.mp3.mp3playerpro.quitservice");
        return quitIntent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Paints a gradient from the current theme's start and end colors behind the view.
     */
    protected void applyBackground(View view) {
        if (view != null) {
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            view.setBackground(MusicUtils.createGradient(getActivity(), theme.startColor, theme.endColor));
        }
    }
}
