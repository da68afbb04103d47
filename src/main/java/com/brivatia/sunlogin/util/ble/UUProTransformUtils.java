/*
 * Maps a touch point into a screen rotated by 90, 180 or 270 degrees, and returns other rotations
 * unchanged. Screen width and height come from UIUtils and are cached in static fields together
 * with the rotation. They are fetched again only when the rotation differs from the previous call,
 * so a size change at the same rotation keeps the old values.
 */
package com.brivatia.sunlogin.util.ble;

import android.graphics.Point;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.UIUtils;

/**
 * 坐标运算工具类
 */
public class UUProTransformUtils {

    private static int lastRotation;
    private static int lastScreenWidth;
    private static int lastScreenHeight;

    /**
     * 定点旋转运算（旋转角度以度为单位）
     */
    public static Point transformCoordinate(int x, int y, int newRotation) {
        int screenWidthAbsolute;
        int screenHeightAbsolute;
        // A 90-degree turn swaps the axes and scales them by the screen ratio. With width 1080,
        // height 1920 and the point (100, 200), it returns x = (int)(1080 / 1920 * 1720) = 967 and
        // y = (int)(1920 / 1080 * 100) = 177.
        if (90 == newRotation) {
            screenWidthAbsolute = lastRotation == newRotation
                    ? lastScreenWidth
                    : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeightAbsolute = lastRotation == newRotation
                    ? lastScreenHeight
                    : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());

            int newX = (int) (screenHeightAbsolute * 1.0f / screenWidthAbsolute * x);
            int newY = (int) (screenWidthAbsolute * 1.0f / screenHeightAbsolute * (screenHeightAbsolute - y));
            lastRotation = newRotation;
            lastScreenWidth = screenWidthAbsolute;
            lastScreenHeight = screenHeightAbsolute;
            return new Point(newY, newX);

        } else if (180 == newRotation) {
            screenWidthAbsolute = lastRotation == newRotation
                    ? lastScreenWidth
                    : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeightAbsolute = lastRotation == newRotation
                    ? lastScreenHeight
                    : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            // A 180-degree turn mirrors both axes without scaling, so (100, 200) on 1080 x 1920
            // becomes (980, 1720).
            int newX = screenWidthAbsolute - x;
            int newY = screenHeightAbsolute - y;
            lastRotation = newRotation;
            lastScreenWidth = screenWidthAbsolute;
            lastScreenHeight = screenHeightAbsolute;
            return new Point(newX, newY);

        } else if (270 == newRotation) {
            screenWidthAbsolute = lastRotation == newRotation
                    ? lastScreenWidth
                    : UIUtils.getScreenWidthAbsolute(ContextHolder.getContext());
            screenHeightAbsolute = lastRotation == newRotation
                    ? lastScreenHeight
                    : UIUtils.getScreenHeightAbsolute(ContextHolder.getContext());
            // A 270-degree turn is the reverse: y is scaled from the distance to the right edge
            // and x from y, both across axes, and the two are swapped into the Point.
            int newX = (int) (screenHeightAbsolute * 1.0f / screenWidthAbsolute * (screenWidthAbsolute - x));
            int newY = (int) (screenWidthAbsolute * 1.0f / screenHeightAbsolute * y);
            lastRotation = newRotation;
            lastScreenWidth = screenWidthAbsolute;
            lastScreenHeight = screenHeightAbsolute;
            return new Point(newY, newX);
        }
        return new Point(x, y);
    }
}
