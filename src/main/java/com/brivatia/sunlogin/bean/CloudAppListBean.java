/*
 * Wraps a list of CloudAppInfoBean entries; the list is stored and returned as given, and it stays
 * null until setApps is called.
 */
package com.brivatia.sunlogin.bean;

import java.util.List;

public class CloudAppListBean {

    private List<CloudAppInfoBean> apps;

    @Override
    public String toString() {
        return "CloudAppListBean{" +
                "apps=" + apps +
                '}';
    }

    public List<CloudAppInfoBean> getApps() {
        return apps;
    }

    public void setApps(List<CloudAppInfoBean> apps) {
        this.apps = apps;
    }
}
