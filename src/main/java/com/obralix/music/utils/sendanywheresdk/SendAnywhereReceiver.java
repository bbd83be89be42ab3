/*
 * Receives the files sent under a key. SendAnywhereTransfer.start calls startTask, which first
 * points the SDK's file option at the SendAnywhere folder at the root of external storage and then
 * asks the manager to receive.
 */
package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;
import android.os.Environment;

import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;

import java.io.File;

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
    protected void startTask(SdkTransferManager manager, AbstractTask.TaskListener listener) {
        // The folder is set before receive starts so that the incoming files land there.
        TransferSdk.getOptions(context).setFile(new File(Environment.getExternalStorageDirectory(), "SendAnywhere"));
        manager.receive(key, listener, SdkTransferManager.UiMode.UI_MODE_DIALOG);
    }
}
