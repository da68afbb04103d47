/*
 * Persists screen-capture and video-encoding settings through SPUtils and rebuilds the capture
 * pipeline from them. Size, rotation, the force flags, the soft-encode flag and the selected
 * quality level each use one preference key. Bitrate and frame rate are stored per quality level,
 * under keys made by appending the quality number to a fixed template. resetImageQualityCapture
 * reads the stored pair for a quality, combines it with the current display size, and hands the
 * resulting CodecParameter to the native screen helper. Getters fall back to fixed defaults when a
 * key was never written.
 */
package com.brivatia.sunlogin.util.codec;

import android.content.Context;
import android.graphics.Point;

import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;

public class CodecParamUtil {
    private static final String TAG = "SunloginClient";

    private static final String CODEC_PARAM_SOFT_ENCODE = "codec_param_soft_encode";

    private static final String FORCE_SIZE = "p_forcesize";
    private static final String P_WIDTH = "p_width";
    private static final String P_HEIGHT = "p_height";
    private static final String P_DEGREE = "p_degree";
    private static final String P_FORCEDEGREE = "p_forcedegree";
    public static final String p_force_uinput = "p_force_uinput";
    private static final String IS_INIT_CODEC_PARAM = "is_init_codec_param";
    private static final String PARAM_QUALITY = "param_quality";
    /**
     * getString fills the %d with the quality level, so quality 2 gives the key
     * "codec_param_bitrate12" and each level keeps its own bitrate and frame-rate pair.
     */
    private static final String CODEC_PARAM_BITRATE = "codec_param_bitrate1%d";
    private static final String CODEC_PARAM_FRAME = "codec_param_frame1%d";

    /**
     * Fills the %d placeholder of a key template with the quality level; within this class it is
     * used only for the per-quality bitrate and frame keys.
     */
    public static String getString(String param, int quality) {
        return String.format(param, quality);
    }

    public static void putParamSize(Context context, int width, int height) {
        SPUtils.putInt(P_WIDTH, width, context);
        SPUtils.putInt(P_HEIGHT, height, context);
    }

    /**
     * Returns 0 for any dimension that was never stored; the overload below lets callers supply
     * their own fallback instead.
     */
    public static Point getParamSize(Context context) {
        int width = SPUtils.getInt(P_WIDTH, 0, context);
        int height = SPUtils.getInt(P_HEIGHT, 0, context);
        return new Point(width, height);
    }

    /**
     * Each axis falls back to the matching coordinate of point on its own, so a stored width with
     * no stored height yields (storedWidth, point.y).
     */
    public static Point getParamSize(Context context, Point point) {
        int width = SPUtils.getInt(P_WIDTH, point.x, context);
        int height = SPUtils.getInt(P_HEIGHT, point.y, context);
        return new Point(width, height);
    }

    public static void putParamDegree(Context context, int degree) {
        SPUtils.putInt(P_DEGREE, degree, context);
    }

    public static int getParamDegree(Context context) {
        return SPUtils.getInt(P_DEGREE, 0, context);
    }

    public static void putForceSize(Context context, boolean forceSize) {
        SPUtils.putBoolean(FORCE_SIZE, forceSize, context);
    }

    public static boolean isForceSize(Context context) {
        return SPUtils.getBoolean(FORCE_SIZE, false, context);
    }

    public static void putForceDegree(Context context, boolean forceDegree) {
        SPUtils.putBoolean(P_FORCEDEGREE, forceDegree, context);
    }

    public static boolean isForceDegree(Context context) {
        return SPUtils.getBoolean(P_FORCEDEGREE, false, context);
    }

    public static void putForceUinput(Context context, boolean forceUinput) {
        SPUtils.putBoolean(p_force_uinput, forceUinput, context);
    }

    public static boolean isForceUinput(Context context) {
        return SPUtils.getBoolean(p_force_uinput, false, context);
    }

    public static void putIsInitialized(Context context, boolean isInitialized) {
        SPUtils.putBoolean(IS_INIT_CODEC_PARAM, isInitialized, context);
    }

    public static boolean isInitialized(Context context) {
        return SPUtils.getBoolean(IS_INIT_CODEC_PARAM, false, context);
    }

    public static void putQuality(Context context, int quality) {
        SPUtils.putInt(PARAM_QUALITY, quality, context);

    }
    /**
     * Defaults to quality level 1 when nothing has been saved, and this value also picks which
     * per-quality keys the single-argument codec methods read and write.
     */
    public static int getQuality(Context context) {
        return SPUtils.getInt(PARAM_QUALITY, 1, context);
    }

    public static CodecParamBean getCodecParameter(Context context) {
        int quality = getQuality(context);
        return getCodecParameter(context, quality);
    }

    /**
     * Bitrate and frame rate each read as 0 when nothing is stored for this quality, so callers
     * get a bean holding zeros rather than null.
     */
    public static CodecParamBean getCodecParameter(Context context, int quality) {
        int bitrateDepthKbps = 0;
        bitrateDepthKbps = SPUtils.getInt(getString(CODEC_PARAM_BITRATE, quality), bitrateDepthKbps, context);
        int frameRate = 0;
        frameRate = SPUtils.getInt(getString(CODEC_PARAM_FRAME, quality), frameRate, context);
        return new CodecParamBean(bitrateDepthKbps, frameRate, quality);
    }

    /**
     * Writes under the currently stored quality level, so putQuality must run first if the bean
     * belongs to a different level.
     */
    public static void putCodecParameter(Context context, CodecParamBean codecParamBean) {
        int quality = getQuality(context);
        putCodecParameter(context, codecParamBean, quality);
    }

    public static void putCodecParameter(Context context, CodecParamBean codecParamBean, int quality) {
        SPUtils.putInt(getString(CODEC_PARAM_BITRATE, quality), codecParamBean.getBitrate(), context);
        SPUtils.putInt(getString(CODEC_PARAM_FRAME, quality), codecParamBean.getFrameRate(), context);
    }

    public static void putSoftEncode(Context context, boolean softEncode) {
        SPUtils.putBoolean(CODEC_PARAM_SOFT_ENCODE, softEncode, context);
    }

    /**
     * Takes no Context, unlike the other getters, and reads through ContextHolder, so the holder
     * must already hold a context when this is called.
     */
    public static boolean isSoftEncode() {
        return SPUtils.getBoolean(CODEC_PARAM_SOFT_ENCODE, false, ContextHolder.getContext());
    }

    /**
     * Calls InputAgentManager.killInputAgent first, then builds a CodecParameter from the stored
     * bitrate and frame rate of this quality, a frame interval derived from the quality, and the
     * display size, and passes it to the native resetCapture. The quality argument is not saved
     * here, so putQuality must be called separately for it to persist.
     */
    public static void resetImageQualityCapture(Context context, int quality) {
        InputAgentManager.killInputAgent(context);

        CodecParamBean paramBean = getCodecParameter(context, quality);
        // The record size comes from the live display size, not from the stored p_width and
        // p_height values.
        Point bitmapSize = DisplayUtils.getDisplaySize(context);
        CodecParameter codecParameter = new CodecParameter.Builder()
                .setBitrate(paramBean.getBitrate(), 2)
                .setFrameRate(paramBean.getFrameRate())
                .setFrameInterval(CodecParameter.getIntervalWithQuality(quality))
                .setRecordSize(bitmapSize.x, bitmapSize.y)
                .setQuality(quality).build();
        LogUtil.i(TAG, paramBean.toString());
        LogUtil.i(TAG, codecParameter.toString());
        RemoteClientJNI.getInstance().getScreenHelper().resetCapture(codecParameter);
    }
}
