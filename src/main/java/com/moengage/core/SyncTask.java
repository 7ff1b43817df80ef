/*
 * Runs on TaskManager's worker. It reads the queued events through EventManager and parses each
 * back into a JSON object. It then posts them as the "events" array of the default payload to
 * v1/events, in a request authenticated with the app id. The force-logout check sits after the
 * delete, so an unsent batch leaves the old user's data in place. Any exception or unsuccessful
 * response leaves the result unsuccessful and the events stored for a later sync.
 */
package com.moengage.core;

import android.content.Context;

import com.moengage.core.events.EventManager;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.network.RequestUtils;
import com.moengage.core.rest.ApiResponse;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.rest.RestClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends all stored events in one request and deletes them once the server has taken them; a
 * pending force logout then clears the old user's data.
 */
class SyncTask extends Task {

    SyncTask(Context context) {
        super(context);
    }

    @Override
    public TaskResult execute() {
        try {
            EventManager eventManager = EventManager.getInstance(context);
            Map<Long, String> events = eventManager.getEvents();
            // An empty queue returns without a request, and the result stays unsuccessful.
            if (events.isEmpty()) {
                Logger.debug("SyncTask execute() : No events to send.");
                return result;
            }
            JSONArray eventArray = new JSONArray();
            for (String details : events.values()) {
                eventArray.put(new JSONObject(details));
            }
            NetworkRequest request = RequestUtils.createAuthenticatedRequest(
                    RequestUtils.getBaseUriBuilder().appendEncodedPath("v1/events").build(),
                    NetworkRequest.Method.POST, Utils.getAppId(context));
            request.body = RequestUtils.getDefaultPayload(context).put("events", eventArray).build();
            ApiResponse response = RestClient.execute(request);
            if (!ApiResponseUtility.isSuccessful(response)) {
                Logger.warn("SyncTask execute() : Events not sent, response code: " + response.responseCode);
                return result;
            }
            // Deleting by the ids that were read, not the whole table, keeps events added during
            // the request for the next sync.
            eventManager.deleteEvents(events.keySet());
            TaskManager taskManager = TaskManager.getInstance(context);
            if (taskManager.isForceLogout()) {
                Logger.debug("SyncTask execute() : Force logout, clearing the user's data.");
                AttributeStorage.getInstance(context).clearData();
                taskManager.setForceLogout(false);
            }
            result.setSuccess(true);
        } catch (Exception e) {
            Logger.warn("SyncTask execute() : Events not sent ", e);
        }
        return result;
    }

    @Override
    public boolean isSyncRequired() {
        // Returning false stops runNext from queuing another sync after each sync.
        return false;
    }

    @Override
    public String getTaskName() {
        return "SYNC";
    }
}
