package com.brivatia.sunlogin.interfaces;

import com.clj.fastble.data.BleDevice;

/**
 * Connection events of the UUPro Bluetooth accessory popup.
 */
public interface OnBleConnectedImpl {
    /**
     * 连接成功
     */
    void onSuccess(BleDevice bleDevice);

    /**
     * 连接失败
     */
    void onFail(int errorCode);

    /**
     * 断开连接
     *
     * @param isActiveDisConnected true when this side closed the connection
     * @param status               GATT status of the disconnect
     */
    void onDisConnect(boolean isActiveDisConnected, int status);

    /**
     * 已配对但未连接
     */
    void onPairedNotConnected();

    /**
     * 系统版本过低，引导去设置
     */
    void onShowLowBuildToSetting();

    /**
     * 显示购买UUPro页面
     */
    void onShowBuyUUProView();
}
