package com.brivatia.sunlogin.entity;

import com.brivatia.sunlogin.util.ByteUtils;

/**
 * The 12-byte screen-parameter block handed to the engine: width, height and type, each a 4-byte
 * little-endian int (ByteUtils.intToBytes). Written once in the constructor.
 */
public class ScreenShotInfo {

    public static final int SCREEN_SHOT_INFO_SIZE = 12;

    private final int width;
    private final int height;
    private final int type;
    private final byte[] data;

    public ScreenShotInfo(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        data = new byte[SCREEN_SHOT_INFO_SIZE];
        ByteUtils.intToBytes(width, data, 0);
        ByteUtils.intToBytes(height, data, 4);
        ByteUtils.intToBytes(type, data, 8);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the internal array itself.
     */
    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return data.length;
    }
}
