/*
 * Sends a key to a device: setContent records the key, device id, an optional comment and an
 * optional thumbnail as properties, and createTask checks them and builds a PushKeyTask.
 */
package com.lanlazo.sdk.transfer.command;

import android.text.TextUtils;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.PushKeyTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

public class MessageRequest extends AbstractTask {

    @Override
    protected ApiTask createTask() {
        String key = null;
        if (hasProperty("key"))
            key = (String) getProperty("key");

        String deviceId = null;
        if (hasProperty("device_id"))
            deviceId = (String) getProperty("device_id");

        String comment = null;
        if (hasProperty("commnet"))
            comment = (String) getProperty("commnet");

        byte[] thumbnail = null;
        if (hasProperty("thumbnail"))
            thumbnail = (byte[]) getProperty("thumbnail");

        // Key and device id are required here, while comment and thumbnail may stay null.
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException("key == null");

        if (TextUtils.isEmpty(deviceId))
            throw new IllegalArgumentException("deviceId == null");

        return new PushKeyTask(context, key, deviceId, comment, thumbnail);
    }

    public void setContent(String key, String deviceId, String comment, byte[] thumbnail) {
        // Empty values are skipped, so a later call with an empty field keeps the earlier value.
        // The comment's property name must match the one read in createTask.
        if (!TextUtils.isEmpty(key)) {
            setProperty("key", key);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            setProperty("device_id", deviceId);
        }

        if (!TextUtils.isEmpty(comment)) {
            setProperty("commnet", comment);
        }

        if (thumbnail != null)
            setProperty("thumbnail", thumbnail);
    }
}
