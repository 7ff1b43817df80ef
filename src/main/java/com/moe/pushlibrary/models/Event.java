package com.moe.pushlibrary.models;

import com.moengage.core.Logger;
import com.moengage.core.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked event; its details are the JSON text that is stored and sent: the event's name, its
 * attributes and the time it was tracked.
 */
public class Event {
    /**
     * Stays null if building the JSON failed.
     */
    public String details;

    public Event(String name, JSONObject attributes) {
        try {
            // The time is taken when the event is built, in milliseconds since the epoch, not when
            // it is stored.
            details = new JSONObject()
                    .put("name", name)
                    .put("attributes", attributes)
                    .put("time", Utils.getCurrentTime())
                    .toString();
        } catch (JSONException e) {
            Logger.error("Event() : Exception ", e);
        }
    }
}
