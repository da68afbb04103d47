/*
 * Shows a non-cancelable, full-width dialog with a title, a message and two buttons. It is
 * configured through chained setters before show. The context must be an Activity because the
 * layout is inflated through it. The left button reports onCancelClick and then cancels the
 * dialog. The right button only reports onConfirmClick and leaves the dialog open, so closing it
 * is up to the listener. setBtnRightEnable switches the right button's enabled state and its text
 * colour together.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class VersionForbidDialog extends Dialog implements View.OnClickListener {
    private View mView;

    private TextView tvTitle, tvContent;
    private Button btnLeft, btnRight;
    private IDialogListener btnClickListener;

    public VersionForbidDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public VersionForbidDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The cast throws ClassCastException if the dialog is built from a non-Activity context
        // such as an application context.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_version_forbid, null);
        tvTitle = mView.findViewById(R.id.tv_title_tips);
        tvContent = mView.findViewById(R.id.tv_content_desc);
        btnLeft = mView.findViewById(R.id.btn_left);
        btnRight = mView.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable false, back and outside touches are ignored, so only the left button or
        // the caller can close the dialog.
        setCancelable(false);
        setContentView(mView);
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public VersionForbidDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public VersionForbidDialog setMessage(String content) {
        tvContent.setText(content);
        return this;
    }

    public VersionForbidDialog setBtnLeftText(String text) {
        btnLeft.setText(text);
        return this;
    }

    public VersionForbidDialog setBtnRightText(String text) {
        btnRight.setText(text);
        return this;
    }

    /**
     * A disabled button gets enable_text_color and an enabled one gets white, so the colour always
     * matches the state after this call.
     */
    public VersionForbidDialog setBtnRightEnable(boolean enable) {
        btnRight.setEnabled(enable);
        if (enable) {
            btnRight.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            btnRight.setTextColor(getContext().getResources().getColor(R.color.enable_text_color));
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            if (btnClickListener != null) {
                btnClickListener.onCancelClick();
            }
            cancel();
        } else if (v.getId() == R.id.btn_right) {
            // There is no cancel call here, so the dialog stays visible after confirm.
            if (btnClickListener != null) {
                btnClickListener.onConfirmClick();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public VersionForbidDialog setOnClickListener(IDialogListener listener) {
        this.btnClickListener = listener;
        return this;
    }

    public interface IDialogListener {
        void onCancelClick();

        void onConfirmClick();
    }
}
