/*
 * Static helpers for H.264 byte streams and Android codec discovery. One group scans Annex B data
 * for the 00 00 00 01 start code and cuts out the SPS or PPS unit. The other group walks
 * MediaCodecList to find the first AVC encoder and reads its color formats and bitrate modes,
 * which CodecCapabilityUtils and the encoder and decoder utilities use. Every method is static and
 * keeps no state between calls.
 */
package com.brivatia.sunlogin.util.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.brivatia.sunlogin.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvcUtil {
    private static final String TAG = "SunloginClient";
    /**
     * The four-byte start code; the three-byte form is not matched anywhere in this class.
     */
    private static final byte[] H264_NAL_PREFIX = new byte[]{0, 0, 0, 1};
    /**
     * NAL unit types, compared against the low five bits of the header byte.
     */
    public static final int AVC_NAL_TYPE_H264SPS = 7;
    public static final int AVC_NAL_TYPE_H264PPS = 8;
    public static final int AVC_NAL_TYPE_H264IDR = 5;

    /**
     * Logs each byte as unpadded lowercase hex, so 0x0A prints as "a"; null data logs nothing.
     */
    public static void printByteData(String tag, byte[] data) {
        if (data == null)
            return;

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (byte b : data) {
            sb.append(Integer.toHexString(b & 0xFF));
            sb.append(" ");
        }
        sb.append("]");

        Log.i(TAG, tag + sb.toString());
    }

    /**
     * 此函数返回数据中第一部分 H264 NAL前缀的索引
     * 匹配数组 {0, 0, 0, 1} 如果找不到返回值为-1
     *
     * @param buffer
     * @param start
     * @param len
     * @return 如果找不到返回值为-1
     */
    public static int findH264NalPrefix(byte[] buffer, int start, int len) {
        // Candidate positions run from start to len-5, so all four compared indexes stay below
        // len; with len 10, the last i tried is 5.
        for (int i = start; i < len - H264_NAL_PREFIX.length; i++) {
            if (buffer[i] == H264_NAL_PREFIX[0] && buffer[i + 1] == H264_NAL_PREFIX[1]
                    && buffer[i + 2] == H264_NAL_PREFIX[2] && buffer[i + 3] == H264_NAL_PREFIX[3]) {
                return i;
            }
        }
        return -1;
    }

    public static List<Integer> selectColorFormat(MediaCodecInfo codecInfo, String mime)
            throws Exception {
        // A null codecInfo, as when no AVC encoder exists, raises an exception instead of
        // returning an empty list.
        if (null == codecInfo)
            throw new Exception("not support");

        // Keeps the codec's own order, filtered to the four YUV420 formats; an empty list means
        // none of them matched.
        List<Integer> formatList = new ArrayList<Integer>();
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                formatList.add(colorFormat);
            }
        }
        return formatList;
    }

    private static boolean isRecognizedFormat(int colorFormat) {
        // The planar and semi-planar YUV420 formats, plain or packed, that CodecCapabilityUtils
        // checks for.
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
    }

    /**
     * 分别查找SPS和PPS的NAL单元。
     * 如果没有找到SPS或PPS数据信息，则对应项为null
     *
     * @param buffer
     * @param len
     * @return
     */
    public static byte[][] findAvcNalSpsAndPps(byte[] buffer, int len) {

        Log.d(TAG, "findAvcNalSpsAndPps entry");

        // Index 0 holds the SPS and index 1 the PPS. Each search starts over from 0, so their
        // order in the buffer does not matter.
        byte[][] sps_pps = new byte[2][];

        sps_pps[0] = findAvcNALUnitType(buffer, 0, len, AVC_NAL_TYPE_H264SPS);
        sps_pps[1] = findAvcNALUnitType(buffer, 0, len, AVC_NAL_TYPE_H264PPS);

        Log.d(TAG, "findAvcNalSpsAndPps END");

        return sps_pps;
    }

    /**
     * 查找数据中指定类型的NAL单元
     *
     * @param buffer  用于搜索NAL单元的缓冲区
     * @param start   来自哪个索引
     * @param end     结束缓冲区（独占）的索引
     * @param naltype NAL单元类型
     * @return 找到的NAL单元，找不到返回null
     */
    private static byte[] findAvcNALUnitType(byte[] buffer, int start, int end, int naltype) {
        Log.d(TAG, "findAvcNalSpsAndPps start = " + start + ", end = " + end + ", type = " + naltype);

        if (buffer == null)
            return null;

        int len = end;
        int foundSpsStartIndex;
        int i = start;
        while (true) {
            // Gives up when fewer than six bytes remain from i, since a start code plus a header
            // byte needs five.
            if (i >= end - 5) {
                foundSpsStartIndex = -1;
                break;
            }
            foundSpsStartIndex = findH264NalPrefix(buffer, i, len);
            if (foundSpsStartIndex == -1) {
                Log.d(TAG, "not found H264 nal prefix return ");
                return null;
            }
            // The byte after the start code is the NAL header, and its low five bits give the
            // type; for example, 0x68 & 0x1F = 8 for a PPS.
            if ((buffer[foundSpsStartIndex + 4] & 0x1F) == naltype) {
                Log.d(TAG, "found nal prefix index = " + i);
                break;
            }
            // Resumes past the header byte so the same start code is not found again.
            i = foundSpsStartIndex + 5;
            Log.d(TAG, "found remaining buffer index = " + i);
        }

        if (foundSpsStartIndex == -1) {
            Log.d(TAG, "findAvcNalSpsAndPps foundSpsStartIndex return -1");
            return null;
        }
        Log.d(TAG, "foundSpsStartIndex = " + foundSpsStartIndex);

        // The search for the next unit begins after this unit's header byte.
        int nextNal = findH264NalPrefix(buffer, foundSpsStartIndex + 5, len);

        // With no later start code, the unit runs to end.
        if (nextNal == -1)
            nextNal = end;

        Log.d(TAG, "endIndex = " + nextNal);

        // The copy includes the leading start code; an SPS at 0 followed by a PPS at 14 yields
        // bytes 0 to 13.
        byte[] spsUnit = Arrays.copyOfRange(buffer, foundSpsStartIndex, nextNal);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (byte b : spsUnit) {
            stringBuilder.append(Integer.toHexString(b & 0xFF));
            stringBuilder.append(", ");
        }
        stringBuilder.append("]");
        Log.d(TAG, "FOUND SPS/PPS HEX = " + stringBuilder.toString());

        return spsUnit;
    }

    /**
     * Returns the first encoder, never a decoder, in MediaCodecList order that lists the MIME
     * type, compared without regard to case; returns null when none does.
     */
    public static MediaCodecInfo selectCodecInfo(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return codecInfo;

                }
            }
        }
        return null;
    }

    /**
     * Only logs the formats. It requires a non-null codecInfo.
     */
    public static void supportColorFormat(MediaCodecInfo codecInfo,
                                          String mime) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                .getCapabilitiesForType(mime);

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            LogUtil.i(TAG, "[mediacodec] support color format " + colorFormat);
        }
    }

    /**
     * Each call scans the codec list again; any exception or missing capability gives false.
     */
    public static boolean isSupportAvcBitrateMode(int bitrateMode) {
        boolean bSupport = false;
        try {
            MediaCodecInfo codecInfo = AvcUtil.selectCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (null != codecInfo) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (null != codecCapabilities) {
                    MediaCodecInfo.EncoderCapabilities encoderCapabilities = codecCapabilities.getEncoderCapabilities();
                    if (null != encoderCapabilities) {
                        bSupport = encoderCapabilities.isBitrateModeSupported(bitrateMode);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSupport;
    }
}
