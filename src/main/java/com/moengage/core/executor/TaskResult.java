/*
 * Records whether a task succeeded; false until setSuccess(true) is called.
 */
package com.moengage.core.executor;

public class TaskResult {
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
