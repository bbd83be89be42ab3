/*
 * Asks device/nearby/search for nearby devices, optionally listing preferred IDs, and keeps each
 * entry of the reply's "device" array as a ProfileInfo readable via getValue(256). Unlike the
 * friend search, the request also passes a HeaderHook and an HttpListener built from the task's
 * context.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import com.lanlazo.net.task.hook.HeaderHook;
import com.lanlazo.net.task.http.HttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbySearchTask extends BaseTask {

	private String[] preferIds;
	private boolean withDetails;
	
	private ProfileInfo[] nearbyDevices;
	
	public NearbySearchTask(Context context, String[] preferIds, boolean withDetails) {
		super(context);
		this.preferIds = preferIds;
		this.withDetails = withDetails;
	}

	@Override
	protected final void doWork() throws IOException, JSONException {
		// Both hooks are created on each run from the current context and handed to
		// requestObjectWithHooks along with the body.
		HeaderHook extraHeaders = HeaderHook.create(getContext());
		HttpListener extraParams  = HttpListener.create(getContext());
		JSONObject data = new JSONObject();
		// A null or empty preferIds omits "prefer_ids", so the body is an empty object.
		if (preferIds != null && preferIds.length > 0) {
			JSONArray dat = new JSONArray();
			for (String id: preferIds) {
				dat.put(id);
			}
			data.put("prefer_ids", dat);
		}
		
		URL url = new URL(baseUrl, "device/nearby/search");
		JSONObject resObj = client.requestObjectWithHooks(url, data, extraHeaders, extraParams);
		// Without a "device" array nearbyDevices stays null, so result 256 is null rather than
		// empty.
		if (resObj.isNull("device")) {
			return;
		}
		
		JSONArray dat = resObj.getJSONArray("device");
		nearbyDevices = new ProfileInfo[dat.length()];
		for (int i = 0; i < dat.length(); i++) {
			JSONObject obj = (JSONObject) dat.get(i);
			nearbyDevices[i] = new ProfileInfo(obj, withDetails);
		}
	}

	@Override
	public Object getValue(int resultId) {
		switch (resultId) {
		case 256: return nearbyDevices;
        default: return super.getValue(resultId);
		}
	}

	@Override
	protected String getTaskName() {
		return "task_search_nearby";
	}
}
