/*
 * Shows a full-screen, non-cancelable risk notice whose OK button stays disabled for a
 * three-second countdown each time it is shown. A main-looper Handler ticks once per second,
 * incrementing readTimeCount and redrawing the button until the count reaches READ_TIME, and
 * dismissing removes pending ticks. Tapping the enabled button calls the RiskNoticeListener and
 * cancels the dialog.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 风险提示弹窗
 */
public class UnlockRiskNoticeDialog extends Dialog implements View.OnClickListener {
    private final View mView;
    private final Context mContext;
    private final Button btnOk;
    /**
     * Seconds elapsed since the last show(), where it is reset.
     */
    private int readTimeCount = 0;
    private final int READ_TIME = 3;
    private RiskNoticeListener riskNoticeListener;
    private final int WHAT_READ = 1;
    /**
     * Each WHAT_READ message is one tick; setReadBtn queues the next one, so the chain stops by
     * itself when the count reaches zero.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_READ) {
                readTimeCount++;
                setReadBtn();
            }
        }
    };

    public UnlockRiskNoticeDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_unlock_risk_notice, null);
        btnOk = mView.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Removing queued ticks on dismiss stops the countdown from touching the button after the
        // dialog is gone.
        setOnDismissListener(dialogInterface -> handler.removeMessages(WHAT_READ));
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private void setReadBtn() {
        // Example: after one tick the count is 2, so the button shows the label with (2s) and
        // another tick is queued; at 0 it is enabled with the plain label.
        int count = READ_TIME - readTimeCount;
        if (count > 0) {
            btnOk.setEnabled(false);
            btnOk.setText(mContext.getResources().getText(R.string.unlock_risk_show_read) + "（" + count + "s)");
            handler.sendEmptyMessageDelayed(WHAT_READ, 1000);
        } else {
            btnOk.setEnabled(true);
            btnOk.setText(mContext.getResources().getText(R.string.unlock_risk_show_read));
        }
    }

    @Override
    public void show() {
        super.show();
        // The countdown restarts from READ_TIME on every show.
        readTimeCount = 0;
        setReadBtn();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_ok) {
            if (riskNoticeListener != null) {
                riskNoticeListener.onReadClick();
            }
            cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setRiskNoticeListener(RiskNoticeListener riskNoticeListener) {
        this.riskNoticeListener = riskNoticeListener;
    }

    public interface RiskNoticeListener {
        void onReadClick();
    }
}
