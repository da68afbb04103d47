/*
 * Builds a disconnect report from the native control-exception message, this device's host
 * configuration and the current connection details, then posts it as JSON. For fast-code sessions,
 * callers set FAST_CODE_ACCOUNT before reporting, and dispose() cancels the pending post.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.nohttp.rxjava.DefaultErrorConsumer;
import com.brivatia.nohttp.rxjava.DefaultSuccessConsumer;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.SecurityDisconnectInfoBean;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.socket.WebSocketUtils;

import io.reactivex.disposables.Disposable;

import vo.ControlExceptionOuterClass;

public class SecurityControlUtils {

    /**
     * Controller account, read only when peerInfo is empty. It acts as the fallback for fast-code
     * connections.
     */
    public static String FAST_CODE_ACCOUNT;

    /**
     * Holds only the latest report subscription; each call overwrites it, so dispose() cancels the
     * most recent post only.
     */
    private static Disposable mDisConnectControlDisposable;

    /**
     * 上报断开控制信息
     *
     * @param jni：JNI对象，用于获取当前的控制的FastCode
     * @param peerInfo：控制方信息（帐号连接时的json）
     * @param controlException：控制异常信息
     */
    public static void reportDisconnectControl(RemoteClientJNI jni, String peerInfo, ControlExceptionOuterClass.ControlException controlException) {
        // Session and controller data come from controlException, this device's data from
        // ConfigUtils and WebSocketUtils, and the connection kind from jni or peerInfo.
        SecurityDisconnectInfoBean bean = new SecurityDisconnectInfoBean();
        bean.setSid(controlException.getSid()); // 会话id
        bean.setRecord_id(controlException.getRecordId()); // 记录id
        bean.setCc_type(controlException.getCcType()); // 控制方应用类型
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        bean.setCut_time(System.currentTimeMillis()/1000);// 断开控制时间

        // 控制方信息
        bean.setCc_client_id(controlException.getClientId()); // 控制方客户端id
        bean.setCc_userid(controlException.getCcUserid()); // 控制方帐号id
        bean.setCc_pc_name(controlException.getCcPcName()); // 控制方设备名称
        bean.setCc_version(controlException.getCcVersion()); // 控制方版本号

        // 被控方信息
        bean.setRemote_id(DataFormatUtils.string2Int(ConfigUtils.getHostInfo().getRemoteId()));
        bean.setRc_client_id(WebSocketUtils.getClientId()); // 被控方客户端id
        bean.setRc_pc_name(ConfigUtils.getHostInfo().getHostName()); // 被控方设备名称

        // 被控方快速连接信息和快连账号
        if (jni != null && !TextUtils.isEmpty(jni.getFastCode())) { // 快速连接
            bean.setRc_fastcode(jni.getFastCode());
        }

        // Account connections take priority: peer_name from the peerInfo JSON is used, and
        // FAST_CODE_ACCOUNT is read only when peerInfo is empty. If both are empty, cc_account
        // stays unset.
        if (!TextUtils.isEmpty(peerInfo)) { // 帐号连接
            bean.setCc_account(JSONUtils.getJSONStringInfo(peerInfo, "peer_name"));
        } else if(!TextUtils.isEmpty(FAST_CODE_ACCOUNT)) { // 快速连接
            bean.setCc_account(FAST_CODE_ACCOUNT);
        }

        // Results and errors go to the default consumers, so the caller never learns the outcome.
        mDisConnectControlDisposable = RequestServiceUtils.reportDisConnectControl(new Gson().toJson(bean)).compose(Subscribe.switchSchedulers())
                .subscribe(new DefaultSuccessConsumer(), new DefaultErrorConsumer());
    }

    /**
     * Cancels the last report if it is still pending.
     */
    public static void dispose() {
        Subscribe.disposable(mDisConnectControlDisposable);
    }
}
