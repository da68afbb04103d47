/*
 * A lazily created singleton starts and stops the app's background services and receivers.
 * startService only registers the wake-up and keep-alive receivers. stopService kills the input
 * agent, stops the music and screen/lock services, unregisters both receivers and finally stops
 * the local socket service. The LocalSocketService intent is kept in mLocalServerIntent so that
 * unBindLocalService can stop it later. checkServiceAndStart starts that service only after a
 * successful login, and only when it is not already running.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.service.BackgroundMusicService;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.ScreenAndLockService;

public class ServiceManager {
    /**
     * Must match LocalSocketService's fully qualified class name, because UIUtils.isServiceRunning
     * looks the service up by this string.
     */
    private static final String SERVICE_NAME = "com.brivatia.sunlogin.service.LocalSocketService";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ServiceManager instance;
    /**
     * Shared by the start methods and unBindLocalService; null means there is nothing to stop.
     */
    private Intent mLocalServerIntent;

    private ServiceManager() {

    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /***
     * 启动前台服务相关内容
     *
     * @param context
     */
    public void startService(Context context) {
        ReceiverManager.getInstance().startWakeupReceiver(context);
        ReceiverManager.getInstance().startKeepaliveReceiver(context);
    }

    /***
     * 停止前台服务相关内容
     *
     * @param context
     */
    public void stopService(Context context) {
        // Receivers are unregistered after the services are stopped, and the socket service is
        // stopped last.
        InputAgentManager.killInputAgent(context);
        stopMusicService(context);
        stopScreenAndLockService(context);
        ReceiverManager.getInstance().stopKeepaliveReceiver(context);
        ReceiverManager.getInstance().stopWakeupReceiver(context);
        unBindLocalService(context);
    }

    /***
     *开启服务
     *@param context 上下文
     **/
    public void checkServiceAndStart(Context context) {
        if (RemoteClientJNI.isLoginSuccess()) {
            SunloginApplication application = (SunloginApplication) context.getApplicationContext();

            // When the service is already running, nothing is started; the application is told to
            // check the service status instead.
            if (!UIUtils.isServiceRunning(context, SERVICE_NAME) || context == null) {
                getInstance().startLoginService(context, RemoteClientJNI.getInstance());
            } else {
                application.checkServiceStatus(true);
            }
        }
    }

    /**
     * 开启远控后台保活服务
     */
    public void startLoginService(Context context, RemoteClientJNI remoteClientJNI) {
        // If the channel check fails or either argument is null, nothing starts and
        // mLocalServerIntent keeps its old value.
        if (NotificationManagerUtils.isChannelCanUse(context)
                && context != null
                && remoteClientJNI != null) {
            // A fresh intent always replaces any stored one, whereas startLocalService reuses the
            // stored intent.
            mLocalServerIntent = new Intent(context, LocalSocketService.class);
            ServiceManagerUtil.startService(context, mLocalServerIntent);
        }
    }

    public void startLocalService(Context context) {
        if (NotificationManagerUtils.isChannelCanUse(context)) {
            if (mLocalServerIntent == null) {
                mLocalServerIntent = new Intent(context, LocalSocketService.class);
            }
            ServiceManagerUtil.startService(context, mLocalServerIntent);
        }
    }

    public void unBindLocalService(Context context) {
        LogUtil.i("TAG", "unbindService");
        // Stops nothing unless startLocalService or startLoginService ran since the last call.
        if (mLocalServerIntent != null) {
            context.stopService(mLocalServerIntent);
            mLocalServerIntent = null;
        }
    }

    //---播放音乐
    public void startMusicService(Context context) {
        LogUtil.i("SunloginClient", "startMusicService ......");
        // Skips the start when the music service reports it is already running, so repeated calls
        // do not send duplicate start requests.
        if (NotificationManagerUtils.isChannelCanUse(context) && context != null &&
                !BackgroundMusicService.isServiceRunning()) {
            // The static flag is set false here and true in stopMusicService before each request,
            // so it reflects the last request made through this class.
            BackgroundMusicService.mForceQuit = false;
            ServiceManagerUtil.startService(context,
                    new Intent(context, BackgroundMusicService.class));
        }
    }

    //---停止音乐
    public void stopMusicService(Context context) {
        Log.i("SunloginClient", "stopMusicService ......");
        if (context != null && BackgroundMusicService.isServiceRunning()) {
            BackgroundMusicService.mForceQuit = true;
            ServiceManagerUtil.stopService(context,
                    new Intent(context, BackgroundMusicService.class));
        }
    }

    //---音乐Service设置投频状态
    public void setCapturedToMusicService(boolean mIsCaptured) {
        // Writes the service's static field directly; no message is sent to the running service.
        BackgroundMusicService.mIsCaptured = mIsCaptured;
    }

    /**
     *启用屏幕和锁定后台服务
     */
    public void startScreenAndLockService(Context context) {
        if (context != null) {
            // Uses the plain startService path even on Android 8.0 and later, unlike the music and
            // socket services.
            ServiceManagerUtil.startBackgroundService(context,
                    new Intent(context, ScreenAndLockService.class));
        }
    }

    /**
     *停用屏幕和锁定后台服务
     */
    public void stopScreenAndLockService(Context context) {
        if (context != null) {
            ServiceManagerUtil.stopService(context,
                    new Intent(context, ScreenAndLockService.class));
        }
    }
}
