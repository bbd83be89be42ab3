/*
 * Keeps an in-memory cache of recent-device records backed by the database's recent-device table,
 * and fills cache misses by batching device IDs into one remote contacts request on a dedicated
 * executor. requestDevice answers from the cache at once, or queues the ID with its listener and
 * submits queryTask. queryTask drains the queue, fetches profiles, passes each to saveDevice
 * (write row, re-read it into the cache, notify registered listeners by priority), then reports
 * every waiting listener as loaded or missing. onAttached must run before requests or writes,
 * since it creates the queue, listener list, storage reference and executor.
 */
package com.lanlazo.sdk.transfer.manager;

import android.content.ContentValues;
import android.util.LruCache;
import android.util.Pair;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.BaseTask;
import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.command.ContactsRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.files.Logger;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class  DeviceInfoManager extends LifecycleManager {
	private DatabaseManager storage;
	private ExecutorService executor;
	private LinkedList<Pair<Priority, DeviceInfoListener>> listeners;
	private ConcurrentLinkedQueue<Pair<String, DeviceInfoListener>> pendingQueries;
	/**
	 * Keyed by device ID; LruCache counts entries by default, so this holds at most 500 devices.
	 */
	private LruCache<String, RecentDeviceTable.Device> deviceCache = new LruCache<>(500);
	private ApiTask.ApiListener options;

	/**
	 * The row is read back after the update so the cache and listeners get the stored record; if
	 * the read returns null, the cache is untouched and notifyListeners calls no one.
	 */
	private void saveDevice(ProfileInfo profile) {
		ContentValues values = new ContentValues();
		values.put(RecentDeviceTable.Column.device_id.toString(), profile.getDeviceId());
		values.put(RecentDeviceTable.Column.device_name.toString(), profile.getDeviceName());
		values.put(RecentDeviceTable.Column.os_type.toString(), profile.getOsType());
		values.put(RecentDeviceTable.Column.profile_name.toString(), profile.getName());
		values.put(RecentDeviceTable.Column.has_push_id.toString(), profile.hasPushId());
		values.put(RecentDeviceTable.Column.modified_date.toString(), System.currentTimeMillis());
		storage.getRecentDeviceTable().update(values);

		RecentDeviceTable.Device device = storage.getRecentDeviceTable().findByDeviceId(profile.getDeviceId());
		if (device != null) {
			deviceCache.put(profile.getDeviceId(), device);
		}
		notifyListeners(profile.getDeviceId(), device);
	}

	public RecentDeviceTable.Device getDevice(String deviceId) {
		// Only the cache is consulted, so a device present in the table but not cached still
		// returns null and makes requestDevice query remotely.
		return deviceId == null ? null : deviceCache.get(deviceId);
	}

	public DeviceInfoManager() {
		// Passing true registers the instance, so LifecycleManager.initAll attaches it and
		// triggers onAttached.
		super(true);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		storage = TransferManager.getInstance().getDatabaseManager();
		// Failing here lets later code use storage without null checks.
		if (storage == null) {
			throw new IllegalStateException();
		}
		listeners = new LinkedList<>();
		pendingQueries = new ConcurrentLinkedQueue<>();
		executor = ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.QueryDeviceInfo);
	}

	/**
	 * queryTask reads this at each run, so it applies to requests built after the call.
	 */
	public void setOptions(ApiTask.ApiListener options) {
		this.options = options;
	}

	public void cacheDevice(RecentDeviceTable.Device device) {
		if (deviceCache != null) {
			deviceCache.put(device.getDeviceId(), device);
		}
	}

	/**
	 * Three passes give every High listener the record before any Middle, and every Middle before
	 * any Low; callbacks run while the list's lock is held.
	 */
	protected void notifyListeners(String deviceId, RecentDeviceTable.Device device) {
		if (device == null) return;
		synchronized (listeners) {
			for (Pair<Priority, DeviceInfoListener> pair: listeners) {
				if (pair.first == Priority.High) pair.second.onDeviceLoaded(deviceId, device);
			}
			for (Pair<Priority, DeviceInfoListener> pair: listeners) {
				if (pair.first == Priority.Middle) pair.second.onDeviceLoaded(deviceId, device);
			}
			for (Pair<Priority, DeviceInfoListener> pair: listeners) {
				if (pair.first == Priority.Low) pair.second.onDeviceLoaded(deviceId, device);
			}
		}
	}

	/**
	 * One shared Runnable is submitted per cache miss, so several runs can be queued; e.g.
	 * requests for A, A and B within 200 ms: the first run drains all three and sends {A, B} once,
	 * and the later runs find the queue empty and return.
	 */
	private Runnable queryTask = new Runnable() {
		// Each waiting entry gets its own callback, so duplicate IDs are reported once per
		// request; onDeviceMissing also covers failed requests, since it only checks the cache.
		private void notifyPending(List<Pair<String, DeviceInfoListener>> waitings) {
			for (int i = 0; i < waitings.size(); i++) {
				Pair<String, DeviceInfoListener> pair = waitings.get(i);
				RecentDeviceTable.Device d = deviceCache.get(pair.first);
				if (pair.second != null) {
					if (d != null) {
						pair.second.onDeviceLoaded(waitings.get(i).first, d);
					} else {
						pair.second.onDeviceMissing(waitings.get(i).first);
					}
				}
			}
		}

		@Override
		public void run() {
			if (pendingQueries.isEmpty()) {
				return;
			}

			// Wait briefly so that queries arriving close together are sent in one request
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the run continues and sends the batch without the
				// full wait.
				ThrowableExtension.printStackTrace(e);
			}

			// Queries are taken from the queue one at a time, so a query offered meanwhile is
			// either taken here or left for a later run.
			List<Pair<String, DeviceInfoListener>> waitings = new LinkedList<>();
			Pair<String, DeviceInfoListener> query;
			while ((query = pendingQueries.poll()) != null) {
				waitings.add(query);
			}

			// The set removes duplicate IDs so each is sent only once.
			Set<String> deviceIDs = new HashSet<>();
			for (int i = 0; i < waitings.size(); i++) {
				deviceIDs.add(waitings.get(i).first);
			}

			if (deviceIDs.size() > 0) {
				String[] idArray = deviceIDs.toArray(new String[deviceIDs.size()]);
				ContactsRequest r = new ContactsRequest();
				if (options != null)
					r.setOptions(options);
				r.setContacts(idArray, null, false);

				try {
					r.start(context, null);
				} catch (AbstractTask.TaskBusyException | AbstractTask.ReuseException e) {
					Logger.logException(this, e);
				}

				// Profiles are saved only when the request reports no error; null entries are
				// skipped.
				if (!r.hasError()) {
					ProfileInfo[] profiles = r.getFiles();
					if (profiles != null) {
						for (ProfileInfo profile : profiles) {
							if (profile != null) {
								saveDevice(profile);
							}
						}
					}
				}
			}

			notifyPending(waitings);
		}
	};

	/**
	 * A null ID is ignored with no callback. A cache hit calls the listener on the caller's
	 * thread; a miss calls it later on the executor thread. A null listener still queues the fetch
	 * and fills the cache.
	 */
	public void requestDevice(String deviceId, DeviceInfoListener listener) {
		if (deviceId != null) {
			RecentDeviceTable.Device device = getDevice(deviceId);
			if (device == null) {
				pendingQueries.offer(Pair.create(deviceId, listener));
				executor.execute(queryTask);
			} else if (listener != null) {
				listener.onDeviceLoaded(deviceId, device);
			}
		}
	}

	/**
	 * The title goes to the last_transfer_id column and fileName to last_transfer_message; the
	 * cache is not updated, so getDevice keeps returning the earlier record.
	 */
	public void updateLastTransfer(String deviceID, String title, String fileName, long timeStamp) {
		if (!RecentDeviceTable.isSpecialId(deviceID)) {
			ContentValues values = new ContentValues();
			values.put(RecentDeviceTable.Column.device_id.toString(), deviceID);
			values.put(RecentDeviceTable.Column.last_transfer_id.toString(), title);
			values.put(RecentDeviceTable.Column.last_transfer_message.toString(), fileName);
			values.put(RecentDeviceTable.Column.last_transfer_time.toString(), timeStamp);
			storage.getRecentDeviceTable().update(values);
		}
	}

	public enum Priority {
		High,
		Middle,
		Low
	}

	public interface DeviceInfoListener {
		void onDeviceLoaded(String deviceID, RecentDeviceTable.Device device);
		void onDeviceMissing(String deviceID);
	}
}
