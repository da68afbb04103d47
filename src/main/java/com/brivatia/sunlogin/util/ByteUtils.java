/*
 * Converts between primitive integers and byte arrays, and searches byte arrays for byte
 * sequences. The int and short helpers put the lowest byte at the lowest index (little-endian).
 * The long helpers put the highest byte first (big-endian), so bytes written by one family must be
 * read back by its matching method. getByteCountOf is built on getByteIndexOf and restarts the
 * search one position past each hit.
 */
package com.brivatia.sunlogin.util;

public class ByteUtils {

    /**
     * Reads four bytes starting at offset as a little-endian int, so bytes 0x01,0x00,0x00,0x00
     * give 1. Masking each byte with 0xFF stops a negative byte from sign-extending over the
     * higher bits. The caller must ensure offset+3 is inside the array.
     */
    public static int bytesToInt(byte[] data, int offset)
    {
        int i = (data[offset] & 0xFF)
                | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);

        return i;
    }

    /**
     * Writes i into data[offset..offset+3] lowest byte first, the inverse of bytesToInt.
     */
    public static void intToBytes(int i, byte[] data, int offset)
    {
        data[offset + 3] = (byte) (i >> 24 & 0xff);
        data[offset + 2] = (byte) (i >> 16 & 0xff);
        data[offset + 1] = (byte) (i >> 8  & 0xff);
        data[offset + 0] = (byte) (i & 0xff);
    }

    /**
     * Each pass takes the low byte and then shifts right by 8, so 0x1234 yields {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short n) {
        int temp = n;
        byte[] b = new byte[2];
        for(int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static short bytesToShort(byte[] b) {
        return (short) (((b[0] & 0xFF)) | ((b[1] & 0xFF) << 8));
    }

    /**
     * The shift is 56 for i=0 and 0 for i=7, so the highest byte comes first: 1L becomes seven
     * zero bytes followed by 0x01.
     */
    public static byte[] longToBytes (long n) {
        byte[] b = new byte[8];
        for(int i = 0; i < b.length; i++)
            b[i] = (byte) ((n >> 64-8*(i+1)) & 0xff);
        return b;
    }

    /**
     * Inverse of longToBytes: shifts the running value left 8 bits, then ORs in the next byte. b
     * must hold at least 8 bytes.
     */
    public static long bytesToLong(byte[] b) {
        long resutl = 0;
        for(int i = 0; i < 8; i++) {
            resutl <<= 8;
            resutl |= (b[i] & 0xff);
        }
        return resutl;
    }

    public static int getByteIndexOf(byte[] source, byte[] pattern, int fromPos) {
        return getByteIndexOf(source, pattern, fromPos, source.length);
    }

    /**
     * Scans from fromPos for the first index where the whole pattern fits and matches before
     * limit; limit is clamped to the source length. Returns -1 for null or empty input, or when
     * nothing matches. Once a start plus the pattern length passes limit, every later start would
     * also pass it, so the loop stops. Example: source {1,2,3,2,3}, pattern {2,3}, fromPos 2 gives
     * 3.
     */
    public static int getByteIndexOf(byte[] source, byte[] pattern, int fromPos, int limit) {
        if(source == null || pattern == null || source.length == 0 || pattern.length == 0)
            return -1 ;

        if(limit > source.length)
            limit = source.length;

        int i = fromPos;
        while(i < limit) {
            if(source[i] == pattern[0]) {
                if(i + pattern.length > limit) {
                    break;
                }
                int j = 1;
                while(j < pattern.length) {
                    if(source[i+j] != pattern[j]) {
                        break;
                    }
                    j++;
                }
                if(j == pattern.length)
                    return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * The next search starts one byte after each hit, not after the whole match, so overlapping
     * matches count: pattern {1,1} in {1,1,1} gives 2.
     */
    public static int getByteCountOf(byte[] source, byte[] pattern) {
        if(source == null || pattern == null || source.length == 0 || pattern.length == 0) {
            return 0;
        }

        int count = 0;

        for(int pos = 0;;) {
            pos = getByteIndexOf(source, pattern, pos);
            if(pos == -1) {
                break;
            }
            pos++;
            count++;
        }
        return count;
    }

    /**
     * Same byte layout as the offset overload, written into a new 4-byte array.
     */
    public static byte[] intToBytes(int i) {

        byte[] data = new byte[4];
        data[3] = (byte) (i >> 24 & 0xff);
        data[2] = (byte) (i >> 16 & 0xff);
        data[1] = (byte) (i >> 8  & 0xff);
        data[0] = (byte) (i & 0xff);
        return data;
    }
}
