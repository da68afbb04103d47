package com.brivatia.sunlogin.entity;

import android.graphics.Point;

import com.brivatia.sunlogin.util.ByteUtils;

/**
 * The 20-byte header put in front of every H.264 packet that ScreenCapture queues. Layout, ints
 * little-endian (ByteUtils.intToBytes):
 * <pre>
 *  0  width            int
 *  4  height           int
 *  8  bits per pixel   int (32)
 * 12  frame type       byte: 1 key frame (IDR, sent with SPS/PPS in front), 3 SPS/PPS, 0 other
 * 13  reserved         7 bytes, zero
 * </pre>
 * One object is reused for every packet: setData rewrites the same array, so a caller copies
 * getData() out before the next setData.
 */
public class H264Header {

    public static final int H264_HEADER_SIZE = 20;
    public static final int OFFSET_WIDTH = 0;
    public static final int OFFSET_HEIGHT = 4;
    public static final int OFFSET_BIT_COUNT = 8;
    public static final int OFFSET_FRAME_TYPE = 12;

    /**
     * 帧类型：普通帧
     */
    public static final byte FRAME_TYPE_NORMAL = 0;
    /**
     * 帧类型：关键帧
     */
    public static final byte FRAME_TYPE_KEY = 1;
    /**
     * 帧类型：SPS/PPS
     */
    public static final byte FRAME_TYPE_SPS_PPS = 3;

    private final byte[] data = new byte[H264_HEADER_SIZE];
    private int width;
    private int height;
    private int bitCount = 32;
    private byte frameType = FRAME_TYPE_NORMAL;

    /**
     * Starts with the given size, 32 bits per pixel and the normal frame type.
     */
    public H264Header(Point size) {
        if (size != null) {
            width = size.x;
            height = size.y;
        }
        fillData();
    }

    public void setData(int width, int height, int bitCount, byte frameType) {
        this.width = width;
        this.height = height;
        this.bitCount = bitCount;
        this.frameType = frameType;
        fillData();
    }

    private void fillData() {
        ByteUtils.intToBytes(width, data, OFFSET_WIDTH);
        ByteUtils.intToBytes(height, data, OFFSET_HEIGHT);
        ByteUtils.intToBytes(bitCount, data, OFFSET_BIT_COUNT);
        data[OFFSET_FRAME_TYPE] = frameType;
        for (int i = OFFSET_FRAME_TYPE + 1; i < H264_HEADER_SIZE; i++) {
            data[i] = 0;
        }
    }

    /**
     * Returns the internal array itself (20 bytes).
     */
    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return data.length;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte getFrameType() {
        return frameType;
    }
}
