package com.brivatia.sunlogin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.ClientInfoBean;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about this device: a stable unique id, the model, and the push tokens and OAID once the
 * SDKs report them.
 */
public class DeviceInfoUtils {
    private static final String TAG = "SunloginClient";

    private static final String KEY_DEVICE_UNIQUE_ID = "device_unique_id";
    private static final String KEY_UMENG_TOKEN = "umeng_device_token";
    private static final String KEY_GETUI_TOKEN = "getui_client_id";
    private static final String KEY_OAID = "device_oaid";

    /**
     * Device id and model for a host login.
     */
    public static ClientInfoBean buildClientInfo(Context context) {
        return new ClientInfoBean(getDeviceUniqueId(context), getModel());
    }

    /**
     * A stable id for this install on this device. It is derived from ANDROID_ID when the system
     * provides one, otherwise a random UUID; either way it is stored on first use and the stored
     * value is returned from then on. Format: 32 lowercase hex digits.
     */
    public static synchronized String getDeviceUniqueId(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        String saved = SPUtils.getString(KEY_DEVICE_UNIQUE_ID, "", ctx);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String seed = getAndroidId(ctx);
        String id;
        if (!TextUtils.isEmpty(seed) && !"9774d56d682e549c".equals(seed)) {
            // "9774d56d682e549c" is the id shared by a batch of old devices, so it is not unique.
            id = MD5.string2Md5(seed + Build.SERIAL + Build.MODEL);
        } else {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        id = id == null ? UUID.randomUUID().toString().replace("-", "") : id.toLowerCase(Locale.US);
        SPUtils.putString(KEY_DEVICE_UNIQUE_ID, id, ctx);
        return id;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * "<manufacturer> <model> Android <release>", e.g. "Xiaomi MI 9 Android 11".
     */
    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static void setUmengToken(Context context, String token) {
        SPUtils.putString(KEY_UMENG_TOKEN, token, context);
    }

    public static void setGeTuiToken(Context context, String clientId) {
        SPUtils.putString(KEY_GETUI_TOKEN, clientId, context);
    }

    /**
     * Asks the push SDK for the OAID and stores it when one arrives. Runs only after the user has
     * accepted the privacy policy (see AppHelper.initPrivacySDK).
     */
    public static void initGetOAID(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            PushManagerUtils.getOAID(appContext, oaid -> {
                LogUtil.i(TAG, "[DeviceInfoUtils] get oaid " + (TextUtils.isEmpty(oaid) ? "empty" : "ok"));
                if (!TextUtils.isEmpty(oaid)) {
                    SPUtils.putString(KEY_OAID, oaid, appContext);
                }
            });
        } catch (Exception e) {
            LogUtil.i(TAG, "[DeviceInfoUtils] initGetOAID fail " + e.getMessage());
        }
    }
}
