/*
 * Lifecycle-managed source of the recent-device and received-keys tables; subclasses choose
 * whether to register.
 */
package com.lanlazo.sdk.transfer.manager.base;

import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;

public abstract class StorageManager extends LifecycleManager {
	protected StorageManager(boolean register) {
		super(register);
	}

	public abstract RecentDeviceTable getRecentDeviceTable();
	public abstract ReceivedKeysTable getReceivedKeysTable();
}
