/*
 * Holds a URL to open together with a flag for whether opening it should skip login, with plain
 * accessors and no validation.
 */
package com.brivatia.sunlogin.bean;

public class OpenUrlParams {

    private String url;
    private boolean skiplogin;

    public OpenUrlParams() {
    }

    public String getUrl() {
        return url;
    }

    public boolean isSkiplogin() {
        return skiplogin;
    }

    /**
     * 0 携带cookie，去登录
     * 1 已经登录，不去登录
     * @param skiplogin
     */
    public void setSkiplogin(boolean skiplogin) {
        this.skiplogin = skiplogin;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
