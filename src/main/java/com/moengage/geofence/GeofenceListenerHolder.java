/*
 * Process-wide holder for the app-supplied geofence hit listener, created lazily with
 * double-checked locking. GeofenceManager consults it for each geofence transition intent, and a
 * listener that returns true stops any further processing of that hit.
 */
package com.moengage.geofence;

import com.moengage.geofence.listener.GeofenceHitListener;

public class GeofenceListenerHolder {

    private GeofenceHitListener hitListener;
    private static GeofenceListenerHolder instance;

    public static GeofenceListenerHolder getInstance() {
        if (instance == null) {
            synchronized (GeofenceListenerHolder.class) {
                if (instance == null)
                    instance = new GeofenceListenerHolder();
            }
        }
        return instance;
    }

    public GeofenceHitListener getHitListener() {
        return hitListener;
    }

    public void setHitListener(GeofenceHitListener hitListener) {
        this.hitListener = hitListener;
    }
}
