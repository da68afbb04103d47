/*
 * Holds a result with a numeric code, a success flag, four service and level strings and an array
 * of background strings. All of them are set and read through plain accessors.
 */
package com.brivatia.sunlogin.bean;

import java.util.Arrays;

public class ServerIconList {

    /**
     * No constructor is declared, so Java supplies a no-argument one. code then starts at 0,
     * success at false, and the strings and array at null.
     */
    private int code;

    private boolean success;

    private String serviceLevel;
    private String serviceDark;
    private String serviceName;
    private String vipLevel;

    /**
     * The array is stored and returned by reference, so later changes to the passed-in or returned
     * array are seen by this object too.
     */
    private String[] background;

    @Override
    public String toString() {
        return "ServerIconList{" +
                "code=" + code +
                ", success=" + success +
                ", serviceLevel='" + serviceLevel + '\'' +
                ", serviceDark='" + serviceDark + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", background=" + Arrays.toString(background) +
                '}';
    }

    public String[] getBackground() {
        return background;
    }

    public int getCode() {
        return code;
    }

    public String getServiceDark() {
        return serviceDark;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setBackground(String[] background) {
        this.background = background;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setServiceDark(String serviceDark) {
        this.serviceDark = serviceDark;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
