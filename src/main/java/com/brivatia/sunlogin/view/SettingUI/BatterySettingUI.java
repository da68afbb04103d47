/*
 * Process protection settings screen with a "force online" switch, a battery-optimisation
 * exemption control, and two rows that open system permission pages. Turning force online on needs
 * confirmation in a dialog, which saves "is_force_onlion" and starts the wakeup receiver; turning
 * it off saves false and stops the receiver at once. The battery control launches the exemption
 * request, and onActivityResult re-reads the exemption state. onCheckedChanged acts only on
 * presses, so the setChecked calls made in code do not trigger it again.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BatteryOptimizationsUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ReceiverManager;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.appops.AppOpsPermissionUtils;
import com.brivatia.sunlogin.util.appops.AppOpsSetting;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class BatterySettingUI extends FragmentUI implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Passed to showCustomDialog to choose the force-online title, text and button actions.
     */
    private static final int FLAG_FORCE_ONLION = 15;
    /**
     * Request code for the battery exemption request; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE = 10;
    private View mView;
    private CustomDialog mCustomDialog;
    private ToggleButton tbForceOnline, tbBattery;
    private TextView tvBatteryContent, tvBatteryOpen;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached, so initView runs only on the first inflation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.battery_setting_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView tvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        tvTitle.setText(R.string.process_protection_setting);
        tvBatteryContent = mView.findViewById(R.id.tv_battery_content);
        tvBatteryOpen = mView.findViewById(R.id.tv_battery_open);
        tbBattery = mView.findViewById(R.id.tb_battery);
        tbForceOnline = mView.findViewById(R.id.tdb_force_online);
        // The force-online switch starts from the saved preference, false when unset.
        tbForceOnline.setChecked(SPUtils.getBoolean("is_force_onlion", false, getActivity()));
        // The battery row is visible only when BuildConfig.hasM() returns true.
        mView.findViewById(R.id.rl_battery).setVisibility(BuildConfig.hasM() ? View.VISIBLE : View.GONE);
        tvBatteryContent.setText(getString(R.string.battery_setting_tips_info, getString(R.string.app_desc), getString(R.string.app_desc)));
        TextView tvBatteryTips = mView.findViewById(R.id.battery_tips);
        tvBatteryTips.setText(getString(R.string.battery_setting_tips, getString(R.string.app_name)));
        TextView tvInfoBackgroundPopup = mView.findViewById(R.id.background_popup_permission_tip);
        tvInfoBackgroundPopup.setText(getString(R.string.background_popup_permission_tip, getString(R.string.app_name)));
        TextView tvBackGroundPower = mView.findViewById(R.id.power_saving_model_tips);
        tvBackGroundPower.setText(getString(R.string.power_saving_model_tips, getString(R.string.app_name)));
        TextView tvBackGround = mView.findViewById(R.id.background_running_tips);
        tvBackGround.setText(getString(R.string.background_running_tips, getString(R.string.app_desc)));


        // Listeners are attached after setBatteryStatus. Its setChecked(false) call would not be a
        // press anyway.
        setBatteryStatus();
        initListener();
    }

    private void initListener(){
        mView.findViewById(R.id.rl_background).setOnClickListener(this);
        mView.findViewById(R.id.rl_background_popup).setOnClickListener(this);
        tbForceOnline.setOnCheckedChangeListener(this);
        tbBattery.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state is re-read whatever the result code, so the screen shows what the system now
        // reports.
        if (requestCode == REQUEST_CODE) {
            setBatteryStatus();
        }
    }

    /**
     * 设置电池优化状态
     */
    private void setBatteryStatus(){
        // When exempt, a static label replaces the toggle and the content text anchors to it;
        // otherwise the toggle shows unchecked and the text anchors to the toggle instead.
        if (BatteryOptimizationsUtils.isIgnoringBatteryOptimizations(getActivity())) {
            tvBatteryOpen.setVisibility(View.VISIBLE);
            tbBattery.setVisibility(View.GONE);
            setBatteryLeftOf(R.id.tv_battery_open);
        } else {
            tvBatteryOpen.setVisibility(View.GONE);
            tbBattery.setVisibility(View.VISIBLE);
            tbBattery.setChecked(false);
            setBatteryLeftOf(R.id.tb_battery);
        }
    }

    /**
     * addRule on LEFT_OF replaces any earlier anchor for that rule. Calling setLayoutParams again
     * makes the view lay out with the new anchor.
     */
    private void setBatteryLeftOf(int id) {
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) tvBatteryContent.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, id);
        tvBatteryContent.setLayoutParams(layoutParams);
    }

    /**
     * 弹框
     */
    private void showCustomDialog(final int flag) {
        mCustomDialog = new CustomDialog(getActivity());
        if (flag == FLAG_FORCE_ONLION) {
            mCustomDialog.setTitleText(getString(R.string.open_force_online));
            mCustomDialog.setMessageText(getString(R.string.force_online_message,getString(R.string.app_name)));
            mCustomDialog.setOKText(getString(R.string.open));
        }
        // Confirming is the only place force online becomes true: it saves the flag, checks the
        // switch and starts the wakeup receiver.
        mCustomDialog.setPositiveButton((dialog, which) -> {
            if (flag == FLAG_FORCE_ONLION) {
                SPUtils.putBoolean("is_force_onlion", true, getActivity());
                tbForceOnline.setChecked(true);
                ReceiverManager.getInstance().startWakeupReceiver(getActivity());
                StatisticUtil.sendSensorEvent("\u9ad8\u7ea7\u8bbe\u7f6e_\u5e94\u7528\u8fdb\u7a0b\u4fdd\u62a4\u8bbe\u7f6e", "\u5e94\u7528\u7a0b\u5e8f\u4fdd\u62a4\u8bbe\u7f6e_\u9632\u4f11\u7720_\u5f00\u542f", "\u786e\u8ba4");
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        // Cancelling only records analytics. The switch is already unchecked, because
        // onCheckedChanged reset it before opening this dialog.
        mCustomDialog.setNegativeButton((dialog, which) -> {
            if (flag == FLAG_FORCE_ONLION) {
                StatisticUtil.sendSensorEvent("\u9ad8\u7ea7\u8bbe\u7f6e_\u5e94\u7528\u8fdb\u7a0b\u4fdd\u62a4\u8bbe\u7f6e", "\u5e94\u7528\u7a0b\u5e8f\u4fdd\u62a4\u8bbe\u7f6e_\u9632\u4f11\u7720_\u5f00\u542f", "\u53d6\u6d88");
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }

    private void hideCustomDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_background) {
            AppOpsSetting.startAppOsSetting(getActivity());
        } else if (viewId == R.id.rl_background_popup) {
            // The popup permission page opens only when UIUtils.isFastClick, given this row id and
            // 500, does not report a repeat tap.
            if (!UIUtils.isFastClick(R.id.rl_background_popup, 500)) {
                AppOpsPermissionUtils.toPermissionSetting(getActivity());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses act here, which keeps the setChecked calls in this class from
        // re-entering.
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.tdb_force_online) {
                // Trace: the user presses the switch on, isChecked is true, and the switch drops
                // back to unchecked until the dialog's positive button sets it to true.
                if (isChecked) {
                    tbForceOnline.setChecked(false);
                    showCustomDialog(FLAG_FORCE_ONLION);
                    StatisticUtil.sendSensorEvent("\u9ad8\u7ea7\u8bbe\u7f6e_\u5e94\u7528\u8fdb\u7a0b\u4fdd\u62a4\u8bbe\u7f6e", "\u5e94\u7528\u7a0b\u5e8f\u4fdd\u62a4\u8bbe\u7f6e_\u9632\u4f11\u7720", "\u5f00\u542f");
                } else {
                    StatisticUtil.sendSensorEvent("\u9ad8\u7ea7\u8bbe\u7f6e_\u5e94\u7528\u8fdb\u7a0b\u4fdd\u62a4\u8bbe\u7f6e", "\u5e94\u7528\u7a0b\u5e8f\u4fdd\u62a4\u8bbe\u7f6e_\u9632\u4f11\u7720", "\u5173\u95ed");
                    SPUtils.putBoolean("is_force_onlion", false, getActivity());
                    ReceiverManager.getInstance().stopWakeupReceiver(getActivity());
                    tbForceOnline.setChecked(false);
                }
                // This event fires on both the on and off paths.
                TruckMessageUtils.onEvent(getActivity(), "_main_force_onlion");
            } else if (buttonView.getId() == R.id.tb_battery) {
                // Pressing the battery toggle starts the exemption request; its result arrives in
                // onActivityResult, which calls setBatteryStatus.
                BatteryOptimizationsUtils.requestIgnoreBatteryOptimizations(getActivity(), REQUEST_CODE);
            }
        }
        // Click tracking runs for every change, pressed or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing, once the fragment is destroyed.
        hideCustomDialog();
    }
}
