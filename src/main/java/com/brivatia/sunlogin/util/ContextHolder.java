/*
 * Keeps the application Context in a static field for utilities that have no context of their own,
 * and answers a few capability questions. getContext returns null until initContext has been
 * called.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;

public class ContextHolder {
    private static Context mAppContext;

    /**
     * Root-free control counts as supported when any of three checks passes. Since
     * isSystemSignature always returns false, the result depends on
     * BluetoothConnectUtils.isUUProConnected and accessibility support.
     */
    public static boolean isSupportFreeRoot() {
        return isSystemSignature() || BluetoothConnectUtils.isUUProConnected() ||
                AccessibilityServiceUtils.isSupportAccessibilityControl(mAppContext);
    }

    /**
     * A customizable build counts as having accepted the user policy even if no
     * REQUEST_USER_POLICY flag is stored.
     */
    public static boolean hasAcceptUserPolicy(Context context) {
        return SPUtils.getBoolean("REQUEST_USER_POLICY", false, context) ||
                Customization.getInstance().isCustomizable();
    }

    public static boolean isSystemSignature() {
        return false;
    }

    public static Context getContext() {
        return mAppContext;
    }

    public static void initContext(Context context) {
        mAppContext = context;
    }
}
