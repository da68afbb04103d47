/*
 * Three no-argument commands to start, stop or pause capture, none returning a result.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * 音频采集接口
 */
public interface IAudioCaptureListener {
    void startAudioCapture();

    void stopAudioCapture();

    void pauseAudioCapture();
}
