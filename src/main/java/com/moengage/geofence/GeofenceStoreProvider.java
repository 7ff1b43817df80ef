/*
 * Lazily builds one GeofenceCache, backed by a local source on the given context and a remote
 * source over GeofenceApi, and returns that same instance to every caller. The cache is created on
 * the first call to getGeofenceStore, and the context passed then is the one its local source
 * keeps.
 */
package com.moengage.geofence;

import android.content.Context;

import com.moengage.geofence.repository.GeofenceApi;
import com.moengage.geofence.repository.GeofenceCache;
import com.moengage.geofence.repository.GeofenceLocalSource;
import com.moengage.geofence.repository.GeofenceRemoteSource;

public class GeofenceStoreProvider {

    private static GeofenceStoreProvider instance;
    private GeofenceCache store;

    private GeofenceStoreProvider() {
    }

    public static GeofenceStoreProvider getInstance() {
        if (instance == null) {
            synchronized (GeofenceStoreProvider.class) {
                if (instance == null)
                    instance = new GeofenceStoreProvider();
            }
        }
        return instance;
    }

    public GeofenceCache getGeofenceStore(Context context) {
        if (store == null) {
            store = new GeofenceCache(
                    new GeofenceLocalSource(context),
                    new GeofenceRemoteSource(new GeofenceApi()));
        }
        return store;
    }
}
