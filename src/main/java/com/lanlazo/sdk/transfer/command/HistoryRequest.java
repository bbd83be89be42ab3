/*
 * Runs a NearbySearchTask over the ids in the history_ids property and returns the ProfileInfo
 * array that the task stores under 256.
 */
package com.lanlazo.sdk.transfer.command;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.NearbySearchTask;
import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

public class HistoryRequest extends AbstractTask {

    public ProfileInfo[] getFiles() {
        return (ProfileInfo[])getCurrentTask().getValue(256);
    }

    @Override
    protected ApiTask createTask() {
        return new NearbySearchTask(context, (String[])getProperty("history_ids"), false);
    }
}
