/*
 * Callback contracts for socket message handling: one handler for a forced remote-control
 * disconnect, one for login errors, and a normal handler that also receives broker sessions.
 */
package com.brivatia.sunlogin.socket.interfaces;

import vo.ControlExceptionOuterClass;

/**
 * 用于Socket消息分发监听，处理返回的消息
 */
public interface IHandleMessage {
    interface ISecurityControlHandler {
        /**
         * 踢出远程控制请求,控制端主动断开远程控制
         */
        void onDisconnectControl(ControlExceptionOuterClass.ControlException controlException);
    }

    interface ILoginErrorHandler {
        void loginError(long serialNumber, long errCode, String message);
    }

    /**
     * Extends ILoginErrorHandler, so any normal handler must also accept login errors.
     */
    interface INormalMessageHandler extends ILoginErrorHandler {
        /**
         * 请求控制端信息
         */
        void brokerSession(String sessionId, long ttl);

    }
}
