/*
 * Builds and posts the app's notifications, registers the three notification channels they use,
 * reports whether the app process is in the foreground, and opens the system notification settings
 * screens. Local notifications go on channel "1" at high importance and carry click and delete
 * broadcasts to NotificationReceiver. A silent channel "2" backs createServiceNotification, and
 * channel "second" backs the foreground-service notification built in bindNotification. Every
 * send, and both cancelNotificationManager overloads, first call isNotificationEnabled, which on
 * API 26+ also creates channel "1" if it is absent. The static notifyId is shared by the
 * one-argument send and cancel, so that cancel removes only the notification from the latest
 * auto-numbered send.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivatia.sunlogin.bean.NoticeBean;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.receiver.NotificationReceiver;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.List;

public class NotificationManagerUtils {
    /**
     * Channel id shared by both sendNotification overloads, setNotificationChannel and
     * isNotificationEnabled. They must agree so that the enabled check reads the channel
     * notifications are actually posted on.
     */
    private static final String NOTIFICATION_LOCAL_CHANNEL = "1";
    private static final String NOTIFICATION_SERVICE_CHANNEL = "2";
    private static final String NOTIFICATION_LOCAL_NAME = "localNotification";
    private static final String NOTIFICATION_SERVICE_NAME = "socketNotification";
    /**
     * Action strings for the click and delete broadcast intents. Because the two actions differ,
     * the two PendingIntents built with the same request code stay distinct.
     */
    public static final String NOTIFICATION_ACTION_CLICK = "local_notification_clicked";
    public static final String NOTIFICATION_ACTION_CANCEL = "local_notification_cancelled";
    /**
     * Last id used by the auto-numbered sendNotification. It is incremented before use, so the
     * first such notification gets id 11 and the next gets 12. cancelNotificationManager(Context)
     * cancels whatever id it holds at that moment.
     */
    private static int notifyId = 10;
    private static final String GOOGLE_BRAND = "google";

    /**
     * On API 26+ registers channel "2" with lights, badge, vibration and sound off (a single zero
     * vibration entry and a null sound). It then returns a notification on that channel with only
     * the small icon set. The notification is not posted here.
     */
    public static Notification createServiceNotification(Context context) {
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_SERVICE_CHANNEL,
                    NOTIFICATION_SERVICE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notification = new NotificationCompat.Builder(context, NOTIFICATION_SERVICE_CHANNEL)
                .setSmallIcon(R.drawable.icon_logo)
                .build();
        return notification;
    }

    /**
     * Posts a notification for bean on channel "1" under a fresh id taken from notifyId, and
     * returns silently when notifications or that channel are disabled. Tapping it sends a
     * NOTIFICATION_ACTION_CLICK broadcast carrying the bean's event and target as extras.
     * Dismissing it sends NOTIFICATION_ACTION_CANCEL.
     */
    public static void sendNotification(Context context, NoticeBean bean) {
        if (!isNotificationEnabled(context)) {
            return;
        }
        // The id is incremented before the PendingIntents are built so their request code matches
        // the notification id. With FLAG_UPDATE_CURRENT, reusing a request code for the same
        // action would overwrite the extras of a notification still on screen.
        notifyId++;
        Intent goIntent = new Intent(context, NotificationReceiver.class);
        goIntent.setAction(NOTIFICATION_ACTION_CLICK);
        goIntent.putExtra("ACTION_TYPE", bean.getEvent());
        goIntent.putExtra("ACTION_OPEN_URL", bean.getTarget());
        // Each PushAutoTrackHelper hook before and after getBroadcast receives exactly the
        // arguments given to getBroadcast, so the analytics library can pair the PendingIntent
        // with its intent.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, notifyId, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_IMMUTABLE states mutability, which apps targeting API 31+ must do.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(contentIntent, context, notifyId, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The delete intent carries no extras. It shares its request code with the click intent
        // but differs by action, so neither replaces the other.
        Intent cancelIntent = new Intent(context, NotificationReceiver.class);
        cancelIntent.setAction(NOTIFICATION_ACTION_CANCEL);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, notifyId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notifyId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(deleteIntent, context, notifyId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+ the enabled check above has already created this channel. Registering an
        // existing id again does not create a second channel.
        setNotificationChannel(manager);
        // On API 26+ the channel's settings decide the sound, so this builder value only takes
        // effect on older releases.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_LOCAL_CHANNEL)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getMessage())
                .setSound(ringtoneUri)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent);
        // Any exception from BrandUtils.BRAND() is printed and swallowed, so the notification is
        // still posted.
        try {
            if (GOOGLE_BRAND.equals(BrandUtils.BRAND())) {
                builder.setSmallIcon(R.drawable.icon_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null manager drops the notification without any error.
        if (manager != null) {
            Notification notification = builder.build();
            manager.notify(notifyId, notification);
            // Reports the posted notification to the analytics helper under the same id used for
            // notify.
            PushAutoTrackHelper.onNotify(manager, notifyId, notification);
        }
    }

    /**
     * Cancels the notification with the current notifyId, which is the most recent one from the
     * auto-numbered send. Example: after two sends (ids 11 and 12) only 12 is removed, and
     * notifications posted with an explicit id are left alone. It does nothing while notifications
     * are disabled.
     */
    public static void cancelNotificationManager(Context context) {
        if (!isNotificationEnabled(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    /**
     * Same flow as the auto-numbered overload, except the caller's notificationId serves as both
     * the notification id and the PendingIntent request code, and notifyId is left unchanged.
     * Posting twice with the same id replaces the earlier notification and, through
     * FLAG_UPDATE_CURRENT, its click extras.
     */
    public static void sendNotification(Context context, NoticeBean bean, int notificationId) {
        if (!isNotificationEnabled(context)) {
            return;
        }
        Intent goIntent = new Intent(context, NotificationReceiver.class);
        goIntent.setAction(NOTIFICATION_ACTION_CLICK);
        goIntent.putExtra("ACTION_TYPE", bean.getEvent());
        goIntent.putExtra("ACTION_OPEN_URL", bean.getTarget());
        PushAutoTrackHelper.hookIntentGetBroadcast(context, notificationId, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId,
                goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(contentIntent, context, notificationId, goIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Intent cancelIntent = new Intent(context, NotificationReceiver.class);
        cancelIntent.setAction(NOTIFICATION_ACTION_CANCEL);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(deleteIntent, context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        setNotificationChannel(manager);
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_LOCAL_CHANNEL)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getMessage())
                .setSound(ringtoneUri)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent);
        try {
            if (GOOGLE_BRAND.equals(BrandUtils.BRAND())) {
                builder.setSmallIcon(R.drawable.icon_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manager != null) {
            Notification notification = builder.build();
            manager.notify(notificationId, notification);
            PushAutoTrackHelper.onNotify(manager, notificationId, notification);
        }

    }

    /**
     * Removes the notification posted with notificationId. Because of the enabled check, nothing
     * is cancelled while notifications or channel "1" are disabled.
     */
    public static void cancelNotificationManager(Context context, int notificationId) {
        if (!isNotificationEnabled(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * 判断APP是否在前台运行
     */
    public static boolean isForeground(Context context) {
        // Matches only the process named exactly like the package, so secondary ":" processes
        // never count. Requires IMPORTANCE_FOREGROUND, while isAppOnForeground also accepts
        // IMPORTANCE_VISIBLE. The two can disagree for the same state.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (null != appProcess) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the process named exactly like the package has importance FOREGROUND or
     * VISIBLE. A null ActivityManager or a null process list yields false.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (am != null)
            appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE))
                return true;
        }
        return false;
    }

    /**
     * 开启通知通道
     */
    private static void setNotificationChannel(NotificationManager notificationManager) {
        // Registers channel "1" at IMPORTANCE_HIGH with red lights, a nine-entry vibration
        // pattern, public lock-screen visibility, a badge and the Do Not Disturb bypass flag.
        // Below API 26 there are no channels, so it returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_LOCAL_CHANNEL,
                NOTIFICATION_LOCAL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // Entries alternate off and on durations in milliseconds, so vibration starts after a 100
        // ms wait and then runs for 200 ms.
        long[] vibrates = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
        notificationChannel.setVibrationPattern(vibrates);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setShowBadge(true);
        notificationChannel.setBypassDnd(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 判断通知是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        // Combines the app-wide switch from NotificationManagerCompat with the importance of
        // channel "1" on API 26+. It returns true only when notifications are allowed and that
        // channel is not IMPORTANCE_NONE. Example: the app is allowed but the user turned the
        // channel off, so the result is false.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        boolean open = notificationManagerCompat.areNotificationsEnabled();
        if (mNotificationManager != null && Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = mNotificationManager.
                    getNotificationChannel(NOTIFICATION_LOCAL_CHANNEL);
            // On the first call on a device the channel does not exist yet, so it is created here
            // and read again. This is how channel "1" comes to exist before any send.
            if (notificationChannel == null) {
                setNotificationChannel(mNotificationManager);
                notificationChannel = mNotificationManager.
                        getNotificationChannel(NOTIFICATION_LOCAL_CHANNEL);
            }
            return open && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        // Below API 26, or when no manager is available, only the app-wide switch counts.
        return open;
    }

    /**
     * 去打开通知权限
     */
    public static void openNotificationSettings(Context context) {
        // Picks a settings screen by API level. API 26+ opens this app's notification settings and
        // API 22 and below opens the general settings screen. API 23 to 25 opens the app details
        // page and falls back to general settings if starting it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= 22) {

            openSystemConfig(context);
        } else {
            try {
                openAppInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
                openSystemConfig(context);
            }
        }
    }

    /**
     * Any failure to start the settings screen is printed and swallowed, so the caller gets no
     * signal.
     */
    public static void openSystemConfig(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system app-details page for this package through a package: URI. Unlike
     * openSystemConfig it lets exceptions reach the caller, and openNotificationSettings relies on
     * that for its fallback.
     */
    public static void openAppInfo(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(localIntent);
    }


    /**
     * Shows a dialog whose positive button opens the settings of channel "second" through
     * startActivityForResult, so the activity later receives requestCode in its result. The click
     * is also reported to the analytics helper. The caller's onDismissListener is attached to the
     * dialog.
     */
    public static void showOpenNotificationChannel(final Activity activity, final int requestCode,
                                                   DialogInterface.OnDismissListener onDismissListener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getString(R.string.dialog_title_common));
        dialog.setMessageText(activity.getString(R.string.open_notification_tips));
        dialog.setPositiveButton(activity.getText(R.string.go_setting), (dialog1, which) -> {
            openNotificationChannel(activity, requestCode);
            SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
        });
        dialog.setOnDismissListener(onDismissListener);
        dialog.setNegativeButton(R.string.Cancel);
        dialog.show();
    }

    /**
     * Acts only on Oreo or later (per BuildConfig.hasOreo) and with a non-null activity. Otherwise
     * it starts nothing, so no result ever arrives for requestCode. The channel id passed is the
     * literal value of SECONDARY_CHANNEL.
     */
    public static void openNotificationChannel(Activity activity, int requestCode) {
        if (BuildConfig.hasOreo()) {
            if (activity != null) {
                Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "second");
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Channel id used by getNotificationManager, isChannelCanUse and bindNotification, and
     * repeated as a literal in openNotificationChannel.
     */
    public static final String SECONDARY_CHANNEL = "second";
    private static final String CHANNEL_NAME = "SunloginClientNotification";


    /**
     * Below Oreo there are no channels, so it returns true. Otherwise getNotificationManager
     * registers channel "second" if it is absent before its importance is read. IMPORTANCE_NONE,
     * meaning the channel is turned off, gives false.
     */
    public static boolean isChannelCanUse(Context context) {
        if (!BuildConfig.hasOreo()) {
            return true;
        } else {
            NotificationManager manager = getNotificationManager(context);
            NotificationChannel dialogChannel = manager.getNotificationChannel(SECONDARY_CHANNEL);
            return dialogChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
    }

    /**
     * Returns the system NotificationManager. On Oreo+ every call also registers channel "second"
     * at IMPORTANCE_DEFAULT with blue lights and public lock-screen visibility. Registering an
     * existing id again does not add a channel.
     */
    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (BuildConfig.hasOreo()) {
            NotificationChannel channel = new NotificationChannel(SECONDARY_CHANNEL, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            //闪光
            channel.setLightColor(Color.BLUE);
            //锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return manager;
    }

    /**
     * Puts service in the foreground. It builds a PendingIntent that delivers intent back to the
     * service on tap, registers channel "second", builds a notification titled with the app name,
     * and calls startForeground with notificationId. Any exception, including one from
     * startForeground, is only logged and printed, so the caller is not told of it.
     */
    public static void bindNotification(Intent intent, int notificationId,
                                        Service service, int mForegroundServiceType) {
        try {
            // getService makes a tap on the notification start the service with intent instead of
            // opening an activity. The request code is fixed at 0.
            PushAutoTrackHelper.hookIntentGetService(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            PushAutoTrackHelper.hookPendingIntentGetService(pendingIntent, service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            if (BuildConfig.hasOreo()) {
                // Here channel "second" is registered with IMPORTANCE_HIGH, while
                // getNotificationManager registers the same id with IMPORTANCE_DEFAULT.
                NotificationChannel channel = new NotificationChannel(SECONDARY_CHANNEL,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                //闪光
                channel.setLightColor(Color.BLUE);
                //锁屏显示通知
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(channel);
                }
            }
            Notification notification = new NotificationCompat.Builder(service, SECONDARY_CHANNEL)
                    //设置默认的三色灯
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_logo)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.channel_content_text,
                            service.getString(R.string.app_name)))
                    .build();
            // From Tiramisu on (per BuildConfig.hasTiramisu) the three-argument startForeground
            // passes mForegroundServiceType. Earlier releases use the two-argument form.
            if (BuildConfig.hasTiramisu()) {
                service.startForeground(notificationId, notification, mForegroundServiceType);
            } else {
                service.startForeground(notificationId, notification);
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "create channel fail >>>" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Goes through getNotificationManager, so on Oreo+ channel "second" is registered as a side
     * effect before notificationId is cancelled. Unlike the cancelNotificationManager overloads,
     * it does not check whether notifications are enabled.
     */
    public static void cancelNotification(Service service, int notificationId) {
        NotificationManager manager = getNotificationManager(service);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
