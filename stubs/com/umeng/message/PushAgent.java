// Stand-in for the Umeng push SDK (not served): registration hands back a device token and alias binding succeeds, on the main looper;
// deliverNotificationClick plays a user tapping a notification.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

/**
 * Push client. There is no push service behind it: register hands back this install's device
 * token (made once) and addAlias records the alias and reports success. Callbacks run on the main
 * looper, after the call returns.
 */
public class PushAgent {


    private static PushAgent sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String resourcePackageName;
    private UmengNotificationClickHandler notificationClickHandler;
    private final String deviceToken = java.util.UUID.randomUUID().toString().replace("-", "");
    /** Aliases bound so far, "type:alias". */
    public final java.util.List<String> aliases = new java.util.concurrent.CopyOnWriteArrayList<>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void register(final UPushRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onSuccess(deviceToken));
    }

    /**
     * Plays the device: the user taps the notification of {@code msg}. As on a device, the click goes
     * to the registered click handler by the message's after_open: go_url opens msg.url,
     * go_activity the named activity, go_custom the app's own action, anything else launches the app.
     */
    public void deliverNotificationClick(final Context context, final UMessage msg) {
        final UmengNotificationClickHandler handler = notificationClickHandler;
        if (handler == null) {
            return;
        }
        mainHandler.post(() -> {
            if ("go_url".equals(msg.after_open)) {
                handler.openUrl(context, msg);
            } else if ("go_activity".equals(msg.after_open)) {
                handler.openActivity(context, msg);
            } else if ("go_custom".equals(msg.after_open)) {
                handler.dealWithCustomAction(context, msg);
            } else {
                handler.launchApp(context, msg);
            }
        });
    }

    public void addAlias(String alias, String type, final UPushAliasCallback callback) {
        aliases.add(type + ":" + alias);
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onMessage(true, "ok"));
    }
}
