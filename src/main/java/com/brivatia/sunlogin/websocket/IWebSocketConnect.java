package com.brivatia.sunlogin.websocket;

import com.brivatia.sunlogin.bean.WebSocketInfo;

/**
 * Callbacks of the QR-code login socket ({@link WebSocketClient}). WebSocketClient calls all of
 * them on the main thread.
 */
public interface IWebSocketConnect {

    /**
     * 授权成功，拿到 WebSocket 地址和授权码，调用方随后连接 webSocketInfo.getWsAddr()
     *
     * @param webSocketInfo 有效的连接信息（地址和授权码均非空）
     */
    void onPrepareConnect(WebSocketInfo webSocketInfo);

    /**
     * 授权码过期（ttl 秒内未完成扫码登录）
     */
    void onConnectTimeOut();

    /**
     * WebSocket 已关闭
     */
    void onWebSocketClose();

    /**
     * 授权或连接失败
     */
    void onConnectFail();

    /**
     * WebSocket 连接成功
     */
    void onWebSocketConnected();

    /**
     * 收到服务器消息（已解码的文本）
     *
     * @param message 消息内容
     */
    void handlerMessage(String message);
}
