/*
 * An ImageView extending AppCompatImageView directly instead of a skin-support widget, unlike the
 * other widgets here. Its constructors only forward to the superclass.
 */
package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 不跟随换肤改变的ImageView
 */
public class NoSkinImageView extends AppCompatImageView {

    public NoSkinImageView(Context context) {
        super(context);
    }

    public NoSkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
