// Stand-in for the one-tap sign-in SDK (not served): the sign-in flow listener, every step a no-op to override.
package com.brivatia.auth.wrapper;

/**
 * Steps of the one-tap sign-in flow: the environment check passed, the sign-in page started, and
 * the sign-in result (a token, or an error code).
 */
public class LoginPageFlowListenerWrapper {

    public void onCheckEnableResult() {
    }

    public void onStartAuthPageSuccess(String result) {
    }

    public void onLoginSuccess(String result) {
    }

    public void onLoginFail(String result) {
    }
}
