package com.brivatia.sunlogin.factory;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brivatia.sunlogin.service.PermissionAccessibilityService;
import com.brivatia.sunlogin.util.ApiCompatHelper;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 无障碍控制工厂（类型 5）：通过已开启的 PermissionAccessibilityService 注入。
 * 触摸按下到抬起之间的轨迹记录成一条 Path，抬起时作为一次手势 dispatchGesture（需 Android 7.0）；
 * 按键只支持能映射为全局动作的返回、主页、最近任务、电源。
 */
public class AccessibilityServiceControlFactory implements IControlFactory {
    private static final String TAG = "SunloginClient";
    private static final long MAX_GESTURE_DURATION = 60 * 1000L;
    private static volatile AccessibilityServiceControlFactory sInstance;

    private final Object mLock = new Object();
    private Path mPath;
    private long mDownTime;

    private AccessibilityServiceControlFactory() {
    }

    public static AccessibilityServiceControlFactory getInstance() {
        if (sInstance == null) {
            synchronized (AccessibilityServiceControlFactory.class) {
                if (sInstance == null) {
                    sInstance = new AccessibilityServiceControlFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getControlType() {
        return 5;
    }

    @Override
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && PermissionAccessibilityService.getInstance() != null;
    }

    @Override
    public boolean injectTouchEvent(int action, int x, int y) {
        if (!isAvailable()) {
            return false;
        }
        float fx = Math.max(0, x);
        float fy = Math.max(0, y);
        synchronized (mLock) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mPath = new Path();
                    mPath.moveTo(fx, fy);
                    mDownTime = SystemClock.uptimeMillis();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mPath == null) {
                        return false;
                    }
                    mPath.lineTo(fx, fy);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mPath == null) {
                        return false;
                    }
                    mPath.lineTo(fx, fy);
                    Path path = mPath;
                    long duration = SystemClock.uptimeMillis() - mDownTime;
                    mPath = null;
                    return dispatch(path, Math.min(Math.max(duration, 1L), MAX_GESTURE_DURATION));
                case MotionEvent.ACTION_CANCEL:
                    mPath = null;
                    return true;
                default:
                    return false;
            }
        }
    }

    private boolean dispatch(Path path, long duration) {
        PermissionAccessibilityService service = PermissionAccessibilityService.getInstance();
        if (service == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try {
            GestureDescription gesture = ApiCompatHelper.gestureDescriptionBuilder()
                    .addStroke(ApiCompatHelper.strokeDescription(path, 0, duration))
                    .build();
            return ApiCompatHelper.dispatchGesture(service, gesture, null, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "[AccessibilityServiceControlFactory] dispatch gesture fail: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean injectKeyEvent(int keyCode, boolean isDown) {
        PermissionAccessibilityService service = PermissionAccessibilityService.getInstance();
        if (service == null) {
            return false;
        }
        int globalAction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                globalAction = AccessibilityService.GLOBAL_ACTION_BACK;
                break;
            case KeyEvent.KEYCODE_HOME:
                globalAction = AccessibilityService.GLOBAL_ACTION_HOME;
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                globalAction = AccessibilityService.GLOBAL_ACTION_RECENTS;
                break;
            case KeyEvent.KEYCODE_POWER:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return false;
                }
                globalAction = AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
                break;
            default:
                LogUtil.d(TAG, "[AccessibilityServiceControlFactory] key not supported: " + keyCode);
                return false;
        }
        // The global action fires once, on key up.
        if (isDown) {
            return true;
        }
        return service.performGlobalAction(globalAction);
    }
}
