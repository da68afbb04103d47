// Java stand-in for the native engine's x264 software H.264 encoder (not available): opening the
// encoder fails and no frames are produced, so callers keep to the hardware (MediaCodec) path.
package com.brivatia.sunlogin.jni;

import android.util.Log;

public class X264EncoderJNI {

    private static final String TAG = "X264EncoderJNI";
    private static volatile X264EncoderJNI sInstance;

    public static X264EncoderJNI getInstance() {
        if (sInstance == null) {
            synchronized (X264EncoderJNI.class) {
                if (sInstance == null) {
                    sInstance = new X264EncoderJNI();
                }
            }
        }
        return sInstance;
    }

    private X264EncoderJNI() {
    }

    /** Opens the encoder; always -1 here (no software encoder available). */
    public int initX264Encode(int width, int height, int fps, int bitrate) {
        Log.w(TAG, "x264 encoder not available (" + width + "x" + height + ", " + fps + " fps, " + bitrate + " bps)");
        return -1;
    }

    public void releaseX264Encode() {
    }

    /** Encodes one I420 frame; with no encoder open the result is always empty. */
    public byte[] encoderData(byte[] data, int length, long timestamp) {
        return new byte[0];
    }
}
