/*
 * Shows a full-width, non-cancellable dialog with a title, two message lines filled together by
 * setMessageText, and OK/Cancel buttons. The setters return the dialog, so calls can be chained
 * before show(); the view is inflated in the constructor and attached in onCreate. A tap on either
 * button runs its stored listener, then always cancels the dialog, then records the click for
 * analytics.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DfuUpdateDialog extends Dialog implements View.OnClickListener {

	private DialogInterface.OnClickListener mOkListener;
	private DialogInterface.OnClickListener mCancelListener;
	private View mView;
	private TextView mTitle;
	private TextView mMessageVersion, mMessageDes;
	private Button btnOk;
	private Button btnCancel;
	private int mId;//标识

	public DfuUpdateDialog(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	/**
	 * Requires an Activity context, since it is cast to reach the layout inflater; other contexts
	 * throw ClassCastException.
	 */
	public DfuUpdateDialog(Context context, int themeResId) {
		super(context, themeResId);
		mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_dfu_update, null);
		mMessageVersion = mView.findViewById(R.id.text_message1);
		mMessageDes= mView.findViewById(R.id.text_message2);
		mTitle = mView.findViewById(R.id.text_title);
		btnOk = mView.findViewById(R.id.button_ok);
		btnCancel = mView.findViewById(R.id.button_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}


	/**
	 * Back-key cancelling is off, so the dialog closes only through its buttons. The width matches
	 * the parent and the height wraps the content, unless no window exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		setCancelable(false);
		Window window = getWindow();
    	if (window == null) {
    		return;
    	} 
    	WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

    public DfuUpdateDialog setTitleText(String text) {
    	mTitle.setText(text);
		return this;
    }

    public DfuUpdateDialog setTitleStyle(int gravity) {
    	mTitle.setGravity(gravity);
		return this;
    }

    /**
     * Both lines are set on each call, so updating one requires passing the other again.
     */
    public DfuUpdateDialog setMessageText(String version,String des) {
    	mMessageVersion.setText(version);
		mMessageDes.setText(des);
		return this;
    }

    public DfuUpdateDialog setOKText(String okText) {
		btnOk.setText(okText);
		return this;
	}

	public DfuUpdateDialog setCancelText(String cancelText) {
    	btnCancel.setText(cancelText);
		return this;
    }

	/**
	 * Label-only overload: the current mOkListener is passed through, so an earlier listener
	 * survives.
	 */
	public DfuUpdateDialog setPositiveButton(int textId) {
		return setPositiveButton(textId, mOkListener);
	}

	public DfuUpdateDialog setPositiveButton(String text) {
		return setPositiveButton(text, mOkListener);
	}

	public DfuUpdateDialog setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		return setPositiveButton(getContext().getString(textId), listener);
	}

	/**
	 * Final overload that the int and String forms reach. It overwrites the listener, so passing
	 * null removes a previous one.
	 */
	public DfuUpdateDialog setPositiveButton(CharSequence textId,
			DialogInterface.OnClickListener listener) {
		btnOk.setText(textId);
		this.mOkListener = listener;
		return this;
	}

	/**
	 * Keeps the current cancel listener while changing the label.
	 */
	public DfuUpdateDialog setNegativeButton(int textId) {
		return setNegativeButton(textId, mCancelListener);
	}

	public DfuUpdateDialog setNegativeButton(String text) {
		return setNegativeButton(text, mCancelListener);
	}

	public DfuUpdateDialog setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		return setNegativeButton(getContext().getString(textId), listener);
	}

	public DfuUpdateDialog  setNegativeButton(CharSequence textId,
			DialogInterface.OnClickListener listener) {
		btnCancel.setText(textId);
		this.mCancelListener = listener;
		return this;
	}



	/**
	 * Only the two buttons are registered with this listener, so the cancel() after the if chain
	 * closes the dialog for both, once the positive or negative listener has run. A listener that
	 * throws prevents both the cancel and the tracking call.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_ok) {

			if (mOkListener!= null) {
				mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}

		} else if (viewId == R.id.button_cancel) {

			if (mCancelListener!= null) {
				mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}

		}
		cancel();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Tag set by the caller, 0 until setId is called; the dialog itself never reads it.
	 */
	public int getId() {
		return mId;
	}

	public void setId(int iD) {
		this.mId = iD;
	}

	
	/**
	 * Replaces the listener without touching the button label.
	 */
	public DfuUpdateDialog setNegativeButton(DialogInterface.OnClickListener listener){
		mCancelListener = listener;
		return this;
	}
				
	public DfuUpdateDialog setPositiveButton(DialogInterface.OnClickListener listener){
		mOkListener = listener;
		return this;
	}
}
