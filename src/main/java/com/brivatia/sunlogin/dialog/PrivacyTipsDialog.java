/*
 * Shows a full-width privacy-terms dialog with accept and decline buttons and two policy texts.
 * Accept and decline notify their listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and then cancel
 * the dialog. A tap on either policy text opens its page through UIUtils.redirectURL and leaves
 * the dialog open, so the user still has to pick a button.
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
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PrivacyTipsDialog extends Dialog implements View.OnClickListener {

    private View mView;

    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;

    public PrivacyTipsDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    /**
     * Needs an Activity as context, because its layout inflater is taken through a cast.
     */
    public PrivacyTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_privacy_tips, null);
        TextView loginUserAgreement = mView.findViewById(R.id.login_user_policy);
        TextView loginPrivateAgreement = mView.findViewById(R.id.login_private_policy);
        Button btnOk = mView.findViewById(R.id.button_ok);
        Button btnCancel = mView.findViewById(R.id.button_cancel);
        loginUserAgreement.setOnClickListener(this);
        loginPrivateAgreement.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        // Not cancelable, so back presses and outside touches do not close it and one of the two
        // buttons must be used.
        this.setCancelable(false);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            cancel();
        } else if (id == R.id.button_cancel) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            cancel();
        } else if (id == R.id.login_user_policy) {
            String userAgreementUrl = "http://url.example/bqaqsq";
            UIUtils.redirectURL(userAgreementUrl, getContext());
        } else if (id == R.id.login_private_policy) {
            String privateAgreementUrl = "http://url.example/ccIJZt";
            UIUtils.redirectURL(privateAgreementUrl, getContext());
        }
        // Tracking runs for all four views, including the two policy texts.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Listener for the decline button. It is called before the dialog is cancelled.
     */
    public PrivacyTipsDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public PrivacyTipsDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }
}
