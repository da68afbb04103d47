/*
 * Callbacks reporting whether a WebSocket opened, carrying the OkHttp response or the failure
 * cause.
 */
package com.brivatia.sunlogin.socket.interfaces;

import okhttp3.Response;

public interface IWebSocketConnect {
    /**
     * 当socket连接成功并返回时
     */
    void onConnect(Response wsResponse);

    void connectFail(Throwable t, Response response);

}
