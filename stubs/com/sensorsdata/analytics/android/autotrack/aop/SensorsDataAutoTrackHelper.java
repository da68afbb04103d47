// Stand-in for the SensorsData auto-track helper (SDK not served): the click hooks the app calls by hand, as no-ops.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

/**
 * Click tracking hooks. Analytics is not sent anywhere here, so every hook does nothing.
 */
public class SensorsDataAutoTrackHelper {

    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialogInterface, int whichButton) {
    }

    public static void trackMenuItem(Object object, MenuItem menuItem) {
    }

    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
    }
}
