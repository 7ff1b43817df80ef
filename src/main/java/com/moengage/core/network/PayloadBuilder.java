/*
 * Wraps a single JSONObject so callers can chain typed put calls and then take the object with
 * build. Each put writes straight into that one object and returns the builder, and a repeated key
 * replaces the earlier value. build returns the same object rather than a copy, so later puts
 * still change what an earlier build returned.
 */
package com.moengage.core.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to create a {@link JSONObject} payload.
 */
public class PayloadBuilder {
    private JSONObject json = new JSONObject();

    public PayloadBuilder put(String key, String value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public PayloadBuilder put(String key, int value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public PayloadBuilder put(String key, long value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public PayloadBuilder put(String key, boolean value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public PayloadBuilder put(String key, JSONArray value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public PayloadBuilder put(String key, JSONObject value) throws JSONException {
        json.put(key, value);
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
