/*
 * Full-screen popup that inflates a loading layout and lets callers change its message through the
 * text view looked up at construction.
 */
package com.brivatia.sunlogin.popup;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class LoadingPopup extends Popup {
	/**
	 * loading...
	 */
	private TextView mText;
	
	public LoadingPopup(Activity context) {
		super(context);
		View loadingPopupView = context.getLayoutInflater().inflate(R.layout.g_loading_popup, null);
		setContentView(loadingPopupView);
		// MATCH_PARENT in both dimensions, together with the top-left anchor at 0,0 in Popup.show,
		// makes the popup cover the parent window.
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		
		init(loadingPopupView);
	}

	/** 初始化 */
	private void init(View contentView) {
		// The view found under this id is assigned to a TextView field, so the layout must provide
		// a TextView there; both setText overloads write into it.
		mText = contentView.findViewById(R.id.g_loading_animation_imageview);
	}

	@Override
	public void show(View parentView) {
		super.show(parentView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 设置显示的文字
	 * @param resid tip的resid
	 */
	public void setText(int resid) {
		mText.setText(resid);
	}
	
	/**
	 * 设置显示的文字
	 * 
	 * @param text tip的text
	 */
	public void setText(CharSequence text) {
		mText.setText(text);
	}
}
