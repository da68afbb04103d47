package com.brivatia.sunlogin.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Every line goes to logcat, where LogManager picks up the
 * registered tags ("SunloginClient", "LocalSocketSunlogin") and copies them into the log file.
 */
public class LogUtil {

    /**
     * Master switch. When false nothing is printed, so LogManager has nothing to collect either.
     */
    private static final boolean isLog = true;

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
