package com.obralix.music.pservices.loader;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Counts how often each song (by its SONG row id) starts playing, kept as a JSON object string in
 * shared preferences, and lists the played songs, most played first.
 */
public class MostPlayedSongLoader {
    private static final String PLAY_COUNTS = "com.obralix.music.mp3.mp3playerproPLAY_COUNTS";

    private static JSONObject readCounts(Context context) {
        try {
            return new JSONObject(SharedPreference.getString(context, PLAY_COUNTS, "{}"));
        } catch (JSONException e) {
            DebugLog.loge(e);
            return new JSONObject();
        }
    }

    public static void countPlay(Context context, Song song) {
        if (context == null || song == null || song.getId() == null)
            return;
        JSONObject counts = readCounts(context);
        String key = String.valueOf(song.getId());
        try {
            counts.put(key, counts.optInt(key) + 1);
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
        SharedPreference.setString(context, PLAY_COUNTS, counts.toString());
    }

    /**
     * Songs still in the library that were played at least once, most played first.
     */
    public static List<Song> getSongs(Context context) {
        JSONObject counts = readCounts(context);
        List<Song> songs = new ArrayList<>();
        for (Iterator<String> keys = counts.keys(); keys.hasNext(); ) {
            Song song = DatabaseManager.getInstance().getDaoHelper().getSong(Long.parseLong(keys.next()));
            if (song != null && !song.getExclude()) {
                songs.add(song);
            }
        }
        Collections.sort(songs, (a, b) -> counts.optInt(String.valueOf(b.getId())) - counts.optInt(String.valueOf(a.getId())));
        return songs;
    }
}
