/*
 * Wraps the NoHttp request queue with overloads that send a string request and return the reply in
 * one of three forms: the raw Response to an OnHttpResultListener, a parsed object to an
 * OnNoHttpResultListener, or a Flowable that emits once. Every public overload funnels into one of
 * three private workers. Each worker builds its request through getRequest and adds it to the
 * shared CallServer queue, tagged with messageWhat. Callbacks ignore replies whose what differs
 * from that tag. A class turns the body into an object through Gson when parseGson is set and
 * XmlUtils otherwise, while a null class passes the body string through.
 */
package com.brivatia.sunlogin.nohttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.XmlUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.Map;

import javax.net.ssl.SSLContext;

public class NoHttpRequestUtils {
    /**
     * Overwritten by every call to the raw-Response worker, so it only ever holds the most recent
     * listener.
     */
    private static OnHttpResultListener mOnHttpResultListener = null;

    /**
     * 请求Get类型
     *
     * @param url 网址
     * @param messageWhat identify of the request
     */
    public static void NoHttpRequest(String url, int messageWhat, OnHttpResultListener mOnHttpResultListener) {
        NoHttpRequest(url, null, messageWhat, RequestMethod.GET, mOnHttpResultListener);
    }

    /**
     * The Flowable overloads send nothing until subscribed. Each subscription adds a fresh request
     * to the queue.
     */
    public static Flowable<String> NoHttpRequest(String url, int messageWhat) {
        return NoHttpRequest(url, null, messageWhat, RequestMethod.GET, null, false);
    }

    public static void NoHttpRequest(String url, Map<String, String> params, int messageWhat, OnHttpResultListener mOnHttpResultListener) {
        NoHttpRequest(url, params, messageWhat, RequestMethod.GET, mOnHttpResultListener);
    }

    public static Flowable<String> NoHttpRequest(String url, Map<String, String> params, int messageWhat) {
        return NoHttpRequest(url, params, messageWhat, RequestMethod.GET, null, false);
    }

    public static void NoHttpRequest(String url, int messageWhat, RequestMethod requestMethod, OnHttpResultListener mOnHttpResultListener) {
        NoHttpRequest(url, null, messageWhat, requestMethod, mOnHttpResultListener);
    }

    public static Flowable<String> NoHttpRequest(String url, int messageWhat, RequestMethod requestMethod) {
        return NoHttpRequest(url, null, messageWhat, requestMethod, null, false);
    }

    public static <T> void NoHttpRequest(RequestBean<T> requestBean, OnHttpResultListener mOnHttpResultListener) {
        NoHttpRequest(requestBean.getUrl(), requestBean.getParams(), requestBean.getMessageWhat(), requestBean.getRequestMethod(), mOnHttpResultListener);
    }

    public static <T> void NoHttpRequest(RequestBean<T> requestBean, OnNoHttpResultListener<T> onNoHttpResultListener) {
        NoHttpRequest(requestBean.getUrl(), requestBean.getParams(), requestBean.getMessageWhat(), requestBean.getRequestMethod(), requestBean.getCls(), requestBean.isParseGson(), onNoHttpResultListener);
    }

    /**
     * The bean's cls and isParseGson decide whether the body stays a string or is parsed as JSON
     * or XML.
     */
    public static <T> Flowable<T> NoHttpRequest(RequestBean<T> requestBean) {
        return NoHttpRequest(requestBean.getUrl(), requestBean.getParams(), requestBean.getMessageWhat(), requestBean.getRequestMethod(), requestBean.getCls(), requestBean.isParseGson());
    }


    /**
     * onSuccessResult runs inside the try block, so an exception thrown by the listener itself is
     * also reported through onFailResult.
     */
    private static <T> void NoHttpRequest(String url, Map<String, String> params, final int messageWhat, RequestMethod requestMethod, final Class<T> cls, final boolean parseGson, final OnNoHttpResultListener<T> mOnHttpResultListener) {
        CallServer.getRequestInstance().add(messageWhat, getRequest(url, params, requestMethod), new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                if (what == messageWhat && mOnHttpResultListener != null) {
                    if (cls != null) {
                        try {
                            T t;
                            if(parseGson){
                               Gson gson = new Gson();
                               // Unlike the Flowable path, a null parse result is passed to
                               // onSuccessResult unchanged.
                               t = gson.fromJson(response.get(),cls);
                            }else{
                                t = XmlUtils.toBean(cls, response.get());
                            }
                            mOnHttpResultListener.onSuccessResult(t);
                        } catch (Exception e) {
                            mOnHttpResultListener.onFailResult(e);
                        }
                    } else {
                        try {
                            // With a null cls the cast to T is unchecked and erased here, so a
                            // wrong T only fails later where the caller uses the value.
                            mOnHttpResultListener.onSuccessResult((T) response.get());
                        } catch (Exception e) {
                            mOnHttpResultListener.onFailResult(e);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (what == messageWhat && mOnHttpResultListener != null) {
                    mOnHttpResultListener.onFailResult(response.getException());
                }
            }
        },true);
    }

    /**
     * No parsing happens here. Both outcomes hand the whole Response to the listener, which must
     * read the body or exception itself.
     */
    private static void NoHttpRequest(String url, Map<String, String> params, final int messageWhat, RequestMethod requestMethod, final OnHttpResultListener mOnHttpResultListener) {
        NoHttpRequestUtils.mOnHttpResultListener = mOnHttpResultListener;
        CallServer.getRequestInstance().add(messageWhat, getRequest(url, params, requestMethod), new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                if (what == messageWhat && mOnHttpResultListener != null) {
                    mOnHttpResultListener.onSucceedResult(response);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (what == messageWhat && mOnHttpResultListener != null) {
                    mOnHttpResultListener.onFailResult(response);
                }
            }
        },true);

    }

    private static <T> Flowable<T> NoHttpRequest(final String url, final Map<String, String> params, final int messageWhat, final RequestMethod requestMethod, final Class<T> cls, final boolean parseGson) {
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter<T> e) throws Exception {
                CallServer.getRequestInstance().add(messageWhat, getRequest(url, params, requestMethod), new HttpListener<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        // Only a reply that NoHttp marks as succeeded is emitted. A cancelled
                        // emitter is skipped so no events reach a disposed subscriber.
                        if (what == messageWhat && response.isSucceed() && !e.isCancelled()) {
                            if (cls != null) {
                                try {
                                    T t;
                                    if(parseGson){
                                        Gson gson = new Gson();
                                        t = gson.fromJson(response.get(),cls);
                                    }else{
                                        t = XmlUtils.toBean(cls, response.get());
                                    }
                                    // RxJava 2 does not accept null items, so a null parse result
                                    // is turned into a NullPointerException error instead.
                                    if(t != null){
                                        e.onNext(t);
                                        e.onComplete();
                                    }else{
                                        e.onError(new NullPointerException());
                                    }
                                } catch (Exception ex) {
                                    e.onError(ex);
                                }
                            } else {
                                try {
                                    // A null or empty body is treated as an error, so subscribers
                                    // on this path only ever receive non-empty strings.
                                    if (!TextUtils.isEmpty(response.get())) {
                                        e.onNext((T) response.get());
                                        e.onComplete();
                                    }else{
                                        e.onError(new NullPointerException());
                                    }
                                } catch (Exception ex) {
                                    e.onError(ex);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        if (what == messageWhat && !e.isCancelled()) {
                            e.onError(response.getException());
                        }
                    }
                },true);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 返回一个请求
     */
    @android.support.annotation.NonNull
    private static Request<String> getRequest(String url, Map<String, String> params, RequestMethod requestMethod) {
        // A null method falls back to GET. This lets RequestBean and the other callers leave it
        // unset.
        if (requestMethod == null) {
            requestMethod = RequestMethod.GET;
        }
        // The address is first rewritten by the application class's ReplaceSlapi, so the URL
        // actually sent may differ from the one passed in.
        String request_url = SunloginApplication.ReplaceSlapi(url);
        Request<String> request = NoHttp.createStringRequest(request_url, requestMethod);
        if (params != null) {
            request.add(params);
        }
        request.setHeader("User-Agent", UIUtils.getUserAgent(UIUtils.getContext()));
        // A custom socket factory is set only when SSLContextUtil returns a context; otherwise
        // NoHttp's default is kept. The hostname verifier is set in both cases.
        SSLContext defaultSslContext = SSLContextUtil.getDefaultSLLContext();
        if (defaultSslContext != null) {
            request.setSSLSocketFactory(defaultSslContext.getSocketFactory());
        }
        request.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        return request;
    }

    /**
     * 请求成功或失败的回调接口
     */
    public interface OnHttpResultListener {
        /**
         * Both callbacks receive the raw Response, so parsing and error inspection are left to the
         * implementer.
         */
        void onSucceedResult(Response<String> response);

        void onFailResult(Response<String> response);
    }

    /**
     * Package-private, so only code in this package can implement it. onFailResult receives either
     * a parsing exception, an exception from onSuccessResult, or the request's own exception.
     */
    interface OnNoHttpResultListener<T> {
        void onSuccessResult(T t);

        void onFailResult(Throwable throwable);
    }
}
