/*
 * Lets the user set the access password, optionally as a mandatory step chosen by the arguments.
 * In that mode the return button is hidden and back presses are swallowed with a dialog. The
 * explanation shows until the setup button, or an earlier successful save recorded in preferences,
 * reveals the entry area. Save registers this fragment as a host-info listener on the shared JNI
 * client and calls setAccessPassword. The OnGetHostInfo callback then finishes the flow, and the
 * listener is dropped again in onPause.
 */
package com.brivatia.sunlogin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.view.EditTextView;

public class AccessPwdVeriyUI extends FragmentUI implements View.OnClickListener,RemoteClientJNI.OnGetHostInfoListener {
	
	public static final String ISFROMACCESSPWDUI = "isFromAccessPwdUI";
	public static final String PARAM_MUST_SET = "param_must_set";
	
	private RemoteClientJNI mManager;
	private boolean mIsMustSetPwd;
	private Button mSetupButton;
	private Button mReturnButton;
	private EditTextView mEditTextView;
	private View mView;
	private Button mSaveButton;
	private View mExplainView;
	private View mSetupPwdContentView;
	private boolean isSaved;
	private SharedPreferences pf;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SunloginApplication application = (SunloginApplication) getActivity().getApplication();
		mManager = application.getRemoteClientJNI();
		Bundle bundle = getArguments();
		// With no arguments or no key, mIsMustSetPwd stays false and the screen behaves as
		// optional.
		if (bundle != null && bundle.containsKey(PARAM_MUST_SET)) {
			mIsMustSetPwd = bundle.getBoolean(PARAM_MUST_SET, false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is cached, so initView runs once and later calls return the same hierarchy.
		if (mView == null) {
			mView = inflater.inflate(R.layout.access_password_veriy_ui,container, false);
			initView();
		}
		return mView;
	}

	private void initView() {
		mReturnButton = (Button) mView.findViewById(R.id.g_headtitle_leftback_button);
		if (mIsMustSetPwd) {
			mReturnButton.setVisibility(View.INVISIBLE);
		} else {
			mReturnButton.setVisibility(View.VISIBLE);
		}
		Button right = (Button) mView.findViewById(R.id.g_headtitle_right_button);
		right.setVisibility(View.INVISIBLE);
		TextView title = (TextView) mView.findViewById(R.id.g_headtitle_title_textview);
		title.setText(R.string.access_password_title_text);
		mSetupButton = (Button) mView.findViewById(R.id.setupButton);
		mSetupButton.setOnClickListener(this);
		mExplainView = mView.findViewById(R.id.set_pwd_explain_layout);
		mSetupPwdContentView = mView.findViewById(R.id.setpwd_content);
		mSaveButton = (Button) mView.findViewById(R.id.save);
		mSaveButton.setOnClickListener(this);
		
		mEditTextView = (EditTextView) mView.findViewById(R.id.accessPwdEdit);
		mEditTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The check uses the untrimmed text, so "  " enables Save; onClick then trims it
				// to "" and shows the empty-password dialog.
				if (mEditTextView.getText().toString().length()>0) {
					mSaveButton.setEnabled(true);
				} else {
					mSaveButton.setEnabled(false);
				}
			}
		});
		pf = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// "savePass" is written only by savePass after setAccessPassword returns true; when set,
		// the entry area shows at once with the alternate title.
		isSaved = pf.getBoolean("savePass", false);
		if (isSaved) {
			setPwd();
			title.setText(R.string.access_password_title_text_1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setupButton:
			setPwd();
			break;
		case R.id.save:
			String pwd = mEditTextView.getText().toString().trim();
			if (pwd.length()>0) {
				savePass(pwd);
			}else{
				showDialogConfirm(R.string.accesspassword_dialogpass_isempty);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * INVISIBLE hides the explanation but keeps its layout space, so the surrounding layout does
	 * not shift.
	 */
	private void setPwd() {		
		mSetupPwdContentView.setVisibility(View.VISIBLE);
		mExplainView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void OnGetHostInfo(boolean isSet, HostInfo hostInfo) {
		Log.i("OnGetHostInfo", isSet+"--------------"+hostInfo.getCode());
		// When isSet is false nothing happens and the user stays on this screen.
		if (isSet) {
			Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
			// The host info is shared with other fragments through the object map under "HOST".
			getObjectMap().put("HOST", hostInfo);
			if (mIsMustSetPwd) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(ISFROMACCESSPWDUI, true);
				// The boolean extra tells the started screen that it was reached from this
				// password step.
				startFragment(MainActivity.class, bundle, 4, true);
			} else {
				backFragment();
			}
		}
	}
	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press, so a mandatory password cannot be skipped this
		// way.
		if (mIsMustSetPwd) {
			showDialogConfirm(R.string.accesspassword_dialogpass_mustset);
			return true;
		}else{
			return super.onBackPressed();
		}
	}
	private void savePass(String pass){
		// The listener is attached before the call so that a callback triggered by
		// setAccessPassword reaches this fragment. The preference flag depends only on the call's
		// return value, not on the later isSet result.
		mManager.addOnGetHostInfoListener(this);
		if (mManager.setAccessPassword(pass)) {
			pf.edit().putBoolean("savePass", true).commit();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in savePass, so callbacks after pausing are not
		// delivered here; the soft keyboard is also hidden.
		mManager.removeOnGetHostInfoListener(this);
		hideSoftInput();
	}
}
