/*
 * Shows a full-screen notice that back presses and outside touches cannot close. An OK click calls
 * onOpenClick and a cancel click calls onCancel on the registered SafeSettingListener, then the
 * dialog cancels itself. With no listener set, either button just closes it.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 安全设置提示 Dialog
 */
public class SafeSettingNoticeDialog extends Dialog implements View.OnClickListener {
    private final View mView;
    private final Context mContext;
    private SafeSettingListener safeSettingListener;

    /**
     * The layout is inflated and the buttons wired here, and onCreate later attaches mView; the
     * buttons are kept only as locals because nothing else changes them.
     */
    public SafeSettingNoticeDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_safe_setting_notice, null);
        Button btnOk = mView.findViewById(R.id.button_ok);
        Button btnCancel = mView.findViewById(R.id.button_cancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (R.id.button_ok == v.getId()) {
            if (null != safeSettingListener) {
                safeSettingListener.onOpenClick();
            }
        } else if (R.id.button_cancel == v.getId()) {
            if (null != safeSettingListener) {
                safeSettingListener.onCancel();
            }
        }
        // cancel() and the tracking call sit outside the id checks, so every click routed here
        // closes the dialog whether or not a listener is set. The listener runs first, while the
        // dialog is still open.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * onClick reads this field at click time, so it can be set before or after showing; null turns
     * both buttons into plain close buttons.
     */
    public void setSafeSettingListener(SafeSettingListener listener) {
        safeSettingListener = listener;
    }

    public interface SafeSettingListener {
        /**
         * 设置权限点击
         */
        void onOpenClick();

        /**
         * 取消
         */
        void onCancel();
    }
}
