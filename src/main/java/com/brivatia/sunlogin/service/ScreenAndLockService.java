package com.brivatia.sunlogin.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.WakeupUtil;

/**
 * 息屏/锁屏服务：桌面远控连接时点亮屏幕并解除（非安全）锁屏，使远端能看到和操作桌面。
 * 收到 "com.brivatia.sunlogin.service.releaselock"（远控断开）或服务停止时释放唤醒锁并恢复锁屏。
 */
public class ScreenAndLockService extends Service {
    private static final String TAG = "SunloginClient";
    private static final String ACTION_RELEASE_LOCK = "com.brivatia.sunlogin.service.releaselock";
    private static final String KEYGUARD_TAG = "SunloginKeyguardLock";

    private WakeupUtil mWakeupUtil;
    @SuppressWarnings("deprecation")
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private boolean isReceiverRegistered;

    private final BroadcastReceiver mReleaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RELEASE_LOCK.equals(intent.getAction())) {
                LogUtil.i(TAG, "[ScreenAndLockService] release lock");
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "[ScreenAndLockService] onCreate");
        mWakeupUtil = new WakeupUtil(this);
        IntentFilter filter = new IntentFilter(ACTION_RELEASE_LOCK);
        if (BuildConfig.hasTiramisu()) {
            registerReceiver(mReleaseReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReleaseReceiver, filter);
        }
        isReceiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        wakeUpAndUnlock();
        return START_NOT_STICKY;
    }

    /**
     * 点亮屏幕并解除键盘锁；有密码的安全锁屏不能被解除
     */
    @SuppressWarnings("deprecation")
    private void wakeUpAndUnlock() {
        LogUtil.i(TAG, "[ScreenAndLockService] wakeUpAndUnlock");
        mWakeupUtil.acquireLock();
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                if (mKeyguardLock == null) {
                    mKeyguardLock = keyguardManager.newKeyguardLock(KEYGUARD_TAG);
                }
                mKeyguardLock.disableKeyguard();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[ScreenAndLockService] disableKeyguard fail: " + e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "[ScreenAndLockService] onDestroy");
        if (isReceiverRegistered) {
            unregisterReceiver(mReleaseReceiver);
            isReceiverRegistered = false;
        }
        if (mKeyguardLock != null) {
            try {
                mKeyguardLock.reenableKeyguard();
            } catch (Exception e) {
                LogUtil.i(TAG, "[ScreenAndLockService] reenableKeyguard fail: " + e.getMessage());
            }
            mKeyguardLock = null;
        }
        if (mWakeupUtil != null) {
            mWakeupUtil.releaseLock();
        }
    }
}
