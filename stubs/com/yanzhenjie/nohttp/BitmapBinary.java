// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): a Bitmap as an upload part, sent as
// PNG (or JPEG when the file name says so).
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapBinary extends BasicBinary {
    private final Bitmap bitmap;
    private byte[] data;

    public BitmapBinary(Bitmap bitmap, String fileName) {
        super(fileName, isJpeg(fileName) ? "image/jpeg" : "image/png");
        this.bitmap = bitmap;
    }

    private static boolean isJpeg(String fileName) {
        if (fileName == null) {
            return false;
        }
        String lower = fileName.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    private synchronized byte[] encode() throws IOException {
        if (data == null) {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IOException("no bitmap to upload");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(isJpeg(getFileName()) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            data = out.toByteArray();
        }
        return data;
    }

    @Override
    public long getBinaryLength() {
        try {
            return encode().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(encode());
    }
}
