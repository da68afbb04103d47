/*
 * Dispatch contract for parsed socket messages: a generic typed payload path, plus separate
 * broker-session and login-error paths.
 */
package com.brivatia.sunlogin.socket.interfaces;

import com.google.protobuf.ByteString;

public interface IMessageParse {

    void dispatchMessage(long serialNumber, String messageType, byte dataType, ByteString data);

    void dispatchBrokerSession(long serialNumber,String sessionId,long ttl);

    void dispatchLoginError(long serialNumber, int errCode, String message);
}
