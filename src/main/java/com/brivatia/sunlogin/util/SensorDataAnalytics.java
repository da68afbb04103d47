/*
 * Wraps the Sensors Analytics SDK. initAnalytics configures and starts the shared SDK instance,
 * then registers the app name as a super property. Every other method here calls
 * SensorsDataAPI.sharedInstance(), so it expects initAnalytics to have run first. Click reporting
 * builds an "$AppClick" event from a screen name, an element name and optional content. Login
 * registers the user id as a super property and then tracks "Login". Sign-off removes only
 * "userid", so "$app_name" stays registered.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataAnalytics {
    private final static String TAG = SensorDataAnalytics.class.getSimpleName();

    /**
     * Sent once by initAnalytics as the "$app_name" super property.
     */
    private static final String APP_NAME = "向日葵客户端";

    // 神策数据上报地址
    private static final String SENSOR_ANALYTICS_URL = "https://analytics.example/track";

    /**
     * 初始化神策数据
     *
     * @param context 上下文
     */
    public static void initAnalytics(Context context) {
        // The SDK uploads collected events to SENSOR_ANALYTICS_URL.
        SAConfigOptions options = new SAConfigOptions(SENSOR_ANALYTICS_URL);
        // 打开自动采集, 并指定追踪哪些 AutoTrack 事件
        options.setAutoTrackEventType(3)
                // 上线前使用 enableLog(false) 关闭 logcat 日志
                .enableLog(false)
                // 开启崩溃信息采集
                .enableTrackAppCrash()
                // 关闭可视化全埋点
                .enableVisualizedAutoTrack(false);
        // 初始化
        SensorsDataAPI.startWithConfigOptions(context, options);
        //---------------------预置属性-----------------------------------------------------------
        sendRegisterCommandPropertyWithAppName(SensorDataAnalytics.APP_NAME);
    }

    /**
     * 加载 web 页面支持 JS 加载神策 SDK 代码
     *
     * @param webView
     */
    public static void showSupportWebView(WebView webView) {
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
    }

    /**
     * 事件流程上报
     *
     * @param screen Activity 、Fragment 或是 Dialog（椭圆）
     * @param button 可点击的控件（矩形）
     */
    public static void sendSensorEvent(String screen, String button) {
        // Passing null content leaves "$element_content" out of the event.
        sendSensorEvent(screen, button, null);
    }

    /**
     * 事件流程上报
     *
     * @param screen           Activity 、Fragment 或是 Dialog（椭圆）
     * @param button           可点击的控件（矩形）
     * @param elementContent   控件名称
     */
    public static void sendSensorEvent(String screen, String button, String elementContent) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", screen);
            properties.put("$element_name", button);
            // Null and empty content are both skipped, so the key is absent rather than set to an
            // empty string.
            if (!TextUtils.isEmpty(elementContent)) {
                properties.put("$element_content", elementContent);
            }
            SensorsDataAPI.sharedInstance().track("$AppClick", properties);
        } catch (JSONException e) {
            // If building the properties fails, the error is logged and the click is not tracked.
            LogUtil.i(TAG, "sendSensorEvent Error>>>" + e.getMessage());
        }
    }


    /**
     * 用户登录后事件上报
     * <p>
     * 将当前用户的id或其他用户属性进行登录注册
     */
    public static void onProfileLogin(String masterId) {
        // The user id is registered before "Login" is tracked, so the Login event itself already
        // carries "userid".
        LogUtil.i(TAG, "userId" + masterId);
        SensorDataAnalytics.sendRegisterCommonProperty(masterId);
        SensorDataAnalytics.loginSensor();
    }

    /**
     * 注册成功
     */
    public static void register(String acct) {
        // acct is not used; only a bare "SignUp" event is tracked.
        SensorDataAnalytics.registerSensor();
    }

    /**
     * 用户注销删去通用属性后事件上报
     *
     */
    public static void onProfileSignOff() {
        // Only the "userid" super property is removed; nothing else is tracked on sign-off.
        SensorDataAnalytics.unRegisterCommonProperty();
    }

    /**
     * 用户注册方法
     */
    public static void registerSensor() {
        //注册
        SensorsDataAPI.sharedInstance().track("SignUp");
    }

    /**
     * 用户登录方法
     */
    public static void loginSensor() {
        //登陆
        SensorsDataAPI.sharedInstance().track("Login");
    }

    /**
     * 预置属性
     */
    public static void sendRegisterCommandPropertyWithAppName(String appName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("$app_name", appName);
            //---公共属性---
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so initAnalytics finishes without the app-name
            // property instead of throwing.
            LogUtil.i(TAG, "sendRegisterCommonProperty Error>>>" + e.getMessage());
        }
    }

    /**
     * 公共属性
     */
    public static void sendRegisterCommonProperty(String userId) {
        try {
            JSONObject properties = new JSONObject();
            // This key must match the one removed in unRegisterCommonProperty, or the id would
            // outlive sign-off.
            properties.put("userid", userId);
            //---公共属性---
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception e) {
            LogUtil.i(TAG, "sendRegisterCommonProperty Error>>>" + e.getMessage());
        }
    }

    /**
     * 公共属性删除
     */
    public static void unRegisterCommonProperty() {
        //---公共属性删除---
        SensorsDataAPI.sharedInstance().unregisterSuperProperty("userid");

    }
}
