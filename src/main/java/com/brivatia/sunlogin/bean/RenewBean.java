/*
 * Carries six string values, two named as renewal and upgrade URLs and four as service text and
 * links. Other code fills them through the setters and reads them back through the getters, and
 * the class does no checking or derivation of its own.
 */
package com.brivatia.sunlogin.bean;

public class RenewBean {

    /**
     * Every field starts null and stays null until its setter runs, and no setter rejects null or
     * empty values.
     */
    private String renewurl, upgradeurl, serviceTitle, serviceTip, serviceConfirmTips, serviceUpgradeUrl;

    public RenewBean() {
        super();
    }

    @Override
    public String toString() {
        return "RenewBean{" +
                "renewurl='" + renewurl + '\'' +
                ", upgradeurl='" + upgradeurl + '\'' +
                ", serviceTitle='" + serviceTitle + '\'' +
                ", serviceTip='" + serviceTip + '\'' +
                ", serviceConfirmTips='" + serviceConfirmTips + '\'' +
                ", serviceUpgradeUrl='" + serviceUpgradeUrl + '\'' +
                '}';
    }

    public String getRenewurl() {
        return renewurl;
    }

    public String getServiceConfirmTips() {
        return serviceConfirmTips;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getServiceUpgradeUrl() {
        return serviceUpgradeUrl;
    }

    public String getUpgradeurl() {
        return upgradeurl;
    }

    public void setRenewurl(String renewurl) {
        this.renewurl = renewurl;
    }

    public void setServiceConfirmTips(String serviceConfirmTips) {
        this.serviceConfirmTips = serviceConfirmTips;
    }

    public void setServiceTip(String serviceTip) {
        this.serviceTip = serviceTip;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public void setServiceUpgradeUrl(String serviceUpgradeUrl) {
        this.serviceUpgradeUrl = serviceUpgradeUrl;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }
}
