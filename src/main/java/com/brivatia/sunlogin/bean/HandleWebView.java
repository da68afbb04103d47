/*
 * Drives a WebView's loading indicator and link handling. The view is hidden and an animated image
 * is shown from page start until page finish. URLs containing "tel:" are handed to WebViewUtils
 * instead of being loaded, and pages with certificate errors are cancelled.
 */
package com.brivatia.sunlogin.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.WebViewUtils;

public class HandleWebView extends WebViewClient {

    private ImageView loadingView;
    private Activity mActivity;
    /**
     * Starts the loading animation at once, before any page callback arrives.
     */
    public HandleWebView(ImageView loadingView, Activity activity) {
        this.loadingView = loadingView;
        this.mActivity = activity;
        showLoadingView(true, loadingView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matches "tel:" anywhere in the URL. Returning true stops the WebView from loading it,
        // while returning false lets the WebView load every other URL itself.
        if (url.contains("tel:")) {
            WebViewUtils.tel(url, mActivity);
            return true;
        }
        LogUtil.i("progress", "override---" + url);
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling makes the WebView abandon any load whose certificate fails, instead of
        // continuing with it.
        handler.cancel();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtil.i("progress", "loading Resouce:" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.i("progress", "start---" + url);
        // Keeps the page hidden behind the indicator until onPageFinished makes it visible again.
        view.setVisibility(View.INVISIBLE);
        showLoadingView(true, loadingView);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.i("progress", "stop---" + url);
        showLoadingView(false, loadingView);
        view.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
    }

    private void showLoadingView(boolean isShow, ImageView loadingView) {
        // The image's background must be an AnimationDrawable, or this cast throws. The isRunning
        // checks keep repeated calls from restarting or re-stopping the animation.
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getBackground();
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            if (drawable.isRunning()) {
                drawable.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }
}
