/*
 * Lets the user set the host's access password. A fragment argument can make setup mandatory: the
 * back arrow is hidden, back presses only show a dialog, and a successful save moves to the main
 * screen instead of going back. A flag in default shared preferences records an earlier successful
 * save; when set, the input area is shown at once under a different title. Saving passes the
 * trimmed text to the native client, reads back host info, stores it under "HOST" in the object
 * map, and sets the flag only on success.
 */
package com.brivatia.sunlogin.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.weiget.EditTextView;
import com.brivatia.sunlogin.weiget.TextWatcherAdapter;

public class AccessPwdVerifyUI extends FragmentUI implements View.OnClickListener{
	
	private View mView;
	private EditTextView mEditTextView;
	/**
	 * Preference key whose boolean becomes true after the first successful save.
	 */
	private static final String SAVE_PASSWORD = "savePass";
	/**
	 * Argument key; a caller passes true to force the user through password setup.
	 */
	public static final String PARAM_MUST_SET = "param_must_set";
	private Button mSaveButton;
	private SharedPreferences pf;
	private View mExplainView;
	private View mSetupPwdContentView;
	/**
	 * Stays false when the argument is missing or no bundle is given.
	 */
	private boolean mIsMustSetPwd;//是否必须设置密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(PARAM_MUST_SET)) {
			mIsMustSetPwd = bundle.getBoolean(PARAM_MUST_SET, false);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.access_password_veriy_ui, container, false);
			initView();
		}
		return mView;
	}
	
	private void initView() {
		ImageButton headtitle_leftback_button = (ImageButton)mView.findViewById(R.id.g_headtitle_leftback_button);
		Button headtitle_right_button = (Button)mView.findViewById(R.id.g_headtitle_right_button);
		Button setUpBtn = (Button) mView.findViewById(R.id.setupButton);
		mSaveButton = (Button) mView.findViewById(R.id.save);
		TextView headtitle_title_textview = (TextView)mView.findViewById(R.id.g_headtitle_title_textview);
		mEditTextView = (EditTextView) mView.findViewById(R.id.accessPwdEdit);
		mExplainView = mView.findViewById(R.id.set_pwd_explain_layout);
		mSetupPwdContentView = mView.findViewById(R.id.setpwd_content);
		// In mandatory mode the back arrow is hidden, so a successful save is the only way
		// forward.
		headtitle_leftback_button.setVisibility(mIsMustSetPwd ? View.INVISIBLE:View.VISIBLE);
		headtitle_right_button.setVisibility(View.INVISIBLE);
		headtitle_title_textview.setText(R.string.access_password_title_text);
		setUpBtn.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		// Save is enabled only while the field holds at least one character; clearing it disables
		// the button again. The length here is untrimmed, so the click handler trims again.
		mEditTextView.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				String passString = mEditTextView.getText().toString();
				if (passString.length() > 0) {
					mSaveButton.setEnabled(true);
				}else {
					mSaveButton.setEnabled(false);
				}
			}
		}); 
		// pf is set here and read later by savePass; both buttons are wired up earlier in this
		// method, so it is assigned before any click can arrive.
		pf = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isSave = pf.getBoolean(SAVE_PASSWORD, false);
		if (isSave) {
			// A returning user skips the explanation and sees the input area straight away.
			setPwd();
			headtitle_title_textview.setText(R.string.access_password_title_text_1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setupButton:
			setPwd();
			break;
		case R.id.save:
			// Trimmed first, so an input of only spaces counts as empty and shows the dialog
			// instead of saving.
			String pass = mEditTextView.getText().toString().trim();
			if (TextUtils.isEmpty(pass) || !(pass.length() > 0)) {
				showDialogConfirm(R.string.accesspassword_dialogpass_isempty);
			}else {
				savePass(pass);
			}
			break;
		default:
			break;
		}
	}
	
	/**设置密码**/
	private void setPwd() {
		mSetupPwdContentView.setVisibility(View.VISIBLE);
		mExplainView.setVisibility(View.INVISIBLE);
	}
	
	private void savePass(String pass) {
		// The boolean result of the native setter decides the outcome; host info is fetched
		// whether or not it succeeded.
		boolean b = getRemoteClientJNI().setAccessPassword(pass);
		OnGetHostInfo(b, getRemoteClientJNI().getHostInfo());
		if (b) {
			// apply() writes the flag asynchronously; a failed save leaves it unchanged.
			pf.edit().putBoolean(SAVE_PASSWORD, true).apply();
		}
	}
	
	private void OnGetHostInfo(boolean success, HostInfo hostinfo) {
		if (success) {
			Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
			// Host info is placed in the object map under "HOST" only after a successful save.
			getObjectMap().put("HOST", hostinfo);
			if (mIsMustSetPwd) {
				startFragment(MainUIView.class, null, 4, true);
			}else {
				backFragment();
			}
		} else {
			UIUtils.showSingleToast(getString(R.string.set_password_error),getActivity());
		}
	}
	
    @Override
    public boolean onBackPressed() {
    	// Returning true consumes the back press, keeping the user on this screen until a password
    	// is saved.
    	if (mIsMustSetPwd) {
    		showDialogConfirm(R.string.accesspassword_dialogpass_mustset);
    		return true;
    	}
    	return super.onBackPressed();
    }

	@Override
	public void onPause() {
		super.onPause();
		// Closes the soft keyboard so it does not stay open over the next screen.
		hideSoftInput();
	}
}
