/*
 * Runs account, key-code and license logins for a login view through one lazily created
 * LogonClient and sends every result into loginResultHandle. Each entry point first resets the
 * view through prepareLogin. It then subscribes and adds the subscription to the presenter's
 * disposable list, so cancelDisposable can stop all pending logins. Every view call first checks
 * that getView() is not null, so results that arrive after the view detaches are dropped.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.manager.LogonClient;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LoginUtils;

import io.reactivex.disposables.Disposable;

/**
 * Description 常规账户登录逻辑
 */

public class LoginUIPresenter extends LoginUIContract.Presenter<LoginUIContract.ILoginUIView> {

    /**
     * Created on first use by initLoginManager and reused for all later logins.
     */
    private LogonClient loginManager;

    @Override
    void loginAccount(Context context, String name, String pwd) {
        initLoginManager();
        // An error only stops the loading state; unlike a failed result, it shows no error tips.
        Disposable disposable = loginManager.loginAccount(context, name, pwd).subscribe(this::loginResultHandle, throwable -> {
            if (getView() != null) {
                getView().switchLoading(false);
            }
        });
        getDisposableList().add(disposable);
    }

    /**
     * Success turns status changes back on in the view. For code 100010002 the server status is
     * parsed from errorMsg, while CODE_ERROR_DEFAULT is forwarded unchanged, each with login
     * status 0. Other codes stop loading and show LoginUtils error tips.
     */
    private void loginResultHandle(LoginResultEvent loginResultEvent) {
        int errorCode = loginResultEvent.getErrorCode();
        String errorMsg = loginResultEvent.getErrorMsg();
        if (errorCode == LogonClient.CODE_LOGIN_SUCCESS) {
            if (getView() != null) {
                getView().acceptStatusChange(true);
            }
        } else if (errorCode == 100010002
                || errorCode == LogonClient.CODE_ERROR_DEFAULT) {
            if (getView() != null) {
                getView().switchLoading(false);
            }
            int errorcode = errorCode != LogonClient.CODE_ERROR_DEFAULT ?
                    DataFormatUtils.string2Int(errorMsg) : errorCode;
            int loginStatus = 0;

            if (getView() != null) {
                getView().updateServiceStatus(errorcode, loginStatus);
            }
        } else {
            if (getView() != null) {
                getView().switchLoading(false);
            }
            LoginUtils.showErrorTips(loginResultEvent);
        }
    }

    @Override
    public void loginKeyCode(Context context, String key) {
        initLoginManager();
        Disposable disposable = loginManager.loginKeyCode(context, key).subscribe(this::loginResultHandle, throwable -> {
            if (getView() != null) {
                getView().switchLoading(false);
            }

        });
        getDisposableList().add(disposable);
    }

    @Override
    public void autoLoginWithLicense(Context context) {
        initLoginManager();
        Disposable disposable = loginManager.autoLoginWithLicense(context).subscribe(this::loginResultHandle, throwable -> {
            if (getView() != null) {
                getView().switchLoading(false);
            }

        });
        getDisposableList().add(disposable);
    }

    private void initLoginManager() {
        if (loginManager == null) {
            loginManager = new LogonClient();
        }
        // Runs on every login call, not only the first, so the view is reset before each request.
        prepareLogin();
    }


    /**
     * Tells the view a login is starting and turns status changes off until a success result turns
     * them on again.
     */
    private void prepareLogin() {
        if (getView() != null) {
            getView().prepareLogin();
        }
        if (getView() != null) {
            getView().acceptStatusChange(false);
        }
    }

    /**
     * Both fields empty gives one combined message; otherwise the account is checked before the
     * password. For example, an empty account with a typed password shows account_notNull and
     * returns false.
     */
    @Override
    boolean isVerifyLoginAccount(EditText accountEditText, EditText passwordEditText) {
        String accountName = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(password)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.accountAndPwd_notNull);
            }
            return false;
        } else if (TextUtils.isEmpty(accountName)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.account_notNull);
            }
            return false;
        } else if (TextUtils.isEmpty(password)) {
            if (getView() != null) {
                getView().showDialogConfirm(R.string.passwrod_notNull);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void cancelDisposable() {
        // Disposes every subscription added by the three login methods.
        getDisposableList().dispose();
    }
}
