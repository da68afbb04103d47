package com.brivatia.nohttp.utils;

import com.brivatia.nohttp.constant.CacheMode;
import com.brivatia.nohttp.constant.Priority;
import com.brivatia.nohttp.constant.RequestMethod;

/**
 * Maps this layer's constants onto the HTTP library's (NoHttp) ones.
 */
public class TransformUtils {

    public static com.yanzhenjie.nohttp.RequestMethod transFormRequestMethod(RequestMethod method) {
        if (method == null) {
            return com.yanzhenjie.nohttp.RequestMethod.GET;
        }
        switch (method) {
            case POST:
                return com.yanzhenjie.nohttp.RequestMethod.POST;
            case PUT:
                return com.yanzhenjie.nohttp.RequestMethod.PUT;
            case DELETE:
                return com.yanzhenjie.nohttp.RequestMethod.DELETE;
            case HEAD:
                return com.yanzhenjie.nohttp.RequestMethod.HEAD;
            case PATCH:
                return com.yanzhenjie.nohttp.RequestMethod.PATCH;
            case OPTIONS:
                return com.yanzhenjie.nohttp.RequestMethod.OPTIONS;
            case GET:
            default:
                return com.yanzhenjie.nohttp.RequestMethod.GET;
        }
    }

    public static com.yanzhenjie.nohttp.rest.CacheMode transFormRequestCacheMode(CacheMode cacheMode) {
        if (cacheMode == null) {
            return com.yanzhenjie.nohttp.rest.CacheMode.ONLY_REQUEST_NETWORK;
        }
        switch (cacheMode) {
            case DEFAULT:
                return com.yanzhenjie.nohttp.rest.CacheMode.DEFAULT;
            case REQUEST_NETWORK_FAILED_READ_CACHE:
                return com.yanzhenjie.nohttp.rest.CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
            case IF_NONE_CACHE_REQUEST_NETWORK:
                return com.yanzhenjie.nohttp.rest.CacheMode.IF_NONE_CACHE_REQUEST_NETWORK;
            case ONLY_READ_CACHE:
                return com.yanzhenjie.nohttp.rest.CacheMode.ONLY_READ_CACHE;
            case ONLY_REQUEST_NETWORK:
            default:
                return com.yanzhenjie.nohttp.rest.CacheMode.ONLY_REQUEST_NETWORK;
        }
    }

    public static com.yanzhenjie.nohttp.Priority transFormPriority(Priority priority) {
        if (priority == null) {
            return com.yanzhenjie.nohttp.Priority.DEFAULT;
        }
        return com.yanzhenjie.nohttp.Priority.valueOf(priority.name());
    }
}
