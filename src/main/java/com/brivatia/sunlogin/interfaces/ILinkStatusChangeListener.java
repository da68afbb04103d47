package com.brivatia.sunlogin.interfaces;

public interface ILinkStatusChangeListener {
    /**
     * Passes the engine's logon status and the error code that came with it.
     */
    void onLinkStatusChanged(int status, int errorCode);
}
