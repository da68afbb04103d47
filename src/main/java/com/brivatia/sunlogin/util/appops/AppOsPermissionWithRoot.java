package com.brivatia.sunlogin.util.appops;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.CommandLinux;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 有 root 权限时，通过 shell 命令直接为本应用开启系统权限（无障碍服务、录屏、系统设置写权限等）。
 * 调用方需先确认 root 可用并已授权。
 */
public class AppOsPermissionWithRoot {
    private static final String TAG = "SunloginClient";

    /**
     * 本应用的无障碍服务是否已在系统设置中开启
     */
    public static boolean hasAccessibilityService(Context context) {
        return AccessibilityServiceUtils.isAccessibilitySettingsOn(context);
    }

    /**
     * 用 root 把本应用的无障碍服务加入已开启列表并打开无障碍总开关
     */
    public static void openAccessibilityService(Context context) {
        if (context == null) {
            return;
        }
        String ours = AccessibilityServiceUtils.getServiceId(context);
        String services = null;
        try {
            services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        } catch (Exception e) {
            LogUtil.e(TAG, "[AppOsPermissionWithRoot] read services failed: " + e.getMessage());
        }
        String value;
        if (TextUtils.isEmpty(services) || "null".equals(services)) {
            value = ours;
        } else if (services.contains(ours)) {
            value = services;
        } else {
            value = services + ":" + ours;
        }
        LogUtil.i(TAG, "[AppOsPermissionWithRoot] open accessibility service");
        exec("settings put secure " + Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES + " " + value);
        exec("settings put secure " + Settings.Secure.ACCESSIBILITY_ENABLED + " 1");
    }

    /**
     * 用 root 允许本应用录屏（不再弹出 MediaProjection 授权框）
     */
    public static void openMediaProjection(Context context) {
        if (context == null) {
            return;
        }
        exec("appops set " + context.getPackageName() + " PROJECT_MEDIA allow");
    }

    /**
     * 用 root 授予写安全设置、悬浮窗等系统权限
     */
    public static void openSystemPermission(Context context) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        exec("pm grant " + pkg + " android.permission.WRITE_SECURE_SETTINGS");
        exec("appops set " + pkg + " SYSTEM_ALERT_WINDOW allow");
    }

    private static void exec(String cmd) {
        try {
            CommandLinux.execCommand(cmd, true);
        } catch (Exception e) {
            LogUtil.e(TAG, "[AppOsPermissionWithRoot] exec failed: " + cmd + " " + e.getMessage());
        }
    }
}
