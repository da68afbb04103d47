// Stand-in for the Umeng push SDK (not served): the result callback of PushAgent.register.
package com.umeng.message.api;

/**
 * Receives the device token, or the error code and message when registration fails.
 */
public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
