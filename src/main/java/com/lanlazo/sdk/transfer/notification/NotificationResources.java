package com.lanlazo.sdk.transfer.notification;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lanlazo.sdk.transfer.Res;
import com.lanlazo.sdk.transfer.files.DeviceUtils;

public class NotificationResources {
    public static int getDefaultIcon() { return Res.drawable.ic_notification_default; }

    public static int getNotificationColor(Context context) {
        return ContextCompat.getColor(context, Res.color.colorNotification);
    }

    /**
     * Crema devices get the black small icon, all others the default one.
     */
    public static int getSmallIcon() {
        if (DeviceUtils.isCremaDevice()) {
            return Res.drawable.vic_notification_small_black;
        }
        else {
            return Res.drawable.vic_notification_small;
        }
    }
}
