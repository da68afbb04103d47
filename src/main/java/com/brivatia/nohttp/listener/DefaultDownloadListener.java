package com.brivatia.nohttp.listener;

import android.util.Log;

/**
 * Download callbacks with empty defaults, so callers override only what they need. Called on the main
 * thread by DownloadUtils. downloadId is the number the download was started with.
 */
public class DefaultDownloadListener {
    private static final String TAG = "DefaultDownloadListener";

    /**
     * @param totalBytes    size of the whole file, -1 when the server does not say
     * @param downloadBytes bytes already on disk before this start (0: a fresh download)
     */
    public void onStart(int downloadId, long totalBytes, long downloadBytes) {
        Log.i(TAG, "onStart " + downloadId + " total " + totalBytes);
    }

    /** @param progress 0..100 */
    public void onProgress(int downloadId, int progress, long downloadBytes) {
    }

    public void onFinish(int downloadId, String filePath) {
        Log.i(TAG, "onFinish " + downloadId + " " + filePath);
    }

    public void onCancel(int downloadId) {
        Log.i(TAG, "onCancel " + downloadId);
    }

    public void onDownloadError(int downloadId, Exception exception) {
        Log.i(TAG, "onDownloadError " + downloadId + " " + exception);
    }
}
