package com.brivatia.sunlogin.util;

import android.content.Context;

/**
 * Samsung Knox support. The Knox SDK is not part of this build, so every check answers "not
 * supported": the Samsung control path stays hidden and the licence never counts as active.
 */
public class KnoxUtils {
    private static final String TAG = "KnoxUtils";

    /**
     * Set by checkDeviceSupport. Stays false without the Knox SDK.
     */
    private static boolean isSupportSamsungSdk = false;

    /**
     * Probes the device for Knox. Without the SDK the result is always "not supported".
     */
    public static void checkDeviceSupport() {
        isSupportSamsungSdk = false;
        LogUtil.i(TAG, "Knox SDK not available, samsung control not supported");
    }

    public static boolean isSupportSamsungSdk() {
        return isSupportSamsungSdk;
    }

    /**
     * Whether the Knox API level on the device is high enough for remote control.
     */
    public static boolean checkApiLevel() {
        return false;
    }

    /**
     * Whether a Knox licence has been activated for this app. Never true without the SDK.
     */
    public static boolean isLicenseActive(Context context) {
        return false;
    }
}
