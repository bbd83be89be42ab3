package com.utility;

import android.util.Log;

/**
 * Writes the app's debug and error messages to the system log under one tag.
 */
public class DebugLog {
    private static final String TAG = "MusicPlayer";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
