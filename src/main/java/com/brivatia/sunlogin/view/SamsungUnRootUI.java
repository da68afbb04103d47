package com.brivatia.sunlogin.view;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.KnoxLicenseReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 三星免root操作界面: shows whether Samsung Knox remote control can be used on this device and
 * the state of the Knox licence. The licence result arrives through KnoxLicenseReceiver.
 * <p>
 * Opened before login (UnLoginTipsUI) it continues to the login screen with the
 * samsung_ui_view / samsung_actived flags that LoginUIView turns into a toast; opened from the
 * control-way settings it goes back.
 */
public class SamsungUnRootUI extends FragmentUI implements KnoxLicenseReceiver.ILicenseListener {
    private static final String TAG = "SamsungUnRootUI";

    private View mView;
    private TextView tvState;
    private Button btnNext;
    /**
     * True when this screen is part of the first-start flow before login.
     */
    private boolean isFromSplash;
    /**
     * Set by a successful licence result received while this screen is open.
     */
    private boolean isActivated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both callers open the screen without arguments: before login it belongs to the start
        // flow, after login to the settings.
        if (arguments != null && arguments.containsKey(SPCode.SAMSUNG_UNROOT_FROM_SPLASH)) {
            isFromSplash = arguments.getBoolean(SPCode.SAMSUNG_UNROOT_FROM_SPLASH);
        } else {
            isFromSplash = !RemoteClientJNI.isLoginSuccess();
        }
        KnoxLicenseReceiver.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.samsung_unroot_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView tvTips = mView.findViewById(R.id.tv_samsung_unroot_tips);
        tvTips.setText(getString(R.string.unlogin_samsung_tips1, Build.VERSION.RELEASE));
        tvState = mView.findViewById(R.id.tv_samsung_unroot_state);
        btnNext = mView.findViewById(R.id.btn_samsung_unroot);
        btnNext.setText(R.string.unlogin_normal_btn_ok);
        btnNext.setOnClickListener(v -> {
            leave();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        updateState();
    }

    private boolean isSupportKnox() {
        return KnoxUtils.isSupportSamsungSdk() && KnoxUtils.checkApiLevel();
    }

    private boolean isLicenseActive() {
        return isSupportKnox() && (isActivated || KnoxUtils.isLicenseActive(getActivity()));
    }

    /**
     * Not supported: the failure text. Supported and licensed: the success text. Supported but no
     * licence result yet: the waiting tip.
     */
    private void updateState() {
        if (tvState == null) {
            return;
        }
        if (!isSupportKnox()) {
            tvState.setText(R.string.samsung_unroot_fail);
        } else if (isLicenseActive()) {
            tvState.setText(R.string.samsung_unroot_success);
        } else {
            tvState.setText(R.string.unlogin_samsung_tips11);
        }
    }

    private void leave() {
        if (isFromSplash) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("samsung_ui_view", true);
            bundle.putBoolean("samsung_actived", isLicenseActive());
            startFragment(LoginUIView.class, bundle, true);
        } else {
            backFragment();
        }
    }

    @Override
    public void onActivateLicense(boolean activated, int errorCode) {
        onLicenseResult(SPCode.SAMSUNG_ACTIVE_LICENSE, activated, errorCode);
    }

    @Override
    public void onActivateCompatibleLicense(boolean activated, int errorCode) {
        onLicenseResult(SPCode.SAMSUNG_ACTIVE_COMPATIBLE_LICENSE, activated, errorCode);
    }

    private void onLicenseResult(String key, boolean activated, int errorCode) {
        LogUtil.i("SunloginClient", "[samsung] " + TAG + " " + key + " activated=" + activated + ", error code=" + errorCode);
        if (getActivity() == null) {
            return;
        }
        SPUtils.putBoolean(key, activated, getActivity());
        isActivated = isActivated || activated;
        showToast(activated ? R.string.samsung_unroot_success : R.string.samsung_unroot_fail);
        updateState();
    }

    @Override
    public void onDestroy() {
        KnoxLicenseReceiver.setListener(null);
        super.onDestroy();
    }
}
