package com.brivatia.sunlogin.bean;

/**
 * Encoder settings stored per image quality: bitrate in bits per second, frame rate, and the
 * quality level they belong to (0 low, 1 standard, 2 high).
 */
public class CodecParamBean {

    private int bitrate;
    private int frameRate;
    private int quality;

    public CodecParamBean(int bitrate, int frameRate, int quality) {
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.quality = quality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        return "CodecParamBean{" +
                "bitrate=" + bitrate +
                ", frameRate=" + frameRate +
                ", quality=" + quality +
                '}';
    }
}
