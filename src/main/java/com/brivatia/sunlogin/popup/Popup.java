/*
 * Base PopupWindow created from an Activity with no background drawable, shown anchored at the
 * top-left corner of the parent view's window.
 */
package com.brivatia.sunlogin.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 主要封装了对popupwindow的基本操作
 */
public class Popup extends PopupWindow {
	
	public Popup(Activity context) {
		super(context);
		setBackgroundDrawable(null);
	}

	public void show(View parentView) {
		showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, 0, 0);
	}
}
