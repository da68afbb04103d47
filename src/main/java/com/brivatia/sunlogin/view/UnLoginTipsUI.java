/*
 * Fragment that shows pre-login tips in one of three variants chosen by device checks: Samsung
 * with Knox SDK support and a passing API-level check, other Samsung devices, and all others.
 * initView fills the texts for the chosen variant and stores 1 or 0 as the login button's tag. The
 * shared EventListener later reads that tag to open SamsungUnRootUI or LoginUIView. After the
 * texts are set, two helpers turn known substrings into bold, clickable links. The view is
 * inflated once and reused.
 */
package com.brivatia.sunlogin.view;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UnLoginTipsUI extends FragmentUI {

    /**
     * Cached root view, so inflation and initView run only on the first onCreateView call.
     */
    private View mView;
    private TextView tvTips1_1;
    private Button btnToLogin;
    private TextView tvTip3;

    /**
     * One listener instance serves both the skip text and the login button, telling them apart by
     * view id.
     */
    private EventListener eventListener = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.unlogin_tips, container, false);
            initView();
        }
        return mView;
    }

    @Override
    protected void setStatusBar(View rootView) {
        setLightMode();
    }

    /**
     * 初始化面板
     */
    private void initView() {
        TextView mTips1 = mView.findViewById(R.id.tv_unlogin_tips1);
        tvTips1_1 = mView.findViewById(R.id.tv_unlogin_tips1_1);
        tvTip3 = mView.findViewById(R.id.tv_tip3);
        btnToLogin = mView.findViewById(R.id.btn_to_login);

        View tvTipSamsung = mView.findViewById(R.id.tv_unlogin_tip_samsung);
        View tvSkip = mView.findViewById(R.id.tv_skip);
        View llContractUs = mView.findViewById(R.id.ll_contract_us);
        llContractUs.setVisibility(View.VISIBLE);
        // The release string, for example "10", is inserted into the Samsung tips text in both
        // Samsung branches.
        final String ANDROID_VERSION = Build.VERSION.RELEASE;
        // Branch order decides the variant: a device passing both Knox checks takes this branch
        // even if isSamsung would also be true. Only this branch shows the skip view and gives it
        // a click listener.
        if (KnoxUtils.isSupportSamsungSdk() && KnoxUtils.checkApiLevel()) {
            tvTipSamsung.setVisibility(View.GONE);
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(eventListener);
            mTips1.setText(getString(R.string.unlogin_samsung_tips1, ANDROID_VERSION));
            tvTips1_1.setText(R.string.unlogin_samsung_tips11);
            // Tag 1 makes the login button open the Samsung no-root screen instead of the main
            // screen.
            btnToLogin.setTag(1);
            btnToLogin.setText(R.string.unlogin_samsung_btn_ok);
        } else if (ManufacturerUtils.isSamsung()) {
            mTips1.setText(getString(R.string.unlogin_samsung_tips1, ANDROID_VERSION));
            tvTipSamsung.setVisibility(View.VISIBLE);
            tvTips1_1.setText(R.string.unlogin_tips11);
            // Tag 0 sends the login button to the main screen, the same as the generic branch.
            btnToLogin.setTag(0);
            btnToLogin.setText(R.string.unlogin_btn_ok);
        } else {
            tvTipSamsung.setVisibility(View.GONE);
            mTips1.setText(R.string.unlogin_tips1);
            tvTips1_1.setText(R.string.unlogin_tips11);
            btnToLogin.setTag(0);
            btnToLogin.setText(R.string.unlogin_normal_btn_ok);
        }
        // Must run after the branch above, because setLearnMoreIntent reads whatever text
        // tvTips1_1 now holds.
        setLearnMoreIntent();
        setLearnDetailIntent();
        initListener();
    }

    private void setLearnMoreIntent() {
        // Works on the view's current text; for example, if the "learn more" string is found at
        // index 20 with length 10, the span covers characters 20 to 30.
        String strContent = tvTips1_1.getText().toString();
        String learnMore = getString(R.string.str_learn_more);
        int beginIndex = strContent.indexOf(learnMore);
        // If the text is empty or the substring is absent, the text stays plain and no link is
        // added.
        if (TextUtils.isEmpty(strContent) || beginIndex == -1) {
            return;
        }
        int endIndex = beginIndex + learnMore.length();
        SpannableStringBuilder style = new SpannableStringBuilder(strContent);
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                // The link colour is read from the activity's resources each time the span is
                // drawn, so it depends on the fragment being attached.
                ds.setColor(getActivity().getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                UIUtils.redirectURL("http://links.example/learn-more", getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, beginIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTips1_1.setText(style);
        // Without LinkMovementMethod, a ClickableSpan does not receive taps in a TextView.
        tvTips1_1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setLearnDetailIntent() {
        // Starts from the string resource rather than tvTip3's current text; if the substring is
        // missing, tvTip3 keeps its layout text.
        String tip3Title = getString(R.string.unlogin_tips3);
        String learnDetail = getString(R.string.str_learn_detail);
        int beginIndex = tip3Title.indexOf(learnDetail);
        if (beginIndex == -1) {
            return;
        }
        int endIndex = beginIndex + learnDetail.length();

        SpannableStringBuilder style = new SpannableStringBuilder(tip3Title);
        // Shrinks only the link to 87.5% of the surrounding size, for example 16sp text drawn at
        // 14sp.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.875f);
        style.setSpan(sizeSpan, beginIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(getActivity().getResources().getColor(R.color.g_link_textcolor));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                UIUtils.redirectURL("http://links.example/learn-detail", getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, beginIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTip3.setText(style);
        tvTip3.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        btnToLogin.setOnClickListener(eventListener);
    }

    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Skip goes to the main screen and sends a statistics event.
            if (id == R.id.tv_skip) {
                jumpToMain();
                StatisticUtil.sendSensorEvent("免root操作", "跳过免root操作");
            } else if (id == R.id.btn_to_login) {
                // The tag was stored as an Integer in initView, 1 or 0, and is unboxed here to
                // pick the destination.
                if ((int) view.getTag() == 1) {
                    //至三星免root操作界面
                    jumpToSamsungUnRootUI();
                } else {
                    jumpToMain();
                }
            }
            // Click tracking runs for every click routed here, whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * 跳转至三星免root操作界面
     */
    private void jumpToSamsungUnRootUI() {
        startFragment(SamsungUnRootUI.class, null);
        StatisticUtil.sendSensorEvent("免root操作", "执行免root操作");
    }

    /**
     * 跳转主界面
     */
    private void jumpToMain() {
        // Opens LoginUIView with a third argument of true, unlike the two-argument call used for
        // the Samsung screen.
        startFragment(LoginUIView.class, null, true);
    }

}
