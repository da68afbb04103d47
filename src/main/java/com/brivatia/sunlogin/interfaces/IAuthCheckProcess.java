/*
 * oAuthCheck starts a check from an Activity with a secret and reports through an
 * IAuthCheckListener; doLogin, quitLogin and quitLoginPage then act on that flow.
 */
package com.brivatia.sunlogin.interfaces;

import android.app.Activity;

public interface IAuthCheckProcess {

    void oAuthCheck(Activity activity, String secret, IAuthCheckListener listener);

    void doLogin();

    void quitLogin();

    void quitLoginPage();

    interface ResultCode {
        //网络未连接
        String CODE_ERROR_NETWORK = "600031";

        String CODE_ERROR_NO_SIM_FAIL = "600007";
        //接口超时
        String CODE_ERROR_TIME_OUT_FAIL = "600015";
        /**
         * Shares the value "600015" with CODE_ERROR_TIME_OUT_FAIL, so comparing by value cannot
         * tell these two codes apart.
         */
        String CODE_ERROR_FUNCTION_TIME_OUT = "600015";

        String CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008";
        //运营商未知
        String CODE_ERROR_OPERATOR_UNKNOWN_FAIL = "600009";
        String CODE_ERROR_PHONE_UNSAFE_FAIL = "600005";
        String CODE_GET_TOKEN_FAIL = "600011";
        String CODE_ERROR_GET_CONFIG_FAIL = "600004";
        String CODE_ERROR_SDK_INFO_INVALID = "600034";
    }
}
