package com.brivatia.sunlogin.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: title (text, colour, size in sp), optional icon, background and
 * width in pixels.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private int mId;
    private String mTitle;
    private Drawable mIcon;
    private Drawable mBackground;
    private int mTitleColor;
    private int mTitleSize;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        this.mContext = context;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        this.mTitleColor = titleColor;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    /**
     * @param titleSize in sp
     */
    public void setTitleSize(int titleSize) {
        this.mTitleSize = titleSize;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        this.mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * @param width in pixels
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }
}
