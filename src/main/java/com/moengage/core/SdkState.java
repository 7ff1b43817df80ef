/*
 * A process-wide singleton of mutable public flags. The values live only in memory, so each
 * process starts at the defaults.
 */
package com.moengage.core;

/**
 * Switches for the location features, all on until changed.
 */
public class SdkState {
    private static SdkState instance;

    public boolean geofenceEnabled = true;
    public boolean locationFetchDisabled = false;
    public boolean locationTrackingDisabled = false;
    public boolean updateFenceAndLocationEnabled = true;

    public static synchronized SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }
}
