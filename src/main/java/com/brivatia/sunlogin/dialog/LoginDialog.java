/*
 * Shows a full-width dialog with a title, a message, an OK button and a cancel view. Each click
 * notifies its own DialogInterface listener and then cancels the dialog. The label and listeners
 * are set through chained setters. Unlike the other dialogs here, this one can be closed with
 * back.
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

public class LoginDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private View mView;
    private Button btnOk;
    private Context mContext;

    private int mId;
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;

    public LoginDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
        mContext = context;
    }

    /**
     * The context must be an Activity, because its layout inflater is taken through a cast. Any
     * other context fails here with a ClassCastException.
     */
    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_login, null);
        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(this);
        View cancelView = mView.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        // Cancelable, so back closes the dialog without calling either button listener.
        this.setCancelable(true);
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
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

    public void setOKText(String text) {
        btnOk.setText(text);
    }

    /**
     * Changes only the label and keeps the OK listener already stored, because it passes
     * mOkListener back in.
     */
    public LoginDialog setPositiveButton(int textId) {
        return setPositiveButton(textId, mOkListener);
    }

    public LoginDialog setPositiveButton(String text) {
        return setPositiveButton(text, mOkListener);
    }

    /**
     * Resolves the string resource through the dialog's context and then delegates to the
     * CharSequence version, which sets both label and listener.
     */
    public LoginDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public LoginDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        btnOk.setText(text);
        mOkListener = listener;
        return this;
    }

    /**
     * OK passes BUTTON_POSITIVE and the cancel view passes BUTTON_NEGATIVE. In both cases the
     * dialog is cancelled after the listener runs, even when no listener is set.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (v.getId() == R.id.cancel_view) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Int tag kept for callers. This class does not use it.
     */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public LoginDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    /**
     * Replaces the OK listener without touching the label, unlike the overloads that take text.
     */
    public LoginDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }
}
