/*
 * Web page fragment that inflates the shared web view layout once and hands its title, right
 * button, loading image and WebView to BaseWebViewUI. It hides the nav bar when the hide-title
 * argument is set. A KeyBoardHeightProvider created in initView has its height restored on pause
 * and is destroyed along with the fragment.
 */
package com.brivatia.sunlogin.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KeyBoardHeightProvider;

public class BaseWebViewUIEx extends BaseWebViewUI {
    private WebView mWebView;
    private ImageView ivLoading;
    private KeyBoardHeightProvider keyBoardProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView is cached, so inflation and initView run only the first time, and the WebView
        // keeps its page when the view is requested again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ui_base_webview, container, false);
            initView();
        }
        return mView;
    }

    protected void initView() {
        keyBoardProvider = new KeyBoardHeightProvider(getActivity());
        keyBoardProvider.init();
        TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
        // Starts out empty. setTitleTextView then shows the argument title, if there is one.
        title.setText("");
        Button right = mView.findViewById(R.id.g_headtitle_right_button);
        ivLoading = mView.findViewById(R.id.iv_loading);
        mWebView = mView.findViewById(R.id.webView);
        View nav = mView.findViewById(R.id.rel_nav_bar);
        // isHideTitle was already read from the arguments in onCreate, which runs before
        // onCreateView.
        if (isHideTitle) {
            nav.setVisibility(View.GONE);
        }
        setTitleTextView(title);
        setRightView(right);
        // Runs last, after the title and right views are in place, and starts loading the URL.
        setWebView();
    }

    @Override
    protected void handleViewTitle(String title) {
        super.handleViewTitle(title);
    }

    private void setWebView() {
        setWebView(mWebView, ivLoading);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover pause and destroy when onCreateView never ran.
        if (keyBoardProvider != null) {
            keyBoardProvider.restoreHeight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyBoardProvider != null) {
            keyBoardProvider.destroy();
        }
    }
}
