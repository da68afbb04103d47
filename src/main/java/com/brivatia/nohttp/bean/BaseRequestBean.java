package com.brivatia.nohttp.bean;

import com.brivatia.nohttp.constant.CacheMode;
import com.brivatia.nohttp.constant.Priority;
import com.brivatia.nohttp.constant.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every request bean carries: URL, method, message number, headers, params and connection
 * settings. Setters return the concrete bean so calls can be chained.
 *
 * @param <B> the concrete bean type
 */
public abstract class BaseRequestBean<B extends BaseRequestBean<B>> {
    private String requestUrl;
    private RequestMethod requestMethod = RequestMethod.GET;
    /**
     * Number the request is known by in listeners and for cancelling (cancel sign).
     */
    private int messageWhat;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> params;
    private CacheMode cacheMode = CacheMode.ONLY_REQUEST_NETWORK;
    private Priority priority = Priority.DEFAULT;
    /**
     * Milliseconds; 0 keeps the timeouts of RequestConfig.
     */
    private int connectTimeout;
    private int readTimeout;

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public B setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return self();
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public B setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod == null ? RequestMethod.GET : requestMethod;
        return self();
    }

    public int getMessageWhat() {
        return messageWhat;
    }

    public B setMessageWhat(int messageWhat) {
        this.messageWhat = messageWhat;
        return self();
    }

    /**
     * Sets one header; a later call with the same name replaces the value. An empty value is not
     * sent (e.g. Authorization when no one is signed in).
     */
    public B header(String name, String value) {
        if (name != null && value != null && value.length() > 0) {
            headers.put(name, value);
        }
        return self();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Adds one param: query string for GET/HEAD, form field (or multipart field for uploads) otherwise.
     */
    public B param(String key, Object value) {
        if (key != null && value != null) {
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            params.put(key, value);
        }
        return self();
    }

    public B setParams(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                param(entry.getKey(), entry.getValue());
            }
        }
        return self();
    }

    /**
     * null until a param is added.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public B setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode == null ? CacheMode.ONLY_REQUEST_NETWORK : cacheMode;
        return self();
    }

    public Priority getPriority() {
        return priority;
    }

    public B setPriority(Priority priority) {
        this.priority = priority == null ? Priority.DEFAULT : priority;
        return self();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public B setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return self();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public B setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return self();
    }
}
