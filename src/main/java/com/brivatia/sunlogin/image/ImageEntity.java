package com.brivatia.sunlogin.image;

import android.graphics.Bitmap;

/**
 * An image held in memory (see Entity).
 */
public interface ImageEntity {
    Bitmap getBitmap();
}
