package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.callback.NetworkCallbackImpl;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.interfaces.INetChanged;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.manager.SensitiveProtectManager;
import com.brivatia.sunlogin.manager.VersionForbidManager;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BrandUtils;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.ReceiverManager;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.UserActionRecorderClient;
import com.brivatia.sunlogin.util.ble.DfuUpgradeUtils;
import com.brivatia.sunlogin.util.db.CollectionsSqlClient;
import com.brivatia.sunlogin.wrapper.DfuUpdateProcessWrapper;
import com.brivatia.sunlogin.wrapper.VersionUpgradeWrapper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Description 主界面逻辑: 远程插件列表与事件、登录状态倒计时、权限与隐私检查、版本与UUPro升级、
 * 用户行为录制与敏感应用保护。
 * <p>
 * Every view call goes through getView() and is skipped once the view is detached. Timed work
 * (countdowns, delays) runs on the main-thread scheduler so it follows the main looper, and every
 * subscription is kept in the disposable list so that cancelDisposable stops it.
 */
public class MainUIPresenter extends MainUIContract.Presenter<MainUIContract.IMainUIView> {

    private static final String TAG = "MainUIPresenter";

    /**
     * Delay before the user-info collection runs, so it does not compete with the main screen
     * start-up.
     */
    private static final long USER_COLLECT_DELAY_SECONDS = 3;

    /**
     * Redmi K50 reports a network as available before traffic passes; the view is told this much
     * later there.
     */
    private static final long REDMI_NET_AVAILABLE_DELAY_MILLIS = 2000;

    /**
     * Control types as used by MainUIView.updateRemoteModel: 1 root, 2 samsung, 3 system,
     * 4 uupro bluetooth, 5 accessibility, 6 remote control not available.
     */
    private static final int CONTROL_TYPE_UUPRO = 4;
    private static final int CONTROL_TYPE_UNABLE = 6;
    private static final int CONTROL_TYPE_UNSET = 170;

    /**
     * Refresh frequency index of "once a day" (see AppConstant.refreshFrequency).
     */
    private static final int REFRESH_FREQUENCY_DAILY = 1;

    private final MainUIContract.IMainUIModel mModel = new MainUIModel();

    /**
     * Last network state reported through isNetConnect / redMiNetOnAvailable.
     */
    private boolean isNetConnect = true;

    /**
     * The one running countdown: either the reconnect countdown or the delay that hides the online
     * status row. A new countdown replaces the old one.
     */
    private Disposable mRetryCountDownDisposable;

    private VersionUpgradeManager mUpgradeManager;
    private VersionForbidManager mForbidManager;
    /**
     * Path of the last downloaded installer, for the install step after request 2010.
     */
    private String mApkDownloadPath;

    // ------------------------------------------------------------------ remote plugins

    @Override
    void disconnectPlugin(String releaseIP, String plugin, int index, RemoteClientJNI mClientJNI) {
        if (mClientJNI == null) {
            return;
        }
        int result = mClientJNI.disconnectPlugin(releaseIP == null ? "" : releaseIP, plugin, index);
        LogUtil.i("SunloginClient", "[" + TAG + "] disconnectPlugin plugin=" + plugin + " index=" + index
                + " result=" + result);
    }

    @Override
    void disconnectPlugin(ConnectItem item, RemoteClientJNI mClientJNI) {
        if (item == null) {
            return;
        }
        disconnectPlugin(item.getReleaseIP(), item.getPlugin(), item.getIndex(), mClientJNI);
    }

    /**
     * Subscribes to the control list (read once now, then every change) and to plugin start/stop
     * events. A non-empty list is shown with its first item selected. An empty list means the last
     * remote session ended: the list is hidden and the view may refresh the fast-code password.
     */
    @Override
    void initRemoteClientPlugin(RemoteClientJNI mClientJNI) {
        if (mClientJNI == null) {
            return;
        }
        Disposable activeList = mModel.getActiveControlListener(mClientJNI)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleControlList,
                        throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] active control list error " + throwable.getMessage()));
        getDisposableList().add(activeList);

        Disposable controlList = mModel.getControlListener(mClientJNI)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleControlList,
                        throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] control list error " + throwable.getMessage()));
        getDisposableList().add(controlList);

        Disposable pluginEvent = mModel.getPluginEvent(mClientJNI)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pluginStatus -> {
                    if (getView() != null) {
                        getView().updatePluginEvent(pluginStatus);
                    }
                }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] plugin event error " + throwable.getMessage()));
        getDisposableList().add(pluginEvent);
    }

    private void handleControlList(List<ConnectItem> list) {
        if (getView() == null) {
            return;
        }
        LogUtil.i("SunloginClient", "[" + TAG + "] control list size " + (list == null ? 0 : list.size()));
        if (list == null || list.isEmpty()) {
            getView().hideList();
            // 每次退出远控后, 刷新快速连接密码
            getView().refreshFastCodePassword();
        } else {
            getView().updateConnectedList(list, true);
        }
    }

    @Override
    int getPluginId(String pluginName) {
        // Same labels as the tab adapter; names not listed, such as the sound plugins, use the
        // desktop label.
        int pluginId = R.string.plugin_item_tab_desktop;
        if (PluginName.PLUGIN_CAMERA.getName().equals(pluginName)) {
            pluginId = R.string.plugin_item_tab_camera;
        } else if (PluginName.PLUGIN_FILE.getName().equals(pluginName)) {
            pluginId = R.string.plugin_item_tab_file;
        } else if (PluginName.PLUGIN_SCREENSHOT.getName().equals(pluginName)) {
            pluginId = R.string.plugin_item_tab_forth;
        } else if (PluginName.PLUGIN_LOCAL_RPA.getName().equalsIgnoreCase(pluginName)) {
            pluginId = R.string.str_plugin_item_tab_rpa;
        }
        return pluginId;
    }

    @Override
    void removeListener(RemoteClientJNI mClientJNI) {
        if (mClientJNI != null) {
            mModel.removeListener(mClientJNI);
        }
    }

    /**
     * Registers the view for network changes (the view removes itself in onDestroy) and records
     * whether a network is up now.
     */
    @Override
    void initRemoteClient(RemoteClientJNI mClientJNI) {
        MainUIContract.IMainUIView view = getView();
        if (view instanceof INetChanged) {
            NetworkCallbackImpl.getInstance().addListener((INetChanged) view);
        }
        Context context = ContextHolder.getContext();
        if (context != null) {
            isNetConnect(NetWorkUtil.hasActiveNet(context));
        }
        if (mClientJNI != null) {
            LogUtil.i("SunloginClient", "[" + TAG + "] initRemoteClient logon status " + mClientJNI.getLogonStatus()
                    + " net " + isNetConnect);
        }
    }

    /**
     * With the "once a day" refresh frequency the fast-code password is replaced by a new random
     * one on the first main screen of each day. The "after every session" frequency is handled by
     * the view when the last session ends (see handleControlList).
     */
    @Override
    void refreshFastCodePassword(RemoteClientJNI mClientJNI, Context context) {
        if (mClientJNI == null || context == null) {
            return;
        }
        if (mClientJNI.getRefreshPasswordFrequency() != REFRESH_FREQUENCY_DAILY) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String lastRefreshDay = SPUtils.getString(SPCode.SP_DATE, "", context);
        if (!today.equals(lastRefreshDay)) {
            mClientJNI.setFastCodePassword(UIUtils.generateRandomFastCodePassword());
            SPUtils.putString(SPCode.SP_DATE, today, context);
            LogUtil.i("SunloginClient", "[" + TAG + "] fast code password refreshed for " + today);
        }
    }

    // ------------------------------------------------------------------ login status

    @Override
    void isNetConnect(boolean connectState) {
        isNetConnect = connectState;
        if (!connectState) {
            cancelRetryCountDown();
        }
    }

    /**
     * Error codes that mean the stored host identity (licence, sunlogin code, host) is no longer
     * valid, so the client cannot log in again by itself and must go back to the login screen.
     */
    @Override
    boolean isNeedChangeToMacLogin(int time) {
        int errorCode = time;
        switch (errorCode) {
            case 1:      // E_LICENSE_RET_AUTH_FAIL: 验证失败
            case -2:     // E_LOGON_RESULT_NOLICENSE: 授权码无效
            case 6:      // 错误的mac地址
            case 18:     // 无效的葵码
            case 19:     // 无效的授权或授权已经更新
            case 1000:   // 授权码无效
            case 1101:   // 主机不存在或已经被删除
            case 1200:   // 授权不存在
            case 1201:   // 授权不属于当前请求用户
            case 1204:   // 主机不存在
                return true;
            default:
                return false;
        }
    }

    /**
     * doCountDown false (online): the status row stays for count seconds and is then hidden.
     * doCountDown true (offline with a network): the row shows a countdown of count seconds, then
     * the engine is asked to log in again. loginSuccess tells that the server did answer the last
     * login (it refused it, e.g. too many logins); the countdown then only logs it.
     */
    @Override
    void startRetryCountDown(boolean loginSuccess, RemoteClientJNI mClientJNI, int count, boolean doCountDown) {
        cancelRetryCountDown();
        final int seconds = Math.max(0, count);
        if (!doCountDown) {
            mRetryCountDownDisposable = Flowable.timer(seconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        if (getView() != null) {
                            getView().hideNetStatusDes(true);
                        }
                    }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] hide status error " + throwable.getMessage()));
            getDisposableList().add(mRetryCountDownDisposable);
            return;
        }
        if (!isNetConnect || mClientJNI == null) {
            return;
        }
        LogUtil.i("SunloginClient", "[" + TAG + "] startRetryCountDown " + seconds + "s, loginSuccess " + loginSuccess);
        if (getView() != null) {
            getView().hideNetStatusDes(false);
        }
        mRetryCountDownDisposable = Flowable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(tick -> seconds - tick)
                .subscribe(remaining -> {
                    if (remaining > 0) {
                        if (getView() != null) {
                            getView().reConnectCountDown(String.valueOf(remaining));
                        }
                    } else {
                        LogUtil.i("SunloginClient", "[" + TAG + "] retry countdown done, relogin");
                        mClientJNI.retryConnectedCheckStatus(true, 0);
                        if (getView() != null) {
                            getView().changeNetStatusDes(-1);
                        }
                    }
                }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] retry countdown error " + throwable.getMessage()));
        getDisposableList().add(mRetryCountDownDisposable);
    }

    @Override
    void cancelRetryCountDown() {
        if (mRetryCountDownDisposable != null) {
            if (!mRetryCountDownDisposable.isDisposed()) {
                mRetryCountDownDisposable.dispose();
            }
            getDisposableList().delete(mRetryCountDownDisposable);
            mRetryCountDownDisposable = null;
        }
    }

    @Override
    void redMiNetOnAvailable(Network network) {
        isNetConnect(true);
        long delay = BrandUtils.isRedMiK50() ? REDMI_NET_AVAILABLE_DELAY_MILLIS : 0;
        Disposable disposable = Flowable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (getView() != null) {
                        getView().onNetReConnect(network);
                    }
                }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] net available error " + throwable.getMessage()));
        getDisposableList().add(disposable);
    }

    // ------------------------------------------------------------------ control type

    /**
     * controlId 4 means a UUPro has just connected. Otherwise the saved control type is used
     * while its precondition holds, else the detected one. 6 when remote control is not
     * available at all.
     */
    @Override
    int queryControlType(int controlId) {
        Context context = ContextHolder.getContext();
        if (!InputAgentManager.isSupportControl(context)) {
            return CONTROL_TYPE_UNABLE;
        }
        if (controlId == CONTROL_TYPE_UUPRO) {
            return CONTROL_TYPE_UUPRO;
        }
        int type = OrayControlFactoryUtils.getSupportSettingControlType(context);
        if (type == CONTROL_TYPE_UNSET) {
            type = OrayControlFactoryUtils.getControlFactoryType();
        }
        return type;
    }

    // ------------------------------------------------------------------ sessions

    @Override
    void startSensitiveProtectAction(Context context) {
        SensitiveProtectManager.getInstance().startIpcService();
    }

    @Override
    void stopSensitiveProtectAction(Context context) {
        SensitiveProtectManager.getInstance().unBindServiceListener();
    }

    @Override
    void startRecordUserAction(Context mContext, int mUserId) {
        // mUserId is the desktop plugin index of the session being recorded.
        UserActionRecorderClient client = UserActionRecorderClient.getInstance();
        client.setDesktopPluginIndex(mUserId);
        client.startIpcService();
        client.foregroundRecord(true);
        ReceiverManager.getInstance().initHeadsetStatusReceiver(client::synHeadsetStatus);
        ReceiverManager.getInstance().startHeadsetReceiver(mContext.getApplicationContext());
    }

    @Override
    void stopRecordUserAction(Context mContext) {
        UserActionRecorderClient client = UserActionRecorderClient.getInstance();
        client.foregroundRecord(false);
        ReceiverManager.getInstance().stopHeadsetReceiver(mContext.getApplicationContext());
        client.restoreStatus(UserActionRecorderClient.DESKTOP_PLUGIN_INDEX_DISCONNECTED);
    }

    // ------------------------------------------------------------------ privacy

    /**
     * Shows the policy dialog when the user policy has not been agreed on this device, or an
     * earlier policy dialog was left without an answer (USER_POLICY_UPDATE false; while it is
     * false incoming control requests are dropped). Otherwise the view goes on without it.
     */
    @Override
    void queryPrivacy(String version, Context context) {
        if (context == null || getView() == null) {
            return;
        }
        boolean policyAgreed = ContextHolder.hasAcceptUserPolicy(context)
                && SPUtils.getBoolean(SPCode.USER_POLICY_UPDATE, true, context);
        LogUtil.i("SunloginClient", "[" + TAG + "] queryPrivacy " + version + " agreed " + policyAgreed);
        if (policyAgreed) {
            getView().notShowPrivacyDialog();
        } else {
            SPUtils.putBoolean(SPCode.USER_POLICY_UPDATE, false, context);
            long now = System.currentTimeMillis() / 1000;
            UserPolicy policy = new UserPolicy()
                    .setAgreement(false)
                    .setUpdateAgreement(true)
                    .setAgreeUpdateTime(now)
                    .setUpdatePrivate(true)
                    .setPrivateUpdateTime(now);
            getView().showPrivacyDialog(policy);
        }
    }

    @Override
    void agreePrivacy(String version, Context context) {
        if (context == null) {
            return;
        }
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, context);
        SPUtils.putBoolean(SPCode.USER_POLICY_UPDATE, true, context);
        LogUtil.i("SunloginClient", "[" + TAG + "] agreePrivacy " + version);
    }

    // ------------------------------------------------------------------ permissions and upgrade

    /**
     * On the first main screen after install, asks for the notification and background
     * permissions one after the other. Then reports the check complete, connects a UUPro, and
     * shows the version notice passed from login, or else runs the daily version check.
     */
    @Override
    void checkPermission(Activity activity, VersionForbidBean bean) {
        MainUIContract.IMainUIView view = getView();
        if (activity == null || view == null) {
            return;
        }
        boolean firstCheck = SPUtils.getBoolean(SPCode.FIRST_PERMISSION_CHECKED, true, activity);
        Flowable<Boolean> check = firstCheck
                ? view.notificationPermissionCheck(activity)
                    .flatMap(notification -> view.backgroundPermissionCheck(activity))
                : Flowable.just(true);
        Disposable disposable = check
                .take(1)
                .subscribe(result -> {
                    SPUtils.putBoolean(SPCode.FIRST_PERMISSION_CHECKED, false, activity);
                    if (getView() != null) {
                        getView().permissionCheckComplete();
                        getView().doConnectUUPro();
                    }
                    checkVersion(activity, bean);
                }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] checkPermission error " + throwable.getMessage()));
        getDisposableList().add(disposable);
    }

    private void checkVersion(Activity activity, VersionForbidBean bean) {
        if (activity == null || activity.isFinishing() || Customization.getInstance().isCustomizable()) {
            return;
        }
        if (mUpgradeManager == null) {
            mUpgradeManager = new VersionUpgradeManager(activity, false);
        }
        if (bean != null && VersionForbidManager.isVersionForbidNotificationType(bean.getType())) {
            if (mForbidManager == null) {
                mForbidManager = new VersionForbidManager();
            }
            Disposable disposable = mForbidManager.showVersionForbidTips(activity, mUpgradeManager, bean, mUpgradeListener)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> LogUtil.i("SunloginClient", "[" + TAG + "] version notice state " + state),
                            throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] version notice error " + throwable.getMessage()));
            getDisposableList().add(disposable);
        } else if (VersionUpgradeManager.isSupportAutoCheck(activity)) {
            VersionUpgradeManager.saveAutoCheckTime(activity);
            Disposable disposable = mUpgradeManager.checkVersionUpgrade(mUpgradeListener, true)
                    .subscribe(downloaded -> LogUtil.i("SunloginClient", "[" + TAG + "] version check downloaded " + downloaded),
                            throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] version check error " + throwable.getMessage()));
            getDisposableList().add(disposable);
        }
    }

    private final VersionUpgradeWrapper mUpgradeListener = new VersionUpgradeWrapper() {
        @Override
        public void onConfirm() {
            if (getView() != null) {
                getView().applyLoadingStatus(true);
            }
        }

        @Override
        public void onFinish(int currentUpgradeState, String upgradePackagePath) {
            mApkDownloadPath = upgradePackagePath;
            if (getView() != null) {
                getView().applyLoadingStatus(false);
            }
        }

        @Override
        public void onDownloadError(int errorCode, Exception exception) {
            if (getView() != null) {
                getView().applyLoadingStatus(false);
            }
        }
    };

    @Override
    void upgradeInstallContinue(Activity activity) {
        if (mUpgradeManager != null && !TextUtils.isEmpty(mApkDownloadPath)) {
            mUpgradeManager.installApk(mApkDownloadPath);
        }
    }

    @Override
    void upgradeInstallPermissionTips(Activity activity) {
        if (mUpgradeManager != null && activity != null && !TextUtils.isEmpty(mApkDownloadPath)) {
            mUpgradeManager.showInstallPermissionTips(activity, mApkDownloadPath);
        }
    }

    /**
     * Reads the connected UUPro's firmware version and asks the server for an upgrade. The dialog
     * is offered once per version, and every time for a forced upgrade.
     */
    @Override
    void checkUUProUpgrade(Context context) {
        DfuUpgradeUtils.checkUUProUpgrade(new DfuUpdateProcessWrapper() {
            @Override
            public void onCheckVersionSuccess(UUProUpgradeInfo info) {
                if (info == null || !info.isSuccess() || !info.isUpgrade()) {
                    return;
                }
                Context ctx = context != null ? context : ContextHolder.getContext();
                String shownVersion = SPUtils.getString(SPCode.DFU_UPDATE_TIPS_SHOW_LATEST, "", ctx);
                if (!info.isForce() && TextUtils.equals(shownVersion, info.getVersion())) {
                    return;
                }
                SPUtils.putString(SPCode.DFU_UPDATE_TIPS_SHOW_LATEST, info.getVersion(), ctx);
                if (getView() != null) {
                    getView().showUUProUpgradeDialog(info);
                }
            }

            @Override
            public void onCheckVersionFailure(Throwable e) {
                LogUtil.i("SunloginClient", "[" + TAG + "] uupro upgrade check failed " + (e == null ? "" : e.getMessage()));
            }
        });
    }

    /**
     * Asks once for the contacts and call-log permissions that let the remote side read them, when
     * the user has not turned that sync off or refused it (same keys as ContactSettingUI).
     */
    @Override
    void remoteContactsAndCallLogs(Context context) {
        if (context == null) {
            return;
        }
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String remoteId = hostInfo != null && hostInfo.getRemoteId() != null ? hostInfo.getRemoteId() : "";
        boolean needContacts = SPUtils.getBoolean(SPCode.CONTACT_SYNC_STATE + remoteId, true, context)
                && !SPUtils.getBoolean(SPCode.CONTACT_SYNC_DENIED + remoteId, false, context)
                && !PermissionUtils.hasContactsPermission(context);
        boolean needCallLogs = SPUtils.getBoolean(SPCode.CALLLOGS_SYNC_STATE + remoteId, true, context)
                && !SPUtils.getBoolean(SPCode.CALLLOGS_SYNC_DENIED + remoteId, false, context)
                && !PermissionUtils.hasCallLogsPermission(context);
        if (!needContacts && !needCallLogs) {
            return;
        }
        Disposable disposable = PermissionUtils.requestContactAndCallLogPermission(context, true)
                .subscribe(granted -> {
                    boolean contacts = PermissionUtils.hasContactsPermission(context);
                    boolean callLogs = PermissionUtils.hasCallLogsPermission(context);
                    LogUtil.i("SunloginClient", "[" + TAG + "] contacts " + contacts + " call logs " + callLogs);
                    if (needContacts) {
                        SPUtils.putBoolean(SPCode.CONTACT_SYNC_DENIED + remoteId, !contacts, context);
                        SPUtils.putBoolean(SPCode.CONTACT_SYNC_STATE + remoteId, contacts, context);
                    }
                    if (needCallLogs) {
                        SPUtils.putBoolean(SPCode.CALLLOGS_SYNC_DENIED + remoteId, !callLogs, context);
                        SPUtils.putBoolean(SPCode.CALLLOGS_SYNC_STATE + remoteId, callLogs, context);
                    }
                }, throwable -> LogUtil.i("SunloginClient", "[" + TAG + "] contacts permission error " + throwable.getMessage()));
        getDisposableList().add(disposable);
    }

    /**
     * After a short delay, and only once the user policy is agreed, records the account, the
     * network kind, the brand and the SDK-collected items in the local collection list (shown in
     * Settings > collected information).
     */
    @Override
    void userCollectDelay(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        Disposable disposable = Flowable.timer(USER_COLLECT_DELAY_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .filter(t -> ContextHolder.hasAcceptUserPolicy(appContext))
                .subscribe(t -> {
                    CollectionsSqlClient client = CollectionsSqlClient.getInstance();
                    // The create body runs at subscription, so the database is open afterwards even
                    // when nothing is emitted.
                    Disposable init = client.initDbData(appContext).subscribe(
                            ok -> LogUtil.i(TAG, "collection db ready " + ok),
                            throwable -> LogUtil.i(TAG, "collection db error " + throwable.getMessage()));
                    HostInfo hostInfo = ConfigUtils.getHostInfo();
                    if (hostInfo != null) {
                        client.collectUserAccount(hostInfo.getAccount());
                    }
                    client.collectUserGSM(NetWorkUtil.isUsingWifi(appContext));
                    client.collectUserBrand(BrandUtils.BRAND());
                    client.collectBySdk(appContext);
                    init.dispose();
                }, throwable -> LogUtil.i(TAG, "userCollectDelay error " + throwable.getMessage()));
        getDisposableList().add(disposable);
    }

    @Override
    protected void cancelDisposable() {
        cancelRetryCountDown();
        getDisposableList().dispose();
        if (mUpgradeManager != null) {
            mUpgradeManager.stopUpgrade();
        }
        if (mForbidManager != null) {
            mForbidManager.stopForbidCheck();
            mForbidManager.dismissVersionForbidDialog();
        }
    }
}
