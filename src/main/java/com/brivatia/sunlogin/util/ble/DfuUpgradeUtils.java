/*
 * Drives the UUPro firmware update by reading the firmware version characteristic, sending that
 * version to the upgrade check request, and handing the parsed result or error to the caller's
 * DfuUpdateProcessListener. Separate calls download the firmware zip, start the Nordic DFU service
 * on a device address with that zip, and register progress listeners. Another call shows a dialog
 * whose positive button opens the UUPro settings screen for the connected device. Only the version
 * read leads into another step, the check, so the caller must order the remaining steps.
 */
package com.brivatia.sunlogin.util.ble;

import android.content.Context;
import android.os.Bundle;

import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.exception.BleException;
import com.brivatia.nohttp.listener.DefaultDownloadListener;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.dialog.DfuUpdateDialog;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.interfaces.DfuUpdateProcessListener;
import com.brivatia.sunlogin.service.DfuService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.view.UUProUI.UUProParse;
import com.brivatia.sunlogin.view.UUProUI.UUProSettingUI;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * DFU 升级工具类
 */
public class DfuUpgradeUtils {

    private static final String DOWNLOAD_PATH = StorageFactoryManager.getInstance().
            getStoragePath(StorageConstant.DOWNLOAD_PATH);

    /**
     * File name given to DownloadUtils for the downloaded firmware package.
     */
    private static final String zipName = "uuproFirmware.zip";

    private static final int DOWNLOAD_WHAT_TAG = 0;

    //UU Pro 检测并升级
    public static void checkUUProUpgrade(DfuUpdateProcessListener processListener) {
        // If no device is connected, the read is never issued and neither listener method runs.
        BluetoothOperationUtil.getUUProVersion(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // A null or empty read ends here with no listener call. Otherwise, the raw bytes
                // go to the listener and are decoded with the platform default charset as the
                // version string.
                if (data != null && data.length > 0) {
                    processListener.onReadSuccess(data);
                    DfuUpgradeUtils.checkUpgradeInfo(new String(data), processListener);
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                processListener.onReadFailure(exception);
            }
        });
    }

    /**
     * 检查升级包
     */
    private static void checkUpgradeInfo(String version, DfuUpdateProcessListener listener) {
        // An exception thrown by parseUpgradeInfo inside map reaches onCheckVersionFailure the
        // same way a request error does.
        RequestServiceUtils.uuCheckUpgrade(version)
                .map(UUProParse::parseUpgradeInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(listener::onCheckVersionSuccess, listener::onCheckVersionFailure);
    }

    //下载UUPro升级固件包
    public static void downloadUUProUpgradeZip(String url, DefaultDownloadListener listener) {
        DownloadUtils.downloadFile(url, zipName, listener);
    }

    //启动升级服务
    public static DfuServiceController startDfuUpgrade(String address, String name, String path) {
        // Keeps the bond, sets a 400 ms prepare-data-object delay, allows buttonless entry into
        // Secure DFU, and uses the zip at path as the firmware package.
        DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setKeepBond(true)
                .setPrepareDataObjectDelay(400L)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(path);
        // When BuildConfig.hasOreo() is true, the service runs in the foreground with its
        // notification disabled, and the DFU notification channel is created before start.
        if (BuildConfig.hasOreo()) {
            dfuServiceInitiator.setForeground(true);
            dfuServiceInitiator.setDisableNotification(true);
            DfuServiceInitiator.createDfuNotificationChannel(ContextHolder.getContext());
        }
        // The returned controller is the caller's only handle on the running update.
        return dfuServiceInitiator.start(ContextHolder.getContext(), DfuService.class);
    }

    //注册升级过程回调
    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        // A listener registered here has to be removed with unRegisterProgressListener, using the
        // same context and listener.
        DfuServiceListenerHelper.registerProgressListener(context, listener);
    }

    //解注册升级过程回调
    public static void unRegisterProgressListener(Context context, DfuProgressListener listener) {
        DfuServiceListenerHelper.unregisterProgressListener(context, listener);
    }

    //提示UUPro升级
    public static void showUUProUpgradeDialog(Context context, FragmentUI fragmentUI, UUProUpgradeInfo model) {
        DfuUpdateDialog dialog = new DfuUpdateDialog(context);
        dialog.setTitleText(context.getString(R.string.dfu_update_title_tips))
                .setMessageText(model.getVersion(), model.getDescription())
                .setOKText(context.getString(R.string.check_upgrade_immediately))
                .setCancelText(context.getString(R.string.dfu_update_cancel))
                .setPositiveButton((dialogInterface, i) -> {
                    DfuUpgradeUtils.jumpToUUProUpgrade(fragmentUI);
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 跳转UUPro升级页面
     */
    private static void jumpToUUProUpgrade(FragmentUI fragmentUI) {
        Bundle bundle = new Bundle();
        // Passes the device that is connected at the time of the click under the key
        // UU_PRO_DEVICE, which is null if no device is connected.
        bundle.putParcelable("UU_PRO_DEVICE", BluetoothConnectUtils.getConnectedBleDevice());
        fragmentUI.startFragment(UUProSettingUI.class, bundle);
    }
}
