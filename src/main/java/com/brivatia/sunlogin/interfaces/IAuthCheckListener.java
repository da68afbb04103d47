/*
 * Login callbacks deliver either a token or an error message; the other methods report cancel, the
 * enable-check result and page or switch clicks.
 */
package com.brivatia.sunlogin.interfaces;

public interface IAuthCheckListener {

    void onLoginFail(String errorMsg);

    void onLoginSuccess(String token);

    void onCancelLogin();

    void onCheckEnableResult();

    void onPageClick(int pos);

    void onSwitchBindClick();

    void onSwitchLoginClick();

    void onStartAutoCheck();
}
