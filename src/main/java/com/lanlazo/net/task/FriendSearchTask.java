/*
 * Sends device IDs and phone numbers to the friend/search endpoint and turns each entry of the
 * reply's "device" array into a ProfileInfo, which callers read through getValue under result id
 * 256.
 */
package com.lanlazo.net.task;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import com.lanlazo.net.task.util.Base64Codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSearchTask extends BaseTask {
	
	private String[] deviceIds;
	private String[] phoneNumbers;
	private boolean withDetails;
	
	private ProfileInfo[] friends;

	public FriendSearchTask(Context context, String[] deviceIds, String[] phoneNumbers, boolean withDetails) {
		super(context);
		this.deviceIds = deviceIds;
		this.phoneNumbers = phoneNumbers;
		this.withDetails = withDetails;
	}

	@Override
	protected final void doWork() throws IOException, JSONException {
		JSONObject data = new JSONObject();
		// A null or empty array leaves its key out, so a call with neither list sends an empty
		// JSON object.
		if (deviceIds != null && deviceIds.length > 0) {
			JSONArray dat = new JSONArray();
			for (String str: deviceIds) {
				dat.put(str);
			}
			data.put("device", dat);
		}
		if (phoneNumbers != null && phoneNumbers.length > 0) {
			JSONArray dat = new JSONArray();
			for (String str: phoneNumbers) {
				// Phone numbers go through Base64Codec before sending, while device IDs are sent
				// as given.
				dat.put(Base64Codec.encode(str));
			}
			data.put("phone", dat);
		}
		
		URL url = new URL(baseUrl, "friend/search");
		JSONObject resObj = client.requestObjectWithHooks(url, data);
		// With no "device" array in the reply, friends stays null, so getValue(256) returns null
		// rather than an empty array.
		if (resObj.isNull("device")) {
			return;
		}

		JSONArray dat = resObj.getJSONArray("device");
		friends = new ProfileInfo[dat.length()];
		for (int i = 0; i < dat.length(); i++) {
			JSONObject obj = (JSONObject) dat.get(i);
			// The withDetails flag from the constructor is passed on to every ProfileInfo built
			// from the reply.
			friends[i] = new ProfileInfo(obj, withDetails);
		}
	}

	@Override
	public Object getValue(int resultId) {
		switch (resultId) {
		case 256: return friends;
        default: return super.getValue(resultId);
		}
	}

	@Override
	protected String getTaskName() {
		return "task_query_friend";
	}
}
