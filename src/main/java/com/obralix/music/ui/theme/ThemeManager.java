/*
 * Holds the gradient themes the user can pick from and the one in use. The choice is saved in the
 * default preferences; init reads it back when the app starts.
 */
package com.obralix.music.ui.theme;

import android.content.Context;

import com.music.nicatsoftpro.R;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A process-wide singleton; the index lives both in memory and in preferences, and setCurrentTheme
 * sets the two together.
 */
public class ThemeManager {

    private static final String PREF_CURRENT_THEME = "com.obralix.music.mp3.mp3playerproCURRENT_THEME";

    private static ThemeManager instance;

    /**
     * Order matters here: the saved preference is an index into this list, so reordering or
     * removing entries changes which theme a saved index selects.
     */
    private final List<ThemeColors> themes = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
            new ThemeColors(R.color.theme_1_start, R.color.theme_1_end, R.drawable.bg_theme_item_1),
            new ThemeColors(R.color.theme_2_start, R.color.theme_2_end, R.drawable.bg_theme_item_2),
            new ThemeColors(R.color.theme_3_start, R.color.theme_3_end, R.drawable.bg_theme_item_3),
            new ThemeColors(R.color.theme_4_start, R.color.theme_4_end, R.drawable.bg_theme_item_4),
            new ThemeColors(R.color.theme_5_start, R.color.theme_5_end, R.drawable.bg_theme_item_5),
            new ThemeColors(R.color.theme_6_start, R.color.theme_6_end, R.drawable.bg_theme_item_6),
            new ThemeColors(R.color.theme_7_start, R.color.theme_7_end, R.drawable.bg_theme_item_7),
            new ThemeColors(R.color.theme_8_start, R.color.theme_8_end, R.drawable.bg_theme_item_8))));

    /**
     * Stays on the first theme until init or setCurrentTheme runs.
     */
    private int currentIndex = 0;

    private ThemeManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Restores the saved theme; an index outside the list falls back to the first theme.
     */
    public void init(Context context) {
        currentIndex = validIndex(SharedPreference.getInt(context, PREF_CURRENT_THEME, 0));
    }

    public List<ThemeColors> getThemes() {
        return themes;
    }

    public ThemeColors getCurrentTheme() {
        // Never out of range, since every assignment to currentIndex goes through validIndex.
        return themes.get(currentIndex);
    }

    public int getCurrentThemeIndex() {
        return currentIndex;
    }

    public void setCurrentTheme(Context context, int index) {
        // The clamped value is the one saved: with eight themes, 9 or -1 becomes 0 both in memory
        // and in preferences.
        currentIndex = validIndex(index);
        SharedPreference.setInt(context, PREF_CURRENT_THEME, currentIndex);
    }

    private int validIndex(int index) {
        // The valid range is 0 to size - 1, which is 0 to 7 here; 7 stays 7 and 8 becomes 0.
        return index >= 0 && index < themes.size() ? index : 0;
    }
}
