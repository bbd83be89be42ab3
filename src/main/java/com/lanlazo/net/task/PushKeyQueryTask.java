/*
 * Looks up one push key on the server and builds a PushKeyInfo from the reply, taking its
 * thumbnail inline or downloading it from a URL. doWork URL-encodes the key into the
 * key/push/query path, maps an HTTP 404 to state 522 (named ERROR_NO_EXIST_KEY by describeState),
 * and also raises 522 when the reply has no "key" field. The result is read back through
 * getValue(256).
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import com.lanlazo.net.task.util.HttpDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class PushKeyQueryTask extends BaseTask {

    /**
     * Holds the fields of one key; they are set only through assign, which the constructor also
     * calls, so an instance can be refilled later. Getters return the stored references, so the
     * thumbnail array is shared with callers.
     */
    public class PushKeyInfo {
    	
        private String key, comment;
        private String deviceId;
        private String deviceName;
        private String profileName;
        private int expiresTime;
        private int fileNumber;
        private long fileSize;
        private byte[] thumbnail;
        private int sentTime;
        
        private String osType;
        
        public PushKeyInfo(String key, int expiresTime, int fileNumber, long fileSize, String comment, byte[] thumbnail, int sentTime, String deviceId, String deviceName, String profileName, String osType) {
        	assign(key, expiresTime, fileNumber, fileSize, comment, thumbnail, sentTime, deviceId, deviceName, profileName, osType);
        }

        public String getKey() {
            return key;
        }
        
        public void assign(String key, int expiresTime, int fileNumber, long fileSize, String comment, byte[] thumbnail, int sentTime, String deviceId, String deviceName, String profileName, String osType) {
        	this.key = key;
        	this.expiresTime = expiresTime;
        	this.fileNumber = fileNumber;
        	this.fileSize = fileSize;
        	this.comment = comment;
        	this.thumbnail = thumbnail;
        	this.sentTime = sentTime;
        	this.deviceId = deviceId;
        	this.deviceName = deviceName;
        	this.profileName = profileName;
        	this.osType = osType;
        }
        
        public int getExpiresTime() {
            return expiresTime;
        }

        public int getFileNumber() {
            return fileNumber;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getComment() {
            return comment;
        }

        public byte[] getThumbnail() {
            return thumbnail;
        }

        public int getSentTime() {
            return sentTime;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getProfileName() {
            return profileName;
        }
        
        public String getOsType() {
            return osType;
        }
    }

    private String key;
    private PushKeyInfo pushKey;

    public PushKeyQueryTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public String describeState(int n) {
        switch (n) {
        // Gives state 522 a readable name; every other code falls back to BaseTask.
        case 522: return "ERROR_NO_EXIST_KEY";
        }
        return super.describeState(n);
    }

    @Override
    protected final void doWork() throws ApiTask.ApiException, IOException, JSONException {
        JSONObject obj;
        try {
            // The key is encoded as UTF-8 so it stays one path segment; for example "a b/c"
            // becomes "a+b%2Fc" instead of adding a path level.
            URL url = new URL(baseUrl, "key/push/query/" + URLEncoder.encode(key, "UTF-8"));
            obj = client.requestObjectWithHooks(url, null);
        }
        catch (IOException e) {
            // responseCode is read after the failure: only a 404 becomes API error 522, and any
            // other IOException is rethrown unchanged.
            if (client.responseCode == 404) {
                throw new ApiTask.ApiException(522, e.getMessage());
            }
            throw e;
        }

        if (obj.has("key")) {
        	byte[] thumb = null;
        	String b64thumb = obj.optString("thumbnail", null);
        	String thumbUrl = obj.optString("thumbnail_url", null);
            // An inline Base64 thumbnail takes precedence, and thumbnail_url is only downloaded
            // when no inline data is present.
            if (b64thumb != null) {
                thumb = Base64.decode(b64thumb, Base64.NO_WRAP);
            }
            else if (thumbUrl != null) {
            	try {
					thumb = HttpDownloader.download(new URL(thumbUrl));
				}
				catch (IOException e) {}
            }
            
            // Numeric fields missing from the reply default to 0 and missing strings to null.
            pushKey = new PushKeyInfo(
                    obj.optString("key", null),
                    obj.optInt("expires_time", 0),
                    obj.optInt("file_number", 0),
                    obj.optLong("file_size", 0),
                    obj.optString("comment", null),
                    thumb,
                    obj.optInt("sent_time", 0),
                    obj.optString("device_id", null),
                    obj.optString("device_name", null),
                    obj.optString("profile_name", null),
                    obj.optString("os_type", null));
        }

        // pushKey is set only when the reply has "key", so a successful reply without it also ends
        // as error 522.
        if (pushKey == null) {
            throw new ApiTask.ApiException(522);
        }
    }

    @Override
    public Object getValue(int resultId) {
        switch (resultId) {
        case 256: return pushKey;
        default: return super.getValue(resultId);
        }
    }

    @Override
    protected String getTaskName() {
        return "task_query_push_key";
    }

}
