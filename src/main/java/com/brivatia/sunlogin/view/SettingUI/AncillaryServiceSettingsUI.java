/*
 * Settings screen for the accessibility service and two things that depend on it: a screenshot
 * toggle that mirrors whether the service is on, and a phone-control toggle whose choice is saved
 * under "is_remote_control_phone". The IME rows open the system input method settings or the
 * system picker. initView runs once per cached view and wires the listeners. onResume then
 * re-reads the accessibility state on every return, including a return from system settings, and
 * makes both toggles and the saved flag agree with it. Confirmation dialogs send the user to
 * accessibility settings through goAccess, and onDestroy dismisses the dialogs and the guide float
 * window.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.dialog.AccessibilityTipDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.manager.BarrierFreeGuideManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 辅助服务设置界面
 */

public class AncillaryServiceSettingsUI extends FragmentUI implements View.OnClickListener {
    /**
     * Tag for the log line written when opening IME settings fails.
     */
    private static final String TAG = AncillaryServiceSettingsUI.class.getSimpleName();
    private View mView;
    private ToggleButton tbGetScreen, tbControlPhone;
    /**
     * Request code handed to goAccess. The toggles are refreshed by onResume, not by a result
     * callback in this class.
     */
    private final int REQUEST_ACCESSIBILITY_SERVICE = 5;
    private CustomDialog mScreenshotDialog, mControlDialog;
    private AccessibilityTipDialog mAccessibilityDialog;
    /**
     * Becomes true when the service is found off, at view creation or on a resume. Together with
     * isToAccessibilitySetting, it lets the first resume that finds the service on also switch
     * phone control on.
     */
    private boolean isControlPhoneAutoSetting;
    /**
     * Set only by the positive buttons of the two accessibility dialogs, and cleared once onResume
     * has used it.
     */
    private boolean isToAccessibilitySetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so later onCreateView calls reuse it without running initView
        // again. The toggle states are set in onResume.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ancillary_service_settings_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView tvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        tvTitle.setText(R.string.ancillary_service_setting);
        tbGetScreen = mView.findViewById(R.id.tb_get_screen);
        tbControlPhone = mView.findViewById(R.id.tb_control_phone);
        // The phone-control row is hidden whenever BuildConfig.hasN() returns false.
        if (!BuildConfig.hasN()) {
            mView.findViewById(R.id.rl_control_service).setVisibility(View.GONE);
        }
        TextView tvAuxiliaryServiceTip = mView.findViewById(R.id.tv_auxiliary_service_tip);
        tvAuxiliaryServiceTip.setText(getString(R.string.str_auxiliary_service_tip, getString(R.string.app_name)));
        // Reads the system default input method id. The IME settings row stays only when that id
        // is non-empty and does not contain "SimpleAdbIME"; a null, empty or matching id hides the
        // row.
        String defaultInputMethod = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!TextUtils.isEmpty(defaultInputMethod) && !defaultInputMethod.contains("SimpleAdbIME")) {
            mView.findViewById(R.id.rl_setting_ime).setOnClickListener(this);
        } else {
            mView.findViewById(R.id.rl_setting_ime).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.rl_select_ime).setOnClickListener(this);
        tbGetScreen.setOnClickListener(this);
        tbControlPhone.setOnClickListener(this);
        isControlPhoneAutoSetting = !isAccessibilityEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace: the screen opens with the service off, so the auto flag is true. The user
        // confirms the dialog, so isToAccessibilitySetting is true, and then enables the service.
        // On return, this branch clears both flags, checks the control toggle and saves true.
        // Later resumes just read the saved value.
        if (isAccessibilityEnabled()){
            LogUtil.i("SunloginClient", "AncillaryService>>>Open");
            tbGetScreen.setChecked(true);
            if (isControlPhoneAutoSetting && isToAccessibilitySetting) {
                isToAccessibilitySetting = false;
                isControlPhoneAutoSetting = false;
                tbControlPhone.setChecked(true);
                SPUtils.putBoolean("is_remote_control_phone", true, getActivity());
            } else {
                boolean isControlPhone = SPUtils.getBoolean("is_remote_control_phone", false, getActivity());
                tbControlPhone.setChecked(isControlPhone);
            }
            // An analytics event goes out on every resume, recording the current screenshot state.
            StatisticUtil.sendSensorEvent("\u8f85\u52a9\u670d\u52a1", "\u8f85\u52a9\u670d\u52a1_\u622a\u5c4f", "\u5f00\u542f");
        } else {
            LogUtil.i("SunloginClient", "AncillaryService>>>Close");
            // Re-arms auto-enabling and forces the saved control flag to false, because control
            // cannot stay on without the service.
            isControlPhoneAutoSetting = true;
            tbGetScreen.setChecked(false);
            tbControlPhone.setChecked(false);
            SPUtils.putBoolean("is_remote_control_phone", false, getActivity());
            StatisticUtil.sendSensorEvent("\u8f85\u52a9\u670d\u52a1", "\u8f85\u52a9\u670d\u52a1_\u622a\u5c4f", "\u5173\u95ed");
            StatisticUtil.sendSensorEvent("\u8f85\u52a9\u670d\u52a1", "\u8f85\u52a9\u670d\u52a1_\u8fdc\u7a0b\u63a7\u5236", "\u5173\u95ed");
            // The guide float window is used only when hasM() is true and the app can draw
            // overlays. The listener is set before binding, so it is already in place when the
            // manager calls it to show the window.
            if (BuildConfig.hasM() && Settings.canDrawOverlays(getActivity())) {
                BarrierFreeGuideManager.getInstance().setManagerListener(() ->
                        BarrierFreeGuideManager.getInstance().showGuideFloatWindow());
                BarrierFreeGuideManager.getInstance().bindGuideFloatWindowService(getActivity());
            }
        }
    }

    /**
     * The toggle has already flipped on by the time this dialog appears. The positive button
     * records the trip to settings and opens them, while the negative button flips the toggle
     * back.
     */
    private void showScreenshotServiceDialog() {
        mScreenshotDialog = new CustomDialog(getActivity());
        mScreenshotDialog.setTitleText(getString(R.string.dialog_title_common));
        mScreenshotDialog.setMessageText(getString(R.string.accessibility_service_msg, getString(R.string.app_desc)));
        mScreenshotDialog.setOKText(getString(R.string.open));
        mScreenshotDialog.setPositiveButton((dialog, which) -> {
            isToAccessibilitySetting = true;
            AccessibilityServiceUtils.goAccess(REQUEST_ACCESSIBILITY_SERVICE, getActivity());

            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        mScreenshotDialog.setNegativeButton((dialog, which) -> {
            tbGetScreen.setChecked(false);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        if (!mScreenshotDialog.isShowing()) {
            mScreenshotDialog.show();
        }
    }

    /**
     * Same confirm and revert behaviour as showScreenshotServiceDialog, on AccessibilityTipDialog,
     * with an extra policy listener that opens a web page.
     */
    private void showGoogleScreenshotServiceDialog() {
        mAccessibilityDialog = new AccessibilityTipDialog(getActivity());
        mAccessibilityDialog.setPolicyListener((dialogInterface, i) -> {
            UIUtils.redirectURL("http://u.example/WZrasc", SunloginApplication.getApp());
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        });
        mAccessibilityDialog.setPositiveButton((dialogInterface, which) -> {
            isToAccessibilitySetting = true;
            AccessibilityServiceUtils.goAccess(REQUEST_ACCESSIBILITY_SERVICE, getActivity());
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        mAccessibilityDialog.setNegativeButton((dialogInterface, which) -> {
            tbGetScreen.setChecked(false);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        if (!mAccessibilityDialog.isShowing()) {
            mAccessibilityDialog.show();
        }
    }

    /**
     * The saved control flag is read once, when the dialog is built. The positive button stores
     * and shows its inverse and resets the control factory first. The negative button restores the
     * toggle to the captured value, undoing the flip caused by the click.
     */
    private void showControlServiceDialog() {
        mControlDialog = new CustomDialog(getActivity());
        mControlDialog.setTitleText(getString(R.string.dialog_title_common));
        boolean isControlPhone = SPUtils.getBoolean("is_remote_control_phone", false, getActivity());
        mControlDialog.setMessageText(getString(isControlPhone ? R.string.close_control_phone_service : R.string.open_control_phone_service));
        mControlDialog.setPositiveButton((dialog, which) -> {
            OrayControlFactoryUtils.resetControlFactory();
            SPUtils.putBoolean("is_remote_control_phone", !isControlPhone, getActivity());
            tbControlPhone.setChecked(!isControlPhone);
            StatisticUtil.sendSensorEvent("\u8f85\u52a9\u670d\u52a1", "\u8f85\u52a9\u670d\u52a1_\u8fdc\u7a0b\u63a7\u5236", isControlPhone ? "\u5173\u95ed" : "\u5f00\u542f");
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        mControlDialog.setNegativeButton((dialog, which) -> {
            tbControlPhone.setChecked(isControlPhone);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        if (!mControlDialog.isShowing()) {
            mControlDialog.show();
        }
    }

    /**
     * Each dialog is created only when first needed, so any of them may be null here.
     */
    private void hideDialog() {
        if (mScreenshotDialog != null && mScreenshotDialog.isShowing()) {
            mScreenshotDialog.dismiss();
        }
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.dismiss();
        }
        if (mAccessibilityDialog != null && mAccessibilityDialog.isShowing()) {
            mAccessibilityDialog.dismiss();
        }
    }

    private boolean isAccessibilityEnabled() {
        return AccessibilityServiceUtils.isAccessibilitySettingsOn(getActivity());
    }

    /**
     * ToggleButton changes its checked state before onClick runs, so every branch either confirms
     * the new state or reverts it. Tapping the screenshot toggle while the service is on goes
     * straight to settings, and the next onResume sets the toggle to match whatever the user
     * chose.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tb_get_screen) {
            if (isAccessibilityEnabled()) {
                AccessibilityServiceUtils.goAccess(REQUEST_ACCESSIBILITY_SERVICE, getActivity());
            } else {
                showScreenshotServiceDialog();
            }
        } else if (viewId == R.id.tb_control_phone) {
            // Control depends on the service, so the tap is undone with a toast when the service
            // is off.
            if (!isAccessibilityEnabled()) {
                showToast(R.string.enable_screenshot_permission_first);
                tbControlPhone.setChecked(false);
            } else {
                showControlServiceDialog();
            }
        } else if (viewId == R.id.rl_setting_ime) {
            settingIme();
        } else if (viewId == R.id.rl_select_ime) {
            selectedIme();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the system input method settings in a new task. Any exception, such as no activity
     * handling the action, is logged and otherwise ignored.
     */
    private void settingIme() {
        try {
            Intent imeIntent = new Intent();
            imeIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
            imeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(imeIntent);
        } catch (Exception e) {
            LogUtil.i(TAG, "setting ime fail" + e.getMessage());
        }
    }

    private void selectedIme() {
        InputMethodManager imeService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the system dialog for choosing the active keyboard.
        imeService.showInputMethodPicker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed, then the float window is hidden and its service unbound.
        hideDialog();
        BarrierFreeGuideManager.getInstance().hideGuideFloatWindow();
        BarrierFreeGuideManager.getInstance().unbindGuideFloatWindowService(getActivity());
    }
}
