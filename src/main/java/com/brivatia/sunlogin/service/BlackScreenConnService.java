package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.brivatia.sunlogin.IAccessibilityServiceListener;
import com.brivatia.sunlogin.IWindowsDarkInterface;
import com.brivatia.sunlogin.blackscreen.WindowDarkServiceManager;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 黑屏遮罩服务（BlackScreenManager 绑定，action "com.brivatia.sunlogin.connected.mask"）。
 * 远控时在本机屏幕上盖一层全屏遮罩：无障碍服务已连接时用它的上下文创建
 * TYPE_ACCESSIBILITY_OVERLAY 窗口，否则退回系统悬浮窗。无障碍服务连接/断开时通知已注册的监听。
 */
public class BlackScreenConnService extends Service {
    private static final String TAG = "SunloginClient";

    private static volatile BlackScreenConnService sRunning;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final WindowDarkServiceManager mWindowDarkManager = new WindowDarkServiceManager();
    private final RemoteCallbackList<IAccessibilityServiceListener> mListeners = new RemoteCallbackList<>();
    private boolean isShowMask;

    /**
     * Called by PermissionAccessibilityService when it connects or disconnects.
     */
    static void notifyAccessibilityState(boolean connected) {
        BlackScreenConnService service = sRunning;
        if (service != null) {
            service.dispatchAccessibilityState(connected);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "[BlackScreenConnService] onCreate");
        sRunning = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void dispatchAccessibilityState(boolean connected) {
        mMainHandler.post(() -> {
            LogUtil.i(TAG, "[BlackScreenConnService] accessibility connected: " + connected);
            if (!connected && isShowMask) {
                // The overlay belonged to the accessibility service window and is gone with it.
                mWindowDarkManager.removeMaskView();
                isShowMask = false;
            }
            int count = mListeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    if (connected) {
                        mListeners.getBroadcastItem(i).onConnect();
                    } else {
                        mListeners.getBroadcastItem(i).onDisconnect();
                    }
                } catch (RemoteException e) {
                    LogUtil.i(TAG, "[BlackScreenConnService] dispatch fail: " + e.getMessage());
                }
            }
            mListeners.finishBroadcast();
        });
    }

    private void showMask() {
        PermissionAccessibilityService accessibilityService = PermissionAccessibilityService.getInstance();
        Context context = accessibilityService != null ? accessibilityService : this;
        mWindowDarkManager.showMaskView(context, accessibilityService != null);
        isShowMask = true;
    }

    private final IWindowsDarkInterface.Stub mBinder = new IWindowsDarkInterface.Stub() {
        @Override
        public void showMaskView() {
            mMainHandler.post(BlackScreenConnService.this::showMask);
        }

        @Override
        public void removeMaskView() {
            mMainHandler.post(() -> {
                mWindowDarkManager.removeMaskView();
                isShowMask = false;
            });
        }

        @Override
        public void updateMaskStatus(boolean showText) {
            mMainHandler.post(() -> {
                if (isShowMask) {
                    mWindowDarkManager.updateView(showText);
                }
            });
        }

        @Override
        public void registerAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) {
            if (listener == null) {
                return;
            }
            mListeners.register(listener);
            // A listener registered while accessibility is already on learns it at once.
            if (PermissionAccessibilityService.getInstance() != null) {
                try {
                    listener.onConnect();
                } catch (RemoteException e) {
                    LogUtil.i(TAG, "[BlackScreenConnService] onConnect fail: " + e.getMessage());
                }
            }
        }

        @Override
        public void unregisterAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) {
            if (listener != null) {
                mListeners.unregister(listener);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "[BlackScreenConnService] onDestroy");
        mWindowDarkManager.removeMaskView();
        isShowMask = false;
        mListeners.kill();
        if (sRunning == this) {
            sRunning = null;
        }
    }
}
