/*
 * A request's URI, method, headers and an optional JSON body, which callers set after
 * construction. addHeader chains, and a repeated name replaces the earlier value.
 */
package com.moengage.core.rest;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest {
    public enum Method {
        GET, POST
    }

    public final Uri uri;
    public final Method method;
    public final Map<String, String> headers = new HashMap<>();
    public JSONObject body;

    public NetworkRequest(Uri uri, Method method) {
        this.uri = uri;
        this.method = method;
    }

    public NetworkRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
