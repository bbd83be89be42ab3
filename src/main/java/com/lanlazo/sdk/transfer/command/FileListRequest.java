/*
 * Runs a GetDeviceListTask with its flag set to false and exposes the ProfileInfo array that the
 * task stores under 256.
 */
package com.lanlazo.sdk.transfer.command;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.GetDeviceListTask;
import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.concurrent.ExecutorService;

public class FileListRequest extends AbstractTask {

    public ProfileInfo[] getFiles() {
        // The null default means callers get null until the task has stored a value.
        return (ProfileInfo[])getValue(256, null);
    }

    @Override
    protected ApiTask createTask() {
        return new GetDeviceListTask(context, false);
    }

    public FileListRequest start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        return (FileListRequest)super.start(context, executor);
    }
}
