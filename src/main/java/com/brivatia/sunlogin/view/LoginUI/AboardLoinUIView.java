/*
 * Runs a web-view login screen where two logins share one LogonClient and both end in
 * doLoginSuccess: a manual login, which the page starts through handleAboardLogin, and a license
 * auto-login. onCreate connects the JNI link-status source to LinkConnectStatusPusher, registers
 * this view and starts the auto-login. onDestroy disposes both subscriptions and unregisters the
 * view. Link status changes reach updateAccountLoginServerStatus only while acceptListener() is
 * true, and a successful login sets it.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.os.Bundle;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.entity.LocationEntity;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.LogonClient;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.SPUtils;

import io.reactivex.disposables.Disposable;

public class AboardLoinUIView extends BaseWebViewUIEx implements LoadingDialog.OnTimeoutListener, ILinkStatusChangeListener {

    private Disposable loginDisposable;
    private boolean isReleaseAllFragment;

    /**
     * Stays null when the auto-login conditions fail, and is disposed together with
     * loginDisposable in onDestroy.
     */
    private Disposable autoLoginDisposable;
    public static final String TAG = "AboardLoinUIView";

    LogonClient loginManager = new LogonClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            isReleaseAllFragment = data.getBoolean("RELEASE_ALL_FRAGMENT");
        }
        // Clears the fragment stack only when the RELEASE_ALL_FRAGMENT argument is true; with no
        // arguments the flag stays false.
        if (isReleaseAllFragment) {
            removeAllFragment();
        }
        RemoteClientJNI jni = getRemoteClientJNI();
        LinkConnectStatusPusher.getInstance().initJniListener(jni);
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);

        autoLogin();

    }

    @Override
    protected void initView() {
        super.initView();
        initViewDownloading();
    }

    @Override
    protected void handleAboardLogin(String accountName) {
        login(accountName);
    }


    /**
     * Requests a license login only when there is an active network, the saved APP_LOCATIONS value
     * is a LocationEntity whose isIs_overseas is true, and license auto-login is supported; a
     * failure just hides loading.
     */
    private void autoLogin() {

        LogUtil.i("SunloginClient", "autoLogin");

        Object object = SPUtils.getObject("APP_LOCATIONS", ContextHolder.getContext());

            if (NetWorkUtil.hasActiveNet(getActivity()) && object instanceof LocationEntity
                && LoginUtils.supportLicenseAutoLogin() && ((LocationEntity) object).isIs_overseas()) {
            autoLoginDisposable = loginManager.autoLoginWithLicense(getActivity()).subscribe(this::doLoginSuccess, e -> {
                switchLoading(false);
            });
        }

    }

    /**
     * An error only hides loading; results are observed on the schedulers set by
     * Subscribe.switchSchedulers.
     */
    private void login(String account) {
        switchLoading(true);
        loginDisposable = loginManager.loginAboard(getActivity(), account).compose(Subscribe.switchSchedulers()).subscribe(this::doLoginSuccess, e -> {
            switchLoading(false);
        });
    }

    @Override
    protected void switchLoginType() {

        LoginUtils.jumpLoginUiView(false, this, getLocalManager());
    }

    /**
     * Success turns on acceptListener. For 100010002 the server status is parsed from errorMsg,
     * while CODE_ERROR_DEFAULT is passed on as is, both with status 0; any other code shows error
     * tips. Both failure paths stop loading and call backFragment(3).
     */
    private void doLoginSuccess(LoginResultEvent loginResultEvent) {
        dismissLoadingDialog();
        int errorCode = loginResultEvent.getErrorCode();
        String errorMsg = loginResultEvent.getErrorMsg();

        if (errorCode == LogonClient.CODE_LOGIN_SUCCESS) {
            acceptListener(true);
        } else if (errorCode == 100010002
                || errorCode == LogonClient.CODE_ERROR_DEFAULT) {
            switchLoading(false);
            updateAccountLoginServerStatus(errorCode != LogonClient.CODE_ERROR_DEFAULT ?
                    DataFormatUtils.string2Int(errorMsg) : errorCode,
                    0);
            backFragment(3);

        } else {
            switchLoading(false);
            LoginUtils.showErrorTips(loginResultEvent);
            backFragment(3);
        }
    }

    @Override
    protected void closeWindow() {
        LogUtil.i("SunloginClient", "closeWindow jumpLoginUiView");
        // Closing the window switches screens the same way as switchLoginType.
        LoginUtils.jumpLoginUiView(false, this, getLocalManager());
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending login from calling doLoginSuccess after the fragment is
        // destroyed.
        Subscribe.disposable(loginDisposable, autoLoginDisposable);
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
    }

    @Override
    public void onLinkStatusChanged(int status, int errorCode) {

        LogUtil.i("SunloginClient", "onLinkStatusChange " + status + " errorCode " + errorCode + " acceptListener " + acceptListener());
        // Every report is logged, but it is applied only once acceptListener() is true.
        if (acceptListener()) {
            updateAccountLoginServerStatus(errorCode, status);
        }
    }
}
