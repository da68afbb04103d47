package com.brivatia.sunlogin.socket.bean;

/**
 * A message sent on the control socket, kept by WebSocketMQ under its serial number until an
 * error reply with the same serial arrives: the serial number and the message description
 * (e.g. "client-message/ClientMessage").
 */
public class MessageInfo {

    private final long serialNumber;
    private final String message;

    public MessageInfo(long serialNumber, String message) {
        this.serialNumber = serialNumber;
        this.message = message;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "serialNumber=" + serialNumber +
                ", message='" + message + '\'' +
                '}';
    }
}
