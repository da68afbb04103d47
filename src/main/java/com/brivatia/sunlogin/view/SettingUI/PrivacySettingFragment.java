/*
 * Shows a privacy settings screen of eight permission rows, each with a status label that reads
 * either opened or go-to-settings. The view is inflated once and kept; initView finds the status
 * labels, routes every row's click to onClick, and hides rows according to the BuildConfig level
 * checks. Each onResume re-reads the permission states through checkPermission, so the labels
 * reflect any change made in a system settings page the user just left. A click opens the app
 * detail page, the notification settings page or the background-start settings page, depending on
 * the row.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.appops.AppOpsPermissionUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 隐私设置
 *
 */
public class PrivacySettingFragment extends FragmentUI implements View.OnClickListener {

    /**
     * Set from getActivity in onCreate and passed to every permission check and settings call, so
     * onClick and checkPermission rely on onCreate having run first.
     */
    private Activity context;
    private View mView;
    /**
     * Status labels are looked up in initView and written by checkPermission; they stay null until
     * the view has been inflated.
     */
    private TextView cameraPermissionStatus;
    private TextView notificationPermissionStatus;
    private TextView callPhonePermissionStatus;
    private TextView contactsPermissionStatus;
    private TextView callLogsPermissionStatus;
    private TextView storagePermissionStatus;
    private TextView backgroundAlertPermissionStatus;
    private TextView deviceInfoPermissionStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached in mView, so a later onCreateView call on the same instance
        // returns the same views and initView runs only once.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_privacy_setting, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) (mView.findViewById(R.id.g_headtitle_title_textview))).setText(getString(R.string.privacy_setting));

        cameraPermissionStatus = mView.findViewById(R.id.scan_permission_status);
        notificationPermissionStatus = mView.findViewById(R.id.notification_permission_status);
        storagePermissionStatus = mView.findViewById(R.id.storage_permission_status);
        deviceInfoPermissionStatus = mView.findViewById(R.id.device_info_permission_status);
        callPhonePermissionStatus = mView.findViewById(R.id.call_phone_permission_status);
        contactsPermissionStatus = mView.findViewById(R.id.contacts_permission_status);
        callLogsPermissionStatus = mView.findViewById(R.id.calllogs_permission_status);
        backgroundAlertPermissionStatus = mView.findViewById(R.id.background_alert_permission_status);

        // All eight rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        mView.findViewById(R.id.camera_setting).setOnClickListener(this);
        mView.findViewById(R.id.notification_setting).setOnClickListener(this);
        mView.findViewById(R.id.storage_permission_setting).setOnClickListener(this);
        mView.findViewById(R.id.device_info_setting).setOnClickListener(this);
        mView.findViewById(R.id.call_phone_setting).setOnClickListener(this);
        mView.findViewById(R.id.contacts_permission_setting).setOnClickListener(this);
        mView.findViewById(R.id.calllogs_permission_setting).setOnClickListener(this);
        mView.findViewById(R.id.background_alert_setting).setOnClickListener(this);

        // When hasM() is false, the camera, call, storage, device-info, contacts and call-log rows
        // are hidden, along with most of their divider lines; the notification and
        // background-alert rows stay visible.
        if (!BuildConfig.hasM()) {
            mView.findViewById(R.id.camera_permission).setVisibility(View.GONE);
            mView.findViewById(R.id.camera_permission_line).setVisibility(View.GONE);

            mView.findViewById(R.id.call_permission).setVisibility(View.GONE);
            mView.findViewById(R.id.call_permission_line).setVisibility(View.GONE);

            mView.findViewById(R.id.storage_permission).setVisibility(View.GONE);
            mView.findViewById(R.id.storage_permission_line).setVisibility(View.GONE);

            mView.findViewById(R.id.device_info_permission).setVisibility(View.GONE);
            mView.findViewById(R.id.device_info_permission_line).setVisibility(View.GONE);

            mView.findViewById(R.id.contacts_permission).setVisibility(View.GONE);
            mView.findViewById(R.id.contacts_permission_line).setVisibility(View.GONE);

            mView.findViewById(R.id.calllogs_permission).setVisibility(View.GONE);

        } else {
            // The checks are nested, so the storage row is hidden only when both hasP() and hasR()
            // are true, while hasP() alone hides the device-info row.
            if (BuildConfig.hasP()) {
                mView.findViewById(R.id.device_info_permission).setVisibility(View.GONE);
                mView.findViewById(R.id.device_info_permission_line).setVisibility(View.GONE);
                if (BuildConfig.hasR()) {
                    mView.findViewById(R.id.storage_permission).setVisibility(View.GONE);
                    mView.findViewById(R.id.storage_permission_line).setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The six runtime-permission rows all lead to the same app detail page, where the user
        // changes the permission by hand.
        if (id == R.id.call_phone_setting ||
                id == R.id.camera_setting ||
                id == R.id.storage_permission_setting ||
                id == R.id.device_info_setting ||
                id == R.id.contacts_permission_setting ||
                id == R.id.calllogs_permission_setting) {
            UIUtils.toApplicationDetail(context);
        } else if (id == R.id.notification_setting) {
            NotificationManagerUtils.openNotificationSettings(context);
        } else if (id == R.id.background_alert_setting) {
            AppOpsPermissionUtils.toPermissionSetting(context);
        }
        // Analytics tracking runs after whichever branch was taken, including clicks whose id
        // matches no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, not just once at creation, because the user comes back
        // here from the settings pages that onClick opens.
        checkPermission();
    }

    private void checkPermission() {
        // The storage and device-info labels are written only when hasQ() is false; otherwise they
        // keep whatever text the layout gives them.
        if (!BuildConfig.hasQ()) {
            //低版本才需要显示存储权限和设备信息权限开关状态
            storagePermissionStatus.setText(PermissionUtils.hasWRPermission(context) ? R.string.opened : R.string.go_setting);
            deviceInfoPermissionStatus.setText(PermissionUtils.hasPhoneStatePermission(context) ? R.string.opened : R.string.go_setting);
        }

        cameraPermissionStatus.setText(PermissionUtils.hasCameraPermission(context) ? R.string.opened : R.string.go_setting);
        callPhonePermissionStatus.setText(PermissionUtils.hasCallPermission(context) ? R.string.opened : R.string.go_setting);
        contactsPermissionStatus.setText(
                PermissionUtils.hasContactsPermission(context) ? R.string.opened : R.string.go_setting
        );
        callLogsPermissionStatus.setText(
                PermissionUtils.hasCallLogsPermission(context) ? R.string.opened : R.string.go_setting
        );
        notificationPermissionStatus.setText(NotificationManagerUtils.isNotificationEnabled(context) ? R.string.opened : R.string.go_setting);

        // Only STATUS_ALLOWED counts as opened; any other status returned for background start
        // shows go_setting.
        backgroundAlertPermissionStatus.setText(AppOpsPermissionUtils.getBackgroundStartPermissionStatus(context) == AppOpsPermissionUtils.STATUS_ALLOWED ? R.string.opened : R.string.go_setting);
    }

}
