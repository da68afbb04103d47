/*
 * Lets the user pick one of two protection strategies, which SensitiveAppProtectionUtils stores as
 * 1 for the dialog-remind row and 2 for the disconnect row. The constructor reads the stored value
 * and ticks the matching row. Choosing a row saves the new value, moves the tick, notifies the
 * OnChooseListener, sends an analytics event and cancels the dialog. The cancel row only
 * dismisses, without saving or notifying.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ProtectionTypeDialog extends Dialog implements View.OnClickListener {

    private final View mView;
    private final ImageView ivDisconnectTick;
    private final ImageView ivDialogRemindTick;
    private OnChooseListener mListener;
    private final Context mContext;

    public ProtectionTypeDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_protection_type_view, null);
        ivDisconnectTick = mView.findViewById(R.id.iv_disconnect_tick);
        ivDialogRemindTick = mView.findViewById(R.id.iv_dialog_remind_tick);
        // Ticks are set in the constructor from the stored value, so the dialog shows the saved
        // choice as soon as it is built.
        int protectionStrategy = SensitiveAppProtectionUtils.getProtectionStrategy(context);
        changeTick(protectionStrategy);
        View rlDisconnect = mView.findViewById(R.id.rl_disconnect);
        View rlDialogRemind = mView.findViewById(R.id.rl_dialog_remind);
        View rlCancel = mView.findViewById(R.id.rl_cancel);
        rlDisconnect.setOnClickListener(this);
        rlDialogRemind.setOnClickListener(this);
        rlCancel.setOnClickListener(this);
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
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Only 1 and 2 change anything. 1 shows the remind tick and hides the disconnect tick, and 2
     * does the reverse. Any other value leaves both ticks as inflated.
     */
    public void changeTick(int protectionStrategy) {
        if (protectionStrategy == 1) {
            ivDisconnectTick.setVisibility(View.GONE);
            ivDialogRemindTick.setVisibility(View.VISIBLE);
        } else if (protectionStrategy == 2) {
            ivDisconnectTick.setVisibility(View.VISIBLE);
            ivDialogRemindTick.setVisibility(View.GONE);
        }
    }

    /**
     * Saves before notifying, so a listener that reads the strategy back gets the new value. Using
     * cancel() rather than dismiss() also fires any OnCancelListener set on the dialog.
     */
    private void doChooseType(int type) {
        SensitiveAppProtectionUtils.setProtectionStrategy(mContext, type);
        changeTick(type);
        if (null != mListener) {
            mListener.onChoose();
        }
        cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_disconnect) {
            // The disconnect row stores 2 and the remind row stores 1, matching the cases in
            // changeTick.
            doChooseType(2);
            StatisticUtil.sendSensorEvent("设置_敏感应用保护", "保护策略", "自动中断远程");
        } else if (v.getId() == R.id.rl_dialog_remind) {
            doChooseType(1);
            StatisticUtil.sendSensorEvent("设置_敏感应用保护", "保护策略", "弹窗提醒本机");
        } else if (v.getId() == R.id.rl_cancel) {
            dismiss();
        }
        // Called for every click, including the cancel row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.mListener = listener;
    }

    /**
     * Notified after a strategy is chosen and saved. The chosen value is not passed, so it has to
     * be read back through SensitiveAppProtectionUtils.
     */
    public interface OnChooseListener {
        void onChoose();
    }
}
