/*
 * Turns each kind of sign-in (account and password, auth string, key code, stored code, one-key
 * phone, phone number and QR token) into a Flowable that emits at most one LoginResultEvent and
 * then completes. Every entry point except autoLoginWithLicense first waits on
 * SecurityUtils.getClientIdWithFlow. Each then obtains a license string, often by fetching a token
 * and exchanging it for a license with the device's ClientInfoBean. All paths end in
 * loginWithLicense, which runs the final license login on switched schedulers and reports failures
 * as result events, never through onError.
 */
package com.brivatia.sunlogin.manager;

import android.content.Context;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.socket.SecurityUtils;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginErrorHandleUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RefreshTokenUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class LogonClient {

    /**
     * Holds the subscription of the most recent loginWithLicense call, shared by all callers. It
     * is disposed from inside that subscription's own callbacks once a result arrives.
     */
    private Disposable disposableLoginWithLicense;

    /**
     * Success is reported with this code. Failures carry either the renamed server error code or
     * CODE_ERROR_DEFAULT when the throwable is not an ApiException.
     */
    public final static int CODE_LOGIN_SUCCESS = 1001;
    public final static int CODE_ERROR_DEFAULT = -1;

    public LogonClient() {
    }

    /**
     * Waits for the client id, whose value is not used, then exchanges account and password for a
     * token and the token for a license. It logs in with that license with isSaveLogin true.
     */
    public Flowable<LoginResultEvent> loginAccount(Context context, String account, String password) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);

        return SecurityUtils.getClientIdWithFlow()
                .flatMap(clientId -> loginWithLicense(
                        LoginUtils.loginWithAccountForToken(account, password)
                                .flatMap(token -> LoginUtils.loginWithTokenForLicense(clientInfoBean, token)),
                        context, clientInfoBean, true
                ));
    }

    /**
     * Uses the same token-then-license chain as loginAccount, but starts from an auth string and
     * passes isSaveLogin false.
     */
    public Flowable<LoginResultEvent> loginAboard(Context context, String auth) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);

        return SecurityUtils.getClientIdWithFlow()
                .flatMap(clientId -> loginWithLicense(
                        LoginUtils.loginWithAboardAuthForToken(auth)
                                .flatMap(token -> LoginUtils.loginWithTokenForLicense(clientInfoBean, token)),
                        context, clientInfoBean, false
                ));
    }

    /**
     * The key code yields a license directly, with no token step.
     */
    public Flowable<LoginResultEvent> loginKeyCode(Context context, String keyCode) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);

        return SecurityUtils.getClientIdWithFlow()
                .flatMap(clientId -> loginWithLicense(LoginUtils.newLoginWithKeyCodeForLicense(keyCode),
                        context, clientInfoBean, true));
    }

    /**
     * Does not wait for the client id. Flowable.just reads the stored code when this method is
     * called, not when the result is subscribed.
     */
    public Flowable<LoginResultEvent> autoLoginWithLicense(Context context) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);
        return loginWithLicense(Flowable.just(LoginUtils.getSunloginCode()), context, clientInfoBean, true);
    }

    /**
     * The key is wrapped in a JSON body and sent through the same phone token call that
     * loginPhoneNumber uses.
     */
    public Flowable<LoginResultEvent> loginWithOneKey(Context context, String key) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);
        return SecurityUtils.getClientIdWithFlow()
                .flatMap(clientID -> loginWithLicense(LoginUtils.loginWithPhoneForToken(JSONUtils.generationOneKeyLoginJSON(key))
                        .flatMap(token -> LoginUtils.loginWithTokenForLicense(clientInfoBean, token)
                        ), context, clientInfoBean, true));
    }

    /**
     * The account, password, type, session id and check code are packed into one JSON body for the
     * phone token call.
     */
    public Flowable<LoginResultEvent> loginPhoneNumber(Context context, String account, String password, String type,
                                                       String logonSessionId, String checkAuthCode) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);
        return SecurityUtils.getClientIdWithFlow()
                .flatMap(clientID -> loginWithLicense(LoginUtils.loginWithPhoneForToken(JSONUtils.generationPhoneNumberLogin(account, password,
                        type, logonSessionId, checkAuthCode)).flatMap(token -> LoginUtils.loginWithTokenForLicense(clientInfoBean, token)
                ), context, clientInfoBean, true));
    }

    /**
     * Unlike the other entry points, the client-id wait and the parsing of the QR token into an
     * account token sit inside the flowable passed to loginWithLicense. The login is passed on
     * with isSaveLogin false.
     */
    public Flowable<LoginResultEvent> loginQrCode(Context context, String token) {
        ClientInfoBean clientInfoBean = DeviceInfoUtils.buildClientInfo(context);
        return loginWithLicense(SecurityUtils.getClientIdWithFlow()
                .flatMap(clientID -> RefreshTokenUtils.getInstance().parseToken(token)
                ).flatMap(accountToken -> LoginUtils.loginWithTokenForLicense(clientInfoBean, accountToken)
        ), context, clientInfoBean, false);
    }

    /**
     * Nothing runs until the returned Flowable is subscribed; each subscription starts a new inner
     * chain and overwrites disposableLoginWithLicense. Errors are turned into a normal onNext
     * event followed by onComplete, so subscribers only need an onNext handler.
     */
    private Flowable<LoginResultEvent> loginWithLicense(Flowable<String> loginLicenseFlowable,
                                                        Context context, ClientInfoBean clientInfoBean,
                                                        boolean isSaveLogin) {
        return Flowable.create(emitter -> disposableLoginWithLicense = loginLicenseFlowable
                .flatMap(license -> LoginUtils.loginWithLicense(context, clientInfoBean, license, isSaveLogin))
                .compose(Subscribe.switchSchedulers()).subscribe(result -> {
                    // Disposing after the first result means any further license results are never
                    // handled.
                    disposableLoginWithLicense.dispose();
                    // The outer subscriber may have cancelled while the login was in flight; in
                    // that case the result is dropped.
                    if (!emitter.isCancelled()) {
                        LoginResultEvent resultEvent = new LoginResultEvent(CODE_LOGIN_SUCCESS, "success");
                        emitter.onNext(resultEvent);
                        emitter.onComplete();
                    }
                }, throwable -> {
                    LoginResultEvent resultEvent;
                    // Server errors are passed with the context through LoginErrorHandleUtils, and
                    // the returned exception supplies the code and message shown to the caller.
                    if (throwable instanceof ApiException) {
                        ApiException apiException = LoginErrorHandleUtils.netErrorCodeRename(context, (ApiException) throwable);
                        resultEvent = new LoginResultEvent(apiException.getErrorCode(), apiException.getErrorMsg());
                    } else {
                        // Any other failure is logged and reported as -1 with the throwable's
                        // message, which may be null.
                        LogUtil.i("SunloginClient", "login fail >>>  " + throwable.getMessage());
                        resultEvent = new LoginResultEvent(CODE_ERROR_DEFAULT, throwable.getMessage());
                    }
                    disposableLoginWithLicense.dispose();
                    if (!emitter.isCancelled()) {
                        emitter.onNext(resultEvent);
                        emitter.onComplete();
                    }
                }), BackpressureStrategy.BUFFER);
    }
}
