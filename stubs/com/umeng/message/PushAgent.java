// Stand-in for the Umeng push SDK (not served): registration and alias binding always fail, on the main looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

/**
 * Push client. There is no push service behind it, so register reports onFailure and addAlias
 * reports false. Callbacks run on the main looper, after the call returns.
 */
public class PushAgent {

    /** Error code given to every failure. */
    private static final String ERROR_CODE_UNAVAILABLE = "-1";
    private static final String ERROR_MESSAGE_UNAVAILABLE = "push service not available";

    private static PushAgent sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String resourcePackageName;
    private UmengNotificationClickHandler notificationClickHandler;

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
        mainHandler.post(() -> callback.onFailure(ERROR_CODE_UNAVAILABLE, ERROR_MESSAGE_UNAVAILABLE));
    }

    public void addAlias(String alias, String type, final UPushAliasCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onMessage(false, ERROR_MESSAGE_UNAVAILABLE));
    }
}
