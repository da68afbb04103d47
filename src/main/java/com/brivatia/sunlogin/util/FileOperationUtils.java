package com.brivatia.sunlogin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files from the app's private storage to public folders.
 */
public class FileOperationUtils {

    private static final String TAG = "FileOperationUtils";

    private FileOperationUtils() {
    }

    /**
     * Copies srcDir/srcFileName into Download/folder/dstFileName. From Android Q on this goes
     * through MediaStore.Downloads; before it, straight to the public Download folder.
     *
     * @param deleteSource delete the private file after a successful copy
     * @return whether the copy succeeded
     */
    public static boolean copyPrivateFileToDownload(Context context, boolean deleteSource, String folder,
                                                    String srcDir, String dstFileName, String srcFileName) {
        File src = new File(srcDir, srcFileName);
        if (context == null || !src.isFile()) {
            LogUtil.i(TAG, "copyPrivateFileToDownload no source: " + src.getAbsolutePath());
            return false;
        }
        boolean ok;
        if (Build.VERSION.SDK_INT >= 29) {
            ok = copyWithMediaStore(context, src, folder, dstFileName);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtil.i(TAG, "copyPrivateFileToDownload mkdirs fail: " + dir.getAbsolutePath());
                return false;
            }
            ok = copy(src, new File(dir, dstFileName));
        }
        if (ok && deleteSource) {
            src.delete();
        }
        return ok;
    }

    private static boolean copyWithMediaStore(Context context, File src, String folder, String dstFileName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dstFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + folder);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    resolver.delete(uri, null, null);
                    return false;
                }
                pipe(in, out);
            }
            return true;
        } catch (Exception e) {
            LogUtil.i(TAG, "copyWithMediaStore fail: " + e.getMessage());
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    private static boolean copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            pipe(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.i(TAG, "copy fail: " + e.getMessage());
            return false;
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }
}
