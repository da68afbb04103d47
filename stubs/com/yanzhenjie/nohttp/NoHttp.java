// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): entry point. Requests are sent for
// real through OkHttp 3 (startRequestSync); redirects go through the request's RedirectHandler.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class NoHttp {
    private static final int MAX_REDIRECTS = 10;
    private static Context sContext;
    private static OkHttpClient sClient;

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * @param client base client (SSL, interceptors...) every request starts from; null gives a plain
     *               OkHttp client.
     */
    public static synchronized void initialize(Context context, OkHttpClient client) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sClient = client;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("NoHttp is not initialized: call NoHttp.initialize(Context)");
        }
        return sContext;
    }

    private static synchronized OkHttpClient baseClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url);
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * Sends the request on the calling thread and waits for the answer. Never throws: failures come
     * back in Response.getException() (IOException for the connection, ServerError for a non-2xx
     * answer, InterruptedIOException when cancelled).
     */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        BasicRequest<?> current = request;
        int redirects = 0;
        while (true) {
            if (current.isCanceled() || request.isCanceled()) {
                return new Response<>(request, null, null, new InterruptedIOException("request canceled"));
            }
            Headers headers;
            byte[] body;
            okhttp3.Response okResponse = null;
            try {
                Call call = clientFor(current).newCall(toOkRequest(current));
                current.attachCall(call);
                if (current != request) {
                    ((BasicRequest<?>) request).attachCall(call);
                }
                okResponse = call.execute();
                headers = toHeaders(okResponse);
                ResponseBody responseBody = okResponse.body();
                body = responseBody == null ? new byte[0] : responseBody.bytes();
            } catch (Exception e) {
                if (current.isCanceled() || request.isCanceled()) {
                    return new Response<>(request, null, null, new InterruptedIOException("request canceled"));
                }
                return new Response<>(request, null, null, e);
            } finally {
                if (okResponse != null) {
                    okResponse.close();
                }
                current.attachCall(null);
            }
            int code = headers.getResponseCode();
            if (code >= 300 && code < 400 && headers.getLocation() != null) {
                RedirectHandler handler = current.getRedirectHandler();
                if (handler == null || !handler.isDisallowedRedirect(headers)) {
                    BasicRequest<?> next = handler != null ? handler.onRedirect(current, headers)
                            : defaultRedirect(current, headers, code);
                    if (next != null && redirects++ < MAX_REDIRECTS) {
                        if (next.getRedirectHandler() == null) {
                            next.setRedirectHandler(handler);
                        }
                        current = next;
                        continue;
                    }
                }
            }
            if (code >= 200 && code < 400) {
                try {
                    return new Response<>(request, headers, request.parseResponse(headers, body), null);
                } catch (Exception e) {
                    return new Response<>(request, headers, null, e);
                }
            }
            return new Response<>(request, headers, null,
                    new ServerError(code, StringRequest.parseResponseString(headers, body)));
        }
    }

    /** Same method (GET after a 303), same headers, no body, towards the Location. */
    private static BasicRequest<?> defaultRedirect(BasicRequest<?> request, Headers headers, int code) {
        RequestMethod method = code == 303 ? RequestMethod.GET : request.getRequestMethod();
        StringRequest next = new StringRequest(headers.getLocation(), method);
        for (String name : request.getHeaders().names()) {
            for (String value : request.getHeaders().getValues(name)) {
                next.addHeader(name, value);
            }
        }
        next.setProxy(request.getProxy());
        next.setSSLSocketFactory(request.getSSLSocketFactory());
        next.setHostnameVerifier(request.getHostnameVerifier());
        next.setCancelSign(request.getCancelSign());
        return next;
    }

    private static OkHttpClient clientFor(BasicRequest<?> request) {
        OkHttpClient.Builder builder = baseClient().newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
        if (request.getProxy() != null) {
            builder.proxy(request.getProxy());
        }
        SSLSocketFactory factory = request.getSSLSocketFactory();
        if (factory != null) {
            X509TrustManager trustManager = platformTrustManager();
            if (trustManager != null) {
                builder.sslSocketFactory(factory, trustManager);
            }
        }
        if (request.getHostnameVerifier() != null) {
            builder.hostnameVerifier(request.getHostnameVerifier());
        }
        return builder.build();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((java.security.KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception ignored) {
            // no platform trust manager: keep the client's own SSL settings
        }
        return null;
    }

    private static okhttp3.Request toOkRequest(BasicRequest<?> request) throws IOException {
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            throw new IOException("invalid url: " + request.getUrl());
        }
        RequestMethod method = request.getRequestMethod();
        boolean bodyMethod = method.allowRequestBody();
        boolean paramsInQuery = !bodyMethod || request.getDefineRequestBody() != null;
        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (paramsInQuery) {
            for (Map.Entry<String, List<Object>> entry : request.getParams().entrySet()) {
                for (Object value : entry.getValue()) {
                    if (value instanceof String) {
                        urlBuilder.addQueryParameter(entry.getKey(), (String) value);
                    }
                }
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        for (String name : request.getHeaders().names()) {
            for (String value : request.getHeaders().getValues(name)) {
                builder.addHeader(name, value);
            }
        }
        RequestBody body = null;
        if (request.getDefineRequestBody() != null) {
            String contentType = request.getDefineRequestBodyContentType();
            body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType),
                    request.getDefineRequestBody());
        } else if (bodyMethod && request.hasBinary()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<Object>> entry : request.getParams().entrySet()) {
                for (Object value : entry.getValue()) {
                    if (value instanceof BasicBinary) {
                        BasicBinary binary = (BasicBinary) value;
                        multipart.addFormDataPart(entry.getKey(), binary.getFileName(), new BinaryBody(binary));
                    } else {
                        multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                    }
                }
            }
            body = multipart.build();
        } else if (bodyMethod && !request.getParams().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<Object>> entry : request.getParams().entrySet()) {
                for (Object value : entry.getValue()) {
                    form.add(entry.getKey(), String.valueOf(value));
                }
            }
            body = form.build();
        } else if (method == RequestMethod.POST || method == RequestMethod.PUT || method == RequestMethod.PATCH) {
            body = RequestBody.create(null, new byte[0]);
        }
        builder.method(method.name(), body);
        return builder.build();
    }

    private static Headers toHeaders(okhttp3.Response response) {
        Headers headers = new Headers();
        okhttp3.Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            headers.add(okHeaders.name(i), okHeaders.value(i));
        }
        String location = response.header("Location");
        if (location != null) {
            HttpUrl resolved = response.request().url().resolve(location);
            if (resolved != null) {
                headers.set(Headers.HEAD_KEY_LOCATION, resolved.toString());
            }
        }
        headers.set(Headers.HEAD_KEY_RESPONSE_CODE, String.valueOf(response.code()));
        return headers;
    }

    /** Streams a file part and lets it report its own progress. */
    private static final class BinaryBody extends RequestBody {
        private final BasicBinary binary;

        BinaryBody(BasicBinary binary) {
            this.binary = binary;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(binary.getMimeType());
        }

        @Override
        public long contentLength() {
            return binary.getBinaryLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            binary.writeTo(sink.outputStream());
            sink.flush();
        }
    }
}
