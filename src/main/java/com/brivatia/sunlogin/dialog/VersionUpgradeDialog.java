/*
 * Shows a non-cancelable, full-width prompt offering a new version. setVersionInfo must be called
 * before show, because show reads the version number, log text and force flag from that bean to
 * fill the views. A forced upgrade shows only the single upgrade button. Otherwise the layout's
 * row with the cancel and ok controls is shown. Cancel reports onCancelClick and closes the
 * dialog, while ok and upgrade report onConfirmClick and leave it open.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.bean.CheckVersionBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class VersionUpgradeDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private TextView tvVersion, tvUpgradeLog;
    private IBtnClick btnClickListener;
    private View linBtnUnForce;
    private Button btnUpgrade;
    private TextView cancelTips;
    private CheckVersionBean versionInfo;

    public VersionUpgradeDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public VersionUpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context is cast to Activity to reach its LayoutInflater, so any other kind of
        // context fails here.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_version_upgrade, null);
        tvVersion = mView.findViewById(R.id.text_version);
        tvUpgradeLog = mView.findViewById(R.id.text_upgrade_log);
        linBtnUnForce = mView.findViewById(R.id.lin_btn_un_force);
        btnUpgrade = mView.findViewById(R.id.btn_upgrade);
        cancelTips = mView.findViewById(R.id.button_cancel);
        cancelTips.setOnClickListener(this);
        mView.findViewById(R.id.button_ok).setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Relabels the cancel control. Unlike the other setters it returns void, so it cannot be
     * chained.
     */
    public void setCancelTips(String tips) {
        cancelTips.setText(tips);
    }

    private void setVersion(String versionName) {
        tvVersion.setText(versionName);
    }

    private void setUpgradeLog(String upgradeLog) {
        tvUpgradeLog.setText(upgradeLog);
    }

    /**
     * Exactly one button set is visible: the upgrade button when the upgrade is forced, the cancel
     * and ok row when it is not.
     */
    private void applyBtnStatus(boolean isForce) {
        if (isForce) {
            linBtnUnForce.setVisibility(View.GONE);
            btnUpgrade.setVisibility(View.VISIBLE);
        } else {
            linBtnUnForce.setVisibility(View.VISIBLE);
            btnUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Throws NullPointerException if setVersionInfo was not called. An empty version or log
        // leaves the text already in the view.
        String versionCode = versionInfo.getVersionno();
        if (!TextUtils.isEmpty(versionCode)) {
            setVersion(versionCode);
        }
        // The log is passed through UIUtils.getEscapeHtmlSequenceMessage before display, and the
        // result is checked for emptiness.
        String log = UIUtils.getEscapeHtmlSequenceMessage(versionInfo.getLogs());
        if (!TextUtils.isEmpty(log)) {
            setUpgradeLog(log);
        }
        // Button visibility is reapplied on each show, so a reused dialog follows the current
        // bean's force flag.
        applyBtnStatus(versionInfo.isForce());
        super.show();
    }

    @Override
    public void onClick(View v) {
        // button_cancel is a TextView that acts as a button. After the listener runs, the dialog
        // is cancelled.
        if (v.getId() == R.id.button_cancel) {
            if (btnClickListener != null) {
                btnClickListener.onCancelClick();
            }
            cancel();
        } else if (v.getId() == R.id.button_ok || v.getId() == R.id.btn_upgrade) {
            if (btnClickListener != null) {
                btnClickListener.onConfirmClick();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public VersionUpgradeDialog setBtnClickListener(IBtnClick listener) {
        this.btnClickListener = listener;
        return this;
    }

    public VersionUpgradeDialog setVersionInfo(CheckVersionBean version) {
        this.versionInfo = version;
        return this;
    }

    public interface IBtnClick {
        void onCancelClick();

        void onConfirmClick();
    }
}
