package com.brivatia.sunlogin.socket.interfaces;

import com.google.protobuf.ByteString;

public interface IMessageParse {

    /**
     * data is a protobuf ByteString, not the okio ByteString that the websocket layer receives.
     */
    void dispatchMessage(long sessionId, String destClientId, byte destAppId, ByteString data);

    void dispatchBrokerSession(long rspStatus,String netId,long port);

    void dispatchLoginError(long sessionId, int errCode, String message);
}
