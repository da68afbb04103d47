/*
 * Full-screen dialog with a title, message, confirm button and an optional cancel button. The
 * confirm button only calls the listener given to setConfirmBtn and leaves dismissal to it. Cancel
 * closes the dialog itself and records an analytics event. Setters write straight into views
 * inflated in the constructor, so they can be called before show.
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
import com.brivatia.sunlogin.util.StatisticUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AddRemoteBlackDialog extends Dialog implements View.OnClickListener {

    private final View mView;
    /**
     * Divider that is shown and hidden together with the cancel button.
     */
    private final View mViewSpace;
    private final Button mBtnOk;
    private final Button mBtnCancel;
    private final TextView mTvTitle;
    private final TextView mTextMessage;
    private DialogInterface.OnClickListener mClickListener;

    public AddRemoteBlackDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogTheme);

        // Inflates from any Context, so no Activity is required here.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mView = layoutInflater.inflate(R.layout.dialog_add_remote_black, null);

        mViewSpace = mView.findViewById(R.id.view_line);
        mTvTitle = mView.findViewById(R.id.text_title);
        mTextMessage = mView.findViewById(R.id.text_message);
        mBtnOk = mView.findViewById(R.id.button_ok);
        mBtnCancel = mView.findViewById(R.id.button_cancel);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        // With both flags off, neither back presses nor outside touches close the dialog.
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT height makes the window fill the screen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Overrides Dialog.setTitle to fill the layout's title view rather than the window title.
     */
    @Override
    public void setTitle(int titleId) {
        if (mTvTitle != null) {
            mTvTitle.setText(titleId);
        }
    }

    public void setTextMessage(int textMessage) {
        if (mTextMessage != null) {
            mTextMessage.setText(textMessage);
        }
    }

    /**
     * The listener is stored only when the button exists, and it is called with BUTTON_POSITIVE.
     */
    public void setConfirmBtn(int text, DialogInterface.OnClickListener onClickListener) {
        if (mBtnOk != null) {
            mBtnOk.setText(text);
            mClickListener = onClickListener;
        }
    }

    public void setCancelBtn(int text) {
        if (mBtnCancel != null) {
            mBtnCancel.setText(text);
        }
    }

    /**
     * GONE is used so that the hidden button and divider take no space.
     */
    public void setCancelBtnVisibility(boolean isVisibility) {
        if (mBtnCancel != null) {
            mBtnCancel.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }

        if (mViewSpace != null) {
            mViewSpace.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog stays open after confirm unless the listener dismisses it.
        if (id == R.id.button_ok) {
            if (mClickListener != null) {
                mClickListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (id == R.id.button_cancel) {
            // Closes the dialog before sending a fixed analytics event.
            cancel();
            StatisticUtil.sendSensorEvent("主界面", "引导拉黑弹层", "不拉黑");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
