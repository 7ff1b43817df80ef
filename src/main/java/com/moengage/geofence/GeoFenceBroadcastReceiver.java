/*
 * Each transition becomes a one-off task on TaskManager's queue. The task calls
 * GeofenceManager.onGeofenceHit with the received intent, runs under the name GEOFENCE_HIT and
 * queues no sync afterwards.
 */
package com.moengage.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.moengage.core.TaskManager;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;

/**
 * Receives the device's geofence transitions and hands them to GeofenceManager on the SDK's
 * worker thread, since a hit goes over the network.
 */
public class GeoFenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        // goAsync is only valid inside onReceive. It keeps the broadcast open after this method
        // returns, until the task finishes it.
        final PendingResult pendingResult = goAsync();
        TaskManager.getInstance(appContext).submitTask(new Task(appContext) {
            @Override
            public TaskResult execute() {
                try {
                    GeofenceManager.getInstance(appContext).onGeofenceHit(intent);
                    result.setSuccess(true);
                } finally {
                    // In finally, so the broadcast ends even when the hit throws; runNext then
                    // logs the exception.
                    pendingResult.finish();
                }
                return result;
            }

            @Override
            public boolean isSyncRequired() {
                return false;
            }

            @Override
            public String getTaskName() {
                return "GEOFENCE_HIT";
            }
        });
    }
}
