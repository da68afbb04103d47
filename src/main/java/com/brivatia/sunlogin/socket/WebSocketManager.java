/*
 * Keeps one WebSocket connection alive as a lazily created singleton that also receives network
 * callbacks. connectedWssInfo either reuses stored login info or fetches client info, then WSS
 * server info, records it in WebSocketStore and connects. A failed attempt goes through
 * connectWebSocketFail, which has WebSocketRetryManager read the failure and pick a delay, then
 * schedules a retry. If there is no network, the retry is deferred to onAvailable. The
 * disConnectByPeer flag stops automatic retries after an explicit disconnect. An
 * invalid-authorization loginError forces a fresh info request.
 */
package com.brivatia.sunlogin.socket;

import android.net.ConnectivityManager;
import android.net.Network;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.socket.bean.WssLoginInfo;
import com.brivatia.sunlogin.socket.constant.WebSocketDao;
import com.brivatia.sunlogin.socket.dispatch.WebSocketMQ;
import com.brivatia.sunlogin.socket.interfaces.IHandleMessage;
import com.brivatia.sunlogin.socket.interfaces.IWebSocketConnect;
import com.brivatia.sunlogin.socket.interfaces.IWebSocketHandle;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import okio.ByteString;

/**
 * 请求Wss信息
 * 每次请求信息之前都需要检查本地是否缓存有Wss信息
 * 如果有，使用Wss信息进行连接
 * 如果没有或缓存连接失败，获取clientID后重新请求Wss信息再连接
 */


public class WebSocketManager extends ConnectivityManager.NetworkCallback implements IHandleMessage.INormalMessageHandler {

    private static final String TAG = "SunloginClient";
    private static final String CLASS_FORMAT = "[WebSocketManager]";
    /**
     * retryConnect holds the pending delayed-retry timer and is disposed only in the retry
     * methods. The other three hold in-flight requests, which disposable() cancels.
     */
    private Disposable retryConnect, unBindRequest, bindRequest, connectWss;
    /**
     * Set when an attempt is wanted but no network is active, so that onAvailable performs the
     * retry later.
     */
    private boolean isNeedRetryNetWork;
    /**
     * Set by disConnectWebSocket so that a retry timer or network event firing afterwards does
     * nothing. Cleared again by the next call to connectedWssInfo.
     */
    private boolean disConnectByPeer;
    /**
     * Set when a connection using locally stored login info fails, so the next isUsingWss check
     * requests fresh info instead.
     */
    private boolean useCacheWssFail;
    private boolean isAuthorizationFail;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static WebSocketManager instance;
    private IWebSocketHandle handle;
    private IWebSocketConnect iWebSocketConnect;

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
        // Passes this NetworkCallback to NetWorkUtil so that network availability can reach
        // onAvailable.
        NetWorkUtil.initRequestNetwork(ContextHolder.getContext(), this);
    }


    /**
     * 建立连接之前 一定需要产看是否支持WebSocket，在操作
     */
    public void connectedWssInfo(IWebSocketConnect iWebSocketConnect) {
        if (!isSupportWebSocket()) return;
        // Replaces any earlier callback. bindTerminal passes null, after which connect and failure
        // notifications reach no outside listener.
        this.iWebSocketConnect = iWebSocketConnect;
        if (NetWorkUtil.hasActiveNet(ContextHolder.getContext())) {
            isNeedRetryNetWork = false;
            disConnectByPeer = false;
            // Takes the cached path only when isUsingWss allows it; otherwise it fetches client
            // info and then WSS info.
            if (isUsingWss()) {
                connectWss(WebSocketStore.getInstance().getWssLoginInfo());
            } else {
                // With RxJava's doAfterNext, connectWss receives the fresh info before
                // parseWssLoginInfo stores it. An error from either request reaches
                // connectWebSocketFail with a null response, so only the plain backoff applies.
                connectWss = WebSocketUtils.getClientInfoRequest()
                        .flatMap(clientInfo -> WebSocketUtils.requestWssServer(clientInfo.getClientId(), clientInfo.getSecret()))
                        .doAfterNext(WebSocketStore.getInstance()::parseWssLoginInfo)
                        .subscribe(this::connectWss, throwable -> connectWebSocketFail(throwable, null));
            }
            // Both flags are cleared once an attempt has started, so each steers only the choice
            // made for the next attempt.
            isAuthorizationFail = false;
            useCacheWssFail = false;
        } else {
            isNeedRetryNetWork = true;
            disConnectByPeer = false;
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // Retries only if a retry was deferred for lack of network and no connection already
        // exists.
        if (!isConnectWebSocket() && isNeedRetryNetWork) retryConnect();
    }

    private boolean isUsingWss() {
        // Stored info is reused only if all of these hold: the last failure was not a 404, 401 or
        // 409; the store holds complete, unexpired info; authorization has not failed; and cached
        // info has not already failed.
        return !WebSocketRetryManager.getInstance().isRetryAfterGetWss()
                && WebSocketStore.getInstance().isReUsingWss()
                && !isAuthorizationFail && !useCacheWssFail;
    }

    private void retryConnect() {
        LogUtil.i(TAG, CLASS_FORMAT + "retryConnect");
        // Cancels any pending timer, so a network event and the timer cannot both start an
        // attempt.
        Subscribe.disposable(retryConnect);
        // Does nothing after an explicit disconnect. The attempt reuses the last registered
        // listener.
        if (!disConnectByPeer) connectedWssInfo(iWebSocketConnect);
    }

    private void connectWss(WssLoginInfo wssLoginInfo) {
        // The handler is built once and reused. It reads iWebSocketConnect at event time, so it
        // always reports to the latest listener.
        if (handle == null)
            handle = new IWebSocketHandle() {
                @Override
                public void onConnect(Response response) {
                    LogUtil.i(TAG, CLASS_FORMAT + " onConnect >>>>>>");
                    // A successful connect restarts the backoff, so the next failure waits 5 s
                    // again.
                    WebSocketRetryManager.getInstance().resetRetryInfo();
                    if (iWebSocketConnect != null) iWebSocketConnect.onConnect(response);
                }

                @Override
                public void handleMessage(String text) {
                    WebSocketMQ.getInstance().handleMessage(text);
                }

                @Override
                public void handleMessage(ByteString bytes) {
                    WebSocketMQ.getInstance().handleMessage(bytes);
                }

                @Override
                public void closeWebSocket(int code, String reason) {
                    LogUtil.i(TAG, CLASS_FORMAT + " closeWebSocket >>>>>> code" + code + " reason " + reason);
                }

                @Override
                public void connectFail(Throwable throwable, Response response) {
                    // Retry scheduling runs before the outside listener is told about the failure.
                    connectWebSocketFail(throwable, response);
                    if (iWebSocketConnect != null) iWebSocketConnect.connectFail(throwable, response);
                }
            };
        // Registers this object so that loginError and brokerSession from the message queue land
        // here.
        WebSocketMQ.getInstance().setNormalMessageHandler(this);
        WebSocketClient.getInstance().connect(wssLoginInfo.getEndpoint(), wssLoginInfo.getClientId(), wssLoginInfo.getAuth(), handle);
    }

    private void connectWebSocketFail(Throwable throwable, Response response) {
        LogUtil.i(TAG, CLASS_FORMAT + " connectFail >>>>>> throwable " + throwable.getMessage());
        // If the failed info had been loaded from local storage, the next attempt must fetch fresh
        // info.
        if (WebSocketStore.getInstance().isUseCacheWss()) useCacheWssFail = true;
        // Must run before prepareReConnect, because getRetryConnect relies on the status code and
        // Retry-After value recorded here.
        WebSocketRetryManager.getInstance().dispatchWebSocketConnectFail(response);
        prepareReConnect();
    }

    private void prepareReConnect() {
        if (NetWorkUtil.hasActiveNet(ContextHolder.getContext())) {
            isNeedRetryNetWork = false;
            // For example, a first failure with no response gives 5 s. A 503 carrying
            // "Retry-After: 30" gives 30 s.
            int delaySeconds = WebSocketRetryManager.getInstance().getRetryConnect();
            LogUtil.i(TAG, CLASS_FORMAT + "delay retryAfter " + delaySeconds);
            sendDelayReConnect(delaySeconds);
        } else {
            isNeedRetryNetWork = true;
        }
    }

    private void sendDelayReConnect(int delaySecond) {
        Subscribe.disposable(retryConnect);
        // Emits once after delaySecond seconds, then calls retryConnect. Any timer still pending
        // is cancelled first.
        retryConnect = Flowable.just(delaySecond)
                .delay(delaySecond, TimeUnit.SECONDS)
                .subscribe(integer -> retryConnect());
    }

    /**
     * 绑定远程中控端
     */
    public void bindTerminal(String account) {
        if (!isSupportWebSocket()) return;
        // The account must be set first: stored WSS info is keyed per account, and setting it
        // clears the in-memory copy.
        setCurrentAccount(account);
        // The bind request runs alongside the connect. disConnectWebSocket cancels it if it is
        // still in flight.
        bindRequest = WebSocketUtils.bindRequest();
        connectedWssInfo(null);
    }

    public void unBindTerminal() {
        if (!isSupportWebSocket()) return;
        // Disconnects first: disConnectWebSocket() disposes unBindRequest, which would cancel the
        // unbind before it is sent.
        disConnectWebSocket();
        unBindRequest = WebSocketUtils.unBindRequest();
    }

    public Flowable<String> unBindTerminalWithResult() {
        if (!isSupportWebSocket()) return null;
        // The unbind is only built here. Nothing is sent until the caller subscribes to the
        // returned Flowable.
        disConnectWebSocket();
        return WebSocketUtils.unBindRequestWithFlowable();
    }

    private void setCurrentAccount(String currentAccount) {
        WebSocketStore.getInstance().setCurrentAccount(currentAccount);
    }

    /**
     * 发送消息
     */
    public void sendMessage(ByteBuffer buffer) {
        // Passed straight to the message queue, with no connection check here.
        WebSocketMQ.getInstance().sendMessage(buffer);
    }

    /**
     * 中断WebSocket连接，不自动重连
     */
    public void disConnectWebSocket() {
        // The flag is set before tearing down, so a retry timer firing meanwhile is ignored.
        disConnectByPeer = true;
        disposable();
        WebSocketClient.getInstance().disConnect();
        // Resetting here means a later connect starts again from the shortest delay.
        WebSocketRetryManager.getInstance().resetRetryInfo();
    }

    public boolean isConnectWebSocket() {
        return WebSocketClient.getInstance().isConnected();
    }

    private void disposable() {
        Subscribe.disposable(connectWss, bindRequest, unBindRequest);
    }

    @Override
    public void loginError(long requestId, long errorCode, String errorMessage) {
        LogUtil.i(TAG, CLASS_FORMAT + "loginError errorCode :" + errorCode + " message : " + errorMessage);
        // Any other error code clears the flag, so only an invalid-authorization error blocks
        // reuse of stored info.
        isAuthorizationFail = errorCode == WebSocketDao.CONSTANT_INFO.INVALID_AUTHORIZATION;
        if (isAuthorizationFail) {
            if (isConnectWebSocket()) disConnectWebSocket();
            // With isAuthorizationFail set, isUsingWss is false, so this reconnect always requests
            // new WSS info. It also clears disConnectByPeer, which the disconnect above had set.
            connectedWssInfo(iWebSocketConnect);
        }
    }

    @Override
    public void brokerSession(String sessionId, long ttl) {
        // The broker's ttl becomes the client's ping interval. The session id is kept for later
        // use from the store.
        WebSocketClient.getInstance().setPingInterval(ttl);
        WebSocketStore.getInstance().saveSessionId(sessionId);
    }

    public void attachSecurityDisconnectControl(IHandleMessage.ISecurityControlHandler securityControlHandler) {
        WebSocketMQ.getInstance().setSecurityControlHandler(securityControlHandler);
    }

    private boolean isSupportWebSocket() {
        // Always true as written, so none of the guards that call this ever return early.
        return true;
    }
}
