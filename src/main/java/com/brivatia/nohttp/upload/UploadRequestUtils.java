/*
 * Builds and queues NoHttp string requests that upload one binary part, and delivers the outcome
 * either to a listener or through an RxJava Flowable. The Flowable variant wraps the listener
 * variant. It logs the request and clears any stored response, then turns the matching success
 * into one onNext plus onComplete and the matching failure into an ApiException. The listener
 * variant assembles the request through the inherited build helpers, attaches the binary under the
 * field name file, and hands it to the shared queue with messageWhat as its code and cancel sign.
 * When keepResponse is set, successful responses stay in a static map keyed by messageWhat until
 * getResponseResult takes them out.
 */
package com.brivatia.nohttp.upload;

import android.util.Log;

import com.brivatia.nohttp.CallServer;
import com.brivatia.nohttp.bean.UploadRequestBean;
import com.brivatia.nohttp.config.RequestConfig;
import com.brivatia.nohttp.constant.UploadType;
import com.brivatia.nohttp.listener.HttpListener;
import com.brivatia.nohttp.listener.IUploadListener;
import com.brivatia.nohttp.request.BaseRequest;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.nohttp.utils.TransformUtils;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.BitmapBinary;
import com.yanzhenjie.nohttp.ByteArrayBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.InputStreamBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RedirectHandler;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.net.Proxy;
import java.util.HashMap;

public class UploadRequestUtils extends BaseRequest {

    /**
     * Created only by saveResponse, on first use. It holds at most one response per messageWhat,
     * and a later save for the same code replaces the earlier one.
     */
    private static HashMap<Integer, Response<String>> uploadResult;

    /**
     * Picks the binary wrapper from the upload type. IMAGE, BYTE_ARRAY and INPUT_STREAM each get
     * their own wrapper, and any other type falls through to the file-backed one. Every branch
     * attaches the progress listener before adding the part under the field name file.
     */
    private static void buildUploadFile(Request<?> request, UploadRequestBean uploadInfo) {
        if (uploadInfo.getUploadType() == UploadType.IMAGE) {
            BitmapBinary bitmapBinary = new BitmapBinary(uploadInfo.getBitmap(), uploadInfo
                    .getFileName());
            handleUploadListener(bitmapBinary, uploadInfo);
            request.add("file", bitmapBinary);
        } else if (uploadInfo.getUploadType() == UploadType.BYTE_ARRAY) {
            ByteArrayBinary byteArrayBinary = new ByteArrayBinary(uploadInfo.getBytes(), uploadInfo
                    .getFileName());
            handleUploadListener(byteArrayBinary, uploadInfo);
            request.add("file", byteArrayBinary);
        } else if (uploadInfo.getUploadType() == UploadType.INPUT_STREAM) {
            InputStreamBinary inputStreamBinary = new InputStreamBinary(uploadInfo.getInputStream(), uploadInfo
                    .getFileName());
            handleUploadListener(inputStreamBinary, uploadInfo);
            request.add("file", inputStreamBinary);
        } else {
            FileBinary fileBinary = new FileBinary(uploadInfo.getFile(), uploadInfo.getFileName());
            handleUploadListener(fileBinary, uploadInfo);
            request.add("file", fileBinary);
        }
    }

    /**
     * Cancels by sign through the shared queue. uploadFile and its redirect handler both set the
     * sign to the bean's messageWhat, so passing that code reaches the original request and any
     * redirected one.
     */
    public static void cancelUploadBySign(int messageWhat) {
        CallServer.getRequestInstance().cancelBySign(messageWhat);
    }

    /**
     * Does nothing when the bean has no upload listener. Otherwise it registers an adapter under
     * the bean's messageWhat that forwards each callback without the what argument and drops
     * callbacks whose what differs from that code.
     */
    private static void handleUploadListener(BasicBinary binary, final UploadRequestBean uploadInfo) {
        final IUploadListener uploadListener = uploadInfo.getUploadListener();
        if (uploadListener != null) {
            binary.setUploadListener(uploadInfo.getMessageWhat(), new OnUploadListener() {
                @Override
                public void onCancel(int what) {
                    if (uploadInfo.getMessageWhat() == what) {
                        uploadListener.onCancel();
                    }
                }

                @Override
                public void onError(int what, Exception exception) {
                    if (uploadInfo.getMessageWhat() == what) {
                        uploadListener.onError(exception);
                    }
                }

                @Override
                public void onFinish(int what) {
                    if (uploadInfo.getMessageWhat() == what) {
                        uploadListener.onFinish();
                    }
                }

                @Override
                public void onProgress(int what, int progress) {
                    if (uploadInfo.getMessageWhat() == what) {
                        uploadListener.onProgress(progress);
                    }
                }

                @Override
                public void onStart(int what) {
                    if (uploadInfo.getMessageWhat() == what) {
                        uploadListener.onStart();
                    }
                }
            });
        }
    }

    /**
     * Returns early when nothing has been saved yet, because the map is only created by
     * saveResponse.
     */
    private static void removeResponse(int messageWhat) {
        if (uploadResult == null) {
            return;
        }
        uploadResult.remove(messageWhat);
    }

    /**
     * Creates the map on first use and overwrites any response already stored under the same code.
     */
    private static void saveResponse(int messageWhat, Response<String> response) {
        if (uploadResult == null) {
            uploadResult = new HashMap<>();
        }
        uploadResult.put(messageWhat, response);
    }

    /**
     * A null config throws here at call time, not on subscription. The Flowable is cold: the
     * request is built and queued only when it is subscribed, and each subscription queues a fresh
     * request.
     */
    public static Flowable<String> uploadFile(UploadRequestBean uploadRequestBean, RequestConfig requestConfig) {
        if (requestConfig == null) {
            throw new IllegalStateException("config is not initialize");
        }
        return Flowable.create(emitter -> {
            final int messageWhat = uploadRequestBean.getMessageWhat();
            if (requestConfig.isPrintLog()) {
                Log.i(requestConfig.getLogTag(), new StringBuilder(" messageWhat   ").append(messageWhat)
                        .append("\n requestUrl     ").append(buildUrl(uploadRequestBean, requestConfig))
                        .append("\n params:        ")
                        .append(uploadRequestBean.getParams() != null ? uploadRequestBean.getParams().toString() :
                                "null")
                        .toString());
            }
            // Drops any response kept from an earlier run with this code, so getResponseResult
            // cannot hand back an old one while this upload is in flight.
            if (uploadRequestBean.isKeepResponse()) {
                removeResponse(uploadRequestBean.getMessageWhat());
            }
            uploadFile(uploadRequestBean, requestConfig, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    // The listener may be called with other what values, and only the one equal to
                    // this bean's code is handled.
                    if (what == messageWhat) {
                        // When the response has no headers, the logged response code is 1000, the
                        // same value the failure path reports.
                        if (requestConfig.isPrintLog()) {
                            Log.i(requestConfig.getLogTag(), new StringBuilder(" messageWhat      ").append
                                    (messageWhat)
                                    .append("\n response       ").append(response.get())
                                    .append("\n responseHeader ").append(response.getHeaders() == null ? "null" :
                                            response.getHeaders().toJSONString())
                                    .append("\n responseCode   ")
                                    .append(response.getHeaders() == null ? 1000 :
                                            response.getHeaders().getResponseCode() + "\n requestHeader  " +
                                                    response
                                                            .request().getHeaders().toJSONString())
                                    .toString());
                        }
                        // Emits the body once and completes, and skips both when the subscriber
                        // has already cancelled. The response is still stored afterwards in that
                        // case.
                        if (!emitter.isCancelled()) {
                            emitter.onNext(response.get());
                            emitter.onComplete();
                        }
                        if (uploadRequestBean.isKeepResponse()) {
                            saveResponse(messageWhat, response);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // This log is written before the what check, so failures for other codes are
                    // logged too, unlike on the success path.
                    if (requestConfig.isPrintLog()) {
                        Log.i(requestConfig.getLogTag(), new StringBuilder("  messageWhat          ").append
                                (messageWhat)
                                .append(" \n response Exception ").append(response.getException())
                                .append(" \n responseCode       ")
                                .append(response.getHeaders() == null ? 1000 :
                                        response.getHeaders().getResponseCode())
                                .toString());
                    }
                    if (what == messageWhat) {
                        if (!emitter.isCancelled()) {
                            // The error carries the HTTP response code, or 1000 when no headers
                            // came back, together with the exception's message and the exception
                            // itself as its cause.
                            ApiException apiException = new ApiException(response.getHeaders() != null
                                    ? response.getHeaders().getResponseCode() : 1000,
                                    response.getException().getMessage(),
                                    response.getException());
                            emitter.onError(apiException);
                        }
                    }
                }
            });
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * Throws when config is null. Otherwise it configures the request in a fixed order: cache
     * mode, priority, headers, params, timeout, SSL, then the binary part. It then sets the cancel
     * sign and redirect handler and queues the request with the given listener.
     */
    public static void uploadFile(final UploadRequestBean uploadRequestBean, final RequestConfig requestConfig,
                                  HttpListener<String> uploadFileInfoHttpListener) {
        if (requestConfig == null) {
            throw new IllegalStateException("config is not initialize");
        }
        Request<String> request = NoHttp.createStringRequest(buildUrl(uploadRequestBean, requestConfig),
                TransformUtils.transFormRequestMethod(uploadRequestBean.getRequestMethod()));
        // Proxy use is opt-in: unless the config allows it, the request is sent with
        // Proxy.NO_PROXY.
        if (!requestConfig.isSupportProxy()) {
            request.setProxy(Proxy.NO_PROXY);
        }
        request.setCacheMode(TransformUtils.transFormRequestCacheMode(uploadRequestBean.getCacheMode()));
        buildPriority(request, uploadRequestBean);
        buildHeader(request, uploadRequestBean, requestConfig);
        buildParams(request, uploadRequestBean);
        buildTimeOut(request, uploadRequestBean);
        buildSSLFactory(uploadRequestBean, request, requestConfig);
        buildUploadFile(request, uploadRequestBean);
        request.setCancelSign(uploadRequestBean.getMessageWhat());
        // Redirects are always followed. Each one becomes a new string request to the Location
        // header with the original method and proxy, rebuilt headers, params and SSL setup, and
        // the same cancel sign, so cancelUploadBySign still reaches it.
        request.setRedirectHandler(new RedirectHandler() {
            @Override
            public boolean isDisallowedRedirect(Headers responseHeaders) {
                return false;
            }

            @Override
            public BasicRequest<?> onRedirect(BasicRequest<?> request, Headers responseHeaders) {
                Request<String> stringRequest = new StringRequest(responseHeaders.getLocation(), request
                        .getRequestMethod());
                stringRequest.setProxy(request.getProxy());
                buildHeader(stringRequest, uploadRequestBean, requestConfig);
                buildParams(stringRequest, uploadRequestBean);
                buildSSLFactory(uploadRequestBean, stringRequest, requestConfig);
                stringRequest.setCancelSign(uploadRequestBean.getMessageWhat());
                return stringRequest;
            }
        });
        // Queued on the shared request instance under the bean's messageWhat, the code the
        // listeners above compare incoming what values against.
        CallServer.getRequestInstance().add(uploadRequestBean.getMessageWhat(), request,
                uploadFileInfoHttpListener, true);
    }


    /**
     * Removes the kept response as it returns it, so a second call for the same code gets null. It
     * also returns null when nothing was kept or the map was never created.
     */
    public static Response<String> getResponseResult(int requestCode) {
        Response<String> response = null;
        if (uploadResult != null) {
            response = uploadResult.remove(requestCode);
        }
        return response;
    }
}
