/*
 * Checks whether the storage, phone-state and overlay permissions are held, each by comparing
 * against PERMISSION_GRANTED or by asking the overlay setting, and sends the user to the system
 * overlay settings page for this package. A result from that page reaches onActivityResult under
 * REQUEST_OVERLAY_PERMISSION only when the context passed in is an activity. No state is kept
 * between calls.
 */
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Checks the runtime permissions the app needs and opens the overlay permission screen.
 */
public class RuntimePermissions {
    public static final int REQUEST_OVERLAY_PERMISSION = 1002;

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Storage counts as granted only when both read and write are held; either one alone gives
     * false.
     */
    public static boolean checkAccessStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkAccessPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkOverlayPermission(Context context) {
        // Below Marshmallow drawing over other apps needs no runtime grant, so the answer is true
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows drawing over other apps; the answer comes back
     * to the activity as request 1002.
     */
    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        } else {
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity,
            // and on this path no result comes back to the caller.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
