/*
 * Tests RequestUtils: how the base URL follows the data region, which fields the default payload
 * carries under which settings, and how authenticated requests are built. Each test starts from
 * fresh singletons and account APP_1.
 */
package com.moengage.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.moe.pushlibrary.exceptions.SdkException;
import com.moengage.TestSupport;
import com.moengage.core.CoreSettings;
import com.moengage.core.DeviceInfo;
import com.moengage.core.config.SdkConfig;
import com.moengage.core.rest.NetworkRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 1000));
    }

    @Test
    public void baseUrlFollowsTheDataRegion() {
        // Only the regions tried here are covered. 1001 and 1002 give two different URLs, while 7
        // falls back to the same URL as no region set.
        String unset = RequestUtils.getBaseUrl();
        CoreSettings.getInstance().setDataRegion(1001);
        String region1001 = RequestUtils.getBaseUrl();
        CoreSettings.getInstance().setDataRegion(1002);
        String region1002 = RequestUtils.getBaseUrl();
        CoreSettings.getInstance().setDataRegion(7);
        assertEquals(unset, RequestUtils.getBaseUrl());
        assertNotEquals(unset, region1001);
        assertNotEquals(unset, region1002);
        assertNotEquals(region1001, region1002);
        // getBaseUrl has no scheme; the URI builder adds https in front of it.
        assertEquals("https://" + unset, RequestUtils.getBaseUriBuilder().build().toString());
    }

    @Test
    public void defaultPayloadCarriesTheDeviceAndApp() throws Exception {
        // Sets the version name the package manager reports, which the payload then carries as
        // app_version_name.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "3.2";
        JSONObject payload = RequestUtils.getDefaultPayload(context).build();
        assertEquals("ANDROID", payload.getString("os"));
        assertEquals("APP_1", payload.getString("app_id"));
        assertEquals(DeviceInfo.getInstance(context).getUniqueId(), payload.getString("unique_id"));
        assertTrue(payload.has("device_ts") && payload.has("device_tz_offset") && payload.has("app_ver"));
        assertFalse(payload.has("integration_type") || payload.has("integration_version"));
        assertEquals("3.2", payload.getString("app_version_name"));
        assertFalse(payload.has("moe_push_ser"));

        CoreSettings.getInstance().setIntegrationType("unity");
        // The integration type alone is not enough; both integration fields appear only once the
        // version is also set.
        assertFalse(RequestUtils.getDefaultPayload(context).build().has("integration_type"));
        CoreSettings.getInstance().setIntegrationVersion("2.1");
        payload = RequestUtils.getDefaultPayload(context).build();
        assertEquals("unity", payload.getString("integration_type"));
        assertEquals("2.1", payload.getString("integration_version"));

        DeviceInfo.getInstance(context).setDataTrackingOptedOut(true);
        // Opting out drops app_version_name, so the earlier asserts hold only for a device that
        // has not opted out.
        assertFalse(RequestUtils.getDefaultPayload(context).build().has("app_version_name"));
    }

    @Test
    public void authenticatedRequestCarriesTheAppKeyAndRefusesNoAppId() throws Exception {
        Uri uri = RequestUtils.getBaseUriBuilder().build();
        NetworkRequest request = RequestUtils.createAuthenticatedRequest(uri, NetworkRequest.Method.POST, "APP_1");
        // The account id goes into the MOE-APPKEY header, and the URI is used as given.
        assertEquals("APP_1", request.headers.get("MOE-APPKEY"));
        assertEquals(uri, request.uri);
        try {
            // An empty app id must throw SdkException. The empty catch is the passing case, and
            // reaching fail is the failure.
            RequestUtils.createAuthenticatedRequest(uri, NetworkRequest.Method.POST, "");
            fail("an empty app id must be refused");
        } catch (SdkException expected) {
        }
    }
}
