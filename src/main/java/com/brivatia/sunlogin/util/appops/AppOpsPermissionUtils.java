package com.brivatia.sunlogin.util.appops;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.brivatia.sunlogin.util.LogUtil;

import java.lang.reflect.Method;

/**
 * “后台弹出界面”权限（MIUI 的 AppOps 扩展权限 10021）检查与设置页跳转
 */
public class AppOpsPermissionUtils {
    private static final String TAG = "SunloginClient";
    /**
     * MIUI: 后台弹出界面
     */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    /** 已允许 */
    public static final int STATUS_ALLOWED = 0;
    /** 已拒绝 */
    public static final int STATUS_DENIED = 1;
    /** 非 MIUI 或无法读取 */
    public static final int STATUS_UNKNOWN = -1;

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 后台弹出界面权限状态：0 已允许，1 已拒绝，-1 不适用/无法读取
     */
    public static int getBackgroundStartPermissionStatus(Context context) {
        if (context == null || !isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return STATUS_UNKNOWN;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (ops == null) {
                return STATUS_UNKNOWN;
            }
            Method m = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) m.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? STATUS_ALLOWED : STATUS_DENIED;
        } catch (Exception e) {
            LogUtil.e(TAG, "[AppOpsPermissionUtils] check failed: " + e.getMessage());
            return STATUS_UNKNOWN;
        }
    }

    /**
     * 打开本应用的权限编辑页（MIUI 权限编辑器），失败时打开应用详情页
     */
    public static void toPermissionSetting(Context context) {
        if (context == null) {
            return;
        }
        if (isMiui()) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (start(context, intent)) {
                return;
            }
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            if (start(context, intent)) {
                return;
            }
        }
        toApplicationDetail(context);
    }

    static void toApplicationDetail(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!start(context, intent)) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, "[AppOpsPermissionUtils] start failed: " + intent + " " + e.getMessage());
            return false;
        }
    }
}
