/*
 * Chooses a video encoder for the given size and frame rate: the MediaCodec-based AvcEncoderUtil
 * when its init succeeds, otherwise X264EncoderUtil.
 */
package com.brivatia.sunlogin.util.codec;

import com.brivatia.sunlogin.util.LogUtil;

public class CodecFactory {

    public static CodecUtil createCodec(int width, int height, int fps) {
        CodecUtil codec = null;

        try {
            codec = new AvcEncoderUtil(width, height, fps);
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "init media codec failed.");
            codec = null;
        }

        if (null == codec) {
            codec = new X264EncoderUtil(width, height, fps);
        }

        return codec;
    }
}
