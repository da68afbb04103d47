package com.brivatia.sunlogin.impl;

import android.content.Context;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * Asks the user for screen capture permission when the engine needs it. The request goes through
 * SunloginApplication.requestMediaProjection, which opens the permission screen and later hands
 * the result to the listener.
 */
public class RequestMediaProjectionImpl implements IRequestMediaProjection {

    private final Context mContext;

    public RequestMediaProjectionImpl(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onRequestMediaProjection(OnMediaProjectionCompleted listener) {
        if (mContext instanceof SunloginApplication) {
            ((SunloginApplication) mContext).requestMediaProjection(listener);
        } else {
            LogUtil.i("SunloginClient", "RequestMediaProjectionImpl: no SunloginApplication to ask");
        }
    }
}
