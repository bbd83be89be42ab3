/*
 * Fetches pending push actions from a push server and reports each through onMessage with
 * NOTIFICATION and a specific code. doWork fetches once via handlePushActions(null); with
 * keepAlive it then loops on "sub" requests and passes each reply to handlePushActions, which
 * either reports a device registration change directly or fetches the "get" list. serverUrl can be
 * replaced by option 257 or by a PushServerUrlProvider listener, and onStop disconnects the shared
 * pushClient from a separate thread.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import com.lanlazo.api.client.JsonApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push notifications and reports them as NOTIFICATION messages.
 * With keepAlive set, it keeps subscribing until the task is stopped.
 */
public class PushListenerTask extends BaseTask {
	
	/**
	 * Every onMessage call here passes NOTIFICATION first, then one of the NOTIFICATION_* codes
	 * below, then a payload.
	 */
	public static final int NOTIFICATION = 110;
	
	/**
	 * Filled only by handlePushActions: register is true for a register_mydevice reply and false
	 * for unregister_mydevice.
	 */
	public static class DeviceRegistration {
		private String deviceId;
		private boolean register;
		
		public String getDeviceId() {
			return deviceId;
		}
		public boolean isRegister() {
			return register;
		}
	}
	public static final int NOTIFICATION_MYDEVICE_STATE_CHANGED = 28166;

	public static final int NOTIFICATION_REQUEST_UPLOAD = 28162;
	
	public static final int NOTIFICATION_RECEIVE_KEY_REALTIME = 28164;
	
	public static final int NOTIFICATION_REQUESTD_DOWNLOAD = 28163;
	
	public static final int NOTIFICATION_RECEIVE_KEY = 28161;
	
    /**
     * Built by handlePushActions for peer_recv_completed items, holding the item's key and
     * peer_device_id.
     */
    public static class PeerCompletedEvent {
        private String key;
        private String peerDeviceId;
    }
    public static final int NOTIFICATION_PEER_COMPLETED = 28165;

	// =========================================================
	// Members
	// =========================================================
	
	private String serverUrl = "https://api-push.push-service.example/push/v1/";
	private boolean keepAlive;
	/**
	 * A client separate from the base task's client, used for both "sub" and "get"; getHttpStatus
	 * reports its response code.
	 */
	private JsonApiClient pushClient = new JsonApiClient();
	
	public PushListenerTask(Context context, boolean keepAlive) {
		super(context);
		this.keepAlive = keepAlive;
	}

    @Override
    public String describeState(int n) {
        switch (n) {
        case NOTIFICATION: return "NOTIFICATION";
        case NOTIFICATION_REQUEST_UPLOAD: return "NOTIFICATION_REQUEST_UPLOAD";
        case NOTIFICATION_RECEIVE_KEY_REALTIME: return "NOTIFICATION_RECEIVE_KEY_REALTIME";
        case NOTIFICATION_REQUESTD_DOWNLOAD: return "NOTIFICATION_REQUESTD_DOWNLOAD";
        case NOTIFICATION_RECEIVE_KEY: return "NOTIFICATION_RECEIVE_KEY";
        case NOTIFICATION_PEER_COMPLETED: return "NOTIFICATION_PEER_RECEIVE_COMPLETEED";
        case NOTIFICATION_MYDEVICE_STATE_CHANGED: return "NOTIFICATION_MYDEVICE_STATE_CHANGED";
        }
        return super.describeState(n);
    }

    @Override
    public void setOption(int optionType, Object val) {
        super.setOption(optionType, val);
        switch (optionType) {
        case 257:
            // Relative paths are resolved against this URL, so ".../push/v1/" with "sub" gives
            // ".../push/v1/sub", while a base without the trailing slash would lose its last
            // segment.
            serverUrl = (String) val;
            break;
        default:
            return;
        }
    }
	
	@Override
	public void setOptions(ApiTask.ApiListener listener) {
		super.setOptions(listener);
		if (listener instanceof PushServerUrlProvider) {
			serverUrl = ((PushServerUrlProvider) listener).getUrl();
		}
	}

	@Override
	protected final void doWork() throws IOException, JSONException {
		// This first fetch runs even when keepAlive is false, so pending items are delivered at
		// least once.
		handlePushActions(null);
		
		if (!keepAlive) {
			return;
		}
		
		Random rand = new Random();
		
		int timeoutCount = 0;
		
		while (!cancelled.get()) {
			// Credentials are set again on each pass, so a change takes effect on the next
			// request.
			pushClient.setCredentials(credentials);
			
			// Randomized read timeout for the subscription request
			pushClient.readTimeoutSeconds = 60 + rand.nextInt(30);
			
			// The start time lets the catch block tell a long-held request from a quick failure.
			long connectTimestamp = System.currentTimeMillis();
			
			URL url = new URL(new URL(serverUrl), "sub");
			try {
				handlePushActions(pushClient.requestObjectWithHooks(url, null));
			}
			catch (IOException e) {
				timeoutCount++;
				
				int code = pushClient.responseCode;
				// HTTP 401 ends the task at once, with no retry.
				if (code == 401) {
					throw e;
				}
				// A missing status while cancelled means the request was cut off by onStop, so the
				// loop exits by rethrowing.
				if (code == 0 && cancelled.get()) {
					throw e;
				}
				
				// At least 10 seconds passed with no status, so this is treated as a normal
				// timeout and the counter is reset without a pause.
				if (code == 0 && ((System.currentTimeMillis() - connectTimestamp) >= 10 * 1000)) {
					timeoutCount = 0;
					// Connection ended without a status after a while: subscribe again right away
					continue;
				}
				// Quick failures accumulate: the first three each pause with delay(5 to 14), and
				// the fourth in a row rethrows.
				if (timeoutCount > 3) {
					throw e;
				}
				delay(5 + rand.nextInt(10));
				continue;
			}
			finally {
				// Runs after every request, including the continue paths, so each pass starts on a
				// fresh connection.
				pushClient.disconnect();
			}
			
			// A successful subscription resets the failure count.
			timeoutCount = 0;
		}
	}
	
	private void handlePushActions(JSONObject sub) throws MalformedURLException, JSONException {
		// sub is null on the first pass; afterwards it is the "sub" reply that triggered this
		// call.
		String subAction = sub != null ? sub.optString("action", null) : null;
		if (subAction != null) {
			// Registration actions are reported directly and skip the "get" request.
			if ("register_mydevice".equals(subAction)) {
				DeviceRegistration reg = new DeviceRegistration();
				reg.deviceId = sub.optString("device_id", null);
				reg.register = true;
				onMessage(NOTIFICATION, NOTIFICATION_MYDEVICE_STATE_CHANGED, reg);
				return;
			}
			if ("unregister_mydevice".equals(subAction)) {
				DeviceRegistration reg = new DeviceRegistration();
				reg.deviceId = sub.optString("device_id", null);
				reg.register = false;
				onMessage(NOTIFICATION, NOTIFICATION_MYDEVICE_STATE_CHANGED, reg);
				return;
			}
		}
		
		// For any other reply, or none, pending items come from "get"; an IOException there counts
		// as an empty list so the listener keeps running.
		pushClient.setCredentials(credentials);
		URL url = new URL(new URL(serverUrl), "get");
		JSONArray res;
		try {
			res = pushClient.requestArray(url, null);
		}
		catch (IOException e) {
			res = null;
		}
		if (res == null || res.length() == 0) {
			return;
		}
		
		int length = res.length();
		for (int j = 0; j < length; j++) {
			JSONObject info = res.optJSONObject(j);
			String key = info.optString("key", null);
			String action = info.optString("action", null);
			int notification;
			if ("upload".equals(action)) {
				notification = NOTIFICATION_REQUEST_UPLOAD;
			}
			else if ("download".equals(action)) {
				notification = NOTIFICATION_REQUESTD_DOWNLOAD;
			}
			else if ("peer_recv_completed".equals(action)) {
				notification = NOTIFICATION_PEER_COMPLETED;
				// Peer completion sends a PeerCompletedEvent instead of the key string, so it
				// reports here and moves on.
				PeerCompletedEvent evt = new PeerCompletedEvent();
				evt.key = key;
				evt.peerDeviceId = info.optString("peer_device_id", null);
				onMessage(NOTIFICATION, notification, evt);
				continue;
			}
			else if ("recv_key".equals(action)) {
				// A recv_key item is marked realtime when its key matches the key in the
				// triggering sub reply: with sub {"key":"k1"} and items k1 and k2, k1 is realtime
				// and k2 ordinary.
				notification = sub != null && key.equals(sub.optString("key", null)) ? NOTIFICATION_RECEIVE_KEY_REALTIME : NOTIFICATION_RECEIVE_KEY;
			}
			else {
				// Items with unrecognized actions are skipped.
				continue;
			}
			// Upload, download and recv_key items pass the key string as the payload.
			onMessage(NOTIFICATION, notification, key);
		}
		return;
	}
	
	@Override
	protected final int getHttpStatus() {
		return pushClient.responseCode;
	}

	@Override
	protected String getTaskName() {
		return "task_push_listener";
	}

    @Override
    public void onStop() {
    	super.onStop();
    	
		// Disconnecting on a new thread lets onStop return without waiting, and closing the
		// connection makes the pending request fail so the loop can see the cancellation.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (pushClient != null) {
					pushClient.disconnect();
				}
			}
		}).start();
    }

	/**
	 * A listener implementing this lets setOptions take the push server URL from it.
	 */
	public interface PushServerUrlProvider extends ApiListener {
	    public String getUrl();
	}
}
