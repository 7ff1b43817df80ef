/*
 * Stand-in for the device's location services (Play services location), which no reachable
 * registry serves: only the members that the SDK calls.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GeofencingClient {
    /** The fences that the device keeps for each app, by request id, with their PendingIntent. */
    private static final Map<Context, Map<String, PendingIntent>> REGISTERED = new WeakHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the fences; as the initial trigger asks, each fence that already holds the device fires
     * its enter and dwell transitions at once.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Task<Location> lastLocation = new FusedLocationProviderClient(context).getLastLocation();
        Location device = lastLocation.isSuccessful() ? lastLocation.getResult() : null;
        try {
            for (Geofence geofence : request.geofences) {
                // There is no cap on fences, unlike Play services, which refuses more than 100 per
                // app.
                fences(context).put(geofence.requestId, pendingIntent);
                // Fences fire only here, at registration; Play services also fires them as the
                // device moves later.
                if (device == null || !contains(geofence, device)) continue;
                for (int transition : new int[]{Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_DWELL}) {
                    if ((request.initialTrigger & transition) != 0 && (geofence.transitionTypes & transition) != 0) {
                        Intent intent = new Intent()
                                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                                .putStringArrayListExtra(GeofencingEvent.EXTRA_FENCE_IDS,
                                        new ArrayList<>(Collections.singletonList(geofence.requestId)))
                                .putExtra(GeofencingEvent.EXTRA_LOCATION, device);
                        pendingIntent.send(context, 0, intent);
                    }
                }
            }
        } catch (PendingIntent.CanceledException e) {
            return new Task<>(null, e);
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        fences(context).keySet().removeAll(requestIds);
        return new Task<>(null, null);
    }

    /**
     * The request ids of the fences that the device keeps for this app.
     */
    public static Set<String> getRegisteredIds(Context context) {
        return fences(context.getApplicationContext()).keySet();
    }

    private static synchronized Map<String, PendingIntent> fences(Context context) {
        Map<String, PendingIntent> fences = REGISTERED.get(context);
        if (fences == null) {
            fences = Collections.synchronizedMap(new HashMap<String, PendingIntent>());
            REGISTERED.put(context, fences);
        }
        return fences;
    }

    private static boolean contains(Geofence geofence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude,
                location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= geofence.radius;
    }
}
