/*
 * Runs a phone-number login screen. The user requests a verification code, waits out a 60-second
 * resend timer, then submits the number and code through loginPhoneNumber from BaseLoginWithToken.
 * The layout is inflated once and cached in mView, and a single EventListener dispatches every
 * click by view id. The code-request response tells whether the code was sent by SMS or voice;
 * this is stored in isSms and sent with the login. The view registers with LinkConnectStatusPusher
 * in onCreate, unregisters in onDestroy, and forwards each link status change to
 * updateAccountLoginServerStatus.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class PhoneAuthLoginUIView extends BaseLoginWithToken implements ILinkStatusChangeListener {

    /**
     * One listener instance serves every clickable view on the screen.
     */
    private EventListener eventListener = new EventListener();
    private EditText phoneNumber;
    private EditText phoneCode;
    private TextView getCode;
    private Button loginView;
    private CountDownTimer countDownTimer;

    /**
     * True only when the last code-request response was exactly "sms"; the login then sends "sms",
     * and "voice" otherwise.
     */
    private boolean isSms;

    /**
     * Read from the samsung_actived argument; it decides which Samsung toast initView shows.
     */
    private boolean isActiveSamsung;
    /**
     * Read from samsung_ui_view; the Samsung toasts appear only when this is true on a Samsung
     * device.
     */
    private boolean isSamsungUIView;
    private CheckBox agree_privacy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);
        Bundle data = getArguments();
        if (data != null) {
            isActiveSamsung = data.getBoolean("samsung_actived");
            isSamsungUIView = data.getBoolean("samsung_ui_view");
            // Clears the fragment stack only when RELEASE_ALL_FRAGMENT is true.
            boolean isRelease = data.getBoolean("RELEASE_ALL_FRAGMENT");
            if (isRelease) {
                removeAllFragment();
            }
        }
        setJumpPhoneNumberPage(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call; later calls return the cached
        // mView, so listeners and the timer are not created twice.
        if (mView == null) {
            mView = inflater.inflate(R.layout.phone_auth_login_ui, container, false);
            initView();
        }
        return mView;
    }

    @Override
    public BasePresenter createPresenter() {
        // Returns null, because this screen makes its requests itself through RequestServiceUtils
        // and the base class.
        return null;
    }

    private void initView() {
        initViewDownloading();
        TextView tvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        tvTitle.setText(R.string.login_phone_title);

        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.GONE);
        mView.findViewById(R.id.g_headtitle_leftback_button).setVisibility(View.GONE);

        phoneNumber = mView.findViewById(R.id.phone_number);
        phoneCode = mView.findViewById(R.id.phone_code);
        getCode = mView.findViewById(R.id.button_get_captha);
        getCode.setOnClickListener(eventListener);
        loginType = 2;
        mView.findViewById(R.id.tv_to_current_num_login).setOnClickListener(eventListener);
        loginView = mView.findViewById(R.id.login);
        loginView.setOnClickListener(eventListener);
        // The login button starts disabled; applyLoginStatus enables it once both fields contain
        // text.
        loginView.setEnabled(false);
        phoneNumber.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                applyLoginStatus();
            }
        });
        phoneCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                applyLoginStatus();
            }
        });
        mView.findViewById(R.id.login_account).setOnClickListener(eventListener);
        mView.findViewById(R.id.login_qrcode).setOnClickListener(eventListener);
        TextView mUserPolicy = mView.findViewById(R.id.login_user_policy);
        TextView mPrivatePolicy = mView.findViewById(R.id.login_private_policy);
        mUserPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mUserPolicy.setOnClickListener(eventListener);
        mPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivatePolicy.setOnClickListener(eventListener);
        agree_privacy = mView.findViewById(R.id.agree_privacy);
        initCountDownTimer();

        // Shows the success toast when samsung_actived was passed, and the failure toast when it
        // was not and the Knox license is inactive; otherwise nothing is shown.
        if (ManufacturerUtils.isSamsung() && isSamsungUIView) {
            if (isActiveSamsung) {
                showToast(R.string.samsung_unroot_success);
            } else if (!KnoxUtils.isLicenseActive(getApplication())) {
                showToast(R.string.samsung_unroot_fail);
            }
        }
    }

    /**
     * Starts the countdown before the request so the button locks at once. The parsed channel
     * picks the toast with a case-insensitive compare, while isSms needs an exact "sms" match. On
     * error the countdown is cancelled, the button is restored, and the message field of the
     * error's JSON text is shown.
     */
    private void sendCode(String phoneNumber) {
        startCountDown();
        Disposable disposable = RequestServiceUtils.sendPhoneVerifyCode(phoneNumber)
                .flatMap(JSONUtils::parsePhoneSms)
                .compose(Subscribe.switchSchedulers()).subscribe(s -> {
                    if ("sms".equalsIgnoreCase(s)) {
                        showToast(R.string.message_send);
                    } else if ("voice".equalsIgnoreCase(s)) {
                        showToast(R.string.send_voice_verification_code_success);
                    } else {
                        showToast(R.string.code_send);
                    }
                    isSms = TextUtils.equals(s, "sms");
                }, e -> {
                    stopCountDown();
                    showToast(JSONUtils.parseJsonString(e.getMessage(), "message"));
                });
        getDisposables().add(disposable);

    }

    /**
     * Every status change is applied here, with no login-state check.
     */
    @Override
    public void onLinkStatusChanged(int status, int errorCode) {
        updateAccountLoginServerStatus(errorCode, status);
    }

    /**
     * Each branch ends at the final trackViewOnClick, except the privacy-refusal branch, which
     * tracks the click itself and returns early.
     */
    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_get_captha) {
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    int resId = UIUtils.phoneNumberLocalValidate(phoneNumber);
                    if (resId == 0) {
                        sendCode(phoneNumber.getText().toString());
                    } else {
                        showToast(resId);
                    }
                } else {
                    showToast(R.string.accountlogon_network_noconnect);
                }


            } else if (id == R.id.login) {
                // When the privacy box is unchecked, a dialog is shown instead. Confirming it
                // ticks the box and re-runs this click through performClick, so the login path
                // below runs with the box checked.
                if (!agree_privacy.isChecked()) {
                    privacyPolicyTips((dialog, which) -> {
                        agree_privacy.setChecked(true);
                        loginView.performClick();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Checks run in order: network first, then local phone-number validation, where 0
                // means valid and any other value is a message resource to show, then a non-empty
                // code.
                if (NetWorkUtil.hasActiveNet(getActivity())) {
                    int resId = UIUtils.phoneNumberLocalValidate(phoneNumber);
                    if (resId == 0) {
                        if (!TextUtils.isEmpty(phoneCode.getText())) {
                            // Logs in with the "securecode" type, passing the channel from the
                            // last code request and null as the final argument.
                            loginPhoneNumber(phoneNumber.getText().toString(), phoneCode.getText().toString(), "securecode", isSms ? "sms" : "voice", null);
                        } else {
                            showToast(R.string.empty_code);
                        }
                    } else {
                        showToast(resId);
                    }
                } else {
                    showToast(R.string.accountlogon_network_noconnect);
                }


            } else if (id == R.id.login_account) {
                LoginUtils.jumpLoginUiView(null, PhoneAuthLoginUIView.this, getLocalManager());
            } else if (id == R.id.login_qrcode) {
                // The QR login opens ScanLoginUIView with the bottom overlap animation.
                startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM, false);
            } else if (id == R.id.tv_to_current_num_login) {
                checkOneKeyStatus(getActivity());
            } else if (id == R.id.login_user_policy) {
                UIUtils.redirectURL("http://policy.example/user", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c", "\u767b\u5f55\u6ce8\u518c_\u67e5\u770b\u534f\u8bae");
                getAnalyticsManager().sendClickEvent("\u624b\u673a\u53f7\u767b\u5f55", "\u94fe\u63a5", "\u5411\u65e5\u8475\u670d\u52a1\u534f\u8bae");
            } else if (id == R.id.login_private_policy) {
                UIUtils.redirectURL("http://policy.example/privacy", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c", "\u767b\u5f55\u6ce8\u518c_\u67e5\u770b\u534f\u8bae");
                getAnalyticsManager().sendClickEvent("\u624b\u673a\u53f7\u767b\u5f55", "\u94fe\u63a5", "\u9690\u79c1\u653f\u7b56");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * @desc 初始化倒计时
     */
    private void initCountDownTimer() {
        // With 60000 ms and 1000 ms ticks the button counts down from about 60 seconds; for
        // example, 45000 ms left shows 45 followed by the forget_password_time text.
        int millisInFuture = 60000;
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled again on every tick, so it stays locked for the whole
                // countdown.
                getCode.setEnabled(false);
                getCode.setTextColor(getActivity().getResources().getColor(R.color.color_common_gray));
                getCode.setText((millisUntilFinished / 1000) + getString(R.string.forget_password_time));
            }

            @Override
            public void onFinish() {
                countDownFinish();
            }
        };
    }

    /**
     * @desc 根据手机号和验证码更新登录按钮状态
     */
    private void applyLoginStatus() {
        // Checks only that both fields are non-empty; the number format and the code are checked
        // again on click.
        boolean enable = !TextUtils.isEmpty(phoneNumber.getText()) && !TextUtils.isEmpty(phoneCode.getText());
        loginView.setEnabled(enable);
    }

    @Override
    protected boolean onLeftClick() {
        // The title-bar back button behaves like the system back key.
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // While a login is loading, back cancels it instead of leaving the screen.
        if (isLoading()) {
            cancelLogin();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * @desc 开启倒计时
     */
    private void startCountDown() {
        countDownTimer.start();
    }

    /**
     * @desc 停止倒计时
     */
    private void stopCountDown() {
        // CountDownTimer.cancel does not fire onFinish, so countDownFinish is called directly to
        // restore the button.
        countDownTimer.cancel();
        countDownFinish();
    }

    /**
     * @desc 获取验证码UI恢复
     */
    private void countDownFinish() {
        getCode.setEnabled(true);
        getCode.setTextColor(getActivity().getResources().getColor(R.color.g_link_textcolor));
        updateCaptcha();
    }

    /**
     * @desc 更新验证码展示
     */
    private void updateCaptcha() {
        getCode.setText(R.string.get_captcha);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick, which calls getActivity(), from running after the fragment
        // is destroyed.
        stopCountDown();
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
    }
}
