/*
 * Sends a JSON body to a URL over HttpURLConnection and returns the reply parsed as a JSON object
 * or array. requestObject, requestArray and requestObjectWithHooks all go through executeJson,
 * which adds the optional task time and hands the text to post. post opens a connection, sets
 * timeouts, the key, authorization and custom headers, writes the body, and reads the whole reply
 * as a string. post and disconnect share one connection field and a cancel flag, so a disconnect
 * during a request makes post throw at its next check. The last status code is left in
 * responseCode.
 */
package com.lanlazo.api.client;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.net.task.http.HttpHeader;
import com.lanlazo.net.task.Credentials;

public class JsonApiClient {
    /**
     * Added to each body as "task_time" when non-zero; zero leaves the body untouched.
     */
    public long taskTime;
    /**
     * When true, post leaves the method at the HttpURLConnection default, GET, and sends no body.
     */
    public boolean useGet = false;
    /**
     * Applied only when above zero; it is multiplied by 1000, so it must stay below about 2.1
     * million to fit an int.
     */
    public int readTimeoutSeconds;
    protected Credentials credentials;
    /**
     * Reset to 0 at the start of post and set once the server answers, before the body is read, so
     * it still holds the status when reading the body throws.
     */
    public int responseCode;
    public String apiKey;
    private HttpURLConnection connection;
    /**
     * Starts true and is cleared by post; disconnect sets it again, and post checks it after
     * connecting and after the status line arrives.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(true);
    /**
     * Filled by setHeader and applied after the built-in headers, so an entry with the same name,
     * for example Authorization, replaces them.
     */
    private Map<String, String> headers = new HashMap();

    /**
     * Mutates the caller's object, since task_time is written into it. The reply is trimmed, so a
     * body of only whitespace becomes the empty string that the request methods turn into an empty
     * object or array.
     */
    private String executeJson(URL url, JSONObject json) throws IOException, JSONException {
        if (json == null) {
            json = new JSONObject();
        }

        String requestBody;
        if (this.taskTime != 0L) {
            json.put("task_time", this.taskTime);
        }

        requestBody = json.toString();

        String response = this.post(url, requestBody).trim();

        return response;
    }

    public String post(URL url, String postData) throws IOException {
        this.responseCode = 0;
        this.cancelled.set(false);
        this.connection = (HttpURLConnection)url.openConnection();
        // The connect timeout is fixed at ten seconds; the read timeout stays at the platform
        // default unless readTimeoutSeconds is set.
        this.connection.setConnectTimeout(10000);
        if (this.readTimeoutSeconds > 0) {
            this.connection.setReadTimeout(this.readTimeoutSeconds * 1000);
        }

        this.connection.setDoInput(true);
        this.connection.setRequestProperty("User-Agent", "paprika/1.0");
        this.connection.setRequestProperty("Paprika-Key", this.apiKey);
        this.connection.setRequestProperty("Content-Type", "application/json");
        if (this.credentials != null) {
            // A bearer token takes priority; Basic auth is used only with no token and a non-empty
            // device id and password, and with neither no Authorization header is sent.
            if (!TextUtils.isEmpty(this.credentials.getToken())) {
                this.connection.setRequestProperty("Authorization", "Bearer " + this.credentials.getToken());
            } else if (!TextUtils.isEmpty(this.credentials.getDeviceId()) && !TextUtils.isEmpty(this.credentials.getPassword())) {
                String userInfo = this.credentials.getDeviceId() + ":" + this.credentials.getPassword();
                // NO_WRAP keeps the encoded value on one line, as a header value needs; e.g.
                // device id "a" and password "b" give "Basic YTpi".
                String userInfoBase64 = Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
                this.connection.setRequestProperty("Authorization", "Basic " + userInfoBase64);
            }
        }

        Iterator it = this.headers.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            this.connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
        }

        // Output is enabled only for POST with a non-null body, so getDoOutput below decides
        // whether anything is written.
        if (!this.useGet) {
            this.connection.setRequestMethod("POST");
            if (postData != null) {
                this.connection.setDoOutput(true);
            }
        }

        this.cancelled.set(false);
        this.connection.connect();
        // A disconnect during connect sets the flag, and the request is abandoned with an
        // IOException before any body is written.
        if (this.cancelled.get()) {
            this.disconnect();
            throw new IOException("received close event.");
        } else {
            try {
                if (this.connection.getDoOutput()) {
                    OutputStream out = this.connection.getOutputStream();
                    OutputStreamWriter wr = new OutputStreamWriter(out);
                    try {
                        wr.write(postData);
                    } finally {
                        wr.close();
                    }
                }

                // For an error status, getInputStream below throws an IOException, while
                // responseCode already holds the code.
                this.responseCode = this.connection.getResponseCode();
                if (this.cancelled.get()) {
                    this.disconnect();
                    throw new IOException("received close event.");
                } else {
                    Writer response = new StringWriter();
                    Reader input = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    char[] buffer = new char[8192];

                    try {
                        int n;
                        while((n = input.read(buffer)) != -1) {
                            response.write(buffer, 0, n);
                        }
                    } catch (NullPointerException e) {
                        throw new IOException(e.getMessage());
                    } catch (IllegalStateException e) {
                        throw new IOException(e.getMessage());
                    } finally {
                        input.close();
                    }

                    return response.toString();
                }
            } finally {
                // The connection is closed on every exit, which also leaves the cancel flag set
                // until the next post.
                this.disconnect();
            }
        }
    }

    public final JSONObject requestObject(URL url, JSONObject json) throws IOException, JSONException {
        String response = this.executeJson(url, json);
        JSONObject jsonObject;
        // An empty reply yields an empty object instead of a parse error.
        if (response.length() <= 0) {
            jsonObject = new JSONObject();
        } else {
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                throw e;
            }
        }

        return jsonObject;
    }

    /**
     * Each non-null hook receives the body, in order, before it is sent; with no hooks the body
     * may still be null, and executeJson then supplies an empty object.
     */
    public final JSONObject requestObjectWithHooks(URL url, JSONObject json, HttpHeader... hooks) throws IOException, JSONException {
        HttpHeader[] hookArray = hooks;
        int count = hooks.length;

        for(int index = 0; index < count; ++index) {
            HttpHeader hook = hookArray[index];
            if (json == null) {
                json = new JSONObject();
            }

            if (hook != null) {
                hook.applyTo(json);
            }
        }

        return this.requestObject(url, json);
    }

    /**
     * Does nothing before the first post; otherwise it marks the request cancelled before closing,
     * so a post in progress throws at its next check.
     */
    public void disconnect() {
        if (this.connection != null) {
            this.cancelled.set(true);
            this.connection.disconnect();
        }
    }

    public final void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public final void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public final JSONArray requestArray(URL url, JSONObject json) throws IOException, JSONException {
        String response = this.executeJson(url, json);
        JSONArray jsonArray;
        // Same empty-reply rule as requestObject: an empty string gives an empty array.
        if (response.length() <= 0) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(response);
            } catch (JSONException e) {
                throw e;
            }
        }

        return jsonArray;
    }
}
