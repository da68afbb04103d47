package com.brivatia.sunlogin.bean;

/**
 * Facts about this device that a host login sends (built by DeviceInfoUtils.buildClientInfo).
 */
public class ClientInfoBean {

    /**
     * MAC address, or another stable id where the MAC cannot be read.
     */
    private String macAddress;
    /**
     * Name the host shows under, usually the device model.
     */
    private String hostName;

    public ClientInfoBean() {
    }

    public ClientInfoBean(String macAddress, String hostName) {
        this.macAddress = macAddress;
        this.hostName = hostName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public String toString() {
        return "ClientInfoBean{" +
                "macAddress='" + macAddress + '\'' +
                ", hostName='" + hostName + '\'' +
                '}';
    }
}
