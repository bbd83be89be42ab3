package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

/**
 * Refreshes this device's registration with the server (a keep-alive); the reply's device name
 * is result 256.
 */
public class DefaultTask extends BaseTask {

    public DefaultTask(Context context) {
        super(context);
    }

    @Override
    protected void doWork() throws IOException, JSONException {
        fetchResponse();
    }

    @Override
    protected String getTaskName() {
        return "task_default";
    }

    @Override
    public Object getValue(int type) {
        if (type == 256) {
            return response != null ? response.optString("device_name", null) : null;
        }
        return super.getValue(type);
    }
}
