/*
 * Encoder contract: init, feed raw frames via encodeData, drain encoded frames via getTopFrame,
 * then release.
 */
package com.brivatia.sunlogin.util.codec;

public abstract class CodecUtil {
    public abstract void init(int width, int height, int frame) throws Exception;

    public abstract void release();

    public abstract boolean supportI420();

    public abstract void encodeData(byte[] data);

    public abstract byte[] getTopFrame();
}
