/*
 * Builds a KeyTask from either a key array or a single key, each stored under its enum constant's
 * name. The array wins when both are present, and when neither is set the task is null.
 */
package com.lanlazo.sdk.transfer.command;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.KeyTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

public class KeyRequest extends AbstractTask {

    public enum KeyType {
        Key, KeyArray
    }

    @Override
    protected ApiTask createTask() {
        if (hasProperty(KeyType.KeyArray.name())) {
            return new KeyTask(context, (String[])getProperty(KeyType.KeyArray.name()));
        } else if (hasProperty(KeyType.Key.name())) {
            return new KeyTask(context, (String)getProperty(KeyType.Key.name()));
        }
        return null;
    }

    public void setKey(String key) {
        // Clearing first drops any stored KeyArray, which would otherwise take precedence in
        // createTask.
        clearProperties();
        setProperty(KeyType.Key.name(), key);
    }

}
