/*
 * Decodes H.264 frames into raw frame bytes through one shared Android MediaCodec decoder.
 * openCodec configures and starts the decoder once, from the stream's width, height, SPS and PPS.
 * decodeData then pushes one encoded buffer in and copies at most one decoded buffer out per call.
 * stopCodec releases the decoder so that a later openCodec builds a fresh one. bInitialized and
 * mDecoder are the state these calls share, and decodeData expects openCodec to have succeeded
 * first.
 */
package com.brivatia.sunlogin.util.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.brivatia.sunlogin.util.ThreadUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AvcDecoderUtil
{
    /**
     * 等待输入缓冲区的超时时间,单位微秒
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * The output wait is one second, a hundred times the 10 ms input wait, so one decodeData call
     * can block for about 1.01 s.
     */
    private static final long DECODER_TIMEOUT_US = 1000000;
    private static volatile AvcDecoderUtil mInstance;

    private boolean bInitialized = false;
    private MediaCodec mDecoder;

    private static String TAG = "SunloginClient";

    /**
     * Creates the single instance lazily with double-checked locking; the volatile field lets
     * threads that skip the lock see the fully built object.
     */
    public static AvcDecoderUtil getInstance() {
        if (mInstance == null) {
            ThreadUtil.sleep(100);
            synchronized (AvcDecoderUtil.class) {
                if (mInstance == null) {
                    mInstance = new AvcDecoderUtil();
                }
            }
        }
        return mInstance;
    }

    private AvcDecoderUtil() {
    }

    public void openCodec(int width, int height, byte[] sps, byte[] pps) {
        // Repeat calls while a decoder is running are ignored, so new dimensions or parameter sets
        // take effect only after stopCodec.
        if (!bInitialized) {
            initDecoder(width, height, ByteBuffer.wrap(sps), ByteBuffer.wrap(pps));
        }
    }

    public void stopCodec() {
        release();
    }

    private void initDecoder(int width, int height, ByteBuffer sps, ByteBuffer pps) {
        Log.d(TAG, "initDecoder entry width = " + width + ",height = " + height);
        if (sps == null && pps == null) {
            return;
        }
        // A leftover codec is stopped and released before a new one replaces it.
        if (mDecoder != null) {
            release();
        }
        AvcUtil.printByteData("Decoder SPS", sps.array());
        AvcUtil.printByteData("Decoder PPS", pps.array());

        try {
            MediaFormat media = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

            // csd-0 and csd-1 carry the SPS and PPS, which the decoder needs before it can parse
            // any frame.
            if (sps != null) {
                media.setByteBuffer("csd-0", sps);
            }
            if (pps != null) {
                media.setByteBuffer("csd-1", pps);
            }

            // The codec info found here only feeds a log of the first AVC encoder's color formats;
            // it does not choose the decoder.
            MediaCodecInfo mCodecInfo = AvcUtil.selectCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC);
            AvcUtil.supportColorFormat(mCodecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);

            mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            if (mDecoder == null) {
                Log.e(TAG, "Failed to create decoder");
                throw new RuntimeException("Failed to create decoder");
            }
            Log.d(TAG, "decoder init, format:" + media.toString());
            // No output surface is given, so decoded frames come back in ByteBuffers that
            // decodeData copies out.
            mDecoder.configure(media, null, null, 0);
            mDecoder.start();
            // This is set only after start succeeds. Any failure above is logged and leaves the
            // flag false, so the next openCodec call tries again.
            bInitialized = true;
        } catch (Exception e) {
            Log.e(TAG, "avcdecoder init fail, error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void release() {
        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared even if stop or release threw, so the next openCodec always rebuilds
        // the decoder.
        bInitialized = false;
    }

    public byte[] decodeData(byte[] h264Data) {
        Log.d(TAG, "decoder data, source size:" + (h264Data == null ? 0 : h264Data.length));

        try {
            // Null, empty or one-byte input returns an empty array without touching the codec.
            if (h264Data == null || h264Data.length < 2) {
                return new byte[0];
            }

            ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
            int inputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(h264Data, 0, h264Data.length);
                // The presentation timestamp is the current monotonic time in microseconds.
                mDecoder.queueInputBuffer(inputBufferIndex, 0, h264Data.length, System.nanoTime() / 1000, 0);
            } else {
                // If no input slot frees up within 10 ms, the frame is dropped and an empty array
                // is returned.
                return new byte[0];
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Output can lag behind input, so the frame returned may belong to data passed in an
            // earlier call.
            int outputBufferIndex = mDecoder
                    .dequeueOutputBuffer(info, DECODER_TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                Log.d(TAG, "ByteBuffer info size:" + info.size);

                byte[] mDstData = new byte[info.size];
                outputBuffer.get(mDstData);
                ((Buffer) outputBuffer).clear();
                // The buffer goes back to the codec after the copy; without this the decoder would
                // run out of output slots.
                mDecoder.releaseOutputBuffer(outputBufferIndex, false);

                return mDstData;
            } else {
                // A format change, a buffer change and a timeout all end in an empty array for
                // this call.
                decoderError(outputBufferIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * Only logs the informational index; any other negative value is ignored.
     */
    private void decoderError(int index) {
        switch (index) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.i(TAG, "--\u683c\u5f0f\u4ee5\u53ca\u66f4\u6539-----> ");
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.i(TAG, "--\u7f13\u51b2\u533a\u5df2\u7ecf\u66f4\u6539");
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.i(TAG, "dequeueOutputBuffer  indicates that the call timed out.");
                break;
        }
    }
}
