/*
 * Shows a guide screen built on the shared header layout. The back button uses this fragment as
 * its click listener, the right header button is hidden and the title is set to the guide text.
 * The layout is inflated once and reused on later onCreateView calls.
 */
package com.brivatia.sunlogin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;

public class NewBieGuideUI extends FragmentUI implements View.OnClickListener {
	private View mView;
	private Button mReturnButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.newbie_guide_ui, container, false);
			initView();
		}
		return mView;
	}

	private void initView() {
		mReturnButton = mView.findViewById(R.id.g_headtitle_leftback_button);
		mReturnButton.setOnClickListener(this);
		Button right_button = mView.findViewById(R.id.g_headtitle_right_button);
		// INVISIBLE, unlike GONE, keeps the button's space in the header layout.
		right_button.setVisibility(View.INVISIBLE);
		TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
		title.setText(R.string.newbie_text);
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}
}
