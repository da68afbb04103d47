// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): everything a request carries
// (url, method, headers, params and file parts, a defined body, connection settings, cancel sign,
// redirect handler). NoHttp.startRequestSync sends it through OkHttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.CacheMode;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract class BasicRequest<T extends BasicRequest<T>> {
    private final String url;
    private final RequestMethod requestMethod;
    private final Headers headers = new Headers();
    /** Values are String or BasicBinary; insertion order is the order sent. */
    private final Map<String, List<Object>> params = new LinkedHashMap<>();
    private String definedBody;
    private String definedContentType;
    private Proxy proxy;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile okhttp3.Call call;
    private RedirectHandler redirectHandler;
    private Priority priority = Priority.DEFAULT;
    private CacheMode cacheMode = CacheMode.DEFAULT;

    protected BasicRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod == null ? RequestMethod.GET : requestMethod;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public T addHeader(String name, String value) {
        headers.add(name, value);
        return self();
    }

    public T setHeader(String name, String value) {
        headers.set(name, value);
        return self();
    }

    public T removeHeader(String name) {
        headers.remove(name);
        return self();
    }

    public Headers getHeaders() {
        return headers;
    }

    private void addParam(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        List<Object> list = params.get(key);
        if (list == null) {
            list = new ArrayList<>();
            params.put(key, list);
        }
        list.add(value);
    }

    public T add(String key, String value) {
        addParam(key, value);
        return self();
    }

    public T add(String key, int value) {
        addParam(key, String.valueOf(value));
        return self();
    }

    public T add(String key, long value) {
        addParam(key, String.valueOf(value));
        return self();
    }

    public T add(String key, boolean value) {
        addParam(key, String.valueOf(value));
        return self();
    }

    public T add(String key, BasicBinary binary) {
        addParam(key, binary);
        return self();
    }

    public Map<String, List<Object>> getParams() {
        return Collections.unmodifiableMap(params);
    }

    /** True when at least one param is a file part, so the body is sent as multipart/form-data. */
    public boolean hasBinary() {
        for (List<Object> values : params.values()) {
            for (Object value : values) {
                if (value instanceof BasicBinary) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A body sent as is; params then travel in the query string. */
    public T setDefineRequestBody(String body, String contentType) {
        this.definedBody = body;
        this.definedContentType = contentType;
        return self();
    }

    public T setDefineRequestBodyForJson(String json) {
        return setDefineRequestBody(json, "application/json; charset=utf-8");
    }

    public String getDefineRequestBody() {
        return definedBody;
    }

    public String getDefineRequestBodyContentType() {
        return definedContentType;
    }

    public T setProxy(Proxy proxy) {
        this.proxy = proxy;
        return self();
    }

    public Proxy getProxy() {
        return proxy;
    }

    public T setSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
        return self();
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public T setHostnameVerifier(HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
        return self();
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /** Milliseconds; values of 0 or less keep the current setting. */
    public T setConnectTimeout(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        return self();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** Milliseconds; values of 0 or less keep the current setting. */
    public T setReadTimeout(int readTimeout) {
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
        return self();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public T setCancelSign(Object sign) {
        this.cancelSign = sign;
        return self();
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    /** Cancels when the sign equals this request's cancel sign. */
    public void cancelBySign(Object sign) {
        if (cancelSign != null && cancelSign.equals(sign)) {
            cancel();
        }
    }

    /** Stops the request: a call on the wire is aborted and file parts stop writing. */
    public void cancel() {
        canceled = true;
        okhttp3.Call current = call;
        if (current != null) {
            current.cancel();
        }
        for (List<Object> values : params.values()) {
            for (Object value : values) {
                if (value instanceof BasicBinary) {
                    ((BasicBinary) value).cancel();
                }
            }
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Used by NoHttp while the request is on the wire, so cancel() can abort it. */
    void attachCall(okhttp3.Call call) {
        this.call = call;
        if (canceled && call != null) {
            call.cancel();
        }
    }

    public T setRedirectHandler(RedirectHandler handler) {
        this.redirectHandler = handler;
        return self();
    }

    public RedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public T setPriority(Priority priority) {
        this.priority = priority == null ? Priority.DEFAULT : priority;
        return self();
    }

    public Priority getPriority() {
        return priority;
    }

    public T setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode == null ? CacheMode.DEFAULT : cacheMode;
        return self();
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }
}
