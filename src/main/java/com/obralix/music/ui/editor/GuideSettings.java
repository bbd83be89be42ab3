/*
 * Keeps two values in private preferences: a disabled flag, false by default, and a show count, 0
 * by default. GuideDialog writes both.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers how often the editor guide opened by itself and whether the user turned it off.
 */
public class GuideSettings {

    private static final String PREFS = "ringtone_editor_guide";
    private static final String KEY_DISABLED = "guide_disabled";
    private static final String KEY_SHOW_COUNT = "guide_show_count";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isGuideDisabled(Context context) {
        return prefs(context).getBoolean(KEY_DISABLED, false);
    }

    public static void setGuideDisabled(Context context, boolean disabled) {
        prefs(context).edit().putBoolean(KEY_DISABLED, disabled).apply();
    }

    public static int getGuideShowCount(Context context) {
        return prefs(context).getInt(KEY_SHOW_COUNT, 0);
    }

    /**
     * Reads the count, adds one and writes it back with apply. apply updates the in-memory values
     * at once, so a following getGuideShowCount already sees the new count.
     */
    public static void increaseGuideShowCount(Context context) {
        prefs(context).edit().putInt(KEY_SHOW_COUNT, getGuideShowCount(context) + 1).apply();
    }
}
