package com.brivatia.sunlogin.util;

import com.brivatia.nohttp.bean.RequestBean;
import com.brivatia.nohttp.request.HttpRequestUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class NoHttpRequestUtils {
    public static <T> Flowable<T> callRealRequestWithHeader(RequestBean<T> requestBean) {
        // Adds the Authorization header to the same bean, then sends it like callRealRequest.
        return callRealRequest(handleRequestWithHeader(requestBean));
    }

    public static <T> Flowable<T> callRealRequest(RequestBean<T> requestBean) {
        return HttpRequestUtils.doRealRequest(handRealRequest(requestBean));
    }

    private static <T> RequestBean<T> handleRequestWithHeader(RequestBean<T> requestBean) {
        requestBean.header("Authorization", RequestServiceUtils.getBasicAuthentication());
        return requestBean;
    }

    public static <T> RequestBean<T> handRealRequest(RequestBean<T> requestBean) {
        return requestBean.isAbortResponseInterceptor(true);
    }

    /**
     * Unlike callRealRequest, this skips handRealRequest, logs the URL, and delivers results on
     * the io scheduler.
     */
    public static <T> Flowable<T> doRealRequest(final RequestBean<T> requestBean) {
        LogUtil.i("SunloginClient","Api Request "+requestBean.getRequestUrl());
        return HttpRequestUtils.doRealRequest(requestBean).observeOn(Schedulers.io());
    }
}
