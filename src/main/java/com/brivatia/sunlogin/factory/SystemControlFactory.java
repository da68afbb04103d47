package com.brivatia.sunlogin.factory;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.InjectEventUtils;

/**
 * 系统签名控制工厂（类型 3）：以系统签名运行时可直接用 Instrumentation 注入事件，
 * 交给 InjectEventUtils（异步执行）。
 */
public class SystemControlFactory implements IControlFactory {
    private static volatile SystemControlFactory sInstance;

    private SystemControlFactory() {
    }

    public static SystemControlFactory getInstance() {
        if (sInstance == null) {
            synchronized (SystemControlFactory.class) {
                if (sInstance == null) {
                    sInstance = new SystemControlFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getControlType() {
        return 3;
    }

    @Override
    public boolean isAvailable() {
        return ContextHolder.isSystemSignature();
    }

    @Override
    public boolean injectTouchEvent(int action, int x, int y) {
        if (!isAvailable()) {
            return false;
        }
        InjectEventUtils.callbackTouchEvent(action, x, y);
        return true;
    }

    @Override
    public boolean injectKeyEvent(int keyCode, boolean isDown) {
        if (!isAvailable()) {
            return false;
        }
        InjectEventUtils.callbackKeyboardEvent(keyCode, isDown);
        return true;
    }
}
