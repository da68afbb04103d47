/*
 * Keeps the app's service running with a self-renewing exact alarm. setupAlarm registers the
 * receiver for a custom action and schedules the first alarm 75 seconds out. Each delivery
 * schedules the next alarm, then checks and starts the service off the main thread. The
 * constructor is private, so registration, the alarm PendingIntent and cancelAlarm all go through
 * the one instance getInstance creates.
 */
package com.brivatia.sunlogin.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用保活管理
 * 每隔75秒主动拉起服务
 */
public class KeepaliveReceiver extends BroadcastReceiver {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile KeepaliveReceiver mInstance;
    //定时器管理器
    private AlarmManager mAlarmMgr;
    private PendingIntent mPendingIntent;
    private static final String ACTION_NAME = "com.brivatia.sunlogin.ALARM_ALERT";
    private static final String SERVICE_NAME = "com.brivatia.sunlogin.service.LocalSocketService";
    /**
     * 75 × 1000 = 75000 ms between one delivery and the next alarm.
     */
    private static final int TIME_INTERVAL = 75 * 1000;
    private AtomicBoolean isRegister = new AtomicBoolean(false);

    public static KeepaliveReceiver getInstance(Context context) {
        if (mInstance == null) {
            synchronized (KeepaliveReceiver.class) {
                if (mInstance == null) {
                    mInstance = new KeepaliveReceiver(context);
                }
            }
        }
        return mInstance;
    }

    private KeepaliveReceiver(Context context) {
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_NAME);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Request code 0 and the fixed action tie every schedule and cancel to this one
        // PendingIntent, so re-arming replaces the pending alarm rather than adding another.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mPendingIntent = pendingIntent;
    }

    public void setupAlarm(Context context) {
        // The first call registers and arms; later calls do nothing while the flag stays true, and
        // cancelAlarm does not clear it.
        if(!isRegister.get()) {
            isRegister.set(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_NAME);
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            if (BuildConfig.hasTiramisu()) {
                context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, intentFilter);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Exact wake-up alarm on wall-clock time; the AllowWhileIdle variant on API 23 and
                // up lets it fire in idle mode too. It fires once, so onReceive must schedule the
                // next.
                mAlarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, mPendingIntent);
            } else {
                mAlarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, mPendingIntent);
            }
        }
    }

    public void cancelAlarm() {
        if (mPendingIntent != null) {
            // Stops the pending alarm only; the receiver stays registered.
            mAlarmMgr.cancel(mPendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Re-arming before any other work keeps the chain going even if the service check
                // is slow or fails: an alarm at t is followed by one at about t+75000 ms.
                mAlarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, mPendingIntent);
            } else {
                mAlarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_INTERVAL, mPendingIntent);
            }
            // Keeps the broadcast open until the posted check calls finish.
            final BroadcastReceiver.PendingResult result = goAsync();
            AsyncTaskHandler.getInstance().post(() -> {
                doSomething(context);
                result.finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测服务是否启动，如果没有被启动，则启动。
     */
    private void doSomething(Context context) {
        LogUtil.i("SunloginClient", " KeepaliveReceiver >>>>> doSomething");
        ServiceManager.getInstance().checkServiceAndStart(context);
    }
}
