/*
 * Builds a themed configuration for an authorization login page, creates an AuthClient for it, and
 * passes the client's page and login callbacks on to the caller's IAuthCheckListener. oAuthCheck
 * must run first: it stores the client in portClient, and doLogin and quitLoginPage act on that
 * client. quitLogin drops the reference, so those two calls then do nothing until oAuthCheck runs
 * again. Every forwarded callback checks the listener for null, so a null listener is accepted.
 */
package com.brivatia.sunlogin.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.brivatia.auth.AuthClient;
import com.brivatia.auth.config.PageAttributes;
import com.brivatia.auth.listener.IPageUIClickListener;
import com.brivatia.auth.wrapper.LoginPageFlowListenerWrapper;
import com.brivatia.sunlogin.interfaces.IAuthCheckListener;
import com.brivatia.sunlogin.interfaces.IAuthCheckProcess;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;

public class AuthCheckImpl implements IAuthCheckProcess {

    private static final String TAG = AuthCheckImpl.class.getSimpleName();
    /**
     * Client from the latest oAuthCheck call; each call replaces it. It is null before the first
     * call and after quitLogin, and then doLogin and quitLoginPage are no-ops.
     */
    private AuthClient portClient;

    @Override
    public void oAuthCheck(Activity activity, String secret, final IAuthCheckListener authCheckListener) {
        // 设置需要添加的控件
        int[] elementList = {R.id.login_account, R.id.login_qrcode};
        // Sets the logo, two policy links in the link color, the switch-login text at size 14, and
        // the custom layout together with the element ids listed above.
        PageAttributes.Builder builder = new PageAttributes.Builder()
                .appLogo("icon_logo")
                .privacyOne(R.string.register_policy, R.color.g_link_textcolor, "http://policy.example/register")
                .privacyTwo(R.string.private_policy, R.color.g_link_textcolor, "http://policy.example/privacy")
                .switchLogin(activity.getString(R.string.switch_type), R.color.color_link_url, 14)
                .customLayoutId(R.layout.page_extral_login_fun, elementList);
        // Only a skin value of exactly "game" gets the game nav colors, phone number style and
        // background image. Any other value, null included, gets the plain nav title.
        if (TextUtils.equals("game", SkinManagerUtils.getSkin())) {
            builder.navConfig(R.color.page_bg1_game, "arrow_left_game", R.string.login__nav_title,
                    R.color.text_color7_game, 17)
                    .phoneNum(R.color.text_color7_game, 20)
                    .pageBackgroundPath("page_bg_game");
        } else {
            builder.navTitle("arrow_left", R.string.login__nav_title, R.color.dark, 17);
        }
        PageAttributes attributes = builder.build();

        // The anonymous listeners capture this local final client, so they close the page of this
        // client even after portClient is replaced or cleared.
        final AuthClient client = new AuthClient();
        portClient = client;
        // initAuth comes before newConfig and checkLoginEnable, which both act on the initialized
        // client.
        portClient.initAuth(activity, secret,0);
        // onPageClick and onSwitchLoginClick close the login page before forwarding.
        // onSwitchBindClick and onUserCancel forward without closing it, and onUserCancel reaches
        // the listener as onCancelLogin.
        portClient.newConfig(false, attributes, new IPageUIClickListener() {
            @Override
            public void onPageClick(int type) {
                client.quitLoginPage();
                if (authCheckListener != null) {
                    authCheckListener.onPageClick(type);
                }

            }

            @Override
            public void onSwitchLoginClick() {
                client.quitLoginPage();
                if (authCheckListener != null) {
                    authCheckListener.onSwitchLoginClick();
                }
            }

            @Override
            public void onSwitchBindClick() {
                if (authCheckListener != null) {
                    authCheckListener.onSwitchBindClick();
                }
            }

            @Override
            public void onUserCancel() {
                if (authCheckListener != null){
                    authCheckListener.onCancelLogin();
                }
            }
        });
        // onStartAuthPageSuccess reaches the listener as onStartAutoCheck and drops its result
        // string. onLoginSuccess and onLoginFail log the result and pass it on.
        portClient.checkLoginEnable(new LoginPageFlowListenerWrapper() {
            @Override
            public void onCheckEnableResult() {
                super.onCheckEnableResult();
                if (authCheckListener != null) {
                    authCheckListener.onCheckEnableResult();
                }
            }

            @Override
            public void onLoginSuccess(String result) {
                LogUtil.i(TAG, "result>>>>" + result);
                if (authCheckListener != null) {
                    authCheckListener.onLoginSuccess(result);
                }
            }

            @Override
            public void onStartAuthPageSuccess(String result) {
                super.onStartAuthPageSuccess(result);
                if (authCheckListener != null) {
                    authCheckListener.onStartAutoCheck();
                }
            }

            @Override
            public void onLoginFail(String result) {
                LogUtil.i(TAG, "result>>>> onLoginFail" + result);
                if (authCheckListener != null) {
                    authCheckListener.onLoginFail(result);
                }
            }
        });
    }

    @Override
    public void doLogin() {
        if (portClient != null) {
            portClient.doLogin(10000);
        }
    }

    @Override
    public void quitLoginPage() {
        if (portClient != null) {
            portClient.quitLoginPage();
        }
    }

    /**
     * Only clears the reference and does not call quitLoginPage, so any page still shown is left
     * as it is.
     */
    @Override
    public void quitLogin() {
        if (portClient != null) {
            portClient = null;
        }
    }

}
