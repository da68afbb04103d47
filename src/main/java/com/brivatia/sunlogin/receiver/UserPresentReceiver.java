/*
 * Reacts to a broadcast by logging its action and posting a task to AsyncTaskHandler that has
 * ServiceManager check and start the service. The PendingResult from goAsync keeps the broadcast
 * open until the task calls finish after the check.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.util.AsyncTaskHandler;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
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
        LogUtil.i("SunloginClient", " UserPresentReceiver >>>>> doSomething");
        ServiceManager.getInstance().checkServiceAndStart(context);
    }
}
