/*
 * create() queries ConnectivityManager once and keeps the resulting label. applyTo writes that
 * stored label, so a body built after the network changes still carries the old value.
 */
package com.lanlazo.net.task.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device's current network ("wifi", "mobile", "ethernet", "other" or "none") and
 * adds it to a request body as "network_type".
 */
public class HttpListener extends HttpHeader {
    public final String networkType;

    public HttpListener(String networkType) {
        this.networkType = networkType;
    }

    public static HttpListener create(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give "none".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        String type;
        if (info == null) {
            type = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = "mobile";
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            type = "ethernet";
        } else {
            type = "other";
        }
        return new HttpListener(type);
    }

    @Override
    public void applyTo(JSONObject json) throws JSONException {
        // Overwrites any network_type already present in the body.
        json.put("network_type", networkType);
    }
}
