package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.TransferTask;
import com.music.nicatsoftpro.R;

/**
 * One send or receive through the transfer SDK. The task's events reach the callback on the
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
    private TransferTask task;

    protected SendAnywhereTransfer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApiTask.setApiKey(context.getString(R.string.transfer_api_key));
    }

    protected abstract TransferTask createTask();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (task != null) return;
        task = createTask();
        task.addListener(new ApiTask.Listener() {
            @Override
            public void onEvent(final int group, final int code, Object data) {
                final Object value;
                if (data instanceof TransferTask.TransferFile) {
                    TransferTask.TransferFile file = (TransferTask.TransferFile) data;
                    value = new TransferInfo(file.getUri(), file.getName2(), file.getTransferred(), file.getSize());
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
        task.start();
    }

    public synchronized void cancel() {
        if (task != null) task.cancel();
    }
}
