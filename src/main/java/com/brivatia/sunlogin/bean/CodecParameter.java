/*
 * Holds video encoder settings built through the nested Builder: frame rate, bitrate, bitrate
 * mode, I-frame interval, record size and quality. The Builder defaults are 25 fps, 2,000,000 bps,
 * CBR mode, interval 1, 720x1280 and quality 2. Static helpers work apart from any instance.
 * getBitrateWithQuality derives a bitrate from frame size, getCurrentStep and getDynamicBitrate
 * turn a value into a per-mode bitrate, and getIntervalWithQuality picks the I-frame interval.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.util.LogUtil;

public class CodecParameter {

    public static final int DEFAULT_FRAME_RATE = 25;
    public static final int DEFAULT_LOW_BITRATE = 600 * 1000;
    public static final int DEFAULT_MIDDLE_BITRATE = 2000 * 1000;
    public static final int DEFAULT_HIGH_BITRATE = 4000 * 1000;
    public static final int BETTER_HIGH_BITRATE = 10000 * 1000;
    public static final int BETTER_LOW_BITRATE = 900 * 1000;

    private static final int MIN_LOW_BITRATE = 100 * 1000;
    private static final int MIN_MIDDLE_BITRATE = 200 * 1000;
    private static final int MIN_HIGH_BITRATE = 500 * 1000;

    private static final int STEP_LOW_BITRATE = 75 * 1000;
    private static final int STEP_MIDDLE_BITRATE = 150 * 1000;
    private static final int STEP_HIGH_BITRATE = 240 * 1000;

    private static final int DEFAULT_IFRAME_INTERVAL = 1;
    private static final int MIDDLE_IFRAME_INTERVAL = 1;
    private static final int HIGH_IFRAME_INTERVAL = 3;

    private static final int DEFAULT_CRF_CONSTANT = 28;
    private static final int DEFAULT_CRF_VALUE_MIN = 20;
    /**
     * Evaluates to 43, the value getCurrentStep subtracts from.
     */
    private static final int DEFAULT_CRF_VALUE_MAX = 23+DEFAULT_CRF_VALUE_MIN;

    /**
     * These select the increment and floor in getDynamicBitrate; any mode other than CBR or VBR
     * falls to the CQ-style low branch.
     */
    public static final int BITRATE_MODE_CQ = 0;
    public static final int BITRATE_MODE_VBR = 1;
    public static final int BITRATE_MODE_CBR = 2;


    private int frameRate;
    private int bitrate;
    private int bitrateMode;
    private int iFrameInterval;
    private int recordWidth;
    private int recordHeight;
    private int quality;


    /**
     * Copies every Builder field by value, so later changes to the Builder don't reach this
     * instance.
     */
    public CodecParameter(Builder builder) {
        this.bitrate = builder.bitrate;
        this.bitrateMode = builder.bitrateMode;
        this.frameRate = builder.frameRate;
        this.iFrameInterval = builder.iFrameInterval;
        this.recordWidth = builder.recordWidth;
        this.recordHeight = builder.recordHeight;
        this.quality = builder.quality;
    }


    private CodecParameter() {

    }


    public int getRecordWidth() {
        // Integer division then doubling rounds down to an even number: 721 gives 720 and 720
        // stays 720. Negative odd values round toward zero, so -3 gives -2.
        return 2 * (recordWidth / 2);
    }

    public int getRecordHeight() {
        return 2 * (recordHeight / 2);
    }

    /**
     * Quality 2 and 0 compute from width*height*4, quality 1 uses the middle default, and any
     * other value keeps the low default.
     */
    public static int getBitrateWithQuality(int quality, int width, int height) {
        int qualityBitrate = DEFAULT_LOW_BITRATE;
        if (quality == 2) {
            qualityBitrate = getCalcQualityBitrate(width * height * 4);
        } else if (quality == 1) {
            qualityBitrate = DEFAULT_MIDDLE_BITRATE;
        } else if (quality == 0) {
            qualityBitrate = getCalcLowBitrate(width * height * 4);
        }

        // the returned bitrate depends only on the frame size; the quality bitrate is just logged
        double current = width * 3.5 * height;
        LogUtil.i("SunloginClient", "bitrate>>>>" + qualityBitrate + " current " + current);

        // For 1280x720 this is 1280*3.5*720 = 3,225,600, truncated to int.
        return (int) current;
    }

    private static int getCalcQualityBitrate(int current) {
        // Divides by 1024 twice, floors, then scales by 1,000,000. For 720x1280x4 = 3,686,400 that
        // gives 3.51, floored to 3, so 3,000,000.
        int size = (int) Math.floor(((current * 1.0) / 1024 / 1024)) * 1000 * 1000;
        // The result is clamped to the range 4,000,000 to 10,000,000, so the 3,000,000 above
        // becomes 4,000,000.
        return size <= BETTER_HIGH_BITRATE ? Math.max(size, DEFAULT_HIGH_BITRATE) : BETTER_HIGH_BITRATE;
    }

    private static int getCalcLowBitrate(int current) {

        // Inputs above 2,000,000 give 900,000 and all others give 600,000. For example, 720x1280x4
        // = 3,686,400 gives 900,000.
        return current > DEFAULT_MIDDLE_BITRATE ? BETTER_LOW_BITRATE : DEFAULT_LOW_BITRATE;
    }

    public static int getCurrentStep(int current) {
        // The step is 43 minus the input: 28 gives 15, 43 gives 0, and inputs above 43 give
        // negative steps.
        return DEFAULT_CRF_VALUE_MAX - current;
    }

    /**
     * Returns the step times the mode's increment plus the mode's floor. CBR with step 15 gives
     * 15*240,000 + 500,000 = 4,100,000. Step 0 returns the floor, and negative steps go below it.
     */
    public static int getDynamicBitrate(int currentStep, int bitrateMode) {
        int step;
        int min;
        if (bitrateMode == BITRATE_MODE_CBR) {
            step = currentStep * STEP_HIGH_BITRATE;
            min = MIN_HIGH_BITRATE;
        } else if (bitrateMode == BITRATE_MODE_VBR) {
            step = currentStep * STEP_MIDDLE_BITRATE;
            min = MIN_MIDDLE_BITRATE;
        } else {
            step = currentStep * STEP_LOW_BITRATE;
            min = MIN_LOW_BITRATE;
        }
        return step + min;
    }

    public static int getIntervalWithQuality(int quality) {
        // Only quality 2 gets interval 3; every other value, including 0 and 1, gets 1.
        return quality == 2 ? HIGH_IFRAME_INTERVAL : MIDDLE_IFRAME_INTERVAL;
    }


    @Override
    public String toString() {
        return "CodecParameter{" +
                "bitrate=" + bitrate +
                ", bitrateMode=" + bitrateMode +
                ", frameRate=" + frameRate +
                ", recordWidth=" + recordWidth +
                ", recordHeight=" + recordHeight +
                ", iFrameInterval=" + iFrameInterval +
                ", quality=" + quality +
                '}';
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getBitrateMode() {
        return bitrateMode;
    }

    /**
     * The I-frame interval getter and setter drop the i prefix of the field name.
     */
    public int getFrameInterval() {
        return iFrameInterval;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getQuality() {
        return quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setBitrateMode(int bitrateMode) {
        this.bitrateMode = bitrateMode;
    }

    public void setFrameInterval(int frameInterval) {
        this.iFrameInterval = frameInterval;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    public void setRecordWidth(int recordWidth) {
        this.recordWidth = recordWidth;
    }

    /**
     * Defaults below apply to any field left unset; setBitrate sets bitrate and mode together, and
     * setRecordSize sets both dimensions.
     */
    public static class Builder {
        private int frameRate = DEFAULT_FRAME_RATE;
        private int bitrate = DEFAULT_MIDDLE_BITRATE;
        private int iFrameInterval = DEFAULT_IFRAME_INTERVAL;
        private int bitrateMode = BITRATE_MODE_CBR;
        private int recordWidth = 720;
        private int recordHeight = 1280;
        private int quality = 2;

        public Builder() {
        }


        public Builder setFrameInterval(int frameInterval) {
            this.iFrameInterval = frameInterval;
            return this;
        }

        public Builder setBitrate(int bitrate, int bitrateMode) {
            this.bitrate = bitrate;
            this.bitrateMode = bitrateMode;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setRecordSize(int recordWidth, int recordHeight) {
            this.recordWidth = recordWidth;
            this.recordHeight = recordHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Each call creates a new instance from the current Builder values, so one Builder can
         * produce several objects.
         */
        public CodecParameter build() {
            return new CodecParameter(this);
        }
    }
}
