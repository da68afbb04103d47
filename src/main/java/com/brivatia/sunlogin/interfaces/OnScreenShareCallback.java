package com.brivatia.sunlogin.interfaces;

/**
 * Screen-share events of the media encoder.
 */
public interface OnScreenShareCallback {
    /**
     * Called after sharing stopped and the encoder released its surface and displays, even when
     * that release failed: whatever the receiver still shows or holds of the share is cleared.
     */
    void onClearNeeded();
}
