/*
 * Shows the protected-app list, the current protection strategy name, and two tips prompting the
 * user to turn on accessibility and notifications. The list first comes from the locally saved
 * selection, or, when that is empty, from an app list built on a background pool. Swiping a row
 * offers a cancel-protection item, which deletes the app from the cloud and then, on success or
 * failure, removes it from the adapter and local store. Adding apps opens SelectProtectionAppUI;
 * its IS_REFRESH result makes onActivityResult reload the list from local storage, and each
 * onResume recomputes whether the two tips are visible.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.adapter.SensitiveAppListAdapter;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.ProtectionTypeDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuCreator;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuItem;
import com.brivatia.sunlogin.widget.swipemenulistview.SwipeMenuListView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SensitiveAppProtectionUI extends FragmentUI implements View.OnClickListener {
    private View mView;
    private TextView mTvProtectionType;
    private TextView mTvAncillaryTip;
    private TextView mTvNotificationTip;
    private SwipeMenuListView mListViewApp;
    private SensitiveAppListAdapter sensitiveAppListAdapter;
    private LoadingDialog mLoadingDialog;
    private ProtectionTypeDialog mProtectionTypeDialog;
    /**
     * Holds only the most recent delete request, while every request is also added to the
     * composite below; onDestroy disposes both.
     */
    private Disposable mDeleteSensitiveAppDisposable;
    private final CompositeDisposable mDeleteSensitiveAppDisposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.sensitive_app_pro_ui, null);
            initView();
            initData();
        }
        return mView;
    }

    private void initView() {
        ((TextView) (mView.findViewById(R.id.g_headtitle_title_textview))).setText(R.string.str_sensitive_app_title);
        mTvProtectionType = mView.findViewById(R.id.tv_protection_type);
        // The strategy name is read here at build time and read again after the protection-type
        // dialog reports a choice.
        mTvProtectionType.setText(SensitiveAppProtectionUtils.getProtectionStrategyName(getActivity()));
        mListViewApp = mView.findViewById(R.id.lv_app);
        mTvAncillaryTip = mView.findViewById(R.id.tv_ancillary_tip);
        initAncillaryServicesTip();

        mTvNotificationTip = mView.findViewById(R.id.tv_notification_tip);
        initNotificationTip();

        mView.findViewById(R.id.ll_protection).setOnClickListener(this);
        mView.findViewById(R.id.ll_add_sensitive_app).setOnClickListener(this);
        mTvAncillaryTip.setOnClickListener(this);
        mTvNotificationTip.setOnClickListener(this);
    }

    /**
     * Colours the first occurrence of the shared open-tag text red inside the accessibility tip.
     * For example, a tag of length 2 found at index 5 gives a span over 5..7; INCLUSIVE_EXCLUSIVE
     * means text inserted at the start joins the span and text inserted at the end does not.
     */
    private void initAncillaryServicesTip() {
        String ancillaryServiceTip = getString(R.string.str_open_ancillary_services);
        String tag = getString(R.string.str_open_tag);
        int tagStart = ancillaryServiceTip.indexOf(tag);
        int tagEnd = tagStart + tag.length();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(ancillaryServiceTip);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.g_normal_red));
        spBuilder.setSpan(foregroundColorSpan, tagStart, tagEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvAncillaryTip.setText(spBuilder);
    }


    /**
     * Uses the same open tag and span technique as initAncillaryServicesTip, applied to the
     * notification tip.
     */
    private void initNotificationTip() {
        String notificationTip = getString(R.string.str_open_notification);
        String tag = getString(R.string.str_open_tag);
        int tagStart = notificationTip.indexOf(tag);
        int tagEnd = tagStart + tag.length();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(notificationTip);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.g_normal_red));
        spBuilder.setSpan(foregroundColorSpan, tagStart, tagEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvNotificationTip.setText(spBuilder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle resultBundle) {
        super.onActivityResult(requestCode, resultCode, resultBundle);
        // Without the IS_REFRESH flag, which SelectProtectionAppUI sets in goBack, the result is
        // ignored.
        if (resultBundle != null && resultBundle.getBoolean("IS_REFRESH")) {
            List<AppInfoItem> localSelectAppInfoList = SensitiveAppProtectionUtils.getLocalSelectAppInfoList();
            // An empty local list or a missing adapter leaves the rows unchanged, but the success
            // toast is still shown.
            if (localSelectAppInfoList != null && localSelectAppInfoList.size() > 0) {
                if (sensitiveAppListAdapter != null) {
                    sensitiveAppListAdapter.setDataAndRefresh(localSelectAppInfoList);
                }
            }
            showToast(R.string.save_success);
        }
    }

    private void initData() {
        List<AppInfoItem> localSelectAppInfoList = SensitiveAppProtectionUtils.getLocalSelectAppInfoList();
        // A saved selection is shown immediately with no dialog; only an empty one triggers the
        // background build, so mLoadingDialog exists only on that path.
        if (localSelectAppInfoList != null && localSelectAppInfoList.size() > 0) {
            setAdapter(localSelectAppInfoList);
        } else {
            showLoadingDialog();
            ThreadPoolManager.getLongPool().execute(() -> {
                // This calls the one-argument initAppInfoList, unlike the two-argument call in
                // SelectProtectionAppUI.
                List<AppInfoItem> appInfoList = SensitiveAppProtectionUtils.initAppInfoList(getActivity());
                if (getMainHandler() != null) {
                    getMainHandler().post(() -> setAdapter(appInfoList));
                }
            });
        }
    }

    private void setAdapter(List<AppInfoItem> appInfoList) {
        sensitiveAppListAdapter = new SensitiveAppListAdapter(appInfoList, getActivity());
        // Each row gets one swipe item, 80 dp wide, with a white title of size 14 on the normal
        // button background colour.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
            openItem.setTitle(getString(R.string.str_cancel_protect));
            openItem.setTitleColor(Color.WHITE);
            openItem.setTitleSize(14);
            openItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.normal_btn_bg_color)));
            openItem.setWidth(DisplayUtils.dp2px(80.0F));
            menu.addMenuItem(openItem);
        };
        mListViewApp.setMenuCreator(creator);
        mListViewApp.setAdapter(sensitiveAppListAdapter);
        // The index argument is unused because the menu holds a single item.
        mListViewApp.setOnMenuItemClickListener((position, menu, index) -> {
            if (sensitiveAppListAdapter != null) {
                // The deleting dialog appears only if initData created one; after a direct local
                // load it is null and the delete runs without a dialog.
                if (mLoadingDialog != null) {
                    mLoadingDialog.setTips(R.string.str_deleting);
                    mLoadingDialog.show();
                }
                AppInfoItem appInfoItem = sensitiveAppListAdapter.getItem(position);
                // Rows without a package name send no request.
                if (appInfoItem != null && !TextUtils.isEmpty(appInfoItem.getInstallPackage())) {
                    //从云端删除应用
                    deleteCloudSensitiveApp(appInfoItem.getInstallPackage());
                    StatisticUtil.sendSensorEvent("\u8bbe\u7f6e_\u654f\u611f\u5e94\u7528\u4fdd\u62a4",
                            "\u6dfb\u52a0\u654f\u611f\u5e94\u7528_\u53d6\u6d88\u4fdd\u62a4",
                            "\u53d6\u6d88\u4fdd\u62a4");
                }
            }
            return false;
        });
        // After a direct local load no dialog is showing, and this call does nothing.
        dismissLoadingDialog();
    }

    /**
     * 是否已开启无障碍服务
     */
    private boolean isAccessibilityEnabled() {
        return AccessibilityServiceUtils.isAccessibilitySettingsOn(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTvAncillaryTip != null) {
            // Each tip is visible only while its feature is off, and is rechecked on every resume
            // so that a return from the settings pages updates it.
            mTvAncillaryTip.setVisibility(isAccessibilityEnabled() ? View.GONE : View.VISIBLE);
        }
        if (mTvNotificationTip != null) {
            mTvNotificationTip.setVisibility(NotificationManagerUtils.isNotificationEnabled(getActivity()) ? View.GONE : View.VISIBLE);
        }
    }

    private void deleteLocalSensitiveApp(String packageName) {
        // Local removal runs on both outcomes of the cloud delete, so the row and the stored
        // selection are dropped even when the request fails.
        sensitiveAppListAdapter.removeAppInfoItem(packageName);
        SensitiveAppProtectionUtils.removeSelectAppInfoList(getActivity(), packageName);
        dismissLoadingDialog();
    }

    private void deleteCloudSensitiveApp(String packageName) {
        mDeleteSensitiveAppDisposable = RequestServiceUtils.deleteSensitiveApp(packageName)
                .compose(Subscribe.switchSchedulers())
                .subscribe(s -> deleteLocalSensitiveApp(packageName), throwable -> deleteLocalSensitiveApp(packageName));
        // Adding each request to the composite lets onDestroy cancel all pending deletes, not only
        // the latest one.
        mDeleteSensitiveAppDisposables.add(mDeleteSensitiveAppDisposable);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_protection) {
            // The dialog is created once and reused; its choose listener is set again on each
            // click and refreshes the strategy label after a choice.
            if (mProtectionTypeDialog == null) {
                mProtectionTypeDialog = new ProtectionTypeDialog(getActivity());
            }
            mProtectionTypeDialog.setOnChooseListener(() -> {
                if (mTvProtectionType != null) {
                    mTvProtectionType.setText(SensitiveAppProtectionUtils.getProtectionStrategyName(getActivity()));
                }
            });
            if (!mProtectionTypeDialog.isShowing()) {
                mProtectionTypeDialog.show();
            }
        } else if (v.getId() == R.id.ll_add_sensitive_app) {
            // The new screen's result comes back through onActivityResult, which reloads the list
            // when IS_REFRESH is set.
            startFragment(SelectProtectionAppUI.class, null);
            StatisticUtil.sendSensorEvent("\u8bbe\u7f6e_\u654f\u611f\u5e94\u7528\u4fdd\u62a4",
                    "\u6dfb\u52a0\u654f\u611f\u5e94\u7528",
                    "\u6dfb\u52a0\u654f\u611f\u5e94\u7528");
        } else if (v.getId() == R.id.tv_ancillary_tip) {
            startFragment(AncillaryServiceSettingsUI.class, null);
        } else if (v.getId() == R.id.tv_notification_tip) {
            NotificationManagerUtils.openNotificationSettings(getActivity());
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTips(R.string.str_loading);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    private void dismissProtectionTypeDialog() {
        if (mProtectionTypeDialog != null && mProtectionTypeDialog.isShowing()) {
            mProtectionTypeDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and the pending delete requests are disposed so no callback touches
        // the destroyed fragment.
        dismissLoadingDialog();
        dismissProtectionTypeDialog();
        Subscribe.disposable(mDeleteSensitiveAppDisposable);
        // Clearing the composite disposes every delete request it holds, so no
        // deleteLocalSensitiveApp callback runs after destruction.
        mDeleteSensitiveAppDisposables.clear();
    }
}
