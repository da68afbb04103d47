/*
 * Single-button dialog showing an optional title and a message. Clicking the button calls the
 * stored positive listener and then cancels the dialog. onCreate installs the view built in the
 * constructor, blocks back and outside-touch cancelling, and sets full width. setLoadingView
 * reuses the same views as a loading prompt.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ConfirmDialog extends Dialog {

    private DialogInterface.OnClickListener mOkListener;
    private View mView;
    private Button btnOk;
    private TextView mTitle;
    private TextView mMessage;
    private int mId;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogTheme);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mView = layoutInflater.inflate(R.layout.g_confirm_dialog_content, null);

        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        // The listener runs before cancel(), so it sees the dialog still showing.
        btnOk.setOnClickListener(v -> {
            if (mOkListener != null) {
                mOkListener.onClick(ConfirmDialog.this,
                        DialogInterface.BUTTON_POSITIVE);
            }
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Makes the title visible before setting its text.
     */
    public void setTitleText(String text) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    /**
     * Only BUTTON_POSITIVE is handled, and any other value is ignored. A null text keeps the
     * current label while the listener is still replaced.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            mOkListener = listener;
            if (text != null) {
                btnOk.setText(text);
            }
        }

    }


    /**
     * Switches to a loading state: the title shows the loading string, the message is hidden and
     * the button reads Cancel. A click still calls mOkListener.
     */
    public void setLoadingView() {
        mTitle.setText(R.string.loading);
        mMessage.setVisibility(View.GONE);
        btnOk.setText(R.string.Cancel);
    }

    public void setOKText(String name) {
        btnOk.setText(name);
    }

    /**
     * Tag set by the caller; it has no effect on the dialog.
     */
    public int getId() {
        return mId;
    }

    public void setBtnOkClick(DialogInterface.OnClickListener clickListener) {
        mOkListener = clickListener;
    }

    public void setId(int id) {
        this.mId = id;
    }
}
