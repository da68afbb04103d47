package com.brivatia.sunlogin.factory;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * 默认控制工厂（类型 1 及未知类型）：应用本身没有可用的注入通道（root 方式由 input agent
 * 进程完成，不经过本类），所以这里的注入全部拒绝。
 */
public class DefaultControlFactory implements IControlFactory {
    private static final String TAG = "SunloginClient";
    private static volatile DefaultControlFactory sInstance;

    private DefaultControlFactory() {
    }

    public static DefaultControlFactory getInstance() {
        if (sInstance == null) {
            synchronized (DefaultControlFactory.class) {
                if (sInstance == null) {
                    sInstance = new DefaultControlFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getControlType() {
        return 1;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean injectTouchEvent(int action, int x, int y) {
        LogUtil.d(TAG, "[DefaultControlFactory] touch not supported, action=" + action);
        return false;
    }

    @Override
    public boolean injectKeyEvent(int keyCode, boolean isDown) {
        LogUtil.d(TAG, "[DefaultControlFactory] key not supported, keyCode=" + keyCode);
        return false;
    }
}
