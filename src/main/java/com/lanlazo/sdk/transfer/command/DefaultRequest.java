/*
 * Minimal request that wraps a DefaultTask built from the stored context and reads no properties;
 * start is overridden to return the subtype so calls can be chained.
 */
package com.lanlazo.sdk.transfer.command;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.DefaultTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.concurrent.ExecutorService;

public class DefaultRequest extends AbstractTask {

    @Override
    protected ApiTask createTask() {
        return new DefaultTask(context);
    }

    @Override
    public DefaultRequest start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        return (DefaultRequest) super.start(context, executor);
    }
}
