/*
 * Shows a fixed help page in a WebView with a loading indicator, under a header titled help with
 * the right button hidden; the view is inflated once and reused.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.WebViewUtils;

public class HelpFragment extends FragmentUI {
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = View.inflate(getActivity(), R.layout.fragment_help, null);
			initView();
		}
		return mView;
	}

	private void initView() {
		TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
		title.setText(R.string.help);
		mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
		ImageView loading = mView.findViewById(R.id.loading);
		WebView wv_help = mView.findViewById(R.id.wv_help);
		// This two-argument overload sets up the WebView without the handler callback that the
		// domain access screen passes.
		WebViewUtils.loadSetting(getActivity(), wv_help);
		wv_help.setWebViewClient(new HandleWebView(loading, getActivity()));
		// A plain WebChromeClient provides default handling only.
		wv_help.setWebChromeClient(new WebChromeClient());
		// Loaded only during the first inflation, because later calls return the cached view.
		wv_help.loadUrl("http://links.example/bsWZJr");
	}
}
