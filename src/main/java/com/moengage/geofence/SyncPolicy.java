package com.moengage.geofence;

public class SyncPolicy {

    /**
     * Due when no update is recorded or more than 15 minutes (900000 ms) have passed; exactly
     * 900000 ms later is not yet due.
     */
    boolean isSyncDue(boolean isUpdated, long lastSyncTime, long nowTime) {
        return !isUpdated || lastSyncTime + 900000L < nowTime;
    }
}
