/*
 * Supplies the resource ids and color used by BaseNotification; the small icon is a black variant
 * when DeviceUtils.isCremaDevice() returns true and the regular small icon otherwise.
 */
package com.lanlazo.sdk.transfer.notification;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.files.DeviceUtils;

public class NotificationResources {
    public static int getDefaultIcon() { return R.drawable.ic_notification_default; }

    public static int getNotificationColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorNotification);
    }

    public static int getSmallIcon() {
        if (DeviceUtils.isCremaDevice()) {
            return R.drawable.vic_notification_small_black;
        }
        else {
            return R.drawable.vic_notification_small;
        }
    }
}
