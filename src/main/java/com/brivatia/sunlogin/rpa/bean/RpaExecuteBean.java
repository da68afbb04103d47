/*
 * Mutable holder of ids, interval settings, a save timestamp, two names and a list of
 * RpaOperationBean items for one execution. It has no logic beyond getters, setters and a toString
 * for logs. Nothing is validated, so until set the ints and timestamp read 0, the flag reads
 * false, and the names and list are null.
 */
package com.brivatia.sunlogin.rpa.bean;

import java.util.List;

public class RpaExecuteBean {
    private int remoteId;
    private int rpaId;
    private int operationId;
    private int interval;
    /**
     * Stored as an int, so a long interval time, such as the one passed to
     * onSetRpaOperationConfig, must be narrowed before setIntervalTime.
     */
    private int intervalTime;
    private int firstOperationDelay;
    private boolean isExecuteNow;
    private long saveTimestamp;
    private String rpaOperationName;
    private String rpaVideoName;
    private List<RpaOperationBean> operationBeanList;

    @Override
    public String toString() {
        // Names are wrapped in quotes, so a null name prints as 'null'. The list prints through
        // List.toString, which uses each RpaOperationBean's own toString, and prints as a bare
        // null when unset.
        return "RpaExecuteBean{" +
                "remoteId=" + remoteId +
                ", rpaId=" + rpaId +
                ", operationId=" + operationId +
                ", interval=" + interval +
                ", intervalTime=" + intervalTime +
                ", firstOperationDelay=" + firstOperationDelay +
                ", isExecuteNow=" + isExecuteNow +
                ", saveTimestamp=" + saveTimestamp +
                ", rpaOperationName='" + rpaOperationName + '\'' +
                ", rpaVideoName='" + rpaVideoName + '\'' +
                ", operationBeanList=" + operationBeanList +
                '}';
    }

    public int getFirstOperationDelay() {
        return firstOperationDelay;
    }

    public int getInterval() {
        return interval;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this bean; the
     * setter likewise keeps the reference it was given.
     */
    public List<RpaOperationBean> getOperationBeanList() {
        return operationBeanList;
    }

    public int getOperationId() {
        return operationId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public int getRpaId() {
        return rpaId;
    }

    public String getRpaOperationName() {
        return rpaOperationName;
    }

    public String getRpaVideoName() {
        return rpaVideoName;
    }

    public long getSaveTimestamp() {
        return saveTimestamp;
    }

    /**
     * The field keeps the is prefix, while its accessor pair is isExecuteNow and setExecuteNow.
     */
    public boolean isExecuteNow() {
        return isExecuteNow;
    }

    public void setExecuteNow(boolean executeNow) {
        isExecuteNow = executeNow;
    }

    public void setFirstOperationDelay(int firstOperationDelay) {
        this.firstOperationDelay = firstOperationDelay;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setOperationBeanList(List<RpaOperationBean> operationBeanList) {
        this.operationBeanList = operationBeanList;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setRpaId(int rpaId) {
        this.rpaId = rpaId;
    }

    public void setRpaOperationName(String rpaOperationName) {
        this.rpaOperationName = rpaOperationName;
    }

    public void setRpaVideoName(String rpaVideoName) {
        this.rpaVideoName = rpaVideoName;
    }

    public void setSaveTimestamp(long saveTimestamp) {
        this.saveTimestamp = saveTimestamp;
    }
}
