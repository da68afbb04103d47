// Stand-in for the SensorsData WebView JS bridge hook (SDK not served): no-op; the caller loads the URL itself.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

import java.util.Map;

/**
 * Called right before each WebView load. Does nothing.
 */
public class JSHookAop {

    private JSHookAop() {
    }

    public static void loadUrl(WebView webView, String url) {
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
    }
}
