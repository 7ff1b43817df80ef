/*
 * Keeps geofencing state on the device in the SDK's shared preferences: the saved fences as one
 * JSON array string, the last sync time, and the last known location as two decimal strings.
 * Writes use apply, so they show in memory at once and reach disk later. It also builds the base
 * sync request that server calls start from.
 */
package com.moengage.geofence.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.Logger;
import com.moengage.core.Utils;
import com.moengage.core.model.SyncRequest;
import com.moengage.core.network.RequestUtils;
import com.moengage.geofence.model.Fence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * What the device keeps of geofencing, in the SDK's shared preferences.
 */
public class GeofenceLocalSource {
    private static final String FENCES = "geofences";
    private static final String LAST_SYNC_TIME = "geofence_last_sync_time";
    private static final String LAST_LATITUDE = "last_known_latitude";
    private static final String LAST_LONGITUDE = "last_known_longitude";

    private final Context context;
    private final SharedPreferences preferences;

    public GeofenceLocalSource(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = Utils.getSharedPreferences(context);
    }

    public SyncRequest getBaseRequest() throws JSONException {
        return RequestUtils.createSyncRequest(context);
    }

    public long getLastSyncTime() {
        // 0 means no fetch has succeeded yet.
        return preferences.getLong(LAST_SYNC_TIME, 0);
    }

    public void saveLastSyncTime(long time) {
        preferences.edit().putLong(LAST_SYNC_TIME, time).apply();
    }

    public void saveFences(List<Fence> fences) throws JSONException {
        JSONArray array = new JSONArray();
        // Each call replaces the whole saved list, and an empty list saves "[]".
        for (Fence fence : fences) {
            array.put(fence.toJson());
        }
        preferences.edit().putString(FENCES, array.toString()).apply();
    }

    public List<String> getFenceIds() {
        List<String> ids = new ArrayList<>();
        try {
            // When nothing is saved, this reads as an empty array. If the saved text or an entry
            // fails to parse, the ids read before the failure are returned and the rest are
            // dropped.
            JSONArray array = new JSONArray(preferences.getString(FENCES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(Fence.fromJson(array.getJSONObject(i)).requestId);
            }
        } catch (JSONException e) {
            Logger.warn("GeofenceLocalSource getFenceIds() : ", e);
        }
        return ids;
    }

    public GeoLocation getLastKnownLocation() {
        // The latitude key alone decides whether a location is returned; null means none was
        // saved.
        if (!preferences.contains(LAST_LATITUDE)) return null;
        return new GeoLocation(Double.parseDouble(preferences.getString(LAST_LATITUDE, null)),
                Double.parseDouble(preferences.getString(LAST_LONGITUDE, null)));
    }

    public void saveLastKnownLocation(GeoLocation location) {
        // Coordinates are stored as String.valueOf text, which Double.parseDouble reads back to
        // the same double.
        preferences.edit()
                .putString(LAST_LATITUDE, String.valueOf(location.latitude))
                .putString(LAST_LONGITUDE, String.valueOf(location.longitude))
                .apply();
    }
}
