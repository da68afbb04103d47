package com.brivatia.sunlogin.manager.audio;

/**
 * 音频采样率
 */
public enum AudioRate {
    /**
     * 44.1kHz
     */
    RATE_441(44100);

    private final int rate;

    AudioRate(int rate) {
        this.rate = rate;
    }

    /**
     * @return 采样率，单位Hz
     */
    public int getRate() {
        return rate;
    }
}
