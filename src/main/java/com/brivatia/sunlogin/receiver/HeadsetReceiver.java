/*
 * Tracks whether a headset is attached, from wired plug broadcasts and Bluetooth headset
 * connection changes. Each settled change goes as true or false to one
 * OnHeadsetConnectChangedListener, while intermediate Bluetooth states are only logged. A static
 * helper answers the Bluetooth question on demand by asking the default adapter, so callers need
 * not wait for a broadcast.
 */
package com.brivatia.sunlogin.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class HeadsetReceiver extends BroadcastReceiver {
    /**
     * Extra key read only for ACTION_HEADSET_PLUG; the Bluetooth branch reads EXTRA_STATE instead.
     */
    private static final String STATE = "state";
    //0 有线耳机拔出
    private static final int STATE_NORMAL_HEADSET_DISCONNECT = 0;
    //1 有线耳机插入
    private static final int STATE_NORMAL_HEADSET_CONNECT = 1;

    private static final String EXTRA_STATE = BluetoothHeadset.EXTRA_STATE;
    //1 蓝牙耳机绑定中
    private static final int STATE_BLUETOOTH_HEADSET_BINDING = BluetoothHeadset.STATE_CONNECTING;
    //2 蓝牙耳机已连接
    private static final int STATE_BLUETOOTH_HEADSET_CONNECT = BluetoothHeadset.STATE_CONNECTED;
    //3 蓝牙耳机已解绑
    private static final int STATE_BLUETOOTH_HEADSET_UNBIND = BluetoothHeadset.STATE_DISCONNECTING;
    //0 蓝牙耳机断开连接
    private static final int STATE_BLUETOOTH_HEADSET_DISCONNECT = BluetoothHeadset.STATE_DISCONNECTED;

    private HeadsetReceiver.OnHeadsetConnectChangedListener connectChangedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        try {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                //ACTION_CONNECTION_STATE_CHANGED
                int state = intent.getIntExtra(EXTRA_STATE, STATE_BLUETOOTH_HEADSET_BINDING);
                // A missing extra reads as binding and is only logged.
                if(state == STATE_BLUETOOTH_HEADSET_BINDING){
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state bluetooth>>>>binding ");
                }else if(state == STATE_BLUETOOTH_HEADSET_CONNECT){
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state bluetooth>>>>connect ");
                    // Example: a Bluetooth state of STATE_CONNECTED logs first and then reports
                    // true.
                    updateHeadsetConnect(true);
                }else if(state == STATE_BLUETOOTH_HEADSET_UNBIND){
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state bluetooth>>>>unbind ");
                }else if(state == STATE_BLUETOOTH_HEADSET_DISCONNECT){
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state bluetooth>>>>disconnect ");
                    updateHeadsetConnect(false);
                }
            } else if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // ACTION_HEADSET_PLUG
                int state = intent.getIntExtra(STATE, 0);
                // A missing state extra reads as 0 and counts as a wired disconnect; values other
                // than 0 and 1 are ignored.
                if(state == STATE_NORMAL_HEADSET_CONNECT){
                    updateHeadsetConnect(true);
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state normal set>>>>connect ");
                }else if(state == STATE_NORMAL_HEADSET_DISCONNECT){
                    updateHeadsetConnect(false);
                    LogUtil.i("SunloginClient", "HeadPhoneReceiver state normal set>>>>disconnect ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single exit point for both branches; with no listener each change is dropped rather than
     * queued.
     */
    private void updateHeadsetConnect(boolean connect) {
        if (connectChangedListener == null) {
            return;
        }
        connectChangedListener.onHeadsetStatusChanged(connect);
    }

    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Reads the headset profile state directly, so it works even if this receiver was
            // never registered; any state but connected, including connecting, gives false.
            return (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                    == BluetoothHeadset.STATE_CONNECTED);
        }
        // Devices without Bluetooth have no default adapter and report false.
        return false;
    }

    public void setOnHeadsetConnectChangedListener(HeadsetReceiver.OnHeadsetConnectChangedListener connectChangedListener) {
        this.connectChangedListener = connectChangedListener;
    }


    public interface OnHeadsetConnectChangedListener {
        void onHeadsetStatusChanged(boolean connect);
    }

}
