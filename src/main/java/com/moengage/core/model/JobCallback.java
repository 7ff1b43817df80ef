/*
 * Pairs a job's parameters with the listener to notify, so work that ends later can still finish
 * that job.
 */
package com.moengage.core.model;

import android.app.job.JobParameters;

import com.moengage.core.JobCompleteListener;

public class JobCallback {
    public final JobParameters jobParameters;
    public final JobCompleteListener jobService;

    public JobCallback(JobParameters jobParameters, JobCompleteListener jobService) {
        this.jobParameters = jobParameters;
        this.jobService = jobService;
    }
}
