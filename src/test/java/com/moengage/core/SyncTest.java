/*
 * Tests the sync that sends stored events, using account APP_1 so requests can go out. Success
 * shows as an empty event store after draining. A failed request, caused by an empty account id,
 * leaves the events in place. After a unique id change, the old user is cleared once the sync is
 * done.
 */
package com.moengage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.moengage.TestSupport;
import com.moengage.core.attribute.AttributeManager;
import com.moengage.core.config.SdkConfig;
import com.moengage.core.events.EventManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs against the server stand-in that stubs/run starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Context context;
    private AttributeManager attributes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 60_000));
        attributes = new AttributeManager(context);
    }

    @Test
    public void trackingAUniqueIdSendsTheStoredEvents() throws Exception {
        attributes.trackCustomAttribute(new JSONObject().put("plan", "gold"));
        // No sync is triggered explicitly; tracking the unique id is what leads to the events
        // being sent.
        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-1"));
        TestSupport.drain(context);
        assertTrue(EventManager.getInstance(context).getEvents().isEmpty());
        assertEquals("user-1", Utils.getStoredUniqueId(context));
    }

    @Test
    public void eventsStayWhenTheRequestFails() throws Exception {
        // An empty account id makes the request fail, so the tracked event must still be stored
        // afterwards.
        CoreSettings.getInstance().setConfig(new SdkConfig("", true, 60_000));
        attributes.trackCustomAttribute(new JSONObject().put("plan", "gold"));
        TaskManager.getInstance(context).triggerSync();
        TestSupport.drain(context);
        assertEquals(1, EventManager.getInstance(context).getEvents().size());
    }

    @Test
    public void forceLogoutClearsTheOldUserAfterTheSync() throws Exception {
        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-1"));
        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-2"));
        TestSupport.drain(context);
        assertTrue(EventManager.getInstance(context).getEvents().isEmpty());
        // Both the stored id and the cached unique id attribute are gone, and the forced logout
        // flag is cleared again.
        assertNull(Utils.getStoredUniqueId(context));
        assertNull(AttributeStorage.getInstance(context).getSavedAttribute("USER_ATTRIBUTE_UNIQUE_ID"));
        assertFalse(TaskManager.getInstance(context).isForceLogout());
    }
}
