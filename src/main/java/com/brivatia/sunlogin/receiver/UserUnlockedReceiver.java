/*
 * Logs the received broadcast's action and posts a task to AsyncTaskHandler that has
 * ServiceManager check and start the service. goAsync holds the broadcast open until that task
 * finishes it, so the check can run after onReceive returns.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class UserUnlockedReceiver extends BroadcastReceiver {

    private static final String TAG = "AndroidSunlogin";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (null != intent) {
            try {
                LogUtil.i("SunloginClient", "BroadcastReceiver receive " + intent.getAction());
                BroadcastReceiver.PendingResult result = goAsync();
                AsyncTaskHandler.getInstance().post(() -> {
                    // The lambda captures context and intent and uses them after onReceive has
                    // returned. finish comes after doSomething, so the broadcast stays pending
                    // through the whole check.
                    doSomething(context, intent);
                    result.finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doSomething(Context context, Intent intent) {
        LogUtil.i("SunloginClient", " UserUnlockedReceiver >>>>> doSomething");
        ServiceManager.getInstance().checkServiceAndStart(context);
    }
}
