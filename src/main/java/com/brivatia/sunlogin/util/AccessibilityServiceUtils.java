package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivatia.sunlogin.service.PermissionAccessibilityService;

/**
 * 无障碍服务（PermissionAccessibilityService）相关工具：是否已开启、是否可用于控制本机、跳转系统设置。
 */
public class AccessibilityServiceUtils {
    private static final String TAG = "SunloginClient";

    /**
     * 本应用无障碍服务在系统设置中的组件名（flatten 形式，如 pkg/cls）
     */
    public static String getServiceId(Context context) {
        return new ComponentName(context.getPackageName(),
                PermissionAccessibilityService.class.getName()).flattenToString();
    }

    /**
     * 系统设置中是否已开启本应用的无障碍服务
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            return containsService(services, context);
        } catch (Exception e) {
            LogUtil.e(TAG, "[AccessibilityServiceUtils] read settings failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * services 是以冒号分隔的组件列表，组件名可能是全名或简写（pkg/.cls）
     */
    static boolean containsService(String services, Context context) {
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName ours = new ComponentName(context.getPackageName(),
                PermissionAccessibilityService.class.getName());
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            String item = splitter.next();
            ComponentName cn = ComponentName.unflattenFromString(item);
            if (cn != null && cn.equals(ours)) {
                return true;
            }
            if (item.equalsIgnoreCase(ours.flattenToString()) || item.equalsIgnoreCase(ours.flattenToShortString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 能否通过无障碍服务控制本机：手势注入（dispatchGesture）需要 Android 7.0 及以上，且服务已开启
     */
    public static boolean isSupportAccessibilityControl(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isAccessibilitySettingsOn(context);
    }

    /**
     * 打开系统无障碍设置页，结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void goAccess(int requestCode, Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "[AccessibilityServiceUtils] open accessibility settings failed: " + e.getMessage());
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
            } catch (Exception ignored) {
            }
        }
    }
}
