/*
 * Stand-in for the device's location services (Play services location), which no reachable
 * registry serves: only the members that the SDK calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newest of the platform's last known locations over all its providers, or null; a failed
     * task when the device has no location service or refuses it.
     */
    public Task<Location> getLastLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            // This task is already complete; the task that Play services returns may complete
            // later.
            return new Task<>(newest, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
