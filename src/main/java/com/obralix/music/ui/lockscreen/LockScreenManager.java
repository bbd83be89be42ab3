/*
 * Static helpers that register a broadcast receiver for screen-off, screen-on and user-present
 * events, and start or stop a lock-screen service. One static field holds the registered receiver.
 * Registering always unregisters the previous receiver first, so repeated calls leave at most one
 * registered. Starting the service likewise stops any running instance first. The start uses a
 * foreground start on Android O and newer.
 */
package com.obralix.music.ui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.utility.DebugLog;
import com.utility.UtilsLib;

public class LockScreenManager {
	// receiver currently registered, kept so that it can be unregistered later
	private static LockScreenReceiver lockScreenReceiver;

	public static void registerLockScreenReceiver(Context context) {
		unregisterLockScreenReceiver(context);
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);

			intentFilter.setPriority(989);
			LockScreenReceiver mReceiver = new LockScreenReceiver();
			context.registerReceiver(mReceiver, intentFilter);
			// Stored only after registerReceiver returns, so a failed registration leaves the
			// field null.
			lockScreenReceiver = mReceiver;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unregisterLockScreenReceiver(Context context) {
		try {
			if (lockScreenReceiver != null) {
				LockScreenReceiver offReceiver = lockScreenReceiver;
				// The field is cleared before unregistering, so if unregisterReceiver throws, no
				// stale receiver is kept for a later call to retry.
				lockScreenReceiver = null;
				context.unregisterReceiver(offReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startLockScreenService(Context context) {
		//stop before start
		stopLockScreenService(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and newer the started service is expected to call startForeground soon after,
			// or the system stops it.
			context.startForegroundService(new Intent(context, LockScreenService.class));
		} else {
			context.startService(new Intent(context, LockScreenService.class));
		}
	}

	public static void stopLockScreenService(Context context) {
		try {
			if (UtilsLib.isServiceRunning(context, LockScreenService.class)) {
				context.stopService(new Intent(context, LockScreenService.class));
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}
}
