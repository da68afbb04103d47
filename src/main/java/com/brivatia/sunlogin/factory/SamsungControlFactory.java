package com.brivatia.sunlogin.factory;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * 三星控制工厂（类型 2）：三星设备需要 Knox 远程控制授权才能注入输入，本应用未集成 Knox SDK，
 * 因此注入一律返回 false。
 */
public class SamsungControlFactory implements IControlFactory {
    private static final String TAG = "SunloginClient";
    private static volatile SamsungControlFactory sInstance;

    private SamsungControlFactory() {
    }

    public static SamsungControlFactory getInstance() {
        if (sInstance == null) {
            synchronized (SamsungControlFactory.class) {
                if (sInstance == null) {
                    sInstance = new SamsungControlFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getControlType() {
        return 2;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean injectTouchEvent(int action, int x, int y) {
        LogUtil.w(TAG, "[SamsungControlFactory] Knox control unsupported, touch dropped");
        return false;
    }

    @Override
    public boolean injectKeyEvent(int keyCode, boolean isDown) {
        LogUtil.w(TAG, "[SamsungControlFactory] Knox control unsupported, key dropped");
        return false;
    }
}
