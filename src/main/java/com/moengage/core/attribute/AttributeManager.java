/*
 * Gates user attribute tracking and hands accepted attributes to the task manager as background
 * tasks. Both public methods first call shouldTrackAttribute. It rejects the call when the account
 * is disabled in config or the device has opted out of data tracking. Otherwise a
 * TrackAttributeTask is submitted, flagged custom or standard, and all comparison, caching and
 * event creation happen later inside that task.
 */
package com.moengage.core.attribute;

import android.content.Context;

import com.moengage.core.CoreSettings;
import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;
import com.moengage.core.TaskManager;

import org.json.JSONObject;

public class AttributeManager {

    private Context context;

    public AttributeManager(Context context) {
        this.context = context;
    }

    /**
     * Utility method to track custom user attribute.
     *
     * @param data the data for the custom user attribute
     */
    public void trackCustomAttribute(JSONObject data) {
        if (!shouldTrackAttribute()) {
            return;
        }

        // Passing true makes the task send the payload as an event without comparing it against
        // the cache or updating the cache.
        TaskManager.getInstance(context).submitTask(new TrackAttributeTask(context, data, true));
    }


    public void trackStandardAttribute(JSONObject data) {
        if (!shouldTrackAttribute()) {
            return;
        }

        TaskManager.getInstance(context).submitTask(new TrackAttributeTask(context, data, false));
    }

    private boolean shouldTrackAttribute() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        CoreSettings coreSettings = CoreSettings.getInstance();
        if (!coreSettings.getConfig().isAccountEnabled()) {
            Logger.warn("MoEAttributeManager shouldTrackUserAttribute(): Account disabled will not track attribute");
            return false;
        }
        if (deviceInfo.isDataTrackingOptedOut()) {
            Logger.warn("MoEAttributeManager shouldTrackUserAttribute(): Data tracking opt-ed out cannot track attribute");
            return false;
        }

        return true;
    }
}
