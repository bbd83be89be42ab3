/*
 * Runs under BaseTask.prepareSessions, which registers the device and sets credentials on client
 * first. doWork then sends one delete request per key, in array order, and stops at the first
 * failure.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Deletes one or more of this device's keys on the server, so they can no longer be received.
 * A key the server does not know raises 532.
 */
public class KeyTask extends BaseTask {
    private static final int ERROR_NO_EXIST_KEY = 532;
    private final String[] keys;

    public KeyTask(Context context, String key) {
        // A single key becomes a one-element array so both constructors share the same loop.
        this(context, new String[]{key});
    }

    public KeyTask(Context context, String[] keys) {
        super(context);
        this.keys = keys;
    }

    @Override
    protected void doWork() throws ApiException, IOException, JSONException {
        for (String key : keys) {
            // Cancellation is checked before each key, so any remaining keys are skipped. run()
            // then reports 258.
            if (cancelled.get()) return;
            try {
                // URLEncoder turns a space into "+", which is not a space in a path segment, so it
                // is rewritten: "ab cd" becomes "ab%20cd".
                URL url = new URL(baseUrl, "key/delete/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
                client.requestObjectWithHooks(url, null);
            } catch (IOException e) {
                // Other failures propagate as IOException, which becomes 515. A 401 makes
                // prepareSessions re-register and rerun the whole loop.
                if (client.responseCode == 404) throw new ApiException(ERROR_NO_EXIST_KEY);
                throw e;
            }
        }
    }

    @Override
    public String describeState(int state) {
        if (state == ERROR_NO_EXIST_KEY) return "ERROR_NO_EXIST_KEY";
        return super.describeState(state);
    }

    @Override
    protected String getTaskName() {
        return "task_delete_key";
    }
}
