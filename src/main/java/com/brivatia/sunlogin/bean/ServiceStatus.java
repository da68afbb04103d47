package com.brivatia.sunlogin.bean;

/**
 * A service status reported by the engine (OnGetServiceStatus): the status and its error code.
 */
public class ServiceStatus {

    private int status;
    private int errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ServiceStatus{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                '}';
    }
}
