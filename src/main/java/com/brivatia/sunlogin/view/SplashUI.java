/*
 * Splash fragment that decides where startup goes. An auto-start whose JNI logon status is 1 goes
 * straight to the main view; a pending user policy or first start goes to the guide; otherwise the
 * app goes through an optional advert to the login routing in LoginUtils. Delays are messages and
 * runnables on a main-looper Handler, and a WHAT_STATE_INTO_UI message is a fallback that runs
 * skipToMain if nothing else moves on first. Once an advert image loads, a five-second
 * CountDownTimer replaces that fallback. skipToMain is the shared exit, and onDestroy clears
 * everything still queued.
 */
package com.brivatia.sunlogin.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.AdverImage;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.AdverParse;
import com.brivatia.sunlogin.util.AppHelper;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.ImageLoadUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.PrepareLoadInfo;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ServiceManager;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.wrapper.RequestListenerWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 启动页
 * 
 */
public class SplashUI extends FragmentUI {

    /**
     * Countdown length in seconds; initCountDownTimer turns it into 5 × 1000 = 5000 ms.
     */
    private final static int TIME_DELAY = 5;
    private static final int WHAT_STATE_INTO_UI = 0;
    private static final boolean LAUNCHER_WINDOW = false;
    private static final boolean LAUNCHER_SERVICE = false;
    /**
     * Runs on the main looper, so delayed jumps touch views on the UI thread. Only
     * WHAT_STATE_INTO_UI is handled, and it leads to skipToMain.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_STATE_INTO_UI) {
                skipToMain();
            }
        }

    };
    private View mView;
    private View contentView;
    private ImageView ivAdv;
    private TextView skip_tips;
    private View tvSkipAd;
    private View click_to_adver;
    private AdverImage adverImageInfo;
    /**
     * Set by skipToMain; once true, an advert image that finishes loading later is no longer
     * shown.
     */
    private boolean isSkipAdver;
    private CountDownTimer countDownTimer;
    private boolean isMoveToBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialize runs only once, so a repeated request for the view
        // does not repeat the startup routing.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.ui_splash, null);
            initialize();
        }
        return mView;
    }

    @Override
    protected void setStatusBar(View releaseView) {
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        setDefaultMode();
    }

    private void initialize() {
        // The SDK launch delay and the skin are set up before any routing decision can leave this
        // screen.
        initEnvironment();
        handleAutoRun();
    }

    private void initEnvironment() {
        AppHelper.initSDKLaunchDelay(getApplication());
        loadSkin();
    }

    private void handleAutoRun() {
        if (AutoStartReceiver.autoStartRunning) {
            checkServiceStatus();
        } else {
            startLauncherService();
            initView();
        }
    }

    /**
     * 检查服务是否已经正常
     */

    private void checkServiceStatus() {
        RemoteClientJNI remoteClientJNI = getApplication().getRemoteClientJNI();
        LinkConnectStatusPusher.getInstance().initJniListener(remoteClientJNI);
        int logonStatus = remoteClientJNI.getLogonStatus();
        // Only logon status 1 opens the main view directly with auto_start set to true; any other
        // status falls back to the normal splash. The static flag is cleared in both branches.
        if (AutoStartReceiver.autoStartRunning && 1 == logonStatus) {
            AutoStartReceiver.autoStartRunning = false;
            AccessPasswordUtil.setPassword(AccessPasswordUtil.getCustomPassword(getActivity()),
                    getActivity(), RemoteClientJNI.getInstance());
            // Posted rather than run inline, so the fragment switch happens after the current
            // creation work on the main looper.
            mHandler.post(() -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("auto_start", true);
                startFragment(MainUIView.class, bundle,true);
            });
        } else {
            AutoStartReceiver.autoStartRunning = false;
            initView();
        }
    }

    private void initView() {
        ivAdv = mView.findViewById(R.id.iv_adver);
        tvSkipAd = mView.findViewById(R.id.tv_main_skip_ad);
        skip_tips = mView.findViewById(R.id.skip_tips);
        contentView = mView.findViewById(R.id.rel_splash_standard);
        click_to_adver = mView.findViewById(R.id.click_to_adver);
        // The advert link opens only when one is set; the main flow then follows 500 ms later
        // whether or not a link was opened.
        click_to_adver.setOnClickListener(v -> {
            if (adverImageInfo != null && !TextUtils.isEmpty(adverImageInfo.getUrl())) {
                UIUtils.redirectURL(WebViewUtils.loginClientUrl(adverImageInfo.getUrl()), getActivity());
            }
            mHandler.postDelayed(this::skipToMain, 500);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        View tvInfo = mView.findViewById(R.id.tv_awesun_info);
        tvInfo.setVisibility(View.GONE);

        tvSkipAd.setOnClickListener(v -> {
            skipToMain();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        ServiceManager.getInstance().startLocalService(getActivity());
        initCountDownTimer();
        // Without an accepted user policy, the guide opens after 1500 ms and jumpUI is not
        // reached. The timer is still created but never started on this path.
        if (!ContextHolder.hasAcceptUserPolicy(getActivity())) {
            mHandler.postDelayed(this::jumpToGuide, 1500);
        } else {
            jumpUI();
        }
    }

    private void loadSkin() {
        changeSkin(SkinManagerUtils.getChangeSkin());
    }

    private void jumpUI() {
        // Customization can skip the splash, which leads to the main flow after 500 ms. Otherwise
        // "first_start" defaults to true, so the guide is shown until that preference is stored as
        // false.
        if (Customization.getInstance().isSkipSplash()) {
            mHandler.sendEmptyMessageDelayed(WHAT_STATE_INTO_UI, 500);
        } else {
            boolean isFirstStart = SPUtils.getBoolean("first_start", true, getActivity());
            if (isFirstStart) {
                mHandler.postDelayed(this::jumpToGuide, 1500);
            } else {
                mHandler.post(this::unGuideSkip);
            }
        }
    }

    private void unGuideSkip() {
        AppHelper.initPrivacySDK(getApplication());
        String flag;
        // The advert slot depends on login state: logged-in accounts use the _ADV flag and others
        // use the plain startup flag.
        if (UIUtils.isAccountLogin(getConfig())) {
            flag = "SLRC_ANDROID_STARTUP_ADV";
        } else {
            flag = "SLRC_ANDROID_STARTUP";
        }
        adverImageInfo = PrepareLoadInfo.getAdverImageInfo(flag);
        PrepareLoadInfo.prepareAdverInfo(flag);
        boolean validAdver = AdverParse.isAdverValid(adverImageInfo);
        // Without a valid advert, the main flow follows after 500 ms. With one, a 1500 ms fallback
        // is queued first, so a slow or failed image load still moves on.
        if (!validAdver) {
            mHandler.sendEmptyMessageDelayed(WHAT_STATE_INTO_UI, 500);
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_STATE_INTO_UI, 1500);
            ImageLoadUtils.prepareLoad(adverImageInfo.getMediaUrl(), getActivity(),
                    new RequestListenerWrapper() {
                        @Override
                        public void onResourceRead(Drawable drawable) {
                            // Needed because the image may arrive after the fallback or a skip has
                            // already run. If it arrives in time, the countdown starts, the
                            // fallback is removed and the ad replaces the standard content. The
                            // click area shows only when the advert has a link.
                            if (!isSkipAdver) {
                                startCountDown();
                                mHandler.removeMessages(WHAT_STATE_INTO_UI);
                                click_to_adver.setVisibility(TextUtils.isEmpty(adverImageInfo.getUrl()) ? View.GONE : View.VISIBLE);
                                contentView.setVisibility(View.INVISIBLE);
                                tvSkipAd.setVisibility(View.VISIBLE);
                                ivAdv.setImageDrawable(drawable);
                            }
                        }
                    });
        }
    }

    private void startCountDown() {
        // Null-guarded because the timer exists only after initView; the auto-start path to the
        // main view never creates it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(TIME_DELAY * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: for example, 3400 ms shows 3. A final tick under
                // one second gives 0 and leaves at once instead of showing 0.
                int l = (int) (millisUntilFinished / 1000);
                if (l <= 0) {
                    skipToMain();
                } else {
                    skip_tips.setText(String.valueOf(l));
                }
            }

            @Override
            public void onFinish() {
                skipToMain();
            }
        };
    }

    private void skipToMain() {
        // The flag is set first so a late image load is ignored. Then the timer and the queued
        // fallback are stopped, so neither triggers another jump from this call.
        isSkipAdver = true;
        cancelCountDown();
        mHandler.removeMessages(WHAT_STATE_INTO_UI);
        jumpToNext();
    }

    private void jumpToNext() {
        LoginUtils.jumpLoginUiView(null, this, getLocalManager());
    }

    private void jumpToGuide() {
        startFragment(GuideUI.class, null, true);
    }

    private void startLauncherService() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static auto-start flag is cleared on a normal resume but kept when resuming with
        // isMoveToBack set. That flag is then reset, so only one resume is affected.
        if (!isMoveToBack && AutoStartReceiver.autoStartRunning) {
            AutoStartReceiver.autoStartRunning = false;
        }
        if (isMoveToBack) {
            isMoveToBack = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and removes every queued message and runnable, so no delayed skip or
        // guide jump fires after the fragment is gone.
        cancelCountDown();
        mHandler.removeCallbacksAndMessages(null);
        AppHelper.disposableAutoMediaProjection();
    }
}
