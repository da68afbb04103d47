/*
 * Carries the outcome of a failed login to whoever handles it: an error message, an optional
 * title, a URL and a confirmation text for a limit dialog, and the data needed to go back to the
 * login page. By default the handler should redirect (redirect starts true) without signing in
 * again (loginStatus starts false). initRedirectLogin sets the redirect data in one call, and the
 * isX(boolean) overloads act as setters beside the matching getters.
 */
package com.brivatia.sunlogin.bean;

public class LoginErrorRes {

    /**
     * 是否跳转登录页，默认为true
     */
    private boolean redirect = true;

    /**
     * 是否在跳转到登录页自动登陆 账号密码正确为true
     */
    private boolean loginStatus = false;

    /**
     * 是否显示标题,默认为false
     */
    private boolean isShowTitle;


    /**
     * 登录限制
     */
    private boolean loginLimit;

    /**
     * 是否需要定制
     */
    private boolean isCustomTps;

    private String account;

    private String psw;
    
    private String errorMsg;

    /**
     * 标题
     */
    private String title;
    /**
     * 确认下载按钮跳转URL
     */
    private String upgradeUrl;
    /**
     * 限制登录信息
     */
    private String confirmMsg;

    /**
     * Used when a dialog with a title, a download URL and a confirmation message is needed; the
     * redirect fields keep their defaults.
     */
    public LoginErrorRes(boolean loginLimit,String errorMsg, String title, String upgradeUrl,
            String confirmMsg) {
        this.loginLimit = loginLimit;
        this.errorMsg = errorMsg;
        this.title = title;
        this.upgradeUrl = upgradeUrl;
        this.confirmMsg = confirmMsg;
    }

    /**
     * Minimal form with the other text fields left null, so readers of the title or URLs must
     * handle null.
     */
    public LoginErrorRes(boolean loginLimit,String errorMsg) {
        this.loginLimit = loginLimit;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "LoginErrorRes{" +
                "redirect=" + redirect +
                ", loginStatus=" + loginStatus +
                ", loginLimit=" + loginLimit +
                ", isShowTitle=" + isShowTitle +
                ", account='" + account + '\'' +
                ", psw='" + psw + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", title='" + title + '\'' +
                ", upgradeUrl='" + upgradeUrl + '\'' +
                ", confirmMsg='" + confirmMsg + '\'' +
                '}';
    }

    public String getAccount() {
        return account;
    }

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPsw() {
        return psw;
    }

    public String getTitle() {
        return title;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    /**
     * Sets all five redirect values together. It is the only method that sets isCustomTps, which
     * otherwise stays false.
     */
    public void initRedirectLogin(String account, String psw, boolean loginStatus, boolean redirect, boolean isCustomTps) {
        this.account = account;
        this.psw = psw;
        this.loginStatus = loginStatus;
        this.redirect = redirect;
        this.isCustomTps = isCustomTps;
    }

    public boolean isCustomTps() {
        return isCustomTps;
    }

    public boolean isLoginLimit() {
        return loginLimit;
    }

    /**
     * Setter despite its name, overloading the getter below; the same pattern is used for redirect
     * and showTitle.
     */
    public void isLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    public void isRedirect(boolean re) {
        redirect = re;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void isShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setConfirmMsg(String confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLoginLimit(boolean loginLimit) {
        this.loginLimit = loginLimit;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }
    
}
