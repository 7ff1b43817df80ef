package com.moengage.core.executor;

import android.content.Context;

/**
 * A unit of work that TaskManager runs on its worker thread.
 */
public abstract class Task {
    protected Context context;
    /**
     * Filled in by execute and returned by it; it starts out unsuccessful.
     */
    protected TaskResult result = new TaskResult();

    public Task(Context context) {
        this.context = context;
    }

    public abstract TaskResult execute();

    /**
     * True when stored data should be sent to the server once the task has run.
     */
    public abstract boolean isSyncRequired();

    public abstract String getTaskName();
}
