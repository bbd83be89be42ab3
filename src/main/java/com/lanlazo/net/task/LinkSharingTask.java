/*
 * Replaces ReceiveTask.transfer() with a key search. The authz_key stored in the
 * "sendanywhere_link" preferences goes in the request body. The reply's key, device_id, server,
 * mode and expires_time overwrite the inherited fields requestKey, deviceName, serverAddress,
 * transferMode and sessionId.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a link-sharing key. Its key search carries the authorization saved by
 * saveCredentials (when a plain receive found that the key was shared as a link); otherwise it
 * receives like ReceiveTask.
 */
public class LinkSharingTask extends ReceiveTask {
    private static final String PREFERENCES = "sendanywhere_link";

    public LinkSharingTask(Context context, String key) {
        super(context, key);
    }

    public LinkSharingTask(Context context, String key, Uri root) {
        super(context, key, root);
    }

    public static void saveCredentials(Context context, String authzKey, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("authz_key", authzKey);
        editor.putString("device_id", deviceId);
        // commit() writes synchronously, so a task created right after this call already reads the
        // new values.
        editor.commit();
    }

    @Override
    protected void transfer() throws ApiException, IOException, JSONException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONObject body = new JSONObject();
        String authzKey = preferences.getString("authz_key", null);
        // With nothing stored, an empty JSON object is sent as the body.
        if (authzKey != null) body.put("authz_key", authzKey);
        try {
            URL url = new URL(baseUrl, "key/search/" + URLEncoder.encode(requestKey, "UTF-8").replace("+", "%20"));
            JSONObject json = client.requestObjectWithHooks(url, body);
            // A reply without "key" is treated like a 404: the key is reported as unknown (532).
            if (json.optString("key", null) == null) {
                throw new ApiException(532);
            }
            requestKey = json.getString("key");
            deviceName = json.optString("device_id", null);
            serverAddress = json.optString("server", null);
            String mode = json.optString("mode", "direct");
            // "upload" maps to UPLOAD and "hybrid" to HYBRID. Any other value, including a missing
            // mode, falls back to DIRECT.
            transferMode = "upload".equals(mode) ? TransferMode.UPLOAD
                    : "hybrid".equals(mode) ? TransferMode.HYBRID : TransferMode.DIRECT;
            // A missing expires_time leaves sessionId at 0.
            sessionId = json.optLong("expires_time", 0);
        } catch (IOException e) {
            if (client.responseCode == 404) throw new ApiException(532);
            throw e;
        }
    }

    @Override
    protected String getTaskName() {
        return "recv_link";
    }
}
