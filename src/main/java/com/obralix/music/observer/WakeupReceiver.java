/*
 * Receiver that logs and asks ObserverService to start.
 */
package com.obralix.music.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("Wake up device");
        ObserverService.startObserverService(context);
    }
}
