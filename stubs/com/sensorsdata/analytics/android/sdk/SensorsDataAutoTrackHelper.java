// Stand-in for the SensorsData auto-track helper at its older SDK location (SDK not served): no-op click hook.
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

/**
 * Older package of the click tracking hook, still imported by two files. Does nothing.
 */
public class SensorsDataAutoTrackHelper {

    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
    }
}
