/*
 * Presents a full-width, non-cancellable request dialog with a title, a message, OK/Cancel buttons
 * and an allow-control check box; the caller reads the box with isCheckControl. Its button
 * handling mirrors CustomDialog: each tap runs the stored DialogInterface listener, then the
 * optional CustomDialog.IBack callback, then cancels the dialog and records the click for
 * analytics. Labels and listeners can be set before show(), since the view is inflated in the
 * constructor and attached in onCreate.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class FastCodeRequestDialog extends Dialog implements View.OnClickListener {

	private DialogInterface.OnClickListener mOkListener;
	private DialogInterface.OnClickListener mCancelListener;
	private View mView;
	private TextView mTitle;
	private TextView mMessage;
	private Button btnOk;
	private Button btnCancel;
	private CheckBox cbAllowControl;
	/**
	 * Shares CustomDialog's callback type, so one IBack implementation can serve both dialogs.
	 */
	private CustomDialog.IBack mBack;//回调借口
	private int mId;//标识

	public FastCodeRequestDialog(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	/**
	 * The context must be an Activity, because it is cast to reach the inflater. Only the two
	 * buttons get this click listener; the check box toggles on its own.
	 */
	public FastCodeRequestDialog(Context context, int themeResId) {
		super(context, themeResId);
		mView = ((Activity) context).getLayoutInflater().inflate(R.layout.fastcode_request_dialog, null);
		mMessage = mView.findViewById(R.id.text_message);
		mTitle = mView.findViewById(R.id.text_title);
		btnOk = mView.findViewById(R.id.button_ok);
		btnCancel = mView.findViewById(R.id.button_cancel);
		cbAllowControl = mView.findViewById(R.id.cb_allow_control);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Showing the box also checks it, and hiding it unchecks it. A hidden box therefore always
	 * reads false in isCheckControl, and a freshly shown one reads true.
	 */
	public void setCbShow(boolean isShow) {
		if (!isShow) {
			cbAllowControl.setChecked(false);
			cbAllowControl.setVisibility(View.GONE);
		} else {
			cbAllowControl.setChecked(true);
			cbAllowControl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the live check state, so call it from the OK listener or before the dialog is
	 * discarded. The null guard returns false if the view was not found.
	 */
	public boolean isCheckControl() {
		return cbAllowControl != null && cbAllowControl.isChecked();
	}

	/**
	 * The back key cannot cancel; the width fills the parent and the height wraps the content when
	 * a window exists.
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

    /**
     * Sets the message from a resource and relabels both buttons with fixed resources, keeping the
     * listeners.
     */
    public void showCosySet(int msRes) {
    	mMessage.setText(msRes);
    	btnCancel.setText(R.string.next_tip);
    	btnOk.setText(R.string.dont_excuse_me);
    }

    public void setTitleText(String text) {
    	mTitle.setText(text);
    }

    public void setMessageText(String text) {
    	mMessage.setText(text);
    }

    public void setOKText(String okText) {
		btnOk.setText(okText);
	}

	public void setCancelText(String cancelText) {
    	btnCancel.setText(cancelText);
    }

	/**
	 * Label-only form that keeps the current OK listener.
	 */
	public FastCodeRequestDialog setPositiveButton(int textId) {
		return setPositiveButton(textId, mOkListener);
	}

	public FastCodeRequestDialog setPositiveButton(String text) {
		return setPositiveButton(text, mOkListener);
	}

	public FastCodeRequestDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(getContext().getString(textId), listener);
	}

	/**
	 * Reached by the int and String overloads. It replaces the listener, so null clears it.
	 */
	public FastCodeRequestDialog setPositiveButton(CharSequence textId, DialogInterface.OnClickListener listener) {
		btnOk.setText(textId);
		this.mOkListener = listener;
		return this;
	}

	/**
	 * Keeps the current cancel listener while changing the label.
	 */
	public FastCodeRequestDialog setNegativeButton(int textId) {
		return setNegativeButton(textId, mCancelListener);
	}

	public FastCodeRequestDialog setNegativeButton(String text) {
		return setNegativeButton(text, mCancelListener);
	}

	public FastCodeRequestDialog setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		return setNegativeButton(getContext().getString(textId), listener);
	}

	public FastCodeRequestDialog  setNegativeButton(CharSequence textId,
			DialogInterface.OnClickListener listener) {
		btnCancel.setText(textId);
		this.mCancelListener = listener;
		return this;
	}



	/**
	 * Both buttons close the dialog, unlike CustomDialog's optional keep-open OK. The order is
	 * listener, then IBack, then cancel(), so the listener can still read isCheckControl while the
	 * dialog is open.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_ok) {

			if (mOkListener!= null) {
				mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}

			if (mBack!=null) {
				mBack.onBackOK();
			}

			cancel();

		} else if (viewId == R.id.button_cancel) {

			if (mCancelListener!= null) {
				mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}

			if (mBack!= null) {
				mBack.onBackCancel();
			}

			cancel();

		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	/**
	 * Holds one callback at a time; removeListener sets it back to null.
	 */
	public void addListener(CustomDialog.IBack listener) {
    	this.mBack = listener;
    }

	/**
	 * Tag assigned by the caller, default 0, not used by the dialog.
	 */
	public int getId() {
		return mId;
	}

	public void removeListener() {
		this.mBack = null;
	}

	public void setId(int iD) {
		this.mId = iD;
	}

	
	/**
	 * Changes only the listener, not the button label.
	 */
	public FastCodeRequestDialog setNegativeButton(DialogInterface.OnClickListener listener){
		mCancelListener = listener;
		return this;
	}
				
	public FastCodeRequestDialog setPositiveButton(DialogInterface.OnClickListener listener){
		mOkListener = listener;
		return this;
	}

}
