/*
 * Sets up push messaging and analytics through UMConfigure and PushAgent, and registers the vendor
 * push channels. Every method is static and keeps no state of its own, acting on library objects
 * reached from the given context. initUmengService registers the device and installs a click
 * handler that reports each notification click to PushAutoTrackHelper before acting on it. The
 * token, any registration failure, URL clicks and custom actions are passed on to an optional
 * UPushCallBack. Vendor channels register only in the app's main process.
 */
package com.brivatia.upush;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UPushMessage {
    /**
     * Log tag for the android.util.Log calls here, equal to "UPushMessage".
     */
    private static final String TAG = UPushMessage.class.getSimpleName();


    /**
     * 友盟初始化，isUmengInit为false时只做预初始化
     *
     * @param context
     * @param isUmengInit 是否正式初始化
     * @param appKey
     * @param messageSecret
     */
    public static void initUmengConfig(Context context, boolean isUmengInit, String appKey, String messageSecret) {
        // True runs the full init with the app key, the channel from UMUtils.getChannelByXML,
        // phone device type and the push secret, then turns on automatic page collection; false
        // only pre-initializes with the key, passing no secret and setting no page mode.
        if (isUmengInit) {
            // 参数：appKey，渠道名称，设备类型，推送秘钥
            UMConfigure.init(context, appKey, UMUtils.getChannelByXML(context), UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
            //选择AUTO页面采集模式,统计SDK基础指标采集
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } else {
            UMConfigure.preInit(context, appKey, "");
        }
    }

    /**
     * initUmeng服务
     *
     * @param context
     */
    public static void initUmengService(Context context, final UPushCallBack uPushCallBack) {
        // 获取消息推送实例
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // Turns off the library's own logging; the Log.i calls in the callbacks below still write.
        UMConfigure.setLogEnabled(false);
        //资源包名使用当前应用包名
        mPushAgent.setResourcePackageName(context.getPackageName());
        // 注册推送服务，结果回调给uPushCallBack
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "initUmengService deviceToken>>>" + deviceToken);
                // The callback is optional: when it is null, the token is only logged and reaches
                // nothing else.
                if (uPushCallBack != null) {
                    uPushCallBack.onSuccess(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "onFailure>>>" + s + "s1>>>" + s1);
                if (uPushCallBack != null) {
                    uPushCallBack.onFailure(s, s1);
                }
            }
        });


        // Each override first reports the click to PushAutoTrackHelper, then either runs the
        // inherited default action or hands the click to uPushCallBack.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                //神策推送点击埋点
                PushAutoTrackHelper.onUMengNotificationClick(msg);
                super.launchApp(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                //神策推送点击埋点
                PushAutoTrackHelper.onUMengNotificationClick(msg);
                //交给回调处理打开URL
                if (uPushCallBack != null) {
                    // super.openUrl is not called, so the URL opens only if dealOpenUrl opens it;
                    // with a null callback the click is tracked but nothing opens.
                    uPushCallBack.dealOpenUrl(context, msg);
                }
            }


            @Override
            public void openActivity(Context context, UMessage msg) {
                //神策推送点击埋点
                PushAutoTrackHelper.onUMengNotificationClick(msg);
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                //神策推送点击埋点
                PushAutoTrackHelper.onUMengNotificationClick(msg);
                //交给回调处理自定义动作
                if (uPushCallBack != null) {
                    // Passes this handler along, so the callback can fall back to inherited
                    // behaviour such as launchApp for messages it does not handle itself.
                    uPushCallBack.dealWithCustomAction(context, msg, this);
                }
            }
        });
    }


    /************************厂商推送通道注册**********************************/

    /**
     * 注册推送厂商通道（仅主进程）
     *
     * @param context
     * @param miId
     * @param miKey
     * @param oppoAppKey
     * @param oppoAppSecret
     */
    public static void registerDeviceChannel(Application context, String miId, String miKey, String oppoAppKey, String oppoAppSecret) {
        // Outside the main process nothing is registered and the call returns quietly; inside it,
        // the five vendor registrars run in the order shown, the first two using their key pairs.
        if (UMUtils.isMainProgress(context)) {
            //初始化小米推送注册
            MiPushRegistar.register(context, miId, miKey);
            //初始OPPO推送注册
            OppoRegister.register(context, oppoAppKey, oppoAppSecret);
            //初始华为推送注册
            HuaWeiRegister.register(context);
            //初始荣耀推送注册
            HonorRegister.register(context);
            //初始VIVO推送注册
            VivoRegister.register(context);
        }
    }

    /**
     * 注册小米设备通道
     */
    public static void registerMiPushChannel(Context context, String miId, String appKey) {
        // Same main-process guard as registerDeviceChannel, applied to the one channel that takes
        // an id and a key.
        if (UMUtils.isMainProgress(context)) {
            //初始化小米推送注册
            MiPushRegistar.register(context, miId, appKey);
        }
    }

    /**
     * 注册华为设备通道
     */
    public static void registerHuaWeiDeviceChannel(Application context) {
        if (UMUtils.isMainProgress(context)) {
            //初始华为推送注册
            HuaWeiRegister.register(context);
        }
    }

    /**
     * 注册vivo设备通道
     *
     * @param context
     */
    public static void registerVivoRegisterChannle(Context context) {
        if (UMUtils.isMainProgress(context)) {
            VivoRegister.register(context);
        }
    }

    /**
     * 注册OPPO设备推送通道
     *
     * @param context
     * @param appKey
     * @param appSecret
     */
    public static void registerOPPODeviceChannel(Context context, String appKey, String appSecret) {
        if (UMUtils.isMainProgress(context)) {
            OppoRegister.register(context, appKey, appSecret);
        }
    }

    /**
     * 统计厂商通道推送消息的点击
     *
     * @param message
     */
    public static void handleMessageTrack(UMessage message) {
        // A null message is ignored; otherwise any Throwable from the tracking call, including an
        // Error, is caught and logged, so a reporting failure never reaches the caller.
        if (message != null) {
            try {
                //上报厂商通道消息点击
                UTrack.getInstance().trackMfrPushMsgClick(message);
            } catch (Throwable e) {
                Log.e(TAG, "handleMessage>>>" + e.getMessage());
            }
        }
    }
}
