package com.obralix.music.utils.sendanywheresdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obralix.music.actions.SendAnywhereManager;

/**
 * Receives the key given as the "key_extra" extra, outside any screen, so a receive goes on
 * after the settings screen closes; progress and the result show in the notification.
 */
public class ReceiverService extends Service {
    public static final String EXTRA_KEY = "key_extra";

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String key = intent != null ? intent.getStringExtra(EXTRA_KEY) : null;
        if (key != null && !key.trim().isEmpty()) {
            new SendAnywhereManager(this).receiveWithKey(key.trim());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
