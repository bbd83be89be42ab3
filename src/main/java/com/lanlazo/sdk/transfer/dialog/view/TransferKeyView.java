/*
 * Shows a key message with a live countdown, driven by runnables posted to a handler on the main
 * looper. tickTask works out the remaining seconds from startTime and re-posts itself until the
 * count reaches zero. expireTask swaps in the expired message and cancels both runnables, which
 * detaching from the window also does.
 */
package com.lanlazo.sdk.transfer.dialog.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlazo.sdk.transfer.R;

public class TransferKeyView extends LinearLayout {
    private TextView messageView;
    private String key;
    private long startTime;


    public TransferKeyView(Context context) {
        super(context);
    }

    public TransferKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected Handler handler = new Handler(Looper.getMainLooper());

    // Counts down the 600 seconds since startTime, refreshing every half second.
    protected Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is cut to whole seconds by integer division; with 125,300 ms elapsed
            // this gives 125, so remaining is 475 and the display reads 07:55.
            long remaining = 600 - ((System.currentTimeMillis() - startTime) / 1000);
            showRemaining(remaining);
            if (remaining > 0) {
                // Re-posting every 500 ms means a change of displayed second shows up at most
                // about half a second late; once remaining is zero or less the task stops
                // re-posting.
                handler.postDelayed(this, 500);
            }
        }
    };

    protected Runnable expireTask = new Runnable() {
        @Override
        public void run() {
            showExpired();
        }
    };

    private void showExpired() {
        // The key is placed into the expired-message string resource through String.format.
        messageView.setText(String.format(getResources().getString(R.string.message_key_expired), key));
        stopTimer();
    }

    private void showRemaining(long remaining) {
        // Clamping keeps an overrun from printing negative minutes or seconds, so it shows 00:00
        // instead.
        long second = Math.max(remaining, 0);
        messageView.setText(Html.fromHtml(String.format(getContext().getString(R.string.message_key_time),
                String.format("<font color=#FF2D55>%02d:%02d</font>", second / 60, second % 60))));
    }

    private void stopTimer() {
        // Both runnables are removed, so neither an expiry nor a pending tick can run after this
        // point.
        handler.removeCallbacks(expireTask);
        handler.removeCallbacks(tickTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the handler from running queued updates against a view that is no
        // longer attached.
        stopTimer();
    }
}
