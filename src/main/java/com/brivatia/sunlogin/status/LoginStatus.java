/*
 * Maps numeric login error codes from Status to dialog titles, button labels, help links and
 * yes/no flags, and maps textual registration error codes to localized strings. Each numeric
 * lookup compares the code against a Status constant's errorCode, so the mapping follows the
 * numbers declared in Status. getDialogButtonRes also records an analytics event for each limit
 * code it matches. The other methods have no side effects. getLoginStatusRes hands off to
 * Status.valueOf for the message resource.
 */
package com.brivatia.sunlogin.status;

import android.content.Context;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;

public class LoginStatus {
    /**
     * Falls back to R.string.Confirm for any code not listed. ERROR_ANDROID_ACCOUNT_LIMIT_YOUTH
     * (1615) is not listed, so it gets Confirm as its title even though getDialogButtonRes gives
     * it its own button.
     */
    public static int getDialogTitleRes(int code) {
        int titleId = R.string.Confirm;
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == code) {
            titleId = R.string.dialog_title_common;
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == code) {
            titleId = R.string.button_getLicense_title;
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == code) {
            titleId = R.string.button_renew_im_title;
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == code) {
            titleId = R.string.button_getLicense_title;
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == code) {
            titleId = R.string.dialog_title_common_case;
        } else if (Status.ERROR_ANDROID_ACCOUNT_DANGEROUS.errorCode == code) {
            titleId = R.string.dialog_title_empty;
        }
        return titleId;
    }

    /**
     * isCode only matters for code 1, where it picks the authorization message over the account
     * message; for example (1, true) yields R.string.e_lic_not_exist.
     */
    public static int getLoginStatusRes(int errorCode, boolean isCode) {
        return Status.valueOf(errorCode, isCode);
    }

    /**
     * Unlike the title lookup, each matched branch also sends a sensor event, so calling this
     * twice for one dialog records the event twice. Unmatched codes return Confirm and send
     * nothing.
     */
    public static int getDialogButtonRes(int code) {
        int buttonId = R.string.Confirm;
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == code) {
            buttonId = R.string.update_service;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == code) {
            buttonId = R.string.free_to_receive;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_无服务");
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == code) {
            buttonId = R.string.button_renew_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_服务过期");
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == code) {
            buttonId = R.string.button_update_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == code) {
            buttonId = R.string.button_renew_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_主机数已用完");
        } else if (Status.ERROR_ANDROID_ACCOUNT_DANGEROUS.errorCode == code) {
            buttonId = R.string.More;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_高风险账号");
        } else if (Status.ERROR_ANDROID_ACCOUNT_LIMIT_YOUTH.errorCode == code) {
            buttonId = R.string.button_update_im;
            StatisticUtil.sendSensorEvent("登录_限制", "登录注册_行业青春版");
        }
        return buttonId;
    }

    /**
     * True only for 1213 and 1613.
     */
    public static boolean isUpgradeError(int errorCode) {
        return Status.ERROR_HOST_OUTOF_LIMIT.errorCode == errorCode || Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == errorCode;
    }

    /**
     * Returns a help link for the seven codes accepted by isLoginLimit and the empty string for
     * any other code. 1611, 1612 and 1614 share one link.
     */
    public static String getBrowseRul(int code) {
        String url = "";
        if (Status.ERROR_HOST_OUTOF_LIMIT.errorCode == code) {
            url = "http://url.vendor.example/JbqIra";
        } else if (Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == code) {
            url = "http://url.vendor.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == code) {
            url = "http://url.vendor.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == code) {
            url = "http://url.vendor.example/GHtYda";
        } else if (Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == code) {
            url = "http://url.vendor.example/Ztasqs";
        } else if (Status.ERROR_ANDROID_ACCOUNT_DANGEROUS.errorCode == code) {
            url = "http://url.vendor.example/GXZHJb";
        } else if (Status.ERROR_ANDROID_ACCOUNT_LIMIT_YOUTH.errorCode == code) {
            url = "http://url.vendor.example/daGbWt";
        }
        return url;
    }

    /**
     * Matches the server's textual error code by exact string. Anything else falls through to the
     * generic login-failure text with the raw code appended, so "x/y" gives the login_fail string
     * followed by "x/y". A null code ends as "null", because equals on a literal is false for
     * null.
     */
    public static String getLoginError(Context context, String errCode) {
        if ("parameter/missing_required".equals(errCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1004);
        } else if ("parameter/error".equals(errCode)) {
            return context.getString(R.string.register_error_params);
        } else if ("parameter/invalid_email".equals(errCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1011);
        } else if ("parameter/invalid_mobile".equals(errCode)) {
            return context.getString(R.string.register_error_mobile_invalid);
        } else if ("user/duplicate_account".equals(errCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1003);
        } else if ("user/illegal_account".equals(errCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1006);
        } else if ("verify/empty_code".equals(errCode)) {
            return context.getString(R.string.captcha_verify_code_not_exist);
        } else if ("verify/code_error".equals(errCode)) {
            return context.getString(R.string.captcha_verify_code_error);
        } else if ("api/request_frequent".equals(errCode)) {
            return context.getString(R.string.frequently_fail);
        } else if ("verify/invalid_code".equals(errCode)) {
            return context.getString(R.string.captcha_verify_code_invalid);
        }
        return context.getString(R.string.login_fail) + errCode;
    }

    /**
     * True for the seven codes 1213, 1611 to 1615 and 1033, the same set that getBrowseRul links
     * and getDialogButtonRes labels.
     */
    public static boolean isLoginLimit(int errorCode) {
        return Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == errorCode || Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == errorCode
                || Status.ERROR_ANDROID_LICENSE_SWITCH.errorCode == errorCode || Status.ERROR_HOST_OUTOF_LIMIT.errorCode == errorCode
                || Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == errorCode || Status.ERROR_ANDROID_ACCOUNT_LIMIT_YOUTH.errorCode == errorCode
                || Status.ERROR_ANDROID_ACCOUNT_DANGEROUS.errorCode == errorCode;
    }

    /**
     * A four-code subset of isLoginLimit: 1611, 1612, 1613 and 1213. The codes 1614, 1615 and 1033
     * are excluded.
     */
    public static boolean toBuyAndroidPermission(int code) {
        return Status.ERROR_ANDROID_LICENSE_EXPIRE.errorCode == code || Status.ERROR_ANDROID_LICENSE_NOT_ENOUGH.errorCode == code
                || Status.ERROR_HOST_OUTOF_LIMIT.errorCode == code || Status.ERROR_ANDROID_LICENSE_USELESS.errorCode == code;
    }

    /**
     * Because aWeSunFixedRenewCode returns false, this holds only for 1033 and 1213.
     */
    public static boolean isPrecedenceRenew(int errorCode) {
        return Status.ERROR_ANDROID_ACCOUNT_DANGEROUS.errorCode == errorCode  || Status.ERROR_HOST_OUTOF_LIMIT.errorCode == errorCode
                || aWeSunFixedRenewCode(errorCode);
    }

    public static boolean aWeSunFixedRenewCode(int errorCode) {
        return false;
    }

}
