/*
 * Collects an event's attributes into one JSONObject through chained calls, and build hands that
 * same object to the caller. A failed put is logged and skipped, so a chain never throws a
 * JSONException.
 */
package com.moe.pushlibrary;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the attributes of an event; a location is kept as its latitude and longitude.
 */
public class EventProperties {
    private final JSONObject properties = new JSONObject();

    public EventProperties addProperty(String name, String value) {
        put(name, value);
        return this;
    }

    public EventProperties addProperty(String name, GeoLocation location) {
        try {
            put(name, location.toJson());
        } catch (JSONException e) {
            Logger.error("EventProperties addProperty() : Exception ", e);
        }
        return this;
    }

    /**
     * Returns the live object, not a copy, so properties added after build still show in it.
     */
    public JSONObject build() {
        return properties;
    }

    private void put(String name, Object value) {
        try {
            properties.put(name, value);
        } catch (JSONException e) {
            Logger.error("EventProperties put() : Exception ", e);
        }
    }
}
