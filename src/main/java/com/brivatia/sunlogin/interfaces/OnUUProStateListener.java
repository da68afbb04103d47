package com.brivatia.sunlogin.interfaces;

/**
 * UUPro accessory state, told to the UUPro screens.
 */
public interface OnUUProStateListener {
    /**
     * UUPro 断开连接
     */
    void onUUProDisConnect();
}
