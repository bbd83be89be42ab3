/*
 * Drives one transfer session with a server: each state change is sent as a JSON request to the
 * server URL joined with the session's action, and the reply updates the file list, connection
 * mode, session key and state. The constructors fix the action as "query", "recv" or "send".
 * setServerUrl must run before updateState, since both the request URL and the address
 * placeholders in file URLs come from it. When the server reports "transfer", updateState creates
 * the worker that moves the data, a local server in passive mode or a parallel HTTP transfer
 * otherwise; disconnect and setSpeedLimit pass through to that worker.
 */
package com.lanlazo.api.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.net.task.http.HttpHeader;
import com.lanlazo.http.BatchTransfer;
import com.lanlazo.http.LocalHttpServer;
import com.lanlazo.http.ParallelHttpTransfer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferSession extends JsonApiClient {
    public boolean aborted;
    public boolean failed;
    public boolean direct;
    public boolean noRetry;
    public boolean fatalError;
    /**
     * Replaced on every updateState call: null unless the reply carries a "file" array.
     */
    public FileEntry[] files;
    public int connectionMode = ConnectionMode.DEFAULT;
    public String peerDeviceId;
    public long elapsedTime;
    public BatchTransfer worker;

    public boolean parallelTransfer;
    public int parallelNumber;

    protected FileSpec[] sourceFiles;
    private long speedLimit;
    private long startedAt;
    private URL serverUrl;
    /**
     * Sent as "black_list" with each update while non-empty.
     */
    public Set<String> blackList = new HashSet<>();

    /**
     * Per-file byte counts kept in step with files by updateState, which pads new slots with zero
     * and can only lower each slot to the server's "sent" value.
     */
    public long[] sentBytes = new long[0];

    public String state;
    private String key;
    private Context context;
    private String action;

    public TransferSession(Context context, String key) {
        this(context, key, false);
    }

    public TransferSession(Context context, String key, boolean isQuery) {
        this.context = context;
        this.key = key;
        // The action is also the relative path of the request URL.
        this.action = isQuery ? "query" : "recv";
    }

    public TransferSession(Context context, String key, FileSpec[] files) {
        this.context = context;
        this.key = key;
        this.action = "send";
        this.sourceFiles = files;
    }

    private FileEntry[] parseFiles(JSONArray jFiles) throws JSONException {
        FileEntry[] fs = new FileEntry[jFiles.length()];

        for(int i = 0; i < jFiles.length(); ++i) {
            JSONObject file = (JSONObject)jFiles.get(i);
            // url is optional, but name is required: an entry without one makes getString throw
            // JSONException and the whole parse fail.
            String url = file.optString("url", null);
            String name = file.getString("name");
            if(url != null) {
                // Placeholders are replaced with the address of the server this session talks to
                if (url.contains("{SERVER_IP}")) {
                    url = url.replace("{SERVER_IP}", this.serverUrl.getPort() == -1 ? this.serverUrl.getHost() : this.serverUrl.getHost() + ":" + this.serverUrl.getPort());
                } else if (url.contains("{SERVER_ONLY_IP}")) {
                    url = url.replace("{SERVER_ONLY_IP}", this.serverUrl.getHost());
                }
            }
            long size = file.optLong("size", -1L);
            long sent = file.optLong("sent", -1L);
            // Read with optInt, so time falls back to 0 and is limited to int range.
            long time = file.optInt("time", 0);
            fs[i] = new FileEntry(name, url, size, sent, time);
        }

        return fs;
    }

    public final FileEntry getFile(int n) {
        // Throws ArrayIndexOutOfBoundsException for n outside the list; returns null only when no
        // list is held.
        return this.files != null ? this.files[n] : null;
    }

    public final int getFileCount() {
        return this.files == null ? 0 : this.files.length;
    }

    @Override
    public final void disconnect() {
        super.disconnect();
        if(this.worker != null) {
            this.worker.cancel();
        }
    }

    /**
     * Also applied to every worker created later in updateState.
     */
    public final void setSpeedLimit(long speedLimit) {
        this.speedLimit = speedLimit;
        if(this.worker != null) {
            this.worker.setSpeedLimit(this.speedLimit);
        }
    }

    public void setState(String requestState) throws IOException, JSONException {
        this.setStateWithCause(requestState, null);
    }

    public void updateState(String requestState, String cause, HttpHeader headerSource) throws IOException, JSONException {
        JSONObject jo = new JSONObject();
        jo.put("key", this.key);
        jo.put("parallel_transfer", this.parallelTransfer);
        // A null request state is sent as "transfer".
        if (requestState == null) {
            requestState = "transfer";
        }

        jo.put("state", requestState);
        if (!TextUtils.isEmpty(cause)) {
            jo.put("cause", cause);
        }

        if (this.credentials != null) {
            jo.put("device_id", this.credentials.getDeviceId());
        }

        if (this.direct) {
            jo.put("mode", "direct");
        }

        // Sent only when set; the reply then overwrites the flag, defaulting to false.
        if (this.noRetry) {
            jo.put("no_retry", this.noRetry);
        }

        if (this.sourceFiles != null) {
            JSONArray ja = new JSONArray();
            FileSpec[] specs = this.sourceFiles;
            int count = specs.length;

            for (int index = 0; index < count; ++index) {
                FileSpec sourceFile = specs[index];
                JSONObject file = new JSONObject();
                file.put("name", sourceFile.name);
                file.put("size", sourceFile.size);
                file.put("time", sourceFile.time);
                ja.put(file);
            }

            jo.put("file", ja);
        }

        Iterator iterator;
        if (this.blackList.size() > 0) {
            JSONArray blackListArray = new JSONArray();
            iterator = this.blackList.iterator();

            while (iterator.hasNext()) {
                String entry = (String) iterator.next();
                blackListArray.put(entry);
            }

            jo.put("black_list", blackListArray);
        }

        JSONObject response = this.requestObjectWithHooks(new URL(this.serverUrl, this.action), jo, headerSource);
        this.files = null;
        if (!response.isNull("file")) {
            JSONArray ja = response.getJSONArray("file");
            this.files = this.parseFiles(ja);
            // copyOf keeps existing counts, pads with 0 and drops extras; e.g. sentBytes {500} and
            // a reply with sent values 300 and 800 gives {300, 0}.
            this.sentBytes = Arrays.copyOf(this.sentBytes, this.files.length);

            for (int i = 0; i < this.sentBytes.length; ++i) {
                this.sentBytes[i] = Math.min(this.sentBytes[i], this.files[i].sent);
            }

            if (ja.length() > 0) {
                // The mode changes only for a non-empty list. A first file whose raw URL, before
                // placeholder replacement, holds {SERVER_IP} overrides passive; later entries and
                // {SERVER_ONLY_IP} do not count.
                this.connectionMode = response.optBoolean("passive", false) ? ConnectionMode.PASSIVE : ConnectionMode.DEFAULT;
                if (((JSONObject) ja.get(0)).optString("url", "").contains("{SERVER_IP}")) {
                    this.connectionMode = ConnectionMode.SERVER_IP;
                }
            }
        }

        // These fields are overwritten by every reply, with parallel_number defaulting to 5, while
        // key and peer id change only when present.
        this.state = response.optString("state", null);
        this.noRetry = response.optBoolean("no_retry", false);
        this.parallelTransfer = response.optBoolean("parallel_transfer", false);
        this.parallelNumber = response.optInt("parallel_number", 5);
        if (response.has("key")) {
            this.key = response.getString("key");
        }

        if (response.has("peer_device_id")) {
            this.peerDeviceId = response.getString("peer_device_id");
        }

        // Set only when the server chose to fail: a "fail" reply to a "transfer" request sets it,
        // but a "fail" reply to a "fail" request does not.
        this.failed = !"fail".equals(requestState) && "fail".equals(this.state);
        if ("transfer".equals(this.state)) {
            // Timing starts only when no worker exists, so repeated "transfer" replies keep the
            // first start time while a fresh worker is built each time.
            if (this.worker == null) {
                this.startedAt = System.currentTimeMillis();
            }

            if (this.connectionMode == ConnectionMode.PASSIVE) {
                this.worker = new LocalHttpServer(this.context);
            } else {
                this.worker = new ParallelHttpTransfer(this.context);
            }

            this.worker.setSpeedLimit(this.speedLimit);
        } else if ("complete".equals(this.state)) {
            this.elapsedTime = System.currentTimeMillis() - this.startedAt;
        } else if ("cancel".equals(this.state) || "fail".equals(this.state)) {
            // Dropping the worker makes the next "transfer" reply restart the timer.
            this.worker = null;
        }

    }

    public final void setSourceFiles(FileSpec[] sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public final void abort() {
        // Set before disconnecting, so it is already true when a post in progress throws.
        this.aborted = true;
        this.disconnect();
    }

    public final void setServerUrl(String url) {
        try {
            // A malformed URL is only logged; the previous server URL, or null, stays in place.
            this.serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(this.getClass().getName(), "Wrong url: " + url);
        }
    }

    public final void setStateWithCause(String requestState, String cause) throws IOException, JSONException {
        // Always passes a fresh HttpHeader, so requestObjectWithHooks receives one non-null hook.
        this.updateState(requestState, cause, new HttpHeader());
    }

    public static final class FileEntry extends FileSpec {
        public final String url;
        public final long sent;

        public FileEntry(String name, String url, long size, long sent, long time) {
            super(name, size, time);
            this.url = url;
            this.sent = sent;
        }

        @Override
        public final boolean equals(Object o) {
            // Equal only when url, name, size, sent and time all match.
            return o instanceof FileEntry && this.url.equals(((FileEntry)o).url) && this.name.equals(((FileEntry)o).name) && this.size == ((FileEntry)o).size && this.sent == ((FileEntry)o).sent && this.time == ((FileEntry)o).time;
        }
    }

    public static class FileSpec {
        public final String name;
        public final long size;
        public final long time;

        public FileSpec(String name, long size, long time) {
            this.name = name;
            this.size = size;
            this.time = time;
        }
    }

    public static final class ConnectionMode {
        public static final int DEFAULT = 1;
        public static final int PASSIVE = 2;
        public static final int SERVER_IP = 3;
        private static final int[] VALUES = {DEFAULT, PASSIVE, SERVER_IP};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected ConnectionMode() {
        }
    }
}
