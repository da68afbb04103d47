package com.brivatia.sunlogin.socket.bean;

/**
 * The control socket's client credentials: the client id the server gave this device and its
 * secret. Immutable; WebSocketStore makes a new one when they change.
 */
public class ClientInfo {

    private final String clientId;
    private final String secret;

    public ClientInfo(String clientId, String secret) {
        this.clientId = clientId;
        this.secret = secret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * The secret is left out, so logging this object does not log it.
     */
    @Override
    public String toString() {
        return "ClientInfo{clientId='" + clientId + "'}";
    }
}
