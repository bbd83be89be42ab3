/*
 * Publishes this device as nearby through the device/nearby/publish endpoint, sending a header
 * hook and an HTTP listener built from the task's context. It then reads back the server's
 * "timeout" value, which callers get through getValue with type 258.
 */
package com.lanlazo.net.task;

import android.content.Context;

import com.lanlazo.net.task.http.HttpListener;
import com.lanlazo.net.task.hook.HeaderHook;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishNearbyTask extends BaseTask {
    /**
     * Stays at 600 when the response is null or omits "timeout".
     */
    private long timeout = 10 * 60;

    public PublishNearbyTask(Context context) {
        super(context);
    }

    @Override
    protected final void doWork() throws IOException, JSONException {
        HeaderHook header = HeaderHook.create(getContext());
        HttpListener listener = HttpListener.create(getContext());

        JSONObject respObj = client.requestObjectWithHooks(new URL(baseUrl, "device/nearby/publish"), null, header, listener);
        if (respObj != null) {
            // optInt also falls back to 600 when the field can't be read as a number, so the value
            // read back is never left unset.
            timeout = respObj.optInt("timeout", 10 * 60);
        }
    }

    @Override
    protected String getTaskName() {
        return "task_publish_nearby";
    }

    @Override
    public Object getValue(int type) {
        switch (type) {
            case 258:
                return timeout;
        }
        return super.getValue(type);
    }
}
