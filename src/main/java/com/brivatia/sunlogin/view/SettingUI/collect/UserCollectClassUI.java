/*
 * Category menu for the user-information collection pages. Tapping either entry opens
 * UserCollectShowUI, passing the chosen category as an int under UserCollectShowUI.CATEGORY.
 */
package com.brivatia.sunlogin.view.SettingUI.collect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * @description: 用户信息收集（分类列表界面）
 */
public class UserCollectClassUI extends FragmentUI implements View.OnClickListener {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so listeners are attached only on the first
        // onCreateView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_user_collect_class, container, false);
            initView();
        }
        return mView;
    }

    public void initView() {
        TextView textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(getString(R.string.user_collect_title));
        mView.findViewById(R.id.tv_user_netInfo).setOnClickListener(this);
        mView.findViewById(R.id.tv_user_deviceInfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two entries have this listener. The device entry maps to CATEGORY_DEVICE, and
        // any other id maps to CATEGORY_PERSONAL.
        int category = v.getId() == R.id.tv_user_deviceInfo ? UserCollectShowUI.CATEGORY_DEVICE : UserCollectShowUI.CATEGORY_PERSONAL;
        Bundle bundle = new Bundle();
        bundle.putInt(UserCollectShowUI.CATEGORY, category);
        startFragment(UserCollectShowUI.class, bundle);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
