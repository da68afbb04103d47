/*
 * Logs license activation results from two status broadcasts, one and a compatible variant. Each
 * result of type 800 goes to a static listener as a success flag plus the error code. The two
 * branches differ only in their action, their extra keys and the listener method they call.
 * Broadcasts with no intent or action are logged and dropped, and exceptions are printed and
 * swallowed.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class KnoxLicenseReceiver extends BroadcastReceiver {

    /**
     * Default when the error extra is missing; being non-zero, it makes such a result count as a
     * failure.
     */
    private int DEFAULT_ERROR_CODE = -1;

    public KnoxLicenseReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        try {
            if (intent == null) {
                LogUtil.i("SunloginClient", "[samsung] KnoxLicenseReceiver License activation intent is not available");
                return;
            }

            final String action = intent.getAction();
            if (action == null) {
                LogUtil.i("SunloginClient", "[samsung] KnoxLicenseReceiver License activation intent action is not available");
                return;
            } else {
                LogUtil.i("SunloginClient", "[samsung] KnoxLicenseReceiver action=" + action);
            }

            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                // -1 when absent, which never equals 800, so a result with no type is only logged.
                final int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                final int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                LogUtil.i("SunloginClient", "[samsung] KnoxLicenseReceiver, result type=" + resultType + ", error code=" + errorCode);

                // 800: KPE 激活结果
                if (resultType == 800) {
                    // Zero is the only code treated as success; the listener gets errorCode == 0
                    // and the raw code, so code 0 gives true, 0 and code -1 gives false, -1.
                    if (errorCode == 0) {
                        LogUtil.i("SunloginClient", "[samsung]  KPE key activated successfully");
                    } else {
                        LogUtil.i("SunloginClient", "[samsung] KNOX_LICENSE_STATUS failed: errorCode=" + errorCode);
                    }
                    // 处理 KPE license 激活结果回调
                    if (mListener != null) {
                        mListener.onActivateLicense(errorCode == 0, errorCode);
                    }
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {

                final int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_RESULT_TYPE", -1);
                final int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                LogUtil.i("SunloginClient", "[samsung][Compatible] KnoxLicenseReceiver, result type=" + resultType + ", error code=" + errorCode);

                if (resultType == 800) {
                    if (errorCode == 0) {
                        LogUtil.i("SunloginClient", "[samsung][Compatible] KPE key activated successfully");
                    } else {
                        LogUtil.i("SunloginClient", "[samsung][Compatible] LICENSE_STATUS failed: errorCode=" + errorCode);
                    }

                    // 处理 KPE license 激活结果回调
                    if (mListener != null) {
                        // Same rule as the first branch, sent to the compatible callback so the
                        // listener can tell which broadcast answered.
                        mListener.onActivateCompatibleLicense(errorCode == 0, errorCode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance of this receiver shares it and it stays set until replaced; null
     * turns the callbacks off, since each is checked before the call.
     */
    private static ILicenseListener mListener;

    public static void setListener(final ILicenseListener listener) {
        mListener = listener;
    }

    public interface ILicenseListener {
        void onActivateLicense(boolean activated, int errorCode);
        void onActivateCompatibleLicense(boolean activated, int errorCode);
    }
}
