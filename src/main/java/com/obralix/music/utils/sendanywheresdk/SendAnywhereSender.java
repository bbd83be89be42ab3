package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import com.lanlazo.net.task.SendTask;
import com.lanlazo.net.task.TransferTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends files directly under a new key; the key arrives as event (10, 2571). With resume on,
 * the task asks the server for parallel, resumable parts.
 */
public class SendAnywhereSender extends SendAnywhereTransfer {
    private final List<SendFileItem> files;
    private final boolean resume;

    public SendAnywhereSender(Context context, List<SendFileItem> files, boolean resume) {
        super(context);
        this.files = new ArrayList<>(files);
        this.resume = resume;
    }

    @Override
    protected TransferTask createTask() {
        SendTask task = new SendTask(context, files, TransferTask.TransferMode.DIRECT);
        task.setOption(257, resume);
        return task;
    }
}
