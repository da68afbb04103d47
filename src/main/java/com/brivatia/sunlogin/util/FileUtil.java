package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * File locations and file actions.
 */
public class FileUtil {
    private static final String TAG = "SunloginClient";

    /**
     * Authority of the app's FileProvider: the package name plus ".fileprovider".
     */
    private static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * The app's private files directory, without a trailing separator, e.g.
     * "/data/user/0/<package>/files". "" when there is no context yet.
     */
    public static String getFileDirPath() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }
        File dir = context.getFilesDir();
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * True when the file exists and this process may execute it.
     */
    public static boolean canExecute(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.canExecute();
    }

    /**
     * Opens the system share sheet for the file. From Android 7.0 the file is handed out through
     * the app's FileProvider (see getFileProviderAuthority); without a provider entry the share is
     * dropped and logged.
     */
    public static void shareFile(Activity activity, File file) {
        if (activity == null || file == null || !file.exists()) {
            return;
        }
        Uri uri;
        try {
            if (BuildConfig.hasN()) {
                uri = FileProvider.getUriForFile(activity, getFileProviderAuthority(activity), file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[FileUtil] shareFile no provider: " + e.getMessage());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        String name = file.getName().toLowerCase();
        intent.setType(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            LogUtil.i(TAG, "[FileUtil] shareFile fail: " + e.getMessage());
        }
    }
}
