package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * 应用沙箱路径
 */
public class SandboxUtils {

    /**
     * @return 应用 so 库所在目录（nativeLibraryDir），以 "/" 结尾，便于直接拼接文件名；取不到时为空串
     */
    public static String getSandboxLibPath(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        String dir = info == null ? null : info.nativeLibraryDir;
        if (dir == null || dir.isEmpty()) {
            return "";
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
