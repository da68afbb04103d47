/*
 * Builds one log record when a controlled session opens a sensitive or suspicious app, then posts
 * it as JSON. For account connections the controller's identity comes from the peerInfo JSON; for
 * fast-code connections it comes from the static FAST_CODE_* fields. The app name is looked up in
 * SensitiveAppProtectionUtils' in-memory caches.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.nohttp.rxjava.DefaultErrorConsumer;
import com.brivatia.nohttp.rxjava.DefaultSuccessConsumer;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.bean.CloudAppInfoBean;
import com.brivatia.sunlogin.bean.SensitiveLogBean;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import io.reactivex.disposables.Disposable;

/**
 * 敏感日志记录
 */
public class SensitiveLogUtils {

    /**
     * Fast-code controller identity, read only when peerInfo is empty; blank values leave the
     * matching fields unset.
     */
    public static String FAST_CODE_USER_ID, FAST_CODE_CLIENT_ID, FAST_CODE_SID;
    /**
     * type_id values: 0 for suspicious apps, 1 for sensitive apps.
     */
    private static final int SUSPICIOUS_TYPE = 0;
    private static final int SENSITIVE_TYPE = 1;
    /**
     * Holds only the latest log subscription, so dispose() cancels just that one.
     */
    private static Disposable mAddSensitiveLogDisposable;

    /**
     * ccType is copied as given. The user and remote ids are parsed from host config text with
     * string2Int.
     */
    public static void requestSensitiveLog(RemoteClientJNI jni, String peerInfo, String packageName, boolean isSpecialApp, int ccType) {
        SensitiveLogBean bean = new SensitiveLogBean();
        bean.setCc_type_id(ccType);
        bean.setRc_user_id(DataFormatUtils.string2Int(ConfigUtils.getHostInfo().getUserid()));
        bean.setRc_remote_id(DataFormatUtils.string2Int(ConfigUtils.getHostInfo().getRemoteId()));
        // The fast code is included only when a JNI object returns a non-empty one.
        if (jni != null && !TextUtils.isEmpty(jni.getFastCode())) {
            bean.setRc_fastcode(jni.getFastCode());
        }
        // 帐号连接
        if (!TextUtils.isEmpty(peerInfo)) {
            bean.setCc_user_id(DataFormatUtils.string2Int(JSONUtils.getJSONStringInfo(peerInfo, "userid")));
            bean.setCc_client_id(JSONUtils.getJSONStringInfo(peerInfo, "clientid"));
            bean.setSid(JSONUtils.getJSONStringInfo(peerInfo, "sid"));
        } else { // 快速连接
            if (!TextUtils.isEmpty(FAST_CODE_USER_ID)) {
                bean.setCc_user_id(DataFormatUtils.string2Int(FAST_CODE_USER_ID));
            }
            if (!TextUtils.isEmpty(FAST_CODE_CLIENT_ID)) {
                bean.setCc_client_id(FAST_CODE_CLIENT_ID);
            }
            if (!TextUtils.isEmpty(FAST_CODE_SID)) {
                bean.setSid(FAST_CODE_SID);
            }
        }

        bean.setInstall_package(packageName);
        // isSpecialApp selects the suspicious or the selected cache for the name lookup. If the
        // cache lacks the package or the name is blank, app_name stays unset, while
        // install_package is always sent.
        if (isSpecialApp) { // 可疑应用
            bean.setType_id(SUSPICIOUS_TYPE);
            CloudAppInfoBean cloudAppInfoBean = SensitiveAppProtectionUtils.getSuspiciousAppInfo(packageName);
            if (cloudAppInfoBean != null && !TextUtils.isEmpty(cloudAppInfoBean.getAppName())) {
                bean.setApp_name(cloudAppInfoBean.getAppName());
            }
        } else {
            bean.setType_id(SENSITIVE_TYPE);
            AppInfoItem appInfoItem = SensitiveAppProtectionUtils.getSensitiveAppInfo(packageName);
            if (appInfoItem != null && !TextUtils.isEmpty(appInfoItem.getAppName())) {
                bean.setApp_name(appInfoItem.getAppName());
            }
        }
        // 当前操作时间
        bean.setCreate_time(System.currentTimeMillis() / 1000);
        // Results and errors go to the default consumers, so nothing is reported back to the
        // caller.
        mAddSensitiveLogDisposable = RequestServiceUtils.addSensitiveLog(new Gson().toJson(bean)).compose(Subscribe.switchSchedulers())
                .subscribe(new DefaultSuccessConsumer(), new DefaultErrorConsumer());
    }

    public static void dispose() {
        Subscribe.disposable(mAddSensitiveLogDisposable);
    }
}
