package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.brivatia.nohttp.config.RequestConfig;
import com.brivatia.nohttp.listener.DefaultDownloadListener;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into the app's download folder and hands a downloaded apk to the installer.
 */
public class DownloadUtils {
    private static final String TAG = "SunloginClient";
    private static final AtomicInteger DOWNLOAD_ID = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Downloads url to fileName in the download folder (StorageConstant.DOWNLOAD_PATH), replacing a
     * file of that name once the download is complete. The URL goes through the same privatization
     * and routing as other requests. Callbacks come on the main thread: onStart, onProgress (whole
     * percents, when the size is known), then onFinish with the file path, or onDownloadError (an HTTP
     * error as ApiException(httpCode, body)).
     *
     * @return the download id the callbacks carry
     */
    public static int downloadFile(String url, String fileName, DefaultDownloadListener listener) {
        final int downloadId = DOWNLOAD_ID.incrementAndGet();
        final DefaultDownloadListener callback = listener != null ? listener : new DefaultDownloadListener();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            MAIN.post(() -> callback.onDownloadError(downloadId, new IllegalArgumentException("empty url or file name")));
            return downloadId;
        }
        Schedulers.io().scheduleDirect(() -> download(downloadId, url, fileName, callback));
        return downloadId;
    }

    private static void download(int downloadId, String url, String fileName, DefaultDownloadListener callback) {
        RequestConfig config = HttpRequestUtils.getRequestConfig();
        String target = config == null ? url : config.privatizationUrl(url);
        String hostHeader = Api.routedHostHeader(target);
        target = Api.route(target);
        File tmp = null;
        try {
            String folder = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH);
            File dir = new File(folder);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can not create " + dir);
            }
            File file = new File(dir, fileName);
            tmp = new File(dir, fileName + ".tmp");
            Request.Builder builder = new Request.Builder().url(target).get();
            if (config != null && config.getUserAgent() != null) {
                builder.header("User-Agent", config.getUserAgent());
            }
            if (hostHeader != null) {
                builder.header("Host", hostHeader);
            }
            Call call = HttpRequestUtils.getHttpClient().newCall(builder.build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    throw new ApiException(response.code(), body == null ? "" : body.string());
                }
                long total = body == null ? -1 : body.contentLength();
                MAIN.post(() -> callback.onStart(downloadId, total, 0));
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = body == null ? null : body.byteStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                int progress = (int) (done * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    final long bytes = done;
                                    MAIN.post(() -> callback.onProgress(downloadId, progress, bytes));
                                }
                            }
                        }
                    }
                }
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("can not replace " + file);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("can not move download to " + file);
            }
            LogUtil.i(TAG, "[DownloadUtils] downloaded " + url + " -> " + file);
            final String path = file.getAbsolutePath();
            MAIN.post(() -> callback.onFinish(downloadId, path));
        } catch (Exception e) {
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
            LogUtil.i(TAG, "[DownloadUtils] download " + url + " failed: " + e.getMessage());
            final Exception error = e instanceof IOException
                    ? new ApiException(ApiException.CODE_NET_ERROR, String.valueOf(e.getMessage()), e) : e;
            MAIN.post(() -> callback.onDownloadError(downloadId, error));
        }
    }

    /** Request code of the install-permission screen; the screens answer it in onActivityResult. */
    public static final int REQUEST_INSTALL_PERMISSION = 2010;

    /**
     * Opens the system installer for the apk at filePath. From Android 8, while the app may not
     * install packages, the system screen that grants it is opened instead, for result
     * {@link #REQUEST_INSTALL_PERMISSION} (the current screen then calls this again or shows the
     * permission tips). From Android 7 the file is shared through the app's FileProvider
     * (authority: package name + ".fileprovider"); without one declared in the manifest nothing
     * is started and the reason is logged.
     */
    public static void prepareInstallApk(Activity activity, String filePath) {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File apk = new File(filePath);
        if (!apk.exists()) {
            LogUtil.i(TAG, "[DownloadUtils] no apk at " + filePath);
            return;
        }
        if (!PermissionUtils.hasInstallPermission(activity)) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(settings, REQUEST_INSTALL_PERMISSION);
                return;
            } catch (Exception e) {
                LogUtil.i(TAG, "[DownloadUtils] no install permission screen: " + e.getMessage());
            }
        }
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            } catch (RuntimeException e) {
                LogUtil.i(TAG, "[DownloadUtils] no FileProvider for " + filePath + ": " + e.getMessage());
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.i(TAG, "[DownloadUtils] no installer: " + e.getMessage());
        }
    }
}
