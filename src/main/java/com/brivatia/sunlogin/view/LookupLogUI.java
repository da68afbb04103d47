/*
 * Displays the current log text and offers copying it to the clipboard or sending it by email;
 * each button reads the log data again at click time. On API 23 and above, building the view asks
 * for WRITE_EXTERNAL_STORAGE through AndPermission; denial leaves the screen and a grant calls
 * getApplication().getLogManager().
 */
package com.brivatia.sunlogin.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class LookupLogUI extends FragmentUI implements View.OnClickListener{

	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.lookup_log_ui, container, false);
			initView();
		}
		return mView;
	}
	
	private void initView() {
		Button headtitle_right_button = (Button)mView.findViewById(R.id.g_headtitle_right_button);
		Button copy_button = (Button)mView.findViewById(R.id.copyLogButton);
		Button sendemail_button = (Button)mView.findViewById(R.id.sendEmailButton);
		TextView headtitle_title_textview = (TextView)mView.findViewById(R.id.g_headtitle_title_textview);
		TextView log_textview = (TextView)mView.findViewById(R.id.logText);
		// A snapshot taken when the view is built; the text view is not refreshed later, while
		// both buttons fetch fresh data.
		String logText = getLogManager().getLogData();
		headtitle_right_button.setVisibility(View.INVISIBLE);
		headtitle_title_textview.setText(R.string.log);
		copy_button.setOnClickListener(this);
		sendemail_button.setOnClickListener(this);
		log_textview.setText(logText);
		requestPermission();
	}
	
	private void requestPermission() {
		// Runtime permissions exist only from API 23; earlier versions grant manifest permissions
		// at install time, so no request is made.
		if (Build.VERSION.SDK_INT >= 23) {
			AndPermission.with(getActivity())
			.requestCode(110)
			.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.callback(
					new PermissionListener() {
						@Override
						public void onSucceed(int requestCode,@NonNull List<String> grantPermissions) {
							getApplication().getLogManager();
						}

						@Override
						public void onFailed(int requestCode,@NonNull List<String> deniedPermissions) {
							// A denied permission pops this fragment, so the log screen closes.
							backFragment();
						}
					}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copyLogButton:
			// Log data is fetched again at click time, so entries written after the view was built
			// are included.
			LogManageUtils.CopyClip(getLogManager().getLogData(),getActivity());
			break;
		case R.id.sendEmailButton:
			LogManageUtils.SendEmail(getLogManager().getLogData(),getActivity());
			break;
		default:
			break;
		}
	}
	
}
