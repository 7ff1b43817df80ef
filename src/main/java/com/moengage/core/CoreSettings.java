/*
 * A process-wide singleton holding SDK settings: the config object, a list of excluded names, a
 * set of tracked keys and a map of preference values. Each preference setter stores its value
 * under a fixed string key, and the matching getter reads it back. When a key was never written,
 * the getter falls back to a default: false, 1003, null or an empty string. All callers of
 * getInstance share one instance, so a value set anywhere is seen everywhere.
 */
package com.moengage.core;

import com.moengage.core.config.SdkConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoreSettings {
    private static volatile CoreSettings instance;

    private SdkConfig config;

    private List<String> excludedNames;
    /**
     * Values are Boolean, Integer or String, depending on which setter wrote them; the getters
     * cast with that in mind.
     */
    private HashMap<String, Object> preferences = new HashMap<>();
    private Set<String> trackedKeys = new HashSet<>();

    private CoreSettings() {

    }

    public static CoreSettings getInstance() {
        // Double-checked locking on a volatile field, so no thread sees a half-built instance.
        if (instance == null) {
            synchronized (CoreSettings.class) {
                if (instance == null) {
                    instance = new CoreSettings();
                }
            }
        }
        return instance;
    }

    public void setBackStackOptedOut(boolean backStackOptedOut) {
        preferences.put("is_back_stack_opted_out", backStackOptedOut);
    }

    void setBaiduPushState(boolean state) {
        preferences.put("baidu_push_state", state);
    }

    public void setDefaultInAppOptedOut(boolean isDefaultOptedOut) {
        preferences.put("is_default_inapp_opted_out", isDefaultOptedOut);
    }

    public void setExtrasOptedOut(boolean extrasOptedOut) {
        preferences.put("is_extras_opted_out", extrasOptedOut);
    }

    String getAppId() {
        return (String) preferences.get("moe_app_id");
    }

    /**
     * Returns 1003 until setDataRegion is called; the cast unboxes the Integer that setDataRegion
     * stored.
     */
    public int getDataRegion() {
        if (preferences.containsKey("moe_data_region")) {
            return (int) preferences.get("moe_data_region");
        } else {
            return 1003;
        }
    }

    public SdkConfig getConfig() {
        return config;
    }

    Set<String> getTrackedKeys() {
        return trackedKeys;
    }

    /**
     * The identity check against Boolean.TRUE holds because autoboxing true yields that cached
     * instance. An unset key or a stored false gives false.
     */
    public boolean isBackStackOptedOut() {
        return preferences.containsKey("is_back_stack_opted_out")
                && preferences.get("is_back_stack_opted_out") == Boolean.TRUE;
    }

    public boolean isDefaultInAppOptedOut() {
        return preferences.containsKey("is_default_inapp_opted_out")
                && preferences.get("is_default_inapp_opted_out") == Boolean.TRUE;
    }

    public boolean isExtrasOptedOut() {
        return preferences.containsKey("is_extras_opted_out")
                && preferences.get("is_extras_opted_out") == Boolean.TRUE;
    }

    public void setDataRegion(int dataRegion) {
        preferences.put("moe_data_region", dataRegion);
    }

    public boolean isBaiduPushState() {
        return preferences.containsKey("baidu_push_state")
                && preferences.get("baidu_push_state") == Boolean.TRUE;
    }

    /**
     * Returns null when the key is unset, but setIntegrationType(null) makes this return the text
     * "null", since String.valueOf converts a null object that way.
     */
    public String getIntegrationType() {
        return preferences.containsKey("integration_type") ?
                String.valueOf(preferences.get("integration_type")) : null;
    }

    void setAppId(String appId) {
        preferences.put("moe_app_id", appId);
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    /**
     * Unlike getIntegrationType, an unset key gives an empty string here, while a stored null
     * comes back as null.
     */
    public String getIntegrationVersion() {
        return preferences.containsKey("integration_version") ?
                (String) preferences.get("integration_version") : "";
    }

    /**
     * Keeps the caller's list reference as given, without copying it.
     */
    void setExcludedNames(List<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    public void setIntegrationType(String integrationType) {
        preferences.put("integration_type", integrationType);
    }

    public void setIntegrationVersion(String version) {
        preferences.put("integration_version", version);
    }

    List<String> getExcludedNames() {
        return excludedNames;
    }

    void addTrackedKeys(Set<String> keys) {
        // Keys accumulate across calls and the set drops duplicates. No method here removes keys,
        // though getTrackedKeys hands out the live set itself.
        trackedKeys.addAll(keys);
    }

    void addTrackedKey(String key) {
        trackedKeys.add(key);
    }
}
