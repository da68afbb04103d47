/*
 * Handler for an OkHttp WebSocket's lifecycle: open, text and binary messages, failure and close.
 * The binary overload takes okio's ByteString, not the protobuf one.
 */
package com.brivatia.sunlogin.socket.interfaces;

import okhttp3.Response;

import okio.ByteString;

public interface IWebSocketHandle {
    /**
     * 当socket连接成功并返回时
     */
    void onConnect(Response wsResponse);

    /**
     * 当接收到String类型的消息时
     */
    void handleMessage(String message);

    /**
     * 当接收到blob类型的消息时
     */
    void handleMessage(ByteString bytes);

    void connectFail(Throwable t, Response response);

    void closeWebSocket(int code, String reason);
}
