/*
 * One shared HandlerThread, started in the static initializer, runs every background post, so
 * background tasks run one at a time in the order they are posted. Main-thread posts go through
 * MainHandlerHelper.
 */
package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handler使用工具类
 */
public class ThreadUtil {

    private static HandlerThread backgroundThread = new HandlerThread("HandlerThread");

    static {
        backgroundThread.start();
    }

    public static void sleep(int time) {
        try {
            // If the thread is interrupted, the method returns early and the exception is printed
            // rather than rethrown.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在主线程上执行
     *
     * @param r
     */
    public static void runOnMainThread(Runnable r) {
        MainHandlerHelper.getInstance().post(r);
    }

    /**
     * 在主线程上执行
     *
     * @param r
     * @param delayMillis
     */
    public static void runOnMainThreadDelay(Runnable r, long delayMillis) {
        MainHandlerHelper.getInstance().postDelayed(r, delayMillis);
    }

    /**
     * 在子线程上执行
     *
     * @param r
     */
    public static void runOnBackgroundThread(Runnable r) {
        // Each call makes a new Handler, but all of them share one looper, so posts still run in
        // order on the same thread.
        new Handler(backgroundThread.getLooper()).post(r);
    }

    /**
     * 在子线程上执行
     *
     * @param r
     * @param delayMillis
     */
    public static void runOnBackgroundThreadDelay(Runnable r, long delayMillis) {
        new Handler(backgroundThread.getLooper()).postDelayed(r, delayMillis);
    }
}
