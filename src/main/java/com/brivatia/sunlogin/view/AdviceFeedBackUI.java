/*
 * Collects feedback text and an optional contact value and submits them, with the stored account
 * name, through an RxJava Flowable from RequestServiceUtils. parseData maps the XML reply to a
 * key-value map. A "code" of "0" shows a sent toast, goes back and clears both fields; any other
 * code shows the reply's "message". The commit button is enabled only while the feedback field has
 * text; the header's right button is relabelled but kept disabled and invisible.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.entity.CustomXml2Map;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.weiget.TextWatcherAdapter;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

public class AdviceFeedBackUI extends FragmentUI implements View.OnClickListener{
	
	private View mView;
	private EditText mAdviceEdit;
	private Button mBtn_commit;
	private EditText mEt_contact_way;
	private final String TAG = AdviceFeedBackUI.class.getSimpleName();
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.advice_feekback_ui, container, false);
			initView();
		}
		
		return mView;
	}

	private void initView() {
		Button headtitle_right_button = (Button)mView.findViewById(R.id.g_headtitle_right_button);
		headtitle_right_button.setText(R.string.send);
		headtitle_right_button.setEnabled(false);
		headtitle_right_button.setVisibility(View.INVISIBLE);
		TextView headtitle_title_textview = (TextView)mView.findViewById(R.id.g_headtitle_title_textview);
		headtitle_title_textview.setText(R.string.feekback_advice);
		mAdviceEdit = (EditText) mView.findViewById(R.id.adviceEdit);
		// The watcher may reference mBtn_commit, assigned below, because it runs only on later
		// text changes, after initView has finished.
		mAdviceEdit.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				String content = mAdviceEdit.getText().toString();
				if (content.length() > 0) {
					mBtn_commit.setEnabled(true);
				}else {
					mBtn_commit.setEnabled(false);
				}
			}
		});
		mEt_contact_way = (EditText) mView.findViewById(R.id.et_contact_way);
		mBtn_commit = (Button) mView.findViewById(R.id.btn_commit);
		mBtn_commit.setOnClickListener(this);
		// Starts disabled because the feedback field is empty when the view is first built.
		mBtn_commit.setEnabled(false);
	}

	@Override
	protected boolean onRightClick() {
		return super.onRightClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			feedback();
			break;
		default:
			break;
		}
	}
	
	private void feedback(){
		hideSoftInput();
		// The account name comes from config and is sent alongside the feedback and contact text.
		String username = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
		String feedback = mAdviceEdit.getText().toString();
		String email = mEt_contact_way.getText().toString();
		// Empty feedback only shows a tip and nothing is sent; the contact field may be empty.
		if (TextUtils.isEmpty(feedback)) {
			showToast(R.string.feedback_content_tip);
		} else {
			SubscribeUtils.subscribe(parseData(RequestServiceUtils.sendFeedBack(username, feedback, email)), new Consumer<Map<String, String>>() {
				@Override
				public void accept(Map<String, String> resultMap) throws Exception {
					String msg_code = resultMap.get("code");
					String msg_detail = resultMap.get("message");
					// Comparing from the literal means a reply with no "code" key falls to the
					// else branch instead of throwing.
					if ("0".equals(msg_code)) {
						showToast(R.string.feedback_sended);
						backFragment();
						mAdviceEdit.setText("");
						mEt_contact_way.setText("");
					}else {
						showToast(msg_detail);
					}
				}
			});
			
			// Issued as soon as subscribe returns; the success or error toast comes later from the
			// callback above.
			showToast(R.string.feedback_sending);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideSoftInput();
	}
	
	/**
	 * Maps each XML reply string through CustomXml2Map.parseImageXml, with null as the second
	 * argument, into the map whose "code" and "message" entries the caller reads.
	 */
	private Flowable<Map<String,String>> parseData(Flowable<String> sourceData) {
		return sourceData.map(new Function<String, Map<String, String>>() {
			@Override
			public Map<String, String> apply(@NonNull String xmlData) throws Exception {
				return CustomXml2Map.parseImageXml(xmlData, null);
			}
		});
	}
}
