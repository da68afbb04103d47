/*
 * Keeps one shared instance that watches Bluetooth state and steers the user toward connecting a
 * UU device, through a loading dialog, a connection popup or the system settings. Callers set up
 * the popup with initUUProConnectedPopup and then call registerBluetoothStateReceiver. That call's
 * listener reacts to the adapter turning on or off, to device connect and disconnect, and to
 * unbonding. Depending on the event it shows UI, or it resets the connection status kept in
 * BluetoothConnectUtils, the control factory and the native client. All callbacks share the popup,
 * the loading dialog, the registration flag and the state listener. Both setup methods return
 * early when isSupportUUPro is false.
 */
package com.brivatia.sunlogin.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.UUProConnectedPopup;
import com.brivatia.sunlogin.interfaces.OnBleConnectedImpl;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.BluetoothStateReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.MainHandlerHelper;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.ReceiverManager;
import com.brivatia.sunlogin.util.ble.BleManagerHelp;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.view.MainUI.BaseMainUIView;

public class UUProManager {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile UUProManager mInstance = null;
    public OnUUProStateListener mUUProStateListener;
    private UUProConnectedPopup uuProConnectedPopup;
    private boolean mBlueToothReceiverTag;
    private LoadingDialog mConnectDialog;

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both passed the outer check from each creating an instance.
     */
    public static UUProManager getInstance() {
        if (mInstance == null) {
            synchronized (UUProManager.class) {
                if (mInstance == null) {
                    mInstance = new UUProManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否支持UU连
     */
    public boolean isSupportUUPro() {
        // Supported when the build is neither customizable nor abroad, or when a customization
        // enables the feature. For example, a customizable build with isSupportUUProFunction true
        // still returns true.
        boolean isFlavorsCustomization = !Customization.getInstance().isCustomizable() && !LoginUtils.isAboard();
        boolean isCustomization = Customization.getInstance().isSupportUUProFunction();
        return isFlavorsCustomization || isCustomization;
    }

    /**
     * Each call replaces the previous popup. The listener keeps this context for opening settings
     * and forwards results to uuProConnectListener only when it is non-null.
     */
    public void initUUProConnectedPopup(Context context, OnUUProConnectListener uuProConnectListener) {
        if (!getInstance().isSupportUUPro()) return;
        uuProConnectedPopup = new UUProConnectedPopup(context);
        uuProConnectedPopup.setOnBleConnectedListener(new OnBleConnectedImpl() {
            @Override
            public void onSuccess(BleDevice bleDevice) {
                if (uuProConnectListener != null) {
                    uuProConnectListener.onUUProConnected();
                }
            }

            @Override
            public void onFail(int errorCode) {
                if (uuProConnectListener != null) {
                    uuProConnectListener.onUUProConnectFail(errorCode);
                }
            }

            @Override
            public void onDisConnect(boolean isActiveDisConnected, int status) {
                if (uuProConnectListener != null) {
                    uuProConnectListener.onUUProDisConnected(status);
                }
            }

            @Override
            public void onPairedNotConnected() {
                // A device that is paired but not connected cannot be linked from here, so the
                // user is sent to the system Bluetooth settings.
                context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }

            @Override
            public void onShowLowBuildToSetting() {
                // The popup switches to this view first, then is shown only if it was hidden, so
                // an open popup just changes content.
                if (uuProConnectedPopup != null) {
                    uuProConnectedPopup.showLowBuildToSetting();
                }
                if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
                    showUUProConnectedPop();
                }
            }

            @Override
            public void onShowBuyUUProView() {
                // Same pattern as the low-build case: set the buy view, then show only if hidden.
                if (uuProConnectedPopup != null) {
                    uuProConnectedPopup.showBuyUUProView();
                }
                if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
                    showUUProConnectedPop();
                }
            }
        });
    }

    protected void showUUProConnectedPop() {
        // Suppressed while the main UI runs a permission check, and does nothing before the popup
        // is initialised.
        if (!BaseMainUIView.isPermissionChecking && uuProConnectedPopup != null) {
            uuProConnectedPopup.show();
        }
    }

    private void hideUUProConnectedPopup() {
        if (uuProConnectedPopup != null && uuProConnectedPopup.isShowing()) {
            uuProConnectedPopup.dismiss();
        }
    }

    private void hideUUProConnectedLoading() {
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
        }
    }

    public void registerBluetoothStateReceiver(Context context, MainHandlerHelper mainHandlerHelper,
                                               OnBluetoothStateListener onBluetoothStateListener) {
        if (!getInstance().isSupportUUPro()) return;
        ReceiverManager receiver = ReceiverManager.getInstance();
        // Dismissing and dropping the old dialog makes the next connect event build a new one on
        // this call's context.
        hideUUProConnectedLoading();
        mConnectDialog = null;
        receiver.initBluetoothStateReceiver(new BluetoothStateReceiver.OnBluetoothStateListener() {
            @Override
            public void onStateOn() {
                // Only when no UU device is marked connected, and only after the permission
                // request emits, does it look for a system-connected or bonded device.
                boolean isConnected = BluetoothConnectUtils.isUUProConnected();
                if (!isConnected) {
                    PermissionUtils.requestBluetoothPermission(context, true)
                            .subscribe(ignored -> {
                                connectSystemBondUUPro(mainHandlerHelper);
                            });
                }
            }

            @Override
            public void onStateOff() {
                if (onBluetoothStateListener != null) {
                    onBluetoothStateListener.onBluetoothStateOff();
                }
                // During a device upgrade the state listener is not told of a disconnect, but the
                // BLE teardown and UI cleanup below still run.
                if (!BleManager.getInstance().isUpgradeBleDevice()) {
                    if (getUUProStateListener() != null) {
                        getUUProStateListener().onUUProDisConnect();
                    }
                }
                BleManagerHelp.stateOff();
                hideUUProConnectedLoading();
                hideUUProConnectedPopup();
            }

            @Override
            public void onDeviceConnect() {
                if (BleManager.getInstance().isUpgradeBleDevice()) return;
                // Created lazily with the context of the latest registration.
                if (mConnectDialog == null) {
                    mConnectDialog = new LoadingDialog(context);
                    mConnectDialog.setTips(R.string.connected_uu_pro);
                }
                // The loading dialog appears when there is no popup or the user has not agreed to
                // the policy. In the agreed case the popup auto-connects and no loading is shown.
                if (uuProConnectedPopup == null || !uuProConnectedPopup.isAgreeUserPolicy()) {
                    if (mConnectDialog != null) {
                        if (!mConnectDialog.isShowing())
                            mConnectDialog.show();
                    }
                }
                // After 3000 ms the system connection is checked again. A connected device leads
                // to the popup or an auto-connect; otherwise the loading dialog is hidden.
                mainHandlerHelper.postDelayed(() -> receiveConnectedCallback(), 3 * 1000);
            }

            @Override
            public void onDeviceDisConnect() {
                // These resets run before the upgrade check, so the native status drops to 0 even
                // during an upgrade.
                hideUUProConnectedLoading();
                OrayControlFactoryUtils.resetControlFactory();
                RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
                if (BleManager.getInstance().isUpgradeBleDevice()) return;
                if (getUUProStateListener() != null) {
                    getUUProStateListener().onUUProDisConnect();
                }
                BluetoothConnectUtils.setUUProConnected(false);
                // A set forbidRetryConnected skips the paired-but-not-connected prompt for this
                // one disconnect. The flag is then cleared, so the next disconnect prompts again.
                if (!BleManager.getInstance().forbidRetryConnected()) {
                    receiveDisConnectedCallback(mainHandlerHelper);
                }
                BleManager.getInstance().forbidRetryConnected(false);
            }

            @Override
            public void onDeviceBondNone() {
                hideUUProConnectedLoading();
                OrayControlFactoryUtils.resetControlFactory();
                BluetoothConnectUtils.setUUProConnected(false);
                RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
                // The popup stays open while it is changing relative mode, so that flow is not
                // interrupted by the unbond.
                if (uuProConnectedPopup != null && !uuProConnectedPopup.isChangeRelativeMode()) {
                    hideUUProConnectedPopup();
                }
            }
        });
        // The receiver is started only once until unregistered. Later calls still pass a fresh
        // listener to initBluetoothStateReceiver but skip starting it again.
        if (!mBlueToothReceiverTag) {
            mBlueToothReceiverTag = true;
            receiver.startBluetoothStateReceiver(context);
        }
    }

    //蓝牙连接成功，已同意用户协议时自动连接，否则显示悬浮框
    private void showUUProConnectedPopup(BleDevice bleDevice) {
        // Both UI elements are hidden first, so the isShowing check below passes whenever a popup
        // exists.
        hideUUProConnectedLoading();
        hideUUProConnectedPopup();
        if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
            uuProConnectedPopup.setPrepareConnectedDevice(bleDevice);
            // With the policy already accepted, the popup connects without asking the user.
            if (uuProConnectedPopup.isAgreeUserPolicy()) {
                uuProConnectedPopup.autoConnectedUUPro();
            } else {
                showUUProConnectedPop();
            }
        }
    }

    //蓝牙已配对未连接，显示悬浮框
    private void showUUProPairedNoConnectedPopup(MainHandlerHelper mainHandlerHelper) {
        if (uuProConnectedPopup != null) {
            uuProConnectedPopup.setPairedNotConnectedTip();
        }
        if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
            // Showing the popup is delayed 200 ms on the main handler.
            mainHandlerHelper.postDelayed(this::showUUProConnectedPop, 200L);
        }
    }

    private void connectSystemBondUUPro(MainHandlerHelper mainHandlerHelper) {
        // A device already connected at system level takes priority. Otherwise a bonded one gets
        // the paired prompt, and with neither nothing happens.
        BluetoothDevice systemConnectedUUPro = BluetoothConnectUtils.getSystemConnectedUUPro();
        if (systemConnectedUUPro != null) {
            showUUProConnectedPopup(new BleDevice(systemConnectedUUPro));
        } else {
            BluetoothDevice systemBondUUPro = BluetoothConnectUtils.getSystemBondUUPro();
            if (systemBondUUPro != null) {
                showUUProPairedNoConnectedPopup(mainHandlerHelper);
            }
        }
    }

    private void receiveConnectedCallback() {
        BluetoothDevice systemConnectedUUPro = BluetoothConnectUtils.getSystemConnectedUUPro();
        // No system-connected device after the 3 s wait means the attempt lapsed, so only the
        // loading dialog is closed.
        if (systemConnectedUUPro == null) {
            hideUUProConnectedLoading();
        } else {
            showUUProConnectedPopup(new BleDevice(systemConnectedUUPro));
        }
    }

    private void receiveDisConnectedCallback(MainHandlerHelper mainHandlerHelper) {
        // The wait runs on AsyncTaskHandler for 200 ms. The bonded-device lookup and prompt then
        // run on the main handler, and nothing happens if no device is bonded.
        AsyncTaskHandler.getInstance().postDelayed(() -> mainHandlerHelper.post(() -> {
            BluetoothDevice systemBondUUPro = BluetoothConnectUtils.getSystemBondUUPro();
            if (systemBondUUPro == null) return;
            showUUProPairedNoConnectedPopup(mainHandlerHelper);
        }), 200);
    }

    public void unregisterBluetoothStateReceiver(Context context) {
        // The flag ensures stop is called only for a started receiver, so repeated unregister
        // calls do nothing.
        if (mBlueToothReceiverTag) {
            mBlueToothReceiverTag = false;
            ReceiverManager receiverManager = ReceiverManager.getInstance();
            receiverManager.stopBluetoothStateReceiver(context);
        }
    }

    public void startConnectedUUPro(MainHandlerHelper mainHandlerHelper) {
        // Acts only when no UU device is currently marked connected.
        if (!BluetoothConnectUtils.isUUProConnected()) {
            connectSystemBondUUPro(mainHandlerHelper);
        }
    }

    /**
     * Returns the listener set through setUUProStateCallback, or null when none was set.
     */
    public OnUUProStateListener getUUProStateListener() {
        if (mUUProStateListener != null) {
            return mUUProStateListener;
        }
        return null;
    }

    public void setUUProStateCallback(OnUUProStateListener onUUProStateListener) {
        this.mUUProStateListener = onUUProStateListener;
    }

    public interface OnBluetoothStateListener {
        void onBluetoothStateOff();
    }

    public interface OnUUProConnectListener {
        //uu连连接成功回调
        void onUUProConnected();

        //uu连连接失败回调
        void onUUProConnectFail(int status);

        //uu连断开连接回调
        void onUUProDisConnected(int status);
    }
}
