package com.lanlazo.net.task;

import org.json.JSONObject;

/**
 * One entry of a server "device" list: the device, its owner's profile name and OS type.
 */
public class ProfileInfo {
    private final String deviceId;
    private final String deviceName;
    private final String osType;
    private final String name;
    private final boolean pushId;

    /** With details, the profile name and push flag are read as well; the name is "" when absent. */
    public ProfileInfo(JSONObject json, boolean withDetails) {
        deviceId = json.optString("device_id", null);
        deviceName = json.optString("device_name", null);
        osType = json.optString("os_type", null);
        name = withDetails ? json.optString("profile_name") : "";
        pushId = withDetails && json.optBoolean("has_push_id", false);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsType() {
        return osType;
    }

    public String getName() {
        return name;
    }

    public boolean hasPushId() {
        return pushId;
    }
}
