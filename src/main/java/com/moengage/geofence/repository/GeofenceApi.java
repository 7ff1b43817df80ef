/*
 * Builds and sends the two geofence POST requests. Each public call adds its own fields to the
 * sync request's default payload and hands the builder to post. post resolves the path against the
 * base URI, authenticates the request for the request's app id, and runs it through the REST
 * client.
 */
package com.moengage.geofence.repository;

import com.moe.pushlibrary.exceptions.SdkException;
import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.model.SyncRequest;
import com.moengage.core.network.PayloadBuilder;
import com.moengage.core.network.RequestUtils;
import com.moengage.core.rest.ApiResponse;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.rest.RestClient;

import java.io.IOException;

import org.json.JSONException;

/**
 * The geofence requests: authenticated posts of the default payload with what each call adds.
 */
public class GeofenceApi {

    public ApiResponse fetchFences(SyncRequest request, GeoLocation location, String appState)
            throws JSONException, SdkException, IOException {
        // The payload is the default payload plus location and app state. The reply comes back as
        // is, and judging its success is left to the caller.
        return post(request, "v1/geofences", request.defaultPayload
                .put("location", location.toJson())
                .put("app_state", appState));
    }

    public ApiResponse geofenceHit(SyncRequest request, GeoLocation location, String geoId,
                                   String transition, String appState)
            throws JSONException, SdkException, IOException {
        return post(request, "v1/geofences/hit", request.defaultPayload
                .put("geo_id", geoId)
                .put("transition", transition)
                .put("location", location.toJson())
                .put("app_state", appState));
    }

    private ApiResponse post(SyncRequest request, String path, PayloadBuilder payload)
            throws SdkException, IOException {
        // createAuthenticatedRequest throws SdkException when the app id is refused, as an empty
        // one is in RequestUtilsTest, so nothing is executed in that case.
        NetworkRequest networkRequest = RequestUtils.createAuthenticatedRequest(
                RequestUtils.getBaseUriBuilder().appendEncodedPath(path).build(),
                NetworkRequest.Method.POST, request.appId);
        networkRequest.body = payload.build();
        return RestClient.execute(networkRequest);
    }
}
