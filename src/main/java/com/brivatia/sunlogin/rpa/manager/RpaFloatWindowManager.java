/*
 * Binds to RpaFloatWindowService and drives its window through the FloatWindowBinder the service
 * returns. Until onServiceConnected stores that binder, show, hide, the count setter and the
 * listener setter all do nothing. After it connects, the constructor's listener is notified so the
 * owner can show the window. isShow turns repeated show or hide calls into no-ops.
 */
package com.brivatia.sunlogin.rpa.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivatia.sunlogin.rpa.service.RpaFloatWindowService;

public class RpaFloatWindowManager {

    private final Context mContext;
    private RpaFloatWindowService.FloatWindowBinder mFloatWindowBinder;
    private boolean isShow = false;
    private final OnRpaFloatWindowManagerListener mManagerListener;

    public RpaFloatWindowManager(Context context, OnRpaFloatWindowManagerListener listener) {
        mContext = context;
        mManagerListener = listener;
    }

    public void showRpaFloatWindow() {
        // Each show resets the count to 1 before the window appears, so a number set while the
        // window was hidden is overwritten.
        if (mFloatWindowBinder != null && !isShow) {
            isShow = true;
            setRpaFloatWindowExecuteNum(1);
            mFloatWindowBinder.show();
        }
    }

    public void hideRpaFloatWindow() {
        if (mFloatWindowBinder != null && isShow) {
            isShow = false;
            mFloatWindowBinder.hide();
        }
    }

    public void setRpaFloatWindowExecuteNum(int num){
        if (mFloatWindowBinder != null) {
            mFloatWindowBinder.setRpaFloatWindowExecuteNum(num);
        }
    }

    public void bindRpaFloatWindowService() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, RpaFloatWindowService.class);
            mContext.bindService(intent, floatWindowConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindRpaFloatWindowService() {
        if (mContext != null && floatWindowConnection != null) {
            mContext.unbindService(floatWindowConnection);
        }
    }

    private final ServiceConnection floatWindowConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFloatWindowBinder = (RpaFloatWindowService.FloatWindowBinder) service;
            if (mManagerListener != null) {
                mManagerListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void setOnRpaFloatWindowManagerListener(RpaFloatWindowService.OnRpaFloatWindowServiceListener listener){
        // A listener set before the connection is dropped, not queued; setting it from
        // onServiceConnected, as the owner's callback does, avoids that.
        if (mFloatWindowBinder != null) {
            mFloatWindowBinder.setOnRpaFloatWindowServiceListener(listener);
        }
    }

    public interface OnRpaFloatWindowManagerListener {
        void onServiceConnected();
    }
}
