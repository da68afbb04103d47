/*
 * Lets the user switch a UUPro device between touch-board (absolute) and finger (relative) control
 * modes. When the view is built, it reads the current mode from BluetoothOperationUtil and marks
 * it with an icon. Tapping the other mode asks for confirmation, updates the icons and field, and
 * writes a one-byte mode command while a loading dialog runs. A successful write drops and
 * destroys every BLE link and sends the user to the system Bluetooth settings, then returns to
 * MainUIView. A failed write or the loading dialog's timeout shows a failure toast. The fragment
 * registers for UUPro state changes on resume and returns to MainUIView on disconnect.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.UUProManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UUProControlModeUI extends FragmentUI implements LoadingDialog.OnTimeoutListener, OnUUProStateListener {

    /**
     * These are internal mode codes; the byte actually written comes from the
     * BluetoothOperationUtil command constants.
     */
    private static final int RELATIVE_MODE = 1;
    private static final int ABS_MODE = 2;

    private View mView, uupro_touch_mode_icon, uupro_finger_mode_icon;
    /**
     * Holds RELATIVE_MODE, ABS_MODE, or -1 when the stored type string matches neither. With -1,
     * neither icon shows and both rows open the confirm dialog.
     */
    private int currentType;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with a null parent, so layout params on the XML root are not applied.
            mView = inflater.inflate(R.layout.uupro_control_mode, null, false);
            ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.operation_mode);
            initView();
        }
        return mView;
    }

    private void initView() {
        // touch
        mView.findViewById(R.id.uupro_touch_mode_view).setOnClickListener(view -> {
            // Tapping the mode that is already active only records the click.
            if (currentType != ABS_MODE) {
                showChooseDialog(ABS_MODE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // finger
        mView.findViewById(R.id.uupro_finger_mode_view).setOnClickListener(view -> {
            if (currentType != RELATIVE_MODE) {
                showChooseDialog(RELATIVE_MODE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        uupro_touch_mode_icon = mView.findViewById(R.id.uupro_touch_mode_icon);
        uupro_finger_mode_icon = mView.findViewById(R.id.uupro_finger_mode_icon);
        String uuProControlType = BluetoothOperationUtil.getUUProControlType();
        if ("UU_PRO_USE_TOUCH_BOARD".equals(uuProControlType)) {
            currentType = ABS_MODE;
        } else if ("UU_PRO_USE_RELATIVE_MODE".equals(uuProControlType)) {
            currentType = RELATIVE_MODE;
        } else {
            currentType = -1;
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTips(R.string.switch_mode);
        // When this timeout fires, onTimeOut shows the failure toast.
        loadingDialog.setTimeOut(20000);
        loadingDialog.setOnTimeoutListener(this);
        uupro_touch_mode_icon.setVisibility(currentType == ABS_MODE ? View.VISIBLE : View.INVISIBLE);
        uupro_finger_mode_icon.setVisibility(currentType == RELATIVE_MODE ? View.VISIBLE : View.INVISIBLE);
    }

    private void showChooseDialog(int type) {
        String title = getString(R.string.uupro_control_type_switch_title,
                getString(type == ABS_MODE ? R.string.uupro_touch_mode : R.string.uupro_finger_mode));
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitleText(title);
        customDialog.setMessageText(getString(R.string.uupro_control_type_switch_message));
        customDialog.setPositiveButton(R.string.Confirm);
        customDialog.setNegativeButton(R.string.Cancel);
        // Only the positive button changes the mode; the requested type is captured by the lambda.
        customDialog.setPositiveButton((dialog, which) -> {
            chooseControlMode(type);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.show();
    }

    /**
     * The parameter shadows the field, so the field is set through this. The icons and field
     * change before the write reports back.
     */
    private void chooseControlMode(int currentType) {
        if (currentType == ABS_MODE) {
            uupro_touch_mode_icon.setVisibility(View.VISIBLE);
            uupro_finger_mode_icon.setVisibility(View.INVISIBLE);
            sendUUProModeChange(ABS_MODE);
        } else if (currentType == RELATIVE_MODE) {
            uupro_touch_mode_icon.setVisibility(View.INVISIBLE);
            uupro_finger_mode_icon.setVisibility(View.VISIBLE);
            sendUUProModeChange(RELATIVE_MODE);
        }
        this.currentType = currentType;
    }

    private void sendUUProModeChange(int type) {
        byte data[] = new byte[1];
        showLoadingDialog();
        // Writes a single byte, the absolute or relative command constant chosen by type.
        data[0] = (byte) (type == ABS_MODE ? BluetoothOperationUtil.UUPRO_ABS_MODE_COMMAND : BluetoothOperationUtil.UUPRO_REL_MODE_COMMAND);
        BluetoothConnectUtils.changeUUProMode(data, new BleWriteCallbackWrapper() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // The loading dialog is dismissed inside showSwitchSuccessDialog, after the link
                // is torn down.
                showSwitchSuccessDialog();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                dismissLoadingDialog();
                showToast(R.string.switch_fail);
            }
        });
    }

    private void showSwitchSuccessDialog() {
        // After a successful switch, the app clears its connection flag and native status, drops
        // every BLE link and destroys the manager. The dialog then takes the user to pair again.
        BluetoothConnectUtils.setUUProConnected(false);
        RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        dismissLoadingDialog();
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessageText(getString(R.string.switch_success));
        confirmDialog.setOKText(getString(R.string.to_connected));
        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
        confirmDialog.setBtnOkClick((dialog, which) -> {
            // open the system Bluetooth settings to reconnect
            Activity activity = getActivity();
            Intent blueIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            activity.startActivity(blueIntent);
            // Returns past the UUPro screens to MainUIView because the device link is gone.
            backToFragment(MainUIView.class, null);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        confirmDialog.show();
    }

    @Override
    public void onUUProDisConnect() {
        backToFragment(MainUIView.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        UUProManager.getInstance().setUUProStateCallback(this);
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onTimeOut() {
        // Shows only a toast. The icons and currentType keep the values set in chooseControlMode.
        showToast(R.string.switch_fail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the fragment.
        dismissLoadingDialog();
    }
}
