/*
 * Sends files. setFileList stores a FileInfo list and a transfer mode as type 7, createTask maps
 * the type property to a SendTask constructor, and listeners get cancel and timeout callbacks on
 * top of the base events. When the task reports message 2571, the request sets an expiry from
 * getExpireDuration and, for DIRECT transfers, arms a timer that reports error 525 and cancels
 * unless paused. Message 2574 disarms that timer. getDescription prefers a request id set by the
 * caller.
 */
package com.lanlazo.sdk.transfer.command;

import android.net.Uri;
import android.text.TextUtils;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.SendTask;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.model.TransferMode;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The "type" property picks the SendTask constructor: 0–5 take a File array, 6–11 a FileInfo
 * list, with mode, thumbnail bytes or Uri and key added in order.
 */
public class TransferRequest extends FileTransferTask {
    /**
     * Set when a 2571 message arms the expiry for a DIRECT transfer, and cleared when 2574 cancels
     * it.
     */
    private Timer timer;
    private boolean timedOut;
    private String requestId;

    @Override
    public String getDescription() {
        if (requestId != null) {
            return requestId;
        }

        return super.getDescription();
    }

    public long getExpireDuration() {
        // A nonzero defaultCount is returned as is, with no seconds-to-milliseconds step.
        // Otherwise the value under 4098, or expireSeconds when it is absent, is multiplied by
        // 1000: for example, 30 becomes 30000 ms.
        if (defaultCount != 0) return defaultCount;

        // the stored value is in seconds
        return 1000L * (Long)getValue(4098, Long.valueOf(expireSeconds));
    }

    public String getIdentifier() {
        return (String)getValue(4096, null);
    }

    @Override
    protected ApiTask createTask() {
        // Unboxing throws NullPointerException when type was never set, and a value outside 0 to
        // 11 yields a null task.
        switch ((Integer)getProperty("type")) {
            case 0:
                return new SendTask(context, (File[])getProperty("file_array"));
            case 1:
                return new SendTask(context, (File[])getProperty("file_array"), (TransferTask.TransferMode)getProperty("mode"));
            case 2:
                return new SendTask(context, (File[])getProperty("file_array"), (TransferTask.TransferMode)getProperty("mode"), (byte[])getProperty("thumbnail_data"));
            case 3:
                return new SendTask(context, (File[])getProperty("file_array"), (TransferTask.TransferMode)getProperty("mode"), (byte[])getProperty("thumbnail_data"), (String)getProperty("key"));
            case 4:
                return new SendTask(context, (File[])getProperty("file_array"), (TransferTask.TransferMode)getProperty("mode"), (Uri)getProperty("thumbnail_uri"));
            case 5:
                return new SendTask(context, (File[])getProperty("file_array"), (TransferTask.TransferMode)getProperty("mode"), (Uri)getProperty("thumbnail_uri"), (String)getProperty("key"));
            case 6:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"));
            case 7:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"), (TransferTask.TransferMode)getProperty("mode"));
            case 8:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"), (TransferTask.TransferMode)getProperty("mode"), (byte[])getProperty("thumbnail_data"));
            case 9:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"), (TransferTask.TransferMode)getProperty("mode"), (byte[])getProperty("thumbnail_data"), (String)getProperty("key"));
            case 10:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"), (TransferTask.TransferMode)getProperty("mode"), (Uri)getProperty("thumbnail_uri"));
            case 11:
                return new SendTask(context, (List<SendTask.FileInfo>)getProperty("file_list"), (TransferTask.TransferMode)getProperty("mode"), (Uri)getProperty("thumbnail_uri"), (String)getProperty("key"));
        }
        return null;
    }

    @Override
    protected void notifyEvent(int tag, int type, Object message) {
        super.notifyEvent(tag, type, message);

        // Runs after the base dispatch: each TransferRequestListener gets onCancel for 532 and
        // onTimeout for 525, and other types are ignored.
        for (TaskStateListener listener : stateListeners) {
            if (listener instanceof TransferRequestListener) {
                TransferRequestListener tarListener = (TransferRequestListener)listener;

                switch (type) {
                    case 532:
                        tarListener.onCancel(this);
                        break;
                    case 525:
                        tarListener.onTimeout(this);
                        break;
                }
            }
        }
    }

    public void setFileList(List<SendTask.FileInfo> fileList, TransferTask.TransferMode mode) {
        // Clearing drops file_array, thumbnails and key from any earlier setup, so createTask sees
        // only the list and the mode.
        clearProperties();
        setProperty("type", 7);
        setProperty("file_list", fileList);
        setProperty("mode", mode);
    }

    public void setRequestId(String requestId) {
        // Rejects both null and empty ids, so getDescription never returns an empty request id.
        if (TextUtils.isEmpty(requestId)) throw new IllegalArgumentException("id == null");
        this.requestId = requestId;
    }

    @Override
    protected void onTaskMessage(int tag, int type, Object message) {
        super.onTaskMessage(tag, type, message);

        switch (type) {
            case 2571:
                // Absolute wall-clock expiry: with a 30000 ms duration, it is now plus 30 seconds.
                long expireTime = System.currentTimeMillis() + getExpireDuration();
                setExpireTime(expireTime);
                if (getTransferState().equals(TransferMode.DIRECT)) {
                    // cancel the transfer once it expires unpaused
                    timer = new Timer(false);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A transfer that is paused when the timer fires is left running, and
                            // the timer is not armed again.
                            if (!isPaused()) {
                                timedOut = true;
                                onError(2, 525, null);
                                TransferRequest.this.cancel();
                            }
                        }
                    }, Math.max(0, getExpireMillis() - System.currentTimeMillis()));
                }
                break;
            case 2574:
                // The null check covers transfers that never armed a timer, such as non-DIRECT
                // ones, and repeated 2574 messages.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
        }
    }

    /**
     * Both callbacks default to no-ops, so subclasses override only the ones they need.
     */
    public static abstract class TransferRequestListener extends FileTransferTask.TransferStateListener {

        public void onTimeout(TransferRequest request) {}

        public void onCancel(TransferRequest request) {}
    }
}
