/*
 * Probes the first AVC encoder once and caches which YUV420 color formats and bitrate modes it
 * supports. The three bitrate flags come from field initializers, which run before the constructor
 * body, so they are already set when it logs them. The constructor then fills mColorFormats and
 * the two YUV flags. The encoder utility reads these flags and getters to choose its color format
 * and bitrate mode.
 */
package com.brivatia.sunlogin.util.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ThreadUtil;

import java.util.List;

public class CodecCapabilityUtils {

    /**
     * Recognized formats in codec order. The list stays null if probing failed, and both YUV flags
     * then stay false.
     */
    private List<Integer> mColorFormats;
    private boolean isSupportYuv420 = false;
    private boolean isSupportYuv420sp = false;
    /**
     * Each of these three flags runs its own scan of the codec list.
     */
    private boolean isSupportBitrateVbr = AvcUtil.isSupportAvcBitrateMode(
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    private boolean isSupportBitrateCbr = AvcUtil.isSupportAvcBitrateMode(
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
    private boolean isSupportBitrateCq = AvcUtil.isSupportAvcBitrateMode(
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);

    private static volatile CodecCapabilityUtils instance;

    public static CodecCapabilityUtils getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile field gives all callers one shared instance.
            ThreadUtil.sleep(50);
            synchronized (CodecCapabilityUtils.class) {
                if (instance == null) {
                    instance = new CodecCapabilityUtils();
                }
            }
        }
        return instance;
    }

    private CodecCapabilityUtils() {
        LogUtil.i("SunloginClient", "*** support bitrate mode, vbr=" + isSupportBitrateVbr +
                ", cbr=" + isSupportBitrateCbr + ", cq=" + isSupportBitrateCq + " ***");

        try {
            MediaCodecInfo codecInfo = AvcUtil.selectCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC);
            AvcUtil.supportColorFormat(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);
            mColorFormats = AvcUtil.selectColorFormat(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);

            // Either the plain or the packed variant counts as support for that layout.
            if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) ||
                    mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)) {
                isSupportYuv420sp = true;
            }

            if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) ||
                    mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)) {
                isSupportYuv420 = true;
            }

            Log.i("SunloginClient", "*** support avc mode, yuv420=" + isSupportYuv420 +
                    ", yuv420sp=" + isSupportYuv420sp + " ***");

        } catch (Exception e) {
            // Reached when no AVC encoder exists and selectColorFormat throws; the YUV flags keep
            // their false defaults.
            Log.i("SunloginClient", "select color format failed. exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The encoder calls this only after isSupportYuv420 returned true, which means mColorFormats
     * was filled. Plain planar is preferred and is also the result if neither format is listed.
     */
    public int getColorFormatForYuv420() {
        //如果支持使用OMX_COLOR_FormatYUV420Planar, 否则OMX_COLOR_FormatYUV420PackedPlanar
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        else if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        else
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    /**
     * Called only after isSupportYuv420sp returned true. Plain semi-planar is preferred and is
     * also the result if neither format is listed.
     */
    public int getColorFormatForYuv420sp() {
        //如果支持使用OMX_COLOR_FormatYUV420SemiPlanar, 否则OMX_COLOR_FormatYUV420PackedSemiPlanar
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        else if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
        else
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    public boolean isSupportBitrateCbr() {
        return isSupportBitrateCbr;
    }

    public boolean isSupportBitrateCq() {
        return isSupportBitrateCq;
    }

    public boolean isSupportBitrateVbr() {
        return isSupportBitrateVbr;
    }

    public boolean isSupportYuv420() {
        return isSupportYuv420;
    }

    public boolean isSupportYuv420sp() {
        return isSupportYuv420sp;
    }
}
