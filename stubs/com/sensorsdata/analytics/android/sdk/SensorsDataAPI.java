// Stand-in for the SensorsData analytics API (SDK not served): a no-op singleton; events are dropped.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Analytics entry point. Nothing is reported: track calls are dropped and super properties are
 * ignored.
 */
public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private SensorsDataAPI() {
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    /**
     * Always answers the same instance, whether or not startWithConfigOptions ran.
     */
    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
    }

    public void track(String eventName) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void unregisterSuperProperty(String superPropertyName) {
    }
}
