package com.moengage.core;

import android.content.Context;

import com.moengage.core.executor.Task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks on one worker thread, one at a time in the order they were submitted;
 * a priority task goes ahead of those still waiting.
 */
public class TaskManager {
    private static TaskManager instance;

    private final Context context;
    private final Deque<Task> queue = new ArrayDeque<>();
    /**
     * Each submit adds one runNext to the single thread, so runs match submits one to one, and the
     * queue alone decides which task each run takes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final UniqueIdValidator uniqueIdValidator = new UniqueIdValidator();
    /**
     * Volatile: set from any thread and read on the worker thread.
     */
    private volatile boolean forceLogout;

    private TaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    public synchronized void submitTask(Task task) {
        queue.addLast(task);
        executor.execute(this::runNext);
    }

    public synchronized void submitPriorityTask(Task task) {
        // Runs next, ahead of waiting tasks but not of one already running; two priority tasks
        // waiting together run newest first.
        queue.addFirst(task);
        executor.execute(this::runNext);
    }

    /**
     * Queues a task that sends the stored events to the server.
     */
    public void triggerSync() {
        submitTask(new SyncTask(context));
    }

    public UniqueIdValidator getUniqueIdValidator() {
        return uniqueIdValidator;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    boolean isForceLogout() {
        return forceLogout;
    }

    private void runNext() {
        Task task;
        // Taken under the lock and run outside it, so a running task can submit more tasks.
        synchronized (this) {
            task = queue.pollFirst();
        }
        try {
            Logger.debug("TaskManager runNext() : Executing " + task.getTaskName());
            task.execute();
            if (task.isSyncRequired()) {
                // The sync goes to the back of the queue, behind tasks already waiting.
                triggerSync();
            }
        } catch (Exception e) {
            // A failing task is logged and the thread goes on to the next one.
            Logger.error("TaskManager runNext() : Exception ", e);
        }
    }

    public static class UniqueIdValidator {
        /**
         * An empty id, or the app's own account id passed as a user's id, is not valid.
         */
        public boolean isValid(String accountId, String uniqueId) {
            // Examples: ("acc", "acc") and ("acc", "") are invalid; ("acc", "u1") is valid.
            return !Utils.isNullOrEmpty(uniqueId) && !uniqueId.equals(accountId);
        }
    }
}
