/*
 * Shows two switches that control whether local contacts and call logs are synced, and stores each
 * choice in preferences under keys suffixed with the current host's remote id. When a switch is
 * turned on by hand, the matching runtime permission is checked or requested. If the permission is
 * refused, a dialog offers to open the app's settings page. After the user leaves for that page
 * and returns, onResume checks the permission again, sets the switch to match and stores the
 * result. Every stored decision writes a state key and a denied key holding its opposite.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class ContactSettingUI extends FragmentUI {

    /**
     * Marks which switch sent the user to the settings page; goAppSetting stores it in requestCode
     * and onResume reads it back.
     */
    private static final int REQUEST_PERMISSION_CONTACT = 1;
    private static final int REQUEST_PERMISSION_CALLLOGS = 2;
    private View mView;
    private ToggleButton cbContactList, cbCallHistory;

    /**
     * Suffix for every preference key, so each remote host keeps its own pair of switches; it
     * keeps its initial value when ConfigUtils returns no host info.
     */
    private String remoteId = "";
    private ContactSettingUI.EventListener eventListener = new ContactSettingUI.EventListener();
    /**
     * Both flags must be true before onResume checks again: this one is set when the dialog's
     * Settings button is tapped, and isLeaveApplication is set on the pause that follows.
     */
    private boolean isRequestPermissionSetting;
    private boolean isLeaveApplication;
    private Disposable permissionDisposable;
    /**
     * Zero until goAppSetting runs, and zero matches neither constant, so onResume would then skip
     * both branches.
     */
    private int requestCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView runs only once even when the fragment's view is
        // created again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.contact_setting_layout,container,false);
            initView();
        }
        return mView;
    }

    private void initView(){
        TextView mTvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        mTvTitle.setText(R.string.contact_manage_txt);
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        if(hostInfo!=null) {
            remoteId = hostInfo.getRemoteId();
        }

        /**    本地联系人上传同步授权   */
        boolean contactSyncState = SPUtils.getBoolean("contact_sync_state" + remoteId,true,getActivity());
        cbContactList =  mView.findViewById(R.id.contact_ask_accept);
        // The saved state is restored before the listeners are attached at the end of this method,
        // so restoring it does not go through EventListener.
        cbContactList.setChecked(contactSyncState);

        /**    通话记录上传同步授权   */
        boolean calllogsSyncState = SPUtils.getBoolean("calllogs_sync_state" + remoteId,true,getActivity() );
        cbCallHistory =  mView.findViewById(R.id.call_history_ask_accept);
        cbCallHistory.setChecked(calllogsSyncState);

        cbContactList.setOnCheckedChangeListener(eventListener);
        cbCallHistory.setOnCheckedChangeListener(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume after leaving for the settings page; any other resume
        // leaves the switches as they are.
        if(isCheckPermission()) {
            if(requestCode == REQUEST_PERMISSION_CONTACT) {
                boolean hasContactsPermission = PermissionUtils.hasContactsPermission(getActivity());
                // EventListener ignores this programmatic change because the button is not
                // pressed, so the result is stored explicitly on the next line.
                cbContactList.setChecked(hasContactsPermission);
                permissionCheckContract(hasContactsPermission);
            }else if (requestCode == REQUEST_PERMISSION_CALLLOGS) {
                boolean hasCallLogsPermission =PermissionUtils.hasCallLogsPermission(getActivity());
                cbCallHistory.setChecked(hasCallLogsPermission);
                permissionCheckCallLog(hasCallLogsPermission);
            }
            // Clearing both flags makes later ordinary resumes skip the check until the Settings
            // button is tapped again.
            isRequestPermissionSetting = false;
            isLeaveApplication = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause that follows a tap on Settings counts as leaving the app.
        if(isRequestPermissionSetting) {
            isLeaveApplication = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any permission request still pending, so its callback cannot reach the switches
        // after the fragment is destroyed.
        Subscribe.disposable(permissionDisposable);
    }

    private void requestPermission(String permission) {
        // Only the exact contacts permission string selects the contacts request; any other string
        // takes the call-log path.
        Flowable<Boolean> observable  = "android.permission.READ_CONTACTS".equals(permission) ?
                PermissionUtils.requestContactsPermission(getActivity(),false) : PermissionUtils.requestCallLogsPermission(getActivity(),false);
        // Each result is stored first; a refusal then also opens the dialog, e.g. a denied
        // READ_CONTACTS stores false and calls goAppSetting(REQUEST_PERMISSION_CONTACT).
        permissionDisposable = observable.subscribe(aBoolean -> {
            permissionCheckStatus(permission, aBoolean);
            if(!aBoolean) {
                goAppSetting("android.permission.READ_CONTACTS".equals(permission) ?  REQUEST_PERMISSION_CONTACT : REQUEST_PERMISSION_CALLLOGS);
            }
        });
    }

    private void goAppSetting(final int requestCode) {
        // Kept in the field so onResume knows which permission to check again after returning from
        // settings.
        this.requestCode = requestCode;
        int message;
        if(requestCode == REQUEST_PERMISSION_CONTACT) {
            message = R.string.contacts_permission_reject_content_tips;
        }else {
            message = R.string.calllogs_permission_reject_content_tips;
        }
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setMessageText(getString(message));
        // The flag must be set before leaving the app, so the next onPause records the departure;
        // Cancel sets nothing, so the switch stays off as permissionCheckStatus left it.
        customDialog.setPositiveButton(R.string.settings, (dialog, which) -> {
            isRequestPermissionSetting = true;
            UIUtils.toApplicationDetail(getActivity());
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.setNegativeButton(R.string.Cancel);
        customDialog.show();
    }

    private void permissionCheckStatus(String permission, boolean isCheck) {
        if("android.permission.READ_CONTACTS".equals(permission)) {
            // A refusal forces the switch off without the listener acting, because the change is
            // not a press.
            if(!isCheck) {
                cbContactList.setChecked(false);
            }
            permissionCheckContract(isCheck);
        }else {
            if(!isCheck) {
                cbCallHistory.setChecked(false);
            }
            permissionCheckCallLog(isCheck);
        }
    }

    /**-----------------------联系人/通话记录监听------------------------*/
    private class EventListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton component, boolean isChecked) {
            // isPressed filters out programmatic setChecked calls from initView, onResume and
            // permissionCheckStatus, so only a user tap starts a permission flow; the tracking
            // call below still runs for every change.
            if(component.isPressed()){
                int id = component.getId();
                if (id == R.id.contact_ask_accept) {
                    if(isChecked) {
                        if(PermissionUtils.hasContactsPermission(getActivity())) {
                            permissionCheckContract(true);
                        }else {
                            requestPermission("android.permission.READ_CONTACTS");
                        }
                    }else{
                        permissionCheckContract(false);
                    }
                } else if (id == R.id.call_history_ask_accept) {
                    if(isChecked) {
                        if(PermissionUtils.hasCallLogsPermission(getActivity())) {
                            permissionCheckCallLog(true);
                        }else {
                            requestPermission("android.permission.READ_CALL_LOG");
                        }
                    }else{
                        permissionCheckCallLog(false);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(component);
        }
    }

    /**----------------------------本地联系人上传授权判断--------------------*/
    private void permissionCheckContract(boolean isCheck) {
        LogUtil.i("SunloginClient"," >>> permissionCheckContract>>> isCheck  "+isCheck );
        // The denied key is always the opposite of the state key, e.g. isCheck false stores denied
        // true and state false.
        SPUtils.putBoolean("contact_sync_denied" + remoteId,!isCheck,getActivity());
        SPUtils.putBoolean("contact_sync_state" + remoteId,isCheck,getActivity());
    }

    /**-----------------------------通话记录同步授权判断--------------------*/
    private void permissionCheckCallLog(boolean isCheck) {
        LogUtil.i("SunloginClient"," >>> permissionCheckCallLog>>> isCheck "+isCheck );
        SPUtils.putBoolean("calllogs_sync_denied" + remoteId,!isCheck,getActivity());
        SPUtils.putBoolean("calllogs_sync_state" + remoteId,isCheck,getActivity());
    }

    private boolean isCheckPermission() {
        return isRequestPermissionSetting && isLeaveApplication;
    }
}
