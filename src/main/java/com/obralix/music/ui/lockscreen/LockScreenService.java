/*
 * Shows a full-screen overlay window as a lock screen, with a clock, the date, a swipe-to-unlock
 * strip and a music player panel. onCreate inflates the layout and wires the views. It then adds a
 * zero-sized window and the full-size root window, and stops the service if the overlay permission
 * is missing or adding a window throws. The player view is attached 250 ms later, and a time-tick
 * receiver refreshes the clock. A full left swipe, or the player view through onLockScreenChanged,
 * stops the service, and onDestroy undoes each step. From Android O each start command puts the
 * service in the foreground with a notification.
 */
package com.obralix.music.ui.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.music.nicatsoftpro.R;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class LockScreenService extends Service implements LockScreenCallback {
    /**
     * Used both to add the two overlay windows and to remove them in onDestroy.
     */
    private WindowManager windowManager;

    /**
     * The service itself. The tick receiver is registered and unregistered through this same
     * context.
     */
    private Context context;
    private View rootView;
    /**
     * A zero-sized window that takes no focus or touches. It is added before rootView and removed
     * on its own in onDestroy.
     */
    private View overdrawView;
    private RelativeLayout mainLayout;
    private TextView timeText, timeUnitText, dateText;
    private ImageView backgroundView;
    private FrameLayout musicContainer, adsContainer;
    private SwipeLayout swipeLayout;
    private RainbowTextView slideText;
    private TimeTickReceiver timeTickReceiver;

    /**
     * Colours cycled by the rainbow effect on the slide-to-unlock label. The second colour carries
     * an alpha byte.
     */
    private int[] textColors = new int[]{
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#a4e8e8e0"),
            Color.parseColor("#7d7d7d")
    };
    /**
     * Stays null until the delayed post in onCreate runs, so onDestroy checks it before releasing.
     */
    private LockScreenView lockScreenView;
    /**
     * Created on the thread that creates the service. onCreate uses it for the delayed player
     * view, and onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleContextWrapper.wrapSavedLocale(this);

        context = this;
        overdrawView = new View(this);
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        // Inflated with no parent because rootView becomes the root of its own window; its size
        // and type come from the params in addOverlayViews.
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);

        // The views must be bound before the window is shown, so the clock text is already filled
        // in when the overlay appears.
        bindViews();

        // On failure onCreate returns before the delayed post and the receiver registration, so
        // onDestroy finds both lockScreenView and timeTickReceiver null and skips them.
        if (!hasRequiredPermissions()) {
            DebugLog.loge("\n----\nSTOP WHEN FALSE CHECK PERMISSION\n-----");
            stopSelf();
            return;
        }

        // API 11 to 13 only dims the system bars. From API 14 the layout extends under the hidden
        // navigation bar, in sticky immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // The player view is added 250 ms later, after the overlay window is attached. If the
        // service is destroyed first, the pending post is removed in onDestroy.
        handler.postDelayed(() -> {
            lockScreenView = new LockScreenView(context, this);
            musicContainer.addView(lockScreenView);
        }, 250);

        // ACTION_TIME_TICK is broadcast once a minute and only reaches receivers registered in
        // code, which is why it is registered here rather than declared.
        timeTickReceiver = new TimeTickReceiver();
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that strings and resources, including the notification texts,
        // resolve in the saved locale.
        super.attachBaseContext(LocaleContextWrapper.wrapSavedLocale(newBase));
    }

    /**
     * Returns true only if both overlay windows were added. From Android M the runtime overlay
     * permission must be granted before any window is added. Below M no check is made.
     */
    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                return false;
            } else {
                return addOverlayViews();
            }
        } else {
            return addOverlayViews();
        }
    }

    private void bindViews() {
        musicContainer = rootView.findViewById(R.id.fr_music_lock_screen);
        adsContainer = rootView.findViewById(R.id.fr_ads_lock_screen);
        mainLayout = rootView.findViewById(R.id.rl_main_lock_screen);
        swipeLayout = rootView.findViewById(R.id.view_swipe_lock_screen);
        backgroundView = rootView.findViewById(R.id.iv_background_blur_lock_screen);
        slideText = rootView.findViewById(R.id.tv_slide_right_to_unlock);
        timeText = rootView.findViewById(R.id.tv_time);
        timeUnitText = rootView.findViewById(R.id.tv_time_unit);
        dateText = rootView.findViewById(R.id.tv_date);

        setupSwipe();
        updateClock();
        // Setting a listener makes the container clickable, so taps on empty parts of the player
        // area are consumed there.
        musicContainer.setOnClickListener(v -> {
        });
    }

    /**
     * Only the left edge can be dragged, pulling out the bottom view. All other directions are
     * disabled, so only a rightward swipe can open it.
     */
    private void setupSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.iv_bottom_swipe_layout));
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        slideText.setColors(textColors);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe counts as unlocking and stops the service through the
                // callback.
                onLockScreenChanged();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity if the user lets go before the swipe opens.
                mainLayout.setAlpha(1f);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int left, int top) {
                if (left > 0) {
                    // The layout fades over the first 500 px of drag. A left offset of 0 gives
                    // alpha 1, 250 gives 0.5 and 500 gives 0.
                    float alpha = (500 - left) / (500f);
                    mainLayout.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * Adds the zero-sized window first and the full-screen root second. Any exception from either
     * addView stops the service and returns false.
     */
    public boolean addOverlayViews() {

        DebugLog.loge("displayOverdraw");

        try {

            WindowManager.LayoutParams params;
            // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlays; the older
            // system types are used below that.
            int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            // Zero size with NOT_FOCUSABLE and NOT_TOUCH_MODAL, so this window takes no input and
            // passes touches through.
            params = new WindowManager.LayoutParams(
                    0, 0,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(overdrawView, params);


            // Full screen with no flags, so this window is focusable and takes all touches on the
            // screen.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    0,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(rootView, params);

            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            stopSelf();
            return false;
        }
    }

    /**
     * Called once from bindViews and then once a minute from the tick receiver. The dateText check
     * skips the update if the views are not bound.
     */
    public void updateClock() {
        if (dateText != null) {
            // The 12/24-hour mode follows the device time format setting.
            if (!DateFormat.is24HourFormat(getApplicationContext())) {// 12h format
                // In 12-hour mode, 14:05 shows as 02:05 in timeText, and the marker from pattern
                // "a" goes in timeUnitText.
                timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                timeUnitText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                timeUnitText.setVisibility(View.VISIBLE);
            } else {// 24h format
                timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                timeUnitText.setVisibility(View.GONE);
            }
            // Shows the full weekday name, the full month name and a two-digit day.
            dateText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        }
    }

    @Override
    public void onLockScreenChanged() {
        DebugLog.loge("onUnlock");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("Lock screen service destroy");

        // Removes the pending player-view post, so no view is added to a window that is being
        // removed.
        handler.removeCallbacksAndMessages(null);

        if (lockScreenView != null) {
            lockScreenView.release();
        }

        // Null when onCreate returned early after a failed permission check, so there is nothing
        // to unregister.
        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
        }

        // Each removal has its own try, so if removing rootView throws, overdrawView is still
        // removed.
        try {
            if (rootView != null && windowManager != null)
                windowManager.removeView(rootView);
        } catch (Exception ignored) {
        }

        try {
            if (overdrawView != null && windowManager != null)
                windowManager.removeView(overdrawView);
        } catch (Exception ignored) {
        }

        // Matches onStartCommand, which enters the foreground only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        super.onDestroy();
    }

    /**
     * The channel is created before startForeground, because from Android O a notification must
     * post to an existing channel. Creating it again with the same id on later starts does not
     * make a second channel.
     */
    private void showForegroundNotification() {
        Notification.Builder mBuilder;
        String mChannelID = "weather_lock_screen";

        mBuilder =
                new Notification.Builder(this, mChannelID)
                        .setOngoing(true)
                        .setContentTitle(getString(com.utility.R.string.app_name))
                        .setContentText(getString(R.string.setting_play_lockscree))
                        .setSmallIcon(R.mipmap.app_icon)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setTicker(mChannelID);

        CharSequence channelName = "Lock Screen Service";
        String channelDescription = "Lock Screen Service";
        int channelPriority = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(mChannelID, channelName, channelPriority);
        mChannel.setDescription(channelDescription);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert mNotificationManager != null;
        mNotificationManager.createNotificationChannel(mChannel);

        // startForeground needs a non-zero notification id.
        startForeground(1111, mBuilder.build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.loge("LockScreenService onStartCommand");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
        return START_STICKY;
    }


    /**
     * An inner, non-static class so it can call the outer updateClock on each minute tick.
     */
    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    }
}
