package com.lanlazo.net.task;

/**
 * A device's credentials for the transfer server (device id and password, sent as basic auth),
 * with an optional user login and bearer token.
 */
public class Credentials {
    private String deviceId;
    private String password;
    private String userId;
    private String userPassword;
    private String token;

    public Credentials() {
    }

    public Credentials(String deviceId, String password) {
        this.deviceId = deviceId;
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    void saveDeviceCredentials(String deviceId, String password) {
        this.deviceId = deviceId;
        this.password = password;
    }

    void saveUserCredentials(String userId, String userPassword) {
        this.userId = userId;
        this.userPassword = userPassword;
    }
}
