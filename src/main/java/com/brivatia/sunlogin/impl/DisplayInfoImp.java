package com.brivatia.sunlogin.impl;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.util.DisplayUtils;

/**
 * Display facts of the default display for the screen encoders, read fresh on every call so a
 * rotation is seen at once.
 */
public class DisplayInfoImp implements IDisplayInfo {

    private final Context mContext;

    public DisplayInfoImp(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Display getDisplay() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? null : windowManager.getDefaultDisplay();
    }

    /**
     * The capture size: the screen scaled by the saved quality, low-traffic mode and forced size
     * (DisplayUtils.getDisplaySize), as a save during a session applies them.
     */
    @Override
    public Point getDisplaySize() {
        return DisplayUtils.getDisplaySize(mContext);
    }

    /**
     * The full display in the current orientation (status and navigation bars included), which is
     * what a screen recording shows.
     */
    private Point getRealSize() {
        Point size = new Point();
        Display display = getDisplay();
        if (display != null) {
            display.getRealSize(size);
        } else {
            size.set(mContext.getResources().getDisplayMetrics().widthPixels,
                    mContext.getResources().getDisplayMetrics().heightPixels);
        }
        return size;
    }

    /**
     * The physical panel size in its natural (rotation 0) orientation.
     */
    @Override
    public Point getScreenSize() {
        Point size = getRealSize();
        int rotation = getOrientation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return new Point(size.y, size.x);
        }
        return size;
    }

    @Override
    public int getOrientation() {
        Display display = getDisplay();
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }
}
