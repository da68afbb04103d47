package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.bean.LoginErrorRes;
import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.status.LoginStatus;
import com.brivatia.sunlogin.status.Status;

import io.reactivex.Flowable;

/**
 * 登录错误处理. Turns failed login results into the tip the user sees and hands the error code
 * back to the login screen, which decides the next step:
 * 202 - the phone number has no account yet (register it, then log in again);
 * 100010002 - the host login was refused, the status code is in the message (renew/limit tip);
 * anything else - the tip has been shown here, the screen only drops its loading dialog.
 */
public class LoginErrorHandleUtils {
    private static final String TAG = "SunloginClient";

    /**
     * The phone number is not registered yet.
     */
    private static final int CODE_NEED_REGISTER = 202;
    /**
     * Host login refused by the server; the message carries the numeric status.
     */
    private static final int CODE_LOGIN_STATUS_ERROR = 100010002;

    /**
     * Requests that never reached the server, and gateway failures on the way, are reported as
     * network errors (Status.ERROR_STATUS_NET_ERROR) with the network error text. Other errors are
     * passed on unchanged.
     */
    public static ApiException netErrorCodeRename(Context context, ApiException exception) {
        if (exception == null) {
            return new ApiException(Status.ERROR_STATUS_NET_ERROR.errorCode, getNetErrorText(context));
        }
        int code = exception.getErrorCode();
        boolean gatewayError = code == 408 || code == 502 || code == 503 || code == 504;
        boolean offline = context != null && !NetWorkUtil.hasActiveNet(context);
        if (code == Status.ERROR_STATUS_NET_ERROR.errorCode || gatewayError || offline) {
            LogUtil.i(TAG, "[LoginErrorHandleUtils] net error, code: " + code + " offline: " + offline);
            return new ApiException(Status.ERROR_STATUS_NET_ERROR.errorCode, getNetErrorText(context));
        }
        return exception;
    }

    private static String getNetErrorText(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        return ctx != null ? ctx.getString(R.string.error_tips_net_error) : "";
    }

    /**
     * One-tap (carrier) login. 202 and 100010002 go back to the screen; other errors show their
     * tip.
     */
    public static Flowable<Integer> handleOneKeyLoginError(LoginResultEvent result) {
        return Flowable.fromCallable(() -> {
            int code = codeOf(result);
            LogUtil.i(TAG, "[LoginErrorHandleUtils] one key login error: " + code);
            if (code != CODE_NEED_REGISTER && code != CODE_LOGIN_STATUS_ERROR) {
                LoginUtils.showErrorTips(result);
            }
            return code;
        });
    }

    /**
     * Phone number and SMS/voice code login. Wrong, missing or expired codes get their own tips;
     * 202 and 100010002 go back to the screen.
     */
    public static Flowable<Integer> handlePhoneNumLoginError(LoginResultEvent result, String account) {
        return Flowable.fromCallable(() -> {
            int code = codeOf(result);
            LogUtil.i(TAG, "[LoginErrorHandleUtils] phone login error: " + code
                    + " account: " + UIUtils.formatPhone4Stars(account));
            if (code == CODE_NEED_REGISTER || code == CODE_LOGIN_STATUS_ERROR) {
                return code;
            }
            String error = TextUtils.isEmpty(result.getErrorMsg()) ? ""
                    : JSONUtils.parseJsonString(result.getErrorMsg(), "error");
            if ("verify/code_error".equals(error)) {
                ToastUtils.showSingleToast(R.string.captcha_verify_code_error);
            } else if ("verify/invalid_code".equals(error)) {
                ToastUtils.showSingleToast(R.string.captcha_verify_code_invalid);
            } else if ("verify/empty_code".equals(error)) {
                ToastUtils.showSingleToast(R.string.captcha_verify_code_not_exist);
            } else if ("parameter/invalid_mobile".equals(error)) {
                ToastUtils.showSingleToast(R.string.register_error_mobile_invalid);
            } else {
                LoginUtils.showErrorTips(result);
            }
            return code;
        });
    }

    /**
     * The refused sign-in's code; "not registered" (202) comes as the code of the server's error
     * body, which also names the mobile number.
     */
    private static int codeOf(LoginResultEvent result) {
        String body = result.getErrorMsg();
        if (!TextUtils.isEmpty(body) && JSONUtils.parseJsonInt(body, "code") == CODE_NEED_REGISTER) {
            return CODE_NEED_REGISTER;
        }
        return result.getErrorCode();
    }

    /**
     * Login with a token taken from a scanned QR code. A rejected token (403) means the code is
     * no longer valid; 100010002 goes back to the screen.
     */
    public static Flowable<Integer> handleQrLoginError(LoginResultEvent result) {
        return Flowable.fromCallable(() -> {
            int code = result.getErrorCode();
            LogUtil.i(TAG, "[LoginErrorHandleUtils] qr login error: " + code);
            if (code == 403) {
                ToastUtils.showSingleToast(R.string.qrcode_invalid);
            } else if (code != CODE_LOGIN_STATUS_ERROR) {
                LoginUtils.showErrorTips(result);
            }
            return code;
        });
    }

    /**
     * Builds the tip for a refused host login. Licence and host-limit codes (LoginStatus.isLoginLimit)
     * get a limit tip with title, button text and the purchase/renew page; with a token the page is
     * opened signed in. Other codes give a plain tip (loginLimit false) whose text the screen
     * shows.
     */
    public static Flowable<LoginErrorRes> handlerRenewError(int errorCode, String account, String pass,
                                                            String deviceSn, String token) {
        return Flowable.fromCallable(() -> {
            Context context = ContextHolder.getContext();
            String appName = context.getString(R.string.app_name);
            String message = context.getString(LoginStatus.getLoginStatusRes(errorCode, true), appName);
            LogUtil.i(TAG, "[LoginErrorHandleUtils] renew error: " + errorCode
                    + (TextUtils.isEmpty(deviceSn) ? "" : " device: " + deviceSn));
            if (!LoginStatus.isLoginLimit(errorCode)) {
                return new LoginErrorRes(false, message);
            }
            int titleRes = LoginStatus.getDialogTitleRes(errorCode);
            LoginErrorRes error = new LoginErrorRes(true, message,
                    context.getString(titleRes),
                    LoginStatus.getBrowseRul(errorCode),
                    context.getString(LoginStatus.getDialogButtonRes(errorCode)));
            error.isShowTitle(titleRes != R.string.dialog_title_empty);
            // Opened in the browser when there is a page to go to; a token lets the page sign in.
            error.initRedirectLogin(account, pass, !TextUtils.isEmpty(token),
                    !TextUtils.isEmpty(error.getUpgradeUrl()), false);
            return error;
        });
    }
}
