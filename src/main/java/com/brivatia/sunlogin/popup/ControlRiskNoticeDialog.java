/*
 * Shows a full-screen notice with continue and cancel buttons, and keeps continue disabled through
 * a five-second countdown. show resets the count and schedules the first tick. Each main-thread
 * Handler message advances the count and schedules the next, until the button unlocks. Either
 * button reports to the one listener set through setControlRiskListener and dismisses, and
 * dismissal drops any pending tick.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ControlRiskNoticeDialog extends BasePopup implements View.OnClickListener {
    private final int WAIT_TIME = 5;
    private final int WHAT_COUNT_DOWN = 1;
    private int waitTimeCount = 0;
    private Button continueControl;
    private Context mContext;

    public ControlRiskNoticeDialog(Context mContext) {
        super(mContext, R.layout.remote_control_risk_notice_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Assigned after super() returns, so it is still null while onInitView runs; only
        // setContinueBtn reads it, and only after construction.
        this.mContext = mContext;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        // Dropping queued ticks on dismiss stops the countdown from updating a hidden popup and
        // lets the next show start again from five.
        setOnDismissListener(() -> handler.removeMessages(WHAT_COUNT_DOWN));
        continueControl = rootView.findViewById(R.id.continue_control);
        continueControl.setOnClickListener(this);
        rootView.findViewById(R.id.cancel_control).setOnClickListener(this);
    }

    @Override
    public void show(View anchor) {
        waitTimeCount = 0;
        setContinueBtn();
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(anchor, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    private void setContinueBtn() {
        // Seconds left: with WAIT_TIME 5, a count of 0 shows 5s and 4 shows 1s, while 5 gives 0,
        // which enables the button and posts no further message.
        int resetTime = WAIT_TIME - waitTimeCount;
        if (resetTime > 0) {
            continueControl.setEnabled(false);
            continueControl.setText(mContext.getResources().getText(R.string.continue_controlled) + "（" + resetTime + "s)");
            // One message per second; handleMessage increments the count and calls back here, so
            // the chain ends by itself.
            handler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
        } else {
            continueControl.setEnabled(true);
            continueControl.setText(mContext.getResources().getText(R.string.continue_controlled));
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == WHAT_COUNT_DOWN) {
                waitTimeCount ++;
                setContinueBtn();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.continue_control) {
            if (controlRiskListener != null) {
                controlRiskListener.continueControl();
            }
        } else if (v.getId() == R.id.cancel_control) {
            if (controlRiskListener != null) {
                controlRiskListener.cancelControl();
            }
        }
        // Dismisses after notifying, whatever view was clicked; this also fires the dismiss
        // listener that removes pending ticks.
        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private ControlRiskNoticeDialog.ControlRiskListener controlRiskListener;

    public void setControlRiskListener(ControlRiskListener controlRiskListener) {
        this.controlRiskListener = controlRiskListener;
    }

    public interface ControlRiskListener {
        void continueControl();
        void cancelControl();
    }
}
