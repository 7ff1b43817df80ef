package com.moengage.core.config;

/**
 * What an app hands in through CoreSettings.setConfig: its account, and how often an unchanged
 * attribute is sent again.
 */
public class SdkConfig {
    /**
     * All fields are final: a config never changes once built; a change needs a new SdkConfig.
     */
    private final String accountId;
    private final boolean accountEnabled;
    /**
     * Milliseconds; for example 60000 sends an unchanged attribute at most once a minute.
     */
    private final long attributeTrackingInterval;

    /**
     * @param accountId                 the app id that every request carries
     * @param accountEnabled            false stops all tracking
     * @param attributeTrackingInterval milliseconds within which an unchanged attribute is not sent
     */
    public SdkConfig(String accountId, boolean accountEnabled, long attributeTrackingInterval) {
        this.accountId = accountId;
        this.accountEnabled = accountEnabled;
        this.attributeTrackingInterval = attributeTrackingInterval;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isAccountEnabled() {
        return accountEnabled;
    }

    public long getAttributeTrackingInterval() {
        return attributeTrackingInterval;
    }
}
