package com.lanlazo.sdk.transfer.files;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts and date text used by the transfer SDK's logs and notifications.
 */
public class DeviceUtils {

    /** "yyyy-MM-dd HH:mm:ss" in local time; "-" for 0 (never set). */
    public static String formatDate(long time) {
        if (time == 0) {
            return "-";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** Crema e-readers show notification icons on a white bar, so they get the black icon. */
    public static boolean isCremaDevice() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        return manufacturer.toLowerCase(Locale.US).contains("crema") || model.toLowerCase(Locale.US).contains("crema");
    }
}
