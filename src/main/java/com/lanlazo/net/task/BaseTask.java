package com.lanlazo.net.task;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.api.client.JsonApiClient;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every server task: loads the device credentials, registers the device with the server
 * when it has none, runs the task's work and reports the outcome as events. Errors 514 (bad
 * server reply) and 515 (server unreachable) are raised here; subclasses add their own codes.
 */
public abstract class BaseTask extends ApiTask {
    protected static final int ERROR_SERVER_WRONG_PROTOCOL = 514;
    protected static final int ERROR_SERVER_NETWORK = 515;

    protected final Context context;
    protected final JsonApiClient client = new JsonApiClient();
    protected final Credentials credentials;
    protected URL baseUrl;
    protected long startTime;
    /** The server's reply to the last device registration, or null. */
    protected JSONObject response;

    public BaseTask(Context context) {
        this.context = context;
        this.credentials = new PreferenceCredentials(context);
    }

    public Context getContext() {
        return context;
    }

    protected abstract void doWork() throws ApiException, IOException, JSONException;

    protected String getTaskName() {
        return "task";
    }

    @Override
    public String describeState(int state) {
        switch (state) {
            case 0:
                return "ERROR_UNKNOWN";
            case ERROR_SERVER_WRONG_PROTOCOL:
                return "ERROR_SERVER_WRONG_PROTOCOL";
            case ERROR_SERVER_NETWORK:
                return "ERROR_SERVER_NETWORK";
            default:
                return super.describeState(state);
        }
    }

    /** The cause reported to the server when a session fails. */
    public String describeError(int errorCode) {
        switch (errorCode) {
            case ERROR_SERVER_WRONG_PROTOCOL:
                return "SERVER_PROTOCOL_ERROR";
            case ERROR_SERVER_NETWORK:
                return "SERVER_NETWORK_ERROR";
            default:
                return "UNKNOWN_ERROR";
        }
    }

    /** True for tasks that only list data. */
    public boolean isListing() {
        return false;
    }

    protected int getHttpStatus() {
        return client.responseCode;
    }

    /**
     * Registers this device (or refreshes its registration) and keeps the reply in response; a
     * new device's id and password are stored.
     */
    protected void fetchResponse() throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("os_type", "android");
        body.put("device_name", Build.MODEL);
        if (NetworkConfig.AppInfo.version != null) {
            body.put("app_version", NetworkConfig.AppInfo.version);
        }
        body.put("package_name", context.getPackageName());
        JsonApiClient registerClient = new JsonApiClient();
        registerClient.apiKey = getApiKey();
        if (!TextUtils.isEmpty(credentials.getDeviceId())) {
            registerClient.setCredentials(credentials);
        }
        JSONObject reply = registerClient.requestObject(new URL(baseUrl, "device/register"), body);
        String deviceId = reply.optString("device_id", null);
        String password = reply.optString("device_password", null);
        if (deviceId == null) {
            throw new JSONException("device_id missing");
        }
        if (password != null) {
            credentials.saveDeviceCredentials(deviceId, password);
        }
        response = reply;
    }

    /**
     * Registers the device if needed, then runs doWork(). A reply of 401 (unknown device) clears
     * the stored device, registers again and runs the work once more. ApiException leaves this
     * method undeclared.
     */
    protected void prepareSessions() {
        try {
            startTime = System.currentTimeMillis();
            baseUrl = NetworkConfig.getApiUrl(context);
            client.apiKey = getApiKey();
            client.taskTime = startTime;
            if (TextUtils.isEmpty(credentials.getDeviceId())) {
                fetchResponse();
            }
            client.setCredentials(credentials);
            try {
                doWork();
            } catch (IOException e) {
                if (getHttpStatus() != 401 || cancelled.get()) throw e;
                credentials.saveDeviceCredentials(null, null);
                fetchResponse();
                doWork();
            }
        } catch (IOException e) {
            throw BaseTask.<RuntimeException>throwUnchecked(new ApiException(ERROR_SERVER_NETWORK, e.getMessage()));
        } catch (JSONException e) {
            throw BaseTask.<RuntimeException>throwUnchecked(new ApiException(ERROR_SERVER_WRONG_PROTOCOL, e.getMessage()));
        } catch (ApiException e) {
            throw BaseTask.<RuntimeException>throwUnchecked(e);
        }
    }

    @Override
    public void run() {
        try {
            prepareSessions();
            sendMessage(1, cancelled.get() ? 258 : 257);
        } catch (Exception e) {
            if (cancelled.get()) {
                sendMessage(1, 258);
            } else {
                sendMessage(2, e instanceof ApiException ? ((ApiException) e).code : 0);
                sendMessage(1, 259);
            }
        }
    }

    @Override
    protected void onMessage(int group, int code, Object data) {
        if (group == 1 || group == 2) {
            notifyResult(group, code);
        }
        super.onMessage(group, code, data);
    }

    /** Records a finish (group 1) or error (group 2) for statistics. */
    protected void notifyResult(int group, int code) {
        logEvent(getTaskName(), group == 1 ? "task_finish" : "task_error", describeState(code).toLowerCase());
    }

    /** Sleeps for the given seconds, waking early when cancelled. */
    protected void delay(int seconds) {
        for (int i = 0; i < seconds * 10 && !cancelled.get(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void logEvent(String category, String action, String label) {
        Log.d(getClass().getSimpleName(), category + " " + action + " " + label);
    }

    protected void logEvent(String category, String action, String label, long value) {
        Log.d(getClass().getSimpleName(), category + " " + action + " " + label + "=" + value);
    }

    protected void sendEvent(String category, Map<String, String> fields) {
        Log.d(getClass().getSimpleName(), category + " " + fields);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
