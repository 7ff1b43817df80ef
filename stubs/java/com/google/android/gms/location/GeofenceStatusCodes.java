/*
 * Stand-in for the device's location services (Play services location), which no reachable
 * registry serves: only the members that the SDK calls.
 */
package com.google.android.gms.location;

public class GeofenceStatusCodes {
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 1000:
                return "GEOFENCE_NOT_AVAILABLE";
            case 1001:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case 1002:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                // Common status codes also land here, unlike Play services, which names them.
                return "unknown status code: " + statusCode;
        }
    }
}
