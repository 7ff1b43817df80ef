/*
 * Walks the SDK through one session in a fixed order and prints what each stage leaves behind: two
 * profile attributes, then a unique id, then a broadcast to the campaign sync alarm, then a sync
 * job started by hand. Configuration, the location permission and the device's position are all
 * set before the first SDK call. Every stage ends with TestSupport.drain(app) before its state is
 * read, and each printed line starts with "example: ".
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.android.gms.location.GeofencingClient;
import com.moengage.TestSupport;
import com.moengage.core.AttributeStorage;
import com.moengage.core.CoreSettings;
import com.moengage.core.attribute.AttributeManager;
import com.moengage.core.config.SdkConfig;
import com.moengage.core.events.EventManager;
import com.moengage.geofence.CampaignSyncAlarm;
import com.moengage.geofence.CampaignSyncJob;
import com.moengage.geofence.GeofenceStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays an app and its device under Robolectric, the SDK's host here, against the server
 * stand-in: the README's start command runs it. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Robolectric writes android.util.Log output to this stream, so the SDK's log lines appear
        // in order among the example's own prints.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        CoreSettings.getInstance().setConfig(new SdkConfig("EXAMPLE_APP", true, 3_600_000));
        // Robolectric reports a permission as denied until it is granted on the shadow
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.placeDevice(app, 12.9716, 77.5946);

        AttributeManager attributes = new AttributeManager(app);
        attributes.trackCustomAttribute(new JSONObject().put("favourite_colour", "teal"));
        attributes.trackStandardAttribute(new JSONObject().put("first_name", "Asha"));
        TestSupport.drain(app);
        print("events stored", EventManager.getInstance(app).getEvents().values());
        print("cached first_name", AttributeStorage.getInstance(app).getSavedAttribute("first_name"));

        attributes.trackStandardAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-42"));
        TestSupport.drain(app);
        print("events stored after the unique id's sync", EventManager.getInstance(app).getEvents().values());

        // An explicit intent names the receiver class, so only CampaignSyncAlarm gets this
        // broadcast.
        app.sendBroadcast(new Intent(app, CampaignSyncAlarm.class));
        TestSupport.drain(app);
        // Saved ids come from the SDK's store and registered ids from GeofencingClient's
        // per-application map. Printing both shows whether each saved fence also reached the
        // device.
        print("fence ids saved", GeofenceStoreProvider.getInstance().getGeofenceStore(app).getFenceIds());
        print("fence ids registered on the device", GeofencingClient.getRegisteredIds(app));
        // getMaxExecutionDelayMillis is the job's override deadline. Both values are in
        // milliseconds.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            print("job scheduled", job.getId() + ", latency " + job.getMinLatencyMillis()
                    + " ms, deadline " + job.getMaxExecutionDelayMillis() + " ms");
        }
        print("events stored after the alarm", EventManager.getInstance(app).getEvents().values());

        // setupService creates the service and runs onCreate. The job is then started with null in
        // place of JobParameters.
        CampaignSyncJob job = Robolectric.setupService(CampaignSyncJob.class);
        job.onStartJob(null);
        TestSupport.drain(app);
        // Robolectric's shadow reports true only after the service has called jobFinished.
        print("job finished", shadowOf(job).getIsJobFinished());
    }

    private static void print(String what, Object value) {
        System.out.println("example: " + what + ": " + value);
    }
}
