/*
 * Looks up details for a single key: setKey stores it, createTask wraps it in a PushKeyQueryTask,
 * and getKeyInfo or hasKeyInfo read the task's result.
 */
package com.lanlazo.sdk.transfer.command;

import android.text.TextUtils;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.PushKeyQueryTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

public class KeyInfoRequest extends AbstractTask {

    public PushKeyQueryTask.PushKeyInfo getKeyInfo() {
        PushKeyQueryTask.PushKeyInfo keyInfo = (PushKeyQueryTask.PushKeyInfo) getCurrentTask().getValue(256);

        if (keyInfo == null) {
            // Callers should check hasKeyInfo first, because a missing result throws here instead
            // of returning null.
            throw new NullPointerException("KeyInfo is null.");
        }

        return keyInfo;
    }

    public boolean hasKeyInfo() {
        return getCurrentTask().getValue(256) != null;
    }

    @Override
    protected ApiTask createTask() {
        String key = null;

        if (hasProperty("key"))
            key = (String) getProperty("key");

        // A missing key and an empty key both fail here, since setKey ignores empty strings.
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException("key == null");

        return new PushKeyQueryTask(context, key);
    }

    public void setKey(String key) {
        if (!TextUtils.isEmpty(key))
            setProperty("key", key);
    }
}
