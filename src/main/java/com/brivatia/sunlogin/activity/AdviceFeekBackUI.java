/*
 * Feedback screen that collects an advice text and an optional contact value and posts them with
 * the device model and OS version as a NoHttp string request. The view is inflated once and kept
 * in mView, so the same widgets and typed text are reused when the fragment's view is recreated. A
 * text watcher on the advice field keeps the commit button enabled only while that field has text,
 * and the commit click runs feedback(). The reply is parsed as XML: code "0" shows a success
 * toast, pops the fragment and clears both fields, and any other code shows the server's message.
 * onFeekback is a second result path that picks a toast from an error code and a status code.
 */
package com.brivatia.sunlogin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.entity.CustomXml2Map;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.system.FeedbackManager;
import com.brivatia.sunlogin.util.CallServer;
import com.brivatia.sunlogin.util.HttpListener;
import com.brivatia.sunlogin.util.SSLContextUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * 意见反馈
 */
public class AdviceFeekBackUI extends FragmentUI implements View.OnClickListener, TextWatcher,
        FeedbackManager.OnFeedbackListener {

    private Button mTitleRight;
    private EditText mAdviceEdit;
    private EditText mEt_contact_way;
    private Button mBtn_commit;
    private View mView;
    private FeedbackManager mFeedbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the cached view, so the fields and
        // their listeners are set up once.
        if (null == mView) {
            mView = inflater.inflate(R.layout.advice_feekback_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        mTitleRight = (Button) mView.findViewById(R.id.g_headtitle_right_button);
        mTitleRight.setText(R.string.send);
        // The header's right button is hidden and disabled; sending goes through the commit button
        // instead.
        mTitleRight.setEnabled(false);
        mTitleRight.setVisibility(View.INVISIBLE);
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.feekback_advice);
        mAdviceEdit = (EditText) mView.findViewById(R.id.adviceEdit);
        mAdviceEdit.addTextChangedListener(this);
        mEt_contact_way = (EditText) mView.findViewById(R.id.et_contact_way);
        mBtn_commit = (Button) mView.findViewById(R.id.btn_commit);
        mBtn_commit.setOnClickListener(this);
        // Starts disabled; afterTextChanged enables it once the advice field has at least one
        // character.
        mBtn_commit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                feedback();
                break;

            default:
                break;
        }
    }

    /**
     * 意见反馈
     */
    private void feedback() {
        // The keyboard is hidden before the empty check, so it also closes when the method returns
        // early.
        hideSoftInput();
        String user = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String content = mAdviceEdit.getText().toString();
        String contact = mEt_contact_way.getText().toString();
        String model = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        Log.i("INFO", model + "," + version);
        if (TextUtils.isEmpty(content)) {
            showToast("请输入建议");
            return;
        }
        Request<String> request = NoHttp.createStringRequest("https://api.vendor.example/feedback/create");
        Map<String, String> params = new HashMap<String, String>();
        // The account is sent only when a stored account name exists.
        if (!TextUtils.isEmpty(user))
            params.put("account", user);
        params.put("content", content);
        params.put("device", model);
        params.put("osversion", version);
        // The contact is classified in a fixed order: phone number first, then email, then digits
        // only, sent as "qq". A value that matches none of these is sent with no contact field at
        // all.
        boolean isModbile = UIUtils.phoneNumberLocalValidate(contact);
        if (isModbile) {
            params.put("mobile", contact);
        } else {
            boolean isEMAil = UIUtils.checkEmail(contact);
            if (isEMAil) {
                params.put("email", contact);
            } else {
                boolean isQQ = UIUtils.isNumberOnly(contact);
                if (isQQ)
                    params.put("qq", contact);
            }
        }
        request.add(params);
        request.addHeader("User-Agent", UIUtils.getUserAgent());

        String url = request.url();
        System.out.println(url);
        // A custom socket factory is set only when the utility returns a context. The hostname
        // verifier is set in either case.
        SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();
        if (null != sslContext)
            request.setSSLSocketFactory(sslContext.getSocketFactory());
        request.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);

        CallServer.getRequestInstance().add(0, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                // The body is parsed as XML into a map of fields, and only the "code" and
                // "message" entries are read.
                Map<String, String> xmlMap = CustomXml2Map.parseImageXml(response.get(), null);
                String code = xmlMap.get("code");
                String message = xmlMap.get("message");
                if ("0".equals(code)) {
                    showToast(R.string.feedback_sended);
                    // The fragment is popped before the fields are cleared. Because mView is
                    // cached, clearing them means a later visit starts empty.
                    backFragment();
                    mAdviceEdit.setText("");
                    mEt_contact_way.setText("");
                } else {
                    showToast(message);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, true);

        // This toast is shown as soon as the request is queued, before any reply arrives.
        showToast(R.string.feedback_sending);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the advice field directly rather than s, because only that field has this watcher.
        String content = mAdviceEdit.getText().toString();
        if (content.length() > 0) {
            mBtn_commit.setEnabled(true);
        } else {
            mBtn_commit.setEnabled(false);

        }

    }

    @Override
    protected boolean onRightClick() {
        return super.onRightClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mFeedbackManager)
            mFeedbackManager.removeOnFeedbackListener(this);
    }

    @Override
    public int onFeekback(int errorCode, int statusCode, Object data) {
        // Both codes 0 means sent. errorCode 0 with a non-zero statusCode shows a server-error
        // toast and still pops the fragment. A non-zero errorCode shows the network-settings toast
        // and stays on this screen.
        if (errorCode == 0 && statusCode == 0) {
            showToast(R.string.feedback_sended);
            backFragment();
        } else if (errorCode == 0) {
            showToast(R.string.feedback_server_error);
            backFragment();
        } else {
            showToast(R.string.set_network);
        }
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

}
