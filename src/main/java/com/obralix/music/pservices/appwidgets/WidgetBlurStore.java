/*
 * Persists per-widget blur settings as one JSON array of WidgetBlur under a single shared
 * preference key. The array is read and rewritten whole on each save. saveWidgetBlur merges one
 * entry by widget id, and getWidgetBlur looks one up, falling back to defaults.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obralix.music.data.models.WidgetBlur;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetBlurStore {
    private static WidgetBlurStore instance;

    public static WidgetBlurStore getInstance() {
        if (instance == null) {
            instance = new WidgetBlurStore();
        }
        return instance;
    }

    public void saveWidgetBlur(Context context, WidgetBlur widgetBlur) {
        Gson gson = new GsonBuilder().create();

        List<WidgetBlur> tempList = new ArrayList<>();
        boolean alreadyExists = false;
        try {
            // When nothing is stored, fromJson returns null and Arrays.asList throws. That
            // exception, or a parse failure, lands in the catch with the list still empty, so the
            // new entry is appended as the only one.
            tempList.addAll(Arrays.asList(gson.fromJson(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproNEW_WIDGET_SELECTED2", null), WidgetBlur[].class)));

            for (WidgetBlur item : tempList) {
                // Only the first entry with this id is updated, in place, keeping its position in
                // the array.
                if (item.id == widgetBlur.id) {
                    item.opacity = widgetBlur.opacity;
                    item.isRound = widgetBlur.isRound;

                    alreadyExists = true;

                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (!alreadyExists) {
            tempList.add(widgetBlur);
        }

        SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproNEW_WIDGET_SELECTED2", gson.toJson(tempList));
    }

    public WidgetBlur getWidgetBlur(Context context, int id) {
        Gson gson = new GsonBuilder().create();
        try {
            List<WidgetBlur> tempList = Arrays.asList(gson.fromJson(SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproNEW_WIDGET_SELECTED2", null), WidgetBlur[].class));
            for (WidgetBlur item : tempList) {
                if (item.id == id) {
                    return item;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Defaults for an unknown id or unreadable data: full opacity and square corners.
        return new WidgetBlur(id, 1.0f, false);
    }
}
