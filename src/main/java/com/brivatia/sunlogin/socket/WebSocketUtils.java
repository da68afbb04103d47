/*
 * Static helpers for the socket's HTTP setup and upkeep. They fetch a client id and secret, turn a
 * server-address response into a WssLoginInfo, bind or unbind this device for the stored client
 * id, and change the OkHttp ping interval of an open socket. Requests come from WebSocketRequest
 * as Flowables. The fetch and parse helpers return them with retry added, while the bind and
 * unbind helpers subscribe at once and only log the outcome. Client state is read from the
 * WebSocketStore singleton, and the bind and unbind helpers return null when it holds no client
 * id.
 */
package com.brivatia.sunlogin.socket;

import android.os.Build;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.RetryConnect;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.socket.bean.ClientInfo;
import com.brivatia.sunlogin.socket.bean.WssLoginInfo;
import com.brivatia.sunlogin.socket.constant.WebSocketDao;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketUtils {

    private final static String CLASS_FORMAT = "[WebSocketManager]";
    private static final String TAG = "WebSocketManager";

    /**
     * Maps the client-id response JSON into a map keyed by the client id and secret field names,
     * and retries a failed request through RetryConnect(2, 1000).
     */
    public static Flowable<HashMap<String, String>> getClientInfo() {
        return WebSocketRequest.getWebSocketClientId()
                .map(json -> JSONUtils.parseJSONSimple(json,
                        WebSocketDao.CONSTANT_INFO.CLIENT_ID, WebSocketDao.CONSTANT_INFO.SECRET))
                .retryWhen(new RetryConnect(2, 1000));
    }

    /**
     * The flatMap sits before retryWhen, so a parse failure turned into an ApiException goes
     * through the same retry policy as a failed request.
     */
    public static Flowable<WssLoginInfo> requestWssServer(String clientId, String secret) {
        return WebSocketRequest.requestWssServer(clientId, secret)
                .flatMap(WebSocketUtils::parseWssLoginInfo)
                .retryWhen(new RetryConnect(2, 1000));
    }

    public static Flowable<ClientInfo> getClientInfoRequest() {
        // When the store asks for a new client id, one is fetched and parsed, and the terminal is
        // bound after it is emitted; otherwise the stored ClientInfo is emitted with no network
        // call.
        if (WebSocketStore.getInstance().isRequestClientId()) {
            return WebSocketUtils.getClientInfo()
                    .flatMap(datas -> {
                        ClientInfo clientInfo = WebSocketStore.getInstance().parseClientId(datas);
                        // A null result from the store becomes the shared parse-error ApiException
                        // instead of an emitted item.
                        if (clientInfo == null) {
                            return error();
                        }
                        return Flowable.just(clientInfo);
                    })
                    .doAfterNext(clientInfo -> bindRequest());
        } else {
            return Flowable.just(WebSocketStore.getInstance().getClientInfo());
        }
    }

    public static Disposable bindRequest() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        // 获得本机识别号
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        // 获得设备唯一标识
        String uniqueId = DeviceInfoUtils.getDeviceUniqueId(ContextHolder.getContext());
        // Binding needs a stored client id, a remote id and a customize key; if any is missing,
        // nothing is sent and null is returned, so callers must null-check the Disposable.
        if (clientInfo == null || TextUtils.isEmpty(clientInfo.getClientId())
                || TextUtils.isEmpty(hostInfo.getRemoteId()) || TextUtils.isEmpty(Customization.getInstance().getCustomizeKey())) {
            return null;
        }
        // Sends the device id, the brand and model string, the client id, the remote id and the
        // key, retrying through RetryConnect(1, 1500); success and failure are only logged.
        return WebSocketRequest.requestBindTerminal(uniqueId, getPhoneInfo(), clientInfo.getClientId(),
                hostInfo.getRemoteId(), Customization.getInstance().getCustomizeKey())
                .retryWhen(new RetryConnect(1, 1500))
                .subscribe(s -> LogUtil.i(TAG, CLASS_FORMAT + " bindRequest result" + s),
                        throwable -> LogUtil.i(TAG, CLASS_FORMAT + " bindRequest throwable" + throwable.getMessage()));
    }

    public static Disposable unBindRequest() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        // No request is made when no client id is stored, and the null return must be handled by
        // the caller.
        if (clientInfo == null || TextUtils.isEmpty(clientInfo.getClientId())) {
            return null;
        } else {
            return WebSocketRequest.requestUnBindTerminal(clientInfo.getClientId())
                    .subscribe(s -> LogUtil.i(TAG, CLASS_FORMAT + " unBindRequest result" + s),
                            throwable -> LogUtil.i(TAG, CLASS_FORMAT + " unBindRequest throwable" + throwable.getMessage()));
        }
    }

    /**
     * Uses the same guard as unBindRequest but returns the Flowable without subscribing, so the
     * caller decides when the unbind runs and must handle a null return.
     */
    public static Flowable<String> unBindRequestWithFlowable() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        if (clientInfo == null || TextUtils.isEmpty(clientInfo.getClientId())) {
            return null;
        } else {
            return WebSocketRequest.requestUnBindTerminal(clientInfo.getClientId());
        }
    }

    public static String getClientId() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        // Falls back to an empty string, never null, when no client id is stored; the value is
        // logged on each call.
        String clientId = "";
        if (clientInfo != null && !TextUtils.isEmpty(clientInfo.getClientId())){
            clientId = clientInfo.getClientId();
        }
        LogUtil.i("SunloginClient", "getClientID >>> " + clientId);
        return clientId;
    }

    /**
     * Expects JSON like {"endpoint":..., "client_auth":{"client_id":..., "auth":...,
     * "expire_ttl":...}}; a missing key or wrong type throws JSONException, which, like an empty
     * response, yields the parse-error Flowable instead of throwing.
     */
    private static Flowable<WssLoginInfo> parseWssLoginInfo(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String endPoint = jsonObject.getString("endpoint");
                JSONObject clientAuthJson = jsonObject.getJSONObject("client_auth");
                String clientId = clientAuthJson.getString("client_id");
                String auth = clientAuthJson.getString("auth");
                long expireTtl = clientAuthJson.getLong("expire_ttl");
                WssLoginInfo wssLoginInfo = new WssLoginInfo();
                wssLoginInfo.setEndpoint(endPoint);
                wssLoginInfo.setClientId(clientId);
                wssLoginInfo.setAuth(auth);
                wssLoginInfo.setExpireTTl(expireTtl);
                return Flowable.just(wssLoginInfo);
            } catch (JSONException e) {
                return error();
            }
        } else {
            return error();
        }
    }

    /**
     * Generic so it can stand in for a Flowable of any item type inside flatMap; the code and
     * message come from WebSocketDao.
     */
    private static <T> Flowable<T> error() {
        return Flowable.error(new ApiException(WebSocketDao.CONSTANT_INFO.PARSE_JSON_ERROR_CODE, WebSocketDao.CONSTANT_INFO.PARSE_JSON_ERROR_MSG));
    }

    public static boolean checkServerUri(String uri) {
        if (uri.regionMatches(
                true, 0, "ws:", 0, 3)) {
            return false;
        } else return uri.regionMatches(true, 0, "wss:", 0, 4);
    }

    /**
     *
     * @return 获取手机设别品牌+型号信息
     */
    public static String getPhoneInfo() {
        String model = android.os.Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        return manufacturer + " " + model;
    }

    /**
     * Swaps the ping schedule of a live OkHttp socket by reflection. It reads RealWebSocket's
     * private executor, builds a new PingRunnable bound to this socket, schedules it at the new
     * rate on a fresh single-thread executor, installs that executor and shuts the old one down.
     * It depends on OkHttp's internal class, field and inner-class names, and any exception is
     * caught and only logged.
     */
    public static void setPingInterval(long interval, TimeUnit unit, OkHttpClient mClient, WebSocket mWebSocket) {
        try {
            Class<?> RealWebSocket = Class.forName("okhttp3.internal.ws.RealWebSocket");
            // 检查当前的间隔时间是否一致
            long pingInterval = Util.checkDuration("interval", interval, unit);
            // 动态获取当前的时间间隔
            long lastPingMis = mClient != null ? mClient.pingIntervalMillis() : 0;
            // 如果一致不执行操作
            if (pingInterval == lastPingMis) {
                // For example, an interval of 10 with SECONDS gives 10000, which equals a client
                // built with a 10000 ms ping interval, so nothing changes; a null client counts as
                // 0.
                return;
            }

            // 获取scheduledExecutorService变量名称，意图是取消掉当前所设置的时间间隔
            Field executorField = RealWebSocket.getDeclaredField("executor");
            executorField.setAccessible(true);
            ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) executorField.get(mWebSocket);
            // 在创建ping线程时会开启ping任务并将间隔时间绑定，现将所有的ws间隔任务取消
            Class<?>[] declaredClasses = RealWebSocket.getDeclaredClasses();
            for (Class<?> cls : declaredClasses) {
                if ("PingRunnable".equals(cls.getSimpleName())) {
                    Constructor<?> pingConstructor = cls.getDeclaredConstructor(RealWebSocket);
                    pingConstructor.setAccessible(true);
                    Object pingRunnable = pingConstructor.newInstance(mWebSocket);
                    // The thread factory makes non-daemon threads named ws-ping, and the first
                    // ping fires after one full interval.
                    ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, Util.threadFactory("ws-ping", false));
                    executor.scheduleAtFixedRate(
                            (Runnable) pingRunnable,
                            interval,
                            interval,
                            unit);
                    // The new executor is installed before the old one is shut down, so the field
                    // never holds a shut-down executor.
                    executorField.set(mWebSocket, executor);
                    // 释放掉当前所有的任务
                    scheduledExecutorService.shutdown();
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "setPingInterval fail error " + e.getMessage());
        }
    }

}
