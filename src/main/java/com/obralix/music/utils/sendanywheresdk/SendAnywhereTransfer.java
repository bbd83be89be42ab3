package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;
import com.lanlazo.sdk.transfer.manager.TransferManager;
import com.music.nicatsoftpro.R;

/**
 * One send or receive handed to the transfer SDK's manager, which runs it in its service and
 * records it in the transfer history. The task's events reach the callback on the
 * main thread as (kind, code, data): kind 10 information (code 2571 carries the key), 100
 * progress (data is a TransferInfo), 1 finished (257 done, 258 cancelled, 259 failed),
 * 2 error (the SDK's error code).
 */
public abstract class SendAnywhereTransfer {

    public interface Callback {
        void onEvent(int kind, int code, Object data);
    }

    /** A snapshot of one file's progress. */
    public static class TransferInfo {
        private final Uri fileUri;
        private final String fileName;
        private final long transferredSize;
        private final long totalSize;

        TransferInfo(Uri fileUri, String fileName, long transferredSize, long totalSize) {
            this.fileUri = fileUri;
            this.fileName = fileName;
            this.transferredSize = transferredSize;
            this.totalSize = totalSize;
        }

        /** Where the file is (sending) or is saved once complete (receiving). */
        public Uri getFileUri() {
            return fileUri;
        }

        public String getFileName() {
            return fileName;
        }

        public long getTransferredSize() {
            return transferredSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Callback callback;
    private volatile AbstractTask task;
    private boolean started;

    protected SendAnywhereTransfer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApiTask.setApiKey(context.getString(R.string.transfer_api_key));
    }

    /** Hands the transfer to the manager with the listener that forwards its events. */
    protected abstract void startTask(SdkTransferManager manager, AbstractTask.TaskListener listener);

    /** Called once the manager has created the task, before it runs. */
    protected void onTaskCreated(ApiTask task) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        TransferSdk.getOptions(context);
        startTask(TransferManager.getInstance().getTransferManager(), new AbstractTask.TaskListener() {
            @Override
            public void onTaskCreated(AbstractTask transfer, ApiTask currentTask) {
                task = transfer;
                SendAnywhereTransfer.this.onTaskCreated(currentTask);
            }

            @Override
            public void onEvent(AbstractTask transfer, final int group, final int code, Object data) {
                final Object value;
                if (data instanceof TransferTask.TransferFile) {
                    TransferTask.TransferFile file = (TransferTask.TransferFile) data;
                    value = new TransferInfo(file.getUri(), file.getName(), file.getTransferred(), file.getSize());
                } else {
                    value = data;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callback cb = callback;
                        if (cb != null) cb.onEvent(group, code, value);
                    }
                });
            }
        });
    }

    public synchronized void cancel() {
        if (task != null) task.cancel();
    }
}
