/*
 * Tests the geofence refresh that the alarm, the job service and the manager start. The device
 * location is saved and sent as an event, fences near it are fetched, saved and registered, and a
 * next update is scheduled. State is read back through the GeofenceCache from
 * GeofenceStoreProvider, the ids registered with GeofencingClient, and the pending job. Further
 * cases cover no location service, no permission, a failed fetch, location fetch disabled,
 * location updates off, and a refresh soon after the last one.
 */
package com.moengage.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.GeofencingClient;
import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.TestSupport;
import com.moengage.core.CoreSettings;
import com.moengage.core.SdkState;
import com.moengage.core.config.SdkConfig;
import com.moengage.core.events.EventManager;
import com.moengage.geofence.repository.GeofenceCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Runs against the server stand-in that stubs/run starts, with its fences data file.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRefreshTest {
    /** Near the fences g1 and g2 of stubs/server/fences.json, inside neither. */
    private static final double LATITUDE = 12.98;
    private static final double LONGITUDE = 77.5946;
    /**
     * The two fence ids in the order the store saves them. Registered ids are compared as a set,
     * since registration order is not checked.
     */
    private static final List<String> NEAR_FENCES = Arrays.asList("g1:central-store:c1", "g2:tech-park:c2");

    private Application context;
    private GeofenceCache store;
    private GeofenceManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 60_000));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.placeDevice(context, LATITUDE, LONGITUDE);
        store = GeofenceStoreProvider.getInstance().getGeofenceStore(context);
        manager = GeofenceManager.getInstance(context);
    }

    private boolean jobFinished() throws Exception {
        CampaignSyncJob job = Robolectric.setupService(CampaignSyncJob.class);
        // onStartJob returning true means the work continues in the background. drain lets it run,
        // and the shadow then reports whether the service marked the job finished.
        assertTrue(job.onStartJob(null));
        TestSupport.drain(context);
        return shadowOf(job).getIsJobFinished();
    }

    private HashSet<String> registered() {
        return new HashSet<>(GeofencingClient.getRegisteredIds(context));
    }

    @Test
    public void alarmRegistersAndSavesTheFencesNearTheDeviceAndSchedulesTheJob() throws Exception {
        // Holding the worker keeps the fetch from running, so the first asserts see only what the
        // alarm does at once: the location saved and a last_known_location event stored.
        CountDownLatch release = TestSupport.hold(context);
        context.sendBroadcast(new Intent(context, CampaignSyncAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GeoLocation(LATITUDE, LONGITUDE), store.getLastKnownLocation());
        Map<Long, String> events = EventManager.getInstance(context).getEvents();
        assertEquals("last_known_location", new JSONObject(events.values().iterator().next()).getString("name"));

        release.countDown();
        TestSupport.drain(context);
        assertEquals(new HashSet<>(NEAR_FENCES), registered());
        assertEquals(NEAR_FENCES, store.getFenceIds());
        assertTrue(store.getLastSyncTime() > 0);
        assertTrue(manager.updateScheduled);
        // Once the sync has run, the location event has been sent and removed from the store.
        assertTrue("the sync sent the location event", EventManager.getInstance(context).getEvents().isEmpty());
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(500006);
        // The next refresh is due no sooner than 3 hours and no later than 4 hours after
        // scheduling.
        assertEquals(3 * 3_600_000L, job.getMinLatencyMillis());
        assertEquals(4 * 3_600_000L, job.getMaxExecutionDelayMillis());
    }

    @Test
    public void jobServiceRefreshesAndIsFinished() throws Exception {
        assertTrue(jobFinished());
        assertEquals(new HashSet<>(NEAR_FENCES), registered());
    }

    @Test
    public void withoutLocationServicesTheJobStillFetchesAndIsFinished() throws Exception {
        ((ShadowContextImpl) Shadow.extract(context.getBaseContext())).removeSystemService(Context.LOCATION_SERVICE);
        assertTrue(jobFinished());
        // Without the location service the saved location is 0, 0, yet the fetch still succeeds
        // and sets the sync time.
        assertEquals(new GeoLocation(0, 0), store.getLastKnownLocation());
        assertTrue(store.getLastSyncTime() > 0);
    }

    @Test
    public void removeFencesDropsThemFromTheDevice() throws Exception {
        manager.refreshLocation();
        TestSupport.drain(context);
        assertFalse(registered().isEmpty());
        manager.removeFences();
        assertTrue(registered().isEmpty());
    }

    @Test
    public void secondRefreshWithinFifteenMinutesFetchesNothing() throws Exception {
        manager.refreshLocation();
        TestSupport.drain(context);
        long lastSyncTime = store.getLastSyncTime();
        manager.removeFences();
        // This refresh comes right after the first, within fifteen minutes, so the job ends
        // without fetching: the removed fences stay removed and the sync time is unchanged.
        assertTrue("the job ends without a fetch", jobFinished());
        assertTrue(registered().isEmpty());
        assertEquals(lastSyncTime, store.getLastSyncTime());
    }

    @Test
    public void withoutPermissionWithAFailedFetchOrWithFetchOffNothingIsRegisteredAndTheJobEnds() throws Exception {
        // Without permission no location is saved and nothing is registered.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(jobFinished());
        assertNull(store.getLastKnownLocation());
        assertTrue(registered().isEmpty());

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission back but an empty account id, the fetch fails, so nothing is registered
        // and no update is scheduled.
        CoreSettings.getInstance().setConfig(new SdkConfig("", true, 60_000));
        assertTrue(jobFinished());
        assertTrue(registered().isEmpty());
        assertFalse(manager.updateScheduled);

        // With location fetch disabled, no fences are registered even with a valid account.
        SdkState.getInstance().locationFetchDisabled = true;
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 60_000));
        assertTrue(jobFinished());
        assertTrue(registered().isEmpty());
    }

    @Test
    public void withLocationUpdatesOffTheSavedLocationIsUsed() throws Exception {
        SdkState.getInstance().updateFenceAndLocationEnabled = false;
        TestSupport.placeDevice(context, 0, 0);
        // With location updates off, the device at 0, 0 is ignored and this saved location is
        // used, so the fences near it are registered.
        store.saveLastKnownLocation(new GeoLocation(LATITUDE, LONGITUDE));
        manager.refreshLocation();
        TestSupport.drain(context);
        assertEquals(new HashSet<>(NEAR_FENCES), registered());
    }
}
