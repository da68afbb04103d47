package com.brivatia.nohttp.request;

import com.brivatia.nohttp.bean.BaseRequestBean;
import com.brivatia.nohttp.config.RequestConfig;
import com.brivatia.nohttp.utils.TransformUtils;
import com.brivatia.sunlogin.constants.Api;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.Map;

/**
 * Turns a request bean plus the RequestConfig into an HTTP library request, one part at a time
 * (URL, headers, params, timeouts, priority, SSL). Shared by HttpRequestUtils and
 * UploadRequestUtils.
 */
public class BaseRequest {

    /**
     * The bean's URL after the privatization hook, then routed by Api.route: hosts the code names
     * (all under the reserved .example domain) go to the one configured server.
     */
    public static String buildUrl(BaseRequestBean<?> bean, RequestConfig config) {
        return Api.route(privatizedUrl(bean, config));
    }

    private static String privatizedUrl(BaseRequestBean<?> bean, RequestConfig config) {
        String url = bean.getRequestUrl();
        return config == null ? url : config.privatizationUrl(url);
    }

    public static void buildPriority(Request<?> request, BaseRequestBean<?> bean) {
        request.setPriority(TransformUtils.transFormPriority(bean.getPriority()));
    }

    /**
     * User agent and common headers of the config first, then the bean's own headers, which win on
     * a name clash. A routed request keeps the host it was addressed to in its Host header.
     */
    public static void buildHeader(Request<?> request, BaseRequestBean<?> bean, RequestConfig config) {
        if (config != null) {
            if (config.getUserAgent() != null) {
                request.setHeader("User-Agent", config.getUserAgent());
            }
            for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : bean.getHeaders().entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }
        String addressedHost = Api.routedHostHeader(privatizedUrl(bean, config));
        if (addressedHost != null) {
            request.setHeader("Host", addressedHost);
        }
    }

    /**
     * Each bean param as a string field (query string for GET, form or multipart field otherwise).
     */
    public static void buildParams(Request<?> request, BaseRequestBean<?> bean) {
        Map<String, Object> params = bean.getParams();
        if (params == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * The bean's timeouts, or the config's where the bean has none.
     */
    public static void buildTimeOut(Request<?> request, BaseRequestBean<?> bean) {
        RequestConfig config = HttpRequestUtils.getRequestConfig();
        int connect = bean.getConnectTimeout() > 0 ? bean.getConnectTimeout()
                : config != null ? config.getConnectTimeout() : 0;
        int read = bean.getReadTimeout() > 0 ? bean.getReadTimeout()
                : config != null ? config.getReadTimeout() : 0;
        request.setConnectTimeout(connect);
        request.setReadTimeout(read);
    }

    public static void buildSSLFactory(BaseRequestBean<?> bean, Request<?> request, RequestConfig config) {
        if (config == null) {
            return;
        }
        if (config.getSSLSocketFactory() != null) {
            request.setSSLSocketFactory(config.getSSLSocketFactory());
        }
        if (config.getHostnameVerifier() != null) {
            request.setHostnameVerifier(config.getHostnameVerifier());
        }
    }
}
