/*
 * Fetches version-forbid notices for the current user and app version, picks the one that applies
 * now, and turns it into a dialog whose button taps come back as STATE_ integer codes.
 * checkVersionForbid yields the picked VersionForbidBean, and a caller passes it to
 * showVersionForbidTips, which returns a Flowable that emits one state and completes.
 * showVersionForbidTips also stores the upgrade manager, listener and dialog in fields. That
 * stored state is what upgradeVersion, downVersionNew, installApk and showInstallPermissionTips
 * later use, so those do nothing useful before it has run. Type 1 marks a notification notice and
 * type 2 a forbid notice.
 */
package com.brivatia.sunlogin.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.CheckVersionBean;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.dialog.VersionForbidDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StringUtils;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.wrapper.VersionUpgradeWrapper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionForbidManager {
    private static final String TAG = "VersionForbidManager";
    private VersionUpgradeManager upgradeManager;
    public static final String KEY_FORBID_INFO = "key_forbid_info";
    public static final String ERROR_NOT_FORBID_DATA = "error_not_forbid_data";
    public static final String ERROR_FORBID_RELEASE = "error_forbid_release";
    public static final String ERROR_FORBID_JUST_NOTIFICATION = "not_forbid_force";
    public static final String ERROR_FORBID_CHECK_TOO_BUSY = "error_forbid_check_too_busy";
    public static final String ERROR_USER_INFO_GET_FAILED = "user_info_get_failed";
    public static final String ERROR_UPGRADE_VERSION_INFO_SRROR = "version_info_error";
    /**
     * 2 days in milliseconds: 2*24*60*60*1000 = 172,800,000, which still fits in int arithmetic
     * before being widened to long.
     */
    public static final long TIME_FORBID_CHECK_INTERVAL = 2 * 24 * 60 * 60 * 1000;
    /**
     * Result codes emitted by the Flowable from showVersionForbidTips; negative values mean the
     * upgrade was cancelled or failed.
     */
    public static final int STATE_UPGRADE_CANCEL = -1;
    public static final int STATE_UPGRADE_FAIL = -2;
    public static final int STATE_UPGRADE_FINISH = 0;
    public static final int STATE_FORBID_CHECK_CANCEL = 1;
    public static final int STATE_VERSION_FORBID_DETAIL = 2;
    public static final int STATE_APK_DOWNLOAD_FINISH = 3;
    /**
     * Created lazily by getDisposeList and holds upgrade subscriptions. Once stopForbidCheck
     * disposes it, the field stays non-null, and RxJava disposes anything added afterwards at
     * once.
     */
    private CompositeDisposable mDisposableList;
    private VersionForbidDialog versionForbidDialog;

    private VersionUpgradeManager.IVersionUpgradeListener apkUpgradeListener;


    /**
     * Throttled by isCheckVersionForbid; when throttled it fails with ERROR_FORBID_CHECK_TOO_BUSY
     * and sends no request. It does not write the check time; that only happens through
     * saveCheckVersion.
     */
    public Flowable<VersionForbidBean> checkVersionForbid(Activity mActivity) {
        if (!isCheckVersionForbid(mActivity)) {
            return Flowable.error(new Throwable(ERROR_FORBID_CHECK_TOO_BUSY));
        }
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String appVersion = UIUtils.getAppVersionName();
        return RequestServiceUtils.checkVersionForbid(hostInfo.getUserid(), appVersion)
                .map(this::parseVersionForbid)
                .map(this::pickForbidInfo)
                ;
    }

    /**
     * With no saved time the default 0 makes the difference the whole epoch time, so the check
     * passes. A check saved one day ago gives 86,400,000, which is under 172,800,000, so it is
     * refused.
     */
    public static boolean isCheckVersionForbid(Context mContext) {
        long time = SPUtils.getLong("time_forbid_check", 0, mContext);
        return System.currentTimeMillis() - time > TIME_FORBID_CHECK_INTERVAL;
    }

    public static void saveCheckVersion(Context mContext) {
        SPUtils.putLong("time_forbid_check", System.currentTimeMillis(), mContext);
    }

    /**
     * Missing fields fall back to -1, "" or false. A type of -1 matches neither
     * isVersionForbidNotificationType nor isVersionForbidType, so pickForbidInfo ignores such
     * entries. On a JSONException the beans added before the bad entry are still returned.
     */
    private List<VersionForbidBean> parseVersionForbid(String versionFobid) {
        List<VersionForbidBean> forbidBeans = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(versionFobid);
            JSONArray notices = null;
            if (json.has("notices")) {
                notices = json.getJSONArray("notices");
            }
            VersionForbidBean vfBean;
            if (notices != null && notices.length() > 0) {
                for (int i = 0; i < notices.length(); i++) {
                    vfBean = new VersionForbidBean();
                    JSONObject object = (JSONObject) notices.get(i);
                    vfBean.setType(object.has("type") ? object.getInt("type") : -1);
                    vfBean.setTitle(object.has("title") ? object.getString("title") : "");
                    vfBean.setContent(object.has("content") ? object.getString("content") : "");
                    vfBean.setLink(object.has("link") ? object.getString("link") : "");
                    vfBean.setLinkname(object.has("linkname") ? object.getString("linkname") : "");
                    vfBean.setStarttime(object.has("starttime") ? object.getString("starttime") : "");
                    vfBean.setEndtime(object.has("endtime") ? object.getString("endtime") : "");
                    vfBean.setIntervalday(object.has("intervalday") ? object.getString("intervalday") : "");
                    vfBean.isupgrade(object.has("isupgrade") && object.getBoolean("isupgrade"));
                    vfBean.setStartTimeStamp(object.has("start_timestamp") ? object.getString("start_timestamp") : "");
                    vfBean.setEndTimeStamp(object.has("end_timestamp") ? object.getString("end_timestamp") : "");
                    forbidBeans.add(vfBean);
                }
            }
        } catch (JSONException e) {
            LogUtil.i("SunloginClient", TAG + " versionForbid>>>>>parse error: " + forbidBeans);
            e.printStackTrace();
        }
        return forbidBeans;
    }

    // 判断当前版本处于什么状态是否是正常状态或者强制更新类型,返回空的对象就是处于正常状态
    private VersionForbidBean pickForbidInfo(List<VersionForbidBean> allForbidInfo) {
        // Timestamps are compared in seconds. A type 1 notice is kept only while now lies within
        // [start, end], and a later match overwrites an earlier one. A type 2 notice is returned
        // at once when its start has passed, with no end check. Example: now=1000, notice A type 1
        // start 900 end 1100, then notice B type 2 start 950 gives B; without B it gives A. A new
        // empty bean comes back when nothing matches.
        VersionForbidBean versionForbidBean = new VersionForbidBean();

        if (allForbidInfo != null && allForbidInfo.size() > 0) {
            // Seconds since the epoch, to match start_timestamp and end_timestamp as converted by
            // string2Long.
            long currentTime = System.currentTimeMillis() / 1000;
            for (VersionForbidBean forbidBean : allForbidInfo) {
                if (isVersionForbidNotificationType(forbidBean.getType())) {
                    if (!TextUtils.isEmpty(forbidBean.getStartTimeStamp())
                            && !TextUtils.isEmpty(forbidBean.getEndTimeStamp())
                            && DataFormatUtils.string2Long(forbidBean.getStartTimeStamp()) <= currentTime
                            && DataFormatUtils.string2Long(forbidBean.getEndTimeStamp()) >= currentTime) {
                        versionForbidBean = forbidBean;
                    }
                } else if (isVersionForbidType(forbidBean.getType()) && !TextUtils.isEmpty(forbidBean.getStartTimeStamp())
                        && currentTime >= DataFormatUtils.string2Long(forbidBean.getStartTimeStamp())) {
                    return forbidBean;
                }
            }
        }
        return versionForbidBean;
    }

    //显示版本禁用相关内容
    public Flowable<Integer> showVersionForbidTips(Activity mActivity, VersionForbidBean forbidBean, VersionUpgradeManager.IVersionUpgradeListener apkUpgradeListener) {
        // Builds a fresh VersionUpgradeManager on every call, with false as its second argument.
        return showVersionForbidTips(mActivity, new VersionUpgradeManager(mActivity, false), forbidBean, apkUpgradeListener);
    }

    public Flowable<Integer> showVersionForbidTips(Activity mActivity, VersionUpgradeManager upgradeManager, VersionForbidBean forbidBean, VersionUpgradeManager.IVersionUpgradeListener apkUpgradeListener) {
        // Overwritten on each call, so downloads started later report to the most recent listener
        // and manager.
        this.upgradeManager = upgradeManager;
        this.apkUpgradeListener = apkUpgradeListener;

        // Every path ends in emitterIntegerNext, which calls onNext and then onComplete. A
        // subscriber therefore sees at most one state.
        return Flowable.create(e -> {
            // A null bean or one without starttime emits STATE_FORBID_CHECK_CANCEL and shows no
            // dialog.
            if (forbidBean == null || TextUtils.isEmpty(forbidBean.getStarttime())) {
                emitterIntegerNext(e, STATE_FORBID_CHECK_CANCEL);
                return;
            }

            // isShowNotice also writes or clears the stored notice time, so calling it has a side
            // effect even when the notice is shown.
            if (!isShowNotice(mActivity, forbidBean)) {
                if (!e.isCancelled()) {
                    emitterIntegerNext(e, STATE_FORBID_CHECK_CANCEL);
                }
                return;
            }
            String title = forbidBean.getTitle();
            String message = UIUtils.getEscapeHtmlSequenceMessage(forbidBean.getContent());

            // Captured for the listener. A forbid notice labels the left button as exit, exits the
            // app on cancel, and keeps the dialog open after confirm.
            final boolean isVersionForbid = isVersionForbidType(forbidBean.getType());

            final String btnRightText = forbidBean.getLinkname();
            final String linkUrl = forbidBean.getLink();
            boolean isUpgrade = forbidBean.isupgrade();
            // A later call replaces the dialog, so its title, message and listener match that
            // call's notice and emit to that subscription's emitter.
            dismissVersionForbidDialog();
            versionForbidDialog = null;
            if (versionForbidDialog == null) {
                versionForbidDialog = new VersionForbidDialog(mActivity);
                versionForbidDialog.setTitle(title)
                        .setMessage(message)
                        .setBtnLeftText(StringUtils.getString(isVersionForbidType(forbidBean.getType()) ? R.string.exit_app_txt : R.string.Cancel))
                        .setBtnRightText(btnRightText)
                        .setOnClickListener(new VersionForbidDialog.IDialogListener() {
                            @Override
                            public void onCancelClick() {
                                if (isVersionForbid) {
                                    // The cancel state is still emitted after exitApp is
                                    // requested.
                                    LoginUtils.exitApp();
                                }
                                emitterIntegerNext(e, STATE_UPGRADE_CANCEL);
                            }

                            @Override
                            public void onConfirmClick() {
                                if (isUpgrade) {
                                    // Disabled while the download runs so repeated taps don't
                                    // start parallel upgrades; both result paths re-enable it.
                                    versionForbidDialog.setBtnRightEnable(false);
                                    Disposable upgradeDisposable = upgradeVersion()
                                            .compose(Subscribe.switchSchedulers())
                                            .subscribe(integer -> {
                                                versionForbidDialog.setBtnRightEnable(true);
                                                emitterIntegerNext(e, STATE_APK_DOWNLOAD_FINISH);
                                            }, throwable -> {
                                                versionForbidDialog.setBtnRightEnable(true);
                                                // Only the empty-download-URL failure from
                                                // upgradeVersion notifies the listener and shows a
                                                // toast. Other failures, such as from checkVersion,
                                                // only emit STATE_UPGRADE_FAIL.
                                                if (TextUtils.equals(throwable.getMessage(), ERROR_UPGRADE_VERSION_INFO_SRROR)) {
                                                    if (apkUpgradeListener != null) {
                                                        apkUpgradeListener.onDownloadError(0, new Exception());
                                                    }
                                                    ToastUtils.showLongSingleToast(R.string.error_tips_upgrade_version_info_error);
                                                }
                                                emitterIntegerNext(e, STATE_UPGRADE_FAIL);
                                            });
                                    // Tracked so that stopForbidCheck can cancel an upgrade in
                                    // progress.
                                    getDisposeList().add(upgradeDisposable);
                                } else {
                                    // Without the upgrade flag, confirm just opens the notice link
                                    // in place of downloading.
                                    UIUtils.redirectURL(linkUrl, mActivity);
                                    emitterIntegerNext(e, STATE_VERSION_FORBID_DETAIL);
                                }

                                // Only non-forbid dialogs close after confirm; a forbid dialog
                                // stays on screen.
                                if (!isVersionForbid) {
                                    dismissVersionForbidDialog();
                                }
                            }
                        });

            }
            showVersionForbidDialog();
        }, BackpressureStrategy.BUFFER);

    }

    public void showVersionForbidDialog() {
        // The isShowing guard keeps repeated calls from showing the same dialog twice.
        if (versionForbidDialog != null && !versionForbidDialog.isShowing()) {
            versionForbidDialog.show();
        }
    }

    public void dismissVersionForbidDialog() {
        if (versionForbidDialog != null) {
            versionForbidDialog.dismiss();
        }
    }

    /**
     * Example: intervalday "3" and a notice last shown 2 days ago give lastTime + 259,200,000 ms,
     * which is later than now, so it is hidden. The 24L keeps the product in long arithmetic.
     * Showing a type 1 notice records the current time. Any other type clears that time, so the
     * next notification notice shows right away.
     */
    private boolean isShowNotice(Context context, VersionForbidBean forbidBean) {
        if (forbidBean == null) {
            return false;
        }
        if (isVersionForbidNotificationType(forbidBean.getType())) {
            long lastTime = SPUtils.getLong("save_version_forbid_notice", 0, context);
            String intervalDay = forbidBean.getIntervalday();
            if (lastTime > 0 && !TextUtils.isEmpty(intervalDay) && (lastTime + DataFormatUtils.string2Int(intervalDay) * 24L * 60 * 60 * 1000) > System.currentTimeMillis()) {
                return false;
            }
            SPUtils.putLong("save_version_forbid_notice", System.currentTimeMillis(), context);
        } else {
            SPUtils.remove("save_version_forbid_notice", context);
        }
        return true;
    }

    // 升级版本功能
    private Flowable<Integer> upgradeVersion() {
        // An empty download URL fails with ERROR_UPGRADE_VERSION_INFO_SRROR, the message that
        // onConfirmClick checks to decide on the toast.
        return upgradeManager.checkVersion()
                .flatMap(checkVersionBean -> {
                    String downloadUrl = checkVersionBean.getDownloadUrl();
                    if (TextUtils.isEmpty(downloadUrl)) {
                        return Flowable.error(new Throwable(ERROR_UPGRADE_VERSION_INFO_SRROR));
                    }
                    return downVersionNew(checkVersionBean);
                });
    }

    private Flowable<Integer> downVersionNew(CheckVersionBean checkVersionBean) {
        // Bridges the wrapper callbacks into the stream. Both a finished download and a download
        // error emit STATE_APK_DOWNLOAD_FINISH, and onStart tells the listener the upgrade was
        // confirmed.
        return Flowable.create(e -> {
            VersionUpgradeWrapper wrapper = new VersionUpgradeWrapper() {
                @Override
                public void onStart(int versionno, long downloadId, long progress) {
                    super.onStart(versionno, downloadId, progress);
                    if (apkUpgradeListener != null) {
                        apkUpgradeListener.onConfirm();
                    }
                }

                @Override
                public void onFinish(int versionno, String path) {
                    super.onFinish(versionno, path);
                    if (apkUpgradeListener != null) {
                        apkUpgradeListener.onFinish(0, path);
                    }
                    emitterIntegerNext(e, STATE_APK_DOWNLOAD_FINISH);
                }

                @Override
                public void onDownloadError(int versionno, Exception exception) {
                    super.onDownloadError(versionno, exception);
                    if (apkUpgradeListener != null) {
                        apkUpgradeListener.onDownloadError(0, new Exception());
                    }
                    emitterIntegerNext(e, STATE_APK_DOWNLOAD_FINISH);
                }
            };
            String downloadUrl = checkVersionBean.getDownloadUrl();
            if (!TextUtils.isEmpty(downloadUrl) && upgradeManager != null) {
                upgradeManager.upgrade(downloadUrl, checkVersionBean.getVersionno(), wrapper);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Delegates only after showVersionForbidTips has set upgradeManager; before that the call is a
     * no-op.
     */
    public void installApk(String apkPath) {
        if (upgradeManager != null) {
            upgradeManager.installApk(apkPath);
        }
    }

    public void showInstallPermissionTips(Activity activity, String apkPath) {
        if (upgradeManager != null) {
            upgradeManager.showInstallPermissionTips(activity, apkPath);
        }
    }

    /**
     * Cancels tracked upgrade subscriptions but leaves the dialog as it is.
     */
    public void stopForbidCheck() {
        if (mDisposableList != null) {
            mDisposableList.dispose();
        }
    }

    /**
     * After onComplete RxJava marks the emitter cancelled, so a second call on the same emitter
     * emits nothing and the first state wins.
     */
    private void emitterIntegerNext(FlowableEmitter<Integer> e, int state) {
        if (!e.isCancelled()) {
            e.onNext(state);
            e.onComplete();
        }
    }

    private CompositeDisposable getDisposeList() {
        if (mDisposableList == null) {
            mDisposableList = new CompositeDisposable();
        }
        return mDisposableList;
    }

    /**
     * Uses the same value, 1, as isVersionForbidNotificationType.
     */
    public static boolean isVersionForbidCancel(int notificationType) {
        return notificationType == 1;
    }

    public static boolean isVersionForbidNotificationType(int type) {
        return type == 1;
    }

    /**
     * Types other than 1 and 2, including the parser default -1, count as neither notification nor
     * forbid.
     */
    public static boolean isVersionForbidType(int type) {
        return type == 2;
    }
}
