/*
 * Drives the main screen of the remote-access client. It shows the device's fast code and its
 * password, the server login state, the active remote-control plugin sessions and the current
 * remote-control mode, and it reacts to callbacks from the native client, the network, Bluetooth,
 * RPA, account-security and sensitive-app managers. onCreate connects the presenter to the native
 * client and registers the login listeners. onCreateView inflates the layout once, and initView
 * binds the views and then starts login, websocket and protection setup. The active sessions live
 * in mControllerList, which also backs the adapter, and currentPluginPosition picks the entry
 * shown in the detail panel. updateConnectedList, hideList, disconnectAllPlugin and the click
 * handlers all change both, and onDestroy disconnects every session and removes the listeners
 * registered earlier.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Network;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.sunlogin.adapter.PluginItemAdapter;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.camerplugin.CameraCapture;
import com.brivatia.sunlogin.constants.AppConstant;
import com.brivatia.sunlogin.dialog.FixHeightBottomSheetDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.UserPolicyUpdateDialog;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interceptor.PrivatizationInterceptorImpl;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.interfaces.ILoginStatusChange;
import com.brivatia.sunlogin.interfaces.INetChanged;
import com.brivatia.sunlogin.interfaces.IRecorderStateChangeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.AccountSecurityManager;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.manager.RiskNoticeManager;
import com.brivatia.sunlogin.manager.SensitiveProtectManager;
import com.brivatia.sunlogin.manager.UUProManager;
import com.brivatia.sunlogin.manager.audio.AudioCaptureManager;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.rpa.manager.RpaCommonManager;
import com.brivatia.sunlogin.rpa.manager.RpaOperationManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.socket.WebSocketManager;
import com.brivatia.sunlogin.status.LoginStatus;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.AccountSecurityCacheUtils;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.CustomConfig;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.ImageLoadUtils;
import com.brivatia.sunlogin.util.ImeUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LogicUtil;
import com.brivatia.sunlogin.util.LoginStatusProvider;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.OsIconUtil;
import com.brivatia.sunlogin.util.RemoteBlackUtils;
import com.brivatia.sunlogin.util.RemotePluginInfoUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.SecurityControlUtils;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.SensitiveLogUtils;
import com.brivatia.sunlogin.util.ServiceManager;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.util.StringUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.appops.AppOpsPermissionUtils;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.ble.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ble.DfuUpgradeUtils;
import com.brivatia.sunlogin.util.pluginprobation.PluginProbationClient;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;
import com.brivatia.sunlogin.view.UUProUI.UUProConnectedUI;
import com.brivatia.sunlogin.widget.CountTextView;
import com.brivatia.sunlogin.wrapper.ICustomDialogListenerWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements one listener interface per collaborator, so the camera, network, login, RPA,
 * account-security, sensitive-app, UUPro and bottom-sheet components all call back into this
 * single fragment instance.
 */
public class MainUIView extends BaseMainUIView<MainUIContract.IMainUIView, MainUIPresenter>
    implements MainUIContract.IMainUIView, CameraCapture.OnCameraCaptureErrorListener,
    INetChanged, LoadingDialog.OnTimeoutListener,
    ILinkStatusChangeListener, ILoginStatusChange, PluginItemAdapter.OnItemClickListener, IRecorderStateChangeListener,
    RpaOperationManager.OnRpaOperationListener, AccountSecurityManager.OnAccountSecurityListener,
    SensitiveProtectManager.OnSensitiveProtectListener, UUProManager.OnUUProConnectListener,
        UUProManager.OnBluetoothStateListener, FixHeightBottomSheetDialog.OnSelectorListener {
    private static final String TAG = "MainUIView";
    private Main mActivity;
    private View mView;
    private TextView fastcode;
    private EditText fastcode_password_editor;
    private TextView fastcode_password;
    private ImageView mHostStatusImage;
    private boolean isShowPassword;
    private TextView tv_header_account;
    private String mAccount;
    private LinearLayout linSeverConnectStatus;
    private TextView tv_loading;
    private View img_loading;
    private View linLoading;
    private ImageView loading;
    /**
     * Last logon status seen by refreshNetStatus. It starts at 0, so the first callback with
     * status 1 counts as a change and redraws the status bar.
     */
    private int mStatus = 0;
    /**
     * Makes CustomConfig.buildCustomConfig run only on the first status-1 link callback for this
     * fragment instance.
     */
    private boolean uploadConfig = false;
    /**
     * Read from the "key_forbid_info" argument in onCreate and passed on to every
     * presenter.checkPermission call. It stays null when the argument is absent.
     */
    private VersionForbidBean forbidBean;
    private RecyclerView mListView;
    private View linPluginsContent;
    /**
     * Set when a desktop plugin session starts and cleared by refreshFastCodePassword, so a new
     * fast-code password is generated at most once per desktop session.
     */
    private boolean isDesktopConnected;
    private PluginItemAdapter adapter;
    /**
     * Copy-on-write list that is also handed to the adapter, so changes to it show after
     * notifyDataSetChanged. Its iterators work on a snapshot, which lets onCameraError and
     * disconnectAllPlugin remove items while looping over it.
     */
    private List<ConnectItem> mControllerList = new CopyOnWriteArrayList<>();
    //是否唤醒设备
    private boolean isWakeToRelease;
    private ImageView itemIcon;
    private TextView itemName;
    private TextView tvRpaExecuteNum;
    private CountTextView itemTime;
    /**
     * Index into mControllerList of the session shown in the detail panel. Every removal path
     * resets it to 0, and the disconnect handler checks it against the list size before use.
     */
    private int currentPluginPosition;
    private ImageView ivFastCodePswHidden;
    /**
     * Login type of the current desktop session, from RemotePluginInfoUtils. Value 1 selects the
     * fast-code wording in highRiskWarm and enables the sensitive-app branch in sensitiveProtect.
     */
    private int mLoginType;
    /**
     * JSON control info from the native client for the most recently linked session. "peer_name"
     * and "clientid" are read from it, and an empty value makes highRiskWarm and onStartCapture
     * fall back to moveTaskToBack.
     */
    private String mControlInfo;
    private View vMainContent;
    /**
     * Makes applyAccountLogin show the set-access-password dialog at most once per fragment
     * instance.
     */
    private boolean isShowSetPasswordDialog;
    //引导跳转后台权限设置
    protected boolean isToBackgroundAlertSetting;
    //是否展示操作流水信息
    private boolean isShowRpaPlugin;
    private RpaExecuteBean mCurrentRpaExecuteBean;
    //判断页面是否显示
    private boolean isUIShow;
    private RemoteClientJNI mClientJNI;
    /**
     * Bottom sheet for picking how often the fast-code password refreshes. It is created in
     * initPwdRefreshDialog, and the back key and onDestroy dismiss it.
     */
    private FixHeightBottomSheetDialog passcodeRefreshDialog;
    private TextView pwdRefreshType;
    /**
     * Index of the refresh-frequency option chosen most recently in the bottom sheet.
     */
    private int currentFrequency;
    /**
     * Mirrors the frequency last shown or written to the native client. onSelector and onResume
     * compare against it so they only act on a change.
     */
    private int beforeFrequency;
    private TextView tvAccountStatus;
    private TextView tvRemoteToUupro;
    private TextView tvRemoteLabel;
    private TextView tvRemoteName;
    private TextView tvToRemote;
    private View ivMainHeaderArrow;
    /**
     * Mode code returned by presenter.queryControlType. Value 4 is the only one that lets the
     * remote/UUPro click open UUProConnectedUI.
     */
    private int currentControlType;

    /**
     * A single shared instance handles clicks for every view wired in initView.
     */
    private final EventListener eventListener = new EventListener();

    /**
     * Routes each click by view id. Every branch, including ids that match none, falls through to
     * trackViewOnClick at the end.
     */
    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_mine) {
                startFragment(MineFragment.class, null);
                // Each menu click records the same action in two analytics channels after starting
                // the target fragment.
                TruckMessageUtils.onEvent(getActivity(), "_main_more");
                StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u6211\u7684");
            } else if (id == R.id.tv_setting) {
                startFragment(SettingFragmentUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_more_setting_button");
                StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u8bbe\u7f6e");
            } else if (id == R.id.tv_help) {
                // System-signed builds open the help page externally. Other builds open it in the
                // in-app web view, with the language and the host's user id added to the URL.
                if (ContextHolder.isSystemSignature()) {
                    UIUtils.redirectURL("https://help.example/appclient.html#/help-list", SunloginApplication.getApp());
                } else {
                    String url = "https://help.example/appclient.html#/help-list?platform=mobile&lang=" + LanguageUtils.getLang() + "&userid=" + mHostInfo.getUserid();
                    startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle(url, true, false,  true, false));
                    TruckMessageUtils.onEvent(getActivity(), "_main_help");
                    StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u5e2e\u52a9");
                }
            } else if (id == R.id.tv_to_remote) {
                // The click only has an effect when input control is unsupported: it then shows
                // the unlock risk notice. When control is already supported it does nothing beyond
                // tracking.
                if (!InputAgentManager.isSupportControl(getActivity())) {
                    // 去开启 辅助控制功能
                    RiskNoticeManager.getInstance().showUnlockRiskNotice(MainUIView.this);
                }
            } else if (id == R.id.lin_model_remote || id == R.id.tv_remote_to_uupro) {
                // 连接到 UUPro
                if (InputAgentManager.isSupportControl(getActivity()) &&
                        currentControlType == 4) {
                    // Reached only when control is supported and the mode is 4. The connected BLE
                    // device is passed as a parcelable under "UU_PRO_DEVICE".
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("UU_PRO_DEVICE", BluetoothConnectUtils.getConnectedBleDevice());
                    startFragment(UUProConnectedUI.class, bundle);
                }
            } else if (id == R.id.btnDisconnected) {//点击断开按钮
                // The size checks keep a stale currentPluginPosition from indexing past the end
                // after sessions were removed.
                if (mControllerList != null && mControllerList.size() > 0 && mControllerList.size() > currentPluginPosition) {
                    ConnectItem item = mControllerList.get(currentPluginPosition);
                    // An RPA entry with a running operation gets the RPA dialog. Confirming it
                    // stops the operation and reports its id with status 15 to the native client,
                    // and the list entry itself stays in place.
                    if (mCurrentRpaExecuteBean != null && item != null &&
                            PluginName.PLUGIN_LOCAL_RPA.getName().equalsIgnoreCase(item.getPlugin())) {
                        showCustomDialog(FLAG_RPA_PLUGIN_DISCONNECT, new ICustomDialogListenerWrapper() {
                            @Override
                            public void onConfirm() {
                                showToast(R.string.str_rpa_stop_execute_operation);
                                RpaOperationManager.getInstance().stopRpaOperation(mCurrentRpaExecuteBean.getOperationId());
                                RemoteClientJNI.getInstance().uploadRpaOperationStatus(mCurrentRpaExecuteBean.getOperationId(),
                                        15, true);
                            }
                        }, null);
                    }else {
                        showCustomDialog(FLAG_PLUGIN_DISCONNECT, new ICustomDialogListenerWrapper() {

                            @Override
                            public void onConfirm() {
                                // The size is checked again inside the confirm callback because
                                // the list can shrink while the dialog is open.
                                if (mControllerList.size() > currentPluginPosition) {
                                    disconnectedPluginItem(mControllerList.get(currentPluginPosition));
                                    // After the removal, selection goes back to the first
                                    // remaining session, and both the adapter highlight and the
                                    // detail panel are updated.
                                    currentPluginPosition = 0;
                                    if (mControllerList.size() > 0) {
                                        adapter.updateViewSelected(0);
                                        updatePluginInfo(mControllerList.get(0));
                                    }
                                }
                            }
                        }, null);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Order matters: host info must be loaded and the native client fetched before the presenter
     * initialises plugins and the client, and refreshes the fast-code password. The capture
     * callback and the two login-status listeners registered here are removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("key_forbid_info")) {
            forbidBean = (VersionForbidBean) arguments.getSerializable("key_forbid_info");
        }
        // The cast requires the host activity to be Main; any other host throws a
        // ClassCastException.
        mActivity = (Main) getActivity();
        mClientJNI = getRemoteClientJNI();
        mHostInfo = ConfigUtils.getHostInfo();
        presenter.initRemoteClientPlugin(mClientJNI);
        presenter.initRemoteClient(mClientJNI);
        presenter.refreshFastCodePassword(mClientJNI, mActivity);
        ScreenCapture.getInstance().setStartCallback(this);
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);
        LoginStatusProvider.getInstance().addLoginStatusListener(this);
        LoginStatusProvider.getInstance().initLoginStatus(true);
        PluginProbationClient.getInstance().startPluginSync();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once, so a view recreated for the same fragment returns the
        // cached mView and initView does not run again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.mainactivity_frame_ui, container, false);
            initView();
        }
        return mView;
    }

    /**
     * Binds the views first, then starts the subsystems. pwdRefreshType must be bound and
     * beforeFrequency read before initPwdRefreshDialog copies that value into currentFrequency.
     */
    private void initView() {
        LogUtil.i("SunloginClient", "MainUIView.initView " + mClientJNI.getStatusCode());
        getAccountInfo();
        CameraCapture.getInstance().setOnCameraCaptureErrorListener(this);
        View passcode_view = mView.findViewById(R.id.passcode_view);
        View passcode_editor_view = mView.findViewById(R.id.passcode_editor_view);
        ImageButton show_password = mView.findViewById(R.id.show_password);
        ivMainHeaderArrow = mView.findViewById(R.id.iv_main_header_arrow);
        fastcode = mView.findViewById(R.id.fastcode);
        fastcode_password = mView.findViewById(R.id.fastcode_password);
        ivFastCodePswHidden = mView.findViewById(R.id.iv_fastcode_psw_hidden);
        fastcode_password_editor = mView.findViewById(R.id.fastcode_password_editor);
        mView.findViewById(R.id.lin_model_remote).setOnClickListener(eventListener);
        tvRemoteLabel = mView.findViewById(R.id.tv_remote_label);
        tvToRemote = mView.findViewById(R.id.tv_to_remote);
        tvToRemote.setOnClickListener(eventListener);
        tvRemoteName = mView.findViewById(R.id.tv_remote_name);
        tvRemoteToUupro = mView.findViewById(R.id.tv_remote_to_uupro);
        tvRemoteToUupro.setOnClickListener(eventListener);
        tvAccountStatus = mView.findViewById(R.id.tv_account_status);
        tvRpaExecuteNum = mView.findViewById(R.id.tv_rpa_execute_num);
        pwdRefreshType = mView.findViewById(R.id.pwd_refresh_type);
        // Seeds beforeFrequency from the native client. It is used directly as an index into
        // AppConstant.refreshType.
        beforeFrequency = mClientJNI.getRefreshPasswordFrequency();
        setRefreshFrequencyText(beforeFrequency);
        mView.findViewById(R.id.ll_pwd_refresh_type).setOnClickListener(v -> {
            // Opens the sheet only if it exists and is not already showing. showAlpha(true) dims
            // the screen, and the dismiss listener set in initPwdRefreshDialog undoes it.
            if (passcodeRefreshDialog != null && !passcodeRefreshDialog.isShowing()) {
                passcodeRefreshDialog.show(mView);
                showAlpha(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mView.findViewById(R.id.copy_fastcode).setOnClickListener(v -> {
            // Copies the fast code currently displayed, wrapped in a localized template string, to
            // the clipboard.
            LogManageUtils.CopyClip(getString(R.string.fast_code_copy_content, fastcode.getText().toString()),
                getActivity());
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762_\u8bc6\u522b\u7801/\u9a8c\u8bc1\u7801",
                "\u4e3b\u754c\u9762_\u8bc6\u522b\u7801_\u590d\u5236");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // When the native client reports a cancelled permission request, a confirm-only tip
        // explains the rejection.
        mClientJNI.setOnRequestPermissionCancelListener(() -> showConfirmTips(getString(R.string.dialog_title_common),
            getString(R.string.reject_permission), -1, getString(R.string.Confirm), null));
        // The visibility is chosen from the flag before it is toggled. Example: with
        // isShowPassword false, the password is set to GONE and the hidden icon to VISIBLE, then
        // the flag becomes true and is saved. So a stored true means the password is currently
        // hidden.
        show_password.setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762_\u8bc6\u522b\u7801/\u9a8c\u8bc1\u7801",
                "\u4e3b\u754c\u9762_\u9a8c\u8bc1\u7801_\u63a9\u85cf",
                isShowPassword ? "\u5c55\u793a" : "\u9690\u85cf");
            fastcode_password.setVisibility(isShowPassword ? View.VISIBLE : View.GONE);
            ivFastCodePswHidden.setVisibility(isShowPassword ? View.GONE : View.VISIBLE);
            UIUtils.isShowPasswordText(isShowPassword, fastcode_password, show_password);
            isShowPassword = !isShowPassword;
            SPUtils.putBoolean("fastcode_psw_hint", isShowPassword, mActivity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The stored value defaults to true, so on first run one simulated click flips the flag
        // from false to true and hides the password. A stored false leaves the layout's initial
        // state.
        if (SPUtils.getBoolean("fastcode_psw_hint", true, mActivity)) {
            show_password.performClick();
        }
        // Empty input and input that fails checkFastCodePsw each show a toast and keep the editor
        // open. Valid input is written to the native client, shown, and the display view replaces
        // the editor.
        mView.findViewById(R.id.fastcode_password_save).setOnClickListener(v -> {
            String password = fastcode_password_editor.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.please_input_fastcode);
            } else if (!LogicUtil.checkFastCodePsw(password)) {
                showToast(R.string.fastcode_length_limit);
            } else {
                hideSoftInput();
                fastcode_password.setText(password);
                mClientJNI.setFastCodePassword(password);
                passcode_view.setVisibility(View.VISIBLE);
                passcode_editor_view.setVisibility(View.GONE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        View tvMine = mView.findViewById(R.id.tv_mine);
        tvMine.setOnClickListener(eventListener);
        mView.findViewById(R.id.tv_help).setOnClickListener(eventListener);
        mView.findViewById(R.id.tv_setting).setOnClickListener(eventListener);
        mHostStatusImage = mView.findViewById(R.id.host_stauts);
        tv_header_account = mView.findViewById(R.id.tv_header_account);
        mListView = mView.findViewById(R.id.list);
        // Horizontal tab strip with scrolling turned off, so all tabs are laid out in place.
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
            false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        linSeverConnectStatus = mView.findViewById(R.id.lin_sever_connect_status);
        linSeverConnectStatus.setOnClickListener(eventListener);
        tv_loading = mView.findViewById(R.id.tv_loading);
        img_loading = mView.findViewById(R.id.img_loading);
        linLoading = mView.findViewById(R.id.lin_loading);
        loading = mView.findViewById(R.id.iv_loading);
        vMainContent = mView.findViewById(R.id.sl_main_content);
        linPluginsContent = mView.findViewById(R.id.lin_plugins);
        itemIcon = mView.findViewById(R.id.connect_plugin_img);
        itemName = mView.findViewById(R.id.tv_account_name);
        itemTime = mView.findViewById(R.id.l_connect_time);
        mView.findViewById(R.id.btnDisconnected).setOnClickListener(eventListener);
        // Customized builds that hide the help item hide tv_mine. INVISIBLE keeps its layout
        // space.
        if (Customization.getInstance().isCustomizable() && Customization.getInstance().isHideHelpItem()) {
            tvMine.setVisibility(View.INVISIBLE);
        }
        // The setup calls that follow rely on the views bound above; for example, uiChangeForLogin
        // writes to tv_header_account and mHostStatusImage.
        UUProManager.getInstance().initUUProConnectedPopup(getActivity(), this);
        showFirstUseGuide();
        handleRequest(mClientJNI);
        handleRiskControl(mView, mClientJNI);
        uiChangeForLogin();
        AccessPasswordUtil.resetPassword(getApplication().getApplicationContext());
        handleAutoLogin();
        // The flag defaults to true, so the contacts and call-log step runs only when the flag was
        // stored as false.
        if (!SPUtils.getBoolean("first_permission_checked", true, mActivity)) {
            presenter.remoteContactsAndCallLogs(mActivity);
        }
        collectInfo();
        applyAccountLogin();
        initWebSocket();
        RemoteBlackUtils.initAllRemoteBlackList();
        RpaOperationManager.getInstance().setOnRpaOperationListener(this);
        AccountSecurityManager.getInstance().setOnAccountSecurityListener(this);
        SensitiveAppProtectionUtils.init(getActivity());
        SensitiveProtectManager.getInstance().setOnSensitiveProtectListener(this);
        // Runs last, after beforeFrequency has been read, because the dialog copies that value
        // into currentFrequency.
        initPwdRefreshDialog();
    }

    private void initPwdRefreshDialog() {
        // Options 0 to 2 of AppConstant.refreshFrequency fill the top, first and second rows, and
        // the third row is hidden. onSelector receives the chosen type.
        passcodeRefreshDialog = new FixHeightBottomSheetDialog(getActivity());
        passcodeRefreshDialog.setTopText(getString(AppConstant.refreshFrequency[0]))
            .setFirstText(getString(AppConstant.refreshFrequency[1]))
            .setSecondText(getString(AppConstant.refreshFrequency[2]))
            .hideThirdView(true)
            .setOnSelectorListener(this);
        currentFrequency = beforeFrequency;
        passcodeRefreshDialog.setOnDismissListener(() -> showAlpha(false));
    }

    /**
     * 设置刷新频率文本
     * @param refreshFrequencyIndex 刷新频率
     */
    private void setRefreshFrequencyText(int refreshFrequencyIndex) {
        // The native frequency value is used as an array index, so it must fall within
        // AppConstant.refreshType or this throws.
        pwdRefreshType.setText(AppConstant.refreshType[refreshFrequencyIndex]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install-permission request is handled. Granting continues the pending upgrade
        // install, and any other result shows the permission tips.
        if (requestCode == DownloadUtils.REQUEST_INSTALL_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.upgradeInstallContinue(getActivity());
            } else {
                presenter.upgradeInstallPermissionTips(getActivity());
            }
        }
    }

    @Override
    protected void setStatusBar(View view) {
        // Makes the status bar translucent with zero alpha and no image view, then applies the
        // default bar mode.
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        setDefaultMode();
    }

    private void getAccountInfo() {
        // The name from the native config is preferred. ConfigUtils.getAccount is used only when
        // that name is empty.
        mAccount = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        if (TextUtils.isEmpty(mAccount)) {
            mAccount = ConfigUtils.getAccount();
        }
    }

    /**
     * 第一次使用界面处理
     */
    @Override
    protected void onReadFirstUseGide() {
        // Once the first-use guide has been read, the privacy check starts and the header label is
        // refreshed.
        queryPrivacy();
        refreshTopNetLabel();
    }

    private void queryPrivacy() {
        // With no account, no privacy query runs, so the permission check is not started from this
        // path.
        if (!TextUtils.isEmpty(mAccount)) {
            queryPrivacy(mAccount);
        }
    }

    private void queryPrivacy(String account) {
        if (presenter != null) {
            // Customized builds skip the privacy query and go straight to the permission check.
            // Nothing happens while the presenter is null.
            if (!Customization.getInstance().isCustomizable()) {
                presenter.queryPrivacy(account, getActivity());
            } else {
                // 定制版不提示隐私协议弹框
                presenter.checkPermission(mActivity, forbidBean);
            }
        }
    }

    @Override
    public void showPrivacyDialog(UserPolicy policy) {
        // Declining the updated policy finishes the host activity. Accepting records agreement for
        // mAccount and then starts the permission check.
        new UserPolicyUpdateDialog(getActivity()).setNegativeButton((dialog, which) -> {
            mActivity.finish();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).setPositiveButton((dialog, which) -> {
            agreePrivacy(mAccount);
            if (null != presenter) {
                presenter.checkPermission(mActivity, forbidBean);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).show(policy);
    }

    @Override
    public void notShowPrivacyDialog() {
        // The policy needs no confirmation, so the permission check starts immediately.
        if (null != presenter) {
            presenter.checkPermission(mActivity, forbidBean);
        }
    }

    private void agreePrivacy(String account) {
        if (presenter != null) {
            presenter.agreePrivacy(account, getActivity());
        }
    }

    @Override
    public void permissionCheckComplete() {
        // Clears the in-progress permission flag and then asks the application for its log
        // manager.
        isPermissionChecking = false;
        getApplication().getLogManager();
    }

    @Override
    public void doConnectUUPro() {
        // Connects to UUPro only when the manager reports support and a main handler is available
        // to drive the connection.
        if (UUProManager.getInstance().isSupportUUPro() && getMainHandler() != null) {
            UUProManager.getInstance().startConnectedUUPro(getMainHandler());
        }
    }

    @Override
    public void refreshTopNetLabel() {
        // Posted to the main handler so it can be called from any callback. The checks run in this
        // order: a connected UUPro wins, then supported input control, then the not-enabled
        // message.
        getMainHandler().post(() -> {
            ivMainHeaderArrow.setVisibility(View.INVISIBLE);
            String hint;
            if (BluetoothConnectUtils.isUUProConnected()) {
                hint = getString(R.string.label_login_allow_connect);
            } else if (InputAgentManager.isSupportControl(mActivity)) {
                hint =getString(R.string.label_login_allow_unconnect);
            } else {
                hint = getString(R.string.dialog_login_login_allow_unconnect);
            }
            tvAccountStatus.setText(hint);
        });
    }

    private void uiChangeForLogin() {
        // Reloads host info and points the privatization interceptor at its slapi URL before the
        // header is drawn.
        mHostInfo = ConfigUtils.getHostInfo();
        PrivatizationInterceptorImpl.getInstance().setPrivatizationUrl(mHostInfo.getSlapi());
        String account;
        // Domestic builds show the account formatted by UIUtils. Builds for abroad show the raw
        // nickname.
        if (!LoginUtils.isAboard()) {
            account = mHostInfo.getAccount();
        } else {
            account = mHostInfo.getNick();
        }
        tv_header_account.setText(getString(R.string.account_info, !LoginUtils.isAboard() ?
            UIUtils.formatAccount(account) : account));
        updateServiceIcon();
    }

    /**
     * 更新远控服务图标
     */
    private void updateServiceIcon() {
        // Logon status 1 loads the online service icon. Any other value loads the offline variant
        // of the same icon, with the same default.
        int status = mClientJNI.getLogonStatus();
        skinServerIconAdapter(status);
    }

    private void skinServerIconAdapter(int logonStatus) {
        if (1 == logonStatus) {//在线状态
            ImageLoadUtils.loadImage(mHostStatusImage, mHostInfo.getServiceIcon(),
                ImageLoadUtils.getDefaultServiceIcon());
        } else {//离线状态
            ImageLoadUtils.loadOfflineImage(mHostStatusImage, mHostInfo.getServiceIcon(),
                ImageLoadUtils.getDefaultServiceIcon());
        }
    }

    private void handleAutoLogin() {
        // The retry countdown starts here only when a network is active and the client is already
        // logged in. The fast code is refreshed in every case.
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            int status = mClientJNI.getLogonStatus();
            LogUtil.i("SunloginClient", "handleAutoLogin >>>>>>" + status);
            if (status == 1) {
                changeNetStatusDes(-1);
                int severConnectStatusVisibleTime = LoginStatusProvider.getInstance().getSeverConnectStatusVisibleTime();
                presenter.startRetryCountDown(false, mClientJNI, severConnectStatusVisibleTime, false);
            }
        }
        updateFastCode();
    }

    private void updateFastCode() {
        // Real values are shown only when a network is active and logon status is 1. Otherwise
        // dash placeholders replace both the code and the password.
        if (NetWorkUtil.hasActiveNet(getActivity()) && mClientJNI.getLogonStatus() == 1) {
            fastcode.setText(UIUtils.FormatFastcode(mClientJNI.getFastCode()));
            fastcode_password.setText(mClientJNI.getFastCodePassword());
        } else {
            fastcode.setText("--- --- ---");
            fastcode_password.setText("--- ---");
        }
    }


    private void collectInfo() {
        presenter.userCollectDelay(mActivity);
    }

    private void applyAccountLogin() {
        // Registers the Bluetooth receiver, then rebuilds the stored account entry, and then
        // prompts once for an access password if no custom one is saved.
        registerUUProListener();
        updateAccountInfo();
        if (!isShowSetPasswordDialog && TextUtils.isEmpty(AccessPasswordUtil.getCustomPassword(getActivity()))) {
            isShowSetPasswordDialog = true;
            showCustomDialog(FLAG_SET_ACCESS_PASSWORD, null, null);
        }
    }

    private void registerUUProListener() {
        UUProManager.getInstance().registerBluetoothStateReceiver(getActivity(), getMainHandler(), this);
    }

    private void unRegisterUUProListener() {
        UUProManager.getInstance().unregisterBluetoothStateReceiver(getActivity());
    }


    private void updateAccountInfo() {
        // Deletes every key code the account manager returns, then adds the current host's code
        // and fast code. An empty or null list skips straight to the add.
        ArrayList<String> keycodes = getAccountManager().getAllKeyCode();
        if (null != keycodes && keycodes.size() > 0) {
            for (String temp : keycodes) {
                getAccountManager().deleteAccountInfo(temp);
            }
        }
        getAccountManager().addAccountInfo(mHostInfo.getCode(), mHostInfo.getFastcode());
    }

    private void initWebSocket() {
        // A security disconnect message first reports the control info and payload through
        // SecurityControlUtils, then drops every active session.
        NotificationSocketUtils.getInstance().connectSocket();
        // 安全管控断开连接
        WebSocketManager.getInstance().attachSecurityDisconnectControl(s -> {
            SecurityControlUtils.reportDisconnectControl(mClientJNI, mControlInfo, s);
            disconnectAllPlugin();
        });
    }

    /**
     * 登录状态回调
     * @param status 登录状态
     * @param errorCode  登录状态码
     */
    @Override
    public void onLinkStatusChanged(final int status, final int errorCode) {

        LogUtil.i("SunloginClient", "onLoginStatusChanged >>>>>>" + status + "erroCode>>>>" + errorCode);
        // The fast code, status bar and service icon are refreshed for every status before the
        // branch logic runs.
        updateFastCode();
        refreshNetStatus(status, errorCode);
        updateServiceIcon();
        // Status 1 restarts the countdown using the visible time. Status 0 while a network is
        // active schedules a reconnect, and status 0 without a network schedules nothing here.
        if (status == 1) {
            if (!uploadConfig) {
                uploadConfig = true;
                CustomConfig.buildCustomConfig();
            }
            int severConnectStatusVisibleTime = LoginStatusProvider.getInstance().getSeverConnectStatusVisibleTime();
            presenter.startRetryCountDown(false,  mClientJNI, severConnectStatusVisibleTime, false);
        } else if (status == 0 &&
            NetWorkUtil.hasActiveNet(getActivity())) {
            // Example: errorCode 1220 sets isTooMuchLogin. If the UI is showing, a tip appears,
            // and the retry still starts with that flag set and the longer reconnect time the
            // provider returns for it.
            boolean isTooMuchLogin = (errorCode == 1220);
            int reConnectTime = LoginStatusProvider.getInstance().getReConnectTime(isTooMuchLogin);
            if (isTooMuchLogin && isUIShow) {
                showConfirmTips(null, getString(R.string.login_too_much_tips), -1, null, null);
            } else if (presenter.isNeedChangeToMacLogin(errorCode)) {
                showToast(LoginStatus.getLoginStatusRes(errorCode, true));
                mClientJNI.setFastCodePassword("");
                SPUtils.remove("FAST_CODE", getActivity());
                AccessPasswordUtil.removeCustomPassword(getActivity());
                LoginUtils.clearAutoLoginConfig(mClientJNI, this);
                LoginUtils.jumpLoginUiView(null, this, getLocalManager());
                return;
            }
            presenter.startRetryCountDown(isTooMuchLogin, mClientJNI, reConnectTime, true);
        }
    }

    private void refreshNetStatus(int status, int errorCode) {
        // The status bar is redrawn only when the status differs from the last one seen, so
        // repeated callbacks with the same value do nothing.
        if (mStatus != status) {
            mStatus = status;
            changeNetStatusDes(-1);
        }
    }

    @Override
    public void hideNetStatusDes(boolean isHide) {
        // INVISIBLE rather than GONE keeps the bar's layout space when it is hidden.
        linSeverConnectStatus.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onAvailable(Network network) {
        // The presenter handles the available network itself; this fragment only forwards it.
        presenter.redMiNetOnAvailable(network);
    }

    @Override
    public void onLost(Network network) {
        LogUtil.i("SunloginClient", "*** net onUnavailable ***");
        // Marks the network as lost and cancels any pending reconnect countdown before the UI
        // refresh is posted.
        presenter.isNetConnect(false);
        presenter.cancelRetryCountDown();
        getMainHandler().post(() -> {
            updateFastCode();
            changeNetStatusDes(-1);
        });
    }

    @Override
    public void reConnectCountDown(CharSequence showTime) {
        // Example: showTime "15" gives the localized sentence. The colored span starts at the
        // first occurrence of "15" in it and runs for two characters, and the loading icon
        // switches to the retry drawable.
        String text = getString(R.string.reconnect_count_down, showTime);
        int timeIndex = text.indexOf(String.valueOf(showTime));
        Spannable spannable = StringUtils.makeColorSpannable(text,
            timeIndex,
            timeIndex + showTime.length(), R.color.reconnect_count_down,
            ContextHolder.getContext());
        tv_loading.setText(spannable);
        img_loading.setBackgroundResource(R.drawable.net_connect_retry);
    }

    @Override
    public void changeNetStatusDes(int state) {
        // -1 表示取当前登录状态
        int logonStatus = state == -1 ? mClientJNI.getLogonStatus() : state;
        if (logonStatus != 1)
            hideNetStatusDes(false);
        changeNetStatusDes(mClientJNI, getActivity(), img_loading, tv_loading, state);
    }

    /**
     * 更新远程状态事件
     *
     * @param status 远程状态
     */
    @Override
    public void updatePluginEvent(PluginStatus status) {
        LogUtil.i("SunloginClient", "MainUIView.updatePluginEvent" + status);
        String pluginName = status.getPluginName();
        int startId = status.getIndex();
        // Status 1 means the session linked. Any other status is treated as the session ending.
        if (status.getStatus() == 1) {
            String pluginSession = mClientJNI.getPluginSession(startId);
            // Control info is kept only when the plugin session string is non-empty, so an empty
            // session keeps the previous mControlInfo.
            if (!TextUtils.isEmpty(pluginSession)) {
                mControlInfo = mClientJNI.getControlInfo(pluginSession);
            }
            RemotePluginInfoUtils.getInstance().putAccountWithPeerName(startId, pluginName);
            // The trial is checked once the session is linked to its controller.
            if (PluginName.PLUGIN_CAMERA.getName().equals(pluginName)) {
                PluginProbationClient.getInstance().startCameraPluginCheck();
            } else if (PluginName.PLUGIN_FILE.getName().equals(pluginName)) {
                PluginProbationClient.getInstance().startFilePluginCheck();
            }
            boolean autoSaveStatus = UIUtils.getSaveAutoStatus(getActivity());
            // Only desktop sessions record the login type, mark the desktop as connected, and
            // start action recording and sensitive-app protection.
            if (PluginName.PLUGIN_DESKTOP.getName().equals(pluginName)) {
                mLoginType = RemotePluginInfoUtils.getInstance().getControlLoginType(startId);
                isDesktopConnected = true;
                PowerManager powerManager = (PowerManager) getActivity().getSystemService
                    (Context.POWER_SERVICE);
                // The screen and lock service starts only when the screen is already off and
                // auto-save is enabled. A null PowerManager skips it.
                if (powerManager != null && !powerManager.isScreenOn() && autoSaveStatus) {
                    // 开启息屏/锁屏服务
                    ServiceManager.getInstance().startScreenAndLockService(getActivity());
                }
                presenter.startRecordUserAction(mActivity, startId);
                presenter.startSensitiveProtectAction(mActivity);
                PluginProbationClient.getInstance().startDesktopPluginCheck();
            }
        } else {
            // Peer info for the index is dropped for every plugin type before the type-specific
            // teardown.
            RemotePluginInfoUtils.getInstance().removeAccountPeerInfo(startId);
            if (PluginName.PLUGIN_CAMERA.getName().equals(pluginName)) {
                CameraCapture.getInstance().closeCamera();
            } else if (PluginName.PLUGIN_DESKTOP.getName().equals(pluginName)) {
                presenter.disconnectPlugin("", pluginName, startId, mClientJNI);
                // 关闭录屏
                presenter.stopRecordUserAction(mActivity);
                // 敏感应用保护
                presenter.stopSensitiveProtectAction(mActivity);
                // Ending a desktop session disconnects it, stops recording and protection, and
                // re-allows control on the native client.
                mClientJNI.isAllowedControl(true);
            } else if (PluginName.PLUGIN_SOUNDV1.getName().equals(pluginName) ||
                PluginName.PLUGIN_SOUND.getName().equals(pluginName)) {
                presenter.disconnectPlugin("", pluginName, startId, mClientJNI);
                AudioCaptureManager.getInstance().stopAudioCapture();
            }
        }
    }

    @Override
    public void showRpaPlugin(RpaExecuteBean currentRpaScriptName) {
        // The bean is always replaced and the count reset to 1. The list rebuild and the floating
        // window happen only on the first call while the RPA entry is hidden.
        mCurrentRpaExecuteBean = currentRpaScriptName;
        if (!isShowRpaPlugin) {
            isShowRpaPlugin = true;
            notifyConnectedList(false);
            getMainHandler().post(() ->
                RpaCommonManager.getInstance().initRpaFloatWindowManager(getActivity(), this,
                    mCurrentRpaExecuteBean));
        }
        setRpaOperationExecuteNum(1);
    }

    @Override
    public void hideRpaPlugin() {
        // Clears the executing operation id, rebuilds the list without the RPA entry, and closes
        // the RPA disconnect dialog only if that dialog is the one showing.
        RpaOperationManager.getInstance().resetExecutingRpaOperationId();
        isShowRpaPlugin = false;
        notifyConnectedList(true);
        getMainHandler().post(() -> {
            if (mCurrentDialogFlag == FLAG_RPA_PLUGIN_DISCONNECT) {
                dismissCustomDialog();
            }
            RpaCommonManager.getInstance().hideRpaFloatWindow();
        });
    }
    /**
     * 正执行远程任务时，需要在列表中展示平台信息
     * @param isRemove 是否移除
     */
    private void notifyConnectedList(boolean isRemove) {
        // Passes a copy because updateConnectedList adds to or removes from its argument and
        // clears mControllerList before copying the argument in. When the adapter has no items,
        // nothing is rebuilt.
        getMainHandler().post(() -> {
            if (adapter != null) {
                List<ConnectItem> list = adapter.getDatas();
                if (null != list && list.size() > 0) {
                    updateConnectedList(new ArrayList<>(list), isRemove);
                }
            }
        });
    }

    @Override
    public void setRpaOperationExecuteNum(int executeNum) {
        // The label always updates. The floating window count is updated only while the RPA entry
        // is shown.
        getMainHandler().post(() -> {
            tvRpaExecuteNum.setText(getString(R.string.str_plugin_item_rpa_execute_num, executeNum));
            if (isShowRpaPlugin) {
                RpaCommonManager.getInstance().setRpaFloatWindowExecuteNum(executeNum);
            }
        });
    }

    /**
     * 更新远程队列事件
     *
     * @param list 列表
     * @param isRemove 是否选中第一项
     */
    @Override
    public void updateConnectedList(List<ConnectItem> list, boolean isRemove) {
        // While RPA is shown, a synthetic "rpa" entry with empty IP and release time is appended
        // to the end. Otherwise any RPA entries are removed from the passed list.
        if (isShowRpaPlugin) {
            ConnectItem connectItem = new ConnectItem();
            connectItem.setPlugin("rpa");
            connectItem.setReleaseIP("");
            connectItem.setReleaseTime("");
            list.add(connectItem);
        }else {//移除rpa远控插件
            for (int i = 0; i < list.size(); i++) {
                ConnectItem item = list.get(i);
                if (item != null && PluginName.PLUGIN_LOCAL_RPA.getName().equalsIgnoreCase(item.getPlugin())) {
                    list.remove(item);
                }
            }
        }
        // The contents are replaced in place, keeping the same list instance the adapter holds.
        mControllerList.clear();
        mControllerList.addAll(list);
        // Before initView binds the list view, the data is stored but nothing is drawn or
        // selected.
        if (mListView == null) return;
        //显示时间控件
        linPluginsContent.setVisibility((mControllerList.size() > 0) ? View.VISIBLE : View.GONE);
        mListView.setVisibility((this.mControllerList.size() > 1) ? View.VISIBLE : View.GONE);
        //唤醒
        getActivity().sendBroadcast(new Intent("com.brivatia.sunlogin.service.wake").setPackage(getActivity().getPackageName()));
        isWakeToRelease = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is created lazily on the first update with mControllerList as its data.
            adapter = new PluginItemAdapter(getActivity(), R.layout.item_plugins_tab, mControllerList);
            adapter.setOnItemClickListener(this);
            mListView.setAdapter(adapter);
        }
        //设置第一个列表选中状态
        if (isRemove && mControllerList != null && mControllerList.size() > 0) {
            currentPluginPosition = 0;
            updatePluginInfo(mControllerList.get(0));
            adapter.updateViewSelected(0);
        }
    }

    @Override
    public void onPluginItemClick(ConnectItem item, int position) {
        // Redraws the tab highlights, then records the clicked index so the disconnect button acts
        // on this session.
        adapter.notifyDataSetChanged();
        currentPluginPosition = position;
        updatePluginInfo(item);
    }

    /**
     * 更新对应远程插件信息
     * @param item 当前远程插件信息
     */
    private void updatePluginInfo(ConnectItem item) {
        LogUtil.i("SunloginClient", "ConnectItem>>>>>>>>>index: " + item.getIndex());
        // The RPA entry shows the operation name, or a generic title when there is none, with an
        // Android icon and the execute count instead of the connection timer.
        if (!TextUtils.isEmpty(item.getPlugin()) &&
                PluginName.PLUGIN_LOCAL_RPA.getName().equalsIgnoreCase(item.getPlugin())) {
            //rpa远程插件信息显示
            if (mCurrentRpaExecuteBean != null && !TextUtils.isEmpty(mCurrentRpaExecuteBean.getRpaOperationName())) {
                itemName.setText(getString(R.string.str_plugin_item_rpa_title,
                        mCurrentRpaExecuteBean.getRpaOperationName()));
            }else {
                itemName.setText(getString(R.string.str_plugin_item_rpa_normal_title));
            }
            itemIcon.setImageResource(R.drawable.icon_list_logo_android);
            itemTime.setVisibility(View.GONE);
            tvRpaExecuteNum.setVisibility(View.VISIBLE);
        }else {//其他远程插件信息显示
            // Other sessions look up platform and peer name by session index. The peer name falls
            // back to the local account, or to the unknown-name string when that is empty.
            String platformInfo = RemotePluginInfoUtils.getInstance()
                .getControlPlatformInfo(item.getIndex());
            String defaultName = !TextUtils.isEmpty(ConfigUtils.getAccount()) ? ConfigUtils.getAccount() : getString(R.string.unknow_name);
            String peerName = RemotePluginInfoUtils.getInstance().getControlPeerName(item.getIndex(), defaultName);
            int nameId;
            nameId = presenter.getPluginId(item.getPlugin());
            itemName.setText(getString(R.string.plugin_item_name, peerName, getString(nameId)));
            itemIcon.setImageResource(OsIconUtil.gePlatformResource(platformInfo));
            tvRpaExecuteNum.setVisibility(View.GONE);
            itemTime.setVisibility(View.VISIBLE);
            // The timer counts from the session's release time.
            itemTime.setStartTime(item.getReleaseTime());
        }
    }

    /**
     * 每次退出远控后,刷新快速连接密码
     */
    @Override
    public void refreshFastCodePassword() {
        getMainHandler().post(() -> {
            // A new random password is generated only when the refresh frequency index is 2 and a
            // desktop session had connected. Clearing isDesktopConnected limits this to once per
            // session.
            if (2 ==
                mClientJNI.getRefreshPasswordFrequency() && isDesktopConnected) {
                isDesktopConnected = false;
                mClientJNI.setFastCodePassword(UIUtils.generateRandomFastCodePassword());
                fastcode_password.setText(mClientJNI.getFastCodePassword());
            }
        });
    }

    /**
     * 更新远程队列事件，最后一个远程连接退出
     */
    @Override
    public void hideList() {
        LogUtil.i(TAG, "hideList>>>>>");
        if (mListView == null) return;
        // Nothing is done unless the detail panel is visible.
        if (linPluginsContent.getVisibility() == View.VISIBLE) {
            //最后一个退出后，显示rpa插件
            if (mControllerList != null && mControllerList.size() > 0) {
                // Without RPA, the whole list is cleared and the panel hidden. With RPA, only
                // non-RPA entries are removed and the first remaining entry is selected.
                if (!isShowRpaPlugin) {
                    mControllerList.clear();
                    linPluginsContent.setVisibility(View.INVISIBLE);
                }else {//根据id筛选rpa远程
                    // Walks from the end so removing an entry does not shift indexes that are
                    // still to be visited.
                    for (int i = mControllerList.size() - 1; i >= 0; i--) {
                        ConnectItem item = mControllerList.get(i);
                        if (item != null && !PluginName.PLUGIN_LOCAL_RPA.getName().
                                equalsIgnoreCase(item.getPlugin())) {
                            mControllerList.remove(item);
                        }
                    }
                    if (mListView != null) {
                        mListView.setVisibility((mControllerList.size() > 1) ? View.VISIBLE : View.GONE);
                    }
                    if (null != mControllerList && mControllerList.size() > 0) {
                        currentPluginPosition = 0;
                        updatePluginInfo(mControllerList.get(0));
                        adapter.updateViewSelected(0);
                    }
                }
            } else {
                // An already-empty list just hides the panel.
                linPluginsContent.setVisibility(View.INVISIBLE);
            }
            adapter.notifyDataSetChanged();
            //移除后，清除时间
            itemTime.setStopTime();
            if (isWakeToRelease) {
                getActivity().sendBroadcast(new Intent("com.brivatia.sunlogin.service.releaselock").setPackage(getActivity().getPackageName()));
                isWakeToRelease = false;
            }

            stopUUProMerger();
        }
    }

    @Override
    public void highRiskWarm() {
        // With known control info, remote control is suspended and a request dialog names the
        // peer, using the app name when peer_name is missing.
        if (!TextUtils.isEmpty(mControlInfo)) {
            //远控请求中断开连接
            mClientJNI.setSupportControl(false);
            String peerName = JSONUtils.getJSONStringInfo(mControlInfo, "peer_name");
            AccountSecurityManager.getInstance().showRemoteRequestDialog(getActivity(),
                TextUtils.isEmpty(peerName) ? getString(R.string.app_name) : peerName,
                mLoginType == 1 ?
                    getString(R.string.str_fastcode_with_pw_remote_request_tip) :
                    getString(R.string.str_host_list_remote_request_tip), false,
                getString(R.string.str_immediate_interruption), false, v -> {
                    // Interrupting drops every session. The other callback releases the security
                    // manager and re-enables control.
                    immediateDisconnect();
                }, null, v -> {
                    AccountSecurityManager.getInstance().release();
                    mClientJNI.setSupportControl(true);
                });
            // Sets the dialog status to 4 and starts a countdown of 5 on the security manager,
            // passing the native client.
            AccountSecurityManager.getInstance().setRemoteRequestDialogStatus(4);
            AccountSecurityManager.getInstance().countDownRequest(getActivity(),
                5, mClientJNI, true);
        } else moveTaskToBack();
    }

    private void immediateDisconnect() {
        disconnectAllPlugin();
    }

    @Override
    public void moveTaskToBack() {
        // Clears the cached security data, then moves the task to the back after 1000 ms on the
        // main handler.
        AccountSecurityCacheUtils.clearCacheData();
        //延时移动到后台
        getMainHandler().postDelayed(() -> getActivity().moveTaskToBack(true), 1000);
    }

    /**
     * 开始录屏回调
     */
    @Override
    public void onStartCapture() {
        if (!TextUtils.isEmpty(mControlInfo)) {
            // A capture start with a client id not yet requested clears the cache and fetches that
            // client's security info. Any other case moves the task to the back.
            String clientId = JSONUtils.parseJsonString(mControlInfo, "clientid");
            if (!TextUtils.isEmpty(clientId) && !AccountSecurityCacheUtils.isRequestAccountSecurity(clientId)) {
                AccountSecurityCacheUtils.clearCacheData();
                AccountSecurityManager.getInstance().getAccountSecurityInfo(clientId,
                    true);
            } else moveTaskToBack();
        } else moveTaskToBack();
    }

    /**
     * 停止录屏回调
     */
    @Override
    public void onStopCapture() {

    }

    /**
     * Camera错误回调
     *
     * @param error 错误码
     */
    @Override
    public void onCameraError(int error) {
        LogUtil.i("SunloginClient", "MainUiView camera error:" + error);
        // Every camera session is disconnected. The copy-on-write iterator is a snapshot, so
        // removals inside disconnectedPluginItem do not disturb the loop.
        if (mControllerList != null) {
            for (ConnectItem item : mControllerList) {
                if (PluginName.PLUGIN_CAMERA.getName().equals(item.getPlugin())) {
                    disconnectedPluginItem(item);
                }
            }
        }
    }

    private void disconnectedPluginItem(ConnectItem item) {
        // The adapter is used without a null check, so this must only run after
        // updateConnectedList has created it.
        presenter.disconnectPlugin(item, mClientJNI);
        mControllerList.remove(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新远控状态
     */
    private void updateRemoteModel(int controlType) {
        // The presenter turns the requested type into the current mode; -1 is passed when no
        // specific type is forced.
        currentControlType = presenter.queryControlType(controlType);
        // Modes 1 and 3 share the type3 text, 2 shows type2, 4 shows type4 and reveals the UUPro
        // button, 5 shows type1, and 6 shows the unable state. Any other code leaves the views as
        // they were.
        switch (currentControlType) {
            case 1:
            case 3:
                tvRemoteLabel.setText(R.string.main_remote_able_label);
                tvToRemote.setText(R.string.main_to_able_remote);
                // The text color depends on whether the skin is "default" or another skin.
                tvToRemote.setTextColor(mActivity.getResources().getColor(SkinManagerUtils.getSkin().equals(
                    "default") ? R.color.skin_text_color_dark : R.color.skin_text_color_dark_game));
                tvRemoteToUupro.setVisibility(View.GONE);
                tvRemoteName.setText(getString(R.string.main_remote_fun,
                    getString(R.string.remote_type3)));
                break;
            case 2:
                tvRemoteLabel.setText(R.string.main_remote_able_label);
                tvToRemote.setText(R.string.main_to_able_remote);
                tvToRemote.setTextColor(mActivity.getResources().getColor(SkinManagerUtils.getSkin().equals(
                    "default") ? R.color.skin_text_color_dark : R.color.skin_text_color_dark_game));
                tvRemoteToUupro.setVisibility(View.GONE);
                tvRemoteName.setText(getString(R.string.main_remote_fun,
                    getString(R.string.remote_type2)));
                break;
            case 4:
                tvRemoteLabel.setText(R.string.main_remote_able_label);
                tvToRemote.setText(R.string.main_to_able_remote);
                tvToRemote.setTextColor(mActivity.getResources().getColor(SkinManagerUtils.getSkin().equals(
                    "default") ? R.color.skin_text_color_dark : R.color.skin_text_color_dark_game));
                tvRemoteToUupro.setVisibility(View.VISIBLE);
                tvRemoteName.setText(getString(R.string.main_remote_fun,
                    getString(R.string.remote_type4)));
                break;
            case 5:
                tvRemoteLabel.setText(R.string.main_remote_able_label);
                tvToRemote.setText(R.string.main_to_able_remote);
                tvToRemote.setTextColor(mActivity.getResources().getColor(SkinManagerUtils.getSkin().equals(
                        "default") ? R.color.skin_text_color_dark : R.color.skin_text_color_dark_game));
                tvRemoteToUupro.setVisibility(View.GONE);
                tvRemoteName.setText(getString(R.string.main_remote_fun,
                    getString(R.string.remote_type1)));
                break;
            case 6:
                tvRemoteLabel.setText(R.string.main_remote_unable_label);
                tvToRemote.setText(R.string.main_to_unable_remote);
                tvToRemote.setTextColor(mActivity.getResources().getColor(R.color.button_color_6_1));
                tvRemoteToUupro.setVisibility(View.GONE);
                tvRemoteName.setText(R.string.main_remote_fun_unable);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the UI visible before refreshing, so link callbacks from now on may show the
        // too-many-logins tip.
        isUIShow = true;
        // Returning from the permission page dismisses the background-permission dialog left open
        // before leaving.
        if (isToBackgroundAlertSetting) {
            dismissCustomDialog();
            isToBackgroundAlertSetting = false;
        }
        updateRemoteModel(-1);
        refreshTopNetLabel();
        //更新刷新频率
        int refreshFrequency = mClientJNI.getRefreshPasswordFrequency();
        if (beforeFrequency != refreshFrequency) {
            setRefreshFrequencyText(refreshFrequency);
            beforeFrequency = refreshFrequency;
        }
        RiskNoticeManager.getInstance().onBackApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isUIShow = false;
    }

    @Override
    public Flowable<Boolean> notificationPermissionCheck(Activity activity) {
        // Enabled notifications emit true at once. Otherwise the dialog's callback emits true and
        // completes, unless the subscriber has already cancelled.
        if (NotificationManagerUtils.isNotificationEnabled(activity)) {
            return Flowable.just(true);
        } else {//通知栏权限提示
            return Flowable.create(e -> {
                showCustomDialog(FLAG_NOTIFICATION, null, v -> {
                    if (!e.isCancelled()) {
                        e.onNext(true);
                        e.onComplete();
                    }
                });
            }, BackpressureStrategy.BUFFER);
        }

    }

    @Override
    public Flowable<Boolean> backgroundPermissionCheck(Activity activity) {
        // Any status other than denied passes immediately. Confirming the dialog marks the
        // settings trip so onResume can clean up, and the dialog's callback emits true and
        // completes.
        if (AppOpsPermissionUtils.getBackgroundStartPermissionStatus(activity) != AppOpsPermissionUtils.STATUS_DENIED) {
            return Flowable.just(true);
        } else {//后台设置权限提示
            return Flowable.create(e -> {
                showCustomDialog(FLAG_BACKGROUND_PERMISSION,
                    new ICustomDialogListenerWrapper() {
                    @Override
                    public void onConfirm() {
                        isToBackgroundAlertSetting = true;
                        AppOpsPermissionUtils.toPermissionSetting(getActivity());
                    }
                }, v -> {
                    if (!e.isCancelled()) {
                        e.onNext(true);
                        e.onComplete();
                    }
                });
            }, BackpressureStrategy.BUFFER);
        }

    }

    @Override
    public MainUIPresenter createPresenter() {
        // Supplies the presenter instance that the view's presenter field uses.
        return new MainUIPresenter();
    }

    @Override
    public boolean onBackPressed() {
        // An open refresh sheet is closed first. Otherwise the exit confirmation is shown, and the
        // key is always consumed.
        if (passcodeRefreshDialog != null && passcodeRefreshDialog.isShowing()) {
            passcodeRefreshDialog.dismiss();
        } else {
            showDialog(DIALOG_ID_POSITIVE_NEGATIVE, null);
        }
        return true;
    }

    @Override
    public void onLoginStatusChange(boolean loginSuccess) {

    }
    @Override
    public void onTimeOut() {
        // Shows the request-timeout toast when the loading dialog reports its timeout.
        showToast(R.string.request_time_out);
    }

    @Override
    public void onNetReConnect(Network network) {
        // Posted to the main handler so the fast code and status bar refresh on the UI thread.
        getMainHandler().post(() -> {
            updateFastCode();
            changeNetStatusDes(-1);
        });
    }

    private void stopUUProMerger() {
        // The looper is stopped only if the static flag says it was started, and the flag is then
        // reset.
        if (BluetoothOperationUtil.isStartLooper) {
            BluetoothOperationUtil.stopLooperRequest();
            BluetoothOperationUtil.isStartLooper = false;
        }
    }

    @Override
    public void onDestroy() {
        // Sessions are dropped first, then dialogs, RPA records and the floating window are
        // removed, and finally the listeners registered in onCreate and initView are taken off.
        super.onDestroy();
        LogUtil.i(TAG, " >>>> onDestroy");
        disconnectAllPlugin();
        if (null != passcodeRefreshDialog && passcodeRefreshDialog.isShowing()) {
            passcodeRefreshDialog.dismiss();
        }
        RiskNoticeManager.getInstance().dismissDialog();
        //清除rpa远程任务执行记录
        RpaOperationManager.getInstance().removeRpaMessage();
        //任务执行悬浮窗
        RpaCommonManager.getInstance().removeRpaFloatWindow();
        stopUUProMerger();
        if (mClientJNI != null) {
            presenter.removeListener(mClientJNI);
        }
        PluginProbationClient.getInstance().stopPluginSync();
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
        LoginStatusProvider.getInstance().removeLoginStatusListener(this);
        presenter.cancelDisposable();
        SecurityControlUtils.dispose();
        RemoteBlackUtils.release();
        SensitiveAppProtectionUtils.release();
        SensitiveLogUtils.dispose();
        getApplication().getNetworkCallback().removeListener(this);
        unRegisterUUProListener();
    }

    /**
     * 锁屏时断开所有的连接
     */
    @Override
    public void onLogout() {
        // Drops every active session.
        disconnectAllPlugin();
    }

    private void disconnectAllPlugin() {
        // An empty list skips everything, including the input-method restore. Otherwise each
        // session is disconnected, the input method restored, and the adapter notified on the main
        // handler.
        if (mControllerList != null && mControllerList.size() > 0) {
            for (ConnectItem item : mControllerList) {
                presenter.disconnectPlugin(item, mClientJNI);
            }
            ImeUtils.restoreInputMethod(getActivity(), RootTools.isRootAvailable());
            mControllerList.clear();
            if (adapter != null) {
                getMainHandler().post(() -> adapter.notifyDataSetChanged());
            }
        }
    }


    @Override
    public void applyLoadingStatus(boolean isLoading) {
        showLoadingView(isLoading);
        // The main content is hidden while loading and shown when loading ends.
        vMainContent.setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
    }


    private void showLoadingView(boolean isLoading) {
        // The loader's background must be an AnimationDrawable for this cast. The isRunning checks
        // make repeated calls harmless.
        AnimationDrawable mLoadingAnimation = (AnimationDrawable) loading.getBackground();
        if (isLoading) {
            linLoading.setVisibility(View.VISIBLE);
            if (!mLoadingAnimation.isRunning()) mLoadingAnimation.start();
        } else {
            if (mLoadingAnimation.isRunning()) mLoadingAnimation.stop();
            linLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 敏感应用保护
     * @param applicationName 应用名称
     */
    @Override
    public void sensitiveProtect(String applicationName) {
        if (getMainHandler() != null) {
            getMainHandler().post(() -> {
                //敏感应用
                if (mLoginType == 1 &&
                        SensitiveAppProtectionUtils.triggerSensitiveApp(getActivity(), applicationName)) {
                    // Strategy 2 disconnects before the dialog even shows. The dialog's interrupt
                    // also disconnects, and dismissing releases protection and re-enables control.
                    if (2 ==
                            SensitiveAppProtectionUtils.getProtectionStrategy(getActivity())) {
                        immediateDisconnect();
                    }
                    SensitiveAppProtectionUtils.protectApp(getActivity(), applicationName, false,
                        mClientJNI, (dialog, which) -> {
                        immediateDisconnect();
                        StatisticUtil.sendSensorEvent("\u89e6\u53d1\u654f\u611f\u5e94\u7528\u63d0\u9192\u5f39\u5c42",
                                "\u89e6\u53d1\u654f\u611f\u5e94\u7528\u63d0\u9192\u5f39\u5c42_\u4e2d\u65ad\u64cd\u4f5c",
                                "\u7acb\u5373\u4e2d\u65ad");
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, dialog -> {
                        SensitiveAppProtectionUtils.release();
                        mClientJNI.setSupportControl(true);
                    });
                    //上报敏感应用操作日志
                    SensitiveLogUtils.requestSensitiveLog(mClientJNI, mControlInfo, applicationName,
                        false, mLoginType);
                } else {
                    //可疑应用
                    if (SensitiveAppProtectionUtils.triggerSuspiciousApp(getActivity(),
                        applicationName)) {
                        // The suspicious path disconnects up front only for the
                        // disconnect-and-notify type. Its dismiss re-enables control and cancels
                        // the protection notification.
                        if (SensitiveAppProtectionUtils.isDisconnectAndNotifyType()) {
                            immediateDisconnect();
                        }
                        SensitiveAppProtectionUtils.protectApp(getActivity(), applicationName,
                            true, mClientJNI,
                            (dialog, which) -> {
                                immediateDisconnect();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }, dialog -> {
                                mClientJNI.setSupportControl(true);
                                NotificationManagerUtils.cancelNotificationManager(getActivity(),
                                    SensitiveAppProtectionUtils.NOTIFY_ID);
                            });
                        //上报可疑应用操作日志
                        SensitiveLogUtils.requestSensitiveLog(mClientJNI, mControlInfo,
                            applicationName, true, mLoginType);
                    }
                }
            });
        }
    }

    private void showUUProBluetoothDisDialog() {
        // Confirming tries to turn Bluetooth on through the host activity.
        showCustomDialog(FLAG_BLUETOOTH_DISCONNECT, new ICustomDialogListenerWrapper() {
            @Override
            public void onConfirm() {
                BluetoothConnectUtils.openBluetooth(mActivity);
            }
        }, null);
    }

    @Override
    public void showUUProUpgradeDialog(UUProUpgradeInfo upgradeInfo) {
        // Delegates to DfuUpgradeUtils, passing this fragment as its host.
        DfuUpgradeUtils.showUUProUpgradeDialog(getActivity(), this, upgradeInfo);
    }

    @Override
    public void onBluetoothStateOff() {
        // Bluetooth turning off refreshes the header and lets the presenter pick the mode again
        // from -1.
        refreshTopNetLabel();
        //更新远控状态
        updateRemoteModel(-1);
    }

    @Override
    public void onUUProConnected() {
        // Passing 4 selects the UUPro mode and its button, and then the presenter checks for a
        // device upgrade.
        refreshTopNetLabel();
        //更新远控状态
        updateRemoteModel(4);
        presenter.checkUUProUpgrade(mActivity);
    }

    @Override
    public void onUUProConnectFail(int statusCode) {
        refreshTopNetLabel();
        // Status 103 shows the bluetooth-closed message. Other failure codes only refresh the
        // label.
        if (103 == statusCode) {
            showDialogConfirm(R.string.uupro_connect_error_bluetooth_close);
        }
    }

    @Override
    public void onUUProDisConnected(int statusCode) {
        // The Bluetooth dialog appears only when BLE is disabled. Codes 8 and 22 add a disconnect
        // toast, and every disconnect is sent to analytics.
        if (!BluetoothConnectUtils.isBleEnable()) {
            showUUProBluetoothDisDialog();
        }
        refreshTopNetLabel();
        //更新远控状态
        updateRemoteModel(-1);
        if (statusCode == 8 ||
            statusCode == 22) {
            showToast(getString(R.string.uupro_disconnect_error_tip));
        }
        StatisticUtil.sendSensorEvent("\u6211\u7684_UUPro", "uupro_\u65ad\u5f00");
    }

    @Override
    public void onSelector(int type) {
        // The chosen option index becomes the new frequency. The native client is written only
        // when it differs, and both fields end equal.
        currentFrequency = type;
        setRefreshFrequencyText(currentFrequency);
        if (beforeFrequency != currentFrequency) mClientJNI.setRefreshPasswordFrequency(currentFrequency);
        beforeFrequency = currentFrequency;
    }
}
