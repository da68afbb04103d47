package com.brivatia.sunlogin.socket;

import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.socket.constant.WebSocketDao;
import com.brivatia.sunlogin.socket.interfaces.IWebSocketHandle;
import com.brivatia.sunlogin.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 控制通道的 WebSocket 客户端（OkHttp 3 WebSocket）：用 wss 登录信息（endpoint、client_id、
 * auth）连接，连接事件和收到的消息交给 {@link IWebSocketHandle}。
 * 只保留一条连接；旧连接的回调会被忽略。服务端关闭连接时按连接失败上报，让 WebSocketManager 重连。
 */
public class WebSocketClient {
    private static final String TAG = "SunloginClient";
    private static final String CLASS_FORMAT = "[WebSocketClient]";
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    /**
     * 服务端下发 broker Session 之前使用的默认心跳间隔（秒）
     */
    private static final long DEFAULT_PING_INTERVAL = 30;

    private OkHttpClient mClient;
    private WebSocket mWebSocket;
    private IWebSocketHandle mHandle;
    private volatile boolean isConnected;
    private volatile boolean isConnecting;

    private static class Holder {
        private static final WebSocketClient INSTANCE = new WebSocketClient();
    }

    public static WebSocketClient getInstance() {
        return Holder.INSTANCE;
    }

    private WebSocketClient() {
    }

    /**
     * 建立连接；已连接或正在连接时忽略
     *
     * @param endpoint 服务地址（ws://、wss://，缺少协议时按 wss）
     * @param clientId 放入 EX-Clientid 头
     * @param auth     放入 EX-Client-Auth 头
     */
    public synchronized void connect(String endpoint, String clientId, String auth, IWebSocketHandle handle) {
        if (isConnected || isConnecting) {
            LogUtil.i(TAG, CLASS_FORMAT + " connect ignored, connected: " + isConnected + " connecting: " + isConnecting);
            return;
        }
        mHandle = handle;
        String url = endpoint == null ? "" : endpoint.trim();
        if (!url.regionMatches(true, 0, "ws:", 0, 3) && !url.regionMatches(true, 0, "wss:", 0, 4)
                && !url.regionMatches(true, 0, "http:", 0, 5) && !url.regionMatches(true, 0, "https:", 0, 6)) {
            url = "wss://" + url;
        }
        // The service's hosts go to the configured server like every other call (constants.Api).
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        String hostHeader = Api.routedHostHeader(url);
        url = Api.route(url);
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header(WebSocketDao.CONSTANT_INFO.EX_CLIENT_ID, clientId == null ? "" : clientId)
                    .header(WebSocketDao.CONSTANT_INFO.EX_CLIENT_AUTH, auth == null ? "" : auth)
                    .header(WebSocketDao.CONSTANT_INFO.USER_AGENT, WebSocketUtils.getPhoneInfo());
            if (hostHeader != null) {
                builder.header("Host", hostHeader);
            }
            request = builder.build();
        } catch (Exception e) {
            // A malformed endpoint goes through the normal failure path so the retry applies.
            LogUtil.i(TAG, CLASS_FORMAT + " bad endpoint: " + endpoint);
            if (handle != null) {
                handle.connectFail(e, null);
            }
            return;
        }
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .pingInterval(DEFAULT_PING_INTERVAL, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        LogUtil.i(TAG, CLASS_FORMAT + " connect " + url);
        isConnecting = true;
        mWebSocket = mClient.newWebSocket(request, new ClientListener());
    }

    /**
     * 主动断开，不会触发重连
     */
    public synchronized void disConnect() {
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        isConnected = false;
        isConnecting = false;
        if (webSocket != null) {
            LogUtil.i(TAG, CLASS_FORMAT + " disConnect");
            webSocket.close(NORMAL_CLOSURE_STATUS, "disconnect");
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 设置心跳间隔（秒），由服务端 broker Session 消息下发
     */
    public synchronized void setPingInterval(long pingInterval) {
        if (pingInterval <= 0 || mWebSocket == null) {
            return;
        }
        WebSocketUtils.setPingInterval(pingInterval, TimeUnit.SECONDS, mClient, mWebSocket);
    }

    /**
     * @return 是否已交给发送队列（未连接时为false）
     */
    public boolean sendMessage(ByteString byteString) {
        WebSocket webSocket = mWebSocket;
        if (webSocket == null || !isConnected || byteString == null) {
            LogUtil.i(TAG, CLASS_FORMAT + " sendMessage fail, not connected");
            return false;
        }
        return webSocket.send(byteString);
    }

    private class ClientListener extends WebSocketListener {

        private boolean isCurrent(WebSocket webSocket) {
            return webSocket == mWebSocket;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (!isCurrent(webSocket)) {
                return;
            }
            isConnecting = false;
            isConnected = true;
            LogUtil.i(TAG, CLASS_FORMAT + " onOpen");
            if (mHandle != null) {
                mHandle.onConnect(response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (isCurrent(webSocket) && mHandle != null) {
                mHandle.handleMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (isCurrent(webSocket) && mHandle != null) {
                mHandle.handleMessage(bytes);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answer the server's close frame so the socket completes closing.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtil.i(TAG, CLASS_FORMAT + " onClosed code " + code + " reason " + reason);
            if (!isCurrent(webSocket)) {
                // Closed by disConnect(): nothing more to report.
                return;
            }
            synchronized (WebSocketClient.this) {
                mWebSocket = null;
                isConnected = false;
                isConnecting = false;
            }
            if (mHandle != null) {
                mHandle.closeWebSocket(code, reason);
                // Closed by the server: reported as a failure so the retry schedule applies.
                mHandle.connectFail(new IOException("closed by server, code " + code), null);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtil.i(TAG, CLASS_FORMAT + " onFailure " + t.getMessage());
            if (!isCurrent(webSocket)) {
                return;
            }
            synchronized (WebSocketClient.this) {
                mWebSocket = null;
                isConnected = false;
                isConnecting = false;
            }
            if (mHandle != null) {
                mHandle.connectFail(t, response);
            }
        }
    }
}
