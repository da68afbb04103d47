package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.PrivacyTipsDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AppHelper;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatusBarUtil;

/**
 * 首次启动引导页
 * <p>
 * Opened by SplashUI on a first start or while the user policy is not accepted. It keeps the
 * splash picture behind the user policy dialog. Accepting stores REQUEST_USER_POLICY = true (read
 * by ContextHolder.hasAcceptUserPolicy) and first_start = false (read by SplashUI), then goes on to
 * the login screen as SplashUI.jumpToNext does. Declining exits the app as the quit prompt does.
 */
public class GuideUI extends FragmentUI {

    private static final String TAG = "GuideUI";

    private static final String KEY_USER_POLICY = "REQUEST_USER_POLICY";
    private static final String KEY_FIRST_START = "first_start";

    private View mView;
    private PrivacyTipsDialog mPrivacyTipsDialog;
    /**
     * Set once the user pressed either button, so the dialog is not shown again on a resume.
     */
    private boolean isDecided;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // The splash picture stays behind the dialog; its ad parts are not used here.
            mView = View.inflate(getActivity(), R.layout.ui_splash, null);
            View tvInfo = mView.findViewById(R.id.tv_awesun_info);
            if (tvInfo != null) {
                tvInfo.setVisibility(View.GONE);
            }
        }
        return mView;
    }

    @Override
    protected void setStatusBar(View releaseView) {
        // Full-screen picture as in SplashUI: no top padding.
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        setDefaultMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        showPolicyDialog();
    }

    private void showPolicyDialog() {
        if (isDecided || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mPrivacyTipsDialog == null) {
            mPrivacyTipsDialog = new PrivacyTipsDialog(getActivity());
            mPrivacyTipsDialog.setPositiveListener((dialog, which) -> onPolicyAccepted());
            mPrivacyTipsDialog.setNegativeListener((dialog, which) -> onPolicyDeclined());
        }
        if (!mPrivacyTipsDialog.isShowing()) {
            mPrivacyTipsDialog.show();
        }
    }

    private void onPolicyAccepted() {
        LogUtil.i(TAG, "user policy accepted");
        isDecided = true;
        SPUtils.putBoolean(KEY_USER_POLICY, true, getActivity());
        SPUtils.putBoolean(KEY_FIRST_START, false, getActivity());
        // The SDKs that need the user's consent start now, as on a later start (SplashUI).
        AppHelper.initPrivacySDK(getApplication());
        LoginUtils.jumpLoginUiView(null, this, getLocalManager());
    }

    private void onPolicyDeclined() {
        LogUtil.i(TAG, "user policy declined, exit");
        isDecided = true;
        getApplication().exit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPrivacyTipsDialog != null && mPrivacyTipsDialog.isShowing()) {
            mPrivacyTipsDialog.dismiss();
        }
        mPrivacyTipsDialog = null;
    }
}
