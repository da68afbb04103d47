/*
 * Serializable holder for a set of server address strings plus an overseas flag and a long ttl.
 * Each field has one plain getter and one plain setter, and there is no other logic.
 */
package com.brivatia.sunlogin.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or removing
 * fields changes it and can stop older serialized copies from being read back.
 */
public class LocationEntity implements Serializable {

    /**
     * Accessor names mirror the underscored field names exactly, e.g. cc_sunlogin with
     * getCc_sunlogin, so rename both together. Until their setters run, strings are null, the flag
     * is false and ttl is 0.
     */
    private String cc_sunlogin;
    private String user_apiserver;
    private String client_apiserver;
    private String client2_apiserver;
    private String sl_tk_server;
    private String passport;
    private boolean is_overseas;
    private String slapi;
    /**
     * Held as a long, so values beyond the int range are kept as given.
     */
    private long ttl;
    private String std_apiserver;

    public String getCc_sunlogin() {
        return cc_sunlogin;
    }

    public String getClient2_apiserver() {
        return client2_apiserver;
    }

    public String getClient_apiserver() {
        return client_apiserver;
    }

    public String getPassport() {
        return passport;
    }

    public String getSl_tk_server() {
        return sl_tk_server;
    }

    public String getSlapi() {
        return slapi;
    }

    public String getStd_apiserver() {
        return std_apiserver;
    }

    public long getTtl() {
        return ttl;
    }

    public String getUser_apiserver() {
        return user_apiserver;
    }

    /**
     * The boolean getter adds the is- prefix to a field name that already starts with is, hence
     * isIs_overseas.
     */
    public boolean isIs_overseas() {
        return is_overseas;
    }

    public void setCc_sunlogin(String cc_sunlogin) {
        this.cc_sunlogin = cc_sunlogin;
    }

    public void setClient2_apiserver(String client2_apiserver) {
        this.client2_apiserver = client2_apiserver;
    }

    public void setClient_apiserver(String client_apiserver) {
        this.client_apiserver = client_apiserver;
    }

    public void setIs_overseas(boolean is_overseas) {
        this.is_overseas = is_overseas;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setSl_tk_server(String sl_tk_server) {
        this.sl_tk_server = sl_tk_server;
    }

    public void setSlapi(String slapi) {
        this.slapi = slapi;
    }

    public void setStd_apiserver(String std_apiserver) {
        this.std_apiserver = std_apiserver;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setUser_apiserver(String user_apiserver) {
        this.user_apiserver = user_apiserver;
    }
}
