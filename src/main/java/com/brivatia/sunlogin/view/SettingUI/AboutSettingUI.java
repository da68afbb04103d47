/*
 * Builds the About screen: the version text, a website row, rating, licence and privacy links, a
 * filing-record link and a version check. initView wires every row to one EventListener and hides
 * rows for customized builds or when isAboard is true. Tapping the version row runs
 * clientVersionCheck, whose upgrade callbacks swap the content for an animated loading view and
 * keep the downloaded APK id. onActivityResult uses that id when the install-permission request
 * returns. onDestroy stops the upgrade and disposes the check subscription.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.SuggestAndScoreDialog;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.wrapper.VersionUpgradeWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class AboutSettingUI extends FragmentUI {
    private View linLoading, linAboutContent;
    /**
     * Created on the first version check and reused afterwards; it is null until then, which is
     * why onActivityResult and onDestroy test it.
     */
    private VersionUpgradeManager upgradeManager;
    private ImageView loading;
    private View mView;
    /**
     * APK id from the last finished download, passed to installApk or to the permission tips once
     * the install-permission result arrives.
     */
    private String apkDownloadPath;
    private Disposable disposableUpgradeCheck;
    private View rlWebsiteAddress;
    private EventListener eventListener = new EventListener();
    private String tempUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is cached, so the views are looked up and listeners wired only once per
        // fragment instance.
        if (mView == null) {
            View rootView = inflater.inflate(R.layout.aboutsetting_ui, container, false);
            mView = rootView;
            initView(rootView);
        }
        return mView;

    }

    /**
     * The parameter hides the field of the same name, but onCreateView sets the field before
     * calling this, so mView and this.mView are the same root here.
     */
    private void initView(View mView) {
        TextView mHeadTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        mHeadTitle.setText(R.string.more_about);
        TextView tv_version = mView.findViewById(R.id.tv_version);
        String appVersionName = UIUtils.getAppVersionName();
        tv_version.setText(getActivity().getString(R.string.VersionInfo3, appVersionName));
        loading = this.mView.findViewById(R.id.iv_loading);
        linLoading = mView.findViewById(R.id.lin_loading);
        linAboutContent = mView.findViewById(R.id.lin_about_content);
        View rl_rating = mView.findViewById(R.id.rl_rating);
        rl_rating.setOnClickListener(eventListener);
        rlWebsiteAddress = mView.findViewById(R.id.rl_website_address);
        tempUrl = getString(R.string.about_url_show);
        // The website row is hidden only in customized builds whose text is empty or still the
        // default domain; builds that are not customized always show it.
        rlWebsiteAddress.setVisibility(Customization.getInstance().isCustomizable() && ("www.product.example".equals(tempUrl) || TextUtils.isEmpty(tempUrl)) ? View.GONE : View.VISIBLE);
        rlWebsiteAddress.setOnClickListener(eventListener);
        View rl_user_policy = mView.findViewById(R.id.rl_user_policy);
        rl_user_policy.setOnClickListener(eventListener);
        View rl_privacy_agreement = mView.findViewById(R.id.rl_privacy_agreement);
        rl_privacy_agreement.setOnClickListener(eventListener);
        View rl_private_policy_abstract = this.mView.findViewById(R.id.rl_private_policy_abstract);
        rl_private_policy_abstract.setOnClickListener(eventListener);
        View tvFiling = this.mView.findViewById(R.id.tv_filing);
        tvFiling.setOnClickListener(eventListener);
        if (Customization.getInstance().isCustomizable()) {
            //定制版本隐藏评分、协议等控件
            rl_rating.setVisibility(View.GONE);
            rl_privacy_agreement.setVisibility(View.GONE);
            rl_user_policy.setVisibility(View.GONE);
        }
        this.mView.findViewById(R.id.rl_version_upgrade).setOnClickListener(eventListener);
        // isAboard hides rating as well, together with the filing link and the policy summary;
        // either condition is enough to hide rating.
        if (LoginUtils.isAboard()) {
            rl_rating.setVisibility(View.GONE);
            tvFiling.setVisibility(View.GONE);
            rl_private_policy_abstract.setVisibility(View.GONE);
        }
    }

    /**
     * 检测新版本
     */
    private void clientVersionCheck() {
        if (upgradeManager == null)
            upgradeManager = new VersionUpgradeManager(getActivity(), true);
        // Any check still running is disposed before a new one starts, so repeated taps keep only
        // one subscription.
        Subscribe.disposable(disposableUpgradeCheck);
        // onConfirm shows loading; onFinish keeps the APK id and hides loading; onDownloadError
        // hides loading. Both subscribe handlers are empty, so the screen reacts only through
        // these callbacks.
        disposableUpgradeCheck = upgradeManager.checkVersionUpgrade(new VersionUpgradeWrapper() {
            @Override
            public void onConfirm() {
                applyLoadingStatus(true);
            }

            @Override
            public void onFinish(int type, String apkId) {
                AboutSettingUI.this.apkDownloadPath = apkId;
                applyLoadingStatus(false);
            }

            @Override
            public void onDownloadError(int type, Exception e) {
                applyLoadingStatus(false);
            }
        }, false).compose(Subscribe.switchSchedulers()).subscribe(disposable -> {
        }, throwable -> {
        });
    }

    /**
     * The content is set to INVISIBLE rather than GONE while loading, so the layout keeps its
     * size.
     */
    private void applyLoadingStatus(boolean isLoading) {
        showLoadingView(isLoading);
        linAboutContent.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    private void showLoadingView(boolean isShow) {
        // Needs the background of iv_loading to be an AnimationDrawable; the isRunning checks stop
        // start or stop from running twice.
        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        if (isShow) {
            linLoading.setVisibility(View.VISIBLE);
            if (!anim.isRunning()) {
                anim.start();
            }
        } else {
            if (anim.isRunning()) {
                anim.stop();
            }
            linLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install-permission request is handled: RESULT_OK installs the stored APK, and
        // any other result shows the permission tips for it.
        if (requestCode == DownloadUtils.REQUEST_INSTALL_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                if (upgradeManager != null)
                    upgradeManager.installApk(apkDownloadPath);
            } else {
                if (upgradeManager != null)
                    upgradeManager.showInstallPermissionTips(getActivity(), apkDownloadPath);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both cleanup steps run on destroy; upgradeManager is still null if no check was ever
        // started.
        if (upgradeManager != null)
            upgradeManager.stopUpgrade();
        Subscribe.disposable(disposableUpgradeCheck);
    }


    /**
     * One listener serves every row and picks the branch by view id; click tracking runs after
     * whichever branch was taken.
     */
    private class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_rating) {
                // 评价对话框
                new SuggestAndScoreDialog(getActivity()).show();
            } else if (id == R.id.rl_website_address) {
                StatisticUtil.sendSensorEvent("我的_关于向日葵", "关于向日葵_打开官网");
                if (Customization.getInstance().isCustomizable()) {
                    tempUrl = getString(R.string.about_url_show);
                    rlWebsiteAddress.setVisibility("www.product.example".equals(tempUrl) || TextUtils.isEmpty(tempUrl) ? View.GONE : View.VISIBLE);
                    if (!tempUrl.startsWith("http://") && !tempUrl.startsWith("https://"))
                        tempUrl = "http://" + tempUrl;
                    UIUtils.redirectURL(tempUrl, getActivity());
                } else
                    UIUtils.redirectURL(getString(R.string.VersionInfo4), getActivity());
            } else if (id == R.id.rl_user_policy) {
                // The policy links need an active network. System-signed builds open them through
                // redirectURL with the application context; other builds open them in the in-app
                // web view fragment.
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    if (ContextHolder.isSystemSignature())
                        UIUtils.redirectURL("http://short.vendor.example/bqaqsq", SunloginApplication.getApp());
                    else
                        startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitleReceived("http://short.vendor.example/bqaqsq", false, false, false, false));
                    StatisticUtil.sendSensorEvent("我的_关于向日葵", "关于向日葵_查看用户许可协议");
                } else
                    showToast(R.string.set_network);
            } else if (id == R.id.rl_privacy_agreement) {
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    if (ContextHolder.isSystemSignature())
                        UIUtils.redirectURL("http://short.vendor.example/ccIJZt", SunloginApplication.getApp());
                    else
                        startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitleReceived("http://short.vendor.example/ccIJZt", false, false, false, false));
                    StatisticUtil.sendSensorEvent("我的_关于向日葵", "关于向日葵_查看隐私政策");
                } else
                    showToast(R.string.set_network);
            } else if (id == R.id.rl_private_policy_abstract) {
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    if (ContextHolder.isSystemSignature())
                        UIUtils.redirectURL("http://short.vendor.example/sYHtIr", SunloginApplication.getApp());
                    else
                        startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle("http://short.vendor.example/sYHtIr", getString(R.string.private_policy_abstract), true, false, false));
                } else
                    showToast(R.string.set_network);
            } else if (id == R.id.rl_version_upgrade) {
                clientVersionCheck();
            } else if (id == R.id.tv_filing) {
                // The filing link opens without the network check that the policy rows use.
                UIUtils.redirectURL("https://beian.miit.gov.cn/", SunloginApplication.getApp());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
