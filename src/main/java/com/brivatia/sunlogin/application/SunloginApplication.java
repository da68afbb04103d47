/*
 * Application object that lazily builds process-wide helpers on first getter call (config, native
 * remote client, logging, analytics, accounts, object map and network callback), with static mApp
 * for global access. requestMediaProjection and handleActivityResult work as a pair: the first
 * stores a callback, opens TranslucentActivity and schedules a retry, and the second delivers the
 * capture result once and clears the callback. initialize performs one-time startup of codecs,
 * audio capture, the service and logging. exit stops services and the remote client with a bounded
 * wait, then finishes Main or ends the process.
 */
package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Message;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.clj.fastble.BleManager;
import com.brivatia.sunlogin.activity.TranslucentActivity;
import com.brivatia.sunlogin.callback.NetworkCallbackImpl;
import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.impl.DisplayInfoImp;
import com.brivatia.sunlogin.impl.RequestMediaProjectionImpl;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.audio.AudioCaptureManager;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.system.LogManager;
import com.brivatia.sunlogin.system.ObjectMap;
import com.brivatia.sunlogin.util.AppHelper;
import com.brivatia.sunlogin.util.ApplicationExitStatusPusher;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.CodecManage;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LockerUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginStatusProvider;
import com.brivatia.sunlogin.util.MainHandlerHelper;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.PushManagerUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.ServiceManager;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class SunloginApplication extends Application {

    private static final String TAG = SunloginApplication.class.getSimpleName();

    public static final int REQUEST_PROJECTION_CODE = 1;
    public static final int REQUEST_BATTERYOPTIMIZATION_CODE = 2;
    /**
     * Assigned in onCreate, so getApp returns null before the application is created.
     */
    public static SunloginApplication mApp;
    /**
     * Used only as a monitor object between exit and its pool worker; no message is ever sent with
     * it.
     */
    private final Message stopLock = new Message();
    /**
     * Lets initialize run its setup body once per process.
     */
    private final AtomicBoolean mIsInitialize = new AtomicBoolean(false);
    private Config mConfig;
    private RemoteClientJNI mRemoteClientJNI;
    private LogManager mLogManager;
    private AnalyticsManager mAnalyticsManager;
    private ClientAccountManager mAccountManager;
    private ObjectMap mObjectMap;
    /**
     * Callback for the pending capture request; handleActivityResult clears it after delivery.
     */
    private IRequestMediaProjection.OnMediaProjectionCompleted mediaProjectionCompleted = null;
    private TaskPermission taskPermission;
    private NetworkCallbackImpl mNetworkCallback;

    public static RootTools.PhoneRootStatus rootStatus = RootTools.PhoneRootStatus.STATUS_UNKNOWN;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load from the start.
        MultiDex.install(this);
        if (BuildConfig.hasP()) {
            // On Android P and later, this must run before any WebView is used in the process; it
            // gives this process its own WebView data directory named after the package.
            WebView.setDataDirectorySuffix(getPackageName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        LogUtil.i(TAG, "---Application::onCreate");
        AppHelper.initLaunchNeeded(this);
    }


    /**
     * Returns the lazily created application config.
     *
     * @return mConfig the config
     */
    public Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(this);
        }
        return mConfig;
    }

    /**
     * Requests screen capture permission; the request is retried after a delay
     * unless the permission screen reports back first.
     *
     * @param requestMediaProjectionCompleted callback for the MediaProjection result
     */

    public void requestMediaProjection(IRequestMediaProjection.OnMediaProjectionCompleted requestMediaProjectionCompleted) {
        // A new request replaces any callback still pending from an earlier one.
        this.mediaProjectionCompleted = requestMediaProjectionCompleted;
        LogUtil.i("SunloginClient", "RequestMediaProjection >>>>>>>");

        MainHandlerHelper helper = MainHandlerHelper.getInstance();
        if (taskPermission == null) {
            taskPermission = new TaskPermission();
        }

        if (helper != null && taskPermission != null) {
            // Removing first keeps at most one pending retry. For example, with a call at t=0 and
            // no report by 6000 ms, TaskPermission opens the screen once more and does not
            // reschedule.
            helper.removeCallbacks(taskPermission);
            helper.postDelayed(taskPermission, 6000);
        }

        // The listener is static on TranslucentActivity and is replaced on each request; a report
        // from the screen cancels the pending retry.
        TranslucentActivity.setOnPermissionListener(() -> {
            if (helper != null && taskPermission != null) {
                helper.removeCallbacks(taskPermission);
            }
        });

        startTranslucentActivity();
    }

    private void startTranslucentActivity() {
        Intent intent = new Intent(getApplicationContext(), TranslucentActivity.class);
        // NEW_TASK is required because the start comes from an application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Forwards the screen capture permission result to the pending callback.
     *
     * @param requestCode         request code
     * @param resultCode          result code
     * @param data                intent
     * @param mediaProjectManager mediaProjectionManager
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, MediaProjectionManager mediaProjectManager) {
        // Acts only on REQUEST_PROJECTION_CODE with a callback pending and returns false
        // otherwise, so the caller can handle other results. It sends an analytics event that
        // depends on RESULT_OK and starts the music service before delivering.
        if (requestCode == REQUEST_PROJECTION_CODE && mediaProjectionCompleted != null) {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762_\u622a\u5c4f",
                    "\u4e3b\u754c\u9762_\u622a\u5c4f_\u6743\u9650", resultCode == Activity.RESULT_OK ? "\u5141\u8bb8" : "\u62d2\u7edd");
            ServiceManager.getInstance().startMusicService(this);
            mediaProjectionCompleted.onRequestCompleted(resultCode, data, mediaProjectManager);
            // Clearing the callback means a second result for the same request returns false and
            // is not delivered.
            mediaProjectionCompleted = null;
            return true;
        }

        return false;
    }

    public ObjectMap getObjectMap() {
        if (mObjectMap == null) {
            mObjectMap = new ObjectMap();
        }
        return mObjectMap;
    }

    public LogManager getLogManager() {
        if (mLogManager == null) {
            // First access builds the manager and starts its log thread, so calling this getter is
            // what starts logging.
            mLogManager = new LogManager(getApplicationContext(), "client");
            mLogManager.setTag("SunloginClient", "LocalSocketSunlogin");
            mLogManager.startLogThread();
        }
        return mLogManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        if (mAnalyticsManager == null) {
            mAnalyticsManager = new AnalyticsManager(this);
        }
        return mAnalyticsManager;
    }

    public ClientAccountManager getAccountManager() {
        if (mAccountManager == null) {
            mAccountManager = new ClientAccountManager(this);
        }
        return mAccountManager;
    }

    public RemoteClientJNI getRemoteClientJNI() {
        if (mRemoteClientJNI == null) {
            // The config path must be set before the instance is fetched and initialised with
            // display info and media projection helpers. Later calls reuse the instance until exit
            // clears it.
            String configPath = RemoteClientJNI.getConfigPath(getApplicationContext());
            RemoteClientJNI.initConfig(configPath);
            mRemoteClientJNI = RemoteClientJNI.getInstance();
            mRemoteClientJNI.initRemoteClient(new DisplayInfoImp(getApplicationContext()),
                    new RequestMediaProjectionImpl(getApplicationContext()));
        }

        return mRemoteClientJNI;
    }

    public NetworkCallbackImpl getNetworkCallback() {
        if (mNetworkCallback == null) {
            mNetworkCallback = NetworkCallbackImpl.getInstance();
        }
        return mNetworkCallback;
    }

    /**
     * Stops the remote client and services, waiting up to 3 seconds, then closes the app.
     */
    public void exit() {
        LogUtil.i(TAG, "start onExit >>>>>");

        // The remote client is stopped on a pool thread while this thread waits up to 3000 ms on
        // stopLock. Exit continues after a timeout too. With no client the worker signals at once.
        ServiceManager.getInstance().stopService(getApplicationContext());
        ThreadPoolManager.getShortPool().execute(() -> {
            if (mRemoteClientJNI != null) {
                mRemoteClientJNI.stop();
                mRemoteClientJNI = null;
            }
            LockerUtils.notifyAll(stopLock);
        });

        // Bluetooth devices are released while the pool worker stops the remote client.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();

        MainHandlerHelper.getInstance().removeMessages(MainHandlerHelper.MSG_WHAT_TIME);
        // Returns when the worker signals or after 3000 ms, whichever comes first.
        LockerUtils.waitFor(stopLock, 3000);

        ApplicationExitStatusPusher.getInstance().onApplicationExit();

        // Finishing Main runs its onDestroy, which ends the process. Without an activity, the
        // process is ended here directly.
        if (Main.mainContext != null) {
            Main.mainContext.finish();
        } else {
            System.exit(0);
        }
        LogUtil.i(TAG, "end onExit finish >>>>>");
    }


    public void setAlias(String alias) {
        PushManagerUtils.setAlias(alias, this);
    }

    public void checkServiceStatus(boolean relogin) {
        LogUtil.i("SunloginClient", " checkServiceStatus >>>  " + relogin);
        // Calling getRemoteClientJNI creates the client if needed. Nothing happens while a retry
        // login is in progress; otherwise the reconnect check gets the delay from
        // LoginStatusProvider.
        if (getRemoteClientJNI().isRetryLogin()) {
            return;
        }
        int time = LoginStatusProvider.getInstance().getReConnectTime(false);
        getRemoteClientJNI().retryConnectedCheckStatus(relogin, time);
    }

    /**
     * One-shot retry for requestMediaProjection that reopens the permission screen; it does not
     * schedule itself again.
     */
    private class TaskPermission implements Runnable {
        public void run() {
            LogUtil.i("SunloginClient", "TaskPermission .....");
            startTranslucentActivity();
        }
    }

    public static boolean isRootPermission() {
        return RootTools.isRootPermission(rootStatus);
    }

    /**
     * Starts the log manager if storage write permission is granted.
     *
     * @param context context used for the permission check
     */
    public void startLogManager(Context context) {
        // A null context or missing write permission skips the start, and a later call can still
        // start logging.
        if (context != null && PermissionUtils.hasWriteStoragePermission(context)) {
            getApp().getLogManager();
        }
    }

    /**
     * One-time initialization of codecs, services and logging.
     */
    public void initialize(Context context) {
        LogUtil.i(TAG, "---Application::initialize");
        if (!mIsInitialize.get())
        {
            // The flag is set before the setup steps, so later calls only log and return.
            mIsInitialize.set(true);
            CodecManage.initCodecParameter(context);
            // Registers sound capture with the engine before its first sound session.
            AudioCaptureManager.getInstance().init();
            ServiceManager.getInstance().startService(context);


            // Logging starts only after the user policy is accepted, and startLogManager also
            // requires storage permission.
            if (ContextHolder.hasAcceptUserPolicy(context)) {
                startLogManager(context);
            }
            if (ManufacturerUtils.isSamsung()) {
                // The Knox device check runs only on Samsung devices.
                KnoxUtils.checkDeviceSupport();
            }
        }
    }

    /**
     * Global accessor; it returns null before onCreate has run.
     */
    public static SunloginApplication getApp() {
        return mApp;
    }
}
