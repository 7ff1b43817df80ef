package com.moengage.core.model;

import com.moengage.core.network.PayloadBuilder;

/**
 * What every request starts from: the app id, the default payload and the device's unique id.
 */
public class SyncRequest {
    public final String appId;
    /**
     * The reference is final, but the builder it points to can still change.
     */
    public final PayloadBuilder defaultPayload;
    public final String uniqueId;

    public SyncRequest(String appId, PayloadBuilder defaultPayload, String uniqueId) {
        this.appId = appId;
        this.defaultPayload = defaultPayload;
        this.uniqueId = uniqueId;
    }
}
