/*
 * Backs the settings screen: it inflates its layout once, wires every row and switch to one shared
 * EventListener, and fills the labels from the native RemoteClientJNI client, SPUtils preferences
 * and system permission state. The low-traffic and auto-launch switches never turn on from a tap
 * alone: the tap reverts the switch and opens a confirmation dialog, and only its positive button
 * saves the value and checks the switch. The ask-accept switch writes to the native client and
 * uploads the config behind a loading dialog; success commits the new value and failure restores
 * both the switch and the native value. onSelector, onResume and both onActivityResult overloads
 * refresh labels and state after the user comes back from a bottom sheet, a sub-screen or a system
 * screen.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.constants.AppConstant;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.FixHeightBottomSheetDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.MineUI.RemoteControlWaysUI;
import com.brivatia.sunlogin.view.SettingUI.collect.UserCollectClassUI;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Acts as the callback target for both the passcode refresh bottom sheet (onSelector) and the
 * loading dialog's timeout (onTimeOut).
 */
public class SettingFragmentUI extends FragmentUI implements FixHeightBottomSheetDialog.OnSelectorListener, LoadingDialog.OnTimeoutListener {
    /**
     * Tags passed to showCustomDialog. They pick the dialog text and decide what its positive
     * button saves.
     */
    private static final int FLAG_FLOW_SAVE = 0;
    private static final int FLAG_SELF_START = 1;

    /**
     * Cached root view. onCreateView inflates and runs initView only while this is null, so the
     * same view and listeners are reused when the view is requested again.
     */
    private View mView;
    private ToggleButton tbSaveFlow,tbAskAccept,tbSelfStart, tbAccessFile;
    private TextView tvPassCodeRefresh, tvSkinMode, tvStateAccessibility;
    /**
     * accept holds the last ask-accept value the native client confirmed, or the value read at
     * init, and is the rollback target in uploadFail. isToAccessibilitySetting is raised when the
     * accessibility sub-screen opens, so onResume re-reads that status only after such a visit.
     */
    private boolean accept, isToAccessibilitySetting;
    private LoadingDialog mLoadingDialog;
    private RemoteClientJNI remoteClientJNI;
    private final EventListener eventListener = new EventListener();
    private FixHeightBottomSheetDialog passcodeRefreshDialog;
    /**
     * beforeFrequency is the last value read from or written to the native client, and
     * currentFrequency is the latest selection. onSelector compares them to skip redundant native
     * writes, and setRefreshDialogSelector uses currentFrequency to highlight a row.
     */
    private int beforeFrequency, currentFrequency;
    private TextView tvProtectionType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null){
            mView = inflater.inflate(R.layout.setting_fragment_ui,container,false);
            initView();
        }
        return mView;
    }

    private void initView(){
        remoteClientJNI = getApplication().getRemoteClientJNI();
        // Read before the switch is set, because uploadFail uses this value to restore the switch.
        accept = remoteClientJNI.getLocalRequestNeedPassword();
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(getString(R.string.settings));
        tbSaveFlow = mView.findViewById(R.id.tdb_save_flow);
        tbSaveFlow.setOnCheckedChangeListener(eventListener);
        tbAskAccept = mView.findViewById(R.id.ask_accept);
        // The value is set before the listener is attached. The listener's isPressed check would
        // ignore this programmatic change anyway.
        tbAskAccept.setChecked(accept);
        tbAskAccept.setOnCheckedChangeListener(eventListener);
        LinearLayout passcodeRefresh = mView.findViewById(R.id.passcode_refresh);
        passcodeRefresh.setOnClickListener(eventListener);
        tvPassCodeRefresh = mView.findViewById(R.id.passcode_refresh_text);
        mView.findViewById(R.id.rl_privacy_setting).setOnClickListener(eventListener);
        mView.findViewById(R.id.rl_user_info_collect_list).setOnClickListener(eventListener);
        View mContactMgr = mView.findViewById(R.id.rl_contact_manage);
        mContactMgr.setVisibility(View.VISIBLE);
        mContactMgr.setOnClickListener(eventListener);
        mView.findViewById(R.id.rel_skin_setting).setOnClickListener(eventListener);
        tvSkinMode = mView.findViewById(R.id.tv_skin_mode);
        // The overlay permission row is shown only when BuildConfig.hasN() is true.
        mView.findViewById(R.id.rl_float_permission).setVisibility(BuildConfig.hasN() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.rl_float_permission).setOnClickListener(eventListener);
        // On R and above the switch mirrors Environment.isExternalStorageManager(). A tap does not
        // store anything: it opens the system grant screen, and onActivityResult re-reads the real
        // state.
        if (BuildConfig.hasR() && isShowAccessFile()) {
            mView.findViewById(R.id.access_file).setVisibility(View.VISIBLE);
            tbAccessFile = mView.findViewById(R.id.tb_access_file);
            tbAccessFile.setChecked(Environment.isExternalStorageManager());
            tbAccessFile.setOnClickListener(view -> {
                requestManagerPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
        tbSelfStart = mView.findViewById(R.id.tdb_auto_launch);
        tbSelfStart.setOnCheckedChangeListener(eventListener);
        // The auto-launch switch starts from the saved state in UIUtils. It is only changed later
        // through the confirmation dialog or by the user turning it off.
        boolean autoStartState = UIUtils.getSaveAutoStatus(getActivity());
        tbSelfStart.setChecked(autoStartState);
        configCustom();
        tvStateAccessibility = mView.findViewById(R.id.tv_state_accessibility);
        boolean accessibilitySettingsOn = AccessibilityServiceUtils.isAccessibilitySettingsOn(getActivity());
        tvStateAccessibility.setText(accessibilitySettingsOn ? R.string.Open : R.string.Open_not);
        mView.findViewById(R.id.rl_remote_control).setOnClickListener(eventListener);
        if (LoginUtils.isAboard()){
            mView.findViewById(R.id.third_sdk_list).setVisibility(View.GONE);
            mView.findViewById(R.id.rl_anti_fraud_column).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.third_sdk_list).setOnClickListener(eventListener);
            mView.findViewById(R.id.rl_anti_fraud_column).setOnClickListener(eventListener);
        }
        // The native value is used directly as an index into AppConstant.refreshType in
        // setRefreshFrequencyText, so it must lie inside that array.
        beforeFrequency = remoteClientJNI.getRefreshPasswordFrequency();
        setRefreshFrequencyText(beforeFrequency);
        boolean isSaveFlow = SPUtils.getBoolean("is_low_traffic", false, getActivity());
        // The listener is already attached here, but onCheckedChanged ignores changes that do not
        // come from a press, so this does not open the confirmation dialog.
        tbSaveFlow.setChecked(isSaveFlow);

        ToggleButton tbCamera = mView.findViewById(R.id.tb_special_camera);
        tbCamera.setChecked(SPUtils.getBoolean("is_special_camera", false, getActivity()));
        tbCamera.setOnCheckedChangeListener(eventListener);

        tvProtectionType = mView.findViewById(R.id.tv_protection_type);
        mView.findViewById(R.id.rl_sensitive_app).setOnClickListener(eventListener);

        // The sheet's top, first and second rows show AppConstant.refreshFrequency entries 0, 1
        // and 2. onSelector treats the picked row as the frequency value, and the third row is
        // hidden.
        passcodeRefreshDialog = new FixHeightBottomSheetDialog(getActivity());
        passcodeRefreshDialog.setTopText(getString(AppConstant.refreshFrequency[0]))
                .setFirstText(getString(AppConstant.refreshFrequency[1])).setSecondText(getString(AppConstant.refreshFrequency[2]))
                .hideThirdView(true).setOnSelectorListener(this);
        currentFrequency = beforeFrequency;
        // Clears the dimmed backdrop that the passcode_refresh click turns on with
        // showAlpha(true).
        passcodeRefreshDialog.setOnDismissListener(() -> showAlpha(false));
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTips(getString(R.string.save) + "...");
        // The timeout is 30000 ms. onTimeOut only shows a toast.
        mLoadingDialog.setTimeOut(30000);
        mLoadingDialog.setOnTimeoutListener(this);
        updateSkinMode();
    }

    private void requestManagerPermission() {
        if (BuildConfig.hasR()) {
            // Opens the system all-files-access screen. Request code 1 matches the check in
            // onActivityResult(int, int, Intent).
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            Activity activity = getActivity();
            activity.startActivityForResult(intent, 1);
        }
    }

    private void saveConfig() {
        // The native value is set before the upload so that uploadConfig sends it. The result
        // listener is registered before uploadConfig runs, so neither outcome is missed.
        remoteClientJNI.sendRequestNeedPassword(tbAskAccept.isChecked());
        showLoadingDialog();
        remoteClientJNI.setOnUploadConfigListener(new RemoteClientJNI.OnUploadConfigListener() {
            @Override
            public void onUploadSuccess() {
                uploadSuccess();
            }
            @Override
            public void onUploadFail(int errorCode,String errorMsg) {
                uploadFail();
            }
        });
        remoteClientJNI.uploadConfig();

    }
    @Override
    public void onResume() {
        super.onResume();
        // The accessibility status is re-read only after that sub-screen was opened, and the flag
        // is then cleared. The protection label is refreshed on every resume.
        if (isToAccessibilitySetting){
            boolean accessibilitySettingsOn = AccessibilityServiceUtils.isAccessibilitySettingsOn(getActivity());
            tvStateAccessibility.setText(accessibilitySettingsOn ? R.string.Open : R.string.Open_not);
            isToAccessibilitySetting = false;
        }
        tvProtectionType.setText(SensitiveAppProtectionUtils.getProtectionStrategyName(getActivity()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the permission after the system screen returns, whatever resultCode says, so
        // the switch matches what the user actually granted.
        if(requestCode == 1 && BuildConfig.hasR()){
            if(tbAccessFile != null){
                tbAccessFile.setChecked(Environment.isExternalStorageManager());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle bundle) {
        super.onActivityResult(requestCode, resultCode, bundle);
        // A sub-screen signals a theme change by returning a bundle with CHANGE_SKIN set to true.
        // A null bundle or a false flag leaves the label unchanged.
        if(bundle != null && bundle.getBoolean("CHANGE_SKIN")){
            updateSkinMode();
        }
    }

    private void updateSkinMode(){
        // The stored "skin_mode" defaults to "system", which gives the auto label; "default" gives
        // the light label, and any other value gives the dark label.
        String skinMode = SPUtils.getString("skin_mode", "system", getActivity());
        CharSequence skinText;
        if (TextUtils.equals(skinMode, "system")) {
            skinText = getString(R.string.skin_suto_system);
        } else {
            boolean isLightMode = TextUtils.equals(skinMode, "default");
            skinText = getString(isLightMode ? R.string.skin_action_light_mode : R.string.skin_action_dark_mode);
        }
        tvSkinMode.setText(skinText);
    }

    private void uploadSuccess(){
        // The upload succeeded, so the switch's current value becomes the new rollback point.
        accept = tbAskAccept.isChecked();
        dismissDialog();
        showToast(R.string.save_success);
    }
    private void uploadFail(){
        dismissDialog();
        showToast(R.string.save_fail);
        // This programmatic setChecked does not count as a press, so the listener does not call
        // saveConfig again. The native value is then restored to match the switch.
        tbAskAccept.setChecked(accept);
        remoteClientJNI.sendRequestNeedPassword(accept);
    }



    private void showLoadingDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.show();
        }
    }
    private void dismissDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.dismissLoadingDialog();
        }
    }


    /**
     * 选择验证码刷新规则选择器,必须实现OnSelectorListener 接口
     * @param select
     */
    @Override
    public void onSelector(int select) {
          /*
         *
         * CODE_NO_REFRESH=0;//从不更新
         * CODE_EVERY_DAY_RESRESH = 1;//验证码每日更新
         * CODE_EVERY_TIME_REFRESH = 2;//每次远控刷新
         * 选择下标
         */
        currentFrequency = select;
        // Example: with beforeFrequency 1, picking 2 updates the label, writes 2 to the native
        // client and sends the matching event. Picking 1 again while it is already 1 only
        // refreshes the label.
        setRefreshFrequencyText(select);
        if (beforeFrequency != currentFrequency) { // 如果两次选择不一致，处理选择
            remoteClientJNI.setRefreshPasswordFrequency(currentFrequency);
        }
        beforeFrequency = currentFrequency;
        // Each index 0 to 2 sends its own analytics label. Any other value sends no event.
        if (select == 0){//从不
            StatisticUtil.sendSensorEvent("设置", "设置_验证码刷新规则", "从不刷新");
        } else if (select == 1){//每日更新
            StatisticUtil.sendSensorEvent("设置", "设置_验证码刷新规则", "每日更新");
        } else if (select == 2){//每次远控
            StatisticUtil.sendSensorEvent("设置", "设置_验证码刷新规则", "每次远控后刷新");
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    private void setRefreshFrequencyText(int frequency){
        // The value is used as a plain array index, so anything outside AppConstant.refreshType
        // throws ArrayIndexOutOfBoundsException.
        tvPassCodeRefresh.setText(AppConstant.refreshType[frequency]);
    }

    private void setRefreshDialogSelector(){
        // Highlights the row for the current value before the sheet opens. Any value other than 0,
        // 1 or 2 falls back to the top row.
        if (currentFrequency == 0){
            passcodeRefreshDialog.setTopTextSelector();
        } else if (currentFrequency == 1){
            passcodeRefreshDialog.setFirstTextSelector();
        } else if (currentFrequency == 2){
            passcodeRefreshDialog.setSecondTextSelector();
        } else {
            passcodeRefreshDialog.setTopTextSelector();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closes the bottom sheet if it is open, then lets the base class handle back as usual.
        if (passcodeRefreshDialog != null && passcodeRefreshDialog.isShowing()){
            passcodeRefreshDialog.dismiss();
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean onLeftClick() {
        // The header's left button goes through onBackPressed first, so an open sheet is closed
        // here too.
        onBackPressed();
        return super.onLeftClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the sheet if it is still showing when the fragment is destroyed.
        if (passcodeRefreshDialog != null){
            passcodeRefreshDialog.dismiss();
        }
    }

    private void showCustomDialog(final int tag){
        CustomDialog dialog = new CustomDialog(getActivity());
        // Only the two known tags get a title, message and OK text. Any other tag shows a dialog
        // with none of them set.
        if (tag == FLAG_FLOW_SAVE){
            dialog.setTitleText(getString(R.string.flow_save_title));
            dialog.setMessageText(getString(R.string.flow_save_message));
            dialog.setOKText(getString(R.string.open));
        } else if (tag == FLAG_SELF_START){
            dialog.setTitleText(getString(R.string.self_start_title));
            dialog.setMessageText(getString(R.string.self_start_message));
            dialog.setOKText(getString(R.string.open));
        }
        // Confirming saves the preference and checks the switch. These are programmatic changes,
        // so isPressed is false and onCheckedChanged does not reopen this dialog.
        dialog.setPositiveButton((dialogInterface, which) -> {
            if (FLAG_FLOW_SAVE == tag) {
                SPUtils.putBoolean("is_low_traffic", true, getActivity());
                tbSaveFlow.setChecked(true);
                StatisticUtil.sendSensorEvent("设置", "设置_省流量模式", "开启");
            } else if (FLAG_SELF_START == tag) {
                tbSelfStart.setChecked(true);
                UIUtils.saveAutoStartState(getActivity(), true);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        // Cancelling needs no state change, because the switch was already turned back off before
        // the dialog opened.
        dialog.setNegativeButton((dialogInterface, which) -> {
            if (FLAG_FLOW_SAVE == tag) {
                StatisticUtil.sendSensorEvent("设置", "设置_省流量模式", "关闭");
            }
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    private void configCustom(){
        RelativeLayout mAncillaryRL = mView.findViewById(R.id.rel_ancillary_service);
        RelativeLayout mSecurityRL = mView.findViewById(R.id.rel_security_setting);
        RelativeLayout mProcessGuardRL = mView.findViewById(R.id.rl_process_protection);
        RelativeLayout mImageQualityRL = mView.findViewById(R.id.rl_image_quality);
        RelativeLayout mDeviceInfoRL = mView.findViewById(R.id.rl_device_screen);
        mProcessGuardRL.setOnClickListener(eventListener);
        mImageQualityRL.setOnClickListener(eventListener);
        mDeviceInfoRL.setOnClickListener(eventListener);
        mAncillaryRL.setOnClickListener(eventListener);
        mSecurityRL.setOnClickListener(eventListener);
        // Rows are hidden only when customization is enabled. The security row is hidden only when
        // all three of its options (reset password, accept-request password and refresh password)
        // are hidden.
        if (Customization.getInstance().isCustomizable()) {
            if (Customization.getInstance().isHideAccessibilityService()) {
                mAncillaryRL.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideResetPwd() && Customization.getInstance().isHideAcceptRequestNeedPwd() && Customization.getInstance().isHideRefreshAccessPwd()) {
                mSecurityRL.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideProcessGuard()) {
                mProcessGuardRL.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideImageQuality()) {
                mImageQualityRL.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideDeviceInfo()) {
                mDeviceInfoRL.setVisibility(View.GONE);
            }
        }
    }

    private boolean isShowAccessFile() {
        return true;
    }

    private class EventListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        @Override
        public void onClick(View view) {
            // Dispatches on the view id. Most branches open a sub-screen and log analytics, and
            // every click ends with the Sensors click tracking.
            int id = view.getId();
            if (id == R.id.rel_ancillary_service){
                // Raised so that onResume refreshes the accessibility status label after the user
                // returns.
                isToAccessibilitySetting = true;
                startFragment(AncillaryServiceSettingsUI.class, null);
                StatisticUtil.sendSensorEvent("设置", "设置_辅助服务");
            } else if (id == R.id.rel_security_setting){
                startFragment(AccessPwdVerifyUI.class, null);
                StatisticUtil.sendSensorEvent("设置", "设置_设置访问密码");
            } else if (id == R.id.passcode_refresh){
                // Highlights the current frequency, then shows the sheet anchored to mView with
                // the backdrop dimmed. The dismiss listener undoes the dimming.
                setRefreshDialogSelector();
                passcodeRefreshDialog.show(mView);
                showAlpha(true);
            } else if(id == R.id.rl_process_protection){
                startFragment(BatterySettingUI.class, null);
                StatisticUtil.sendSensorEvent("设置", "设置_应用进程保护设置");
            } else if (id == R.id.rl_image_quality){
                startFragment(ImageQualitySettingUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_set_codecparam");
                StatisticUtil.sendSensorEvent("设置", "设置_图像质量设置");
            } else if (id == R.id.rl_device_screen){
                startFragment(DeviceScreenSettingUI.class, null);
                StatisticUtil.sendSensorEvent("设置", "设置_设备屏幕设置");
            } else if(id == R.id.rl_remote_control){
                startFragment(RemoteControlWaysUI.class, null);
            } else if(id == R.id.rel_skin_setting){
                startFragment(SkinSelectFragmentUI.class, null);
                TruckMessageUtils.onEvent(getActivity(),"_setting_skin");
                StatisticUtil.sendSensorEvent("设置", "设置_皮肤设置");
            } else if(id == R.id.rl_contact_manage){
                startFragment(ContactSettingUI.class, null);
                TruckMessageUtils.onEvent(getActivity(),"_contact_manage");
                StatisticUtil.sendSensorEvent("设置", "设置_联系人设置");
            } else if(id == R.id.rl_privacy_setting) {
                startFragment(PrivacySettingFragment.class, null);
            }else if (id == R.id.rl_user_info_collect_list){
                startFragment(UserCollectClassUI.class, null);
                TruckMessageUtils.onEvent(getActivity(),"_contact_manage");
                StatisticUtil.sendSensorEvent("设置", "设置_个人信息收集");
            } else if(id == R.id.third_sdk_list){
                // The web page needs an active network. Without one, only a toast is shown.
                if (NetWorkUtil.hasActiveNet(getActivity())){
                    startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle("http://links.example/sdk-list", getString(R.string.third_sdk_list), true, false, false));
                } else {
                    showToast(R.string.set_network);
                }
            }else if (id == R.id.rl_float_permission){
                // Only on M and above. The package URI opens the overlay permission page for this
                // app specifically.
                if (BuildConfig.hasM()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    getActivity().startActivity(intent);
                }
            }else if (id == R.id.rl_sensitive_app){
                startFragment(SensitiveAppProtectionUI.class, null);
                StatisticUtil.sendSensorEvent("设置", "敏感应用保护入口", "敏感应用保护");
            }else if (id == R.id.rl_anti_fraud_column){
                UIUtils.redirectURL("http://links.example/anti-fraud", SunloginApplication.getApp());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user presses act. Programmatic setChecked calls from init, rollback and dialog
            // confirmation pass through here without side effects, apart from the final tracking
            // call.
            if (buttonView.isPressed()){
                if (buttonView.getId() == R.id.tdb_save_flow){

                    // Turning the switch on reverts it at once and leaves the decision to the
                    // dialog. Turning it off saves false immediately.
                    if (isChecked){
                        tbSaveFlow.setChecked(false);
                        showCustomDialog(FLAG_FLOW_SAVE);
                        StatisticUtil.sendSensorEvent("设置", "设置_省流量模式", "开启");
                    } else {
                        SPUtils.putBoolean("is_low_traffic", false, getActivity());
                        tbSaveFlow.setChecked(false);
                        StatisticUtil.sendSensorEvent("设置", "设置_省流量模式", isChecked ? "开启" : "关闭");
                    }
                    TruckMessageUtils.onEvent(getActivity(),"_main_save_flow");

                } else if (buttonView.getId() == R.id.tdb_auto_launch){
                    // Works the same way as the low-traffic switch: turning it on goes through
                    // confirmation, while turning it off is saved directly.
                    if (isChecked){
                        tbSelfStart.setChecked(false);
                        showCustomDialog(FLAG_SELF_START);
                    } else {
                        UIUtils.saveAutoStartState(getActivity(), false);
                    }
                    TruckMessageUtils.onEvent(getActivity(),"_setting_self_start");

                } else if (buttonView.getId() == R.id.ask_accept){
                    // saveConfig reads the value from tbAskAccept itself, so isChecked is used
                    // here only for the analytics label.
                    saveConfig();
                    StatisticUtil.sendSensorEvent("设置", "设置_安全验证设置", isChecked ? "开启" : "关闭");
                } else if(buttonView.getId() == R.id.tb_special_camera){
                    // The camera option is saved immediately, with no confirmation and no upload.
                    SPUtils.putBoolean("is_special_camera", isChecked, getActivity());
                }
            }
            // Runs for every checked change, including programmatic ones that were filtered out
            // above.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    }
}
