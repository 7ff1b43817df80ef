/*
 * Joins the on-device store and the server calls behind one front for geofence data. Reads and
 * saves go straight to the local source. Server calls take their base sync request from the local
 * source and go to the remote source. Only a successful fetch moves the stored last sync time
 * forward.
 */
package com.moengage.geofence.repository;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.Utils;
import com.moengage.geofence.model.Fence;
import com.moengage.geofence.model.FenceFetchResult;

import java.util.List;

import org.json.JSONException;

/**
 * One place for geofence data: what the device keeps, and what the server is asked or told.
 */
public class GeofenceCache {
    private final GeofenceLocalSource local;
    private final GeofenceRemoteSource remote;

    public GeofenceCache(GeofenceLocalSource local, GeofenceRemoteSource remote) {
        this.local = local;
        this.remote = remote;
    }

    public long getLastSyncTime() {
        return local.getLastSyncTime();
    }

    /**
     * Fetches the fences near the location; a successful fetch sets the last sync time.
     */
    public FenceFetchResult fetchFences(GeoLocation location, String appState) throws JSONException {
        // The remote source turns network and parse errors into a failed result instead of
        // throwing, so the only JSONException leaving here comes from building the base request.
        FenceFetchResult result = remote.fetchFences(local.getBaseRequest(), location, appState);
        if (result.success) {
            local.saveLastSyncTime(Utils.getCurrentTime());
        }
        return result;
    }

    public void saveFences(List<Fence> fences) throws JSONException {
        local.saveFences(fences);
    }

    public List<String> getFenceIds() {
        return local.getFenceIds();
    }

    public GeoLocation getLastKnownLocation() {
        return local.getLastKnownLocation();
    }

    public void saveLastKnownLocation(GeoLocation location) {
        local.saveLastKnownLocation(location);
    }

    public void saveGeofenceHit(GeoLocation location, String geoId, String transition, String appState)
            throws JSONException {
        // Reporting a hit touches no local state, and a failed send is only logged by the remote
        // source.
        remote.saveGeofenceHit(local.getBaseRequest(), location, geoId, transition, appState);
    }
}
