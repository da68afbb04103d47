package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.brivatia.sunlogin.bean.OpenUrlParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewCallBack {

    private Handler mHandler;

    public BaseWebViewCallBack(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @JavascriptInterface
    public void callNumber(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String num = jsonObject.getString("num");
                Message message = Message.obtain(mHandler);
                message.obj = num;
                message.what = 4;
                message.sendToTarget();
            } catch (JSONException e) {
                LogUtil.i("SunloginClient", "callNumber>>>>" + json);
            }
        }
    }

    @JavascriptInterface
    public void closeWindow(String params) {
        LogUtil.i("SunloginClient", "closeWindow " + params);
        mHandler.sendEmptyMessage(5);
    }


    @JavascriptInterface
    public void auth(String loginParams) {
        LogUtil.i("SunloginClient", "auth>>>");
        Message message = Message.obtain();
        message.what = 6;
        message.obj = loginParams;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void switchLoginType(String loginType) {
        LogUtil.i("SunloginClient", "switch_login_type>>>");
        Message message = Message.obtain();
        message.what = 7;
        message.obj = loginType;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void openUrl(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                OpenUrlParams params = new OpenUrlParams();
                JSONObject jsonObject = new JSONObject(json);
                if (json.contains("url")) {
                    params.setUrl(jsonObject.getString("url"));
                }
                if (json.contains("skiplogin")) {
                    params.setSkiplogin(jsonObject.getBoolean("skiplogin"));
                }
                Message message = Message.obtain(mHandler);
                message.obj = params;
                message.what = 8;
                message.sendToTarget();
            } catch (JSONException e) {
                LogUtil.i("SunloginClient", "openUrl>>>>" + json);
            }
        } else {
            LogUtil.i("SunloginClient", "openUrl>>>>" + json);
        }
    }
    /**
     * 使用原链接跳转
     * @param json
     */
    @JavascriptInterface
    public void jump(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String url = jsonObject.getString("url");
                Message message = Message.obtain(mHandler);
                message.obj = url;
                message.what = 9;
                message.sendToTarget();
            } catch (JSONException e) {
                LogUtil.i("SunloginClient", "openUrl>>>>" + json);
            }
        } else {
            LogUtil.i("SunloginClient", "openUrl>>>>" + json);
        }
    }
}
