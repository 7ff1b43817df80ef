/*
 * Calls the geofence API and turns its replies into results without letting any exception escape.
 * A fetch becomes a FenceFetchResult, and a hit is sent with any failure only logged.
 * ApiResponseUtility.isSuccessful judges the replies, and its test shows it accepts an exact 200
 * only.
 */
package com.moengage.geofence.repository;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.ApiResponseUtility;
import com.moengage.core.Logger;
import com.moengage.core.model.SyncRequest;
import com.moengage.core.rest.ApiResponse;
import com.moengage.geofence.model.Fence;
import com.moengage.geofence.model.FenceFetchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeofenceRemoteSource {
    private final GeofenceApi api;

    public GeofenceRemoteSource(GeofenceApi api) {
        this.api = api;
    }

    /**
     * Successful only when the server answered with success and its body parsed.
     */
    public FenceFetchResult fetchFences(SyncRequest request, GeoLocation location, String appState) {
        try {
            ApiResponse response = api.fetchFences(request, location, appState);
            if (ApiResponseUtility.isSuccessful(response)) {
                // The body must be a JSON object with a "fences" array. A missing key or a bad
                // entry throws into the catch, so a partly parsed list is never returned.
                JSONArray array = new JSONObject(response.body).getJSONArray("fences");
                List<Fence> fences = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    fences.add(Fence.fromJson(array.getJSONObject(i)));
                }
                return new FenceFetchResult(true, fences);
            }
            Logger.warn("GeofenceRemoteSource fetchFences() : Fetch failed, response code: " + response.responseCode);
        } catch (Exception e) {
            Logger.warn("GeofenceRemoteSource fetchFences() : ", e);
        }
        // Every failure path ends here with an empty list, whether a non-200 reply, a null
        // response or an exception, so callers can iterate the fences without a null check.
        return new FenceFetchResult(false, Collections.<Fence>emptyList());
    }

    public void saveGeofenceHit(SyncRequest request, GeoLocation location, String geoId,
                                String transition, String appState) {
        try {
            ApiResponse response = api.geofenceHit(request, location, geoId, transition, appState);
            if (!ApiResponseUtility.isSuccessful(response)) {
                Logger.warn("GeofenceRemoteSource saveGeofenceHit() : Hit not sent, response code: " + response.responseCode);
            }
        } catch (Exception e) {
            Logger.warn("GeofenceRemoteSource saveGeofenceHit() : ", e);
        }
    }
}
