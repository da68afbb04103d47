/*
 * Builds the About screen: the first view creation inflates the layout, sets the header title,
 * shows the app version, makes the URL text open a link taken from a string resource, and turns
 * the whole upgrade-check label into a clickable coloured link. Later calls return the cached
 * view, so listeners and spans are attached only once. The upgrade link starts a version check
 * only when a network is active and the click is not judged a fast repeat.
 */
package com.brivatia.sunlogin.view;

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
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.UpdateManager;

public class AboutSettingUI extends FragmentUI{
	
    /**
     * Cached root view, kept across onCreateView calls so that initView runs only for the first
     * inflation.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reusing mView avoids inflating again and binding listeners a second time when the
		// fragment's view is recreated.
		if (mView == null) {
			mView = inflater.inflate(R.layout.aboutsetting_ui, container, false);
			initView(mView);
		}
		return mView;
	}
	
	private void initView(View rootView) {
		TextView headtitle_title_textview = (TextView)rootView.findViewById(R.id.g_headtitle_title_textview);
		headtitle_title_textview.setText(R.string.more_about);
		TextView headtitle_right_button = (TextView)rootView.findViewById(R.id.g_headtitle_right_button);
		// INVISIBLE rather than GONE keeps the button's space, so the header title stays where the
		// layout places it.
		headtitle_right_button.setVisibility(View.INVISIBLE);
		TextView aboutVersionTextView = (TextView)rootView.findViewById(R.id.about_version_textview);
		String version = UIUtils.getAppVersionName(getActivity());
		// VersionInfo3 is a format string and the version name is passed as its argument.
		aboutVersionTextView.setText(getActivity().getString(R.string.VersionInfo3,version));
		TextView aboutUrlTextView = (TextView)rootView.findViewById(R.id.about_url_textview);
		aboutUrlTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.redirectURL(getString(R.string.VersionInfo4), getActivity());
			}
		});
		
		TextView mTv_check_upgrade = (TextView) rootView.findViewById(R.id.tv_check_upgrade);
		// The span range 0..text.length() covers the whole label, so any tap on it triggers the
		// click handler.
		String text = mTv_check_upgrade.getText().toString();
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	// The network check comes first; with no active network only a toast asking to set
            	// up the network appears and no version check runs.
            	if (NetWorkUtil.hasActiveNet(getActivity())) {
            		// When isFastClick reports a rapid repeat the tap is ignored, so a double tap
            		// starts at most one check.
            		if (!UIUtils.isFastClick()) {
            			UpdateManager.getInstanceManager(getActivity()).checkVersion(getActivity(), false);
					}
				} else {
					showToast(R.string.set_network);
				}
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(0xFF0D6AB2), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTv_check_upgrade.setText(spannable);
		// Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, and
		// the label would not respond.
		mTv_check_upgrade.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
