package com.brivatia.sunlogin.util;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Description : 提供设置发消息给应用的工具类
 * PackageName : com.brivatia.sunlogin.util
 */
public class InjectEventUtils {

    private static final String TAG = "SunloginClientSDK";

    private static volatile Instrumentation mInstrumentation;

    private static Instrumentation getDefaultInstrumentation() {

        if (mInstrumentation == null) {
            synchronized (InjectEventUtils.class) {
                if (mInstrumentation == null) {
                    mInstrumentation = new Instrumentation();
                }
            }
        }

        return mInstrumentation;
    }

    public static void callbackKeyboardEvent(final int keyCode, final boolean isDown) {
        Log.i(TAG, "KeyboardEvent, keyCode=" + keyCode + ", isDown=" + isDown);
        ThreadPoolManager.getLongPool().execute(() -> {
            KeyEvent keyEvent = new KeyEvent(isDown ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
            try {
                getDefaultInstrumentation().sendKeySync(keyEvent);
            } catch (Exception e) {
                Log.i(TAG, "KeyboardEvent exception:" + e.getLocalizedMessage());
            }
        });
    }

    public static void callbackMouseEvent(final int event, final int x, final int y) {
        Log.i(TAG, "MouseEvent, event=" + event + ", x=" + x + ", y=" + y);
        ThreadPoolManager.getLongPool().execute(() -> {
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), event, x, y,0);
            try {
                getDefaultInstrumentation().sendPointerSync(motionEvent);
            } catch (Exception e) {
                Log.i(TAG, "MouseEvent exception:" + e.getLocalizedMessage());
            }
        });
    }

    public static void callbackTouchEvent(final int event, final int x, final int y) {
        Log.i(TAG, "TouchEvent, event=" + event + ", x=" + x + ", y=" + y);
        ThreadPoolManager.getLongPool().execute(() -> {
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), event, x, y,0);
            try {
                getDefaultInstrumentation().sendPointerSync(motionEvent);
            } catch (Exception e) {
                Log.i(TAG, "TouchEvent exception:" + e.getLocalizedMessage());
            }
        });
    }

    public static void reboot(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            powerManager.reboot("重启");
        }
    }

    public static void shutdown(Context context) {
        String action = ((Build.VERSION.SDK_INT <= 24) ? "android.intent.action.ACTION_REQUEST_SHUTDOWN"
                : "com.android.internal.intent.action.REQUEST_SHUTDOWN");

        Intent shutDownIntent = new Intent(action);
        shutDownIntent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        shutDownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(shutDownIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
