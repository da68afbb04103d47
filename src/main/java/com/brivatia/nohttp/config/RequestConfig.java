package com.brivatia.nohttp.config;

import android.content.Context;

import com.brivatia.nohttp.interceptor.PrivatizationInterceptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Settings of the HTTP layer, built once at start-up (AppHelper.initHttp) and handed to
 * HttpRequestUtils.initialize. Immutable once built.
 */
public class RequestConfig {
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    private final Context context;
    private final String logTag;
    private final boolean printLog;
    private final String userAgent;
    private final SSLContext sslContext;
    private final HostnameVerifier hostnameVerifier;
    private final SSLSocketFactory sslSocketFactory;
    private final PrivatizationInterceptor privatizationInterceptor;
    private final Map<String, String> headers;
    private final boolean supportProxy;
    private final int connectTimeout;
    private final int readTimeout;

    private RequestConfig(Builder builder) {
        context = builder.context;
        logTag = builder.logTag;
        printLog = builder.printLog;
        userAgent = builder.userAgent;
        sslContext = builder.sslContext;
        hostnameVerifier = builder.hostnameVerifier;
        sslSocketFactory = builder.sslSocketFactory != null ? builder.sslSocketFactory
                : builder.sslContext != null ? builder.sslContext.getSocketFactory() : null;
        privatizationInterceptor = builder.privatizationInterceptor;
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        supportProxy = builder.supportProxy;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getLogTag() {
        return logTag;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public PrivatizationInterceptor getPrivatizationInterceptor() {
        return privatizationInterceptor;
    }

    /**
     * Headers sent with every request (a request's own header of the same name wins).
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * false: requests connect directly and ignore any system proxy.
     */
    public boolean isSupportProxy() {
        return supportProxy;
    }

    /** Milliseconds. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** Milliseconds. */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Applies the privatization hook (if any) to a URL.
     */
    public String privatizationUrl(String url) {
        if (privatizationInterceptor == null || url == null) {
            return url;
        }
        String changed = privatizationInterceptor.privatizationInterceptor(url);
        return changed == null ? url : changed;
    }

    public static class Builder {
        private final Context context;
        private String logTag = "HttpRequest";
        private boolean printLog;
        private String userAgent;
        private SSLContext sslContext;
        private HostnameVerifier hostnameVerifier;
        private SSLSocketFactory sslSocketFactory;
        private PrivatizationInterceptor privatizationInterceptor;
        private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        private boolean supportProxy = true;
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int readTimeout = DEFAULT_TIMEOUT;

        private Builder(Context context) {
            this.context = context == null ? null
                    : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder sslContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder builderPrivatizationInterceptor(PrivatizationInterceptor interceptor) {
            this.privatizationInterceptor = interceptor;
            return this;
        }

        public Builder addHeader(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public Builder supportProxy(boolean supportProxy) {
            this.supportProxy = supportProxy;
            return this;
        }

        public Builder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
