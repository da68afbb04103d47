/*
 * Asks for a password, or a plain host name after setChangeHostName, in a full-width,
 * non-cancellable dialog. The Cancel button dismisses it. The OK button only notifies the
 * registered listener, which reads getEditText and must close the dialog itself. An eye button
 * toggles password visibility through UIUtils, with the current state tracked in passwordVisible.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class EditDialog extends Dialog implements View.OnClickListener {

	private OnEditDialogButtonClickListener mListener;

	private View mView;
	private Button btnOk;
	private EditText editPassword;
	private ImageButton switchEyeDisplayButton;
	private TextView tvTitle;
	/**
	 * Flipped on each eye tap and passed to UIUtils.isShowPassword, so it is the only record of
	 * the current visibility state.
	 */
	private boolean passwordVisible = false;

	public interface OnEditDialogButtonClickListener {
		void onOkClick();
	}
	
	/**
	 * Casts the context to Activity to inflate the layout, so a non-Activity context throws
	 * ClassCastException. The title is formatted with the app name here, and setChangeHostName can
	 * replace it later.
	 */
	public EditDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_edit, null);
        Button btnCancel = mView.findViewById(R.id.btn_edit_cancel);
        btnOk = mView.findViewById(R.id.btn_edit_ok);
        editPassword = mView.findViewById(R.id.edit_password);
        UIUtils.setPasswordStatus(editPassword);
        switchEyeDisplayButton = mView.findViewById(R.id.switch_eye_display);
        tvTitle = mView.findViewById(R.id.tv_tips1);
        tvTitle.setText(context.getString(R.string.logout_confirm, context.getString(R.string.app_name)));
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        switchEyeDisplayButton.setOnClickListener(this);
    }

    /**
     * Back-key cancelling is disabled, so the only ways out are the Cancel button or a dismiss
     * from the OK listener.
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
	 * OK leaves the dialog showing; with no listener set, the tap does nothing but tracking.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_edit_cancel) {
			dismiss();
		} else if (viewId == R.id.btn_edit_ok) {
			if (mListener != null) {
				mListener.onOkClick();
			}
		} else if (viewId == R.id.switch_eye_display) {
			passwordVisible = !passwordVisible;
			UIUtils.isShowPassword(passwordVisible, editPassword, switchEyeDisplayButton);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
	/**
	 * Surrounding whitespace is trimmed, so "  abc " yields "abc" and input of only spaces yields
	 * an empty string.
	 */
	public String getEditText() {
		return editPassword.getText().toString().trim();
	}

	/**
	 * 设置输入框内容
	 *
	 * @param text 输入框文本
	 */
	public void setEditText(String text) {
		editPassword.setText(text);
	}

	/**
	 * Switches to plain text input and hides the eye button, so the toggle cannot switch it back.
	 * The cursor moves to the end of any text already set, so setEditText should be called first.
	 */
	public void setChangeHostName() {
		tvTitle.setText(R.string.change_hostname);
		switchEyeDisplayButton.setVisibility(View.GONE);
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		editPassword.setSelection(editPassword.length());
		btnOk.setText(R.string.save);
	}

	/**
	 * Only one listener is held; a later call replaces it, and null makes the OK button do
	 * nothing.
	 */
	public void setOnEditDialogButtonClickListener(OnEditDialogButtonClickListener listener){
		this.mListener = listener;
	}
}
