/*
 * Shows the splash layout, then opens LoginUI through startFragment 1500 ms after the view is
 * created.
 */
package com.brivatia.sunlogin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;

public class SplashUI extends FragmentUI {

	private View mView;
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.ui_splash, null);
		initView();
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending callback, so the delayed switch to LoginUI never runs
		// after the view is torn down.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initView() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startFragment(LoginUI.class, null, true);
			}
		}, 1500);
	}
}
