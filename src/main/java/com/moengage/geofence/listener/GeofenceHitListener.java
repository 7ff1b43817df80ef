package com.moengage.geofence.listener;

import android.content.Intent;

/**
 * Set by an app that wants to see geofence hits first.
 */
public interface GeofenceHitListener {
    /**
     * @return true when the app has handled the hit, so the SDK neither sends nor tracks it
     */
    boolean onGeofenceHit(Intent intent);
}
