/*
 * Fetches the account's device list from the server's user/device/list endpoint and turns each
 * entry into a ProfileInfo. The resulting array is read through getValue with type 256. It is null
 * when the response's "device" field is missing or null, and empty when that list is empty.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceListTask extends BaseTask {
    /**
     * Filled by doWork. Null before the request runs or when the server returns no device list.
     */
    private ProfileInfo[] devices;
    /**
     * Passed unchanged to every ProfileInfo built from the response.
     */
    private boolean includeCurrent;

    public GetDeviceListTask(Context context, boolean includeCurrent) {
        super(context);
        this.includeCurrent = includeCurrent;

    }

    @Override
    public final boolean isListing() {
        return true;
    }

    @Override
    protected final void doWork() throws IOException, JSONException {
        JSONObject json = client.requestObjectWithHooks(new URL(baseUrl, "user/device/list"), null);

        // Clears any result from an earlier run so a response without devices reads back as null.
        devices = null;
        if (!json.isNull("device")) {
            JSONArray array = json.getJSONArray("device");

            devices = new ProfileInfo[array.length()];
            for (int i = 0 ; i < array.length() ; i++) {
                // Each element must be a JSON object; any other element makes the cast throw
                // ClassCastException.
                JSONObject deviceInfo = (JSONObject) array.get(i);
                devices[i] = new ProfileInfo(deviceInfo, includeCurrent);
            }
        }
    }

    @Override
    protected String getTaskName() {
        return "task_get_device_list";
    }

    @Override
    public Object getValue(int type) {
        switch (type) {
            case 256:
                return this.devices;
        }
        return super.getValue(type);
    }
}
