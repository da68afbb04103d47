/*
 * Shows the app's log in a screen with the shared header, and lets the user email the log or copy
 * it to the clipboard. onCreate keeps the host activity, onCreateView inflates the layout once and
 * wires the views, and onClick handles the two action buttons. The text on screen is read from the
 * log manager once, when the view is built. Each action reads the log again when it is clicked, so
 * it can carry newer entries than the screen shows.
 */
package com.brivatia.sunlogin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;

public class LookupLogUI extends FragmentUI implements View.OnClickListener {
	private TextView mLogTextView;
	private Button mSendEmailButton;
	private Activity mActivity;
	private Button mReturnButton;
	private Button mCopyLogButton;
	private View mView;
	private String mLogcat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and wired only on the first call. Later calls return the same
		// cached view, so initView and its listener setup run once per fragment instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.lookup_log_ui, container, false);
			initView();
		}
		return mView;
	}

	private void initView() {
		mReturnButton = (Button) mView.findViewById(R.id.g_headtitle_leftback_button);
		mReturnButton.setOnClickListener(this);
		Button right_button = (Button) mView.findViewById(R.id.g_headtitle_right_button);
		right_button.setVisibility(View.INVISIBLE);
		TextView title = (TextView) mView.findViewById(R.id.g_headtitle_title_textview);
		title.setText(R.string.log);
		mCopyLogButton = (Button) mView.findViewById(R.id.copyLogButton);
		mSendEmailButton = (Button) mView.findViewById(R.id.sendEmailButton);
		mCopyLogButton.setOnClickListener(this);
		mSendEmailButton.setOnClickListener(this);
		mLogTextView = (TextView) mView.findViewById(R.id.logText);
		// Kept as a snapshot: the text view is not refreshed when more log data arrives later.
		mLogcat = getLogManager().getLogData();
		mLogTextView.setText(mLogcat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sendEmailButton:
				try {
					// ACTION_SENDTO with a bare mailto: URI reaches only apps that handle mailto.
					// The log is the body and the subject is empty. If no such app is installed,
					// startActivity throws ActivityNotFoundException and a short toast is shown
					// instead.
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setData(Uri.parse("mailto:"));
					i.putExtra(Intent.EXTRA_SUBJECT, "");
					i.putExtra(Intent.EXTRA_TEXT, getLogManager().getLogData());
					mActivity.startActivity(i);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mActivity, R.string.NoEmail, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.copyLogButton:
				ClipboardManager cbm = (ClipboardManager) mActivity
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				cbm.setText(getLogManager().getLogData());
				Toast.makeText(mActivity, R.string.CopySuccess, Toast.LENGTH_SHORT).show();
				break;
		}

	}
}
