/*
 * Help screen that loads a fixed help page into a WebView configured by WebViewUitls, sets the
 * header title and hides the header's right button.
 */
package com.brivatia.sunlogin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.WebViewUitls;

public class HelpFragment extends FragmentUI {

    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent on every onCreateView call and is not cached, so
        // each new view loads the page again.
        mView = View.inflate(getActivity(), R.layout.fragment_help, null);
        initView();
        return mView;
    }

    private void initView() {
        final WebView wv_help = (WebView) mView.findViewById(R.id.wv_help);
        WebViewUitls.loadSetting(wv_help);
        // Both clients are attached before loadUrl, so they handle the first page load too.
        wv_help.setWebViewClient(new WebViewUitls.HandleWebView());
        wv_help.setWebChromeClient(new WebViewUitls.HandleWebChrome());
        wv_help.loadUrl("http://help.vendor.example/client/help");

        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.help);
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);

    }
}
