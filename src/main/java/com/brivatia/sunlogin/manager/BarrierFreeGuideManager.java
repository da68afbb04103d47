package com.brivatia.sunlogin.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivatia.sunlogin.service.BarrierFreeGuideService;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 无障碍开启引导悬浮窗：绑定 BarrierFreeGuideService，通过它的 binder 显示和隐藏悬浮窗。
 * 在 binder 连接前调用显示/隐藏不会生效，连接后回调 {@link OnManagerListener}。
 */
public class BarrierFreeGuideManager {
    private static final String TAG = "SunloginClient";

    private static volatile BarrierFreeGuideManager instance;

    private BarrierFreeGuideService.FloatWindowBinder mFloatWindowBinder;
    private OnManagerListener mManagerListener;
    /**
     * Guards against repeated show or hide calls reaching the binder (the service cannot add its
     * view twice, nor remove a view it never added).
     */
    private boolean isShow;
    private boolean isBound;

    private BarrierFreeGuideManager() {
    }

    public static BarrierFreeGuideManager getInstance() {
        if (instance == null) {
            synchronized (BarrierFreeGuideManager.class) {
                if (instance == null) {
                    instance = new BarrierFreeGuideManager();
                }
            }
        }
        return instance;
    }

    public void setManagerListener(OnManagerListener listener) {
        mManagerListener = listener;
    }

    public void showGuideFloatWindow() {
        if (mFloatWindowBinder != null && !isShow) {
            try {
                mFloatWindowBinder.show();
                isShow = true;
            } catch (Exception e) {
                LogUtil.i(TAG, "[BarrierFreeGuideManager] show fail: " + e.getMessage());
            }
        }
    }

    public void hideGuideFloatWindow() {
        if (mFloatWindowBinder != null && isShow) {
            isShow = false;
            try {
                mFloatWindowBinder.hide();
            } catch (Exception e) {
                LogUtil.i(TAG, "[BarrierFreeGuideManager] hide fail: " + e.getMessage());
            }
        }
    }

    public void bindGuideFloatWindowService(Context context) {
        if (context == null) {
            return;
        }
        if (isBound && mFloatWindowBinder != null) {
            // Already bound: report the connection again so the caller's action runs.
            if (mManagerListener != null) {
                mManagerListener.onServiceConnected();
            }
            return;
        }
        Intent intent = new Intent(context, BarrierFreeGuideService.class);
        isBound = context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindGuideFloatWindowService(Context context) {
        if (context != null && isBound) {
            isBound = false;
            try {
                context.getApplicationContext().unbindService(mConnection);
            } catch (Exception e) {
                LogUtil.i(TAG, "[BarrierFreeGuideManager] unbind fail: " + e.getMessage());
            }
            mFloatWindowBinder = null;
            isShow = false;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a binder from the same process.
            mFloatWindowBinder = (BarrierFreeGuideService.FloatWindowBinder) service;
            if (mManagerListener != null) {
                mManagerListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatWindowBinder = null;
            isShow = false;
        }
    };

    public interface OnManagerListener {
        void onServiceConnected();
    }
}
