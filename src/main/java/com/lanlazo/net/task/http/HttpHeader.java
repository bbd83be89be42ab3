package com.lanlazo.net.task.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hook that adds fields to the body of an API call before it is sent. The plain hook adds
 * nothing; subclasses carry what they describe.
 */
public class HttpHeader {

    public HttpHeader() {
    }

    public void applyTo(JSONObject json) throws JSONException {
    }
}
