// Java stand-in for the native engine's YUV helpers (not available): the pixel conversions are
// done in Java.
package com.brivatia.sunlogin.jni;

public class YUVUtils {

    private static volatile YUVUtils sInstance;

    public static YUVUtils getInstance() {
        if (sInstance == null) {
            synchronized (YUVUtils.class) {
                if (sInstance == null) {
                    sInstance = new YUVUtils();
                }
            }
        }
        return sInstance;
    }

    private YUVUtils() {
    }

    /**
     * RGBA_8888 (bytes R, G, B, A per pixel, rows of width * 4 bytes) to I420: the Y plane, then
     * the U plane and the V plane at half width and half height (rounded up), BT.601 limited
     * range. Each chroma sample is the mean of its 2x2 block.
     *
     * @return 0, or -1 when the sizes or the buffers do not fit
     */
    public int RGBAToI420(byte[] rgba, byte[] i420, int width, int height) {
        if (rgba == null || i420 == null || width <= 0 || height <= 0) {
            return -1;
        }
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int ySize = width * height;
        if (rgba.length < ySize * 4 || i420.length < ySize + 2 * cw * ch) {
            return -1;
        }
        int uOff = ySize;
        int vOff = ySize + cw * ch;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int p = (row + x) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                i420[row + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int sr = 0, sg = 0, sb = 0, n = 0;
                for (int dy = 0; dy < 2; dy++) {
                    int y = cy * 2 + dy;
                    if (y >= height) {
                        break;
                    }
                    for (int dx = 0; dx < 2; dx++) {
                        int x = cx * 2 + dx;
                        if (x >= width) {
                            break;
                        }
                        int p = (y * width + x) * 4;
                        sr += rgba[p] & 0xff;
                        sg += rgba[p + 1] & 0xff;
                        sb += rgba[p + 2] & 0xff;
                        n++;
                    }
                }
                int r = sr / n;
                int g = sg / n;
                int b = sb / n;
                int i = cy * cw + cx;
                i420[uOff + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                i420[vOff + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return 0;
    }
}
