/*
 * Stand-in for the device's location services (Play services location), which no reachable
 * registry serves: only the members that the SDK calls.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the extras that GeofencingClient puts on the intent of a fired fence.
 */
public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "gms.location.transition";
    static final String EXTRA_FENCE_IDS = "gms.location.fence_ids";
    static final String EXTRA_LOCATION = "gms.location.location";
    static final String EXTRA_ERROR = "gms.location.error";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<String> ids = intent.getStringArrayListExtra(EXTRA_FENCE_IDS);
        if (ids == null) return null;
        List<Geofence> geofences = new ArrayList<>(ids.size());
        for (String id : ids) {
            // Only the request id is kept; Play services gives the whole fence.
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }
}
