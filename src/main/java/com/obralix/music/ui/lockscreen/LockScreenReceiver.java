/*
 * Keeps the lock-screen service in step with the lock-screen preference, phone calls and screen
 * events. When the preference is off, every broadcast stops the service. When it is on and the
 * phone-state permission is granted, the current call state is copied into the two flags. While a
 * call rings or is active, the service is stopped. Otherwise the service is started on screen-on
 * or user-present, if it is not already running.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obralix.music.data.local.prefs.AppPreferences;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Set on RINGING and cleared on OFFHOOK and IDLE. It is kept on this receiver instance, so it
     * carries over between broadcasts.
     */
    public volatile boolean ringing = false;
    /**
     * Set on OFFHOOK and cleared only on IDLE, so it stays true for the whole call.
     */
    public volatile boolean offHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.isOnOffPlayLockscreen(context)) {
            String action = intent.getAction();

            // Without the permission the switch is skipped and both flags keep their earlier
            // values, which start as false.
            if (RuntimePermissions.checkAccessPhoneStatePermission(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        DebugLog.loge("CALL_STATE_RINGING");
                        ringing = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DebugLog.loge("CALL_STATE_OFFHOOK");
                        offHook = true;
                        ringing = false;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        DebugLog.loge("CALL_STATE_IDLE");
                        ringing = false;
                        offHook = false;
                        break;
                }
            }

            // A ringing or active call outranks screen events: the service is stopped and nothing
            // is started, whatever the action.
            if (offHook || ringing) {
                LockScreenManager.stopLockScreenService(context);
                return;
            }

            // Both actions lead to the same start. The running check keeps repeated screen-on
            // broadcasts from starting it again.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {

                if (AppPreferences.isOnOffPlayLockscreen(context)) {
                    if (!UtilsLib.isServiceRunning(context, LockScreenService.class)) {
                        LockScreenManager.startLockScreenService(context);
                    }
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                if (AppPreferences.isOnOffPlayLockscreen(context)) {
                    if (!UtilsLib.isServiceRunning(context, LockScreenService.class)) {
                        LockScreenManager.startLockScreenService(context);
                    }
                }
            }
        } else {
            LockScreenManager.stopLockScreenService(context);
        }

    }
}
