/*
 * Receives or downloads by key or path. The type property selects ReceiveTask, LinkSharingTask or
 * WebDownloadTask, each with an optional target Uri, or a ReceiveTask filtered by a file Pattern.
 * setPath picks a web download for strings containing "://" and a plain receive otherwise, and
 * setPattern picks the filtered receive. A prepared task with result 536 triggers requestPass and
 * signalWait and moves type to a link sharing variant. Listeners get start, pause, resume and
 * cancel callbacks.
 */
package com.lanlazo.sdk.transfer.command;

import android.net.Uri;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.BaseTask;
import com.lanlazo.net.task.LinkSharingTask;
import com.lanlazo.net.task.ReceiveTask;
import com.lanlazo.net.task.WebDownloadTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;

import java.util.regex.Pattern;

public class TypedRequest extends FileTransferTask {

    @Override
    public String getDescription() {
        String desc = super.getDescription();

        // The fixed label is used only for web downloads that have no base description.
        if (desc == null && getCurrentTask() instanceof WebDownloadTask) {
            desc = "external_link";
        }

        return desc;
    }

    protected BaseTask createTypedTask() {
        // Types 0, 2 and 4 omit the Uri, 1, 3 and 5 add it, and 6 passes the Pattern. Unboxing
        // throws when type is unset, and any other value yields null.
        switch ((Integer)getProperty("type")) {
            case 0:
                return new ReceiveTask(context, (String)getProperty("key"));
            case 1:
                return new ReceiveTask(context, (String)getProperty("key"), (Uri)getProperty("uri"));
            case 2:
                return new LinkSharingTask(context, (String)getProperty("key"));
            case 3:
                return new LinkSharingTask(context, (String)getProperty("key"), (Uri)getProperty("uri"));
            case 4:
                return new WebDownloadTask(context, (String)getProperty("key"));
            case 5:
                return new WebDownloadTask(context, (String)getProperty("key"), (Uri)getProperty("uri"));
            case 6:
                return new ReceiveTask(context, (String)getProperty("key"), (Pattern)getProperty("file_pattern"));
        }
        return null;
    }

    @Override
    protected ApiTask createTask() {
        return createTypedTask();
    }

    @Override
    protected void notifyEvent(int tag, int type, Object message) {
        super.notifyEvent(tag, type, message);

        // After the base dispatch, each TypedRequestListener gets onStart for 535, onPause for
        // 533, onResume for 534 and onCancel for 532.
        for (TaskStateListener listener : stateListeners) {
            if (listener instanceof TypedRequestListener) {
                TypedRequestListener typedRequestListener = (TypedRequestListener)listener;

                switch (type) {
                    case 535:
                        typedRequestListener.onStart(this);
                        break;
                    case 533:
                        typedRequestListener.onPause(this);
                        break;
                    case 534:
                        typedRequestListener.onResume(this);
                        break;
                    case 532:
                        typedRequestListener.onCancel(this);
                        break;
                }
            }
        }
    }

    public void setPattern(String key, Pattern filePattern) {
        clearProperties();
        setProperty("type", 6);
        setProperty("key", key);
        setProperty("file_pattern", filePattern);
    }

    public void setPath(String path) {
        clearProperties();
        // For example, a path containing "://" becomes type 4 (WebDownloadTask), while a bare key
        // becomes type 0 (ReceiveTask). A null path throws here.
        setProperty("type", path.contains("://") ? 4 : 0);
        setProperty("key", path);
    }

    @Override
    protected void onError(int tag, int type, Object message) {
        super.onError(tag, type, message);
    }

    @Override
    protected void onTaskPrepared(ApiTask task) {
        super.onTaskPrepared(task);

        // The new type depends only on whether a uri property exists, not on the old type: type 1
        // with a uri becomes 3, and type 0 becomes 2.
        if (task.getResultCode() == 536) {
            requestPass();
            signalWait();

            // switch to the link sharing task for the next run
            setProperty("type", getProperties().containsKey("uri") ? 3 : 2);
        }
    }

    /**
     * All four callbacks are empty defaults, so subclasses override only what they use.
     */
    public static abstract class TypedRequestListener extends FileTransferTask.TransferStateListener {
        public void onStart(TypedRequest request) {
        }

        public void onPause(TypedRequest request) {
        }

        public void onCancel(TypedRequest request) {
        }

        public void onResume(TypedRequest request) {

        }
    }
}
