package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * What the SDK knows of this install, kept in the SDK's shared preferences.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    private final Context context;
    private final SharedPreferences preferences;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = Utils.getSharedPreferences(context);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Made once per install and kept from then on.
     */
    public synchronized String getUniqueId() {
        String uniqueId = preferences.getString("device_unique_id", null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putString("device_unique_id", uniqueId).apply();
        }
        return uniqueId;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // Null when the package info can't be read.
        return info == null ? null : info.versionName;
    }

    /**
     * The push serialization stored for this install, null until one is stored.
     */
    public String getMoePushSerialization() {
        return preferences.getString("push_serialization", null);
    }

    public boolean isDataTrackingOptedOut() {
        // False by default: tracking is on until the app opts out.
        return preferences.getBoolean("data_tracking_opted_out", false);
    }

    /**
     * Called by the app when the user opts out of (or back into) data tracking.
     */
    public void setDataTrackingOptedOut(boolean optedOut) {
        preferences.edit().putBoolean("data_tracking_opted_out", optedOut).apply();
    }

    /**
     * Looking up this app's own package; if it fails, the version getters give 0 or null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("DeviceInfo getPackageInfo() : ", e);
            return null;
        }
    }
}
