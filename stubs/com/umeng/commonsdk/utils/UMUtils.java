// Stand-in for the Umeng common SDK utilities (not served): channel from the manifest, main-process test.
package com.umeng.commonsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.List;

/**
 * Reads the UMENG_CHANNEL meta-data and tells whether the current process is the main one.
 */
public class UMUtils {

    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    private UMUtils() {
    }

    /**
     * The UMENG_CHANNEL meta-data of the application, or null when it is not set.
     */
    public static String getChannelByXML(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(CHANNEL_META_KEY);
                return value != null ? String.valueOf(value) : null;
            }
        } catch (Exception ignored) {
            // no meta-data to read
        }
        return null;
    }

    /**
     * True when the running process's name equals the package name. When the process name cannot
     * be found it answers true.
     */
    public static boolean isMainProgress(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return context.getPackageName().equals(process.processName);
            }
        }
        return true;
    }
}
