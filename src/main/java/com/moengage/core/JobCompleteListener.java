package com.moengage.core;

import com.moengage.core.model.JobCallback;

/**
 * Implemented by a job service, to be told when the work of its job is done.
 */
public interface JobCompleteListener {
    /**
     * Called once the job's work is done; the callback carries the parameters to finish the job
     * with.
     */
    void jobComplete(JobCallback jobCallback);
}
