package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.WakeupUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 唤醒管理：远控会话建立时界面发送 "com.brivatia.sunlogin.service.wake"，点亮屏幕并持有唤醒锁和
 * WiFi锁；会话结束时发送 "com.brivatia.sunlogin.service.releaselock" 释放。
 * 运行时注册（隐式广播不能送达清单注册的接收器），由 ReceiverManager 启停。
 */
public class WakeupReceiver extends BroadcastReceiver {
    private static final String TAG = "SunloginClient";
    private static final String ACTION_WAKE = "com.brivatia.sunlogin.service.wake";
    private static final String ACTION_RELEASE_LOCK = "com.brivatia.sunlogin.service.releaselock";

    /**
     * One process-wide instance, so the locks and the registration are shared.
     */
    private static volatile WakeupReceiver mInstance;
    private final WakeupUtil mWakeupUtil;
    private final AtomicBoolean isRegister = new AtomicBoolean(false);

    public static WakeupReceiver getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WakeupReceiver.class) {
                if (mInstance == null) {
                    mInstance = new WakeupReceiver(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private WakeupReceiver(Context context) {
        mWakeupUtil = new WakeupUtil(context);
    }

    /**
     * 注册接收器；重复调用只注册一次
     */
    public void setupReceiver(Context context) {
        if (isRegister.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_WAKE);
            filter.addAction(ACTION_RELEASE_LOCK);
            Context appContext = context.getApplicationContext();
            if (BuildConfig.hasTiramisu()) {
                appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(this, filter);
            }
            LogUtil.i(TAG, "[WakeupReceiver] setupReceiver");
        }
    }

    /**
     * 注销接收器并释放持有的锁
     */
    public void cancelReceiver(Context context) {
        if (isRegister.compareAndSet(true, false)) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (Exception e) {
                LogUtil.i(TAG, "[WakeupReceiver] unregister fail: " + e.getMessage());
            }
            mWakeupUtil.releaseLock();
            LogUtil.i(TAG, "[WakeupReceiver] cancelReceiver");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        if (ACTION_WAKE.equals(intent.getAction())) {
            mWakeupUtil.tryAcquireLock();
        } else if (ACTION_RELEASE_LOCK.equals(intent.getAction())) {
            mWakeupUtil.releaseLock();
        }
    }
}
