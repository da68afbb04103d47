/*
 * Wraps the Umeng analytics SDK: initTruckMessage configures it once and sets a flag, and every
 * reporting method (events, manual page start and end, sign-in, register, login, sign-off) does
 * nothing until that flag is set. onProfileLogin, register and onProfileSignOff also call
 * SensorDataAnalytics, so that second analytics path sits behind the same gate.
 */
package com.brivatia.sunlogin.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：统计页面打开、数据埋点
 */

public class TruckMessageUtils {

    private static final String TAG = TruckMessageUtils.class.getSimpleName();
    /**
     * Set as the first step of initialization and never cleared; it is the only check made before
     * any SDK call in this class.
     */
    private static boolean initTrack = false;

    public static void initTruckMessage(Application application) {
        initLocalTruck(application);
    }

    public static void onEvent(Context context, String eventId) {
        if (initTrack) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * 友盟上传数据初始化
     *
     * @param application {@link Application}
     */
    private static void initLocalTruck(Application application) {
        initTrack = true;
        // preInit runs before the channel lookup and the full init, and both use the same app key.
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY", "");
        // The channel UMUtils reads from the application is logged and passed to init as the
        // market channel.
        String market = UMUtils.getChannelByXML(application);
        LogUtil.i(TAG, "market>>>>" + market);
        UMConfigure.init(application, "YOUR_UMENG_APP_KEY", market,
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        UMConfigure.setLogEnabled(false);
        // Pages are collected automatically; onPageStart and onPageEnd below report extra pages by
        // name.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    /**
     * 手动统计页面起始
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        if (initTrack) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    /**
     * 手动统计页面结束
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        if (initTrack) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static void onProfileSignIn(String loginType) {
        // A null or empty login type is ignored; the same value is sent both as the profile
        // sign-in and as the "userid" attribute of the "_login" event.
        if (!TextUtils.isEmpty(loginType) && initTrack) {
            MobclickAgent.onProfileSignIn(loginType);
            Map<String, String> map = new HashMap<>();
            map.put("userid", loginType);
            MobclickAgent.onEvent(ContextHolder.getContext(), "_login", map);

        }
    }

    /**
     * 用户登录自定义属性
     *
     * @param uid 用户ID
     */
    public static void onProfileLogin(String uid) {

        // Logged before the gate check, so the line appears even when tracking was never
        // initialized.
        LogUtil.i(TAG, "userId" + uid);
        if (!initTrack) {
            return;
        }

        SensorDataAnalytics.sendRegisterCommonProperty(uid);

        SensorDataAnalytics.loginSensor();
    }

    public static void register(String userId){
        if (!initTrack) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", userId);
        MobclickAgent.onEvent(ContextHolder.getContext(), "_register", map);
        SensorDataAnalytics.registerSensor();
    }

    /**
     * 用户登出自定义属性
     */
    public static void onProfileSignOff() {
        if (!initTrack) {
            return;
        }
        MobclickAgent.onProfileSignOff();

        SensorDataAnalytics.unRegisterCommonProperty();
    }

}
