package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 在后台HandlerThread上执行任务
 */
public class AsyncTaskHandler {
    private HandlerThread mHandlerThread = new HandlerThread("AsyncTaskHandler");
    private static volatile AsyncTaskHandler mInstance = null;
    private Handler mHandler;

    public static AsyncTaskHandler getInstance() {
        if (mInstance == null) {
            synchronized (AsyncTaskHandler.class) {
                if (mInstance == null) {
                    mInstance = new AsyncTaskHandler();
                }
            }
        }
        return mInstance;
    }

    private AsyncTaskHandler() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, int millis) {
        mHandler.postDelayed(runnable, millis);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public Handler getHandler() {
        return mHandler;
    }
}
