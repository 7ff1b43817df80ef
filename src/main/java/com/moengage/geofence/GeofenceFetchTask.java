/*
 * Background task that refreshes geofences from the server when SyncPolicy says a refresh is due.
 * It reads the update flag from GeofenceManager and the last sync time from the shared
 * GeofenceCache, then fetches fences for the given location and app state. On success it registers
 * them through GeofenceManager, marks an update as scheduled and saves them to the cache. It hands
 * the job callback back to the job service once execute is done.
 */
package com.moengage.geofence;

import android.content.Context;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.Logger;
import com.moengage.core.Utils;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.model.JobCallback;
import com.moengage.geofence.model.FenceFetchResult;
import com.moengage.geofence.repository.GeofenceCache;

public class GeofenceFetchTask extends Task {

    private GeoLocation location;

    private JobCallback jobCallback;

    GeofenceFetchTask(Context context, GeoLocation location, JobCallback jobCallback) {
        super(context);
        this.location = location;
        this.jobCallback = jobCallback;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.debug("LOC_GeofenceFetchTask execute() : Executing geofence fetch");

            GeofenceCache store = GeofenceStoreProvider.getInstance().getGeofenceStore(context);
            // A sync is due when no update has been flagged on the manager singleton yet, or when
            // the last sync is more than fifteen minutes old.
            if (new SyncPolicy().isSyncDue(
                    GeofenceManager.getInstance(context).updateScheduled,
                    store.getLastSyncTime(),
                    Utils.getCurrentTime())) {

                FenceFetchResult result = store.fetchFences(location, MoEHelper.getAppState());
                // On a failed fetch the task returns and leaves the result unsuccessful.
                if (result.success) {
                    this.result.setSuccess(true);
                    // setGeofences must run before saveFences: its removeFences call reads the
                    // cached ids, which still belong to the previous fences, and unregisters them.
                    GeofenceManager.getInstance(context).setGeofences(context, result.fences);
                    GeofenceManager.getInstance(context).setUpdateScheduled(true);
                    store.saveFences(result.fences);
                } else {
                    return this.result;
                }
            } else {
                Logger.warn("LOC_GeofenceFetchTask execute() : Geofence sync not required.");
                return result;
            }
        } catch (Exception e) {
            Logger.warn("LOC_GeofenceFetchTask execute() : ", e);
        } finally {
            // The job callback is completed on every path: fetched, failed or skipped.
            if (jobCallback != null) {
                jobCallback.jobService.jobComplete(jobCallback);
            }
        }

        Logger.debug("LOC_GeofenceFetchTask execute() : Completed fetch");
        return result;
    }

    @Override
    public boolean isSyncRequired() {
        return true;
    }

    @Override
    public String getTaskName() {
        return "GEOFENCE_FETCH";
    }
}
