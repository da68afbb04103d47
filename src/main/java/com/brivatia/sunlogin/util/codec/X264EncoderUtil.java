/*
 * Wraps the native x264 encoder and queues its H.264 output. Each encodeData call encodes one
 * frame and appends the result to a synchronized FIFO that getTopFrame drains. SPS/PPS output is
 * kept and prepended to each following I-frame. A new SPS/PPS or I-frame drops every queued frame
 * not yet taken, so a slow reader resumes at the latest keyframe.
 */
package com.brivatia.sunlogin.util.codec;

import com.brivatia.sunlogin.jni.X264EncoderJNI;
import com.brivatia.sunlogin.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class X264EncoderUtil extends CodecUtil {
    private static final String TAG = "SunloginClient";

    /**
     * Read when an I-frame is assembled, so an SPS/PPS output must come before the first I-frame.
     */
    private byte[] mPpsSps;

    private List<byte[]> bufferList;

    public X264EncoderUtil(int width, int height, int frame) {
        bufferList = new ArrayList<>();
        bufferList = Collections.synchronizedList(bufferList);
        try {
            init(width, height, frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(int width, int height, int frame) {
        // The bitrate argument is fixed at 2000000 here, whatever the stored codec settings hold.
        X264EncoderJNI.getInstance().initX264Encode(width, height, frame, 2000000);
    }

    public void release() {
        X264EncoderJNI.getInstance().releaseX264Encode();
    }

    public void encodeData(byte[] data) {
        byte[] ret;
        byte[] buffer = X264EncoderJNI.getInstance().encoderData(data, data.length, System.currentTimeMillis());
        // Byte 4, after the 00 00 00 01 start code, is the H.264 NAL header: 0x67 marks an SPS and
        // 0x65 an IDR slice.
        if (buffer.length > 5
                && buffer[0] == 0x00
                && buffer[1] == 0x00
                && buffer[2] == 0x00
                && buffer[3] == 0x01
                && buffer[4] == 0x67) {
            // SPS/PPS frame: keep it to prepend to the next I-frame
            mPpsSps = new byte[buffer.length];
            System.arraycopy(buffer, 0, mPpsSps, 0, buffer.length);
            LogUtil.i(TAG, "[x264] sps pps frame length is :" + buffer.length);
            bufferList.clear();
            ret = buffer;
        } else if (buffer.length > 5
                && buffer[0] == 0x00
                && buffer[1] == 0x00
                && buffer[2] == 0x00
                && buffer[3] == 0x01
                && buffer[4] == 0x65) {
            // I-frame: prepend the stored SPS/PPS
            int length = mPpsSps.length + buffer.length;
            ret = new byte[length];
            System.arraycopy(mPpsSps, 0, ret, 0, mPpsSps.length);
            System.arraycopy(buffer, 0, ret, mPpsSps.length, buffer.length);
            LogUtil.i(TAG, "[x264] iframe length is :" + length + ", remove frame: " + bufferList.size());
            bufferList.clear();
        } else {
            ret = buffer;
        }
        // Outputs of 5 bytes or fewer are dropped instead of queued.
        if (buffer.length > 5) {
            bufferList.add(ret);
        }
    }

    @Override
    public byte[] getTopFrame() {
        try {
            if (bufferList != null && bufferList.size() > 0) {
                return bufferList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public boolean supportI420() {
        return true;
    }

}
