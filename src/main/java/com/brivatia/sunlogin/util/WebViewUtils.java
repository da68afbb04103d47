/*
 * Builds login URLs that carry either an account and password or an access token, with the target
 * page Base64-encoded as a redirect value. It also configures WebViews and can expose a JavaScript
 * bridge object, shows a confirmation dialog that asks for call permission before dialing, and
 * tears WebViews down. The permission subscription started by tel is kept in a static field, and
 * removeCacheView disposes of it. getHeader supplies language and region request headers.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebViewUtils {
    /**
     * Holds the latest call-permission subscription from tel; each confirm click replaces it, and
     * removeCacheView disposes of whichever one is current.
     */
    private static Disposable callPermissionDisposable;

    /**
     * 获取web登录的有效token
     */

    public static Flowable<String> loginClientWithToken() {
        // Hands back the RefreshTokenUtils singleton's token Flowable unchanged, so nothing
        // happens until the caller subscribes.
        return RefreshTokenUtils.getInstance().getToken();
    }


    /**
     * 拼接WebUrl
     *
     * @param url url
     * @return loginUrl
     */
    public static String loginClientUrl(String url) {
        // A null or empty url is returned as it is, and an empty token leaves the url unchanged;
        // only with both present does loginUrlToken wrap it.
        String token = RefreshTokenUtils.getInstance().getAccessToken();

        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!TextUtils.isEmpty(token)) {
            url = loginUrlToken(url, token);
        }
        return url;
    }

    /**
     * 拼接WebUrl
     *
     * @param url      url
     * @param account  account
     * @param password password
     * @return loginUrl
     */
    public static String loginUrl(String url, String account, String password) {
        String loginUrl = url;
        // Both account and password must be non-empty; otherwise the url comes back untouched.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
            // Base64.DEFAULT wraps output with line breaks, and stripping them keeps the whole
            // redirect as one unbroken query value.
            String redirect = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT).replaceAll("[\n\r]", "");
            loginUrl = "https://login.example/login/client-login?account=" + Uri.encode(account) + "&password=" + MD5.string2Md5(password) + "&redirect=" + redirect;
        }
        return loginUrl;
    }

    /**
     * 拼接WebUrl token
     *
     * @param url   url
     * @param token token
     * @return loginUrl
     */
    public static String loginUrlToken(String url, String token) {
        String loginUrl = url;
        if (!TextUtils.isEmpty(token)) {
            // In the abroad branch the page keeps its own address and just gains a token
            // parameter, joined by whatever separator UIUtils.setSplicingSymbol picks for this
            // url.
            if (LoginUtils.isAboard()) {//国外
                loginUrl = url + UIUtils.setSplicingSymbol(url) + "token=" + token;
            } else {
                // Otherwise the page is wrapped the same way as in loginUrl, with the token
                // replacing the account and password.
                byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
                String redirect = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT).replaceAll("[\n\r]", "");
                loginUrl = "https://login.example/login/token-login?token=" + token + "&redirect=" + redirect;
            }

        }
        return loginUrl;
    }


    /**
     * webView 设置
     *
     * @param webView
     */
    public static void loadSetting(Context context, WebView webView, BaseWebViewCallBack callBack) {
        // With the default name, page scripts reach callBack as window.messageHandlers.
        loadSetting(context, webView, callBack, "messageHandlers");
    }

    /**
     * 自定义js接口名称
     */
    public static void loadSetting(Context context, WebView webView, BaseWebViewCallBack callBack, String methodName) {
        // Base settings are applied before the bridge is attached, so both overloads end up with
        // the same configuration.
        loadSetting(context, webView);
        webView.addJavascriptInterface(callBack, methodName);
    }

    public static void loadSetting(Context context, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = webView.getContext().getCacheDir().getAbsolutePath();
        // Web database files go into the app's cache directory.
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Offline, cached pages are served even when stale, so pages seen before can still open;
        // online, normal cache rules apply.
        if (NetWorkUtil.hasActiveNet(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The app's own agent string is put in front of the WebView default, separated by a space.
        webView.getSettings().setUserAgentString(UIUtils.getUserAgent() + " " + webView.getSettings().getUserAgentString());
        LogUtil.i("userAgent", webView.getSettings().getUserAgentString());
        // CookieManager is a process-wide singleton, so this turns on cookies for every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * 拨打电话
     *
     * @param phone
     * @param activity
     */
    public static void tel(String phone, Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        String callPhone = phone;
        // Only the displayed number loses the "tel:" prefix; for example "tel:10086" shows as
        // "10086", while callPhone still receives the original phone string.
        if (callPhone.startsWith("tel:")) {
            callPhone = callPhone.substring(4);
        }
        dialog.setTitleText(activity.getString(R.string.dialog_title_common));
        dialog.setMessageText(callPhone);
        DialogInterface.OnClickListener okListener = (dialog1, which) -> {
            // Permission is requested only after the user confirms; dialing happens only when it
            // is granted, and a refusal shows a toast instead.
            callPermissionDisposable = PermissionUtils.requestCallPermission(activity, false)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            UIUtils.callPhone(activity, phone);
                        } else {
                            ToastUtils.showSingleToast(R.string.call_permission_fail);
                        }
                    });
            // Reports the dialog click to the analytics helper.
            SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
        };
        dialog.setPositiveButton(activity.getString(R.string.call), okListener);
        dialog.setNegativeButton(activity.getString(R.string.Cancel));

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 释放webView
     *
     * @param mWebView
     */
    public static void removeCacheView(WebView mWebView) {
        // A null WebView is ignored.
        if (mWebView != null) {
            try {
                ViewParent parent = mWebView.getParent();
                // The view is removed from its parent before destroy, as Android expects for
                // WebView teardown.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }

                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
                // This disposes of the static call-permission subscription even when that
                // subscription was not started for this WebView.
                Subscribe.disposable(callPermissionDisposable);
            } catch (Exception e) {
                // Any failure during teardown is swallowed, and only a fixed message is logged.
                LogUtil.i("WebViewException", "Exception>>");
            }
        }
    }

    public static Map<String, String> getHeader() {
        // A fresh map is built on each call, so callers may change it freely.
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Language", LanguageUtils.getLang());
        header.put("Country-Region", LanguageUtils.getCountry());
        return header;
    }
}
