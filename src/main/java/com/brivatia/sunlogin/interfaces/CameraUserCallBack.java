/*
 * Reports only success or failure of a camera-user operation, with no details.
 */
package com.brivatia.sunlogin.interfaces;

public interface CameraUserCallBack {
    void onSuccess();
    void onError();
}
