/*
 * Checks the server for a newer client build, shows the result in dialogs, and downloads and hands
 * off the new APK for install. checkVersionUpgrade returns a Flowable whose subscription runs the
 * request, parses the JSON reply and, on the main-thread side of switchSchedulers, picks a dialog.
 * The upgrade dialog, the download callbacks and the retry dialog all report through the shared
 * bridgeListener, which also emits a single Boolean on checkEmitter and completes it. isForce, set
 * from the last check, later decides whether refusing the install-permission prompt exits the app.
 * A separate pair of static helpers throttles automatic checks to once per 24 hours using a stored
 * timestamp.
 */
package com.brivatia.sunlogin.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brivatia.nohttp.listener.DefaultDownloadListener;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.CheckVersionBean;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.VersionUpgradeDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpgradeManager {

    /**
     * Callbacks for each stage of a check and download; in the check flow they are wrapped so that
     * only onNoNewVersion, onCancel and onFinish end the returned stream.
     */
    public interface IVersionUpgradeListener {

        void onNoNewVersion();

        void onCancel();

        void onConfirm();

        void onStart(int downloadId, long totalBytes, long downloadBytes);

        void onFinish(int downloadId, String filePath);

        void onDownloadError(int downloadId, Exception exception);
    }

    /**
     * Keys read from the version-check JSON; isforce and versionno sit at the top level,
     * downloadurl and logs inside the version object.
     */
    private static final String DOWNLOADURL = "downloadurl";
    private static final String ISFORCE = "isforce";
    private static final String VERSIONNO = "versionno";
    private static final String LOGS = "logs";
    private static final String VERSION = "version";
    private static final String NEVER_SHOW_VERSION = "never_show_version";
    private static final String CHECK_VERSION_TIME = "check_version_time";
    /**
     * Downloaded file name pattern; the version name fills the placeholder, so "1.2.3" gives
     * sunloginClient_1.2.3.apk.
     */
    private static final String APP_UPDATE_DOWN_FILE = "sunloginClient_%s.apk";
    private final Activity activity;
    private VersionUpgradeDialog upgradeDialog;
    private boolean isForce;
    private ConfirmDialog confirmDialog;
    private CustomDialog customDialog;
    /**
     * When true, a check that finds no upgrade also shows the "already latest" dialog; when false
     * it only reports onNoNewVersion.
     */
    private final boolean isShowLatestDialog;
    private CustomDialog permissionTipsDialog;
    private Disposable versionCheckDisposable;
    /**
     * Listener that every dialog and download callback reports to; replaced by upgrade() with
     * whatever listener it is given.
     */
    private IVersionUpgradeListener bridgeListener;
    /**
     * Emitter of the most recent checkVersionUpgrade subscription, kept so the request error path
     * can end that stream.
     */
    private FlowableEmitter<Boolean> checkEmitter;

    public VersionUpgradeManager(Activity activity, boolean isShowLatestDialog) {
        this.activity = activity;
        this.isShowLatestDialog = isShowLatestDialog;
    }

    /**
     * Nothing runs until the Flowable is subscribed; then it emits false when there is no new
     * version, the user cancels or the request fails, and true once the download finishes,
     * completing after that one value.
     */
    public Flowable<Boolean> checkVersionUpgrade(IVersionUpgradeListener iVersionUpgradeListener, boolean autoFlag) {
        return Flowable.create(emitter -> {
            // Stored in a field because the request's error handler in checkVersionImp has no
            // other reference to this emitter.
            checkEmitter = emitter;
            bridgeListener = null;
            if (bridgeListener == null) {
                bridgeListener = new IVersionUpgradeListener() {
                    @Override
                    public void onNoNewVersion() {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onNoNewVersion();
                        }
                        // Skipped when the subscriber has already cancelled, so a late dialog
                        // click does not emit into a disposed stream.
                        if (!emitter.isCancelled()) {
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onCancel();
                        }
                        if (!emitter.isCancelled()) {
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    }

                    // Confirm only forwards; the stream stays open until the download finishes or
                    // the user cancels the retry dialog.
                    @Override
                    public void onConfirm() {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onConfirm();
                        }
                    }

                    @Override
                    public void onStart(int downloadId, long totalBytes, long downloadBytes) {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onStart(downloadId, totalBytes, downloadBytes);
                        }
                    }

                    @Override
                    public void onFinish(int downloadId, String filePath) {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onFinish(downloadId, filePath);
                        }
                        if (!emitter.isCancelled()) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }

                    // A download error does not end the stream, because upgradeErrorTips offers a
                    // retry whose outcome emits instead.
                    @Override
                    public void onDownloadError(int downloadId, Exception exception) {
                        if (iVersionUpgradeListener != null) {
                            iVersionUpgradeListener.onDownloadError(downloadId, exception);
                        }
                    }
                };
            }
            // Starts the request only after bridgeListener is in place, since every result path
            // reports through it.
            checkVersionImp(autoFlag);
        }, BackpressureStrategy.BUFFER);
    }

    private void checkVersionImp(boolean autoFlag) {
        // The disposable is kept so stopUpgrade can drop a request still in flight; results are
        // delivered after switchSchedulers.
        versionCheckDisposable = checkVersion()
                .compose(Subscribe.switchSchedulers())
                .subscribe(checkVersionBean -> showCheckResult(checkVersionBean, autoFlag), throwable -> {
                    LogUtil.e("SunloginClient", " client version check error>>>>>>>>" + throwable.getMessage());
                    // A failed request ends the check with false; no dialog is shown for it.
                    if (checkEmitter != null && !checkEmitter.isCancelled()) {
                        checkEmitter.onNext(false);
                        checkEmitter.onComplete();
                    }
                });
    }

    /**
     * Sends the account from the stored host info together with the installed version name, then
     * maps the raw reply string to a CheckVersionBean.
     */
    public Flowable<CheckVersionBean> checkVersion() {
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String clientVersion = UIUtils.getAppVersionName();
        return RequestServiceUtils.clientVersionCheck(hostInfo.getAccount(), clientVersion)
                .map(this::parseVersionUpdate);
    }

    /**
     * Never throws: an empty or null reply, or any JSONException, returns the bean with whatever
     * fields were set before the failure.
     */
    public CheckVersionBean parseVersionUpdate(String jsonStr) {
        CheckVersionBean checkVersionBean = new CheckVersionBean();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getJSONObject throws when "version" is missing, so such a reply yields a bean
                // with every field left at its default.
                JSONObject versionInfo = jsonObject.getJSONObject(VERSION);
                checkVersionBean.isForce(jsonObject.has(ISFORCE) && jsonObject.getBoolean(ISFORCE));
                checkVersionBean.setVersionno(jsonObject.has(VERSIONNO) ? jsonObject.getString(VERSIONNO) : "");
                checkVersionBean.setDownloadUrl(versionInfo.has(DOWNLOADURL) ? versionInfo.getString(DOWNLOADURL) : "");
                // An upgrade counts only when downloadurl is present and non-empty, so a bean with
                // isUpgrade true always carries a usable URL.
                checkVersionBean.isUpgrade(versionInfo.has(DOWNLOADURL) && !TextUtils.isEmpty(versionInfo.getString(DOWNLOADURL)));
                JSONArray logs = versionInfo.getJSONArray(LOGS);
                // Only the first entry of the logs array is read, and only its own "logs" string.
                if (logs.length() > 0) {
                    JSONObject logsJSON = (JSONObject) logs.get(0);
                    if (logsJSON != null) {
                        checkVersionBean.setLogs(logsJSON.has(LOGS) ? logsJSON.getString(LOGS) : "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkVersionBean;
    }

    /**
     * Three outcomes: no upgrade with the latest dialog enabled shows it and reports no new
     * version; an upgrade opens the upgrade dialog; no upgrade without the dialog just reports no
     * new version.
     */
    private void showCheckResult(CheckVersionBean bean, boolean autoFlag) {
        // Saved for showInstallPermissionTips, whose cancel button exits the app only for a forced
        // upgrade.
        isForce = bean.isForce();
        if (!bean.isUpgrade() && isShowLatestDialog) {
            noNewerVersionFound();
            if (bridgeListener != null) {
                bridgeListener.onNoNewVersion();
            }
        } else if (bean.isUpgrade()) {
            newerVersionFound(bean, autoFlag);
        } else if (bridgeListener != null) {
            bridgeListener.onNoNewVersion();
        }
    }

    private void noNewerVersionFound() {
        // The dialog is created once and reused; the isShowing check keeps a repeated check from
        // showing it twice.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(activity);
        }
        confirmDialog.setMessageText(activity.getString(R.string.latest_version_tips));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void newerVersionFound(final CheckVersionBean upgradeInfo, final boolean autoChecked) {
        if (!showNewVersionDialog(autoChecked, upgradeInfo)) {
            return;
        }
        // One upgrade dialog is reused, but its version info and click listener are replaced on
        // every call so they refer to this result.
        if (upgradeDialog == null) {
            upgradeDialog = new VersionUpgradeDialog(activity);
        }
        upgradeDialog.setVersionInfo(upgradeInfo).setBtnClickListener(new VersionUpgradeDialog.IBtnClick() {
            @Override
            public void onCancelClick() {
                if (bridgeListener != null) {
                    bridgeListener.onCancel();
                }
                // Cancel reports first, which ends the check stream with false.
                saveCancelVersion(autoChecked, upgradeInfo);
            }

            @Override
            public void onConfirmClick() {
                if (bridgeListener != null) {
                    bridgeListener.onConfirm();
                }
                String upgradeUrl = upgradeInfo.getDownloadUrl();
                // Always non-empty when reached from a check, because isUpgrade requires a
                // download URL; upgrade() then takes over bridgeListener with the same instance.
                if (!TextUtils.isEmpty(upgradeUrl)) {
                    upgrade(upgradeUrl, upgradeInfo.getVersionno(), bridgeListener);
                }
                upgradeDialog.cancel();
            }
        }).show();
    }

    private void saveCancelVersion(boolean autoChecked, CheckVersionBean versionInfo) {

    }

    private boolean showNewVersionDialog(boolean autoChecked, CheckVersionBean versionInfo) {
        return true;
    }

    /**
     * whether support auto check version
     */
    public static boolean isSupportAutoCheck(Context context) {
        long lastCheckTime = SPUtils.getLong(CHECK_VERSION_TIME, 0L, context);
        // 86400000 ms is 24 hours; with no stored time the default of 0 makes the elapsed time
        // huge, so the first call returns true.
        return System.currentTimeMillis() - lastCheckTime > 86400000L;
    }

    /**
     * record Auto check Time
     */
    public static void saveAutoCheckTime(Context context) {
        // Stores the current time that isSupportAutoCheck compares against.
        SPUtils.putLong(CHECK_VERSION_TIME, System.currentTimeMillis(), context);
    }

    /**
     * Starts the download through DownloadUtils; progress, completion and errors are forwarded to
     * the given listener, which also becomes bridgeListener for later dialogs.
     */
    public void upgrade(final String upgradeUrl, final String versionName, IVersionUpgradeListener iVersionUpgradeListener) {
        this.bridgeListener = iVersionUpgradeListener;
        // A null versionName is formatted as the text "null" by String.format.
        String downFileName = String.format(APP_UPDATE_DOWN_FILE, versionName);
        DownloadUtils.downloadFile(upgradeUrl, downFileName, new DefaultDownloadListener() {

            @Override
            public void onFinish(int downloadId, String filePath) {
                if (bridgeListener != null) {
                    bridgeListener.onFinish(downloadId, filePath);
                }
                // Forwarding comes first so a check subscriber receives true before the install
                // handoff.
                DownloadUtils.prepareInstallApk(activity, filePath);
            }

            @Override
            public void onStart(int downloadId, long totalBytes, long downloadBytes) {
                if (bridgeListener != null) {
                    bridgeListener.onStart(downloadId, totalBytes, downloadBytes);
                }
            }

            @Override
            public void onDownloadError(int downloadId, Exception exception) {
                if (bridgeListener != null) {
                    bridgeListener.onDownloadError(downloadId, exception);
                }
                // Shows the retry dialog with the same URL and version so a retry downloads the
                // same file.
                upgradeErrorTips(upgradeUrl, versionName);
            }
        });
    }

    /**
     * The dialog instance is reused, but both button listeners are set again on each call so they
     * capture this failure's URL and version.
     */
    private void upgradeErrorTips(final String upgradeUrl, final String versionName) {
        if (customDialog == null) {
            customDialog = new CustomDialog(activity);
        }
        customDialog.setTitleShow(false);
        customDialog.setMessageText(activity.getString(R.string.upgrade_error_tips));
        customDialog.setPositiveButton((dialog, which) -> {
            // Retrying reports onConfirm again and restarts the download through upgrade with the
            // current bridgeListener.
            if (bridgeListener != null) {
                bridgeListener.onConfirm();
            }
            if (!TextUtils.isEmpty(upgradeUrl)) {
                upgrade(upgradeUrl, versionName, bridgeListener);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.setNegativeButton((dialog, which) -> {
            // Giving up reports onCancel, which ends a pending check stream with false.
            if (bridgeListener != null) {
                bridgeListener.onCancel();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.show();
    }

    public void installApk(String filePath) {
        DownloadUtils.prepareInstallApk(activity, filePath);
    }

    public void stopUpgrade() {
        // Only the version-check subscription is disposed; a download already started by upgrade
        // is left running.
        Subscribe.disposable(versionCheckDisposable);
    }

    public void showInstallPermissionTips(Activity activity, String filePath) {
        // Created once: the message and cancel button are set only on the first call, using the
        // Activity passed in then.
        if (permissionTipsDialog == null) {
            permissionTipsDialog = new CustomDialog(activity);
            permissionTipsDialog.setMessageText(activity.getString(R.string.tips_install_permission_request));
            permissionTipsDialog.setNegativeButton((dialog, which) -> {
                // Refusing the install permission during a forced upgrade exits the app; for an
                // optional upgrade the dialog just closes.
                if (isForce) {
                    LoginUtils.exitApp();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
        }
        // Set on every call so the install button always uses the latest filePath; installApk uses
        // the activity given to the constructor.
        permissionTipsDialog.setPositiveButton((dialog, which) -> {
            installApk(filePath);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        permissionTipsDialog.show();
    }

}
