// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): progress callbacks of one uploaded part.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    /** @param progress 0..100 */
    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
