package com.brivatia.sunlogin.interfaces;

public interface ILinkStatusChangeListener {
    /**
     * Passes both old and new status so callers can react to transitions.
     */
    void onLinkStatusChanged(int oldLinkStatus, int newLinkStatus);
}
