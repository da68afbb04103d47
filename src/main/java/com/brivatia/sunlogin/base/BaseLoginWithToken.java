/*
 * Runs the login flow shared by the account, key-code, QR-code, phone-number and one-key login
 * screens. Each LogonClient call starts with prepareLogin and sets acceptListener to true on
 * success; failures go through LoginErrorHandleUtils and handlerRenewError, which cancels the
 * login and shows one of three dialogs. When a service status arrives at
 * updateAccountLoginServerStatus with value 1, it binds the notification socket, saves either
 * credentials or token config, and runs the version-forbid check, which ends in
 * callLoginSuccessToSkip opening the access-password screen or the main screen. Every Rx
 * subscription created through getDisposables goes into one lazily built CompositeDisposable,
 * which onDestroy disposes.
 */
package com.brivatia.sunlogin.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.auth.AuthCheckImpl;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.LoginErrorRes;
import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.LoginDialog;
import com.brivatia.sunlogin.dialog.PrivacyTipsDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.interfaces.IAuthCheckListener;
import com.brivatia.sunlogin.interfaces.IAuthCheckProcess;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.LogonClient;
import com.brivatia.sunlogin.manager.VersionForbidManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.socket.WebSocketManager;
import com.brivatia.sunlogin.status.LoginStatus;
import com.brivatia.sunlogin.status.Status;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginErrorHandleUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.MD5;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.brivatia.sunlogin.util.db.CollectionsSqlClient;
import com.brivatia.sunlogin.view.LoginUI.PhoneAuthLoginUIView;
import com.brivatia.sunlogin.view.LoginUI.ScanLoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.SettingUI.AccessPwdVerifyUI;
import com.brivatia.sunlogin.wrapper.VersionUpgradeWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**解析登录逻辑，账号密码和三种方式调用统一的 token 解析逻辑
 * 1. 账号密码登录
 * 2. 二维码登录
 * 3. 手机号一键登录
 * */
public abstract class BaseLoginWithToken<V extends IBaseView, T extends BasePresenter<V>> extends FragmentUI implements
        LoadingDialog.OnTimeoutListener {

    /**
     * Keys read from the registration response in doLoginRegister: the INTERIOR object's SKEY
     * field becomes the token secret, and INTERIOR is also passed as the login type.
     */
    public static final String SKEY = "skey";
    public static final String INTERIOR = "interior";
    public static final String SECURECODE = "securecode";
    /**
     * Values for loginType; isAccountLogin treats ACCOUNT_LOGIN and KEYCODE_LOGIN as account
     * logins, and in this class only ONEKEY_LOGIN is ever assigned.
     */
    protected static final int ACCOUNT_LOGIN = 0;
    protected static final int KEYCODE_LOGIN = 1;
    protected static final int ONEKEY_LOGIN = 2;
    protected static final int SCAN_LOGIN = 3;
    /**
     * Created in onCreate through createPresenter and detached in onDestroy; may be null if the
     * subclass returns none.
     */
    public T presenter;
    protected View mView;
    /**
     * Built once by showLoadingDialog with a 60-second timeout that reports to onTimeOut;
     * isLoading and switchLoading read its showing state.
     */
    private LoadingDialog mLoadingDialog;
    protected int loginType;
    /**
     * Credentials entered by subclasses; saveAccountLoginConfig persists them and the failure
     * branch of updateAccountLoginServerStatus may blank them.
     */
    protected String mAccount;
    protected String mPassword;
    protected String mKeyCode;
    /**
     * Set by saveAccountLoginType to "login_account" or "login_keycode" just before the config is
     * saved.
     */
    protected String mLoginType;
    private CompositeDisposable disposables;
    protected View vLoading;
    protected ImageView ivLoading;
    protected View vContent;
    //更新
    private VersionForbidManager forbidManager;
    /**
     * Latest result of the version check, kept so that both the success and the error callbacks
     * can forward it to the next screen.
     */
    private VersionForbidBean forbidBean;
    /**
     * Filled when the upgrade download finishes and read back in onActivityResult to install the
     * package.
     */
    private String apkDownloadPath;
    private boolean isKeyCodeLogin = false;
    private LoadingDialog mSwitchLoadingDialog;
    private CustomDialog mCustomDialog;
    private LoginDialog loginTipDialog;
    private ConfirmDialog mStatusDialog;
    private PrivacyTipsDialog privacyTipsDialog;
    /**
     * Set to true in onCreate; when false, jumpPhoneLoginView only clears the replay flag and
     * stays on the current page.
     */
    private boolean jumpPhoneNumberPage;
    private boolean acceptListener;
    /**
     * True from onStartAutoCheck until a failure or a cancel; while it is set, a failure shows the
     * generic login toast and does not navigate.
     */
    private boolean startAutoCheck;
    /**
     * Blocks a second checkOneKeyStatus while the one-key login started by doLogin is still
     * pending; cleared on failure and on auto check.
     */
    private boolean isGotoOneKey;
    /**
     * Set to true by the switch-dialog timeout; while true, onCheckEnableResult does not start
     * doLogin and a failure does not open the phone page.
     */
    private boolean isLogin;

    /**
     * 登录成功之后重播的标识
     */
    protected boolean acceptListener() {
        // True only after one of the login calls succeeds; prepareLogin, applyLoginFail, both jump
        // methods and the status-1 branch reset it to false.
        return acceptListener;
    }

    protected void acceptListener(boolean acceptListener) {
        this.acceptListener = acceptListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast to V requires the subclass itself to implement the view interface the
        // presenter expects.
        presenter = createPresenter();
        jumpPhoneNumberPage = true;
        if (presenter != null) {
            presenter.attachView((V) this);
        }
    }

    public abstract T createPresenter();

    public void setKeyCodeLogin(boolean isKeyCodeLogin) {
        this.isKeyCodeLogin = isKeyCodeLogin;
    }

    public boolean isKeyCodeLogin() {
        return isKeyCodeLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isLogin() {
        return isLogin;
    }

    protected void setJumpPhoneNumberPage(boolean jumpPhoneNumberPage) {
        this.jumpPhoneNumberPage = jumpPhoneNumberPage;
    }

    public boolean isLoading() {
        // Both conditions are needed because the dialog is created lazily; switchLoading uses this
        // check to avoid showing or dismissing it twice.
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public void jumpPhoneLoginView() {
        acceptListener(false);
        // The replay flag is cleared even when navigation is suppressed.
        if (jumpPhoneNumberPage){
            startFragment(PhoneAuthLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM, true);
        }

    }

    public void jumpScanLoginUI() {
        acceptListener(false);
        startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
    }

    /**
     * Shows the switch dialog, then runs the auth SDK check; the listener decides between one-key
     * login, the phone page and the QR page.
     */
    public void checkOneKeyStatus(final Activity activity) {
        if (isGotoOneKey) {
            return;
        }
        showSwitchLoadingDialog();
        startAutoCheck = false;
        final IAuthCheckProcess authCheck = new AuthCheckImpl();
        authCheck.oAuthCheck(activity, "YOUR_AUTH_SDK_SECRET", new IAuthCheckListener() {
            @Override
            public void onCheckEnableResult() {
                // Starts the SDK login only when the switch-dialog timeout has not already fallen
                // back to phone login.
                if (!isLogin()) {
                    isGotoOneKey = true;
                    authCheck.doLogin();
                }
            }

            @Override
            public void onLoginSuccess(String resultData) {
                // The SDK result string is used directly as the token for
                // LogonClient.loginWithOneKey.
                loginWithOneKey(resultData, activity);
            }

            @Override
            public void onLoginFail(String errorCode) {
                isGotoOneKey = false;
                LogUtil.i("SunloginClient", "oneKeyLogin>>> errorCode " + errorCode);
                // Returns before any toast or navigation when the fragment no longer has a view.
                if (getView() == null) {
                    return;
                }
                // Each listed SDK code maps to its own toast resource; any other code shows a
                // toast that depends on whether an auto check is running.
                if ("600004".equals(errorCode)) {
                    showToast(R.string.get_config_fail);
                } else if ("600007".equals(errorCode)) {
                    showToast(R.string.no_sms_fail);
                } else if ("600008".equals(errorCode)) {
                    showToast(R.string.no_mobile_network);
                } else if ("600015".equals(errorCode)) {
                    showToast(R.string.function_time_out);
                } else if ("600009".equals(errorCode)) {
                    showToast(R.string.auth_check_operator_unknow_fail);
                } else if ("600015".equals(errorCode) || "600031".equals(errorCode)) {
                    showToast(R.string.auth_check_network_error);
                } else if ("600011".equals(errorCode)) {
                    showToast(R.string.get_token_fail);
                } else {
                    showToast(startAutoCheck ? R.string.login_fail : R.string.str_not_support_auth_login);
                }

                // After a failed auto check the flag is only reset and the page stays; otherwise,
                // unless already logged in, the switch dialog closes and the phone page opens.
                if (startAutoCheck) {
                    startAutoCheck = false;
                } else if (!isLogin()){
                    dismissSwitchLoadingDialog();
                    jumpPhoneLoginView();
                }
            }

            @Override
            public void onStartAutoCheck() {
                // The SDK has taken over the UI, so the switch dialog closes and isGotoOneKey is
                // released so that a later check can run.
                dismissSwitchLoadingDialog();
                startAutoCheck = true;
                isGotoOneKey = false;
                LogUtil.i("SunloginClient", "oneKeyLogin>>> onStartAutoCheck ");
            }

            @Override
            public void onPageClick(int pageId) {
                if (pageId == R.id.login_qrcode) {
                    jumpScanLoginUI();
                }
            }

            @Override
            public void onSwitchLoginClick() {
                jumpPhoneLoginView();
            }

            @Override
            public void onSwitchBindClick() {

            }

            @Override
            public void onCancelLogin() {
                LogUtil.i("SunloginClient", "onCancelLogin>>>>");
                startAutoCheck = false;
            }
        });
    }

    /**
     * Sends the SDK token through LogonClient; on success it records the one-key login type and
     * collects SIM data, otherwise it hands off to handleOneKeyLoginError.
     */
    private void loginWithOneKey(String token, Context context) {
        LogonClient loginClient = new LogonClient();
        prepareLogin();
        Disposable disposable = loginClient.loginWithOneKey(context, token).subscribe(result -> {
            if (result.getErrorCode() == LogonClient.CODE_LOGIN_SUCCESS) {
                loginType = ONEKEY_LOGIN;
                acceptListener(true);
                CollectionsSqlClient.getInstance().collectUserSIM(context);
            } else {
                handleOneKeyLoginError(result);
            }
        }, (throwable -> {
            // A stream error is reported with the generic failure toast, which also hides the
            // loading dialog.
            showNormalError();
            LogUtil.i("SunloginClient", "[BaseLoginWithToken] loginWithOneKey " + throwable.getMessage());
        }));
        getDisposables().add(disposable);
    }

    private void handleOneKeyLoginError(LoginResultEvent result) {
        // The utility reduces the result to an integer code, and this subscriber picks the
        // follow-up step from it.
        Disposable disposable = LoginErrorHandleUtils.handleOneKeyLoginError(result)
                .subscribe(errorCode -> {
                    if (errorCode == 202) {
                        // For code 202 the mobile number is read from the JSON in the error
                        // message and registered with its MD5 as the password, and doLoginRegister
                        // then logs in.
                        String mobile = JSONUtils.parseJsonString(result.getErrorMsg(), "mobile");
                        doLoginRegister(mobile, MD5.string2Md5(mobile));
                    } else if (errorCode == 100010002) {
                        // For 100010002 the error message text is parsed as a number and passed to
                        // handlerRenewError as the status code, together with the stored token.
                        Integer errorCodePassword = DataFormatUtils.string2Int(result.getErrorMsg());
                        handlerRenewError(null, null, null,
                                LoginUtils.getToken(), errorCodePassword, true);
                    } else {
                        // Any other code only hides the loading dialog.
                        dismissLoading();
                    }
                }, throwable -> {
                    showNormalError();
                    LogUtil.i("SunloginClient", "[BaseLoginWithToken] handleOneKeyLoginError " + throwable.getMessage());
                });
        getDisposables().add(disposable);
    }

    /**
     * Called both by subclasses and by doLoginRegister; on success the account is kept in
     * LoginUtils.collectPhone for later collection.
     */
    protected void loginPhoneNumber(String account, String token, String loginType, String md5pass, String timestamp) {
        LogonClient loginClient = new LogonClient();
        prepareLogin();
        Disposable disposable = loginClient.loginPhoneNumber(BaseLoginWithToken.this.getActivity(),account, token, loginType, md5pass, timestamp)
                .subscribe(result -> {
                    if (result.getErrorCode() == LogonClient.CODE_LOGIN_SUCCESS) {
                        LoginUtils.collectPhone = account;
                        acceptListener(true);
                    } else {
                        // The token argument is passed on as the password in case the failure
                        // leads to registration.
                        handlePhoneNumLoginError(result, account, token);
                    }
                }, (throwable -> {
                    showNormalError();
                    LogUtil.i("SunloginClient", "[BaseLoginWithToken] loginPhoneNumber " + throwable.getMessage());
                }));
        getDisposables().add(disposable);
    }

    private void handlePhoneNumLoginError(LoginResultEvent result, String account, String pass) {
        Disposable disposable = LoginErrorHandleUtils.handlePhoneNumLoginError(result, account)
                .subscribe(errorCode -> {
                    if (errorCode == 202) {
                        // Registration reuses the account and the token this login was attempted
                        // with.
                        doLoginRegister(account, pass);
                    } else if (errorCode == 100010002) {
                        Integer errorCodePassword = DataFormatUtils.string2Int(result.getErrorMsg());
                        handlerRenewError(null, null, null,
                                LoginUtils.getToken(), errorCodePassword, true);
                    } else {
                        dismissLoading();
                    }
                }, throwable -> {
                    showNormalError();
                    LogUtil.i("SunloginClient", "[BaseLoginWithToken] handlePhoneNumLoginError " + throwable.getMessage());
                });
        getDisposables().add(disposable);
    }

    /**
     * Same pattern as the other logins, but its error handler has no registration branch.
     */
    protected void loginQrCode(String macAddress) {
        prepareLogin();
        LogonClient loginClient = new LogonClient();
        Disposable disposable = loginClient.loginQrCode(getActivity(), macAddress).subscribe(result -> {
            if (result.getErrorCode() == LogonClient.CODE_LOGIN_SUCCESS) {
                acceptListener(true);
            } else {
                handleQrLoginError(result);
            }
        }, throwable -> {
            showNormalError();
            LogUtil.i("SunloginClient", "[BaseLoginWithToken] loginQrCode " + throwable.getMessage());
        });
        getDisposables().add(disposable);
    }

    private void handleQrLoginError(LoginResultEvent result) {
        Disposable disposable = LoginErrorHandleUtils.handleQrLoginError(result).subscribe(errorCode -> {
            if (errorCode == 100010002) {
                Integer errorCodePassword = DataFormatUtils.string2Int(result.getErrorMsg());
                handlerRenewError(null, null, null,
                        LoginUtils.getToken(), errorCodePassword, true);
            } else {
                dismissLoading();
            }
        }, throwable -> {
            showNormalError();
            LogUtil.i("SunloginClient", "[BaseLoginWithToken] handleQrLoginError " + throwable.getMessage());
        });
        getDisposables().add(disposable);
    }

    /**
     * Clears the replay flag before the dialog appears, so a late result from a previous attempt
     * is not replayed.
     */
    private void prepareLogin() {
        acceptListener(false);
        switchLoading(true);
    }


    /**
     * Registers the account, then logs in at once with a derived token. For example,
     * currentTimeMillis 1234567 gives timestamp "1234", and the token is MD5("1234" + skey).
     */
    protected void doLoginRegister(String account, String pass) {
        Disposable disposable = RequestServiceUtils.userRegister(JSONUtils.generationMobileRegisterJSON(account, pass))
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // Nested parse: the "interior" object is taken from the response, then its
                    // "skey" field.
                    String psssword = JSONUtils.parseJsonString(JSONUtils.parseJsonString(result, INTERIOR), SKEY);
                    loginPhoneNumber(JSONUtils.parseJsonString(result, "account"), MD5.string2Md5(timestamp + psssword), INTERIOR, null, timestamp);
                }, (throwable) -> {
                    showNormalError();
                    LogUtil.i("SunloginClient", "[BaseLoginWithToken] doLoginRegister " + throwable.getMessage());
                });
        getDisposables().add(disposable);
    }

    /**
     * Only two cases act: status 1 is success, and status 0 with a nonzero error code is failure;
     * any other combination is only logged.
     */
    protected void updateAccountLoginServerStatus(int errorCode, int serviceStatus) {
        LogUtil.i("SunloginClient", "updateServiceStatus = " + serviceStatus + "errorCode>>>" + errorCode);
        if (serviceStatus == 1) {
            // The account is read from stored host info for collection; the code assumes
            // getHostInfo returns a value.
            HostInfo hostInfo = ConfigUtils.getHostInfo();
            bindAccount();
            CollectionsSqlClient.getInstance().collectUserAccount(hostInfo.getAccount());
            acceptListener(false);
            // Account and key-code logins save the credentials; one-key, phone and QR logins save
            // token config instead.
            if (isAccountLogin()) {
                saveAccountLoginConfig();
            } else {
                saveTokenWithConfig();
            }

            checkVersionForbid();
        } else if (serviceStatus == 0 && errorCode != 0) {
            if (isAccountLogin()) {
                int messageResId = LoginStatus.getLoginStatusRes(errorCode, isKeyCodeLogin);
                String tip = getString(messageResId, getString(R.string.app_name));
                // On customized builds, a login-limit code cancels the login and shows the status
                // tip; other codes ask the native client to retry the connected-status check
                // without cancelling.
                if (Customization.getInstance().isCustomizable()) {
                    if (LoginStatus.isLoginLimit(errorCode)) {
                        applyLoginFail();
                        showOtherLoginTip(tip);
                    } else {
                        RemoteClientJNI.getInstance().retryConnectedCheckStatus(false, 10);
                    }
                }else {
                    applyLoginFail();
                    // These assignments overwrite the fields, so after a failed key-code login the
                    // account and password are empty for any later save.
                    mAccount =  !isKeyCodeLogin ? mAccount : "";
                    mPassword = !isKeyCodeLogin ? mPassword : "";
                    handlerRenewError(mAccount, mPassword, mKeyCode, null, errorCode, isKeyCodeLogin);
                }
            } else {
                applyLoginFail();
                // Token-based logins always use the renew path with the stored token and the
                // account-code flag set.
                handlerRenewError(null, null, null, LoginUtils.getToken(), errorCode, true);
            }
        }
    }

    private void bindAccount() {
        // The notification socket is bound whether the unbind succeeds, fails or yields no
        // Flowable.
        Flowable flowable = WebSocketManager.getInstance().unBindTerminalWithResult();

        if (null != flowable) {
            flowable.compose(Subscribe.switchSchedulers()).subscribe(s -> NotificationSocketUtils.getInstance().bindSocket(), e -> NotificationSocketUtils.getInstance().bindSocket());
        }else {
            NotificationSocketUtils.getInstance().bindSocket();
        }
    }

    private void saveAccountLoginConfig() {
        saveAccountLoginType();
        // A 20-character key code is cut to its first 19 characters before saving; any other
        // length is saved unchanged.
        if (!TextUtils.isEmpty(mKeyCode) && mKeyCode.length() == 20) {
            mKeyCode = mKeyCode.substring(0, mKeyCode.length() - 1);
        }
        LoginUtils.saveAccountWithConfig(this, mAccount, mPassword, mKeyCode, mLoginType);
    }

    private void saveTokenWithConfig() {
        LoginUtils.saveTokenWithConfig(this);
    }

    public void cancelLogin() {
        // Hides the loading dialog and also tells the native client to stop logging in.
        switchLoading(false);
        RemoteClientJNI.getInstance().cancelLogin();
    }

    /**
     * Shared error path of the login streams: hides loading, then shows a single login-failed
     * toast.
     */
    public void showNormalError() {
        dismissLoading();
        ToastUtils.showSingleToast(R.string.login_fail);
    }

    public void dismissLoading() {
        switchLoading(false);
    }

    /**
     * Replaces any tip still showing with a new dialog; its button opens the upgrade URL through
     * redirectURL, wrapped by loginClientUrl for login-status errors.
     */
    protected void showLoginMessageTip(LoginErrorRes error) {
        dismissLoadingDialog();
        if (loginTipDialog != null && loginTipDialog.isShowing()) {
            loginTipDialog.dismiss();
        }
        loginTipDialog = new LoginDialog(getActivity());
        if (error.isShowTitle()) {
            loginTipDialog.setTitleText(error.getTitle());
        }
        loginTipDialog.setMessageText(error.getErrorMsg());
        loginTipDialog.setOKText(error.getConfirmMsg());
        loginTipDialog.setPositiveButton((dialog, which) -> {
            String url = error.getUpgradeUrl();
            if (error.isLoginStatus()) {
                url = WebViewUtils.loginClientUrl(url);
            }
            UIUtils.redirectURL(url, getActivity());
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        loginTipDialog.show();
    }

    /**
     * A new confirm dialog is built on each call, after closing one that is still showing.
     */
    protected void showOtherLoginTip(String status) {
        dismissLoadingDialog();
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
        }
        mStatusDialog = new ConfirmDialog(getActivity());
        mStatusDialog.setTitleText(getString(R.string.dialog_title_common));
        mStatusDialog.setMessageText(status);
        mStatusDialog.show();
    }

    /**
     * The dialog is reused across calls; each call resets the tip, the zero dim and the 15-second
     * timeout, whose listener marks the user logged in and falls back to the phone page.
     */
    public void showSwitchLoadingDialog(){
        if (mSwitchLoadingDialog == null) {
            mSwitchLoadingDialog = new LoadingDialog(getActivity());
        }
        mSwitchLoadingDialog.setTips(R.string.switching);
        mSwitchLoadingDialog.setDimAmount(0);
        mSwitchLoadingDialog.setTimeOut(15000);
        mSwitchLoadingDialog.setOnTimeoutListener(() -> {
            setLogin(true);
            jumpPhoneLoginView();
        });
        mSwitchLoadingDialog.show();
    }

    public void dismissSwitchLoadingDialog(){
        if (mSwitchLoadingDialog != null){
            mSwitchLoadingDialog.dismissLoadingDialog();
        }
    }

    public void switchLoading(boolean showLoading) {
        // Idempotent: showing while already shown, or hiding while already hidden, does nothing.
        if (showLoading) {
            if (!isLoading()) {
                showLoadingDialog(R.string.login_loading);
            }
        } else {
            if (isLoading()) {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * tipStrId is applied only when the dialog is first created, so later calls keep the first
     * tip.
     */
    protected void showLoadingDialog(int tipStrId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTimeOut(60000);
            mLoadingDialog.setTips(tipStrId);
            mLoadingDialog.setOnTimeoutListener(this);
        }

        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * Unlike showLoginMessageTip, this dialog is reused, has no title, and its button opens the
     * URL inside the app through redirect.
     */
    public void showLoginMessageCustomTip(LoginErrorRes error) {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(getActivity());
        }
        mCustomDialog.setMessageText(error.getErrorMsg());
        mCustomDialog.setTitleShow(false);
        mCustomDialog.setOKText(error.getConfirmMsg());
        mCustomDialog.setPositiveButton((dialog, which) -> {
            redirect(error);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        mCustomDialog.show();
    }

    /**
     * The tip is resolved before the async call, so getActivity must be non-null here. The result
     * picks the dialog: login limit with redirect, login limit without redirect, or anything else
     * including an error, which shows the generic tip.
     */
    protected void handlerRenewError(String account, String pass, String deviceSn,
                                     String token, int errorCode, boolean isAccountCode) {
        int messageResId = LoginStatus.getLoginStatusRes(errorCode, isAccountCode);
        String tip = getActivity().getString(messageResId, getActivity().getString(R.string.app_name));
        Disposable disposable =
                LoginErrorHandleUtils.handlerRenewError(errorCode, account, pass, deviceSn, token)
                        .compose(Subscribe.switchSchedulers())
                        .subscribe(error -> {
                            if (getView() == null) {
                                return;
                            }
                            // Both outcomes cancel the login before showing a dialog, so the
                            // loading dialog never stays on top of it.
                            cancelLogin();
                            if (error.isLoginLimit()) {
                                if (error.isRedirect()) {
                                    showLoginMessageTip(error);
                                } else {
                                    showLoginMessageCustomTip(error);
                                }
                            } else {
                                showOtherLoginTip(tip);
                            }


                        }, throwable -> {
                            if (getView() == null) {
                                return;
                            }
                            cancelLogin();
                            showOtherLoginTip(tip);

                        });
        getDisposables().add(disposable);
    }

    /**
     * Created on first use; after onDestroy disposes it, anything added later is disposed right
     * away by RxJava.
     */
    protected CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }


    /**
     * Unlike cancelLogin, leaves the loading dialog for the caller to close.
     */
    private void applyLoginFail() {
        acceptListener(false);
        RemoteClientJNI.getInstance().cancelLogin();
    }


    private void redirect(LoginErrorRes error) {
        String url = error.getUpgradeUrl();
        // An empty URL leaves the dialog's button without effect.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (error.isLoginStatus()) {
            url = WebViewUtils.loginClientUrl(url);
        }
        startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle(url, true, false, false, false));
    }

    protected void saveAccountLoginType() {
        if (!isKeyCodeLogin()) {
            // Only password logins are added to the account manager, stamped with the current
            // time; key-code logins just record the type.
            getAccountManager().addAccount(mAccount, mPassword, false, System.currentTimeMillis());
            mLoginType = "login_account";
        } else {
            mLoginType = "login_keycode";
        }
    }

    protected void privacyPolicyTips(DialogInterface.OnClickListener onClickListener) {
        if (privacyTipsDialog == null) {
            privacyTipsDialog = new PrivacyTipsDialog(getActivity());
        }
        // The listener is replaced on every call, and the dialog is shown only when it is not
        // already visible.
        privacyTipsDialog.setPositiveListener(onClickListener);
        if (!privacyTipsDialog.isShowing()) {
            privacyTipsDialog.show();
        }
    }

    protected void initViewDownloading(){
        // mView must already be inflated; applyLoadingStatus and showLoadingView depend on these
        // three views.
        vLoading = mView.findViewById(R.id.lin_loading);
        ivLoading = mView.findViewById(R.id.iv_loading);
        vContent = mView.findViewById(R.id.view_content);
    }

    protected void checkVersionForbid() {
        // The login-success data is saved before any navigation. Customized builds skip the
        // network check and forward whatever forbidBean holds, which may be null.
        LoginUtils.callLoginSuccessSave(this);
        if (Customization.getInstance().isCustomizable()) {
            callLoginSuccessToSkip(forbidBean);
        } else {
            checkVersionForbidImp();
        }
    }

    private void checkVersionForbidImp() {
        if (forbidManager == null) {
            forbidManager = new VersionForbidManager();
        }
        // The flatMap turns the check result into a signal: a forbid type becomes error
        // "error_forbid_release", a notification type becomes error "not_forbid_force", and
        // anything else emits a string that proceeds to the next screen.
        Disposable disposable = forbidManager.checkVersionForbid(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(versionForbidBean -> {
                    switchLoading(false);
                    // Stored in a field because the downstream value is a string, not the bean.
                    forbidBean = versionForbidBean;
                    if (VersionForbidManager.isVersionForbidType(versionForbidBean.getType())) {
                        return Flowable.error(new Throwable("error_forbid_release"));
                    } else {
                        if (VersionForbidManager.isVersionForbidNotificationType(versionForbidBean.getType())) {
                            return Flowable.error(new Throwable("not_forbid_force"));
                        }
                        return Flowable.just("error_not_forbid_data");
                    }
                })
                .compose(Subscribe.switchSchedulers())
                .subscribe(versionForbidBean -> {
                    callLoginSuccessToSkip(forbidBean);
                }, throwable -> {
                    // A network ApiException only adds a toast; it still falls through to the
                    // generic branch below.
                    if (throwable instanceof ApiException) {
                        if(((ApiException) throwable).getErrorCode() == Status.ERROR_STATUS_NET_ERROR.errorCode){
                            ToastUtils.showSingleToast(R.string.error_tips_net_error);
                        }
                    }
                    String excep = throwable.getMessage();
                    LogUtil.i("SunloginClient", "checkVersionForbidImp >>>" + excep + "forbidBean"+String.valueOf(forbidBean));
                    // A forbidding version shows the upgrade dialog and does not navigate; a
                    // notification-only type proceeds with the bean; any other error proceeds with
                    // null.
                    if (TextUtils.equals(excep, "error_forbid_release")) {
                        showVersionForbidDialog(forbidBean);
                    }else if (TextUtils.equals(excep, "not_forbid_force")){
                        callLoginSuccessToSkip(forbidBean);
                    } else {
                        //异常处理
                        callLoginSuccessToSkip(null);
                    }
                });
        getDisposables().add(disposable);
    }

    private void showVersionForbidDialog(VersionForbidBean forbidBean) {
        // The download callbacks swap the page between the loading animation and the forbid
        // dialog.
        VersionUpgradeWrapper wrapper = new VersionUpgradeWrapper() {
            @Override
            public void onConfirm() {
                applyLoadingStatus(true);
            }

            @Override
            public void onFinish(int status, String apkPath) {
                apkDownloadPath = apkPath;
                applyLoadingStatus(false);
            }

            @Override
            public void onDownloadError(int status, Exception excep) {
                applyLoadingStatus(false);
            }
        };
        // forbidManager is non-null here because this method is reached only from
        // checkVersionForbidImp, which creates it.
        Disposable disposable = forbidManager.showVersionForbidTips(getActivity(), forbidBean, wrapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pathBean ->
                        LogUtil.i("SunloginClient", "showVersionForbidDialog status>>>>" + pathBean)
                        , throwable -> LogUtil.i("SunloginClient", "showVersionForbidDialog excep >>>>" + throwable.getMessage()));
        getDisposables().add(disposable);
    }

    protected void applyLoadingStatus(boolean loading) {
        showLoadingView(loading);
        // While loading, the content is hidden and the forbid dialog is dismissed; when loading
        // ends, both come back.
        vContent.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        if (forbidManager != null) {
            if (loading) {
                forbidManager.dismissVersionForbidDialog();
            } else {
                forbidManager.showVersionForbidDialog();
            }
        }

    }

    private void showLoadingView(boolean loading) {
        // The cast requires the iv_loading background to be an AnimationDrawable; the start and
        // stop checks make repeated calls harmless.
        AnimationDrawable background = (AnimationDrawable) ivLoading.getBackground();
        if (loading) {
            vLoading.setVisibility(View.VISIBLE);
            if (!background.isRunning()) {
                background.start();
            }
        } else {
            if (background.isRunning()) {
                background.stop();
            }
            vLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the location, hides loading and records the version check, then routes by the custom
     * access password. If it is empty, AccessPwdVerifyUI opens with param_must_set; otherwise
     * MainUIView opens. Both receive the forbid info, which may be null.
     */
    private void callLoginSuccessToSkip(VersionForbidBean forbidBean) {
        SPUtils.putObject("APP_LOCATIONS", LoginUtils.getLocation(), ContextHolder.getContext());
        switchLoading(false);
        VersionForbidManager.saveCheckVersion(getActivity());
        String password = AccessPasswordUtil.getCustomPassword(getActivity());
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(password)) {
            bundle.putBoolean("param_must_set", true);
            bundle.putSerializable("key_forbid_info", forbidBean);
            startFragment(AccessPwdVerifyUI.class, bundle, true);
        } else {
            bundle.putSerializable("key_forbid_info", forbidBean);
            startFragment(MainUIView.class, bundle, true);
        }
    }

    @Override
    public void onTimeOut() { //加载超时
        LoginUtils.cancelLogin();
        showToast(R.string.login_time_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the install-permission screen: if granted, the downloaded
        // package is installed; otherwise the permission tips appear again.
        if (requestCode == DownloadUtils.REQUEST_INSTALL_PERMISSION) {
            if (forbidManager != null) {
                if (resultCode == Activity.RESULT_OK) {
                    forbidManager.installApk(apkDownloadPath);
                } else {
                    forbidManager.showInstallPermissionTips(getActivity(), apkDownloadPath);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before super.onDestroy; afterwards the login is cancelled, the
        // forbid check stopped and every tracked subscription disposed.
        if (presenter != null){
            presenter.detachView();
        }
        super.onDestroy();
        LoginUtils.cancelLogin();
        if (forbidManager != null) {
            forbidManager.stopForbidCheck();
        }
        getDisposables().dispose();
    }

    private boolean isAccountLogin(){
        // Key-code logins count as account logins, so they follow the credential-saving and
        // account error paths.
        return loginType == ACCOUNT_LOGIN || loginType == KEYCODE_LOGIN;
    }

}
