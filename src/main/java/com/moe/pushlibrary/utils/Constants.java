/*
 * A shared string constant, EVENT_GEOFENCE_HIT, for use across the SDK.
 */
package com.moe.pushlibrary.utils;

public class Constants {
    public static final String EVENT_GEOFENCE_HIT = "EVENT_ACTION_GEOFENCE_HIT";
}
