/*
 * Shows a rating prompt with two buttons. One only closes it; the other closes it and opens the
 * application market through UIUtils. Each click sends a sensor event whose last argument records
 * which button was chosen. The window spans the screen width and its height follows the layout.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 去评分 Dialog
 */
public class SuggestAndScoreDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View mView;

    /**
     * Delegates to the two-argument constructor with the default theme, which already sets
     * mContext to the same value.
     */
    public SuggestAndScoreDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
        mContext = context;
    }

    public SuggestAndScoreDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity to get its LayoutInflater, so any other Context type
        // throws ClassCastException here.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_suggest_score, null);
        mContext = context;
        initView();
    }

    private void initView() {
        mView.findViewById(R.id.btn_suggest).setOnClickListener(this);
        mView.findViewById(R.id.btn_encourage).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        Window window = getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only the width fills the screen; WRAP_CONTENT lets the height follow the layout.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }


    @Override
    public void onClick(View v) {
        if (R.id.btn_suggest == v.getId()) {
            // dismiss() is used instead of cancel(), so an OnCancelListener on this dialog is not
            // notified by either button.
            dismiss();
            StatisticUtil.sendSensorEvent("我的_关于向日葵","关于向日葵_去评分","取消");
        } else if (R.id.btn_encourage == v.getId()) {
            dismiss();
            // The dialog is dismissed first, and then the market is opened with the stored
            // context.
            UIUtils.toApplicationMarket(mContext);
            StatisticUtil.sendSensorEvent("我的_关于向日葵","关于向日葵_去评分","去评分");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
