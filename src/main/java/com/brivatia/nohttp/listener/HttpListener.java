package com.brivatia.nohttp.listener;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Result of a request queued with CallServer, delivered on the main thread. what is the number the
 * request was queued with.
 */
public interface HttpListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
