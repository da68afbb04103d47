/*
 * Turns Bluetooth broadcasts into calls on one OnBluetoothStateListener, and adapter state changes
 * map to onStateOn and onStateOff. For every other action the device extra is first checked with
 * BluetoothConnectUtils.isUUProDevice. Only matching devices report connection changes, or a bond
 * removal when the device is the one whose MAC BluetoothConnectUtils reports as connected. Any
 * exception is printed and swallowed.
 */
package com.brivatia.sunlogin.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class BluetoothStateReceiver extends BroadcastReceiver {

    private OnBluetoothStateListener mOnBluetoothStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        try {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as 0, which is neither STATE_OFF nor STATE_ON, so it is
                // ignored, as are the turning-on and turning-off states.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    if (mOnBluetoothStateListener != null) {
                        mOnBluetoothStateListener.onStateOff();
                    }
                } else if (blueState == BluetoothAdapter.STATE_ON) {
                    if (mOnBluetoothStateListener != null) {
                        mOnBluetoothStateListener.onStateOn();
                    }
                }
            } else {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothConnectUtils.isUUProDevice(bluetoothDevice)) {
                    if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                        // The -1 default matches no profile state, and connecting or disconnecting
                        // states are ignored, so only settled connect and disconnect events reach
                        // the listener.
                        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                        if (bluetoothState == BluetoothProfile.STATE_DISCONNECTED) {
                            if (mOnBluetoothStateListener != null) {
                                mOnBluetoothStateListener.onDeviceDisConnect();
                            }
                        } else if (bluetoothState == BluetoothProfile.STATE_CONNECTED) {
                            if (mOnBluetoothStateListener != null) {
                                mOnBluetoothStateListener.onDeviceConnect();
                            }
                        }
                    } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                        // Addresses are compared ignoring case, and both must be non-empty, so a
                        // bond change on any other device, or with no connected device, is
                        // ignored.
                        if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) &&
                                !TextUtils.isEmpty(BluetoothConnectUtils.getConnectedBleDeviceMac()) && bluetoothDevice.getAddress().
                                equalsIgnoreCase(BluetoothConnectUtils.getConnectedBleDeviceMac())) {
                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            // Only loss of the bond is reported; bonding and bonded states are
                            // dropped.
                            if (BluetoothDevice.BOND_NONE == state) {
                                if (mOnBluetoothStateListener != null) {
                                    mOnBluetoothStateListener.onDeviceBondNone();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置蓝牙监听
     */
    public void setOnBluetoothStateListener(OnBluetoothStateListener onBluetoothStateListener) {
        // Replaces any earlier listener; passing null silences every callback, since each one is
        // null-checked.
        mOnBluetoothStateListener = onBluetoothStateListener;
    }

    public interface OnBluetoothStateListener {

        void onDeviceConnect();

        void onDeviceDisConnect();

        void onStateOff();

        void onStateOn();

        void onDeviceBondNone();
    }
}
