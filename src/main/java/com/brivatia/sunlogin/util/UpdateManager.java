package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.CheckVersionBean;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.nohttp.CallServer;
import com.brivatia.sunlogin.nohttp.SSLContextUtil;
import com.brivatia.sunlogin.service.R;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import io.reactivex.functions.Consumer;

import java.io.File;

import javax.net.ssl.SSLContext;

public class UpdateManager {


    private final static String APP_NAME = "SunloginService.apk";
    private static final String APP_PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String AUTO_DOWNLOAD = "0";
    private static Activity mActivity;
    private static UpdateManager mUpdateManager;
    private final String TAG = UpdateManager.class.getSimpleName();
    private String mDownLoadURL = "";
    private ProgressDialog mProgressDialog;
    private OnForceUpdateListener forceUpdateListener;

    private CustomDialog updateCustomDialog;
    private ConfirmDialog mCheckDialog;
    private ConfirmDialog dialog;
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, final Exception exception) {
            Toast.makeText(mActivity, R.string.app_up_error, Toast.LENGTH_SHORT).show();
            if("1".equals(AUTO_DOWNLOAD)) {
                ConfirmDialog DownloadErr = new ConfirmDialog(mActivity);
                DownloadErr.setTitleText(mActivity.getString(R.string.g_dialog_title));
                DownloadErr.setMessageText(mActivity.getString(R.string.download_error));
                DownloadErr.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        release();
                        SunloginApplication context = (SunloginApplication) mActivity.getApplication();
                        context.exit();
                    }
                });
                DownloadErr.show();
            }
            if (mCheckDialog != null && mCheckDialog.isShowing()) {
                mCheckDialog.dismiss();
            }
            if (updateCustomDialog != null && updateCustomDialog.isShowing()) {
                updateCustomDialog.dismiss();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onFinish(int what, String filePath) {
            UIUtils.installApk(mActivity, APP_PATH_ROOT + File.separator + APP_NAME);
            if (mCheckDialog != null && mCheckDialog.isShowing()) {
                mCheckDialog.dismiss();
            }
            if (updateCustomDialog != null && updateCustomDialog.isShowing()) {
                updateCustomDialog.dismiss();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            release();
        }

        @Override
        public void onCancel(int what) {

        }
    };

    private UpdateManager() {

    }

    public static UpdateManager getInstanceManager(Activity activity) {
        mActivity = activity;

        if (mUpdateManager != null) {
            return mUpdateManager;
        }
        mUpdateManager = new UpdateManager();
        return mUpdateManager;
    }

    public void setOnForceUpdateListener(OnForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
    }

    public void checkVersion(@NonNull Context context, final boolean isAutoCheck) {

        SubscribeUtils.subscribe(RequestServiceUtils.checkVersion(context), new Consumer<CheckVersionBean>() {
            @Override
            public void accept(CheckVersionBean checkVersion) throws Exception {
                //检测结果信息
                String msg = checkVersion.getMessage();
                LogUtil.i("UpdateManager", msg);
                //是否需要更新
                String isUpgrade = checkVersion.getIsupgrade();
                if ("1".equals(isUpgrade)) {
                    // 下载地址
                    mDownLoadURL = checkVersion.getDownloadurl();
                    //获取检测服务上的最新版本
                    final String newVersionName = checkVersion.getVersion();
                    // 有新版本　是否强制更新
                    String isForce = checkVersion.getIsforce();
                    if ("1".equals(isForce)) {
                        showUpdateDialog(newVersionName, true);
                    } else {
                        showUpdateDialog(newVersionName, false);
                    }
                } else {
                    if (!isAutoCheck) {
                        dialog = new ConfirmDialog(mActivity);
                        dialog.setTitleText(mActivity.getString(R.string.g_dialog_title));
                        dialog.setMessageText(mActivity.getString(R.string.more_noupgrade));
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        if (forceUpdateListener != null) {
                            forceUpdateListener.onNotForce();
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (forceUpdateListener != null) {
                    if (isAutoCheck) {
                        forceUpdateListener.onNotForce();
                    }
                }
            }
        });
    }


    private void showUpdateDialog(String newVersionName, boolean isAutoDownload) {
        // 有新版本　是否强制更新
        if (isAutoDownload) {
            if (mCheckDialog == null) {
                mCheckDialog = new ConfirmDialog(mActivity);
            }
            mCheckDialog.setTitleText(mActivity.getString(R.string.check_upgrade_tip));
            mCheckDialog.setMessageText("检测到软件有新版本" + newVersionName + "\n需升级到最新版才能继续使用");
            mCheckDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.check_upgrade_immediately), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downLoadApk();
                    showProgressDialog();
                }
            });
            if (mCheckDialog != null && !mCheckDialog.isShowing()) {
                mCheckDialog.show();
            }
        } else {
            //监听事件
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downLoadApk();
                    showProgressDialog();
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (updateCustomDialog.isShowing()) {
                        updateCustomDialog.dismiss();
                    }
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onNotForce();
                    }
                    release();
                }
            };

            if (updateCustomDialog == null) {
                updateCustomDialog = new CustomDialog(mActivity);
            }
            updateCustomDialog.setTitleText(mActivity.getString(R.string.check_upgrade_tip));

            String str = mActivity.getString(R.string.check_upgrade_up_to_use);
            String[] strs = str.split("%s");
            String upInfo = strs[0] + newVersionName;
            updateCustomDialog.setMessageText(upInfo);

            updateCustomDialog.setPositiveButton(mActivity.getString(R.string.check_upgrade_immediately), positiveListener);
            updateCustomDialog.setNegativeButton(mActivity.getString(R.string.Cancel), negativeListener);
            LogUtil.i(TAG, "dialog isShowing :" + updateCustomDialog.isShowing());
            if (updateCustomDialog != null && !updateCustomDialog.isShowing()) {
                updateCustomDialog.show();
            }
        }
    }


    private void downLoadApk() {

        DownloadRequest mDownloadRequest = NoHttp.createDownloadRequest(mDownLoadURL, APP_PATH_ROOT,
                APP_NAME, true, true);
        SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();
        if (sslContext != null) {
            mDownloadRequest.setSSLSocketFactory(sslContext.getSocketFactory());
        }

        mDownloadRequest.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        mDownloadRequest.setHeader("User-Agent",UIUtils.getUserAgent(mActivity));
        DownloadQueue downloadQueue = CallServer.getDownloadInstance();
        downloadQueue.add(0, mDownloadRequest, downloadListener);

    }

    @SuppressWarnings("deprecation")
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog);
        mProgressDialog.setTitle(mActivity.getString(R.string.check_upgrade_uping));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        mProgressDialog.setProgressNumberFormat("");
    }

    public static void release() {
        if (mUpdateManager != null) mUpdateManager = null;
        if (mActivity != null) mActivity = null;
    }

    /**
     * 强制更新状态改变监听
     */
    public interface OnForceUpdateListener {
        void onNotForce();
    }
}
