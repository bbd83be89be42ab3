/*
 * Keeps device and user credentials mirrored in the private "sendanywhere_device"
 * SharedPreferences file. The constructor loads all four stored strings into the base class. Each
 * save override first updates the base class, then writes its pair back with a synchronous commit,
 * so a later instance reads the latest values.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceCredentials extends Credentials {
    private Context context;

    public PreferenceCredentials(Context context) {
        this.context = context;
        String preferenceName = "sendanywhere_device";
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        String devicePassword = preferences.getString("device_password", null);
        String userId = preferences.getString("user_id", null);
        String userPassword = preferences.getString("user_password", null);

        // These calls go to the base methods, not the overrides, so values just read are not
        // written straight back. A key that was never stored loads as null.
        super.saveDeviceCredentials(deviceId, devicePassword);
        super.saveUserCredentials(userId, userPassword);
    }

    @Override
    final void saveDeviceCredentials(String deviceId, String devicePassword) {
        super.saveDeviceCredentials(deviceId, devicePassword);
        String preferenceName = "sendanywhere_device";
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("device_id", deviceId);
        editor.putString("device_password", devicePassword);
        // commit() writes synchronously, so once the method returns the pair is on disk for the
        // next constructor to read.
        editor.commit();
    }

    @Override
    final void saveUserCredentials(String userId, String userPassword) {
        super.saveUserCredentials(userId, userPassword);
        String preferenceName = "sendanywhere_device";
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_id", userId);
        editor.putString("user_password", userPassword);
        editor.commit();
    }
}
