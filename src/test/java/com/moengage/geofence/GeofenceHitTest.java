/*
 * Tests what happens when a geofence registered for the device reports an enter. The device is
 * placed inside a known fence, and a CampaignSyncAlarm broadcast starts the fetch and
 * registration. The hit events are then read back from EventManager after draining. A hit listener
 * on GeofenceListenerHolder can take a hit in place of the event, and neither error broadcasts nor
 * fences without a campaign produce an event.
 */
package com.moengage.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.utils.Constants;
import com.moengage.TestSupport;
import com.moengage.core.CoreSettings;
import com.moengage.core.config.SdkConfig;
import com.moengage.core.events.EventManager;
import com.moengage.geofence.model.Fence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs against the server stand-in that stubs/run starts, with its fences data file.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceHitTest {
    /** Inside the fence g1:central-store:c1 of stubs/server/fences.json. */
    private static final double LATITUDE = 12.9716;
    private static final double LONGITUDE = 77.5946;

    private Application context;
    private final List<Intent> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 60_000));
        // Location permission has to be granted first; GeofenceRefreshTest shows that without it
        // nothing is registered.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.placeDevice(context, LATITUDE, LONGITUDE);
    }

    private List<JSONObject> hitEvents() throws Exception {
        TestSupport.drain(context);
        List<JSONObject> hits = new ArrayList<>();
        for (String details : EventManager.getInstance(context).getEvents().values()) {
            JSONObject event = new JSONObject(details);
            // Other events, such as the last known location event, are skipped instead of failing
            // the test.
            if (Constants.EVENT_GEOFENCE_HIT.equals(event.getString("name"))) {
                hits.add(event.getJSONObject("attributes"));
            }
        }
        return hits;
    }

    @Test
    public void registeringAFenceThatHoldsTheDeviceReportsTheHit() throws Exception {
        context.sendBroadcast(new Intent(context, CampaignSyncAlarm.class));
        List<JSONObject> hits = hitEvents();
        assertEquals(1, hits.size());
        JSONObject hit = hits.get(0);
        // The registered id g1:central-store:c1 shows up as geo id g1 and campaign id c1.
        assertEquals("c1", hit.getString("campaign_id"));
        assertEquals("g1", hit.getString("geo_id"));
        assertEquals("enter", hit.getString("transition_type"));
        // The trigger location is the latitude the device was placed at, compared to within 1e-9.
        assertEquals(LATITUDE, hit.getJSONObject("trigger_location").getDouble("latitude"), 1e-9);
    }

    @Test
    public void aListenerReturningTrueConsumesTheHitAndErrorsNeverReachIt() throws Exception {
        // seen::add returns true, so the listener both records the intent and consumes the hit.
        GeofenceListenerHolder.getInstance().setHitListener(seen::add);
        // A broadcast carrying a geofencing error reaches neither the event store nor the
        // listener.
        context.sendBroadcast(new Intent(context, GeoFenceBroadcastReceiver.class)
                .putExtra("gms.location.error", 1000));
        assertTrue(hitEvents().isEmpty());
        assertTrue(seen.isEmpty());

        context.sendBroadcast(new Intent(context, CampaignSyncAlarm.class));
        assertTrue(hitEvents().isEmpty());
        assertEquals(1, seen.size());
    }

    @Test
    public void aFenceIdWithoutCampaignMakesNoEvent() throws Exception {
        // This listener records the intent but returns false, so the hit is not consumed, and only
        // the missing campaign keeps an event from being made.
        GeofenceListenerHolder.getInstance().setHitListener(intent -> !seen.add(intent));
        Fence fence = new Fence();
        fence.location = new GeoLocation(LATITUDE, LONGITUDE);
        fence.radius = 100;
        // g7 carries no campaign, unlike the ids the server returns.
        fence.requestId = "g7";
        fence.transitionTypes = Geofence.GEOFENCE_TRANSITION_ENTER;
        fence.expirationDuration = -1;
        fence.loiteringDelay = -1;
        fence.notificationResponsiveness = -1;
        GeofenceManager.getInstance(context).setGeofences(context, Collections.singletonList(fence));
        assertTrue(hitEvents().isEmpty());
        assertEquals(1, seen.size());
    }
}
