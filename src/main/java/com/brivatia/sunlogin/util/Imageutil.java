package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bitmap helpers for screen capture frames and saved pictures.
 */
public class Imageutil {

    private static final String TAG = "Imageutil";

    private Imageutil() {
    }

    public static Bitmap imageToBitmap(Image image) {
        return imageToBitmap(image, true);
    }

    /**
     * Copies an RGBA_8888 ImageReader frame into a bitmap of exactly the image's width and height
     * (row padding cut off) and closes the image.
     *
     * @param hasAlpha whether the bitmap keeps per-pixel alpha; screen frames are opaque, so false
     *                 lets drawing skip blending
     * @return the bitmap, or null when the image is null or cannot be read
     */
    public static Bitmap imageToBitmap(Image image, boolean hasAlpha) {
        if (image == null) {
            return null;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            Bitmap bitmap = padded;
            if (padded.getWidth() != width) {
                bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                padded.recycle();
            }
            bitmap.setHasAlpha(hasAlpha);
            return bitmap;
        } catch (Exception e) {
            LogUtil.i(TAG, "imageToBitmap fail: " + e.getMessage());
            return null;
        } finally {
            try {
                image.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * PNG bytes of the bitmap; empty for null.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as PNG to file (creating its folder).
     *
     * @param toGallery when true the file is also handed to the media scanner so it shows in
     *                  the gallery
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Context context, boolean toGallery) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.i(TAG, "saveBitmap fail: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (toGallery && context != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        }
        return true;
    }
}
