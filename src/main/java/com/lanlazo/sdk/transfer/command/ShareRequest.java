/*
 * Runs a VersionCheckTask and adds a share-ready callback on top of the base event dispatch.
 */
package com.lanlazo.sdk.transfer.command;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.VersionCheckTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.concurrent.ExecutorService;

public class ShareRequest extends AbstractTask {

    @Override
    protected ApiTask createTask() {
        return new VersionCheckTask(context);
    }

    @Override
    public ShareRequest start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        return (ShareRequest)super.start(context, executor);
    }

    @Override
    protected void notifyEvent(int tag, int type, Object message) {
        // Base listeners are notified first. Then, for event type 522, each registered
        // ShareRequestListener gets onShareReady, and all other listeners are skipped.
        super.notifyEvent(tag, type, message);

        switch (type) {
            case 522:
                for (TaskStateListener listener : stateListeners) {
                    if (listener instanceof ShareRequestListener) {
                        ((ShareRequestListener)listener).onShareReady(this);
                    }
                }
                break;
        }
    }

    public static class ShareRequestListener extends TaskStateListener {
        /**
         * Package-private with an empty body, so only subclasses in this package can override it.
         */
        void onShareReady(ShareRequest request) {

        }
    }
}
