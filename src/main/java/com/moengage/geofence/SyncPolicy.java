/*
 * A geofence fetch is due when no update has been scheduled yet, or fifteen minutes have passed
 * since the last sync.
 */
package com.moengage.geofence;

import android.app.AlarmManager;

public class SyncPolicy {

    boolean isSyncDue(boolean isUpdated, long lastSyncTime, long nowTime) {
        return !isUpdated || lastSyncTime + AlarmManager.INTERVAL_FIFTEEN_MINUTES < nowTime;
    }
}
