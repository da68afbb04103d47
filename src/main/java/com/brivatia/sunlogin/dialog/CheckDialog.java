/*
 * Shows a confirmation dialog with a title, message, checkbox and OK/Cancel buttons. The views are
 * inflated and wired in the constructor, and onCreate installs them and stretches the window to
 * full width. A click on either button calls the matching listener and then cancels the dialog.
 * The checkbox state remains readable through isChecked, so a listener can read it while handling
 * the click. mId is a tag set by the caller and returned by getId.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CheckDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private TextView mTitle;
    private TextView mMessage;
    private Button btnOk;
    private Button btnCancel;
    private CheckBox mCheckBox;
    private OnClickListener mOkListener;
    private OnClickListener mCancelListener;
    /**
     * Tag set by the caller; it has no effect on the dialog.
     */
    private int mId;

    public CheckDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public CheckDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_check, null);
        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        btnCancel = mView.findViewById(R.id.button_cancel);
        mCheckBox = mView.findViewById(R.id.dialog_check);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Back presses and outside touches do not cancel the dialog.
        setCancelable(false);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    /**
     * Passes the currently stored listener along, so only the label changes.
     */
    public CheckDialog setPositiveButton(int textId) {
        return setPositiveButton(textId, mOkListener);
    }

    public CheckDialog setPositiveButton(String text) {
        return setPositiveButton(text, mOkListener);
    }

    public CheckDialog setPositiveButton(int textId, OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public CheckDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        btnOk.setText(text);
        mOkListener = listener;
        return this;
    }

    /**
     * Passes the currently stored listener along, so only the label changes.
     */
    public CheckDialog setNegativeButton(int textId) {
        return setNegativeButton(textId, mCancelListener);
    }

    public CheckDialog setNegativeButton(String text) {
        return setNegativeButton(text, mCancelListener);
    }

    public CheckDialog setNegativeButton(int textId,
                                         OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
        return this;
    }

    public CheckDialog setNegativeButton(CharSequence text,
                                         OnClickListener listener) {
        btnCancel.setText(text);
        mCancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.button_ok == id) {
            if (mOkListener != null) {
                mOkListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (R.id.button_cancel == id) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, BUTTON_NEGATIVE);
            }
        }
        // cancel() sits outside the branches, so the dialog closes after a button's listener has
        // returned.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sets the checkbox label; this form takes a string resource id.
     */
    public CheckDialog setCheckButton(int text) {
        mCheckBox.setText(text);
        return this;
    }

    public CheckDialog setCheckButton(CharSequence text) {
        mCheckBox.setText(text);
        return this;
    }

    /**
     * Sets the checkbox state and returns this for chaining with the other setters.
     */
    public CheckDialog setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
        return this;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }
}
