/*
 * Lazily created singleton that owns the Bluetooth-state and headset broadcast receivers and
 * registers or unregisters them on a given Context. Each receiver follows init (create it and
 * attach a listener), then start (register), then stop (unregister and drop it). After a stop,
 * init must run again before the next start, because start does nothing while the receiver is
 * null. The wakeup and keepalive calls pass straight to those classes' own singletons and ignore a
 * null context.
 */
package com.brivatia.sunlogin.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivatia.sunlogin.receiver.BluetoothStateReceiver;
import com.brivatia.sunlogin.receiver.HeadsetReceiver;
import com.brivatia.sunlogin.receiver.KeepaliveReceiver;
import com.brivatia.sunlogin.receiver.WakeupReceiver;

public class ReceiverManager {

    private static volatile ReceiverManager instance;
    private BluetoothStateReceiver mBluetoothStateReceiver;
    private HeadsetReceiver headsetReceiver;
    private boolean isHeadsetRegistered;

    private ReceiverManager() {

    }

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully built
     * instance. The lock is taken on ServiceManager.class.
     */
    public static ReceiverManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) instance = new ReceiverManager();
            }
        }
        return instance;
    }

    /**
     * Reuses an existing receiver and only swaps its listener, so calling this again replaces the
     * listener rather than adding a second one.
     */
    public void initBluetoothStateReceiver(BluetoothStateReceiver.OnBluetoothStateListener listener) {
        if (mBluetoothStateReceiver == null) {
            mBluetoothStateReceiver = new BluetoothStateReceiver();
        }
        mBluetoothStateReceiver.setOnBluetoothStateListener(listener);
    }

    public void startBluetoothStateReceiver(Context context) {
        // Does nothing until initBluetoothStateReceiver has run. It listens for adapter on/off
        // changes, adapter connection-state changes and device bond changes.
        if (null != mBluetoothStateReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // When BuildConfig.hasTiramisu() is true, the overload that takes a flags argument is
            // used with RECEIVER_EXPORTED. Otherwise the older two-argument overload is used.
            if (BuildConfig.hasTiramisu()) {
                context.registerReceiver(mBluetoothStateReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(mBluetoothStateReceiver, filter);
            }
            LogUtil.i("SunloginClient", "startBluetoothStateReceiver success");
        }
    }

    public void stopBluetoothStateReceiver(Context context) {
        if (null != mBluetoothStateReceiver) {
            context.unregisterReceiver(mBluetoothStateReceiver);
            // Nulling the receiver means a later start does nothing until init is called again.
            mBluetoothStateReceiver = null;
        }
    }

    public void initHeadsetStatusReceiver(HeadsetReceiver.OnHeadsetConnectChangedListener listener) {
        if (null == headsetReceiver) {
            headsetReceiver = new HeadsetReceiver();
        }
        headsetReceiver.setOnHeadsetConnectChangedListener(listener);
    }

    public void startHeadsetReceiver(Context context) {
        // The flag stops the same receiver from being registered twice. It is set before
        // registration, so it is already true if registerReceiver throws.
        if (null != headsetReceiver && !isHeadsetRegistered) {
            isHeadsetRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Covers both wired headset plug events and Bluetooth headset connection changes.
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            if (BuildConfig.hasTiramisu()) {
                context.registerReceiver(headsetReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(headsetReceiver, intentFilter);
            }
        }
    }

    public void stopHeadsetReceiver(Context context) {
        // Unregistering only while the flag is set avoids calling unregisterReceiver for a
        // receiver that was never registered.
        if (null != headsetReceiver && isHeadsetRegistered) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
            isHeadsetRegistered = false;
        }
    }

    public void startWakeupReceiver(Context context) {
        if (context == null) {
            return;
        }
        WakeupReceiver.getInstance(context).setupReceiver(context);
    }

    public void stopWakeupReceiver(Context context) {
        if (context == null) {
            return;
        }
        WakeupReceiver.getInstance(context).cancelReceiver(context);
    }

    public void startKeepaliveReceiver(Context context) {
        if (context != null) {
            KeepaliveReceiver.getInstance(context).setupAlarm(context);
        }
    }

    public void stopKeepaliveReceiver(Context context) {
        if (context != null) {
            KeepaliveReceiver.getInstance(context).cancelAlarm();
        }
    }
}
