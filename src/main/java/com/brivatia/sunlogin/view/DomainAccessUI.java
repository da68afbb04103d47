/*
 * Shows a web page for sharing remote access to this host. The URL carries the host's remote id
 * and is passed through WebViewUtils.loginUrl with the stored account name and password. The page
 * reports back through a WebViewCallBack that posts to mHandler: the open code reloads the page,
 * the close code leaves the fragment, and a service failure shows a toast. The view reuses the
 * help layout and is inflated once.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.HandleWebChrome;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.bean.WebViewCallBack;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.WebViewUtils;

public class DomainAccessUI extends FragmentUI {
	private View mView;
	private WebView mWebView;
	/**
	 * Message codes that mHandler handles; messages arrive through the WebViewCallBack created in
	 * initView.
	 */
	public static final int OPEN_DOMAIN_ACCESS = 100211;
	public static final int CLOSE_DOMAIN_ACCESS = 100212;
	public static final int SERVICE_FAIL = 1005;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			// Inflated with no parent, so the layout's root layout params are not applied; the
			// result is cached in mView.
			mView = View.inflate(getActivity(), R.layout.fragment_help, null);
			initView();
		}
		return mView;
	}

	private void initView() {
		mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
		TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
		title.setText(R.string.domian_access);
		mWebView = mView.findViewById(R.id.wv_help);
		// mHandler is a field initializer and is already set when the fragment is constructed, so
		// the callback receives a non-null handler here.
		WebViewUtils.loadSetting(getActivity(), mWebView, new WebViewCallBack(mHandler));
		ImageView loading = mView.findViewById(R.id.loading);
		// The remote id is read from the native client's host info once, when the view is first
		// built.
		String remoteId = getRemoteClientJNI().getHostInfo().getRemoteId();
		mWebView.setWebViewClient(new HandleWebView(loading, getActivity()));
		mWebView.setWebChromeClient(new HandleWebChrome());
		String url = "https://console.example/mobileconsole/remote/share?remoteid="+remoteId;
		// The account name and password are combined into the final URL before loading.
		url = WebViewUtils.loginUrl(url, getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME), getConfig().GetAccountInfo(Config.ACCOUNTFIELD.PSWD));
		mWebView.loadUrl(url);
	}
	
	private void domainOperation(boolean isLogin){
		if (isLogin){
			mWebView.reload();
		}else {
			backFragment();
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_DOMAIN_ACCESS:
				domainOperation(true);
				break;
			case CLOSE_DOMAIN_ACCESS:
				domainOperation(false);
				break;
			case SERVICE_FAIL:
				showToast(R.string.connect_server_failed);
				break;
			default:
				break;
			}
		}
	};
}
