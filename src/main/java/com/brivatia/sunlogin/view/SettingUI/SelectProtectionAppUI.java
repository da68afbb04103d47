/*
 * Lets the user pick installed apps to protect and saves that choice. initData builds the app list
 * on a background pool behind a loading dialog, then posts setAdapter to the main handler, which
 * seeds the adapter's selection with items already flagged as selected. On save, the local
 * selection is replaced, the package names are stored, each icon is uploaded and the full list is
 * sent to the cloud. goBack runs on either outcome of that request and hands IS_REFRESH=true back
 * to the previous fragment, and onDestroy dismisses the dialog and disposes the pending request.
 */
package com.brivatia.sunlogin.view.SettingUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.adapter.SelectAppAdapter;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.bean.CloudAppInfoBean;
import com.brivatia.sunlogin.bean.CloudAppListBean;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.SensitiveAppProtectionUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.UploadSensitiveIconUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SelectProtectionAppUI extends FragmentUI {
    private View mView;
    private RecyclerView mRvApp;
    private SelectAppAdapter mSelectAppAdapter;
    private LoadingDialog mLoadingDialog;
    /**
     * Kept so that onDestroy can dispose the upload request if the fragment is destroyed before it
     * completes.
     */
    private Disposable mAddSensitiveAppDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching mView means initView and initData, including the background list load, run once
        // per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.select_protection_app_ui, null);
            initView();
            initData();
        }
        return mView;
    }

    private void initView() {
        ((TextView) (mView.findViewById(R.id.g_headtitle_title_textview))).setText(R.string.str_select_app_title);
        mRvApp = mView.findViewById(R.id.rv_app);
        mView.findViewById(R.id.tv_right_button).setOnClickListener(v -> {
            onSaveClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        showLoadingDialog();
        // The list is built on the long-task pool, off the main thread; the result is posted back
        // only when a main handler is available.
        ThreadPoolManager.getLongPool().execute(() -> {
            List<AppInfoItem> appInfoList = SensitiveAppProtectionUtils.initAppInfoList(getActivity(), true);
            if (getMainHandler() != null) {
                getMainHandler().post(() -> setAdapter(appInfoList));
            }
        });
    }

    private void setAdapter(List<AppInfoItem> appInfoList) {
        // With a null or empty list no adapter is attached, but the loading dialog is still
        // dismissed below.
        if (appInfoList != null && appInfoList.size() > 0) {
            List<AppInfoItem> selectAppList = new ArrayList<>();
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfoItem appInfoItem = appInfoList.get(i);
                if (appInfoItem != null && appInfoItem.isSelect()) {
                    selectAppList.add(appInfoItem);
                }
            }
            // The adapter shows the whole list, while its selection list starts with only the
            // flagged items: for example, 10 apps with 3 flagged gives 10 rows and 3 preselected.
            mSelectAppAdapter = new SelectAppAdapter(getActivity(), R.layout.item_select_app, appInfoList);
            mSelectAppAdapter.getSelectAppList().addAll(selectAppList);
            mRvApp.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRvApp.setAdapter(mSelectAppAdapter);

        }
        dismissLoadingDialog();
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

    protected void onSaveClick() {
        // Save does nothing until setAdapter has attached an adapter, which happens only after a
        // non-empty load.
        if (mSelectAppAdapter != null) {
            List<AppInfoItem> selectAppInfoList = mSelectAppAdapter.getSelectAppList();
            if (selectAppInfoList != null && selectAppInfoList.size() > 0) {
                // This reuses the dialog created in initData, with its tip changed to saving.
                if (mLoadingDialog != null) {
                    mLoadingDialog.setTips(R.string.str_saving);
                    mLoadingDialog.show();
                }

                //清除上一次的保存的
                SensitiveAppProtectionUtils.clearLocalSelectAppInfoList();
                // The old selection is cleared before the update, so previously saved apps that
                // are now unselected are dropped rather than merged.
                SensitiveAppProtectionUtils.updateLocalSelectAppInfoList(selectAppInfoList);

                List<String> installPackageList = new ArrayList<>();
                List<CloudAppInfoBean> param = new ArrayList<>();
                // Null entries are skipped; each non-null entry adds one package name, one cloud
                // bean and one icon upload.
                for (int i = 0; i < selectAppInfoList.size(); i++) {
                    AppInfoItem appInfoItem = selectAppInfoList.get(i);
                    if (appInfoItem != null) {
                        installPackageList.add(appInfoItem.getInstallPackage());
                        CloudAppInfoBean bean = new CloudAppInfoBean();
                        bean.setAppName(appInfoItem.getAppName());
                        bean.setInstallPackage(appInfoItem.getInstallPackage());
                        param.add(bean);
                        //将图标上传到云端
                        UploadSensitiveIconUtils.uploadAppIcon(getActivity(), appInfoItem, bean);
                    }
                }
                //保存到本地
                SPUtils.putObject("KEY_SAVE_SENSITIVE_APP", installPackageList, getActivity());
                //将保存的应用列表上传到云端服务
                CloudAppListBean cloudAppListBean = new CloudAppListBean();
                // The bean list built in the loop becomes the body of the cloud request,
                // serialized with Gson.
                cloudAppListBean.setApps(param);
                // Success and failure both call goBack, so the screen closes whatever the network
                // result, and the local save made above is kept either way.
                mAddSensitiveAppDisposable = RequestServiceUtils.addSensitiveApp(new Gson().toJson(cloudAppListBean))
                        .compose(Subscribe.switchSchedulers())
                        .subscribe(s -> goBack(), throwable -> goBack());
                // Records the save as an analytics event with fixed category, name and label
                // strings.
                StatisticUtil.sendSensorEvent("\u8bbe\u7f6e_\u654f\u611f\u5e94\u7528\u4fdd\u62a4",
                        "\u6dfb\u52a0\u654f\u611f\u5e94\u7528_\u4fdd\u5b58",
                        "\u4fdd\u5b58");
            } else {
                // With an empty selection only a toast is shown, and nothing local or remote is
                // changed.
                showToast(R.string.str_select_app);
            }
        }
    }

    private void goBack() {
        dismissLoadingDialog();
        Bundle bundle = new Bundle();
        // SensitiveAppProtectionUI.onActivityResult checks this flag to reload its list from local
        // storage and show the save-success toast.
        bundle.putBoolean("IS_REFRESH", true);
        backFragment(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Disposing stops the subscription, so goBack cannot run against a destroyed fragment.
        Subscribe.disposable(mAddSensitiveAppDisposable);
    }
}
