/*
 * Wraps a list of CloudAppInfoBean entries together with an int setting. The accessors use names
 * that differ from the field names.
 */
package com.brivatia.sunlogin.bean;

import java.util.List;

public class SuspiciousAppListBean {

    private List<CloudAppInfoBean> suspicious;
    private int suspicious_operate;

    public SuspiciousAppListBean() {
        super();
    }

    @Override
    public String toString() {
        return "SuspiciousAppListBean{" +
                "suspicious=" + suspicious +
                '}';
    }

    public List<CloudAppInfoBean> getSuspiciousAppList() {
        return suspicious;
    }

    public int getSuspiciousOperate() {
        return suspicious_operate;
    }

    public void setSuspiciousAppList(List<CloudAppInfoBean> suspicious) {
        this.suspicious = suspicious;
    }

    public void setSuspiciousOperate(int suspicious_operate) {
        this.suspicious_operate = suspicious_operate;
    }
}
