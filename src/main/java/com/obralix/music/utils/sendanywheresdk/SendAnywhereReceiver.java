package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import com.lanlazo.net.task.ReceiveTask;
import com.lanlazo.net.task.TransferTask;

/**
 * Receives the files of a key into the SendAnywhere folder of external storage.
 */
public class SendAnywhereReceiver extends SendAnywhereTransfer {
    private final String key;

    public SendAnywhereReceiver(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected TransferTask createTask() {
        return new ReceiveTask(context, key);
    }
}
