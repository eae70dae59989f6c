package com.lorradex.config;

import com.lorradex.settings.AdaptSettings;

/**
 * 下发配置的持有者
 */
public final class SettingsProvider {

    private static volatile AdaptSettings adaptSettings;

    private SettingsProvider() {
    }

    /** The settings last delivered, or null while none have been. */
    public static AdaptSettings getAdaptSettings() {
        return adaptSettings;
    }

    public static void setAdaptSettings(AdaptSettings settings) {
        adaptSettings = settings;
    }
}
