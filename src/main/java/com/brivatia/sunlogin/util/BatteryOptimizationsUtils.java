package com.brivatia.sunlogin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 电池优化白名单（忽略电池优化）相关工具
 */
public class BatteryOptimizationsUtils {
    private static final String TAG = "SunloginClient";

    /**
     * 本应用是否已在电池优化白名单中；Android 6.0 以下没有电池优化，视为已忽略
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * 请求把本应用加入电池优化白名单；结果在 onActivityResult(requestCode) 中重新读取。
     * 系统不支持直接请求时打开电池优化列表页。
     */
    @SuppressLint("BatteryLife")
    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "[BatteryOptimizationsUtils] request failed: " + e.getMessage());
            try {
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode);
            } catch (Exception ignored) {
            }
        }
    }
}
