package com.lanlazo.net.task.hook;

import android.content.Context;
import android.os.Build;

import com.lanlazo.net.task.http.HttpHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the device's description (OS, model and app package) to a request body, for calls that
 * show this device to others, such as the nearby ones.
 */
public class HeaderHook extends HttpHeader {
    private final String packageName;

    private HeaderHook(String packageName) {
        this.packageName = packageName;
    }

    public static HeaderHook create(Context context) {
        return new HeaderHook(context.getPackageName());
    }

    @Override
    public void applyTo(JSONObject json) throws JSONException {
        json.put("os_type", "android");
        json.put("device_name", Build.MODEL);
        json.put("package_name", packageName);
    }
}
