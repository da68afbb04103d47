/*
 * Shows the signed-in host's account page and handles its actions: renaming the device, opening
 * renewal, logs, feedback, about and contact pages, and logging out. The view is inflated once.
 * initView then wires one shared click listener, fills the header from the stored host info
 * through refreshLoginStatus, prepares the loading dialog and subscribes to link status changes.
 * Renaming and logout run as reactive requests whose disposables are kept in fields, so onTimeOut
 * and onDestroy can cancel them. Logout tears down sockets, tokens, native client state and stored
 * account data, then returns to the login screen on completion, failure or timeout.
 */
package com.brivatia.sunlogin.view.MineUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.EditDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.entity.ExpireStatus;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.ImageLoadUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginStatusProvider;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RefreshTokenUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SensorDataAnalytics;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.view.SettingUI.AboutSettingUI;
import com.brivatia.sunlogin.view.UUProUI.UUProConnectedUI;
import com.brivatia.sunlogin.widget.ParallelogramTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * One listener instance handles every clickable row, and the fragment itself serves as both the
 * loading dialog's timeout callback and a link status listener.
 */
public class MineFragment extends FragmentUI implements LoadingDialog.OnTimeoutListener, ILinkStatusChangeListener {
    private static final String TAG = "MineFragment";
    /**
     * Substring searched for in the rename response to decide success; the response is not parsed
     * any further.
     */
    private final static String SUCCESS = "SUCCESS";

    private View tvRenew;
    private TextView tvHeaderAccount;
    private TextView tvHeaderExpire;
    private TextView tvDeviceName;
    private TextView tvLogout;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View mView;
    private ImageView mHostStatusImage;
    /**
     * Snapshot of the stored host info, reread on refresh and set to null by handleLogout; the
     * rename, renew and account-deletion paths check it for null before use.
     */
    private HostInfo mHostInfo;
    private CustomDialog logoutDialog;
    private RemoteClientJNI mClientJNI;
    private LoadingDialog mLoadingDialog;
    private Disposable renameDisposable;

    private RelativeLayout relLog;
    private RelativeLayout relFeedback;
    private RelativeLayout relAbout;
    private RelativeLayout relContactUs;
    private ParallelogramTextView service_info;

    private final EventListener eventListener = new EventListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the existing root is returned unchanged, so the
        // listeners and the status subscription in initView are not registered a second time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.mine_fragment_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.GONE);
        ((TextView)mView.findViewById(R.id.g_headtitle_title_textview)).setText(getString(R.string.mine));

        // The native client must be fetched before refreshLoginStatus, because displayImage reads
        // its logon status.
        mClientJNI = getRemoteClientJNI();
        mHostInfo = ConfigUtils.getHostInfo();

        tvHeaderAccount = mView.findViewById(R.id.tv_header_account);
        tvHeaderExpire = mView.findViewById(R.id.tv_header_expire);
        tvDeviceName = mView.findViewById(R.id.tv_device_name);
        tvRenew =  mView.findViewById(R.id.tv_renew);
        tvRenew.setOnClickListener(eventListener);
        mView.findViewById(R.id.rel_device).setOnClickListener(eventListener);

        mHostStatusImage = mView.findViewById(R.id.host_stauts);
        service_info = mView.findViewById(R.id.service_info);

        relLog = mView.findViewById(R.id.rel_log);
        relLog.setOnClickListener(eventListener);
        ((TextView)mView.findViewById(R.id.tv_uupro_status)).setText(getString(BluetoothConnectUtils.isUUProConnected() ? R.string.had_connected : R.string.un_connected));
        relFeedback = mView.findViewById(R.id.rel_feedback);
        relFeedback.setOnClickListener(eventListener);
        relAbout = mView.findViewById(R.id.rel_about);
        relAbout.setOnClickListener(eventListener);
        relContactUs = mView.findViewById(R.id.rel_contact_us);
        relContactUs.setOnClickListener(eventListener);
        tvLogout = mView.findViewById(R.id.tv_logout);

        // Abroad builds hide the UU Pro and contact rows, and only the other branch gives the UU
        // Pro row a click listener.
        if (LoginUtils.isAboard()) {
            mView.findViewById(R.id.rel_uupro).setVisibility(View.GONE);
            relContactUs.setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.rel_uupro).setOnClickListener(eventListener);
        }
        // Order matters: the header widgets must be looked up before refreshLoginStatus writes to
        // them, and the loading dialog must exist before any rename or logout can show it.
        refreshLoginStatus();
        initLoadingDialog();
        // Paired with removeLoginStatusListener in onDestroy; handleLogout also removes all
        // listeners at logout.
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);
    }

    private void refreshLoginStatus(){
        // Rereads the host info on every call, so the header shows the latest stored account,
        // expiry, device name and service level.
        mHostInfo = ConfigUtils.getHostInfo();
        updateServiceLevel();
        String account = mHostInfo.getAccount();
        tvHeaderAccount.setText(getString(R.string.account_info, UIUtils.formatAccount(account)));
        String expire_timestamp = mHostInfo.getExpiredate_timestamp();
        // An empty timestamp falls back to the stored config value, or to the default duration
        // text when that is empty too.
        if (!TextUtils.isEmpty(expire_timestamp)) {
            tvHeaderExpire.setText(getString(R.string.expire_data, getExpireData(expire_timestamp)));
        } else {
            tvHeaderExpire.setText(getString(R.string.expire_data, getExpireData(TextUtils.isEmpty(ConfigUtils.getConfig("expiredate_timestamp")) ? String.valueOf(-1) : expire_timestamp)));
        }
        tvDeviceName.setText(mHostInfo.getHostName());
        updateServiceInfo(mHostInfo.getServiceName(),mHostInfo.getServiceLevel());

        tvLogout.setOnClickListener(eventListener);
        TextView logoff = mView.findViewById(R.id.tv_logoff);
        logoff.setOnClickListener(eventListener);
        // With customization on, the logoff and contact rows are hidden unconditionally, while
        // each remaining row is hidden only when its own flag asks for it.
        if (Customization.getInstance().isCustomizable()) {
            logoff.setVisibility(View.GONE);
            relContactUs.setVisibility(View.GONE);
            if (Customization.getInstance().isHideSuggestItem()) {
                relFeedback.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideAboutItem()) {
                relAbout.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideLogout()) {
                tvLogout.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideShowLog()) {
                relLog.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideRenew()) {
                tvRenew.setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideLogout()) {
                tvLogout.setVisibility(View.GONE);
            }
        }
    }

    private void updateServiceInfo(String serviceName,String serviceLevel){
        service_info.setText(serviceName);
        // The service level string is converted to an int to pick the badge's background colour
        // from ExpireStatus; getActivity() must return an attached activity here.
        service_info.setBgColor(getActivity().getResources().getColor(ExpireStatus.getBgColor(DataFormatUtils.string2Int(serviceLevel))));
        service_info.setVisibility(View.VISIBLE);
    }

    private void updateServiceLevel() {
        // Guards against the null snapshot that handleLogout leaves behind, before the icon
        // address is read.
        if (mHostInfo == null) {
            mHostInfo = ConfigUtils.getHostInfo();
        }
        displayImage(mHostInfo.getServiceIcon(), mHostStatusImage);
    }

    /**
     * The native client's logon status of 1 selects the regular loader and any other value the
     * offline loader; in both cases the default service icon is the fallback image.
     */
    private void displayImage(String url, ImageView view){
        // 如果主机在线，则使用原始图标地址
        if (mClientJNI.getLogonStatus() == 1) {
            ImageLoadUtils.loadImage(view, url, ImageLoadUtils.getDefaultServiceIcon());
        } else {
            ImageLoadUtils.loadOfflineImage(view, url, ImageLoadUtils.getDefaultServiceIcon());
        }
    }

    /**
     * Turns a seconds timestamp string into display text. An empty input is replaced by the stored
     * config value, and a negative value gives the default service duration text. Any other value
     * is multiplied by 1000 into milliseconds before formatting, e.g. "86400" becomes 86400000. If
     * formatting returns an empty string, the host info's own expire date text is used.
     * Long.parseLong throws NumberFormatException if the final string is not a number.
     */
    private String getExpireData(String time) {
        String date = "";
        if (TextUtils.isEmpty(time)) {
            time = ConfigUtils.getConfig("expiredate_timestamp");
        }
        if (Long.parseLong(time) < 0) {
            return getString(R.string.default_service_duration);
        } else {
            date = DateUtils.getDate(Long.parseLong(time) * 1000);
            if (TextUtils.isEmpty(date)) {
                date = mHostInfo.getExpireDate();
            }
            return date;
        }
    }

    @Override
    public void onLinkStatusChanged(int status, int errorCode) {
        // Only the service icon is refreshed; status and errorCode are ignored because
        // displayImage queries the logon status itself.
        updateServiceLevel();
    }

    /**
     * Name shown when the dialog opened, cut to 20 characters; the edited text is compared against
     * it to detect "no change".
     */
    private String hostName;
    /**
     * Last edited name; the rename callback reads this field, not its name parameter, when saving
     * and displaying the result.
     */
    private String newName;

    /**
     * 显示"设备名称修改"弹框
     */
    private void showDeviceModifyDialog() {
        final EditDialog dialog = new EditDialog(getActivity());
        hostName = tvDeviceName.getText().toString();
        // For example, a 25-character name is cut to its first 20 characters before being placed
        // in the edit box.
        if (!TextUtils.isEmpty(hostName) && hostName.length() > 20) {
            hostName = hostName.substring(0, 20);
        }
        dialog.setChangeHostName();
        dialog.setEditText(hostName);
        // An empty input, an unchanged name or a missing network each show a toast and leave the
        // dialog open; only a valid change with a network starts the request and closes the
        // dialog.
        dialog.setOnEditDialogButtonClickListener(() -> {
            newName = dialog.getEditText();
            if (TextUtils.isEmpty(newName)) {
                showToast(R.string.hostname_is_empty);
            } else if (!TextUtils.isEmpty(newName)
                    && newName.equals(hostName)) {
                showToast(R.string.hostname_no_change);
            } else if (NetWorkUtil.hasActiveNet(getActivity())) {
                updateHostName(mHostInfo, newName);
                dialog.dismiss();
            } else {
                showToast(R.string.NO_NETWORK);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the rename request and applies its string response: a response containing SUCCESS
     * stores the new name in config and updates the label, while anything else, or an error, shows
     * a failure toast.
     */
    private void updateHostName(HostInfo hostInfo, String name) {
        if (hostInfo == null) {
            return;
        }
        // The loading dialog is shown only while the fragment still has a view.
        if (getView() != null) {
            showLoadingDialog(true);
        }
        renameDisposable =  RequestServiceUtils.updateHostName(hostInfo, name)
                .compose(Subscribe.switchSchedulers())
                .subscribe(s -> {
                    // 修改名称
                    if (s.contains(SUCCESS)) {
                        // The config is written before the view check, so the rename is persisted
                        // even if the fragment's view is gone when the response arrives.
                        ConfigUtils.setConfig("hostname", newName);
                        // Each callback returns early, without touching widgets or dialogs, once
                        // the view no longer exists.
                        if(getView() == null){
                            return;
                        }
                        dismissLoadingDialog();
                        tvDeviceName.setText(newName);
                        showToast(R.string.change_name_success);
                    } else {
                        if(getView() == null){
                            return;
                        }
                        dismissLoadingDialog();
                        showToast(R.string.change_name_fail);
                    }
                }, throwable -> {
                    if(getView() == null){
                        return;
                    }
                    dismissLoadingDialog();
                    showToast(R.string.change_name_fail);
                });
    }

    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on view id; whichever branch runs, the click is then reported to the
            // auto-track helper at the end.
            int i = v.getId();
            if (i == R.id.tv_renew) {
                // Renew does nothing when the host info is null, as it is after logout.
                if (mHostInfo != null) {
                    String renewUrl;
                    // Free service levels use a fixed store page in both regions. A paid level
                    // abroad uses Api.URL_RENEW, and a paid level at home uses the host's renew
                    // address, or Api.URL_RENEW when that address is empty.
                    if (LoginUtils.isAboard()) {
                        renewUrl = ExpireStatus.isFree(DataFormatUtils.string2Int(mHostInfo.getServiceLevel())) ? "https://store.example/buy?productid=310220" : Api.URL_RENEW;
                    } else {
                        if (ExpireStatus.isFree(DataFormatUtils.string2Int(mHostInfo.getServiceLevel()))) {
                            renewUrl = "https://store.example/buy?productid=310220";
                        } else {
                            renewUrl = TextUtils.isEmpty(mHostInfo.getRenewUrl()) ? Api.URL_RENEW : mHostInfo.getRenewUrl();
                        }
                    }
                    // The chosen address is wrapped by loginClientUrl before being opened.
                    UIUtils.redirectURL(WebViewUtils.loginClientUrl(renewUrl), getActivity());
                    TruckMessageUtils.onEvent(getActivity(), "_more_renew");
                    StatisticUtil.sendSensorEvent("我的","我的_升级续费");
                }
            } else if (i == R.id.tv_logoff) {
                // Without an active network, only a toast is shown.
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    Config config = getConfig();
                    String account = config
                            .GetAccountInfo(Config.ACCOUNTFIELD.NAME);
                    String pwd = config
                            .GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
                    // Abroad opens a fixed page; at home the page is wrapped with loginClientUrl
                    // only when both a stored account name and a password exist.
                    if (LoginUtils.isAboard()) {
                        UIUtils.redirectURL("http://short-intl.example/qsIraq", getActivity());
                    } else {
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                            UIUtils.redirectURL(WebViewUtils.loginClientUrl("http://short.example/WJbsIr"), getActivity());
                        } else {
                            UIUtils.redirectURL("http://short.example/WJbsIr",
                                    getActivity());
                        }
                    }
                } else {
                    showToast(R.string.set_network);
                }
            } else if (i == R.id.rel_device) {
                showDeviceModifyDialog();
                StatisticUtil.sendSensorEvent("我的","我的_修改设备名");
            } else if (i == R.id.rel_log) {
                startFragment(LookupLogUI.class, null);// 查看日志
                TruckMessageUtils.onEvent(getActivity(), "_more_log_button");
                StatisticUtil.sendSensorEvent("我的","我的_主机日志");
            } else if (i == R.id.rel_uupro) {
                // A connected device is passed to the connected-device page under the key
                // "UU_PRO_DEVICE"; otherwise an external page is opened.
                if (BluetoothConnectUtils.isUUProConnected()){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("UU_PRO_DEVICE",BluetoothConnectUtils.getConnectedBleDevice());
                    startFragment(UUProConnectedUI.class,bundle);
                }else {
                    UIUtils.redirectURL("http://short.example/cItsGt",getActivity());
                }
                StatisticUtil.sendSensorEvent("我的", "我的_UUPro");
            } else if (i == R.id.rel_feedback) {
                startFragment(AdviceFeedBackUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_more_suggest_button");
                StatisticUtil.sendSensorEvent("我的","我的_意见反馈");
            } else if (i == R.id.rel_about) {
                startFragment(AboutSettingUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_more_about");
                StatisticUtil.sendSensorEvent("我的","我的_关于");
            } else if (i == R.id.rel_contact_us) {
                // The contact page needs a network, but the analytics event is sent either way.
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    startFragment(BaseWebViewUIEx.class,
                            UIUtils.getBundleWithTitleReceived(Api.URL_VIP_CONTACT, true, false, true, true));
                } else {
                    showToast(R.string.set_network);
                }
                StatisticUtil.sendSensorEvent("我的","我的_联系我们");
            } else if (i == R.id.tv_logout) {
                showLogoutDialog();
                TruckMessageUtils.onEvent(getActivity(), "_more_logout");
                StatisticUtil.sendSensorEvent("我的","我的_注销登录");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * 显示注销弹框
     */
    private void showLogoutDialog() {
        // The dialog is created on first use and reused afterwards; its text and button handlers
        // are set again on every call.
        if (logoutDialog == null) {
            logoutDialog = new CustomDialog(getActivity());
        }

        logoutDialog.setMessageStyle(3);
        logoutDialog.setMessageText(getString(R.string.dialog_logout_feed_tips));
        logoutDialog.setOKText(getString(R.string.unlogin_normal_btn_ok));
        logoutDialog.setPositiveButton((dialog, which) -> {
            logoutDialog.dismiss();
            doLogout();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        logoutDialog.setNegativeButton((dialog, which) -> {
            logoutDialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        if (logoutDialog != null) {
            logoutDialog.show();
        }
    }

    private Disposable logoutDisposable;

    /**
     * 登出
     */
    private void doLogout() {
        // Passing false selects the logout tip and the shorter timeout, 15000 instead of 30000.
        showLoadingDialog(false);
        // handleLogout runs inside map on the schedulers chosen by switchSchedulers. Success and
        // error both lead to doLogoutStatus, so a failed teardown still ends on the login screen.
        logoutDisposable =  Flowable.just(true)
                .map(this::handleLogout)
                .compose(Subscribe.switchSchedulers())
                    .subscribe(l -> {
                        doLogoutStatus();
                    }, throwable -> {
                        // 失败时同样返回登录界面
                        doLogoutStatus();
                });
    }

    /**
     * Clears everything tied to the session: the notification socket, login state, native client
     * settings, custom access password, access token, bound fast code, stored account entry,
     * auto-login config, analytics profile and link status listeners. uploadUnBindFastCode and the
     * account deletion both read mHostInfo, so they must run before it is set to null.
     */
    private boolean handleLogout(boolean value){
        NotificationSocketUtils.getInstance().unBindSocket();
        LoginStatusProvider.getInstance().logout();
        jniConfigRestore();
        AccessPasswordUtil.removeCustomPassword(getActivity());
        RefreshTokenUtils.getInstance().clearAccessToken();
        // 注销时，推送主机解绑事件
        uploadUnBindFastCode();
        if (mHostInfo != null) {
            getAccountManager().deleteAccountInfo(mHostInfo.getCode());
        }
        LoginUtils.clearAutoLoginConfig(mClientJNI, this);
        // 清除用户信息
        SensorDataAnalytics.onProfileSignOff();
        LinkConnectStatusPusher.getInstance().removeAllLoginStatusListener();
        mHostInfo = null;
        return true;
    }

    private void jniConfigRestore(){
        mClientJNI.logout();
        mClientJNI.doLogout();
        mClientJNI.sendRequestNeedPassword(false);
        mClientJNI.setRefreshPasswordFrequency(2);
    }


    private Disposable unbindFastCodeDisposable;
    /**
     * 注销时解绑快速码
     */
    private void uploadUnBindFastCode() {
        // Skipped unless the host info, its password and the client's fast code are all present.
        // The fast code is passed through UIUtils.getFastCode before sending, and the outcome is
        // only logged.
        if (mHostInfo != null && !TextUtils.isEmpty(mHostInfo.getPassword()) && !TextUtils.isEmpty(mClientJNI.getFastCode())) {
            String fastCode = mClientJNI.getFastCode();
            String password = mHostInfo.getPassword();
            unbindFastCodeDisposable =  RequestServiceUtils.unbindFastCode(UIUtils.getFastCode(fastCode), password)
                    .compose(Subscribe.switchSchedulers())
                    .subscribe(s -> LogUtil.i(TAG, "uploadUnBindFastCode>>>" + s)
                    ,throwable -> LogUtil.i(TAG, "uploadUnBindFastCode>>>" + throwable.getMessage()));
        }
    }

    /**
     * Final step of every logout path: hides the loading dialog, clears the fragment stack and
     * opens the login UI.
     */
    private void doLogoutStatus(){
        dismissLoadingDialog();
        removeAllFragment();
        LoginUtils.jumpLoginUiView(null, this, getLocalManager());
    }

    /**
     * Created once in initView with this fragment as its timeout callback; showLoadingDialog later
     * overrides the tip and timeout for each use.
     */
    private void initLoadingDialog() {
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTimeOut(30000);
        mLoadingDialog.setOnTimeoutListener(this);
        mLoadingDialog.setTips(R.string.logout);
    }

    /**
     * Passing true selects the login-loading tip with a timeout of 30000, and false the logout tip
     * with 15000; the rename request passes true. Does nothing until initLoadingDialog has run.
     */
    public void showLoadingDialog(boolean tryLogin) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTips(tryLogin ? R.string.login_loading : R.string.logout);
            mLoadingDialog.setTimeOut(tryLogin ? 30000 : 15000);
            mLoadingDialog.show();
        }
    }

    /*
     * 消失加载弹框
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null){
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
        // Only the logout chain is disposed. Once disposed, neither of its callbacks runs, so
        // doLogoutStatus is called here when the logout was still pending. A pending rename
        // request is not cancelled here.
        boolean logoutPending = logoutDisposable != null && !logoutDisposable.isDisposed();
        Subscribe.disposable(logoutDisposable);
        if (logoutPending) {
            doLogoutStatus();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from link status pushes and disposes the logout, rename and fast-code
        // requests, so none of their callbacks run after destruction.
        super.onDestroy();
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
        Subscribe.disposable(logoutDisposable,renameDisposable,unbindFastCodeDisposable);
    }
}
