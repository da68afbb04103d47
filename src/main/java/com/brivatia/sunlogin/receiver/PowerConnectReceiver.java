/*
 * Takes a broadcast, logs its action, and posts a task to AsyncTaskHandler that asks
 * ServiceManager to check and start the service. goAsync keeps the broadcast pending until that
 * task calls finish, so the system does not count the receiver as done while the check is still
 * running.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PowerConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every call, even when intent is null and nothing else happens.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (null != intent) {
            try {
                LogUtil.i("SunloginClient", "BroadcastReceiver receive " + intent.getAction());
                BroadcastReceiver.PendingResult result = goAsync();
                AsyncTaskHandler.getInstance().post(() -> {
                    doSomething(context);
                    result.finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doSomething(Context context) {
        LogUtil.i("SunloginClient", " PowerConnectReceiver >>>>> doSomething");
        ServiceManager.getInstance().checkServiceAndStart(context);
    }
}
