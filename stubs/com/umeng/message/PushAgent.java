// Stand-in for the Umeng push SDK (not served): registration hands back a device token and alias binding succeeds, on the main looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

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

    public void addAlias(String alias, String type, final UPushAliasCallback callback) {
        aliases.add(type + ":" + alias);
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onMessage(true, "ok"));
    }
}
