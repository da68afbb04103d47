package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.Message;

import com.brivatia.sunlogin.jni.RemoteClientJNI;

/**
 * Process-wide singleton. Its handler runs on the main looper, so everything posted here executes
 * on the main thread.
 */
public class MainHandlerHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MainHandlerHelper instance = null;
    private Handler mMainHandler;
    private static final int MSG_DELAY = 45 * 1000;
    public static final int MSG_WHAT_TIME = 1010;
    private RemoteClientJNI remoteClientJNI;

    private MainHandlerHelper() {
        remoteClientJNI = RemoteClientJNI.getInstance();
        if (mMainHandler == null) {
            // ContextHolder must already hold a context when the first getInstance call happens.
            mMainHandler = new Handler(ContextHolder.getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_WHAT_TIME) {
                        postLogonStatus();
                    }
                }
            };
        }
    }

    public static MainHandlerHelper getInstance() {
        if (instance == null) {
            synchronized (MainHandlerHelper.class) {
                if (instance == null) {
                    instance = new MainHandlerHelper();
                }
            }
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return mMainHandler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delay) {
        return mMainHandler.postDelayed(runnable, delay);
    }

    /**
     * Logs the logon status, then reschedules itself every 45 s. Removing the pending
     * MSG_WHAT_TIME first keeps at most one queued, so repeated calls do not multiply the cycle.
     * removeLogonStatus stops it.
     */
    public void postLogonStatus() {
        boolean isOnline = remoteClientJNI.getLogonStatus() == 1;
        LogUtil.i("SunloginClient", "isOnline >>> " + isOnline + " currentStatus " + remoteClientJNI.getLogonStatus());
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_WHAT_TIME);
            mMainHandler.sendEmptyMessageDelayed(MSG_WHAT_TIME, MSG_DELAY);
        }
    }

    public void removeLogonStatus() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_WHAT_TIME);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(runnable);
        }
    }

    public void removeMessages(int what) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(what);
        }
    }
}
