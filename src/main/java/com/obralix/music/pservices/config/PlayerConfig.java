/*
 * Playback settings kept in the shared preferences. Gapless playback (preloading and chaining the
 * next track) is off unless it has been turned on.
 */
package com.obralix.music.pservices.config;

import android.content.Context;

import com.utility.SharedPreference;

public class PlayerConfig {

    private static PlayerConfig instance;
    private final Context context;

    private PlayerConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerConfig(context);
        }
        return instance;
    }

    public boolean isGaplessEnabled() {
        return SharedPreference.getBoolean(context, "com.obralix.music.mp3.mp3playerproGAPLESS_PLAYBACK", false);
    }
}
