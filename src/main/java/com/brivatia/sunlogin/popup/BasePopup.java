/*
 * Gives the app's popups a common base: a layout constructor inflates the layout, sets it as
 * content and size, then calls the onInitView hook, which subclasses override to find and wire
 * their views. Because the hook runs inside the superclass constructor, subclass fields assigned
 * after super() are still unset when it runs.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopup extends PopupWindow {
    private View mViewContent;

    protected Context mContext;

    private View mToken;

    public BasePopup(Context context) {
        super(context);
        // Starts with no background; a subclass that wants one sets it after super().
        setBackgroundDrawable(null);
        mContext = context;
    }

    public BasePopup(Context context, int layoutId) {
        this(context);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        mViewContent = view;
        setContentView(mViewContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Called last, once content and size are set, so overrides can look up views in rootView.
        onInitView(mViewContent);
    }

    public BasePopup(Context context, int layoutId, int width, int height) {
        this(context);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        mViewContent = view;
        setContentView(mViewContent);
        setWidth(width);
        setHeight(height);
        onInitView(mViewContent);
    }

    protected void onInitView(View rootView) {

    }

    public void show(View anchor) {
        // Keeps the anchor for getToken; an override of show that skips super leaves it null.
        mToken = anchor;
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        // Null only when the one-argument constructor built the popup, since that one inflates
        // nothing.
        if (mViewContent != null) {
            return mViewContent;
        } else {
            return null;
        }
    }

    public View getToken() {
        return mToken;
    }

}
