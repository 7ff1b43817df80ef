/*
 * Reads a fence from the server's JSON and writes it back under the same keys, so whatever
 * fromJson reads, toJson can store. Latitude, longitude, radius, request_id and transition_types
 * are required: if one is missing, fromJson throws JSONException before any fence is returned.
 */
package com.moengage.geofence.model;

import com.moe.pushlibrary.models.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fence as the server sends it and the SDK keeps it; -1 marks an optional value left unset.
 */
public class Fence {
    public GeoLocation location;
    public float radius;
    public long expirationDuration;
    public String requestId;
    public int transitionTypes;
    public int loiteringDelay;
    public int notificationResponsiveness;

    public static Fence fromJson(JSONObject json) throws JSONException {
        Fence fence = new Fence();
        fence.location = new GeoLocation(json.getDouble("latitude"), json.getDouble("longitude"));
        // The radius is read as a double and narrowed to float, so a value like 100.123456789
        // keeps only float precision.
        fence.radius = (float) json.getDouble("radius");
        fence.expirationDuration = json.optLong("expiration_duration", -1);
        fence.requestId = json.getString("request_id");
        fence.transitionTypes = json.getInt("transition_types");
        fence.loiteringDelay = json.optInt("loitering_delay", -1);
        fence.notificationResponsiveness = json.optInt("notification_responsiveness", -1);
        return fence;
    }

    public JSONObject toJson() throws JSONException {
        // Unset optionals are written as -1 as well, so they stay unset when read back.
        return new JSONObject()
                .put("latitude", location.latitude)
                .put("longitude", location.longitude)
                .put("radius", radius)
                .put("expiration_duration", expirationDuration)
                .put("request_id", requestId)
                .put("transition_types", transitionTypes)
                .put("loitering_delay", loiteringDelay)
                .put("notification_responsiveness", notificationResponsiveness);
    }
}
