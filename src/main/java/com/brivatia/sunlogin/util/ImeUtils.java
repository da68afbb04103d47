package com.brivatia.sunlogin.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 输入法工具。远程输入时默认输入法可能被切换为 SimpleAdbIME，断开后需切回用户原来的输入法。
 */
public class ImeUtils {
    private static final String TAG = "SunloginClient";
    /**
     * 远程输入用的输入法 id 中包含的名字
     */
    public static final String REMOTE_IME_NAME = "SimpleAdbIME";

    /**
     * 当前默认输入法是远程输入法时，切回第一个其它已启用的输入法。
     * 有 root 时用 "ime set"，否则尝试直接写系统设置（需要 WRITE_SECURE_SETTINGS）。
     */
    public static void restoreInputMethod(Context context, boolean isRoot) {
        if (context == null) {
            return;
        }
        try {
            String current = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            if (TextUtils.isEmpty(current) || !current.contains(REMOTE_IME_NAME)) {
                return;
            }
            String target = findOtherInputMethod(context);
            if (TextUtils.isEmpty(target)) {
                LogUtil.w(TAG, "[ImeUtils] no other input method to restore");
                return;
            }
            LogUtil.i(TAG, "[ImeUtils] restore input method to " + target);
            if (isRoot) {
                CommandLinux.execCommand("ime set " + target, true);
            } else {
                Settings.Secure.putString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD, target);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[ImeUtils] restore input method failed: " + e.getMessage());
        }
    }

    private static String findOtherInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return null;
        }
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        if (list == null) {
            return null;
        }
        for (InputMethodInfo info : list) {
            String id = info.getId();
            if (id != null && !id.contains(REMOTE_IME_NAME)) {
                return id;
            }
        }
        return null;
    }
}
