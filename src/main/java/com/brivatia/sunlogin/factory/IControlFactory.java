package com.brivatia.sunlogin.factory;

/**
 * 输入注入方式（控制工厂）。由 OrayControlFactoryUtils 按类型选出：
 * 1 root / 默认，2 samsung，3 system，4 uupro蓝牙，5 无障碍。
 * 坐标为本机屏幕像素；action 取 MotionEvent.ACTION_DOWN / ACTION_MOVE / ACTION_UP。
 */
public interface IControlFactory {

    /**
     * @return 工厂类型，与 OrayControlFactoryUtils 中的类型码一致
     */
    int getControlType();

    /**
     * @return 当前能否通过此方式注入输入
     */
    boolean isAvailable();

    /**
     * 注入一次触摸事件
     *
     * @return 事件是否已交出
     */
    boolean injectTouchEvent(int action, int x, int y);

    /**
     * 注入一次按键事件（keyCode 为 android KeyEvent 键码）
     *
     * @return 事件是否已交出
     */
    boolean injectKeyEvent(int keyCode, boolean isDown);
}
