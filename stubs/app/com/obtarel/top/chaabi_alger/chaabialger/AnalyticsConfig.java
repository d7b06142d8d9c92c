package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * Stand-in for the analytics layer, which is not rebuilt: this build collects no analytics,
 * so analytics are never enabled.
 */
final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    static boolean isEnabled() {
        return false;
    }
}
