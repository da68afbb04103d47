/*
 * Holds agreement and privacy-policy status as three boolean flags and two long times. The fields
 * are read through getters and written through setters that each return this, so calls can be
 * chained.
 */
package com.brivatia.sunlogin.bean;

public class UserPolicy {

    /**
     * No constructor is declared, so all flags start false and both times start at 0 until a
     * setter changes them.
     */
    private boolean isAgreement;
    private boolean isUpdateAgreement;
    private long agreeUpdateTime;

    private boolean isUpdatePrivate;
    private long privateUpdateTime;

    @Override
    public String toString() {
        return "UserPolicy{" +
                "isAgreement=" + isAgreement +
                ", isUpdateAgreement=" + isUpdateAgreement +
                ", agreeUpdateTime=" + agreeUpdateTime +
                ", isUpdatePrivate=" + isUpdatePrivate +
                ", privateUpdateTime=" + privateUpdateTime +
                '}';
    }

    public long getAgreeUpdateTime() {
        return agreeUpdateTime;
    }

    public long getPrivateUpdateTime() {
        return privateUpdateTime;
    }

    public boolean isAgreement() {
        return isAgreement;
    }

    public boolean isUpdateAgreement() {
        return isUpdateAgreement;
    }

    public boolean isUpdatePrivate() {
        return isUpdatePrivate;
    }

    /**
     * Returning this allows chains such as new
     * UserPolicy().setAgreement(true).setAgreeUpdateTime(t). Each call changes one field and
     * passes the same object on.
     */
    public UserPolicy setAgreeUpdateTime(long agreeUpdateTime) {
        this.agreeUpdateTime = agreeUpdateTime;
        return this;
    }

    public UserPolicy setAgreement(boolean agreement) {
        isAgreement = agreement;
        return this;
    }

    public UserPolicy setPrivateUpdateTime(long privateUpdateTime) {
        this.privateUpdateTime = privateUpdateTime;
        return this;
    }

    public UserPolicy setUpdateAgreement(boolean updateAgreement) {
        isUpdateAgreement = updateAgreement;
        return this;
    }

    public UserPolicy setUpdatePrivate(boolean updatePrivate) {
        isUpdatePrivate = updatePrivate;
        return this;
    }
}
