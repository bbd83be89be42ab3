/*
 * Asks the server whether this app version must be updated, storing the update message and device
 * name, and fails with code 522 when an update is needed. The decision comes from the server's
 * need_update flag if present, otherwise from comparing the local version with required_version.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.net.task.NetworkConfig.AppInfo;

public class VersionCheckTask extends BaseTask {
	public VersionCheckTask(Context context) {
		super(context);
	}

	@Override
	protected String getTaskName() {
		return "task_update_device";
	}

	private Boolean needUpdate;
	private String updateMessage;
	private String deviceName;

	@Override
	public String describeState(int state) {
		switch (state) {
		case 522:
			return "ERROR_NEED_UPDATE";
		default:
			return super.describeState(state);
		}
	}

	/**
	 * Reuses an already fetched response instead of requesting it again.
	 */
	@Override
	protected final void doWork() throws ApiTask.ApiException, IOException, JSONException {
		if (response == null) {
			fetchResponse();
		}

		JSONObject json = response;
		String version = AppInfo.version;
		String requiredVersion = json.optString("required_version", null);
		if (json.has("need_update")) {
			needUpdate = json.getBoolean("need_update");
		} else if (version != null && requiredVersion != null) {
			// Characters other than digits and dots are stripped, so "v1.2-beta" compares as
			// "1.2".
			requiredVersion = requiredVersion.replaceAll("[^0-9.]*", "");
			version = version.replaceAll("[^0-9.]*", "");
			final String delimiter = "\\.";
			final String[] localVersion = version.split(delimiter);
			final String[] serverVersion = requiredVersion.split(delimiter);
			int i;
			// Finds the first differing segment and compares it numerically, so "1.2.3" against
			// "1.10" gives 2 < 10 and an update is needed.
			for (i = 0; i < localVersion.length && i < serverVersion.length; i++) {
				if (!localVersion[i].equals(serverVersion[i])) break;
			}
			int compare = -1;
			if (i < localVersion.length && i < serverVersion.length) {
				Integer v1 = Integer.valueOf(localVersion[i]);
				Integer v2 = Integer.valueOf(serverVersion[i]);
				int result = v1.compareTo(v2);
				if (result < 0) {
					compare = -1;
				} else {
					compare = (result == 0) ? 0 : 1;
				}
			} else {
				// With one version a prefix of the other, the shorter is older, so "1.2" against
				// "1.2.0" also requires an update.
				compare = (localVersion.length < serverVersion.length) ? -1 : (localVersion.length != serverVersion.length ? 1 : 0);
			}
			if (compare < 0) needUpdate = true;
			else needUpdate = false;
		}
		// Message and device name are stored before the throw, so getValue returns them even when
		// the task fails; with neither flag nor versions, needUpdate stays null and nothing is
		// thrown.
		updateMessage = json.optString("update_message", null);
		deviceName = json.optString("device_name", null);
		if (needUpdate != null) {
			if (needUpdate) {
				throw new ApiTask.ApiException(522);
			}
		}
	}

	@Override
	public Object getValue(int type) {
		switch (type) {
		case 256:
			return needUpdate;
		case 257:
			return updateMessage;
		case 258:
			return deviceName;
		default:
			return super.getValue(type);
		}
	}
}
