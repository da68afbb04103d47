/*
 * Starts and stops services while catching and logging every exception, so callers never see a
 * failure. startService picks the start call by platform level, and startBackgroundService always
 * uses the plain call.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ServiceManagerUtil {
    private static final String TAG = "AndroidSunlogin";

    public static void startService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 (O), the started service must call startForeground shortly
                // after it starts, or the system stops it.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static void startBackgroundService(Context context, Intent intent) {

        try {
            // No foreground promotion here; on newer Android levels the system may refuse
            // background starts, which lands in the catch.
            context.startService(intent);
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    public static void stopService(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (Exception e) {
            Log.i(TAG, "start service fail: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
