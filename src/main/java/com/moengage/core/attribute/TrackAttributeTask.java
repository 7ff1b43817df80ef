/*
 * Turns one attribute JSON payload into a user-attribute event, unless a cached copy shows the
 * same attribute was sent recently. execute picks one of several paths. Custom attributes, and
 * payloads that Utils.parseAttribute cannot map to an AttributeData, are sent at once. The
 * unique-id attribute is validated and compared with the stored unique id. Every other attribute
 * has its value converted and goes through trackAttributeIfRequired. Sending adds an event through
 * EventManager and triggers a sync when the details mention the unique-id name. Caching writes to
 * AttributeStorage, and only after a send.
 */
package com.moengage.core.attribute;

import android.content.Context;

import com.moe.pushlibrary.models.Event;
import com.moengage.core.AttributeStorage;
import com.moengage.core.CoreSettings;
import com.moengage.core.Logger;
import com.moengage.core.TaskManager;
import com.moengage.core.Utils;
import com.moengage.core.events.EventManager;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.model.AttributeData;

import org.json.JSONObject;

public class TrackAttributeTask extends Task {

    private JSONObject payload;
    /**
     * True for attributes submitted through trackCustomAttribute; such attributes skip parsing,
     * the cache comparison and caching.
     */
    private boolean isCustom;

    TrackAttributeTask(Context context, JSONObject payload, boolean isCustom) {
        super(context);
        this.payload = payload;
        this.isCustom = isCustom;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.debug("TrackAttributeTask executing Task : ");

            if (isCustom) {
                Logger.debug("TrackAttributeTask execute() : No need to cache custom attributes, will track attribute.");
                sendUserAttributeEvent(payload);
                result.setSuccess(true);
                return result;
            }

            AttributeData attribute = Utils.parseAttribute(payload);
            if (attribute == null) {
                Logger.debug("TrackAttributeTask execute() : Conversion from Json to object failed cannot decide whether to track attribute or not, will track attribute.");
                sendUserAttributeEvent(payload);
                result.setSuccess(true);
                return result;
            }

            Logger.debug("TrackAttributeTask execute() : Will try to send attribute to server. Attribute: " + attribute.toString());

            // Looked up by name before any branch; a null result means nothing is cached, which
            // isAttributeChanged later treats as a change.
            AttributeData savedAttribute = AttributeStorage.getInstance(context).getSavedAttribute(attribute.getName());

            if (attribute.getName().equals("USER_ATTRIBUTE_UNIQUE_ID")) {
                // An id that the validator rejects for this account id is dropped without any
                // event, yet the task still reports success.
                if (!TaskManager.getInstance(context).getUniqueIdValidator()
                        .isValid(CoreSettings.getInstance().getConfig().getAccountId(), attribute.getValue())) {
                    Logger.warn("TrackAttributeTask execute() : Not a valid unique id. tracked value: " + attribute
                            .getValue());
                    result.setSuccess(true);
                    return result;
                }
                String storedUniqueId = Utils.getStoredUniqueId(context);
                // When a different unique id is already stored, the task flags a force logout and
                // sends the event without caching the new id. With no stored id, the new one goes
                // through the normal change check and is cached if sent.
                if (storedUniqueId != null && !attribute.getValue().equals(storedUniqueId)) {
                    Logger.debug("TrackAttributeTask execute(): User Attribute Unique Id has changed will trigger force logout.");
                    TaskManager.getInstance(context).setForceLogout(true);
                    sendUserAttributeEvent(payload);
                    result.setSuccess(true);
                    return result;
                }
                trackAttributeIfRequired(attribute, savedAttribute);
                result.setSuccess(true);
                return result;
            }
            // The converted value is what gets compared and, after a send, cached, since
            // cacheAttribute stores this same object.
            attribute.setValue(Utils.convertValue(attribute.getValue()));
            if (savedAttribute != null) {
                Logger.debug("TrackAttributeTask execute(): Saved user attribute: " + savedAttribute.toString());
            }

            trackAttributeIfRequired(attribute, savedAttribute);
            Logger.debug("TrackAttributeTask execute() : completed execution");
        } catch (Exception e) {
            Logger.error("TrackAttributeTask execute() : Exception ", e);
        }

        result.setSuccess(true);
        return result;
    }

    // region : Attribute Utils
    private void trackAttributeIfRequired(AttributeData attribute, AttributeData savedAttribute) {
        if (isAttributeChanged(attribute, savedAttribute,
                CoreSettings.getInstance().getConfig().getAttributeTrackingInterval())) {
            sendUserAttributeEvent(payload);
            cacheAttribute(attribute);
        } else {
            Logger.debug("TrackAttributeTask trackUserAttributeIfRequired() : Attribute Already tracked. Will not be sent to server.");
        }
    }

    /**
     * Returns true unless both attributes exist and their name, value and type all match. In that
     * case it returns false while the new timestamp is within interval of the saved one. Example:
     * saved at 1000 with an interval of 500, a new timestamp of 1500 gives 1500 >= 1500, so not
     * changed; a timestamp of 1501 counts as changed.
     */
    private boolean isAttributeChanged(AttributeData attribute, AttributeData savedAttribute, long interval) {
        boolean isAttributeChanged = true;

        if (savedAttribute != null && attribute != null) {
            if (!attribute.getName().equals(savedAttribute.getName())) {
                return true;
            }

            if (!attribute.getValue().equals(savedAttribute.getValue())) {
                return true;
            }

            if (!attribute.getType().equals(savedAttribute.getType())) {
                return true;
            }

            if (savedAttribute.getTimestamp() + interval >= attribute.getTimestamp()) {
                isAttributeChanged = false;
            }
        }

        return isAttributeChanged;
    }
    // endregion

    private void cacheAttribute(AttributeData attribute) {
        Logger.debug("TrackAttributeTask cacheAttribute(): Will cache attribute: " + attribute.toString());
        if (attribute == null) {
            Logger.warn("TrackAttributeTask cacheAttribute() : Attribute object is null cannot cache it.");
            return;
        }

        // The unique-id attribute goes through saveUniqueAttribute; every other name goes through
        // saveAttribute.
        if (attribute.getName().equals("USER_ATTRIBUTE_UNIQUE_ID")) {
            Logger.debug("TrackAttributeTask cacheAttribute(): Attribute to cache is USER_ATTRIBUTE_UNIQUE_ID will copy it to shared preference as well");
            AttributeStorage.getInstance(context).saveUniqueAttribute(attribute);
        } else {
            AttributeStorage.getInstance(context).saveAttribute(attribute);
        }
    }

    /**
     * Matches whenever the event details contain the unique-id attribute name, and then asks the
     * task manager for an immediate sync.
     */
    private void syncIfRequired(Event event) {
        if (event.details.contains("USER_ATTRIBUTE_UNIQUE_ID")) {
            Logger.debug("TrackAttributeTasksyncIfRequired() Unique Id set, So will try to send data");
            TaskManager.getInstance(context).triggerSync();
        }
    }

    // region : Sender Utils


    private void sendUserAttributeEvent(JSONObject details) {
        Event e = new Event("EVENT_ACTION_USER_ATTRIBUTE", details);
        EventManager.getInstance(context).addEvent(e);
        syncIfRequired(e);
    }
    // endregion

    @Override
    public boolean isSyncRequired() {
        return false;
    }

    @Override
    public String getTaskName() {
        return "TRACK_ATTRIBUTE";
    }
}
