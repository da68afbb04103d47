/*
 * Shows a full-width message dialog with a title, a message and one OK button. Back presses and
 * outside touches are disabled in onCreate, so that button is the only way to close it. Tapping OK
 * passes the dialog and BUTTON_POSITIVE to the stored listener, if there is one, and then cancels.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class KeyCodeIntroduceDialog extends Dialog {

    private TextView mTitle;
    private TextView mMessage;
    private View mView;
    private Button btnOk;

    private int mId;
    private DialogInterface.OnClickListener mOkListener;

    public KeyCodeIntroduceDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        // Views are inflated and looked up in the constructor, so the text setters work before the
        // dialog is first shown. onCreate attaches this view later.
        mView = LayoutInflater.from(context).inflate(R.layout.key_code_tip_dialog, null);
        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        // The listener is called first, and then the dialog is cancelled whether or not a listener
        // was set.
        btnOk.setOnClickListener((view) -> {
            if (mOkListener != null) {
                mOkListener.onClick(KeyCodeIntroduceDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        // Sets MATCH_PARENT width and content height on the window, after setContentView has
        // attached the view.
        WindowManager.LayoutParams layoutParams = window
                .getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }


    public void setMessageText(String title) {
        mMessage.setText(title);
    }

    /**
     * Only BUTTON_POSITIVE is handled, and any other value is ignored. A null text keeps the
     * current label but still replaces the listener, which setBtnOkClick also does without
     * touching the text.
     */
    public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            mOkListener = listener;
            if (text != null) {
                btnOk.setText(text);
            }
        }
    }

    /**
     * Switches to a loading state: loading title, message hidden and the button labelled Cancel.
     * The button still calls the same listener with BUTTON_POSITIVE.
     */
    public void setLoadingView() {
        mTitle.setText(R.string.loading);
        mMessage.setVisibility(View.GONE);
        btnOk.setText(R.string.Cancel);
    }

    public void setOKText(String text) {
        btnOk.setText(text);
    }

    /**
     * Int tag kept for callers. Nothing in this class reads it apart from getId.
     */
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setBtnOkClick(DialogInterface.OnClickListener listener) {
        this.mOkListener = listener;
    }
}
