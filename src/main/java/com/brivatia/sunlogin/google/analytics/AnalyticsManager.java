package com.brivatia.sunlogin.google.analytics;

import android.content.Context;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * Click-event analytics of the screens. No analytics service is wired in this build: events are
 * only written to the log, so the calls stay harmless and visible.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    public AnalyticsManager(Context context) {
    }

    /**
     * @param category screen or feature name
     * @param action   what was done
     * @param label    which element
     */
    public void sendClickEvent(String category, String action, String label) {
        LogUtil.i(TAG, "click event: " + category + " / " + action + " / " + label);
    }
}
