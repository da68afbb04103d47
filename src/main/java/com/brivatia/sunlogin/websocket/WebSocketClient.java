/*
 * Keeps one process-wide WebSocket client that first requests an authorization code through RxJava
 * and passes the resulting WebSocketInfo to an IWebSocketConnect handler; the caller then opens
 * the OkHttp socket with connect. prepareConnectedWebSocket tears down any previous socket, stores
 * the handler and starts the request. A valid result calls onPrepareConnect and, when its ttl is
 * positive, schedules a timeout message on a main-looper Handler. All OkHttp listener callbacks
 * are reposted to that same Handler. The pending timeout is removed on failure, on close and on
 * disConnect. mWebSocket is guarded by the instance lock so that stale sockets can be recognised.
 */
package com.brivatia.sunlogin.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StringUtils;
import com.brivatia.sunlogin.util.UIUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/********************************************************************************
 * <p>Description: 对 OKhttp3 WebSocket 支持的简易封装
 ********************************************************************************/
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";

    /**
     * WebSocket 连接状态码 正常关闭
     */
    private static final int NORMAL_STATUS_CLOSE = 1001;

    /**
     * WebSocket 连接超时消息
     */
    private static final int MSG_CONNECTED_TIME_OUT = 1010;

    /**
     * WebSocket 业务逻辑处理类
     */
    private IWebSocketConnect webSocketMessageHandler;

    /**
     * WebSocket 原生
     */
    private WebSocket mWebSocket;

    /**
     * WebSocket Client
     */
    private OkHttpClient mClient;

    /**
     * WebSocket 监听
     */
    private SunloginClientWebSocketListener mListener;

    /**
     * 是否正在准备连接
     */
    private boolean isPrepareConnected;

    /**
     * Created lazily by generationHandler and shared for two jobs: delivering the delayed timeout
     * message and posting every callback to the handler. It stays null until first use, which is
     * why removeMessage checks it.
     */
    private Handler mHandler;

    /**
     * Subscription of the latest authorization request. disConnect disposes it, and
     * prepareConnectedWebSocketSunlogin disposes it before replacing it.
     */
    private Disposable disposable;

    /**
     * Initialization-on-demand holder: the JVM loads Holder only on the first getInstance call,
     * and class initialization is thread-safe, so exactly one instance is created lazily.
     */
    private static class Holder {
        private static final WebSocketClient INSTANCE = new WebSocketClient();
    }

    public static WebSocketClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 准备连接 Websocket
     */
    public void prepareConnectedWebSocket(IWebSocketConnect webSocketMessageHandler) {
        LogUtil.i(TAG, "real Retry WebSocket >>>>");
        // Tearing down first nulls mWebSocket, so late onFailure calls from the old socket fail
        // isCurrentWebSocket and are ignored.
        disConnectedWebSocket();
        // Must come after disConnectedWebSocket, because that call ends in
        // resetDisconnectedStatus, which sets this flag back to false.
        this.isPrepareConnected = true;
        // The handler is stored before the request starts, so the subscriber's callbacks and any
        // posted runnables see the new handler.
        setWebSocketMessageHandler(webSocketMessageHandler);
        prepareConnectedWebSocketSunlogin();
    }

    /**
     * 连接指定 Url 地址的 WebSocket
     *
     * @param url WebSocket 连接地址
     */
    public synchronized void connect(String url) {
        // One OkHttpClient is built on first connect and reused for every later socket.
        if (null == mClient) {
            mClient = buildOkHttpClient();
        }
        try {
            LogUtil.i(TAG, "connect !");
            // One listener serves every socket. Only onFailure tells sockets apart, by comparing
            // against mWebSocket.
            if (mListener == null) {
                mListener = new SunloginClientWebSocketListener();
            }
            // newWebSocket returns at once and connects in the background. The outcome arrives
            // through mListener. The assignment happens under the lock so that isCurrentWebSocket
            // sees the newest socket.
            mWebSocket = mClient.newWebSocket(buildRequest(url), mListener);
        } catch (Exception e) {
            // Reached when building the request throws, for example on a URL OkHttp cannot parse.
            // The caller gets onConnectFail, and the pending timeout is dropped so
            // onConnectTimeOut does not follow.
            connectedFailAndRemoveMessage();
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 销毁连接 Websocket
     */
    public synchronized void disConnect() {
        LogUtil.i(TAG, "real Retry disConnect >>>>");
        // The timeout is removed first so it cannot fire after teardown; the in-flight
        // authorization request is disposed last.
        removeMessage();
        disConnectedWebSocket();
        Subscribe.disposable(disposable);
    }

    private synchronized Handler generationHandler() {
        if (null == mHandler) {
            // Bound to the main looper, so every IWebSocketConnect callback runs on the main
            // thread. It is created on first use by a timeout, an open, a message, a close or a
            // failure.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The handler field is read when the message is delivered, not when it was
                    // scheduled, so a handler set later receives it.
                    if (MSG_CONNECTED_TIME_OUT == msg.what
                            && null != webSocketMessageHandler) {
                        webSocketMessageHandler.onConnectTimeOut();
                    }
                }
            };
        }
        return mHandler;
    }

    /**
     * Websocket 链接失败
     */
    private void connectedFailAndRemoveMessage() {
        connectFail();
        // Dropping the timeout after reporting failure keeps a later onConnectTimeOut from
        // arriving for the same attempt.
        removeMessage();
    }

    private void connectFail() {
        generationHandler().post(() -> {
            if (null != webSocketMessageHandler) {
                webSocketMessageHandler.onConnectFail();
            }
        });
    }

    /**
     * Uses the same monitor as connect and disConnectedWebSocket, so the comparison sees the
     * latest assignment of mWebSocket.
     */
    private synchronized boolean isCurrentWebSocket(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private void removeMessage() {
        if (null != mHandler) {
            mHandler.removeMessages(MSG_CONNECTED_TIME_OUT);
        }
    }

    /**
     * 断开连接
     */
    private synchronized void disConnectedWebSocket() {
        if (null != mWebSocket) {
            mWebSocket.cancel();
            mWebSocket.close(NORMAL_STATUS_CLOSE, "WebSocket Send Close");
            // Clearing the field marks the socket as no longer current for onFailure.
            mWebSocket = null;
        }
        // Runs even when no socket exists, so the flag is always false after this call.
        resetDisconnectedStatus();
    }

    private OkHttpClient buildOkHttpClient() {
        // With retries off, a failed connect goes straight to onFailure. The 20-second ping
        // interval makes OkHttp fail the socket through onFailure when the peer stops answering.
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .build();
    }

    private Request buildRequest(String url) {
        return new Request.Builder()
                .header("X-ClientID", "YOUR_CLIENT_ID")
                .header("User-Agent", UIUtils.getUserAgent())
                .url(url)
                .build();
    }

    /**
     * 检测 Websocket 是否可用
     */
    private boolean isValidWebSocketAddr(WebSocketInfo webSocketInfo) {
        // A null info, an empty address or an empty code all count as invalid.
        return webSocketInfo != null
                && !TextUtils.isEmpty(webSocketInfo.getWsAddr())
                && !TextUtils.isEmpty(webSocketInfo.getCode());
    }

    /**
     * WebSocket连接失败处理
     */
    private void retryOnFailure() {
        // Starts no new connection: it only reports failure and removes the pending timeout.
        connectedFailAndRemoveMessage();
    }

    /**
     * Closed 处理
     */
    private void closedWebSocket() {
        removeMessage();
        generationHandler().post(() -> {
            if (null != webSocketMessageHandler) {
                webSocketMessageHandler.onWebSocketClose();
            }
        });
    }

    /**
     * WebSocket  scheme check, 仅接受 wss
     *
     * @param uri WebSocket 连接地址
     * @return WebSocket 地址是否可用
     */
    private boolean checkServerUri(String uri) {
        if (uri.regionMatches(true, 0, "ws:", 0, 3)) {
            return false;
        }
        return uri.regionMatches(true, 0, "wss:", 0, 4);
    }

    /**
     * Every upward callback is reposted to mHandler, so the handler of the screen is never called
     * from OkHttp's threads.
     */
    private class SunloginClientWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Posted to the main looper, like every other callback in this listener.
            generationHandler().post(() -> {
                if (null != webSocketMessageHandler) {
                    webSocketMessageHandler.onWebSocketConnected();
                }
            });
            LogUtil.i(TAG, "onOpen >>>");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Text frames go through StringUtils.hexUTF16LE2String, and binary frames through
            // their hex form and hexUTF82String. Both paths end in handleMessage(String).
            handleMessage(StringUtils.hexUTF16LE2String(text));
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            handleMessage(bytes);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtil.i(TAG, "onClosed code : " + code + " reason : " + reason);
            // Unlike onFailure, this does not check whether the socket is the current one.
            resetDisconnectedStatus();
            closedWebSocket();
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            LogUtil.i(TAG, "onClosing code : " + code + " reason : " + reason);
            resetDisconnectedStatus();
            // A close started by the peer is reported to the handler as onConnectFail, not as
            // onWebSocketClose.
            retryOnFailure();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtil.i(TAG, "onFailure :  Throwable" + t.getMessage());
            // Ignores failures from a socket that was already replaced or torn down, so they do
            // not reach the handler.
            if (!isCurrentWebSocket(webSocket)) {
                return;
            }
            resetDisconnectedStatus();
            retryOnFailure();
        }
    }

    /**
     * 处理消息
     */
    private void handleMessage(ByteString input) {
        handleMessage(StringUtils.hexUTF82String(input.hex()));
    }

    private void handleMessage(String input) {
        LogUtil.i(TAG, "handleMessage" + input);
        generationHandler().post(() -> {
            // Empty text is dropped, and the handler is checked when the runnable runs rather than
            // when it is posted.
            if (!TextUtils.isEmpty(input)) {
                if (null != webSocketMessageHandler) {
                    webSocketMessageHandler.handlerMessage(input);
                }
            }
        });
    }

    /**
     * 准备连接 Websocket AweSun
     */
    private void prepareConnectedWebSocketAweSun() {
        // Chain: fetch the auth domain, derive the host with parseAweSunAuthHost, request the
        // authorization code, map it to WebSocketInfo, then switch schedulers for delivery.
        disposable = RequestServiceUtils.requestAuthDomain()
                .flatMap(LoginUtils::parseAweSunAuthHost)
                .flatMap(RequestServiceUtils::requestAuthorizeCode)
                .map(WebSocketMessageHandler::mapWebSocketInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(
                        webSocketInfo -> {
                            // Called directly in the subscriber, not through mHandler, so it runs
                            // on whatever thread switchSchedulers delivers on.
                            if (webSocketMessageHandler != null) {
                                if (isValidWebSocketAddr(webSocketInfo)) {
                                    webSocketMessageHandler.onPrepareConnect(webSocketInfo);
                                } else {
                                    webSocketMessageHandler.onConnectFail();
                                }
                            }
                            if (isValidWebSocketAddr(webSocketInfo) && webSocketInfo.getTtl() > 0) {
                                // The ttl is read as seconds: a ttl of 30 schedules
                                // onConnectTimeOut after 30000 ms unless removeMessage runs first.
                                generationHandler().sendEmptyMessageDelayed(MSG_CONNECTED_TIME_OUT, webSocketInfo.getTtl() * 1000);
                            }
                        },
                        error -> {
                            // Any error in the chain, from any step, becomes a single
                            // onConnectFail.
                            connectFail();
                        });
    }

    /**
     * 准备连接 Websocket Sunlogin
     */
    private void prepareConnectedWebSocketSunlogin() {
        // Each call disposes and replaces disposable, so disConnect only disposes the most recent request.
        Subscribe.disposable(disposable);
        // Requests the code with a string resource as its argument, then maps the response to
        // WebSocketInfo.
        disposable = RequestServiceUtils.requestAuthorizeCode(StringUtils.getString(R.string.dialog_title_empty))
                .map(WebSocketMessageHandler::mapWebSocketInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(
                        webSocketInfo -> {
                            if (webSocketMessageHandler != null) {
                                if (isValidWebSocketAddr(webSocketInfo)) {
                                    webSocketMessageHandler.onPrepareConnect(webSocketInfo);
                                } else {
                                    webSocketMessageHandler.onConnectFail();
                                }
                            }
                            if (isValidWebSocketAddr(webSocketInfo) && webSocketInfo.getTtl() > 0) {
                                // The same timeout rule as the other variant: ttl × 1000 ms, and
                                // only when the info is valid and ttl > 0.
                                generationHandler().sendEmptyMessageDelayed(MSG_CONNECTED_TIME_OUT, webSocketInfo.getTtl() * 1000);
                            }
                        },
                        error -> {
                            // The handler is created here if no timeout was ever scheduled.
                            connectFail();
                        });
    }

    /**
     * 恢复断开连接时的状态
     */
    private void resetDisconnectedStatus() {
        isPrepareConnected = false;
    }

    /**
     * 设置消息处理类
     *
     * @param webSocketMessageHandler 消息处理类
     */
    public void setWebSocketMessageHandler(IWebSocketConnect webSocketMessageHandler) {
        // Callbacks that are already posted read this field when they run, so replacing it
        // redirects them to the new handler.
        this.webSocketMessageHandler = webSocketMessageHandler;
    }

}
