// Stand-in for the one-tap sign-in SDK (not served): one-tap sign-in is unavailable; the check fails through onLoginFail.
package com.brivatia.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brivatia.auth.config.PageAttributes;
import com.brivatia.auth.listener.IPageUIClickListener;
import com.brivatia.auth.wrapper.LoginPageFlowListenerWrapper;

/**
 * Client of the carrier one-tap sign-in service. No such service is reachable here, so
 * checkLoginEnable never reports the environment as usable: it calls onLoginFail with
 * ERROR_UNAVAILABLE on the main looper, and no sign-in page is ever shown.
 */
public class AuthClient {

    /** Error code passed to onLoginFail when one-tap sign-in cannot be used. */
    public static final String ERROR_UNAVAILABLE = "AUTH_SDK_UNAVAILABLE";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginPageFlowListenerWrapper flowListener;

    public AuthClient() {
    }

    public void initAuth(Activity activity, String secret, int type) {
    }

    public void newConfig(boolean isDialog, PageAttributes attributes, IPageUIClickListener listener) {
    }

    public void checkLoginEnable(final LoginPageFlowListenerWrapper listener) {
        flowListener = listener;
        if (listener != null) {
            mainHandler.post(() -> listener.onLoginFail(ERROR_UNAVAILABLE));
        }
    }

    /**
     * Only reached after a successful environment check, which never happens here; if called
     * anyway it fails the same way.
     */
    public void doLogin(int timeoutMillis) {
        final LoginPageFlowListenerWrapper listener = flowListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onLoginFail(ERROR_UNAVAILABLE));
        }
    }

    /** There is no sign-in page to close. */
    public void quitLoginPage() {
    }
}
