/*
 * Serializable holder for the socket login details parsed from the server-address response:
 * endpoint, auth value, client id and expiry TTL. These are filled one by one through setters
 * after the no-argument constructor.
 */
package com.brivatia.sunlogin.socket.bean;

import java.io.Serializable;

public class WssLoginInfo implements Serializable {

    private String endpoint;
    private String auth;
    private String clientId;
    /**
     * Taken as given from the expire_ttl number with no unit conversion; it stays 0 until set.
     */
    private long expireTTl;

    public WssLoginInfo() {

    }

    @Override
    public String toString() {
        return "WssLoginInfo{" +
                "endpoint='" + endpoint + '\'' +
                ", auth='" + auth + '\'' +
                ", clientId='" + clientId + '\'' +
                ", expireTTl=" + expireTTl +
                '}';
    }

    public String getAuth() {
        return auth;
    }

    public String getClientId() {
        return clientId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getExpireTTl() {
        return expireTTl;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpireTTl(long expireTTl) {
        this.expireTTl = expireTTl;
    }
}
