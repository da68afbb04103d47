/*
 * Builds OkHttp GET and POST requests and runs them as RxJava Flowables that emit the response
 * body as one string. Cookies that responses set arrive through LocalCookieJar and are merged per
 * host into one shared synchronized map. That map supplies cookies to later requests and backs the
 * getCookie, getCID and getSID readers. Clients are built with automatic redirects off, so
 * sendRequestBind follows a single redirect by hand from the Location header. The latest call is
 * kept in a static field so cancelRequest can cancel it, and any non-2xx answer becomes an
 * ApiException error.
 */
package com.brivatia.sunlogin.util.okhttp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.util.AppHelper;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SSLContextUtil;
import com.brivatia.sunlogin.util.UIUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

public class OKHttpRequestUtils {

    private static final String TAG = AppHelper.getTag();

    /**
     * Each send overwrites this field, including the redirect follow-up, so only the most recent
     * call across all requests can be reached here.
     */
    private static Call mCall;
    /**
     * Every client from buildOKHttpClientBuild shares this jar, so all of them read and write
     * cookiesMap.
     */
    private static LocalCookieJar cookieJar = new LocalCookieJar();
    /**
     * Keyed by host alone, so path and port do not separate cookies; single get and put calls are
     * atomic, and saveCookie locks the map for its read-merge-write.
     */
    private static final Map<String, List<Cookie>> cookiesMap = Collections.synchronizedMap(new HashMap<>());
    private static final String SUCCESS = "0";
    private static final String MEDIA_TYPE_JSON = "application/json";

    /**
     * Merges by cookie name: stored cookies go in first and incoming ones overwrite any with the
     * same name. For example, stored A=1,B=2 plus incoming B=3,C=4 gives A=1,B=3,C=4. If an
     * exception occurs, such as from a null list, it is logged and the host's entry stays as it
     * was.
     */
    public static void saveCookie(URI uri, List<Cookie> cookies) {
        try {
            String host = uri.getHost();
            LogUtil.i(TAG, "[saveCookie] saveCookie host" + host);

            // The lock keeps two responses for the same host from each reading the old list and
            // losing the other's cookies.
            synchronized (cookiesMap) {
                Map<String, Cookie> storedTokenMap = null;
                if (cookiesMap != null) {
                    List<Cookie> exitCookies = cookiesMap.get(host);
                    storedTokenMap = new ArrayMap<>();
                    if (exitCookies != null && exitCookies.size() > 0) {
                        for (Cookie cookie : exitCookies) {
                            storedTokenMap.put(cookie.name(), cookie);
                        }
                    }
                    for (Cookie cookie : cookies) {
                        // new cookies replace stored ones with the same name
                        storedTokenMap.put(cookie.name(), cookie);
                    }
                    List<Cookie> newExistCookies = new ArrayList<>();
                    for (Map.Entry<String, Cookie> csrfToken : storedTokenMap.entrySet()) {
                        newExistCookies.add(csrfToken.getValue());
                    }
                    cookiesMap.put(host, newExistCookies);
                } else {
                    cookiesMap.put(host, cookies);
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "saveCookie fail" + e.getMessage());
        }

    }

    /**
     * Looks up the host's cookies and returns the value of the first one whose name matches
     * ignoring case. It returns "" when the host has no cookies, when nothing matches, or when any
     * exception occurs.
     */
    public static String getCookie(String uri, String name) {
        try {
            LogUtil.i(TAG, "[saveCookie] saveCookie uri" + uri);
            Uri mUri = Uri.parse(uri);
            List<Cookie> cookies = cookiesMap.get(mUri.getHost());
            if (cookies != null && cookies.size() > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie.name().equalsIgnoreCase(name)) {
                        return cookie.value();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getCID fail" + e.getMessage());
        }
        return "";
    }

    /**
     * Joins every cookie of the host as "name=value;", for example "CID=abc;SID=xyz;", and returns
     * "" when there are none. Nothing here is caught, so a parse failure reaches the caller.
     */
    public static String getCookie(String uri) {
        Uri mUri = Uri.parse(uri);
        List<Cookie> cookies = cookiesMap.get(mUri.getHost());
        StringBuilder builder = new StringBuilder();
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                builder.append(cookie.name()).append("=").append(cookie.value()).append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Returns a ready "CID=<value>;" fragment or "". Because the lookup ignores case, a cookie
     * named "cid" also matches, but the prefix is always "CID".
     */
    public static String getCID(String uri) {
        String cid = getCookie(uri, "CID");
        if (TextUtils.isEmpty(cid)) {
            return "";
        } else {
            return "CID=" + cid + ";";
        }
    }

    public static String getSID(String uri) {
        String sid = getCookie(uri, "SID");
        if (TextUtils.isEmpty(sid)) {
            return "";
        } else {
            return "SID=" + sid + ";";
        }
    }

    /**
     * The jar reads this same map, so requests after this call send no stored cookies.
     */
    public static void clearCookie() {
        cookiesMap.clear();
    }

    public static CookieJar getCookieManager() {
        if (null == cookieJar) {
            cookieJar = new LocalCookieJar();
        }
        return cookieJar;
    }

    /**
     * Each call creates a new client builder with 30 second connect and read timeouts. With
     * redirects off, a 3xx comes back as a response for sendRequestBind to handle.
     */
    public static OkHttpClient.Builder buildOKHttpClientBuild() {
        return new OkHttpClient()
                .newBuilder()
                .followRedirects(false)
                .sslSocketFactory(SSLContextUtil.getSSlContext().getSocketFactory())
                .hostnameVerifier(SSLContextUtil.getHostnameVerifier())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(getCookieManager());
    }

    public static Request.Builder getRequestBuild(String url) {
        return new Request.Builder()
                .url(url)
                .header("User-Agent", UIUtils.getUserAgent());
    }

    public static Request buildGetOKHttpRequest(String strUrl) {
        return getRequestBuild(strUrl)
                .get()
                .build();
    }

    public static Request buildGetOKHttpRequest(String strUrl, Map<String, String> params) {
        StringBuilder mUrl = new StringBuilder(strUrl);
        buildUrl(strUrl, mUrl, params);
        return getRequestBuild(mUrl.toString())
                .get()
                .build();
    }

    private static void buildUrl(String strUrl, StringBuilder mUrl, Map<String, String> params) {
        StringBuilder urlBuilder = buildCommonParams(params);
        if (urlBuilder.length() <= 0) {
            return;
        }
        if (strUrl.contains("?") && strUrl.contains("=")) {
            mUrl.append("&");
        } else if (!strUrl.endsWith("?")) {
            mUrl.append("?");
        }
        mUrl.append(urlBuilder);
    }

    /**
     * Skips null or empty keys and writes keys as given, with values UTF-8 encoded. Each pair gets
     * a leading "&", and the first one is removed at the end.
     */
    private static StringBuilder buildCommonParams(Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = params.get(key);
            urlBuilder.append("&");
            urlBuilder.append(key);
            urlBuilder.append("=");
            try {
                urlBuilder.append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                urlBuilder.append(value);
            }
        }
        if (urlBuilder.length() > 0) {
            urlBuilder.deleteCharAt(0);
        }
        return urlBuilder;
    }


    public static Request buildPostOkHttpRequest(String strUrl, RequestBody body) {
        return getRequestBuild(strUrl)
                .post(body)
                .build();
    }

    /**
     * FormBody encodes names and values itself, and fields follow the map's iteration order.
     */
    public static RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            bodyBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        return bodyBuilder
                .build();
    }

    /**
     * When the media type has no charset, OkHttp encodes the string as UTF-8.
     */
    public static RequestBody buildJSONBody(String jsonContent) {
        return RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), jsonContent);
    }

    /**
     * Each call uses a fresh client builder.
     */
    public static Flowable<String> doRealRequest(Request request) {
        return doRealRequest(request, buildOKHttpClientBuild());
    }

    /**
     * Deferring means nothing is sent until subscription, and every subscription calls
     * sendRequestBind again, making a new call.
     */
    public static Flowable<String> doRealRequest(Request request, OkHttpClient.Builder builder) {
        Flowable<Boolean> flowableBoolean =
                Flowable.defer(() -> Flowable.just(true));

        Flowable<String> flowableHttp =
                flowableBoolean.flatMap(aBoolean -> sendRequestBind(request, builder));

        return doRetryRequest(builder, flowableHttp);
    }

    /**
     * Every error is mapped back to Flowable.error with the same throwable, which ends the stream
     * with that error instead of resubscribing.
     */
    private static <T> Flowable<T> doRetryRequest(OkHttpClient.Builder builder, Flowable<T> flowableHttpRequest) {
        return flowableHttpRequest.retryWhen(new Function<Flowable<Throwable>, Publisher<Boolean>>() {
            private int mRetryCount = 0;

            @Override
            public Publisher<Boolean> apply(Flowable<Throwable> objectFlowable) {
                return objectFlowable.flatMap(throwable -> {
                    if (mRetryCount > 0) {
                        return Flowable.error(throwable);
                    } else {
                        return Flowable.error(throwable);
                    }
                });
            }
        });
    }


    /**
     * The client is built from the builder at subscription time and the call runs asynchronously,
     * so the callbacks run on an OkHttp thread. The Flowable emits at most one string.
     */
    private static Flowable<String> sendRequestBind(Request request, OkHttpClient.Builder builder) {
        return Flowable.create(emitter -> {
            OkHttpClient okHttpClient = builder.build();
            mCall = okHttpClient.newCall(request);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The cancellation check keeps an error from being sent to a subscriber that
                    // has already gone; RxJava would otherwise pass it to its global error
                    // handler.
                    if (!emitter.isCancelled()) {
                        emitter.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only one redirect is followed, synchronously on the callback thread. If the
                    // follow-up is itself a 3xx, it is not in the 200-299 range, so
                    // handleResponseResult turns it into an ApiException.
                    if (response.isRedirect()) {// redirects are not followed automatically; request the Location URL
                        LogUtil.i(AppHelper.getTag(), "request url " + response.request().url().host());
                        String location = response.header("Location");
                        HttpUrl redirectUrl = location != null ? response.request().url().resolve(location) : null;
                        // The follow-up is a plain GET without the original headers or body,
                        // though the client's jar still adds cookies.
                        Request newRequest = new Request.Builder()
                                .url(redirectUrl != null ? redirectUrl : response.request().url())
                                .build();
                        // The redirect response is closed before the next call so its connection
                        // is released.
                        response.close();
                        // The field is updated so cancelRequest reaches the follow-up call.
                        mCall = okHttpClient.newCall(newRequest);
                        try {
                            handleResponseResult(mCall.execute(), emitter);
                        } catch (IOException e) {
                            if (!emitter.isCancelled()) {
                                emitter.onError(e);
                            }
                        }
                    } else {
                        handleResponseResult(response, emitter);
                    }
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * A 2xx response with an active subscriber has its body emitted once and then completes, and a
     * null body emits "". Anything else is closed, and an error carrying the HTTP code and message
     * is sent if the subscriber is still there.
     */
    private static void handleResponseResult(Response response, FlowableEmitter<String> emitter) {
        if (response.isSuccessful() && !emitter.isCancelled()) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    String result = body.string();
                    // string() reads the whole body into memory and closes it.
                    LogUtil.i(AppHelper.getTag(), "request url " + response.request().url().host() + "\n statusCode" + response.code());
                    emitter.onNext(result);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            } else {
                emitter.onNext("");
                emitter.onComplete();
            }
        } else {
            // Closing also covers a 2xx that arrives after the subscriber cancelled, so that
            // response is released without emitting.
            response.close();
            if (!emitter.isCancelled()) {
                LogUtil.i(AppHelper.getTag(), "request url " + response.request().url().host() + "\n statusCode" + response.code());
                emitter.onError(new ApiException(response.code(), response.message()));
            }
        }
    }

    /**
     * Saves cookies through saveCookie and loads them by exact host match, returning an empty list
     * for an unknown host.
     */
    public static class LocalCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            saveCookie(url.uri(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            if (cookiesMap != null) {
                List<Cookie> cookies = cookiesMap.get(url.host());
                return cookies != null ? cookies : new ArrayList<>();
            }
            return new ArrayList<>();
        }
    }


    /**
     * Only the call in mCall is cancelled, and other in-flight requests keep running. A cancelled
     * call reports an IOException to its callback, which reaches the subscriber as an error unless
     * it has already cancelled.
     */
    public static void cancelRequest() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

}
