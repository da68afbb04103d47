/*
 * Builds the About screen once and reuses the cached view on later calls. Setup sets the header
 * title, hides the right header button and shows the app version name in the version label.
 * Tapping the URL label opens the address from a string resource in whatever activity handles it.
 * The whole check-upgrade label becomes a coloured clickable span that asks the update manager to
 * check for a new version.
 */
package com.brivatia.sunlogin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.UpdateManager;

public class AboutSettingUI extends FragmentUI {
	private TextView mTv_check_upgrade;
	private SunloginApplication mApplication;
	private View mView; 
	private boolean mIsFirstPop = true;
	private int mDialog = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (SunloginApplication) getActivity().getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mView outlives view recreation, so inflation and listener setup run only once per
		// fragment instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.aboutsetting_ui, container, false);
			initView(mView);
		}
		return mView;
	}
	
	private void initView(View view) {
		((TextView) view.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.more_about);
		((TextView) view.findViewById(R.id.g_headtitle_right_button)).setVisibility(View.INVISIBLE);
		//设置版本信息
		TextView tv = (TextView) view.findViewById(R.id.about_version_textview);
		String version = UIUtils.getAppVersionName();	
		tv.setText(getActivity().getString(R.string.VersionInfo3, version));
		//设置使用说明
		TextView tvUrl = (TextView) view.findViewById(R.id.about_url_textview);
		tvUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is read from resources at click time, and ACTION_VIEW lets the
				// system pick the handler for that Uri.
				String url = getActivity().getString(R.string.VersionInfo4);
				Uri httpUri = Uri.parse(url);
		    	Intent intent = new Intent(Intent.ACTION_VIEW, httpUri);
		    	getActivity().startActivity(intent);
			}
		});
		//检查新版本
		mTv_check_upgrade = (TextView) view.findViewById(R.id.tv_check_upgrade);
		String text = mTv_check_upgrade.getText().toString();
		SpannableString spannable = new SpannableString(text);
		// The span runs from 0 to text.length(), so the whole label is the link; a 6-character
		// label gives the range [0,6). EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out
		// of the span.
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				UpdateManager.getInstanceManager(getActivity()).checkVersion(false);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(0xff0d6ab2), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTv_check_upgrade.setText(spannable);
		// Without LinkMovementMethod the ClickableSpan never receives touches, so the label would
		// not react.
		mTv_check_upgrade.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
