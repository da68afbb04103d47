package com.brivatia.sunlogin.factory.storage;

import android.content.Context;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;

import java.io.File;

/**
 * 应用存储路径管理：folder 为 StorageConstant 中的文件夹名，落在应用专属外部存储
 * （Android/data/包名/files/folder），外部存储不可用时退回内部 files 目录。无需存储权限。
 */
public class StorageFactoryManager {
    private static final String TAG = "SunloginClient";
    private static volatile StorageFactoryManager sInstance;

    private StorageFactoryManager() {
    }

    public static StorageFactoryManager getInstance() {
        if (sInstance == null) {
            synchronized (StorageFactoryManager.class) {
                if (sInstance == null) {
                    sInstance = new StorageFactoryManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param folder 子文件夹名
     * @return 该文件夹的绝对路径（不带结尾分隔符）；目录会尽量创建好
     */
    public String getStoragePath(String folder) {
        Context context = ContextHolder.getContext();
        File root = null;
        if (context != null) {
            try {
                root = context.getExternalFilesDir(null);
            } catch (Exception e) {
                LogUtil.w(TAG, "[StorageFactoryManager] external files dir fail: " + e.getMessage());
            }
            if (root == null) {
                root = context.getFilesDir();
            }
        }
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir", "/data/local/tmp"));
        }
        File dir = (folder == null || folder.isEmpty()) ? root : new File(root, folder);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.w(TAG, "[StorageFactoryManager] can not create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
