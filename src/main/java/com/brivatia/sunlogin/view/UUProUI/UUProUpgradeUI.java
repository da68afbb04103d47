/*
 * Shows a Bluetooth device's current firmware version and, when the passed upgrade info allows it,
 * downloads a firmware zip and flashes it over DFU. A button tap asks for storage permission and
 * then downloads the file. On finish, BleManager is marked as upgrading, all devices are
 * disconnected and the manager is destroyed, and DFU starts with progress reported to
 * dfuProgressListenerWrapper. That listener drives the progress bar and calls upgradeSuccess,
 * which reconnects, or upgradeFailed. A shared LoadingDialog with a timeout covers the whole flow,
 * and device disconnects or confirm dialogs send the user back to MainUIView.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.brivatia.nohttp.listener.DefaultDownloadListener;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.UUProManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.DfuUpgradeUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.widget.NumberProgressBar;
import com.brivatia.sunlogin.wrapper.BleGattCallbackWrapper;
import com.brivatia.sunlogin.wrapper.DfuProgressListenerWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

/**
 * Uu_Pro设备升级页面
 */
public class UUProUpgradeUI extends FragmentUI implements View.OnClickListener, LoadingDialog.OnTimeoutListener, OnUUProStateListener {

    /**
     * Root view cached across onCreateView calls, so the layout is inflated and initView runs only
     * once per fragment instance.
     */
    private View mView;
    private TextView upgrade_uu_pro, currentUUVersion;
    private NumberProgressBar numberProgressBar;
    private View upgrade_info_view;
    private TextView upgrade_info_version, upgrade_info_desc;

    private LoadingDialog mLoadingDialog;
    /**
     * Set only from the fragment arguments in onCreate; bleDevice and mUpgradeInfo are read again
     * later by the download, success and failure paths.
     */
    private String version;
    private BleDevice bleDevice;
    private UUProUpgradeInfo mUpgradeInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay null: the version label is hidden, the device name
        // keeps its layout text, and setUpgradeInfo shows nothing.
        if (getArguments() != null) {
            version = getArguments().getString("UU_PRO_VERSION");
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
            mUpgradeInfo = getArguments().getParcelable("UU_PRO_UPGRADE_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment returns from the back stack, the existing view is handed back with its
        // button and progress state unchanged.
        if (mView == null) {
            mView = inflater.inflate(R.layout.uupro_upgrade_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.about_uu_pro);
        if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())) {
            TextView about_uu_name = mView.findViewById(R.id.tv_about_uu_name);
            about_uu_name.setText(bleDevice.getName());
        }
        currentUUVersion = mView.findViewById(R.id.uu_pro_version);
        numberProgressBar = mView.findViewById(R.id.upgrade_process);

        upgrade_info_view = mView.findViewById(R.id.upgrade_info_view);
        upgrade_info_version = mView.findViewById(R.id.upgrade_info_version);
        upgrade_info_desc = mView.findViewById(R.id.upgrade_info_desc);

        upgrade_uu_pro = mView.findViewById(R.id.upgrade_uu_pro);
        upgrade_uu_pro.setOnClickListener(this);

        // The version is formatted through the uupro_version string here, while upgradeSuccess
        // later writes the new version into the same label without that format.
        if (!TextUtils.isEmpty(version)) {
            currentUUVersion.setVisibility(View.VISIBLE);
            currentUUVersion.setText(getString(R.string.uupro_version, version));
        } else {
            currentUUVersion.setVisibility(View.GONE);
        }

        // Unless the upgrade info passes every check in setUpgradeInfo, the upgrade panel and
        // button keep whatever state the layout defines.
        setUpgradeInfo(mUpgradeInfo);
    }

    private void setUpgradeInfo(UUProUpgradeInfo uuProUpgradeInfo) {
        // Success and upgrade-available must both be true; otherwise nothing is touched, so an
        // unsuccessful query looks the same as "no upgrade".
        if (uuProUpgradeInfo != null && uuProUpgradeInfo.isSuccess() && uuProUpgradeInfo.isUpgrade()) {
            upgrade_info_view.setVisibility(View.VISIBLE);
            upgrade_uu_pro.setVisibility(View.VISIBLE);
            upgrade_uu_pro.setEnabled(true);
            upgrade_uu_pro.setText(R.string.upgrade_uu_pro);
            upgrade_info_version.setText(uuProUpgradeInfo.getVersion());
            upgrade_info_desc.setText(uuProUpgradeInfo.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_uu_pro) {
            // A tap does nothing without a non-empty download URL. The permission subscription is
            // stored so onDestroy can dispose it; an error from the request shows the
            // storage-permission dialog.
            if (mUpgradeInfo != null && !TextUtils.isEmpty(mUpgradeInfo.getDownloadUrl())) {
                //请求存储权限
                storagePerDisposable = PermissionUtils.requestWRPermission(getActivity(), false).subscribe(granted -> downloadUUProUpgradeZip(mUpgradeInfo.getDownloadUrl(), getActivity()),
                        throwable -> showDialogConfirm(R.string.upgrade_need_storage_permission));
            }
        }
        // Click tracking runs for every click, including ones on other views.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Permission is checked again here; without it the method returns quietly, leaving the UI
     * unchanged.
     */
    private void downloadUUProUpgradeZip(String downloadUrl, Context context) {
        //如果有存储权限开始下载
        if (PermissionUtils.hasWRPermission(context)) {
            // The button is disabled before the download starts, so a second tap cannot start a
            // parallel download.
            startUpgradeUI();
            DfuUpgradeUtils.downloadUUProUpgradeZip(downloadUrl, new DefaultDownloadListener() {
                @Override
                public void onFinish(int i, String file) {
                    super.onFinish(i, file);
                    // If bleDevice is null, the finished download is ignored and the loading
                    // dialog stays up until its timeout fires.
                    if (bleDevice != null) {
                        //标记为升级中
                        BleManager.getInstance().upgradeBleDevice(true);
                        //断开所有设备并释放BleManager
                        BleManager.getInstance().disconnectAllDevice();
                        // The upgrading flag set here stays true until a reconnect succeeds in
                        // upgradeSuccess or the user confirms the failure dialog in upgradeFailed.
                        BleManager.getInstance().destroy();

                        currentUUVersion.setVisibility(View.GONE);
                        upgrade_uu_pro.setText(R.string.upgrading_uu_pro);
                        //升级
                        DfuUpgradeUtils.startDfuUpgrade(bleDevice.getMac(), bleDevice.getName(), file);
                        // The listener is registered after DFU starts, and the same instance is
                        // unregistered in onDestroy.
                        DfuUpgradeUtils.registerProgressListener(getActivity(), dfuProgressListenerWrapper);
                    }
                }

                @Override
                public void onDownloadError(int whatCode, Exception exception) {
                    super.onDownloadError(whatCode, exception);
                    // The exception's localized message is passed on and shown inside the
                    // download-failed dialog text.
                    downloadFirmwareFailed(exception.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Shows the loading dialog, which starts its timeout, and relabels the button for the download
     * phase.
     */
    private void startUpgradeUI() {
        showLoadingDialog();
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.downloading_uu_pro_firmware);
    }

    /**
     * Re-enables the button and shows the old version again, so the user can retry the download
     * from this screen.
     */
    private void downloadFirmwareFailed(String exception) {
        upgrade_uu_pro.setEnabled(true);
        upgrade_uu_pro.setText(R.string.upgrade_uu_pro);
        currentUUVersion.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
        showDialogConfirm(getString(R.string.download_uupro_upgrade_firmware_failed, exception));
    }

    /**
     * Called from onDfuCompleted. It shows the new version, disables the button as "latest
     * version", and then reconnects the device when one was passed in.
     */
    private void upgradeSuccess() {
        if (!TextUtils.isEmpty(mUpgradeInfo.getVersion())) {
            currentUUVersion.setVisibility(View.VISIBLE);
            currentUUVersion.setText(mUpgradeInfo.getVersion());
        }
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.INVISIBLE);
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.latest_version);
        showToast(R.string.uu_pro_upgrade_success);
        if (bleDevice != null) {
            //升级成功后自动连接设备
            BluetoothConnectUtils.connectBluetooth(bleDevice, new BleGattCallbackWrapper() {
                @Override
                public void onStartConnect() {
                    super.onStartConnect();
                    //开始连接，设置加载文字
                    if (mLoadingDialog != null) {
                        mLoadingDialog.setTips(R.string.rconnected_uu_pro);
                        // Dropping the timeout listener keeps a slow reconnect from triggering
                        // upgradeTimeOut after the flash has already succeeded.
                        mLoadingDialog.removeOnTimeoutListener();
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    super.onConnectSuccess(bleDevice, gatt, status);
                    //连接成功
                    dismissLoadingDialog();

                    //升级流程结束
                    BleManager.getInstance().upgradeBleDevice(false);

                    //连接成功后将设备连接状态置为已连接
                    RemoteClientJNI.getInstance().setUUProConnectedStatus(1);
                    // Only confirming this dialog leaves the screen; it goes back to MainUIView.
                    ConfirmDialog connectDialog = new ConfirmDialog(getActivity());
                    connectDialog.setTitleText(getString(R.string.dialog_title_common));
                    connectDialog.setMessageText(getString(R.string.uu_pro_connected_desc));
                    connectDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.Confirm),
                            (dialog, which) -> {
                                backToFragment(MainUIView.class, null);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                    if (!connectDialog.isShowing()) {
                        connectDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Called from the DFU onError callback. The device is unpaired when it has an address, and the
     * button stays disabled, so this screen offers no retry.
     */
    private void upgradeFailed(String errorMessage) {
        //移除配对缓存的设备
        if (bleDevice != null && bleDevice.getDevice() != null && !TextUtils.isEmpty(bleDevice.getDevice().getAddress())) {
            BluetoothConnectUtils.removePairDevice(bleDevice.getDevice());
        }

        dismissLoadingDialog();
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.INVISIBLE);
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.upgrade_uu_pro_failed);

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
        confirmDialog.setMessageText(getString(R.string.uu_pro_upgrade_failed, errorMessage));
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.Confirm),
                (dialog, which) -> {
                    //升级失败，退出升级流程
                    BleManager.getInstance().upgradeBleDevice(false);
                    backToFragment(MainUIView.class, null);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Only changes the UI. The upgrading flag and the DFU process are left as they are, and the
     * button stays disabled with the timeout text.
     */
    private void upgradeTimeOut() {
        dismissLoadingDialog();
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.INVISIBLE);
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.uu_pro_upgrade_timeout);
    }

    /**
     * The dialog is created once with a timeout of 2 * 60 * 1000 = 120000 and this fragment as its
     * timeout listener, then reused by every later show.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTimeOut(2 * 60 * 1000);
            mLoadingDialog.setOnTimeoutListener(this);
            mLoadingDialog.setTips(R.string.upgrading_uu_pro);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // The tip is reset because upgradeSuccess swaps it for the reconnect text, and the
            // dialog instance is reused.
            mLoadingDialog.setTips(R.string.upgrading_uu_pro);
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.uu_pro_upgrade_timeout);
        upgradeTimeOut();
    }

    @Override
    public void onUUProDisConnect() {
        //设备断开，返回主界面
        backToFragment(MainUIView.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered again on every resume, making this fragment the current
        // receiver of device state changes.
        UUProManager.getInstance().setUUProStateCallback(this);
    }

    /**
     * Kept as a field so the same instance can be registered in the download callback and
     * unregistered in onDestroy.
     */
    private DfuProgressListenerWrapper dfuProgressListenerWrapper = new DfuProgressListenerWrapper() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            // Zero-percent updates are ignored, so the version label stays until real progress
            // arrives; for example, percent 35 hides the label and sets the bar to 35.
            if (percent > 0) {
                currentUUVersion.setVisibility(View.GONE);
                numberProgressBar.setVisibility(View.VISIBLE);
                numberProgressBar.setProgress(percent);
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            //升级完成
            upgradeSuccess();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            //升级失败
            upgradeFailed(message);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        //注销dfu服务监听
        DfuUpgradeUtils.unRegisterProgressListener(getActivity(), dfuProgressListenerWrapper);
        // Disposes the storage-permission subscription created in onClick, so a late permission
        // result cannot start a download after the fragment is destroyed.
        Disposable disposable = storagePerDisposable;
        Subscribe.disposable(disposable);
    }

    /**
     * Assigned only in onClick, so it stays null if the upgrade button was never tapped.
     */
    private Disposable storagePerDisposable;
}
