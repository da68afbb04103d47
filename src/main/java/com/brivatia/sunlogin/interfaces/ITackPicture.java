package com.brivatia.sunlogin.interfaces;

import android.graphics.Bitmap;

/**
 * 截图回调
 */
public interface ITackPicture {
    /**
     * @param bitmap the current screen, or null when nothing is being recorded
     */
    void takePicture(Bitmap bitmap);
}
