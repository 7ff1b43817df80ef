/*
 * Tests AttributeManager by tracking attributes, draining the task queue, and reading the recorded
 * events from EventManager and the cached values from AttributeStorage. Custom attributes are
 * recorded each time and never cached. Standard ones are cached as a digest, and a repeated value
 * is held back until its saved timestamp is old enough. A unique id attribute is checked and
 * stored, and a change to it flags a forced logout.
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
import com.moengage.core.model.AttributeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account id is empty here, so a triggered sync cannot send and what is tracked stays in the
 * store to be looked at.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeTrackingTest {
    private Context context;
    private AttributeManager attributes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("", true, 60_000));
        attributes = new AttributeManager(context);
    }

    private List<JSONObject> trackedAttributes() throws Exception {
        // Draining first lets the tracking tasks write their events before the store is read.
        TestSupport.drain(context);
        List<JSONObject> tracked = new ArrayList<>();
        for (String details : EventManager.getInstance(context).getEvents().values()) {
            JSONObject event = new JSONObject(details);
            // Every stored event must be an attribute event, so any other event fails the test
            // instead of being skipped.
            assertEquals("EVENT_ACTION_USER_ATTRIBUTE", event.getString("name"));
            tracked.add(event.getJSONObject("attributes"));
        }
        return tracked;
    }

    @Test
    public void customAttributeIsSentEveryTimeAndNotCached() throws Exception {
        attributes.trackCustomAttribute(new JSONObject().put("plan", "gold"));
        attributes.trackCustomAttribute(new JSONObject().put("plan", "gold"));
        List<JSONObject> tracked = trackedAttributes();
        assertEquals(2, tracked.size());
        assertEquals("gold", tracked.get(0).getString("plan"));
        // The null saved entry shows custom attributes skip the cache that holds back standard
        // repeats.
        assertNull(AttributeStorage.getInstance(context).getSavedAttribute("plan"));
    }

    @Test
    public void standardAttributeIsSentAndCachedAsADigest() throws Exception {
        attributes.trackStandardAttribute(new JSONObject().put("age", 30));
        assertEquals(30, trackedAttributes().get(0).getInt("age"));
        AttributeData saved = AttributeStorage.getInstance(context).getSavedAttribute("age");
        // The cached value equals Utils.convertValue of the text "30" but does not contain it, so
        // a transformed form is cached instead of the value itself, with its type recorded by
        // name.
        assertEquals(Utils.convertValue("30"), saved.getValue());
        assertFalse(saved.getValue().contains("30"));
        assertEquals("Integer", saved.getType());
    }

    @Test
    public void sameValueIsSentAgainOnlyAfterTheInterval() throws Exception {
        attributes.trackStandardAttribute(new JSONObject().put("city", "Pune"));
        attributes.trackStandardAttribute(new JSONObject().put("city", "Pune"));
        assertEquals(1, trackedAttributes().size());

        AttributeStorage storage = AttributeStorage.getInstance(context);
        AttributeData saved = storage.getSavedAttribute("city");
        // Backdating the cached entry by 120 seconds makes the next identical value count as
        // stale, so Pune is sent again. Delhi differs from the cache and is sent too, giving three
        // events in all.
        storage.saveAttribute(new AttributeData("city", saved.getValue(), saved.getType(),
                saved.getTimestamp() - 120_000));
        attributes.trackStandardAttribute(new JSONObject().put("city", "Pune"));
        attributes.trackStandardAttribute(new JSONObject().put("city", "Delhi"));
        assertEquals(3, trackedAttributes().size());
    }

    @Test
    public void unparsablePayloadIsSentRawAndNotCached() throws Exception {
        // A payload with two keys is not taken as one standard attribute: it is recorded as given,
        // with both keys, and nothing is cached under either name.
        attributes.trackStandardAttribute(new JSONObject().put("a", 1).put("b", 2));
        assertEquals(2, trackedAttributes().get(0).length());
        assertNull(AttributeStorage.getInstance(context).getSavedAttribute("a"));
    }

    @Test
    public void uniqueIdIsValidatedStoredAndAChangeForcesLogout() throws Exception {
        // An empty unique id is rejected before any event is recorded.
        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", ""));
        assertTrue(trackedAttributes().isEmpty());
        assertFalse(TaskManager.getInstance(context).getUniqueIdValidator().isValid("APP_1", "APP_1"));

        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-1"));
        assertEquals(1, trackedAttributes().size());
        assertEquals("user-1", Utils.getStoredUniqueId(context));
        assertEquals("user-1", AttributeStorage.getInstance(context).getSavedAttribute("USER_ATTRIBUTE_UNIQUE_ID").getValue());
        // The first unique id is simply stored; only a later, different id flags a forced logout.
        assertFalse(TaskManager.getInstance(context).isForceLogout());

        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-2"));
        List<JSONObject> tracked = trackedAttributes();
        assertEquals("user-2", tracked.get(1).getString("USER_ATTRIBUTE_UNIQUE_ID"));
        assertTrue(TaskManager.getInstance(context).isForceLogout());
        // After the change the new id is sent as an event, but the stored id stays user-1.
        // SyncTest shows it cleared once a sync succeeds.
        assertEquals("user-1", Utils.getStoredUniqueId(context));
    }

    @Test
    public void disabledAccountOrOptOutTracksNothing() throws Exception {
        // Tracking while the config flag is false, and then while opted out of data tracking,
        // records nothing in either case.
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", false, 60_000));
        attributes.trackCustomAttribute(new JSONObject().put("plan", "gold"));
        CoreSettings.getInstance().setConfig(new SdkConfig("APP_1", true, 60_000));
        DeviceInfo.getInstance(context).setDataTrackingOptedOut(true);
        attributes.trackStandardAttribute(new JSONObject().put("age", 30));
        assertTrue(trackedAttributes().isEmpty());
    }
}
