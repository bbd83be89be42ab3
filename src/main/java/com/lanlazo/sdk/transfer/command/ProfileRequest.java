/*
 * Wraps a PublishNearbyTask built from the stored context and reads no properties; start is
 * overridden to return ProfileRequest for chaining.
 */
package com.lanlazo.sdk.transfer.command;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.PublishNearbyTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.concurrent.ExecutorService;

public class ProfileRequest extends AbstractTask {

    @Override
    protected ApiTask createTask() {
        return new PublishNearbyTask(context);
    }

    @Override
    public ProfileRequest start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        return (ProfileRequest) super.start(context, executor);
    }
}
