/*
 * Turns a finished device-list selection into DeviceSnapshot items and delivers them to an
 * ItemsCallback on the thread of the given Handler.
 */
package com.lanlazo.sdk.transfer.manager;

import android.os.Handler;

import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.model22.DeviceListViewModel;
import com.lanlazo.sdk.transfer.model2.ModelHolder;

import java.util.LinkedList;
import java.util.List;

class TransferManager$1 implements ModelHolder.ResultListener {
    DeviceListViewModel viewModel;
    Handler handler;
    TransferSdk.ItemsCallback callback;
    /**
     * Errors are ignored here; only onFinished reaches the callback.
     */
    @Override public void onError(String msg) {}

    @Override public void onFinished(boolean success) {

        final List arr = new LinkedList<>();

        // On failure the list stays empty but is still posted, so the callback runs once per
        // onFinished call.
        if (success) {
            for (RecentDeviceTable.Device device : viewModel.getSelectedDevices()) {
                arr.add(new TransferManager.DeviceSnapshot(device));
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(arr);
            }
        });
    }
}
