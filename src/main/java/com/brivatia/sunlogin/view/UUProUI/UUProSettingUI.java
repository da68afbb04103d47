/*
 * Shows the settings of a connected UUPro device: name, serial number and firmware version, plus
 * links to the control mode and firmware upgrade screens. Building the view shows a spinner and
 * reads the serial number. Only after that read finishes, either way, does the firmware check
 * start; it reads the version and asks for upgrade info. The spinner is hidden on a version read
 * failure, a check failure, or when upgrade info arrives. The version and any available upgrade
 * info are kept in fields and passed to the upgrade screen. The fragment returns to MainUIView if
 * the device disconnects.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.interfaces.DfuUpdateProcessListener;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.manager.UUProManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ble.DfuUpgradeUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UUProSettingUI extends FragmentUI implements OnUUProStateListener {

    private static final String TAG = UUProSettingUI.class.getSimpleName();

    private View mView, mContentView;
    private ImageView ivLoading;
    private TextView tvVersion, tvDeviceName, tvSN;
    private ImageView ivHasNewVersion;

    /**
     * Taken from the UU_PRO_DEVICE argument; null when there are no arguments.
     */
    private BleDevice bleDevice;
    /**
     * Set only when the check succeeds and reports an upgrade; otherwise it is passed on as null.
     */
    private UUProUpgradeInfo mUpgradeInfo;
    /**
     * Null until the version read succeeds, and passed as-is to the upgrade screen.
     */
    private String version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so the reads in initView run only on the first onCreateView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.uu_pro_setting_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.settings);
        mContentView = mView.findViewById(R.id.content_view);
        ivLoading = mView.findViewById(R.id.iv_loading);
        tvDeviceName = mView.findViewById(R.id.uu_pro_name);
        tvVersion = mView.findViewById(R.id.current_version);
        tvSN = mView.findViewById(R.id.tv_uupro_sn);
        ivHasNewVersion = mView.findViewById(R.id.has_new_version);

        getUUProInfo();

        View operationView = mView.findViewById(R.id.operation_view);
        // Mode switching is offered only when BuildConfig.hasN() returns true.
        operationView.setVisibility(BuildConfig.hasN() ? View.VISIBLE : View.GONE);
        operationView.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putParcelable("UU_PRO_DEVICE", bleDevice);
            startFragment(UUProControlModeUI.class, data);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        mView.findViewById(R.id.about_uu_pro).setOnClickListener(v -> {
            Bundle data = new Bundle();
            // The version and upgrade info may still be null here if their reads are unfinished or
            // failed.
            data.putString("UU_PRO_VERSION", version);
            data.putParcelable("UU_PRO_DEVICE", bleDevice);
            data.putParcelable("UU_PRO_UPGRADE_INFO", mUpgradeInfo);
            startFragment(UUProUpgradeUI.class, data);
            StatisticUtil.sendSensorEvent("我的_UUPro", "uupro_设置_固件");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void getUUProInfo() {
        // Hides the content and starts the spinner before the chained reads.
        showLoadingView(true);
        getUUProSN();
    }

    private void getUUProSN() {
        BluetoothOperationUtil.getUUProSN(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // The upgrade check starts on both outcomes, so the two BLE requests run one after
                // the other.
                checkUUProUpgrade();
                if (data != null && data.length > 0) {
                    LogUtil.i(TAG, "getUUProSN>>>" + new String(data));
                    tvSN.setVisibility(View.VISIBLE);
                    // The bytes are decoded with the platform default charset and inserted into
                    // the uupro_sn format string.
                    tvSN.setText(getString(R.string.uupro_sn, new String(data)));
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                checkUUProUpgrade();
                tvSN.setVisibility(View.GONE);
                LogUtil.e(TAG, "getUUProSN>>>exception>>>" + exception.getDescription());
            }
        });
    }

    private void checkUUProUpgrade() {

        DfuUpgradeUtils.checkUUProUpgrade(new DfuUpdateProcessListener() {
            @Override
            public void onReadSuccess(byte[] data) {
                LogUtil.i(TAG, "getUUProVersion>>>" + new String(data));
                // Stored for the about-screen bundle. The spinner stays until a check result
                // arrives.
                version = new String(data);
                tvVersion.setVisibility(View.VISIBLE);
                tvVersion.setText(getString(R.string.uupro_version, version));
            }

            @Override
            public void onReadFailure(BleException exception) {
                showLoadingView(false);
                tvVersion.setVisibility(View.GONE);
                ToastUtils.showSingleToast(getString(R.string.get_uu_pro_version_failed, exception.getDescription()));
            }

            @Override
            public void onCheckVersionSuccess(UUProUpgradeInfo upgradeInfo) {
                setUpgradeInfo(upgradeInfo);
            }

            @Override
            public void onCheckVersionFailure(Throwable exception) {
                showLoadingView(false);
                showToast(R.string.check_uu_pro_upgrade_failed);
                LogUtil.e(TAG, "checkUpgradeInfo>>>" + exception.getLocalizedMessage());
            }
        });
    }

    private void setUpgradeInfo(UUProUpgradeInfo upgradeInfo) {
        showLoadingView(false);
        // A null, unsuccessful or no-upgrade result only hides the spinner and leaves the
        // new-version badge hidden.
        if (upgradeInfo != null && upgradeInfo.isSuccess()) {
            if (upgradeInfo.isUpgrade()) {
                mUpgradeInfo = upgradeInfo;
                ivHasNewVersion.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLoadingView(boolean show) {
        // Requires the loading image's background to be an AnimationDrawable, or the cast fails.
        // The isRunning checks keep start and stop from repeating.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getBackground();
        if (show) {
            mContentView.setVisibility(View.GONE);
            ivLoading.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            mContentView.setVisibility(View.VISIBLE);
            ivLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUUProDisConnect() {
        // Goes straight back to MainUIView rather than one step back.
        backToFragment(MainUIView.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        UUProManager.getInstance().setUUProStateCallback(this);
        // The name is refreshed on every resume; tvDeviceName stays null until the first
        // onCreateView has run.
        if (bleDevice != null) {
            if (tvDeviceName != null) {
                tvDeviceName.setText(bleDevice.getName());
            }
        }
    }
}
