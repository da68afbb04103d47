/*
 * Shows which remote-control methods the device can use (UU Pro, Samsung SDK, root, accessibility)
 * and lets the user choose one. On every resume, initControlType checks which methods are
 * available and shows or hides each row's enable hint. It then shows a marker icon beside the
 * stored choice, but only if that method is available. A tap on an available method goes to
 * changeControlType, which hides the old marker and lets changeChooseType show the new one, save
 * it and update the native UU Pro status. A tap on an unavailable method opens a setup page
 * instead, and supportSettingControlType carries the current choice between these steps.
 */
package com.brivatia.sunlogin.view.MineUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.view.SamsungUnRootUI;
import com.brivatia.sunlogin.view.SettingUI.AncillaryServiceSettingsUI;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class RemoteControlWaysUI extends FragmentUI implements View.OnClickListener {
    private View mView;
    private View remote_control_uupro_icon, remote_control_samsung_icon, remote_control_root_icon, remote_control_accessibility_service_icon;
    private View remote_control_samsung_view;
    private View linOpenAccessibilityService, linOpenAdminPermission, linOpenSamsung, upgradeUUPro;
    // control types: 1 root, 2 samsung, 4 uupro, 5 accessibility, 170 not set
    private int supportSettingControlType;
    /**
     * Availability flags set again by initControlType on each resume; onClick reads them to decide
     * between choosing a method and opening its setup page.
     */
    private boolean isSupportUUPro, isSupportSamsung, isSupportRoot, isSupportAccessibility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so initView wires listeners only once per
        // fragment instance even if onCreateView runs again.
        if (mView == null) {
            mView = inflater
                    .inflate(R.layout.remote_control_ways, null, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView mHeadTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        mHeadTitle.setText(getString(R.string.remote_control_ways_settings));
        remote_control_samsung_view = mView.findViewById(R.id.remote_control_samsung_view);
        View remote_control_root_view = mView.findViewById(R.id.remote_control_root_view);
        // The accessibility row is clickable only when BuildConfig.hasN() is true; otherwise the
        // whole row is hidden and never gets clicks.
        if (BuildConfig.hasN()) {
            mView.findViewById(R.id.remote_control_accessibility_service_view).setOnClickListener(this);
        } else {
            mView.findViewById(R.id.remote_control_accessibility_service_view).setVisibility(View.GONE);
        }
        remote_control_uupro_icon = mView.findViewById(R.id.remote_control_uupro_icon);
        remote_control_samsung_icon = mView.findViewById(R.id.remote_control_samsung_icon);
        remote_control_root_icon = mView.findViewById(R.id.remote_control_root_icon);
        remote_control_accessibility_service_icon = mView.findViewById(R.id.remote_control_accessibility_service_icon);
        linOpenAccessibilityService = mView.findViewById(R.id.lin_open_accessibility_service);
        linOpenAdminPermission = mView.findViewById(R.id.lin_open_admin_permission);
        linOpenSamsung = mView.findViewById(R.id.lin_open_samsung);
        View linRemoteUupro = mView.findViewById(R.id.lin_remote_uupro);
        // When isAboard is true the UU Pro row is hidden and gets no listener, so lin_remote_uupro
        // clicks can only come from other builds.
        if (!LoginUtils.isAboard()) {
            linRemoteUupro.setOnClickListener(this);
        } else {
            linRemoteUupro.setVisibility(View.GONE);
        }
        upgradeUUPro = mView.findViewById(R.id.upgrade_uu_pro);
        upgradeUUPro.setOnClickListener(this);
        // The Samsung and root rows always get the listener; whether the Samsung row is visible is
        // decided later, in initControlType.
        remote_control_samsung_view.setOnClickListener(this);
        remote_control_root_view.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back from a setup page (accessibility settings,
        // Samsung guide) shows any method enabled in the meantime.
        initControlType();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upgrade_uu_pro) {
            UIUtils.redirectURL("http://short.vendor.example/IbcWZb", getActivity());
        } else if (id == R.id.remote_control_accessibility_service_view) {
            // An available method is chosen as type 5; otherwise the user is sent to the
            // accessibility settings page to enable it first.
            if (isSupportAccessibility) {
                changeControlType(5);
            } else {
                startFragment(AncillaryServiceSettingsUI.class, null);
            }
        } else if (id == R.id.lin_remote_uupro) {
            // There is no else branch: tapping an unavailable UU Pro row does nothing, and the
            // separate upgrade row handles that case.
            if (isSupportUUPro)
                changeControlType(4);
        } else if (id == R.id.remote_control_samsung_view) {
            if (isSupportSamsung) {
                changeControlType(2);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_splash", false);
                startFragment(SamsungUnRootUI.class, null);
                StatisticUtil.sendSensorEvent("免root操作", "执行免root操作");
            }
        } else if (id == R.id.remote_control_root_view) {
            // If root is not available, an external page opens and the choice is left unchanged.
            if (isSupportRoot) {
                changeControlType(1);
            } else {
                UIUtils.redirectURL("http://short.vendor.example/GZtYXr", SunloginApplication.getApp());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initControlType() {
        isSupportUUPro = BluetoothConnectUtils.isUUProConnected();
        // Samsung control counts as available exactly when InputAgentManager.isSupportIpc returns
        // false.
        isSupportSamsung = !InputAgentManager.isSupportIpc(getActivity());
        isSupportRoot = RootTools.isRootAvailable();
        isSupportAccessibility = AccessibilityServiceUtils.isSupportAccessibilityControl(getActivity());
        // The Samsung row is shown only when the Samsung SDK is supported, and only then is
        // linOpenSamsung updated; in the other branch its visibility is not touched.
        if (KnoxUtils.isSupportSamsungSdk()) {
            remote_control_samsung_view.setVisibility(View.VISIBLE);
            linOpenSamsung.setVisibility(isSupportSamsung ? View.GONE : View.VISIBLE);
        } else {
            remote_control_samsung_view.setVisibility(View.GONE);
        }
        upgradeUUPro.setVisibility(isSupportUUPro ? View.GONE : View.VISIBLE);
        linOpenAdminPermission.setVisibility(isSupportRoot ? View.GONE : View.VISIBLE);
        linOpenAccessibilityService.setVisibility(isSupportAccessibility ? View.GONE : View.VISIBLE);
        // All four markers are cleared first, so the block below turns on at most one.
        remote_control_accessibility_service_icon.setVisibility(View.GONE);
        remote_control_uupro_icon.setVisibility(View.GONE);
        remote_control_samsung_icon.setVisibility(View.GONE);
        remote_control_root_icon.setVisibility(View.GONE);
        // The stored choice is read, and 0xaa is replaced by the factory default type. Example:
        // stored 0xaa with factory type 4 gives 4, and the UU Pro marker then shows only if a UU
        // Pro device is connected.
        supportSettingControlType = OrayControlFactoryUtils.getSupportSettingControlType(getActivity());
        if (supportSettingControlType == 0xaa)
            supportSettingControlType = OrayControlFactoryUtils.getControlFactoryType();
        // A marker shows only when the chosen method is available now; if it is not, every marker
        // stays hidden, but supportSettingControlType still holds the stored value.
        if (supportSettingControlType == 5) {
            if (isSupportAccessibility)
                remote_control_accessibility_service_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == 4) {
            if (isSupportUUPro)
                remote_control_uupro_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == 2) {
            if (isSupportSamsung)
                remote_control_samsung_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == 1) {
            if (isSupportRoot)
                remote_control_root_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing the type already selected does nothing, so repeated taps do not save again or start
     * the root task again.
     */
    private void changeControlType(int type) {
        if (type != supportSettingControlType) {
            // Only the previous type's marker is hidden, since initControlType leaves at most one
            // visible; an unknown previous value such as 0xaa hides nothing.
            switch (supportSettingControlType) {
                case 1:
                    remote_control_root_icon.setVisibility(View.GONE);
                    break;
                case 2:
                    remote_control_samsung_icon.setVisibility(View.GONE);
                    break;
                case 4:
                    remote_control_uupro_icon.setVisibility(View.GONE);
                    break;
                case 5:
                    remote_control_accessibility_service_icon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            changeChooseType(type);
        }
    }

    /**
     * Order here: marker, root task, saving the choice, native UU Pro state, and last the field
     * update, so the next changeControlType compares against the new value.
     */
    private void changeChooseType(int type) {
        if (type == 5) {
            remote_control_accessibility_service_icon.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            remote_control_uupro_icon.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            remote_control_samsung_icon.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            remote_control_root_icon.setVisibility(View.VISIBLE);
        }

        // Choosing root starts the root-backed local socket task unless it is already running.
        if (type == 1 && !LocalSocketService.isTaskRunning) {
            LocalSocketService.runTaskWithRoot();
        }

        // Saved before the native state changes; initControlType reads this value back on the next
        // resume.
        OrayControlFactoryUtils.saveSettingControlType(getActivity(), type);
        // With a UU Pro device connected, choosing another real method while
        // isUUProControlRelative is true calls restoreUUProConnectedStatus; otherwise the status
        // is set to 1. Example: type 1, connected, relative true gives restore; type 4, connected
        // gives set 1; not connected makes neither call.
        if (type != 4 && type != 0xaa && BluetoothConnectUtils.isUUProConnected()
                && BluetoothOperationUtil.isUUProControlRelative()) {
            RemoteClientJNI.getInstance().restoreUUProConnectedStatus();
        } else if (BluetoothConnectUtils.isUUProConnected()) {
            RemoteClientJNI.getInstance().setUUProConnectedStatus(1);
        }
        supportSettingControlType = type;
    }

}
