package com.brivatia.sunlogin.bean;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brivatia.sunlogin.util.BaseWebViewCallBack;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * JavaScript bridge of the domain-access page. Besides the common calls of BaseWebViewCallBack it
 * tells the screen's Handler when the page turned domain access on (what 100211) or off
 * (100212), or when the server failed (1005); the codes match DomainAccessUI.
 */
public class WebViewCallBack extends BaseWebViewCallBack {

    public static final int OPEN_DOMAIN_ACCESS = 100211;
    public static final int CLOSE_DOMAIN_ACCESS = 100212;
    public static final int SERVICE_FAIL = 1005;

    private final Handler mHandler;

    public WebViewCallBack(Handler handler) {
        super(handler);
        this.mHandler = handler;
    }

    @JavascriptInterface
    public void openDomainAccess(String params) {
        LogUtil.i("SunloginClient", "openDomainAccess " + params);
        send(OPEN_DOMAIN_ACCESS);
    }

    @JavascriptInterface
    public void closeDomainAccess(String params) {
        LogUtil.i("SunloginClient", "closeDomainAccess " + params);
        send(CLOSE_DOMAIN_ACCESS);
    }

    @JavascriptInterface
    public void serviceFail(String params) {
        LogUtil.i("SunloginClient", "serviceFail " + params);
        send(SERVICE_FAIL);
    }

    private void send(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
}
