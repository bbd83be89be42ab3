/*
 * Runs a push listener task under a partial wake lock, then queries push keys for the last push ID
 * received and hands the result to a callback. start acquires the lock and starts a
 * PushListenerTask whose events go to ProbeEventListener. That listener records received IDs,
 * rebroadcasts own-device registration changes in the app, and on task-finished events calls
 * runProbe. runProbe clears probe so start can run again, then either starts a key query whose
 * handler releases the lock and forwards non-null results, or releases the lock at once when no ID
 * was received.
 */
package com.lanlazo.sdk.transfer.manager;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.BaseTask;
import com.lanlazo.net.task.PushKeyQueryTask;
import com.lanlazo.net.task.PushListenerTask;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.lanlazo.sdk.transfer.manager.base.StorageManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WakefulPushServerProbe {
	private PowerManager.WakeLock wakeLock;
	/**
	 * The timed acquire lets the lock lapse after 30 s even when no release happens.
	 */
	private final int timeoutMillis = 30*1000;

	private ProbeCallback callback;
	private Context context;
	private PushListenerTask probe;
	private StorageManager storage;
	private ApiTask.ApiListener options;

	/**
	 * Accepts every response; ProbeResultHandler.accept delegates here, so a subclass can override
	 * this to filter keys.
	 */
	public boolean shouldProceed(PushKeyQueryTask.PushKeyInfo response, ReceivedKeysTable.ReceivedKey current) {
		return true;
	}


	private void acquireWakeLock() {
		wakeLock.acquire(timeoutMillis);
	}

	private void releaseWakeLock() {
		// The timed acquire may already have expired, and releasing an unheld wake lock throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private synchronized void runProbe(String deviceId) {
		// Clearing probe here is what lets the next start proceed.
		probe = null;
		if (!TextUtils.isEmpty(deviceId)) {
			if (storage == null) {
				// Looked up once from the lifecycle registry; a registered StorageManager instance
				// must exist by then.
				storage = (StorageManager) LifecycleManager.findInstance(StorageManager.class);
			}
			ReceivedKeysTable receivedKeys = storage.getReceivedKeysTable();
			new PushKeyQueries.PushKeyQueryTask(context,
					new ProbeResultHandler(),
					receivedKeys,
					options
			).query(deviceId);
		} else {
			releaseWakeLock();
		}
	}

	public WakefulPushServerProbe(Context context, ApiTask.ApiListener options) {
		this.context = context;
		wakeLock = ((PowerManager) (context.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notification");
		wakeLock.setReferenceCounted(true);
		this.options = options;
	}

	public synchronized void start(final Context context, ProbeCallback callback) {
		// A second start while a task runs is logged and ignored, and its callback is not stored.
		if (probe != null) {
			Log.e("WakefulPushServerProbe", "probe(): Already Running. EXIT");
			return;
		}

		acquireWakeLock();
		this.callback = callback;
		probe = new PushListenerTask(context, false);
		if (options != null) {
			probe.setOptions(options);
		}
		probe.addListener(new ProbeEventListener());
		probe.start();
	}

	public interface ProbeCallback {
		void onProbeResult(PushKeyQueryTask.PushKeyInfo response);
	}

	private class ProbeResultHandler extends PushKeyQueries.ResultCallback {
		@Override
		public boolean accept(PushKeyQueryTask.PushKeyInfo pushResponse, ReceivedKeysTable.ReceivedKey key) {
			return WakefulPushServerProbe.this.shouldProceed(pushResponse, key);
		}

		@Override
		public void onResult(PushKeyQueryTask.PushKeyInfo response) {
			releaseWakeLock();
			if (response != null && callback != null) {
				callback.onProbeResult(response);
			}
		}
	}

	private class ProbeEventListener implements ApiTask.Listener {
		/**
		 * Each start creates a new listener, so this begins null per run and keeps the last ID
		 * received.
		 */
		private String pushId = null;

		@Override
		public void onEvent(int group, int event, Object param) {
			if (group == PushListenerTask.NOTIFICATION) {
				// registration status
				if (event == PushListenerTask.NOTIFICATION_RECEIVE_KEY || event == PushListenerTask.NOTIFICATION_RECEIVE_KEY_REALTIME) {
					try {
						pushId = (String) param;
					} catch (ClassCastException e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else if (event == PushListenerTask.NOTIFICATION_PEER_COMPLETED) {
					// Ignore
				} else if (event == PushListenerTask.NOTIFICATION_MYDEVICE_STATE_CHANGED) {
					try {
						PushListenerTask.DeviceRegistration registration = (PushListenerTask.DeviceRegistration) param;
						if (registration != null) {
							Intent intent = new Intent("PushServerProbeDaemon.ACTION_MYDEVICE_STATE_CHANGED");
							intent.putExtra("PushServerProbeDaemon.EXTRA_DEVICE_ID", registration.getDeviceId());
							intent.putExtra("PushServerProbeDaemon.EXTRA_MYDEVICE_REGISTERED", registration.isRegister());
							// Sent through LocalBroadcastManager, so only receivers in this app
							// see it.
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					} catch (ClassCastException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if (group == 2) {
				// errors
				if (event == 515) {
					Log.e("WakefulPushServerProbe", "NETWORK ERROR OCCURS. SHOULD RESTART AS SOON AS THE NETWORK IS AVAILABLE.");
				}
			} else if (group == 1) {
				// task finished
				if (event == 257) {
					Log.e("WakefulPushServerProbe", "FINISHED SUCCESS");
				} else if (event == 259) {
					Log.e("WakefulPushServerProbe", "FINISHED ERROR");
				} else if (event == 258) {
					Log.e("WakefulPushServerProbe", "FINISHED CANCEL");
				}
				// Any finished-group event triggers this, whatever its code; a null pushId only
				// releases the wake lock.
				runProbe(pushId);
			}
		}
	}
}
