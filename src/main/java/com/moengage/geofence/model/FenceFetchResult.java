/*
 * Immutable pair returned by a fence fetch: whether it succeeded, and the fences parsed from the
 * reply.
 */
package com.moengage.geofence.model;

import java.util.List;

public class FenceFetchResult {
    public final boolean success;
    public final List<Fence> fences;

    public FenceFetchResult(boolean success, List<Fence> fences) {
        this.success = success;
        this.fences = fences;
    }
}
