package com.brivatia.sunlogin.bean;

import android.graphics.Point;

/**
 * A plain integer rectangle (left, top, right, bottom) that needs no Android framework object.
 */
public class PlainRect {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public PlainRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * Whether a size (x wide, y high) fits in the rectangle, either as given or turned a quarter,
     * since the picture is turned to the screen's orientation later. Both sides must be positive.
     * For example 1280x720 fits in 1080x2400 (as 720x1280), 1200x1200 does not.
     */
    public static boolean isInside(Point size, PlainRect rect) {
        if (size == null || rect == null || size.x <= 0 || size.y <= 0) {
            return false;
        }
        int w = rect.width();
        int h = rect.height();
        return (size.x <= w && size.y <= h) || (size.y <= w && size.x <= h);
    }

    @Override
    public String toString() {
        return "PlainRect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
