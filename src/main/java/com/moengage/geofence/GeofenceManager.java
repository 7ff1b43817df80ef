/*
 * Coordinates geofencing: it obtains a location, fetches fences for it, registers them with the
 * platform geofencing client, and turns transition intents into stored hits and tracked events.
 * refreshGeofences is the entry point. Depending on SdkState, it either checks location permission
 * and reads the last known location, or reuses the cached one. It then enqueues a
 * GeofenceFetchTask and schedules the next periodic fetch. The fetch task calls back into
 * setGeofences and setUpdateScheduled, and onGeofenceHit processes transition intents passed in by
 * its caller. State is shared through the singleton's updateScheduled flag and the GeofenceCache
 * from GeofenceStoreProvider.
 */
package com.moengage.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.moe.pushlibrary.EventProperties;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.utils.Constants;
import com.moe.pushlibrary.utils.PermissionUtils;
import com.moengage.core.Logger;
import com.moengage.core.SdkState;
import com.moengage.core.TaskManager;
import com.moengage.core.Utils;
import com.moengage.core.events.EventManager;
import com.moengage.core.model.JobCallback;
import com.moengage.geofence.listener.GeofenceHitListener;
import com.moengage.geofence.model.Fence;
import com.moengage.geofence.repository.GeofenceCache;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager {

    /**
     * Volatile singleton with double-checked locking; the first caller's context is kept, whatever
     * context later callers pass.
     */
    private static volatile GeofenceManager instance;
    /**
     * Starts false; GeofenceFetchTask sets it to true after a successful fetch, and SyncPolicy
     * treats false as a sync being due.
     */
    public boolean updateScheduled;
    private Context context;

    private GeofenceManager(Context context) {
        this.context = context;
    }

    public static GeofenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GeofenceManager.class) {
                if (instance == null)
                    instance = new GeofenceManager(context);
            }
        }
        return instance;
    }

    void refreshLocation() {
        refreshGeofences(null);
    }

    void setUpdateScheduled(boolean updateScheduled) {
        this.updateScheduled = updateScheduled;
    }

    /**
     * Builds one platform Geofence per Fence, unregisters the fences whose ids are in the cache,
     * then registers the new set against a broadcast PendingIntent. An empty list returns before
     * anything is removed, so the old fences stay registered. Registration is asynchronous and its
     * outcome is only logged, and exceptions are logged rather than thrown.
     */
    void setGeofences(final Context context, List<Fence> fences) {
        try {
            if (fences.isEmpty()) {
                return;
            }
            List<Geofence> geofences = new ArrayList<>(fences.size());

            for (Fence fence : fences) {
                Geofence.Builder geofenceBuilder = new Geofence.Builder();
                geofenceBuilder.setCircularRegion(fence.location.latitude,
                        fence.location.longitude, fence.radius);
                geofenceBuilder.setExpirationDuration(fence.expirationDuration);
                geofenceBuilder.setRequestId(fence.requestId);
                geofenceBuilder.setTransitionTypes(fence.transitionTypes);

                // A value of -1 marks an optional setting as unset, leaving the builder's default
                // in place.
                if (fence.loiteringDelay != -1) {
                    geofenceBuilder.setLoiteringDelay(fence.loiteringDelay);
                }
                if (fence.notificationResponsiveness != -1) {
                    geofenceBuilder.setNotificationResponsiveness(fence.notificationResponsiveness);
                }
                geofences.add(geofenceBuilder.build());
            }

            // Removal reads the cached ids, which still hold the previous fences because the fetch
            // task saves the new ones only afterwards.
            removeFences();

            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
            // so every registration targets the same broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, new Intent(context, GeoFenceBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            GeofencingRequest.Builder geofencingRequestBuilder =
                    new GeofencingRequest.Builder();
            geofencingRequestBuilder.addGeofences(geofences);
            // Enter and dwell as the initial trigger make the platform fire for fences the device
            // is already inside when they are added.
            geofencingRequestBuilder.setInitialTrigger(
                    GeofencingRequest.INITIAL_TRIGGER_ENTER
                            | GeofencingRequest.INITIAL_TRIGGER_DWELL);

            LocationServices.getGeofencingClient(context).addGeofences(geofencingRequestBuilder.build(), pendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            Logger.debug("LOC_LocationController onSuccess() : Fences set successfully.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("LOC_LocationController onFailure() : Fences could not be set.");
                        }
                    });
        } catch (Exception e) {
            Logger.warn("LOC_LocationController setGeofences() : ", e);
        }
    }

    /**
     * Without fine or coarse location permission, the job callback is completed here, because no
     * fetch task will be enqueued to complete it.
     */
    void updateFenceAndLocation(JobCallback jobCallback) {
        Logger.debug("LOC_LocationController updateFenceAndLocation() : Will try to update fence and location");
        if (!hasLocationPermission(context)) {
            Logger.warn("LOC_LocationController updateFenceAndLocation() : App does not have location permission cannot fetch location");
            if (jobCallback != null) {
                jobCallback.jobService.jobComplete(jobCallback);
            }
            return;
        }
        triggerLocationFetch(context, jobCallback);
    }

    /**
     * Schedules the next fetch three hours out (10800000 ms). On Lollipop and above it uses a
     * JobScheduler job for CampaignSyncJob that needs any network and has a one-hour window before
     * its deadline. Below Lollipop it sets a one-shot RTC_WAKEUP alarm that broadcasts to
     * CampaignSyncAlarm. A fixed job id and a fixed PendingIntent request code mean a new schedule
     * replaces a pending one rather than adding another.
     */
    @SuppressLint("MissingPermission")
    void scheduleGeofenceFetch() {
        Logger.debug("LOC_LocationController scheduleGeofenceFetchIfRequired() : ");
        if (!SdkState.getInstance().geofenceEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceComponent = new ComponentName(context, CampaignSyncJob.class);

            JobInfo.Builder builder = new JobInfo.Builder(500006, serviceComponent);
            // The deadline is a delay from now, like the minimum latency
            builder.setOverrideDeadline(10800000L + AlarmManager.INTERVAL_HOUR);
            builder.setMinimumLatency(10800000L);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            if (PermissionUtils.hasPermission(context,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                // The job is persisted across reboot only when the app holds
                // RECEIVE_BOOT_COMPLETED, which persisted jobs require.
                builder.setPersisted(true);
            }

            JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.schedule(builder.build());
            }
        } else {
            Intent alarmIntent =
                    new Intent(context, CampaignSyncAlarm.class);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 500007, alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context
                    .ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        Utils.getCurrentTime() + 10800000L,
                        pendingIntent);
            }
        }
    }

    /**
     * Either fine or coarse location permission is enough.
     */
    boolean hasLocationPermission(Context context) {
        return PermissionUtils.hasPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtils.hasPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Returns the text before the first colon, or the whole id when it has no colon; for "g1:c9"
     * it yields "g1". Null or empty input gives null.
     */
    private String extractGeoId(String geofenceId) {
        if (Utils.isNullOrEmpty(geofenceId)) {
            return null;
        }
        if (!geofenceId.contains(":")) {
            return geofenceId;
        }
        String[] idArray = geofenceId.split(":");
        return idArray != null ? idArray[0] : null;
    }

    /**
     * Unregisters only by the ids kept in the cache, and the task returned by removeGeofences is
     * not observed.
     */
    public void removeFences() {
        List<String> existingFences = GeofenceStoreProvider.getInstance().getGeofenceStore(context).getFenceIds();
        if (existingFences != null && !existingFences.isEmpty()) {
            LocationServices.getGeofencingClient(context).removeGeofences(existingFences);
        }
    }

    /**
     * Reads the last known location asynchronously; saving it and enqueueing the fetch task both
     * happen in the completion listener, after this method has returned.
     */
    private void triggerLocationFetch(final Context context, final JobCallback jobCallback) {
        Logger.debug("LOC_LocationController triggerLocationFetch() : Fetching last known location.");
        LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                try {
                    Logger.debug("LOC_LocationController onComplete() : Location fetch completed.");
                    if (task == null)
                        return;
                    // A null or failed last location still enqueues the fetch, using latitude and
                    // longitude 0.
                    GeoLocation location = new GeoLocation(0, 0);
                    Location result = task.isSuccessful() ? task.getResult() : null;

                    if (result != null) {
                        location.latitude = result.getLatitude();
                        location.longitude = result.getLongitude();
                    }
                    Logger.debug("LOC_LocationController onComplete() : Location: " + location);

                    // Saving is governed by locationTrackingDisabled and fetching by
                    // locationFetchDisabled, so the location can be stored and tracked even when
                    // no fetch follows.
                    saveLastKnownLocation(location);

                    enqueueFetchTask(location, jobCallback);
                } catch (Exception e) {
                    Logger.warn("LOC_LocationController onComplete() : ", e);
                }
            }
        });
    }

    /**
     * Submits the fetch as a priority task, which then completes the job callback itself. When
     * fetching is disabled, the callback is completed here instead.
     */
    private void enqueueFetchTask(GeoLocation location, JobCallback jobCallback) {
        if (!SdkState.getInstance().locationFetchDisabled) {
            TaskManager.getInstance(context).submitPriorityTask(
                    new GeofenceFetchTask(context, location, jobCallback));
        } else if (jobCallback != null) {
            jobCallback.jobService.jobComplete(jobCallback);
        }
    }

    /**
     * Stores the location and tracks a last_known_location event only when it differs, by
     * GeoLocation.equals, from the cached one, so repeated identical fixes send nothing.
     */
    private void saveLastKnownLocation(GeoLocation location) {
        if (SdkState.getInstance().locationTrackingDisabled) {
            return;
        }
        GeofenceCache geofenceCache = GeofenceStoreProvider.getInstance().getGeofenceStore(context);

        if (!location.equals(geofenceCache.getLastKnownLocation())) {
            geofenceCache.saveLastKnownLocation(location);
            MoEHelper.getInstance(context).trackEvent(
                    "last_known_location", location);
        }
    }

    // region:Geofence Hit

    void onGeofenceHit(Intent intent) {
        if (intent == null)
            return;
        try {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);

            if (event.hasError()) {
                Logger.warn("LOC_LocationController onGeofenceHit() : Received geofence transition intent has error.Error: "
                        + GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
                return;
            }

            GeofenceHitListener hitListener = GeofenceListenerHolder.getInstance().getHitListener();
            if (hitListener != null && hitListener.onGeofenceHit(intent)) {
                Logger.debug("LOC_LocationController geoFenceHitInternal() : Geo-fence hit consumed by the client. SDK will not process hit intent.");
                return;
            }

            Logger.debug("LOC_LocationController onGeofenceHit() : Trigger Fences: "
                    + event.getTriggeringGeofences());
            List<Geofence> geofenceList = event.getTriggeringGeofences();
            Location location = event.getTriggeringLocation();
            GeoLocation geoLocation = new GeoLocation(location.getLatitude(),
                    location.getLongitude());

            if (geofenceList == null || geofenceList.isEmpty()) {
                return;
            }
            int transition = event.getGeofenceTransition();
            // Transitions other than enter, dwell and exit give a null name, which is still saved
            // with each hit but left out of the event.
            String transitionName = transitionName(transition);
            for (Geofence geofence : geofenceList) {
                Logger.debug("LOC_LocationController onGeofenceHit() : Processing Fence: " + geofence);
                GeofenceStoreProvider.getInstance().getGeofenceStore(context).saveGeofenceHit(geoLocation,
                        extractGeoId(geofence.getRequestId()), transitionName, MoEHelper.getAppState());
                trackGeofenceHit(context, transitionName, geofence, geoLocation);
            }
        } catch (Exception e) {
            Logger.warn("LOC_LocationController onGeofenceHit() : ", e);
        }
    }

    /**
     * A fence whose id yields no campaign id, such as an id with no colon, produces no event,
     * though the caller has already saved its hit.
     */
    private void trackGeofenceHit(Context context, String transition, Geofence geofence, GeoLocation location) {
        EventProperties payload = new EventProperties();
        String campaignId = extractCampaignId(geofence.getRequestId());
        if(TextUtils.isEmpty(campaignId)){
            return;
        }
        payload.addProperty("campaign_id", campaignId);
        payload.addProperty("trigger_location", location);

        if (!TextUtils.isEmpty(transition)) {
            payload.addProperty("transition_type", transition);
        }
        String geofenceId = extractGeoId(geofence.getRequestId());
        if (!TextUtils.isEmpty(geofenceId)) {
            payload.addProperty("geo_id", geofenceId);
        }
        payload.build();
        EventManager.getInstance(context).addEvent(Constants.EVENT_GEOFENCE_HIT, payload);
    }

    /**
     * Returns the text after the last colon; for "g1:c9" and for "g1:x:c9" it yields "c9". Ids
     * with no colon give null.
     */
    private String extractCampaignId(String geofenceId) {
        if (Utils.isNullOrEmpty(geofenceId)) {
            return null;
        }
        if (!geofenceId.contains(":")) {
            return null;
        }
        String[] idArray = geofenceId.split(":");
        return idArray != null && idArray.length != 0 ? idArray[idArray.length - 1] : null;
    }

    // endregion


    void refreshGeofences(JobCallback jobCallback) {
        if (SdkState.getInstance().updateFenceAndLocationEnabled) {
            updateFenceAndLocation(jobCallback);
        } else {
            enqueueFetchTask(GeofenceStoreProvider.getInstance().getGeofenceStore(context).getLastKnownLocation(), jobCallback);
        }
        scheduleGeofenceFetch();
    }

    /**
     * Maps the platform transition constants to the names stored with hits and sent in events.
     */
    private String transitionName(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "enter";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "dwell";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "exit";
            default:
                return null;
        }
    }
}
