/*
 * Shows a full-width loading dialog with a tip text and an optional timeout, and it cannot be
 * cancelled. When a timeout is set, each showing posts a delayed message to a main-thread Handler.
 * If the dialog is still showing when the message arrives, the timeout listener is called and the
 * dialog is dismissed. dismissLoadingDialog drops both the pending message and the listener before
 * it dismisses.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 提示正在加载的对话框
 */

public class LoadingDialog extends Dialog implements DialogInterface.OnShowListener {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    private View mView;
    private TextView mMessage;
    private static final int TIME_OUT_MSG = 1;
    /**
     * Delay in milliseconds for the timeout message. The constructor default of -1 disables it.
     * For example, setTimeOut(3000) before show gives a timeout 3000 ms after the dialog appears.
     */
    private int timeOut;
    private OnTimeoutListener mOnTimeoutListener;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread no matter which thread
     * created the dialog. The isShowing check means a message that outlives the dialog does
     * nothing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==TIME_OUT_MSG && isShowing()){
                if (mOnTimeoutListener!=null){
                    mOnTimeoutListener.onTimeOut();
                }
                dismiss();
            }
        }
    };

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        mMessage = mView.findViewById(R.id.tipTextView);
        timeOut = -1;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Each show first removes any pending message left by an earlier show, then
        // schedules a new one.
        if (mHandler != null) {
            mHandler.removeMessages(TIME_OUT_MSG);
        }
        if (timeOut != -1 && mHandler != null) {
            LogUtil.i(TAG, "mHandler " + timeOut);
            mHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, timeOut);
        }
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Registers this object as its own show listener, and that listener starts the timeout on
        // each showing. A caller that sets another OnShowListener after onCreate replaces this one
        // and loses the timeout.
        this.setOnShowListener(this);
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

    /**
     * Sets how much the content behind the dialog is darkened, from 0 for none to 1 for fully
     * dark. It does nothing while there is no window.
     */
    public void setDimAmount(float amount) {
        Window window = this.getWindow();
        if (window != null) {
            window.setDimAmount(amount);
        }
    }

    /**
     * 设置提示文字
     */
    public void setTips(CharSequence text) {
        if (mMessage != null) {
            mMessage.setText(text);
        }
    }

    /**
     * 设置提示文字
     */
    public void setTips(int strId) {
        if (mMessage != null) {
            mMessage.setText(strId);
        }
    }

    /**
     * Also clears the timeout listener, so the listener must be set again before a later showing
     * if it is still needed.
     */
    public void dismissLoadingDialog() {
        if (mHandler != null) {
            mHandler.removeMessages(TIME_OUT_MSG);
            mOnTimeoutListener = null;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public void removeOnTimeoutListener() {
        mOnTimeoutListener = null;
    }

    public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
        this.mOnTimeoutListener = onTimeoutListener;
    }

    /**
     * Read in onShow, so a new value takes effect from the next showing, not the current one.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public interface OnTimeoutListener {
        void onTimeOut();
    }
}
