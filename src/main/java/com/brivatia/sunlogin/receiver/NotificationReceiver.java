package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 本地通知的点击和删除（NotificationManagerUtils.sendNotification 设置的 PendingIntent）。
 * 点击：有 ACTION_OPEN_URL 时用浏览器打开，否则把应用带回前台；删除：只记录日志。
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "SunloginClient";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String type = intent.getStringExtra("ACTION_TYPE");
        LogUtil.i(TAG, "[NotificationReceiver] action: " + action + ", type: " + type);
        if (NotificationManagerUtils.NOTIFICATION_ACTION_CLICK.equals(action)) {
            String url = intent.getStringExtra("ACTION_OPEN_URL");
            if (!TextUtils.isEmpty(url)) {
                openUrl(context, url);
            } else {
                bringAppToFront(context);
            }
        }
    }

    private void bringAppToFront(Context context) {
        Intent launch = new Intent(context, Main.class);
        // Resumes the existing task, if any, instead of stacking a second Main.
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(launch);
        } catch (Exception e) {
            LogUtil.i(TAG, "[NotificationReceiver] start app fail: " + e.getMessage());
        }
    }

    private void openUrl(Context context, String url) {
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
        } catch (Exception e) {
            LogUtil.i(TAG, "[NotificationReceiver] open url fail: " + e.getMessage());
            bringAppToFront(context);
        }
    }
}
