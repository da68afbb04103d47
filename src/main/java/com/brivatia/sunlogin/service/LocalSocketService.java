/*
 * Runs as a sticky Android service that drives the native remote client, reacting to its
 * logon-status, plugin, quick-code request and risk-control callbacks. On creation it registers as
 * a listener, may start a root-checking task that launches an input agent binary and a timer that
 * relaunches it, and tries an automatic logon. Logon goes one of two ways: customizable builds
 * first fetch package info over the network, with a few retries, and log in with the returned key;
 * other builds log in with a stored code. Network-availability and status callbacks start
 * reconnects or delayed re-logons. Static fields (timer, agent path, read-only flag, listeners,
 * prepareLoginInfo) outlive any single instance; onCreate and onDestroy reset some of them.
 */
package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.R;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.NoticeBean;
import com.brivatia.sunlogin.bean.PackageCreateBean;
import com.brivatia.sunlogin.bean.RemoteSessionInfo;
import com.brivatia.sunlogin.camerplugin.CameraCapture;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.IFastCodeRequestListener;
import com.brivatia.sunlogin.interfaces.INetChanged;
import com.brivatia.sunlogin.interfaces.IRiskControlListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.AccountSecurityManager;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.status.LoginStatus;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.AccountSecurityCacheUtils;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.CommandLinux;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.MainHandlerHelper;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.PackageManagerUtils;
import com.brivatia.sunlogin.util.RemotePluginInfoUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.SandboxUtils;
import com.brivatia.sunlogin.util.SecurityControlUtils;
import com.brivatia.sunlogin.util.SensitiveLogUtils;
import com.brivatia.sunlogin.util.ServiceManager;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.ThreadUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.XmlParse;
import com.brivatia.sunlogin.util.pluginprobation.PluginProbationClient;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>描述：本地的socketservice</p>
 */
public class LocalSocketService extends Service implements
        RemoteClientJNI.OnGetStatusListener, RemoteClientJNI.OnPluginStateListener, INetChanged, RemoteClientJNI.OnFastCodeRequestListener, RemoteClientJNI.OnRiskControlListener {
    private static final String LOCAL_TEMP_PATH = "/data/local/tmp/";
    private static final String SYSTEM_PATH = "/system/bin/";
    private static final String TAG = "SunloginClient";
    /**
     * Static receiver of quick-code events, set through setOnFastCodeRequestListener; each use
     * checks it for null first, so with none set the dialog and dismissal steps are skipped.
     */
    private static IFastCodeRequestListener mListener;
    /**
     * Created lazily in checkControlService and set to null in onDestroy, so the next root start
     * builds a new Timer instead of reusing a cancelled one.
     */
    private static Timer mTimer;
    private static TimerTaskImpl mTimerTask;
    /**
     * Directory prefix joined straight onto the agent file name; set by runTaskWithRoot and
     * switched to SYSTEM_PATH when only the system copy is executable.
     */
    private static String mAppSandPath;
    /**
     * Cleared in onCreate and set once runTaskWithRoot begins.
     */
    public static boolean isTaskRunning;
    /**
     * Set only in chmodInputAgent, when the sandbox copy stays non-executable after chmod; from
     * then on the agent is run from LOCAL_TEMP_PATH. No code in this class clears it.
     */
    private static boolean mIsReadOnly;
    private RemoteClientJNI mRemoteClientJNI;
    /**
     * True while an automatic logon is in progress; set in autoLogon, cleared on a successful
     * status or a failed package request; it keeps startCommandImpl and onAvailable from starting
     * a second one.
     */
    private boolean isAutoLogin = false;
    private static boolean mDestroying;
    /**
     * Static and never reset, so retryGetPackageInfo passes its check for the values 0, 1 and 2
     * only: at most three retries over the whole process.
     */
    private static int retryPackageInfo = 0;
    /**
     * 标志位， 用于在开机启动后系统唤醒时进行登录
     */
    private static boolean prepareLoginInfo = false;
    /**
     * Intent extra key; onStartCommand only logs its value.
     */
    public static final String LOCAL_START_SERVICE_FROM = "local_start_service_from";
    public static final int NOTIFICATION_ID = 1000;
    /**
     * Last network reported by onAvailable, compared by reference to detect a change of network.
     */
    private Network mNetwork = null;
    private static IRiskControlListener iRiskControlListener;
    /**
     * True from onCreate until the first onStartCommand, so that call does not run
     * startCommandImpl a second time after onCreate already did.
     */
    private final AtomicBoolean mIsStart = new AtomicBoolean(false);
    /**
     * Holds only the latest package-info subscription; each retry overwrites it, and onDestroy
     * disposes it.
     */
    private Disposable requestPackageDisposable;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "[LocalSocketService].onCreate ......");
        // Tells the first onStartCommand that startCommandImpl has already run here.
        mIsStart.set(true);
        isTaskRunning = false;
        mDestroying = false;
        LogUtil.i(TAG, "[LocalSocketService] app resource path: " + getApplicationContext().getPackageResourcePath() + ", package name: " + getPackageName());
        SunloginApplication application = (SunloginApplication) getApplication();
        // The application must be initialized before getRemoteClientJNI is read below.
        application.initialize(this);
        MainHandlerHelper.getInstance().postLogonStatus();
        mRemoteClientJNI = application.getRemoteClientJNI();
        mRemoteClientJNI.setOnFastCodeRequestListener(this);
        mRemoteClientJNI.setOnRiskControlListener(this);
        PluginProbationClient.getInstance().startPluginSync();
        // The root input-agent path starts only when root IPC is supported.
        boolean supportIpcWithRoot = InputAgentManager.isSupportIpcWithRoot(getApplication());
        if (supportIpcWithRoot) {
            runTaskWithRoot();
        }
        LogUtil.i(TAG, "[LocalSocketService] app is support ipc ..." + supportIpcWithRoot);
        startCommandImpl();
        AccessPasswordUtil.resetPassword(getApplicationContext());
        // Network callbacks exist only from Lollipop on, so on older systems onAvailable is never
        // called and logon depends on startCommandImpl alone.
        if (BuildConfig.hasLollipop()) {
            application.getNetworkCallback().addListener(this);
            NetWorkUtil.initRequestNetwork(this, application.getNetworkCallback());
        }
    }

    /**
     * Occupies a thread of the single-thread pool and checks root once a minute until it is
     * granted; only then does it set up the input agent and stop looping. Without root the loop
     * never ends.
     */
    public static void runTaskWithRoot() {
        isTaskRunning = true;
        LogUtil.i(TAG, "[LocalSocketService] runTaskWithRoot......");
        //get sandbox lib path
        mAppSandPath = SandboxUtils.getSandboxLibPath(ContextHolder.getContext());
        LogUtil.i(TAG, "[LocalSocketService] app sandbox path: " + mAppSandPath);
        //run task with root
        ThreadPoolManager.getSinglePool().execute(() -> {
            while (true) {
                LogUtil.i(TAG, "[LocalSocketService] wait to request root permission......");
                SunloginApplication.rootStatus = RootTools.checkRootPermission();
                LogUtil.i(TAG, "[LocalSocketService] request root permission, result: " + SunloginApplication.rootStatus.getStatus());
                if (SunloginApplication.isRootPermission()) {
                    checkInputAgent();
                    break;
                } else {
                    ThreadUtil.sleep(60 * 1000);
                }
            }
        });
    }

    /**
     * Kills any running agent, then makes sure one copy of the binary is executable. It checks the
     * sandbox path, or the temp path if an earlier chmod failed. If that check fails it uses the
     * system copy when that one is executable, and otherwise chmods the chosen path. Finally it
     * starts the watchdog timer.
     */
    private static void checkInputAgent() {
        LogUtil.i(TAG, "[LocalSocketService] checkInputAgent");
        //kill input agent
        InputAgentManager.searchAndKillInputAgent(true, ContextHolder.getContext());
        //check file execute a+x
        String filePath = null;
        if (!mIsReadOnly) {
            filePath = mAppSandPath + "liborayinput_agent5.so";
        } else {
            filePath = LOCAL_TEMP_PATH + "liborayinput_agent5.so";
        }
        if (FileUtil.canExecute(filePath)) {
            LogUtil.i(TAG, "[LocalSocketService] the file " + filePath + ", canExecute is true");
        } else {
            if (FileUtil.canExecute(SYSTEM_PATH + "liborayinput_agent5.so")) {
                // The watchdog then launches the system copy, unless mIsReadOnly is set.
                mAppSandPath = SYSTEM_PATH;
            } else {
                chmodInputAgent(filePath, true);
            }
        }
        //run input agent timer
        checkControlService();
    }

    /**
     * If chmod does not make the file executable, the binary is copied from the sandbox into
     * LOCAL_TEMP_PATH without root and made executable there, and mIsReadOnly sends later launches
     * to that copy.
     */
    private static void chmodInputAgent(String filePath, boolean isRoot) {
        CommandLinux.chmodCommand(filePath, isRoot);
        if (!FileUtil.canExecute(filePath)) {
            mIsReadOnly = true;
            CommandLinux.copyCommand(mAppSandPath + "liborayinput_agent5.so", LOCAL_TEMP_PATH + "liborayinput_agent5.so", false);
            CommandLinux.chmodCommand(LOCAL_TEMP_PATH + "liborayinput_agent5.so", isRoot);
        }
    }

    @Override
    public void onConnectedRequest(String info) {
        sendConnectedRequest(info);
    }

    @Override
    public void onDisConnectedRequest() {
        // Drops the cached account-security data and the request notification before telling the
        // UI to dismiss its dialog.
        AccountSecurityCacheUtils.clearCacheData();
        NotificationManagerUtils.cancelNotificationManager(ContextHolder.getContext());
        if (null != mListener) {
            mListener.onDismissRequest();
        }
    }

    /**
     * Reads clientid, peer_name and the Base64 ctrlclient field from the JSON, decodes ctrlclient
     * to XML, and pulls plugin, sid, userid and os from it. It records session and log
     * identifiers, posts a notification and shows the UI dialog, then requests account-security
     * info for the peer. For example, XML without a plugin entry yields the desktop plugin name.
     */
    private void sendConnectedRequest(String info) {
        LogUtil.i(TAG, "[LocalSocketService] accountInfo" + info);
        // The preference defaults to true when absent, so the request is dropped only when it was
        // stored as false.
        if (!SPUtils.getBoolean("USER_POLICY_UPDATE", true, ContextHolder.getContext())) {
            return;
        }
        String peer_id = JSONUtils.getJSONStringInfo(info, "clientid");
        String peer_name = JSONUtils.getJSONStringInfo(info, "peer_name");
        String encodeParams = JSONUtils.getJSONStringInfo(info, "ctrlclient");
        String decodeParams = encodeParams;
        // An empty ctrlclient is passed to the XML parser as it is, without decoding.
        if (!TextUtils.isEmpty(encodeParams)) {
            decodeParams = new String(Base64.decode(encodeParams, Base64.DEFAULT));
        }
        HashMap<String, String> mapParams = XmlParse.parseXml(decodeParams);
        boolean isLic = TextUtils.equals(mapParams.get("seats"), "1");
        String plugin = mapParams.get("plugin");
        String sid = mapParams.get("sid");
        String userid = mapParams.get("userid");
        String os = mapParams.get("os");

        plugin = TextUtils.isEmpty(plugin) ? PluginName.PLUGIN_DESKTOP.getName() : plugin;
        RemotePluginInfoUtils.getInstance().putRemoteSessionInfoFastCode(plugin, new RemoteSessionInfo(null, userid, sid, peer_name, os, 1));
        // The raw peer name is stored here; only the dialog and the notification get the formatted
        // one.
        SecurityControlUtils.FAST_CODE_ACCOUNT = peer_name;
        peer_name = UIUtils.formatAccount(peer_name);
        SensitiveLogUtils.FAST_CODE_USER_ID = userid;
        SensitiveLogUtils.FAST_CODE_CLIENT_ID = peer_id;
        SensitiveLogUtils.FAST_CODE_SID = sid;
        sendNotificationManager(peer_name);
        // Marks security info as requested for this peer before the asynchronous fetch below
        // starts.
        AccountSecurityCacheUtils.setRequestAccountSecurity(peer_id, true);
        if (mListener != null) {
            mListener.showRequestDialog(plugin, peer_name, userid);
        }
        //获取账号安全信息
        AccountSecurityManager.getInstance().getAccountSecurityInfo(peer_id, false);
    }

    private void sendNotificationManager(String peer_name) {
        // Posts a system notification only when the app is not in the foreground; in the
        // foreground the dialog alone is used.
        if (!NotificationManagerUtils.isForeground(this)) {
            String sourceTitle = getString(R.string.app_name);
            String sourceMessage = getString(R.string.app_name);
            String notificationTitle = getString(R.string.notification_request_title, sourceTitle);
            String notificationMessage = peer_name + getString(R.string.notification_request_message, sourceMessage);
            NoticeBean noticeBean = new NoticeBean();
            noticeBean.setTitle(notificationTitle);
            noticeBean.setMessage(notificationMessage);
            noticeBean.setEvent("NOTIFICATION_SEND_FASTCODE_REQUEST");
            NotificationManagerUtils.sendNotification(this, noticeBean);
        }
    }

    @Override
    public void onRiskControl() {
        if (iRiskControlListener != null) {
            iRiskControlListener.onRiskControl();
        }
    }


    private static void checkControlService() {
        LogUtil.i(TAG, "[LocalSocketService] checkControlService....");
        if (null == mTimer) {
            mTimer = new Timer();
        }
        if (null == mTimerTask) {
            mTimerTask = new TimerTaskImpl(true);
        }
        // First check after 30 seconds, then every 10 seconds.
        mTimer.schedule(mTimerTask, 30000, 10000);
        LogUtil.i(TAG, "[LocalSocketService] check so service started....");
    }

    /**
     * Watchdog tick: when searching for the agent process returns no match (zero or less), it
     * relaunches the agent from the temp copy or the sandbox path, with the agent parameters
     * appended to the command line.
     */
    private static class TimerTaskImpl extends TimerTask {
        private final boolean mIsRoot;

        TimerTaskImpl(boolean isRoot) {
            super();
            mIsRoot = isRoot;
        }

        @Override
        public void run() {
            // mDestroying is set in onDestroy and cleared in onCreate, so after onDestroy every tick does nothing.
            if (mDestroying) {
                return;
            }
            if (CommandLinux.search("orayinput_agent", "liborayinput_agent5.so", mIsRoot) <= 0) {
                if (null != mTimer) {
                    if (mIsReadOnly) {
                        // The temp copy is chmodded again before each relaunch.
                        chmodInputAgent(LOCAL_TEMP_PATH + "liborayinput_agent5.so", mIsRoot);
                        InputAgentManager.runInputAgent(LOCAL_TEMP_PATH + "liborayinput_agent5.so" + InputAgentManager.getInputAgentParam(ContextHolder.getContext()), mIsRoot, ContextHolder.getContext());
                    } else {
                        InputAgentManager.runInputAgent(mAppSandPath + "liborayinput_agent5.so" + InputAgentManager.getInputAgentParam(ContextHolder.getContext()), mIsRoot, ContextHolder.getContext());
                    }
                }
            }
        }

    }

    @Override
    public void OnGetServiceStatus(int cause, int status) {
        SunloginApplication application = (SunloginApplication) getApplication();
        LogUtil.i(TAG, "[LocalSocketService] onGetStatusChange>>>>" + cause + "status>>>" + status);
        if (status == 1) {
            // 登录成功
            isAutoLogin = false;
            RemoteClientJNI.setLoginSuccess(true);
            application.setAlias(ConfigUtils.getUserId());
        } else if (status == 0 && cause != 0) {
            LogUtil.i(TAG, "[LocalSocketService] onGetStatusChange>>>>" + cause + "status>>>" + status
                    + "retryCount" + AutoStartReceiver.autoStartRunning + "network>>>" + NetWorkUtil.hasActiveNet(this));
            // 登录更换状态码判断
            if (LoginStatus.isLoginLimit(cause)) {
                mRemoteClientJNI.cancelLogin();
            } else {
                if (AutoStartReceiver.autoStartRunning && NetWorkUtil.hasActiveNet(this)) {
                    if (prepareLoginInfo) {//如果标志位为真， 则重连
                        mRemoteClientJNI.retryConnectedCheckStatus(false, 30);
                    } else {
                        AsyncTaskHandler.getInstance().postDelayed(() -> autoLogon(false), 30 * 1000);
                    }
                    Log.e(TAG, "[LocalSocketService] retry connect OnGetServiceStatus");
                }
            }

        }
    }

    @Override
    public void OnPluginStateEvent(int event, int errorCode, String name) {
        // Event 1 for the desktop plugin is handled as the plugin connecting.
        if (event == 1 && PluginName.PLUGIN_DESKTOP.getName().equals(name)) { // 桌面插件连接后
            LogUtil.i(TAG, "[LocalSocketService] desktop plugin connected on service!!!");
            wakeUpAndUnlock();
        }
    }


    /**
     * 获取锁屏管理器，进行解锁锁屏操作
     */
    public static void wakeUpAndUnlock() {
        LogUtil.i(TAG, "[LocalSocketService] wakeUpAndUnlock on service!!!");
        SunloginApplication application = SunloginApplication.getApp();
        // Starts the screen and lock service, which does the wake and unlock.
        ServiceManager.getInstance().startScreenAndLockService(application);
    }

    @Override
    public void onAvailable(Network network) {
        if (mNetwork == null) {
            mNetwork = network;
            LogUtil.i(TAG, "[LocalSocketService] onAvailable network " + network + " available,"
                    + " check login status " + " isAutoLogin >>> " + isAutoLogin
                    + " autoStartRunning " + AutoStartReceiver.autoStartRunning);
            if (!isAutoLogin && AutoStartReceiver.autoStartRunning) {
                autoLogon(true);
            }
        } else if (network != mNetwork) {
            LogUtil.i(TAG, "[LocalSocketService] onAvailable network" + network + " available,"
                    + " network changed prepareLoginInfo >>> " + prepareLoginInfo);
            mNetwork = network;
            // 开机自启且标志位未置位时直接登录, 否则重连
            if (AutoStartReceiver.autoStartRunning && !prepareLoginInfo) {
                autoLogon(true);
            } else {
                mRemoteClientJNI.retryConnectedCheckStatus(true, 10);
            }
        }
    }

    @Override
    public void onLost(Network network) {

    }

    /**
     * flag is true on the startup and network paths and false on the delayed retry; it is passed
     * on to startLogin, where true allows license logon. The method does nothing without a
     * network, after a user logout, or unless the native logon status is 0.
     */
    private void autoLogon(boolean flag) {
        if (!NetWorkUtil.hasActiveNet(getApplicationContext())) {
            return;
        }
        //用户注销后返回
        if (mRemoteClientJNI.isLogout()) {
            return;
        }
        int status = mRemoteClientJNI.getLogonStatus();
        LogUtil.i(TAG, "[LocalSocketService] autoLogon, status=" + status);
        if (status == 0) {
            isAutoLogin = true;
            String strSystemInfo = DeviceInfoUtils.getPhoneInfo();
            String deviceId = DeviceInfoUtils.getDeviceUniqueId(this);
            if (Customization.getInstance().isCustomizable()) {
                String strName = "";
                String strPSWD = "";
                // Single-account builds send empty credentials; other builds read the saved name
                // and password from Config.
                if (Customization.getInstance().isSingleAccount()) {
                    strName = "";
                    strPSWD = "";
                } else {
                    Config mConfig = ((SunloginApplication) getApplication()).getConfig();
                    strName = mConfig.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
                    strPSWD = mConfig.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
                }
                packageLogin(Customization.getInstance().getCustomizeKey(), deviceId,
                        strSystemInfo, strName, strPSWD, flag);
            } else {
                if (!flag) {
                    // On the delayed-retry path prepareLoginInfo is set before logging on, so
                    // later failures reconnect instead of logging on again.
                    prepareLoginInfo = true;
                }
                String sunloginCode = LoginUtils.getSunloginCode();
                LogUtil.i(TAG, "[LocalSocketService] autoLogin sunlogincode empty>>>>>>" + TextUtils.isEmpty(sunloginCode));
                // An empty code stores nothing and starts no logon.
                if (!TextUtils.isEmpty(sunloginCode)) {
                    ConfigUtils.setConfig("sunlogincode", sunloginCode);
                }
                if (!TextUtils.isEmpty(sunloginCode)) {
                    startLogin(this, sunloginCode, flag);
                }
            }
        }
    }

    /**
     * Fetches package info on the switched schedulers. Code 0 sets prepareLoginInfo, stores a
     * non-empty password, saves the key as the code and logs on with it. Codes 1300 and 1301 end
     * the attempt; other codes and request errors retry with flag false. Only the error branch
     * clears isAutoLogin.
     */
    private void packageLogin(String customizationKey, String deviceId, String strSystemInfo, String strName, String strPSWD, boolean flag) {
        requestPackageDisposable = PackageManagerUtils.getInitPackageInfo(customizationKey, deviceId, strSystemInfo, strName,
                strPSWD, this, flag).compose(Subscribe.switchSchedulers()).subscribe((PackageCreateBean packageCreateBean) -> {
            if (packageCreateBean.getCode() == 0) {
                LogUtil.i(TAG, "[LocalSocketService] packageLogin getPackageInfo:true");
                prepareLoginInfo = true;
                if (!TextUtils.isEmpty(packageCreateBean.getPassword())) {
                    AccessPasswordUtil.putPassword(packageCreateBean.getPassword(), this);
                }
                ConfigUtils.setConfig("sunlogincode", packageCreateBean.getKey());
                startLogin(this, packageCreateBean.getKey(), flag);
            } else {
                LogUtil.i(TAG, "[LocalSocketService] packageLogin getPackageInfo error >>>>>code: " + packageCreateBean.getCode()
                        + ">>>>> message: " + packageCreateBean.getMessage());
                //错误码 1300、1301 不做重试, 否则重试
                if (packageCreateBean.getCode() != 1300
                        && packageCreateBean.getCode() != 1301) {
                    retryGetPackageInfo(customizationKey, deviceId, strSystemInfo, strName, strPSWD);
                }
            }
        }, (Throwable ex) -> {
            isAutoLogin = false;
            LogUtil.i(TAG, "[LocalSocketService] packageLogin error ..." + ex.getMessage());
            retryGetPackageInfo(customizationKey, deviceId, strSystemInfo, strName, strPSWD);
        });
    }

    private void retryGetPackageInfo(String customizationKey, String deviceId, String strSystemInfo, String strName, String strPSWD) {
        // Counter values 0, 1 and 2 pass, so a run of failures leads to four requests in total.
        if (retryPackageInfo <= 2) {
            retryPackageInfo++;
            packageLogin(customizationKey, deviceId, strSystemInfo, strName, strPSWD, false);
        }
    }

    /**
     * Registers this service for status and plugin events, applies the custom access password,
     * then picks a logon: license when flag is set and supported, the code when it is non-empty,
     * or else a plain start. A wake lock is taken afterwards.
     */
    private void startLogin(Context context, String strSunLoginCode, boolean flag) {
        ClientInfoBean info = DeviceInfoUtils.buildClientInfo(context);
        //当登陆时添加状态监听
        mRemoteClientJNI.addOnGetStatusListener(this);
        mRemoteClientJNI.addOnPluginStateListener(this);
        AccessPasswordUtil.setPassword(AccessPasswordUtil.getCustomPassword(getApplication()), getApplication(), mRemoteClientJNI);
        if (flag && LoginUtils.supportLicenseAutoLogin()) {
            mRemoteClientJNI.loginWithLicense(info);
        } else if (!TextUtils.isEmpty(strSunLoginCode)) {
            mRemoteClientJNI.loginWithCode(strSunLoginCode, info);
        } else {
            mRemoteClientJNI.start(info);
        }
        LogUtil.i(TAG, "[LocalSocketService] startLogin auto logon start successfully ...");
        wakelockForLogin();
    }

    /**
     * 请求wakelock锁
     */
    private void wakelockForLogin() {
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pManager != null) {
            PowerManager.WakeLock wakeLock = pManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(60 * 1000);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // The analytics hook records the start command before the normal handling.
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flag, startId);
        super.onStartCommand(intent, flag, startId);
        LogUtil.i(TAG, "[LocalSocketService] onStartCommand ...... start id = " + startId);
        if (null != intent
                && !TextUtils.isEmpty(intent.getStringExtra(LOCAL_START_SERVICE_FROM))) {
            LogUtil.i(TAG, "[LocalSocketService] onStartCommand ...... autoStart"
                    + intent.getStringExtra(LOCAL_START_SERVICE_FROM));
        }

        // Example: onCreate sets the flag, so the first call skips startCommandImpl and clears it;
        // a later startService while the service runs does reach startCommandImpl.
        if (!mIsStart.get()) {
            startCommandImpl();
        }
        mIsStart.set(false);

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    public void startCommandImpl() {
        boolean networkAvailable = NetWorkUtil.hasActiveNet(this);
        LogUtil.i(TAG, "[LocalSocketService] isNetworkAvailable = " + networkAvailable + "autoStart" + AutoStartReceiver.autoStartRunning);
        // 开机启动或应用非手动启动时，自动登录
        if ((AutoStartReceiver.autoStartRunning || !Main.appManualStart) && networkAvailable && !isAutoLogin) {
            autoLogon(true);
        }
        // The notification is bound even when no logon is attempted.
        bindNotification();
    }

    private void bindNotification() {
        Intent notificationIntent = new Intent();
        // The last argument is 1 on Tiramisu and later, 0 otherwise.
        if (BuildConfig.hasTiramisu()) {
            NotificationManagerUtils.bindNotification(notificationIntent, NOTIFICATION_ID, this, 1);
        } else {
            NotificationManagerUtils.bindNotification(notificationIntent, NOTIFICATION_ID, this, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "[LocalSocketService] onDestroy ......");
        // Set early so that timer ticks running while teardown goes on do nothing.
        mDestroying = true;
        //重置自启动运行状态
        AutoStartReceiver.autoStartRunning = false;
        NotificationManagerUtils.cancelNotificationManager(ContextHolder.getContext());
        SunloginApplication application = (SunloginApplication) getApplication();
        if (application != null && application.getNetworkCallback() != null) {
            application.getNetworkCallback().removeListener(this);
        }

        // Camera and screen capture are closed so no capture outlives the service.
        closeAllPlugin();
        Subscribe.disposable(requestPackageDisposable);
        // 重置定时器
        if (null != mTimer) {
            // The timer is cancelled and both references are set to null, so a later
            // checkControlService builds a new timer and task.
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        // From Oreo on, the foreground state is stopped and its notification removed; earlier
        // versions cancel the notification by its id.
        if (BuildConfig.hasOreo()) {
            stopForeground(true);
        } else {
            NotificationManagerUtils.cancelNotification(this, NOTIFICATION_ID);
        }
    }

    private void closeAllPlugin() {
        CameraCapture.getInstance().closeCamera();
        ScreenCapture.getInstance().stopCaptureForce(true);
    }


    /**
     * Static, so the listener stays in place across service instances until replaced.
     */
    public static void setOnFastCodeRequestListener(IFastCodeRequestListener listener) {
        mListener = listener;
    }

    public static void setiRiskControlListener(IRiskControlListener iRiskControlListener) {
        LocalSocketService.iRiskControlListener = iRiskControlListener;
    }
}
