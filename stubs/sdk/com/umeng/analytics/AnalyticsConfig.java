/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig: the member the app calls, a no-op.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
