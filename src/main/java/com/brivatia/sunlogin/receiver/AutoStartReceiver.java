/*
 * Handles any broadcast routed to it by waiting five seconds off the main thread. After the wait,
 * if the saved auto-start setting is on, it starts LocalSocketService with an extra that names
 * this receiver as the source. goAsync keeps the broadcast open across that delay until
 * result.finish() runs.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceManagerUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 自启动监听
 */
public class AutoStartReceiver extends BroadcastReceiver {
    public static final String AUTO_START_RECEIVER = "auto_start_receiver";
    private static final String SERVICE_NAME = "com.brivatia.sunlogin.service.LocalSocketService";
    /**
     * Public static flag that onReceive sets true as soon as a broadcast arrives, before the saved
     * setting is checked; nothing in this class clears it.
     */
    public static boolean autoStartRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        try {
            LogUtil.i("SunloginClient", "[AutoStartReceiver] BroadcastReceiver receive " + intent.getAction());
            // Must be taken before onReceive returns; the pending result is finished only inside
            // the delayed task.
            final BroadcastReceiver.PendingResult result = goAsync();
            autoStartRunning = true;

            AsyncTaskHandler.getInstance().postDelayed(() -> {
                LogUtil.i("SunloginClient", "[AutoStartReceiver] AsyncTaskHandler receive");
                doSomething(context);
                result.finish();
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doSomething(Context context) {
        boolean isAutoStart = UIUtils.getSaveAutoStatus(context);
        if (isAutoStart) {
            autoStartRunning = true;
            String packageName = context.getPackageName();
            ComponentName componentName = new ComponentName(packageName, SERVICE_NAME);
            Intent mStartIntent = new Intent(context, LocalSocketService.class);
            mStartIntent.setComponent(componentName);
            // Tags the start intent with AUTO_START_RECEIVER, so the start carries its source.
            mStartIntent.putExtra("local_start_service_from", AUTO_START_RECEIVER);
            ServiceManagerUtil.startService(context , mStartIntent);
        }
    }

}
