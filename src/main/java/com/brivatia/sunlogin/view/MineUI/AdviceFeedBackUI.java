/*
 * Collects a free-text suggestion and an optional contact from the user, submits them with the
 * account name, and swaps the form for a success panel when the server reply's code is "0".
 * initView wires the views once for the cached root view, and the commit button stays disabled
 * until the advice field has text. feedback() checks the content length, shows the loading dialog
 * and subscribes to the request. The reply string is turned into a map by parseData. An error or a
 * non-zero code ends in a toast, and the stored subscription is cancelled in onDestroy.
 */
package com.brivatia.sunlogin.view.MineUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.entity.CustomXml2Map;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AdviceFeedBackUI extends FragmentUI implements View.OnClickListener, LoadingDialog.OnTimeoutListener {

    private EditText etAdvice;
    private EditText etContactWay;
    private Button btnCommit;
    private View linToConsult;
    private LoadingDialog mLoadingDialog;
    private View mView;
    private View rlFeedContainer;
    private View rlFeedSuccessView;
    private Disposable disposable;
    private View linTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated layout is kept in mView and reused, so initView runs only on the first
        // call; later calls return the same view with its listeners and visibility state intact.
        if (mView == null) {
            mView = inflater.inflate(R.layout.advice_feekback_ui, container, false);
            initView();
        }
        return mView;
    }


    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.feekback_advice);
        ((TextView) mView.findViewById(R.id.tv_success_tips)).setText(getString(R.string.feedback_sended, getString(R.string.app_name)));
        ((TextView) mView.findViewById(R.id.feed_back_err_hint)).setCompoundDrawables(null, null, null, null);
        ((TextView) mView.findViewById(R.id.feed_back_err_msg)).setText(R.string.feedback_consult_tips2_global);
        mView.findViewById(R.id.tv_close).setOnClickListener(this);

        rlFeedContainer = mView.findViewById(R.id.ll_feed_container);
        rlFeedSuccessView = mView.findViewById(R.id.rl_feed_success);
        linTitle = mView.findViewById(R.id.lin_title);

        etAdvice = mView.findViewById(R.id.et_advice);
        // Enables the commit button only while the advice field is non-empty; the watcher uses
        // btnCommit, which is assigned a few lines below, and it fires only on later edits.
        etAdvice.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String contentInfo = etAdvice.getText().toString();
                btnCommit.setEnabled(contentInfo.length() > 0);
            }
        });
        etContactWay = mView.findViewById(R.id.et_contact_way);

        btnCommit = mView.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        // Starts disabled so an empty form cannot be submitted before the watcher has run.
        btnCommit.setEnabled(false);

        linToConsult = mView.findViewById(R.id.lin_to_consult);
        // The consult row gets a click listener only when isAboard() is false; otherwise tapping
        // it does nothing.
        if (!LoginUtils.isAboard()) {
            linToConsult.setOnClickListener(this);
        }

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTips(getString(R.string.feedback_sending));
        // With this fragment as the timeout listener, onTimeOut shows the failure toast when the
        // dialog's timer expires.
        mLoadingDialog.setOnTimeoutListener(this);
        //指定前端加载框loading的超时时间值为30秒
        mLoadingDialog.setTimeOut(30000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_commit) {
            feedback();
        } else if (id == R.id.tv_close) {
            backFragment();
            StatisticUtil.sendSensorEvent("我的", "我的_意见反馈");
        } else if (id == R.id.lin_to_consult) {
            // The contact page is opened in a web view fragment only when a network is active;
            // otherwise a toast asks the user to set one up.
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitleReceived(Api.URL_VIP_CONTACT, true, true, true, true));
            } else {
                showToast(R.string.set_network);
            }
        }
        // Every click is reported to the analytics helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 意见反馈接口
     */
    private void feedback() {
        //关闭软键盘
        hideSoftInput();

        String username = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String content = etAdvice.getText().toString();
        String contactWay = etContactWay.getText().toString();

        // Empty content and content under 10 characters get different toasts and send nothing; for
        // example, an 8-character text shows the incorrect-length tip, while exactly 10 characters
        // passes.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.feedback_content_tip);
        } else if (10 > content.length()) {
            showToast(R.string.feedback_incorrect_tips);
        } else {
            showLoadingDialog();
            // The response string is parsed by parseData before the subscriber sees it; the
            // disposable is kept so onDestroy can cancel it, and each new submission overwrites
            // the previous reference.
            disposable = RequestServiceUtils.sendFeedBack(username, content, contactWay).map(this::parseData)
                    .compose(Subscribe.switchSchedulers()).subscribe(map -> {
                        dismissLoadingDialog();
                        String code = map.get("code");
                        String message = map.get("message");
                        // Comparing against the literal means a missing "code" key (null) counts
                        // as failure and shows the server message.
                        if ("0".equals(code)) {
                            rlFeedContainer.setVisibility(View.GONE);
                            linTitle.setVisibility(View.INVISIBLE);
                            linToConsult.setVisibility(View.INVISIBLE);
                            rlFeedSuccessView.setVisibility(View.VISIBLE);
                            TruckMessageUtils.onEvent(getActivity(), "_feedback_button");
                        } else {
                            showToast(message);
                        }
                    },e->{
                        // The dialog is closed first so it does not stay open until its timeout
                        // fires.
                        dismissLoadingDialog();
                        showToast(R.string.feed_back_fail);
                    });
        }
    }

    /**
     * Guards against a null dialog, which is only created in initView.
     */
    private void showLoadingDialog(){
        if(mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog(){
        if(mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }
    /**
     * Converts the XML reply into the key/value map that the subscriber reads for "code" and
     * "message".
     */
    private Map<String,String> parseData(String data){
        return CustomXml2Map.parseImageXml(data, null);
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.feed_back_fail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only a still-active request, so a reply arriving after the fragment is gone is
        // not delivered to its views.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
