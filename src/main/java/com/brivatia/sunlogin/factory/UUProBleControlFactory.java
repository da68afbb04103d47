package com.brivatia.sunlogin.factory;

import android.graphics.Point;
import android.view.MotionEvent;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ble.UUProTransformUtils;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

/**
 * UUPro 蓝牙控制工厂（类型 4）：事件经 BLE 写给已连接的 UUPro 硬件，由它以 HID 设备身份注入本机。
 * 移动事件走合并发送的循环（isUseLooper），按下/抬起立即写出。
 */
public class UUProBleControlFactory implements IControlFactory {
    private static final String TAG = "SunloginClient";
    private static volatile UUProBleControlFactory sInstance;

    private final BleWriteCallback mWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtil.w(TAG, "[UUProBleControlFactory] write fail: " + exception);
        }
    };

    private UUProBleControlFactory() {
    }

    public static UUProBleControlFactory getInstance() {
        if (sInstance == null) {
            synchronized (UUProBleControlFactory.class) {
                if (sInstance == null) {
                    sInstance = new UUProBleControlFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getControlType() {
        return 4;
    }

    @Override
    public boolean isAvailable() {
        return BluetoothConnectUtils.isUUProConnected();
    }

    @Override
    public boolean injectTouchEvent(int action, int x, int y) {
        if (!isAvailable()) {
            return false;
        }
        // The accessory touches the screen in its natural (portrait) orientation.
        Point p = UUProTransformUtils.transformCoordinate(x, y, UIUtils.getDisplayRotation(ContextHolder.getContext()));
        x = p.x;
        y = p.y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                BluetoothOperationUtil.sendUUProEvent(x, y, true, false, true, mWriteCallback);
                return true;
            case MotionEvent.ACTION_MOVE:
                BluetoothOperationUtil.sendUUProEvent(x, y, true, true, true, mWriteCallback);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BluetoothOperationUtil.sendUUProEvent(x, y, false, false, true, mWriteCallback);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean injectKeyEvent(int keyCode, boolean isDown) {
        if (!isAvailable()) {
            return false;
        }
        BluetoothOperationUtil.sendUUProKeyCodeEvent(keyCode, isDown, mWriteCallback);
        return true;
    }
}
