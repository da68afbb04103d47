package com.brivatia.sunlogin.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * 无障碍服务：用户在系统设置中开启后，用于无障碍方式的远程控制（手势注入，见
 * ApiCompatHelper.dispatchGesture）和黑屏遮罩（TYPE_ACCESSIBILITY_OVERLAY 窗口）。
 * 连接和断开时通知 BlackScreenConnService，再由它转告已注册的监听。
 */
public class PermissionAccessibilityService extends AccessibilityService {
    private static final String TAG = "SunloginClient";

    private static volatile PermissionAccessibilityService sInstance;

    /**
     * @return 已连接的服务实例，未开启或已断开时为null
     */
    public static PermissionAccessibilityService getInstance() {
        return sInstance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogUtil.i(TAG, "[PermissionAccessibilityService] onServiceConnected");
        sInstance = this;
        BlackScreenConnService.notifyAccessibilityState(true);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events are not used; the service exists for gesture dispatch and overlays.
    }

    @Override
    public void onInterrupt() {
        LogUtil.i(TAG, "[PermissionAccessibilityService] onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "[PermissionAccessibilityService] onUnbind");
        disconnected();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnected();
    }

    private void disconnected() {
        if (sInstance == this) {
            sInstance = null;
            BlackScreenConnService.notifyAccessibilityState(false);
        }
    }
}
