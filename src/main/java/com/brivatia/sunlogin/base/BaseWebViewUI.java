/*
 * Fragment that reads a URL, a title and flags from its arguments in onCreate. Once a subclass
 * hands it a WebView through setWebView, it configures the view and loads that URL. With
 * auto-login on, it first requests a client token, then loads a login URL built from the target,
 * with headers. With auto-login off, or when the token request fails, it loads the URL directly.
 * Back presses move through WebView history, but close the fragment on the original page or when
 * the previous entry is the login redirect. Page titles replace the nav title only while
 * isReceiverTitle is set.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.interceptor.PrivatizationInterceptorImpl;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BaseWebViewCallBack;
import com.brivatia.sunlogin.util.HandleWebChromeClient;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public class BaseWebViewUI extends BaseWebView {
    private WebView mWebView;
    private TextView titleTextView;
    private Button rightButton;
    private Disposable autoLoginDisposable;
    private String originalUrl;
    /**
     * Login URL last loaded by auto-login. goBack uses it to recognise the redirect entry in
     * history.
     */
    private String redirectUrl;
    private String titleMessage;
    private boolean showCloseView;
    /**
     * onCreate overwrites this with getBoolean, which gives false when the key is missing. The
     * true default therefore holds only when the fragment has no arguments.
     */
    private boolean isAutoLogin = true;
    /**
     * Time in ms of the last accepted back press, used for the 1000 ms debounce. It starts at 0.
     */
    private long firstTime;
    private boolean isJsInterface = false;
    private boolean isReceiverTitle = false;
    /**
     * 隐藏头部导航条
     */
    protected boolean isHideTitle = false;
    public static final String WEB_VIEW_URL = "web_view_url";
    public static final String WEB_VIEW_TITLE = "web_view_title";
    public static final String WEB_AUTO_LOGIN = "web_auto_login";
    public static final String WEB_JS_INTERFACE = "web_js_interface"; // 是否需要注入JS至html
    public static final String WEB_VIEW_TITLE_RECEIVE = "web_view_title_receive";//主要用于是否解析h5文件中的title标签
    public static final String WEB_VIEW_CLOSE = "web_view_close";
    public static final String WEB_HIDE_TITLE = "web_hide_title";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            originalUrl = bundle.getString(WEB_VIEW_URL);
            titleMessage = bundle.getString(WEB_VIEW_TITLE);
            showCloseView = bundle.getBoolean(WEB_VIEW_CLOSE);
            isAutoLogin = bundle.getBoolean(WEB_AUTO_LOGIN);
            isJsInterface = bundle.getBoolean(WEB_JS_INTERFACE);
            isReceiverTitle = bundle.getBoolean(WEB_VIEW_TITLE_RECEIVE);
            isHideTitle = bundle.getBoolean(WEB_HIDE_TITLE);
        }
    }


    /**
     * Call only after onCreate: loading reads originalUrl, and loadSetting passes mHandler, which
     * onCreate creates.
     */
    protected void setWebView(WebView webView) {
        mWebView = webView;
        loadSetting(mWebView);
        if (!TextUtils.isEmpty(originalUrl)) {
            loadUrl(originalUrl);
        }
    }

    protected void setWebView(WebView webView, ImageView iv_loading) {
        mWebView = webView;
        loadSetting(mWebView, iv_loading);
        if (!TextUtils.isEmpty(originalUrl)) {
            loadUrl(originalUrl);
        }
    }

    /**
     * 加载webView
     */
    private void loadSetting(WebView webView, ImageView iv_loading) {
        loadSetting(webView);
        if (webView != null) {
            // Set after the base setup, so this client, which holds the loading image, is the
            // WebViewClient in effect.
            webView.setWebViewClient(new HandleWebView(iv_loading, getActivity()));
        }
    }

    /**
     * 加载webView
     */
    private void loadSetting(WebView webView) {
        if (webView != null) {
            StatisticUtil.showSupportWebView(webView);
            //WebView支持Js 支持JsApi交互
            if (isJsInterface) {
                WebViewUtils.loadSetting(getActivity(), webView, new BaseWebViewCallBack(mHandler));
            } else {
                WebViewUtils.loadSetting(getActivity(), webView);
            }
            webView.setWebChromeClient(new HandleWebChromeClient(mHandler));
            /**
             * 禁用webView长按事件
             */
            webView.setOnLongClickListener(v -> true);
        }
    }

    private void loadUrl(String url) {
        //将内容注入到WebView中，并加载url
        url = PrivatizationInterceptorImpl.getInstance().changeUrl(url);
        // These are plain substring checks. A URL that contains "lang" anywhere, for example
        // inside "language", gets no lang parameter added.
        if (LoginUtils.isAboard()) {
            if (!url.contains("region")) {
                url += UIUtils.setSplicingSymbol(url) + "region=global";
            }
            if (!url.contains("lang")) {
                url += UIUtils.setSplicingSymbol(url) + "lang=" + LanguageUtils.getLang();
            }
        }
        // With no WebView set, nothing loads and the URL is not kept for later.
        if (mWebView != null) {
            if (isAutoLogin) {
                String finalUrl = url;
                // isAutoLogin is checked again when the token arrives, because handleJumpUrl may
                // have cleared it while the request was running. On an error the plain URL loads,
                // so the page still opens.
                autoLoginDisposable = WebViewUtils.loginClientWithToken().compose(Subscribe.switchSchedulers())
                        .subscribe(baseResponse -> {
                            if (isAutoLogin) {
                                String loginUrl = WebViewUtils.loginClientUrl(finalUrl);
                                redirectUrl = loginUrl;
                                Map<String, String> header = WebViewUtils.getHeader();
                                JSHookAop.loadUrl(mWebView, loginUrl, header);
                                mWebView.loadUrl(loginUrl, header);
                            } else {
                                JSHookAop.loadUrl(mWebView, finalUrl);
                                mWebView.loadUrl(finalUrl);
                            }
                        }, throwable -> {
                            JSHookAop.loadUrl(mWebView, finalUrl);
                            mWebView.loadUrl(finalUrl);
                        });
            } else {
                JSHookAop.loadUrl(mWebView, url);
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    protected void handleJumpUrl(String url, boolean isSetReceiverTitle) {
        // A jump always shows the page's own title and skips auto-login. The isSetReceiverTitle
        // argument is not read. Both flags stay changed for any later loads.
        isReceiverTitle = true;//设置H5文档中的title
        isAutoLogin = false;
        loadUrl(url);
    }

    protected void setTitleTextView(TextView title) {
        titleTextView = title;
        if (!TextUtils.isEmpty(titleMessage)) {
            titleTextView.setText(titleMessage);
        }
    }

    protected void setRightView(Button rightButton) {
        this.rightButton = rightButton;
        applyCloseView();
    }

    private void applyCloseView() {
        if (showCloseView) {
            if (rightButton != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.close);
                rightButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }


    protected void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    protected void closeWindow() {
        WebViewUtils.removeCacheView(mWebView);
        backFragment();
    }

    @Override
    protected boolean onRightClick() {
        // Closes only when showCloseView is set, but reports the click as handled either way.
        if (showCloseView) {
            closeWindow();
        }
        return true;
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // 1000ms内重复点击不处理
        long currentTime = System.currentTimeMillis();
        // Example: presses at 5000 and 5600 ms. The second comes within 1000 ms and is ignored,
        // yet still returns true. The first press always passes, since firstTime starts at 0.
        if (currentTime - firstTime > 1000) {
            firstTime = currentTime;
            goBack();
        }
        return true;
    }

    protected void goBack() {
        if (mWebView != null) {
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            // With no history or no current entry there is nothing to go back to, so the window
            // closes.
            if (backForwardList == null || backForwardList.getCurrentIndex() == -1) {
                closeWindow();
                return;
            }
            // Both URLs fall back to "" when the entry is missing. previousUrl is also "" at index
            // 0.
            String currentUrl = backForwardList.getCurrentIndex() != backForwardList.getSize() ?
                    backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()) != null ?
                            backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getUrl() : "" : "";
            String previousUrl = backForwardList.getCurrentIndex() != 0 ?
                    backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1) != null ?
                            backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl() : "" : "";
            if (!TextUtils.isEmpty(redirectUrl)) {
                // Strips CR and LF so the stored login URL can be compared with the history entry.
                redirectUrl = redirectUrl.replaceAll("[\\r\\n]", "");
            }
            // Closes on the original page or any URL that starts with it. It goes back only when
            // the previous entry is a real page other than the login redirect. Example: with
            // history [loginUrl, target], previousUrl equals redirectUrl, so the window closes
            // instead of going back to the login step.
            if (!TextUtils.isEmpty(currentUrl) && (UIUtils.urlEquals(originalUrl, currentUrl) || currentUrl.startsWith(originalUrl))) {
                closeWindow();
            } else if (!TextUtils.isEmpty(previousUrl) && !previousUrl.equals(redirectUrl)) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    closeWindow();
                }
            } else {
                closeWindow();
            }
        } else {
            closeWindow();
        }
    }

    @Override
    protected void handleViewTitle(String title) {
        if (isReceiverTitle) {
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.clearFocus();
        }
        // Hands the auto-login subscription to Subscribe.disposable so the pending token request
        // ends with the fragment.
        Subscribe.disposable(autoLoginDisposable);
    }

}
