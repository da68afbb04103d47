package com.brivatia.sunlogin.interfaces;

/**
 * 屏幕录制状态变化监听
 */
public interface IRecorderStateChangeListener {
    /**
     * 开始录制
     */
    void onStartCapture();

    /**
     * 停止录制
     */
    void onStopCapture();
}
