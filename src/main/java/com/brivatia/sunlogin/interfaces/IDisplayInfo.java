package com.brivatia.sunlogin.interfaces;

import android.graphics.Point;

/**
 * Display facts the screen encoders read: the size to record, the physical screen size and the
 * current rotation.
 */
public interface IDisplayInfo {
    /**
     * Size of the picture to record, in pixels, already turned to the current orientation.
     */
    Point getDisplaySize();

    /**
     * Physical screen size in pixels.
     */
    Point getScreenSize();

    /**
     * Current rotation, one of Surface.ROTATION_0/90/180/270.
     */
    int getOrientation();
}
