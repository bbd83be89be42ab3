/*
 * Receiver that, on any broadcast it gets, starts the file observer service and then launches
 * BindServiceActivity in a new task.
 */
package com.obralix.music.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obralix.music.ui.custom.BindServiceActivity;
import com.utility.DebugLog;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ObserverService.startObserverService(context);
        //start BindServiceActivity
        try {
            Intent i = new Intent(context, BindServiceActivity.class);
            // NEW_TASK is required when starting an activity from a receiver's non-activity
            // context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
