package com.brivatia.sunlogin.util;

import java.nio.ByteOrder;

/**
 * Reads integers from raw bytes of the websocket frames.
 */
public class DataConvertUtils {

    private DataConvertUtils() {
    }

    /**
     * Reads up to 8 bytes as an unsigned-filled long in the given byte order.
     */
    public static long byteArray2Int64(byte[] bytes, ByteOrder order) {
        long value = 0;
        if (bytes == null) {
            return 0;
        }
        int len = Math.min(bytes.length, 8);
        for (int i = 0; i < len; i++) {
            int index = order == ByteOrder.LITTLE_ENDIAN ? len - 1 - i : i;
            value = (value << 8) | (bytes[index] & 0xFFL);
        }
        return value;
    }

    /**
     * Reads up to 4 bytes as an int in the given byte order.
     */
    public static int byteArray2Int(byte[] bytes, ByteOrder order) {
        if (bytes == null) {
            return 0;
        }
        int value = 0;
        int len = Math.min(bytes.length, 4);
        for (int i = 0; i < len; i++) {
            int index = order == ByteOrder.LITTLE_ENDIAN ? len - 1 - i : i;
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }
}
