/*
 * Keeps the user's excluded folder paths as a JSON array string in one shared-preference entry.
 * Each call reads and parses that string, and the two changing methods write the whole array back.
 * A missing entry reads as an empty array, and a parse failure is logged and leaves the stored
 * value as it was.
 */
package com.obralix.music.actions;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExcludedFolders {

    public static void addExcludedFolder(Context context, String folderPath) {
        if (context == null || folderPath == null)
            return;
        String currentExcluded = SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
        try {
            JSONArray arr = new JSONArray(currentExcluded);
            // There is no duplicate check, so adding the same path twice stores it twice.
            arr.put(folderPath);
            SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproEXCLUDE_FOLDERS", arr.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    public static void removeExcludedFolder(Context context, String folderPath) {
        if (context == null || folderPath == null)
            return;
        String currentExcluded = SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
        try {
            JSONArray arr = new JSONArray(currentExcluded);
            JSONArray newArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                // Matching is exact and case-sensitive, and every copy of the path is dropped, so
                // duplicates left by addExcludedFolder all go.
                if (!arr.get(i).equals(folderPath)) {
                    newArr.put(arr.get(i));
                }
            }
            SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproEXCLUDE_FOLDERS", newArr.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    public static List<String> getExcludedFolders(Context context) {
        List<String> folders = new ArrayList<>();
        if (context == null)
            return folders;
        String currentExcluded = SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
        try {
            JSONArray arr = new JSONArray(currentExcluded);
            // If an element cannot be read as a string, the paths collected before it are still
            // returned.
            for (int i = 0; i < arr.length(); i++) {
                DebugLog.loge("folder: " + arr.getString(i));
                folders.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folders;
    }

}
