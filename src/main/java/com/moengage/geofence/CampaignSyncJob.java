package com.moengage.geofence;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.moengage.core.JobCompleteListener;
import com.moengage.core.model.JobCallback;

/**
 * The scheduled job that refreshes the location and the fences; it ends when the fetch has
 * completed.
 */
public class CampaignSyncJob extends JobService implements JobCompleteListener {

    @Override
    public boolean onStartJob(JobParameters params) {
        GeofenceManager.getInstance(getApplicationContext()).refreshGeofences(new JobCallback(params, this));
        // True: the work goes on after this returns, and jobComplete ends it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: a job stopped by the system is not rescheduled.
        return false;
    }

    @Override
    public void jobComplete(JobCallback jobCallback) {
        // False: this run is not to be retried.
        jobFinished(jobCallback.jobParameters, false);
    }
}
