package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.SendTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends files directly under a new key; the key arrives as event (10, 2571). With resume on,
 * the task asks the server for parallel, resumable parts.
 */
public class SendAnywhereSender extends SendAnywhereTransfer {
    private final List<SendTask.FileInfo> files;
    private final boolean resume;

    public SendAnywhereSender(Context context, List<SendFileItem> files, boolean resume) {
        super(context);
        this.files = new ArrayList<>(files);
        this.resume = resume;
    }

    @Override
    protected void startTask(SdkTransferManager manager, AbstractTask.TaskListener listener) {
        manager.sendDirect(files, listener, SdkTransferManager.UiMode.UI_MODE_DIALOG);
    }

    @Override
    protected void onTaskCreated(ApiTask task) {
        task.setOption(257, resume);
    }
}
