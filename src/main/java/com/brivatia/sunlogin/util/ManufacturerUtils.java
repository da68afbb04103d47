package com.brivatia.sunlogin.util;

import android.os.Build;

/**
 * Device maker checks.
 */
public class ManufacturerUtils {

    public static final String SAMSUNG = "samsung";

    public static boolean isSamsung() {
        return SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER) || SAMSUNG.equalsIgnoreCase(Build.BRAND);
    }
}
