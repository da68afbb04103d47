// Stand-in for the Umeng push SDK (not served): the notification click handler whose defaults the app overrides.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Default click actions for a push notification. launchApp starts the app's launcher activity;
 * the other defaults do nothing (the stand-in messages name no activity; the app overrides the
 * URL and custom-action clicks).
 */
public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage msg) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openUrl(Context context, UMessage msg) {
    }

    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
