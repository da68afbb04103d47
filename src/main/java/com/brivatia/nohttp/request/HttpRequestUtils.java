package com.brivatia.nohttp.request;

import android.util.Log;

import com.brivatia.nohttp.bean.RequestBean;
import com.brivatia.nohttp.bean.UploadRequestBean;
import com.brivatia.nohttp.config.RequestConfig;
import com.brivatia.nohttp.constant.PostType;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.nohttp.upload.UploadRequestUtils;
import com.brivatia.nohttp.utils.TransformUtils;
import com.brivatia.sunlogin.constants.Api;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.net.Proxy;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP layer: initialize once with a RequestConfig, then doRealRequest for calls
 * and uploadRequest for uploads. Both send for real (NoHttp stand-in over OkHttp) on a background
 * thread and emit the answer body once; any failure arrives as ApiException (HTTP error:
 * ApiException(httpCode, body); no answer: ApiException(CODE_NET_ERROR, reason)).
 */
public class HttpRequestUtils extends BaseRequest {
    private static final String TAG = "HttpRequestUtils";
    private static volatile RequestConfig requestConfig;
    private static volatile OkHttpClient httpClient;

    /**
     * Keeps the config, loads the server setting (Api.loadServerBase) and sets up the HTTP client
     * with the config's SSL settings.
     */
    public static void initialize(RequestConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config == null");
        }
        requestConfig = config;
        Api.loadServerBase(config.getContext());
        httpClient = buildClient(config);
        NoHttp.initialize(config.getContext(), httpClient);
    }

    /**
     * The client built from the config (SSL, proxy); a plain client before initialize. For transfers
     * that stream to disk (DownloadUtils).
     */
    public static OkHttpClient getHttpClient() {
        OkHttpClient client = httpClient;
        if (client == null) {
            synchronized (HttpRequestUtils.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
                client = httpClient;
            }
        }
        return client;
    }

    public static RequestConfig getRequestConfig() {
        return requestConfig;
    }

    private static OkHttpClient buildClient(RequestConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (config.getSSLSocketFactory() != null) {
            X509TrustManager trustManager = platformTrustManager();
            if (trustManager != null) {
                builder.sslSocketFactory(config.getSSLSocketFactory(), trustManager);
            }
        }
        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }
        if (!config.isSupportProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        return builder.build();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "no platform trust manager: " + e.getMessage());
        }
        return null;
    }

    private static RequestConfig requireConfig() {
        RequestConfig config = requestConfig;
        if (config == null) {
            throw new IllegalStateException("config is not initialize");
        }
        return config;
    }

    /**
     * Sends the call described by the bean. Runs on the io scheduler; cancelling the subscription
     * aborts the call. Emits the answer body (as T) then completes, or fails with ApiException.
     */
    @SuppressWarnings("unchecked")
    public static <T> Flowable<T> doRealRequest(final RequestBean<T> requestBean) {
        return Flowable.<T>create(emitter -> {
            RequestConfig config = requireConfig();
            Request<String> request = buildRequest(requestBean, config);
            emitter.setCancellable(request::cancel);
            if (config.isPrintLog()) {
                Log.i(config.getLogTag(), " messageWhat " + requestBean.getMessageWhat()
                        + "\n requestUrl  " + request.getUrl()
                        + "\n method      " + request.getRequestMethod()
                        + "\n body        " + requestBean.getRequestBody());
            }
            Response<String> response = NoHttp.startRequestSync(request);
            if (emitter.isCancelled()) {
                return;
            }
            if (config.isPrintLog()) {
                Log.i(config.getLogTag(), " messageWhat " + requestBean.getMessageWhat()
                        + "\n responseCode " + response.responseCode()
                        + "\n response     " + (response.isSucceed() ? response.get() : response.getException()));
            }
            if (response.isSucceed()) {
                emitter.onNext((T) response.get());
                emitter.onComplete();
            } else {
                emitter.onError(toApiException(response));
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Uploads with the config given to initialize; see UploadRequestUtils.uploadFile.
     */
    public static Flowable<String> uploadRequest(UploadRequestBean uploadRequestBean) {
        return UploadRequestUtils.uploadFile(uploadRequestBean, requireConfig());
    }

    private static Request<String> buildRequest(RequestBean<?> bean, RequestConfig config) {
        Request<String> request = NoHttp.createStringRequest(buildUrl(bean, config),
                TransformUtils.transFormRequestMethod(bean.getRequestMethod()));
        if (!config.isSupportProxy()) {
            request.setProxy(Proxy.NO_PROXY);
        }
        request.setCacheMode(TransformUtils.transFormRequestCacheMode(bean.getCacheMode()));
        buildPriority(request, bean);
        buildHeader(request, bean, config);
        buildParams(request, bean);
        buildTimeOut(request, bean);
        buildSSLFactory(bean, request, config);
        if (bean.getRequestBody() != null) {
            String contentType = bean.getPostType() == PostType.JSON ? "application/json; charset=utf-8"
                    : "application/x-www-form-urlencoded; charset=utf-8";
            request.setDefineRequestBody(bean.getRequestBody(), contentType);
        }
        request.setCancelSign(bean.getMessageWhat());
        return request;
    }

    /**
     * Answer with a non-2xx status: ApiException(status, body). No answer: ApiException(CODE_NET_ERROR,
     * reason). An answer that could not be read: ApiException(status, reason).
     */
    public static ApiException toApiException(Response<?> response) {
        Exception exception = response.getException();
        if (exception instanceof ApiException) {
            return (ApiException) exception;
        }
        if (exception instanceof ServerError) {
            return new ApiException(((ServerError) exception).getResponseCode(), exception.getMessage(), exception);
        }
        String message = exception == null ? "" : exception.getMessage() != null ? exception.getMessage()
                : exception.getClass().getSimpleName();
        if (response.getHeaders() == null) {
            return new ApiException(ApiException.CODE_NET_ERROR, message, exception);
        }
        return new ApiException(response.responseCode(), message, exception);
    }
}
