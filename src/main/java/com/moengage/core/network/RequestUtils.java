/*
 * Supplies the pieces used to talk to the backend: the host for the configured data region and an
 * https URI builder on that host. It also builds the common payload fields each request carries, a
 * request carrying the app key header, and a SyncRequest assembled from the app id, default
 * payload and device unique id. All methods are static and read CoreSettings, DeviceInfo and Utils
 * afresh on each call.
 */
package com.moengage.core.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.moe.pushlibrary.exceptions.SdkException;
import com.moengage.core.CoreSettings;
import com.moengage.core.DeviceInfo;
import com.moengage.core.Utils;
import com.moengage.core.model.SyncRequest;
import com.moengage.core.rest.NetworkRequest;

import java.util.TimeZone;

import org.json.JSONException;

/**
 * Provides Request features and building utilities.
 */
public class RequestUtils {
    public static String getBaseUrl() {
        // Regions 1001 and 1002 select their own hosts; any other value falls back to the default
        // host.
        int dataRegion = CoreSettings.getInstance().getDataRegion();
        switch (dataRegion) {
            case 1001:
                return "apiv2mumbai.moengage.com";
            case 1002:
                return "apiv2eu.moengage.com";
            default:
                return "apiv2.moengage.com";
        }
    }

    public static PayloadBuilder getDefaultPayload(Context context) throws JSONException {
        PayloadBuilder builder = new PayloadBuilder();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // One timestamp feeds both device_ts and the time zone offset, so the offset is the one in
        // force at that instant, daylight saving included.
        long deviceTime = Utils.getCurrentTime();
        // Every value here is sent as a string, even the numeric SDK version and app version code.
        builder.put("os", "ANDROID")
                .put("app_id", Utils.getAppId(context))
                .put("sdk_ver", String.valueOf(9804))
                .put("unique_id", deviceInfo.getUniqueId())
                .put("device_ts", String.valueOf(deviceTime))
                .put("device_tz_offset", String.valueOf(TimeZone.getDefault().getOffset(deviceTime)))
                .put("app_ver", Integer.toString(deviceInfo.getAppVersionCode()));

        String integrationType = CoreSettings.getInstance().getIntegrationType();
        String integrationVersion = CoreSettings.getInstance().getIntegrationVersion();

        // The two integration fields are added together or not at all; if either is null or empty,
        // neither is sent.
        if (!Utils.isNullOrEmpty(integrationType) && !Utils.isNullOrEmpty(integrationVersion)) {
            builder.put("integration_type", integrationType);
            builder.put("integration_version", integrationVersion);
        }

        // The app version name is left out for devices that opted out of data tracking.
        if (!deviceInfo.isDataTrackingOptedOut()) {
            builder.put("app_version_name", deviceInfo.getAppVersionName());
        }

        builder.put("moe_push_ser",
                deviceInfo.getMoePushSerialization());

        return builder;
    }

    /**
     * @param uri    The URI object to be used for the request.
     * @param method The {@link NetworkRequest.Method} to be used for this request.
     * @return A {@link NetworkRequest} instance that can be sent to the server.
     * @throws SdkException if the passed appID is null or empty.
     */
    public static NetworkRequest createAuthenticatedRequest(Uri uri,
                                                            NetworkRequest.Method method,
                                                            String appId)
            throws SdkException {
        if (TextUtils.isEmpty(appId)) {
            throw new SdkException("App ID has not been set");
        }
        NetworkRequest request = new NetworkRequest(uri, method);
        request.addHeader("MOE-APPKEY", appId);
        return request;
    }

    public static SyncRequest createSyncRequest(Context context) throws JSONException {
        return new SyncRequest(Utils.getAppId(context), getDefaultPayload(context),
                DeviceInfo.getInstance(context).getUniqueId());
    }

    public static Uri.Builder getBaseUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        // encodedAuthority takes the host as is; callers add paths and query parameters to the
        // returned builder.
        builder.scheme("https").encodedAuthority(getBaseUrl());
        return builder;
    }
}
