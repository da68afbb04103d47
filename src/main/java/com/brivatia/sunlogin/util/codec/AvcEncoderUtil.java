/*
 * Encodes raw YUV frames to H.264 with an Android MediaCodec encoder and queues the encoded frames
 * for a consumer. The constructor stores the size and rate, then calls init, which picks a color
 * format from CodecCapabilityUtils and starts the codec. encodeData feeds in one frame and drains
 * all ready output into bufferList, and getTopFrame pops frames in arrival order. SPS/PPS output
 * is kept in mSpsPpsData and put in front of each key frame, and a key frame empties the queue so
 * older frames never come out after it.
 */
package com.brivatia.sunlogin.util.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.brivatia.sunlogin.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvcEncoderUtil extends CodecUtil {

    /**
     * NAL unit types read from the low five bits of the byte after the start code: 7 is SPS, 8 is
     * PPS, 5 is an IDR slice.
     */
    private final static int SPS_FRAME = 0x07;
    private final static int PPS_FRAME = 0x08;
    private final static int I_FRAME = 0x05;
    private static int CAMERA_BIT_RATE = 1000000;
    private static int CAMERA_IFRAME_INTERVAL = 3;

    private MediaCodec mMediaCodec;
    /**
     * Holds the last SPS/PPS bytes seen, start code included; it stays null until the encoder
     * emits one.
     */
    private byte[] mSpsPpsData;


    private int mWidth;
    private int mHeight;
    private int mFrameRate;

    private boolean mSupportYuv420 = false;

    /**
     * Encoded frames waiting for getTopFrame, oldest first, shared between the threads that call
     * encodeData and getTopFrame.
     */
    public List<byte[]> bufferList = new ArrayList<>();

    public AvcEncoderUtil(int width, int height, int fps) throws Exception {
        bufferList.clear();
        // Wrapped so that each single add, clear and remove is synchronized across threads.
        bufferList = Collections.synchronizedList(bufferList);

        // init reads these fields rather than its parameters, so they must be set before it runs.
        mWidth = width;
        mHeight = height;
        mFrameRate = fps;
        init(width, height, fps);
        LogUtil.i("SunloginClient",
                "AvcEncoderUtil width: " + width + ", height: " + height + ", fps: " + fps);
    }

    /**
     * 初始化设置数据
     *
     * @param i_Width     图片宽度
     * @param i_Height    图片高度
     * @param i_Framerate 每秒帧率
     */
    @Override
    public void init(int i_Width, int i_Height, int i_Framerate) throws Exception {
        String encodeType = "video/avc";
        try {
            int colorFormat;
            boolean supportYuv420sp = CodecCapabilityUtils.getInstance().isSupportYuv420sp();
            boolean supportYuv420 = CodecCapabilityUtils.getInstance().isSupportYuv420();
            // Semi-planar wins when both layouts are reported. When neither is reported,
            // semi-planar is used without any capability check.
            if (supportYuv420sp) {
                colorFormat = CodecCapabilityUtils.getInstance().getColorFormatForYuv420sp();
            } else if (supportYuv420) {
                colorFormat = CodecCapabilityUtils.getInstance().getColorFormatForYuv420();
                mSupportYuv420 = true;
            } else {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }

            Log.i("SunloginClient", "[AvcEncoderUtil] colorFormat=" + colorFormat + ", support i420=" + supportYuv420);

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(encodeType, mWidth, mHeight);
            if (CodecCapabilityUtils.getInstance().isSupportBitrateCbr()) {
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            }
            // The bit rate is width times height times 3 bits per second; for example, 1280x720
            // gives 2,764,800 bps.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * 3 * mHeight);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // Asks for a key frame every 3 seconds.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, CAMERA_IFRAME_INTERVAL);
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel21);
            Log.i("SunloginClient", "[AvcEncoderUtil] mediaFormat=" + mediaFormat.toString());

            // A codec left over from an earlier init is stopped and released before its
            // replacement is built.
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "init encoder failed. exception: " + e.getMessage());
            e.printStackTrace();
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            // The half-built codec is released and the exception rethrown, so the constructor
            // fails and CodecFactory can fall back.
            throw e;
        }
    }

    @Override
    public void encodeData(byte[] src) {
        // Frames are dropped silently if init failed or release was called.
        if (null == mMediaCodec) {
            return;
        }

        try {
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
            // Waits at most 1 ms for an input slot; if none is free, this frame is dropped.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(1000);
            if (inputBufferIndex >= 0) {
                ((Buffer) inputBuffers[inputBufferIndex]).clear();
                inputBuffers[inputBufferIndex].put(src, 0, src.length);
                // The length is the buffer position after the put, which equals src.length.
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffers[inputBufferIndex].position(),
                        System.nanoTime() / 1000, 0);
            } else {
                return;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // A zero timeout means the loop drains only output that is already ready and never
            // blocks.
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 0);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                int outBitsSize = info.size;
                byte[] outData = new byte[outBitsSize];
                outputBuffer.get(outData);

                // Buffers that fail this check still reach releaseOutputBuffer below, and index 4
                // is read only after the check passes.
                if (outData[0] == 0x00 && outData[1] == 0x00 && outData[2] == 0x00 && outData[3] == 0x01) {  // 只处理以H264起始码开头的数据
                    // Either the codec's key-frame flag or an IDR NAL type counts as a key frame.
                    boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    int frameType = ParseNaluType(outData[4]);

                    // A key frame discards every queued frame, so the consumer restarts from the
                    // newest key frame. If mSpsPpsData holds no SPS/PPS yet, the key frame is
                    // queued alone.
                    if (keyFrame || frameType == I_FRAME) {
                        if (bufferList.size() > 0) {
                            // Only the log depends on the backlog being above 20; the queue is
                            // cleared at any size.
                            if (bufferList.size() > 20) {
                                Log.i("SunloginClient", "[AvcEncoderUtil] iframe length is :" + outBitsSize +
                                        ", remove frame: " + bufferList.size());
                            }
                            //关键帧出现,移除之前的帧
                            bufferList.clear();
                        }

                        if (mSpsPpsData != null) {
                            // For example, 30 stored SPS/PPS bytes and a 5000-byte frame give a
                            // 5030-byte array with the frame starting at index 30.
                            byte[] keyframe = new byte[outBitsSize + mSpsPpsData.length];
                            System.arraycopy(mSpsPpsData, 0, keyframe, 0, mSpsPpsData.length);
                            System.arraycopy(outData, 0, keyframe, mSpsPpsData.length, outBitsSize);
                            bufferList.add(keyframe);
                        } else {
                            bufferList.add(outData);
                        }
                    } else if (frameType == SPS_FRAME || frameType == PPS_FRAME) {
                        // Each SPS or PPS buffer replaces the stored bytes rather than adding to
                        // them, and it is never queued on its own.
                        mSpsPpsData = null;
                        mSpsPpsData = new byte[outBitsSize];
                        System.arraycopy(outData, 0, mSpsPpsData, 0, outBitsSize);
                        Log.i("SunloginClient", "[AvcEncoderUtil] sps pps frame length is :" + mSpsPpsData.length);

                    } else {
                        // Other frame types are appended after the most recent key frame.
                        bufferList.add(outData);
                    }
                }
                // The slot is released whether or not its data was queued, so the codec can reuse
                // it.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and returns the oldest queued frame, or returns an empty array when none is waiting.
     */
    @Override
    public byte[] getTopFrame() {
        try {
            if (null != bufferList && bufferList.size() > 0) {
                return bufferList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    @Override
    public void release() {
        // Leaves bufferList and mSpsPpsData as they are; after this, encodeData does nothing.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Masks the low five bits, which hold the H.264 NAL unit type; for example, 0x65 gives 5 and
     * 0x67 gives 7.
     */
    private int ParseNaluType(byte firstByte) {
        return (firstByte & 0x1f);
    }

    @Override
    public boolean supportI420() {
        // True only when init selected the planar YUV420 color format.
        return mSupportYuv420;
    }
}
