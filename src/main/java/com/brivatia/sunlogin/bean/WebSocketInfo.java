package com.brivatia.sunlogin.bean;

/**
 * Where the QR-code login socket connects: the WebSocket address, the authorization code shown
 * in the QR code, and how long (seconds) the code stays valid.
 */
public class WebSocketInfo {

    private String wsAddr;
    private String code;
    private int ttl;

    public WebSocketInfo() {
    }

    public WebSocketInfo(String wsAddr, String code, int ttl) {
        this.wsAddr = wsAddr;
        this.code = code;
        this.ttl = ttl;
    }

    public String getWsAddr() {
        return wsAddr;
    }

    public void setWsAddr(String wsAddr) {
        this.wsAddr = wsAddr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "WebSocketInfo{" +
                "wsAddr='" + wsAddr + '\'' +
                ", ttl=" + ttl +
                '}';
    }
}
