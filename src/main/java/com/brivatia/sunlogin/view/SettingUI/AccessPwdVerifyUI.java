/*
 * Lets the user enter an access password, checks its format, encrypts it with DESUtils, stores it
 * locally and passes it to the native client. A true PARAM_MUST_SET argument makes the screen
 * mandatory: the back button is hidden and the back key is intercepted. On success the screen then
 * starts MainUIView with the forwarded forbid info instead of going back to the previous fragment.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.LanguageUtils;
import com.brivatia.sunlogin.util.LogicUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.widget.EditTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AccessPwdVerifyUI extends FragmentUI implements View.OnClickListener {
    private View mView;
    private EditTextView edtAccessPsw;
    /**
     * Argument key; when it is true the user cannot leave this screen without saving a password.
     */
    public static final String PARAM_MUST_SET = "param_must_set";
    private boolean mIsMustSetPwd;
    /**
     * Read only in must-set mode and passed to MainUIView after a successful save; it may be null
     * if the key was missing.
     */
    private VersionForbidBean forbidBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(PARAM_MUST_SET))
                mIsMustSetPwd = bundle.getBoolean(PARAM_MUST_SET, false);
            // key_forbid_info is read only when must-set is already true, so the PARAM_MUST_SET
            // check has to come first.
            if (mIsMustSetPwd && bundle.containsKey("key_forbid_info"))
                forbidBean = (VersionForbidBean) bundle.getSerializable("key_forbid_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater
                    .inflate(R.layout.access_password_veriy_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView mHeadTitle = (TextView) mView
                .findViewById(R.id.g_headtitle_title_textview);
        mHeadTitle.setText(mIsMustSetPwd ? R.string.access_password_title_text : R.string.access_password_title_text_1);
        if (mIsMustSetPwd)
            mView.findViewById(R.id.g_headtitle_leftback_button).setVisibility(View.GONE);
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
        Button mSaveBtn = mView.findViewById(R.id.btn_save);
        edtAccessPsw = mView.findViewById(R.id.edt_access_psw);
        View tv_tips = mView.findViewById(R.id.tv_tips2);
        // The second tip shows only when the language is zh_CN or zh_TW.
        tv_tips.setVisibility("zh_CN".equals(LanguageUtils.getLang()) || "zh_TW".equals(LanguageUtils.getLang()) ? View.VISIBLE : View.GONE);
        mSaveBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            String accessPsw = edtAccessPsw.getText().toString().trim();
            // Input is trimmed first, so a value of only spaces counts as empty and brings up the
            // confirm dialog; input that is not empty must still pass LogicUtil.checkAccessPsw.
            if (TextUtils.isEmpty(accessPsw) || accessPsw.length() <= 0) {
                showDialogConfirm(R.string.access_password_dialogpass_isempty);
            } else {
                if (LogicUtil.checkAccessPsw(accessPsw)) {
                    savePass(accessPsw);
                } else {
                    showToast(R.string.access_psw_format);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 加密并保存访问密码
     *
     * @param savePwd 用户输入的密码
     */
    private void savePass(String savePwd) {
        // Only the encrypted value is stored, both locally and in the native client; the local
        // save happens even if setAccessPassword then returns false.
        String encryPwd = DESUtils.getInstance().encryptDES(savePwd);
        AccessPasswordUtil.putPassword(encryPwd, getActivity());
        boolean isSucess = getRemoteClientJNI().setAccessPassword(encryPwd);
        OnGetHostInfo(isSucess);
    }

    private void OnGetHostInfo(boolean isSucess) {
        if (isSucess) {
            showToast(R.string.save_success);
            // Must-set mode starts MainUIView with the third argument true and forbidBean in the
            // bundle; normal mode just goes back.
            if (mIsMustSetPwd) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_forbid_info", forbidBean);
                startFragment(MainUIView.class, bundle, true);
            } else
                backFragment();
            TruckMessageUtils.onEvent(getActivity(), "_access_password_save");
        } else
            showToast(R.string.set_password_error);
    }

    @Override
    public boolean onBackPressed() {
        // In must-set mode the back key is consumed and shows only the reminder dialog.
        if (mIsMustSetPwd) {
            showDialogConfirm(R.string.access_password_dialogpass_mustset);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the fragment pauses, including when it leaves after
        // saving.
        hideSoftInput();
    }
}
