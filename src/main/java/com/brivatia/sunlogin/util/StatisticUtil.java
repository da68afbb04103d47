package com.brivatia.sunlogin.util;

import android.webkit.WebView;

/**
 * 神策数据统计工具类
 */
public class StatisticUtil {

    /**
     * 加载 web 页面支持 JS 加载神策 SDK 代码
     *
     * @param webView
     */
    public static void showSupportWebView(WebView webView) {
        // Forwards unchanged to SensorDataAnalytics, which needs initAnalytics to have run.
        SensorDataAnalytics.showSupportWebView(webView);
    }

    /**
     * 事件流程上报
     *
     * @param screen Activity 、Fragment 或是 Dialog（椭圆）
     * @param button 可点击的控件（矩形）
     */
    public static void sendSensorEvent(String screen, String button) {
        // Passes null content, so the event carries no $element_content.
        SensorDataAnalytics.sendSensorEvent(screen, button);
    }

    /**
     * 事件流程上报
     *
     * @param screen           Activity 、Fragment 或是 Dialog（椭圆）
     * @param button           可点击的控件（矩形）
     * @param elementContent   控件名称
     */
    public static void sendSensorEvent(String screen, String button, String elementContent) {
        SensorDataAnalytics.sendSensorEvent(screen, button, elementContent);
    }

}
