/*
 * Shows the status screen for a connected UUPro Bluetooth device. It reads the battery level once,
 * then subscribes to level notifications, and offers settings, help and a disconnect action. The
 * first battery read result, success or failure, also starts a one-time firmware version check
 * that may show a shutdown tip; a preference flag keeps the tip from appearing again. A failed
 * battery read offers to remove the system pairing instead. The fragment registers for UUPro state
 * changes on resume, leaves when the device disconnects or is found disconnected, and stops
 * notifications when destroyed.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.UUProManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.wrapper.BleNotifyCallbackWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UUProConnectedUI extends FragmentUI implements OnUUProStateListener {

    private static final String TAG = UUProConnectedUI.class.getSimpleName();

    private View mView;
    private TextView tvCurrentPower;
    /**
     * True once the shutdown tip was shown (loaded from preferences) or the version check was
     * already started by this instance; it limits checkVersion to one run.
     */
    private boolean showTips;
    private ConfirmDialog confirmDialog;
    /**
     * Taken from the UU_PRO_DEVICE argument and null when there are no arguments. It is forwarded
     * to the settings screen and used for pairing removal and the connection check in onResume.
     */
    private BleDevice bleDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so initView and its battery read run only on the
        // first onCreateView, not when coming back from the settings screen.
        if (mView == null) {
            mView = inflater.inflate(R.layout.uu_pro_connected_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        // Defaults to false, so without a saved flag the first battery read result triggers one
        // version check.
        showTips = SPUtils.getBoolean("SAVE_UUPRO_SHUT_DOWN_TIPS", false, getActivity());
        tvCurrentPower = mView.findViewById(R.id.uu_pro_current_power);
        mView.findViewById(R.id.back).setOnClickListener(v -> {
            backFragment();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mView.findViewById(R.id.setting).setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putParcelable("UU_PRO_DEVICE", bleDevice);
            startFragment(UUProSettingUI.class, data);
            StatisticUtil.sendSensorEvent("我的_UUPro", "uupro_设置");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mView.findViewById(R.id.disconnected).setOnClickListener(v -> {
            showDisConnectConfirmDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mView.findViewById(R.id.tv_use_help).setOnClickListener(v -> {
            UIUtils.redirectURL("http://url.example/WbWtqs", getActivity());
            StatisticUtil.sendSensorEvent("我的_UUPro", "uupro_使用帮助");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        setCurrentPower();
    }

    @Override
    protected boolean onDialogClick(int id, int button, Bundle args) {
        // Any click on the dialog with the confirm id leaves the screen; other ids go to the base
        // class.
        if (id == DIALOG_ID_CONFIRM) {
            backFragment();
            return true;
        }
        return super.onDialogClick(id, button, args);
    }

    private void showDisConnectConfirmDialog() {
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitleText(getString(R.string.dialog_title_common));
        customDialog.setMessageText(getString(R.string.uupro_disconnect_confirm));
        // Tear-down order: the native client gets status 0 and the shared flag is cleared, then
        // every BLE link is dropped and the manager destroyed, and only then is the control
        // factory reset and the screen closed.
        customDialog.setPositiveButton(getString(R.string.Confirm), (dialog, which) -> {
            //断开UUPro连接
            RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
            BluetoothConnectUtils.setUUProConnected(false);
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            OrayControlFactoryUtils.resetControlFactory();
            backFragment();
            StatisticUtil.sendSensorEvent("我的_UUPro", "uupro_断开");
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    /*************************** detect UUPro electricity ***********************************/

    private void setCurrentPower() {
        // Both outcomes run checkTipDialog first. Success shows the level and subscribes to
        // changes; failure hides the level and offers to remove the pairing.
        BluetoothOperationUtil.getUUProElectricity(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                checkTipDialog();
                setPowerUI(data);
                // Notifications start only after a successful first read and are stopped in
                // onDestroy.
                setNotifyPower();
            }

            @Override
            public void onReadFailure(BleException exception) {
                checkTipDialog();
                showRepairUUProDialog();
                tvCurrentPower.setVisibility(View.GONE);
            }
        });
    }

    private void setNotifyPower(){
        BluetoothOperationUtil.updateUUProElectricity(new BleNotifyCallbackWrapper(){
            @Override
            public void onCharacteristicChanged(byte[] data) {
                setPowerUI(data);
            }
        });
    }

    private void checkTipDialog() {
        // The flag is set before the asynchronous check, so the check starts at most once per
        // instance. It is saved to preferences only when the tip is actually shown, so older
        // firmware is checked again on a later screen.
        if (!showTips) {
            showTips = true;
            checkVersion();
        }
    }

    /* (1.1 <= uupro version) */
    private void checkVersion() {
        BluetoothOperationUtil.getUUProVersion(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                LogUtil.i(TAG, "getUUProVersion>>>" + new String(data));
                // The bytes are decoded with the platform default charset and split on dots; fewer
                // than two parts shows nothing.
                if (data != null && data.length > 0) {
                    String version = new String(data);
                    if (!TextUtils.isEmpty(version)) {
                        String[] versions = version.split("\\.");
                        if (versions.length >= 2) {
                            // Shows the tip for firmware 1.1 or later. "2.0" passes because major
                            // > 1, and "1.1" passes because major >= 1 and minor >= 1. "1.0" and
                            // "0.9" fail. Parts after the second are ignored.
                            if (moreThan(versions[0], 1) || (compareTo(versions[0], 1) && compareTo(versions[1], 1))) {
                                showTipDialog();
                            }
                        }
                    }
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                LogUtil.i(TAG, "getUUProVersion>>>" + exception.getDescription());
            }
        });
    }

    private void showTipDialog() {
        // Saved before showing, so later screens start with showTips true and skip the check.
        SPUtils.putBoolean("SAVE_UUPRO_SHUT_DOWN_TIPS", true, getActivity());
        // One instance is kept and reused, and the isShowing test keeps a second show from
        // stacking.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
        confirmDialog.setMessageText(getString(R.string.uupro_shutdown_tips));
        confirmDialog.setOKText(getString(R.string.i_know));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * True when source converts to a number at least equal to target.
     */
    private boolean compareTo(String source, int target) {
        return DataFormatUtils.string2Int(source) >= target;
    }

    private boolean moreThan(String source, int target) {
        return DataFormatUtils.string2Int(source) > target;
    }

    /**
     * Only the first byte is used, as a percentage: a first byte of 80 shows the label followed by
     * 80%. Null or empty data leaves the view as it was.
     */
    private void setPowerUI(byte[] data) {
        if (data != null && data.length > 0) {
            tvCurrentPower.setVisibility(View.VISIBLE);
            tvCurrentPower.setText(getString(R.string.uu_pro_current_power)
                    + (int) data[0] + "%");
        }
    }

    /**
     * This local dialog is separate from the confirmDialog field. Confirm removes the system
     * pairing of the passed device when one is known.
     */
    private void showRepairUUProDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
        confirmDialog.setMessageText(getString(R.string.get_uu_pro_electricity_failed));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getResources().getString(R.string.Confirm),
                (dialog, which) -> {
                    if (bleDevice != null && bleDevice.getDevice() != null) {
                        BluetoothConnectUtils.removePairDevice(bleDevice.getDevice());
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public void onUUProDisConnect() {
        // Reached through UUProManager once onResume has registered this fragment.
        backFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        UUProManager.getInstance().setUUProStateCallback(this);
        // Leaves at once if the link dropped while the screen was in the background.
        if (!BleManager.getInstance().isConnected(bleDevice)) {
            backFragment();
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the notifications started by setNotifyPower.
        BluetoothOperationUtil.stopUpdateUUProElectricity();
    }
}
