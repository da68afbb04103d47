package com.brivatia.nohttp.listener;

/**
 * Progress of the file part of one upload (see UploadRequestBean.setUploadListener). Called from the
 * thread that writes the request.
 */
public interface IUploadListener {
    void onStart();

    void onCancel();

    /** @param progress 0..100 */
    void onProgress(int progress);

    void onFinish();

    void onError(Exception exception);
}
