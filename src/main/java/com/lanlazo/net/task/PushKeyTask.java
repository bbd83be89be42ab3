/*
 * Sends a key to one target device through key/push/{key}/{deviceId}, with an optional comment and
 * thumbnail in the JSON body. Success is judged only by a "received_device_id" in the reply. That
 * reply field being absent, or an HTTP 404, both become ApiException ERROR_SEND_KEY_FAILED. Other
 * I/O errors propagate unchanged.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushKeyTask extends BaseTask {
    private String deviceId;
    private String key;
    private Boolean accepted;
    private String thumbnail;
    private String comment;

    public PushKeyTask(Context context, String key, String deviceId, String comment, byte[] thumbnail) {
        super(context);
        this.key = key;
        this.deviceId = deviceId;
        this.comment = comment;
        if (thumbnail != null) {
            // NO_WRAP keeps the Base64 text on one line with no line breaks, so it sits in the
            // JSON string as a single value.
            this.thumbnail = Base64.encodeToString(thumbnail, Base64.NO_WRAP);
        }
    }

    /**
     * Task-specific error code, turned into readable text by describeState.
     */
    private static final int ERROR_SEND_KEY_FAILED = 0x20a;

    @Override
    protected final void doWork() throws ApiTask.ApiException, IOException, JSONException {
        try {
            JSONObject request = new JSONObject();
            // With org.json, putting a null value removes the key, so a null comment or absent
            // thumbnail is left out of the body rather than sent as null.
            request.put("comment", comment);
            request.put("thumbnail", thumbnail);

            // Only the key is URL-encoded; deviceId is appended as given.
            URL url = new URL(baseUrl, "key/push/" + URLEncoder.encode(this.key, "UTF-8") + "/" + deviceId);
            JSONObject json = client.requestObjectWithHooks(url, request);
            String receivedId = json.optString("received_device_id", null);

            if (receivedId == null) {
                throw new ApiTask.ApiException(ERROR_SEND_KEY_FAILED);
            }
        } catch (IOException e) {
            // After an IOException the client's last response code tells the cases apart. A 404 is
            // reported as the task error; other failures, such as connection errors, are rethrown
            // as-is.
            if (client.responseCode == 404) {
                throw new ApiTask.ApiException(ERROR_SEND_KEY_FAILED);
            } else {
                throw e;
            }
        }
    }

    @Override
    public String describeState(int error) {
        if (error == ERROR_SEND_KEY_FAILED) {
            return "ERROR_SEND_KEY_FAILED";
        }
        return super.describeState(error);
    }

    @Override
    protected String getTaskName() {
        return "task_push_key";
    }

    public enum PushResponse {
        ACCEPT,
        REJECT,
        NO_RESPONSE,
    }

    @Override
    public Object getValue(int type) {
        switch (type) {
            case 256:
                // Maps the tri-state flag to a response: null gives NO_RESPONSE, true gives ACCEPT
                // and false gives REJECT.
                if (accepted == null)
                    return PushResponse.NO_RESPONSE;
                return accepted ? PushResponse.ACCEPT : PushResponse.REJECT;
        }
        return super.getValue(type);
    }
}
