/*
 * Resets Bluetooth state when it is switched off: clears the control factory, marks UUPro as
 * disconnected in RemoteClientJNI and BluetoothConnectUtils, clears BleManager flags, disconnects
 * all devices, then destroys the manager.
 */
package com.brivatia.sunlogin.util.ble;

import com.clj.fastble.BleManager;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;

public class BleManagerHelp {

    /**
     * 关闭蓝牙
     */
    public static void stateOff() {
        OrayControlFactoryUtils.resetControlFactory();
        RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
        BluetoothConnectUtils.setUUProConnected(false);
        BleManager.getInstance().upgradeBleDevice(false);
        BleManager.getInstance().forbidRetryConnected(false);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
}
