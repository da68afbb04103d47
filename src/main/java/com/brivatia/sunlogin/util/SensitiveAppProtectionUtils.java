/*
 * Watches for a remote controller opening an app the user marked as sensitive or the cloud lists
 * as suspicious, and reacts with notifications, a warning dialog and a countdown. init() refreshes
 * two in-memory caches on a pool thread: the cloud suspicious list, which is also saved to SP as
 * package names, and the installed apps matching the user's saved selection. The trigger methods
 * check the SP package lists. protectApp and the lookup getters read the in-memory caches to get
 * names and icons. The dialog, countdown subscription and cloud-chosen operate mode are static
 * shared state, released by release().
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.DefaultErrorConsumer;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.bean.CloudAppInfoBean;
import com.brivatia.sunlogin.bean.NoticeBean;
import com.brivatia.sunlogin.dialog.SensitiveProtectDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SensitiveAppProtectionUtils {

    /**
     * Shared notification id for every alert sent here; the countdown cancels by this id when it
     * ends.
     */
    public static final int NOTIFY_ID = 201;
    /**
     * Countdown length in seconds. The interval takes this plus one ticks, so the final tick
     * closes the dialog.
     */
    public static final int CONTINUE_CONTROL_COUNT_DOWN_TIME = 10;
    /**
     * SP key for the user's strategy; a missing value reads as 1.
     */
    private static final String KEY_PROTECTING_STRATEGY = "KEY_PROTECTING_STRATEGY";
    /**
     * Cloud operate codes for suspicious apps: 1 only reports, 2 disconnects and notifies. Only 2
     * is checked in this class.
     */
    private static final int REPORT_OPERATE_TYPE = 1;
    private static final int DISCONNECT_AND_NOTIFY_OPERATE_TYPE = 2;
    /**
     * Cloud-chosen handling for suspicious apps. It stays 0 until a non-empty list arrives, so
     * isDisconnectAndNotifyType is false before then.
     */
    private static int mSuspiciousOperate;
    private static Disposable mSuspiciousAppListDisposable;
    private static Disposable mCountDownDisposable;
    /**
     * A single dialog reused across alerts, created with the context of the first call.
     */
    private static SensitiveProtectDialog mSensitiveProtectDialog;
    /**
     * Filled from a pool thread by init and read by lookups. Copy-on-write lists give each
     * iterator a snapshot, so iteration does not fail while the list changes.
     */
    private static List<AppInfoItem> mLocalSelectAppInfoList = new CopyOnWriteArrayList<>();
    /**
     * In-memory copy of the cloud list, with names and icons. A package-name-only copy in SP under
     * KEY_SAVE_SUSPICIOUS_APP is what triggerSuspiciousApp checks.
     */
    private static List<CloudAppInfoBean> mLocalSuspiciousAppList = new CopyOnWriteArrayList<>();

    /**
     * 获取敏感应用保护策略
     */
    public static int getProtectionStrategy(Context context) {
        // The default 1 selects the dialog reminder when nothing has been saved.
        return SPUtils.getInt(KEY_PROTECTING_STRATEGY, 1, context);
    }

    /**
     * 保存敏感应用保护策略
     *
     * @param type:1：弹窗提醒，2：断开+通知
     */
    public static void setProtectionStrategy(Context context, int type) {
        SPUtils.putInt(KEY_PROTECTING_STRATEGY, type, context);
    }

    /**
     * 获取敏感应用保护策略的名称
     */
    public static String getProtectionStrategyName(Context context) {
        // Any value other than 1, not only 2, maps to the disconnect name.
        if (1 == getProtectionStrategy(context)) { // 弹窗提醒
            return context.getString(R.string.str_protect_dialog_remind);
        } else { // 断开+通知
            return context.getString(R.string.str_protect_disconnect);
        }
    }

    /**
     * 各种需要用到的数据的初始化
     */
    public static void init(Context context) {
        // The package scan loads a label and an icon per app and runs off the calling thread.
        ThreadPoolManager.getLongPool().execute(() -> {
            // 云端可疑应用更新一次清除
            clearLocalSuspiciousAppInfoList();
            // 每次都根据本地和敏感的名单更新一次数据，所以需要清除之前的数据
            clearLocalSelectAppInfoList();
            // 从云端拉取可疑应用列表
            initSuspiciousAppList(context);
            // 初始化已安装敏感应用的列表
            initAppInfoList(context);
        });
    }

    /**
     * 从云端拉取可疑应用列表
     */
    public static void initSuspiciousAppList(Context context) {
        // Errors go to the default consumer, and the caches then stay as they were.
        mSuspiciousAppListDisposable = RequestServiceUtils.getSuspiciousAppList()
                .compose(Subscribe.switchSchedulers())
                .subscribe(suspiciousAppBean -> {
                    // A null or empty response changes nothing: the operate mode and the SP
                    // package list keep their previous values.
                    if (suspiciousAppBean != null && suspiciousAppBean.getSuspiciousAppList() != null
                            && suspiciousAppBean.getSuspiciousAppList().size() > 0) {

                        // 保存可疑应用的处理方式：1：仅上报，2：断开+通知
                        mSuspiciousOperate = suspiciousAppBean.getSuspiciousOperate();

                        // 拿到全量的可疑应用原始数据
                        List<CloudAppInfoBean> cloudSuspiciousAppInfoList = suspiciousAppBean.getSuspiciousAppList();
                        // Replaced wholesale rather than merged, so the cache mirrors the latest
                        // cloud list.
                        if (mLocalSuspiciousAppList != null) {
                            mLocalSuspiciousAppList.clear();
                            mLocalSuspiciousAppList.addAll(cloudSuspiciousAppInfoList);
                        }
                        // 先拿到全量的可疑应用的packageName集合，用于判断控制中的应用是否属于可疑应用
                        List<String> suspiciousAppPackage = new ArrayList<>();
                        for (int i = 0; i < cloudSuspiciousAppInfoList.size(); i++) {
                            CloudAppInfoBean cloudAppInfoBean = cloudSuspiciousAppInfoList.get(i);
                            if (cloudAppInfoBean != null && !TextUtils.isEmpty(cloudAppInfoBean.getInstallPackage())) {
                                suspiciousAppPackage.add(cloudAppInfoBean.getInstallPackage());
                            }
                        }
                        // 保存到本地SP中
                        SPUtils.putObject("KEY_SAVE_SUSPICIOUS_APP", suspiciousAppPackage, context);
                    }
                }, new DefaultErrorConsumer());
    }

    /**
     * Dismisses the dialog and disposes the cloud fetch and the countdown; the caches and saved
     * settings are kept.
     */
    public static void release() {
        dismissSensitiveProtectDialog();
        Subscribe.disposable(mSuspiciousAppListDisposable, mCountDownDisposable);
    }

    /**
     * 根据缓存的已选敏感应用，初始化已安装的敏感应用列表
     */
    public static List<AppInfoItem> initAppInfoList(Context context) {
        // Returns only installed apps the user saved as sensitive, and as a side effect refills
        // the in-memory selected list.
        return initAppInfoList(context, false);
    }

    /**
     * 获取已安装应用列表
     *
     * @param isNeedAll：true返回全部已安装应用，false仅返回已选的敏感应用
     */
    public static List<AppInfoItem> initAppInfoList(Context context, boolean isNeedAll) {
        // Keyed by package name, so an app with several launcher activities yields one item, the
        // last one seen. The returned order follows HashMap iteration, not the query order.
        HashMap<String, AppInfoItem> appInfoMap = new HashMap<>();
        List<AppInfoItem> appInfoList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // Returns an empty list without touching the in-memory cache.
        if (packageManager == null) {
            return appInfoList;
        }
        // On Android 6 and later, launcher activities are queried with MATCH_ALL. Older versions
        // list every installed package, including those without a launcher entry.
        if (BuildConfig.hasM()) {
            // android 6及以上版本
            Intent launcherIntent = new Intent();
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> applications = context.getPackageManager().queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL);
            if (applications != null && applications.size() > 0) {
                for (ResolveInfo resolveInfo : applications) {
                    if (resolveInfo == null || resolveInfo.activityInfo == null) {
                        continue;
                    }
                    String appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                    String packageName = resolveInfo.activityInfo.packageName;
                    Drawable appIcon = resolveInfo.activityInfo.loadIcon(packageManager);
                    addAppInfoItem(context, appName, packageName, appIcon, isNeedAll, appInfoMap);
                }
                // Reached only when the query found something, so an empty query leaves both the
                // result and the cache empty.
                convertAdd(isNeedAll, appInfoMap, appInfoList);
            }
        } else {
            // android 6以下
            List<PackageInfo> packageInfoes = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            if (packageInfoes != null && packageInfoes.size() > 0) {
                for (PackageInfo packageInfo : packageInfoes) {
                    if (packageInfo == null || packageInfo.applicationInfo == null) {
                        continue;
                    }
                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    String packageName = packageInfo.packageName;
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    addAppInfoItem(context, appName, packageName, appIcon, isNeedAll, appInfoMap);
                }
                convertAdd(isNeedAll, appInfoMap, appInfoList);
            }
        }
        return appInfoList;
    }

    /**
     * @param context：
     * @param appName：应用名称
     * @param packageName：包名
     * @param icon：图标
     * @param isNeedAll：是否显示全部敏感应用
     * @param map：最终的map集合
     */
    private static void addAppInfoItem(Context context, String appName, String packageName,
                                       Drawable icon, boolean isNeedAll, HashMap<String, AppInfoItem> map) {
        // Apps without a label, package name or icon are dropped in both modes.
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName) && icon != null) {
            AppInfoItem appInfoItem = new AppInfoItem();
            appInfoItem.setAppName(appName);
            appInfoItem.setInstallPackage(packageName);
            appInfoItem.setIconDrawable(icon);
            // 需要循环判断请在已缓存的已选中的敏感应用列表中是否已选中
            List<String> selectAppList = (List<String>) SPUtils.getObject("KEY_SAVE_SENSITIVE_APP", context);
            // 根据本地已选择的应用标记敏感应用
            if (selectAppList != null && selectAppList.size() > 0) {
                for (String selectPackage : selectAppList) {
                    // Matched case-insensitively. A match marks the item as selected, and in
                    // selected-only mode a match is the only way an item enters the map.
                    if (!TextUtils.isEmpty(selectPackage) && packageName.equalsIgnoreCase(selectPackage)) {
                        appInfoItem.setSelect(true);
                        if (!isNeedAll) { // 在已选的列表需要添加
                            map.put(packageName, appInfoItem);
                        }
                    }
                }
            }
            // In all-apps mode every valid app is added, and the select flag records which ones
            // the user picked.
            if (isNeedAll) { // 所有的已安装应用需要添加
                map.put(packageName, appInfoItem);
            }
        }
    }

    /**
     * 把map集合中的数据转到指定的集合中，同时把本地选中中的数据缓存起来用于之后使用
     *
     * @param isNeedAll：是否显示全部敏感应用
     * @param appInfoMap：源map集合
     * @param appInfoList：目标集合
     */
    private static void convertAdd(boolean isNeedAll, HashMap<String, AppInfoItem> appInfoMap, List<AppInfoItem> appInfoList) {
        // Copies the map values into the result. In selected-only mode they are also appended to
        // the shared cache, which is why init clears it first.
        if (appInfoMap.size() > 0) {
            for (Map.Entry<String, AppInfoItem> item : appInfoMap.entrySet()) {
                AppInfoItem value = item.getValue();
                if (value != null) {
                    appInfoList.add(value);
                    if (!isNeedAll) { // 已选敏感列表才需要缓存一份到内存中
                        mLocalSelectAppInfoList.add(value);
                    }
                }
            }
        }
    }

    /**
     * 获取内存中的可疑应用列表
     */
    public static List<CloudAppInfoBean> getLocalSuspiciousAppList() {
        // Returns the live shared list, not a copy, so changes the caller makes affect later
        // lookups.
        if (mLocalSuspiciousAppList == null) {
            mLocalSuspiciousAppList = new ArrayList<>();
        }
        return mLocalSuspiciousAppList;
    }

    /**
     * 获取内存中已选的敏感应用列表
     */
    public static List<AppInfoItem> getLocalSelectAppInfoList() {
        if (mLocalSelectAppInfoList == null) {
            mLocalSelectAppInfoList = new ArrayList<>();
        }
        return mLocalSelectAppInfoList;
    }

    /**
     * 清除本地已选择的敏感应用列表
     */
    public static void clearLocalSelectAppInfoList() {
        if (mLocalSelectAppInfoList != null) {
            mLocalSelectAppInfoList.clear();
        }
    }

    /**
     * 清除本地可疑应用
     */
    public static void clearLocalSuspiciousAppInfoList() {
        if (mLocalSuspiciousAppList != null) {
            mLocalSuspiciousAppList.clear();
        }
    }


    /**
     * 根据对应的包名移除指定的应用
     *
     * @param packageName：
     */
    public static void removeSelectAppInfoList(Context context, String packageName) {
        // Removes the package from both the in-memory selection and the SP selection; a blank
        // package name does nothing.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (mLocalSelectAppInfoList != null && mLocalSelectAppInfoList.size() > 0) {
            for (int i = 0; i < mLocalSelectAppInfoList.size(); i++) {
                AppInfoItem appInfoItem = mLocalSelectAppInfoList.get(i);
                if (appInfoItem != null && !TextUtils.isEmpty(appInfoItem.getInstallPackage()) && packageName.equalsIgnoreCase(appInfoItem.getInstallPackage())) {
                    mLocalSelectAppInfoList.remove(appInfoItem);
                    // Removal shifts later items left, so the index steps back to recheck the same
                    // slot. For example, with matches at 2 and 3, removing index 2 moves the
                    // second match to 2, which is then checked again.
                    i--;
                }
            }
        }

        // 需要循环判断请在已缓存的已选中的敏感应用列表中是否已选中
        List<String> selectAppList = (List<String>) SPUtils.getObject("KEY_SAVE_SENSITIVE_APP", context);
        // 移除指定已选中的应用
        if (selectAppList != null && selectAppList.size() > 0) {
            for (int i = 0; i < selectAppList.size(); i++) {
                String selectPackage = selectAppList.get(i);
                if (!TextUtils.isEmpty(selectPackage) && packageName.equalsIgnoreCase(selectPackage)) {
                    selectAppList.remove(selectPackage);
                    i--;
                }
            }
            // Written back only when the stored list was non-empty; otherwise SP is left
            // unchanged.
            SPUtils.putObject("KEY_SAVE_SENSITIVE_APP", selectAppList, context);
        }

    }

    /**
     * 更新本地已选中的敏感应用列表
     *
     * @param appInfoList：
     */
    public static void updateLocalSelectAppInfoList(List<AppInfoItem> appInfoList) {
        // Appends without checking for duplicates.
        if (mLocalSelectAppInfoList != null) {
            mLocalSelectAppInfoList.addAll(appInfoList);
        }
    }


    /**
     * 判断该控制内的应用是否属于已选中敏感应用
     */
    public static boolean triggerSensitiveApp(Context context, String packageName) {
        // Reads the saved selection from SP, not the in-memory list, so it works before init
        // finishes. A null packageName never matches.
        List<String> saveSensitiveApps = (List<String>) SPUtils.getObject("KEY_SAVE_SENSITIVE_APP", context);
        if (saveSensitiveApps != null && saveSensitiveApps.size() > 0) {
            for (int i = 0; i < saveSensitiveApps.size(); i++) {
                String saveSensitiveApp = saveSensitiveApps.get(i);
                if (!TextUtils.isEmpty(saveSensitiveApp) && saveSensitiveApp.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断该控制内的应用是否属于可疑应用
     */
    public static boolean triggerSuspiciousApp(Context context, String packageName) {
        // Uses the SP package list from the last non-empty cloud response, which is kept even
        // after init clears the in-memory list.
        List<String> saveSuspiciousApps = (List<String>) SPUtils.getObject("KEY_SAVE_SUSPICIOUS_APP", context);
        if (saveSuspiciousApps != null && saveSuspiciousApps.size() > 0) {
            for (int i = 0; i < saveSuspiciousApps.size(); i++) {
                String saveSuspiciousApp = saveSuspiciousApps.get(i);
                if (!TextUtils.isEmpty(saveSuspiciousApp) && saveSuspiciousApp.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取指定包名的可疑应用信息
     */
    public static CloudAppInfoBean getSuspiciousAppInfo(String packageName) {
        // Returns the first case-insensitive match, or null until the cloud response fills the
        // cache. packageName must be non-null whenever the cache has entries.
        if (mLocalSuspiciousAppList != null && mLocalSuspiciousAppList.size() > 0) {
            for (CloudAppInfoBean cloudAppInfoBean : mLocalSuspiciousAppList) {
                if (cloudAppInfoBean != null && !TextUtils.isEmpty(cloudAppInfoBean.getInstallPackage())
                        && packageName.equalsIgnoreCase(cloudAppInfoBean.getInstallPackage())) {
                    return cloudAppInfoBean;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定包名的敏感应用信息
     */
    public static AppInfoItem getSensitiveAppInfo(String packageName) {
        // Reads the cache built by initAppInfoList in selected-only mode. Returns null if init has
        // not run or the last scan did not find the app.
        if (mLocalSelectAppInfoList != null && mLocalSelectAppInfoList.size() > 0) {
            for (AppInfoItem appInfoItem : mLocalSelectAppInfoList) {
                if (appInfoItem != null && !TextUtils.isEmpty(appInfoItem.getInstallPackage())
                        && packageName.equalsIgnoreCase(appInfoItem.getInstallPackage())) {
                    return appInfoItem;
                }
            }
        }
        return null;
    }

    /**
     * @param context：
     * @param packageName：包名
     * @param isSpecialApp：是否属于可疑应用
     * @param jni：
     * @param listener：
     * @param dsListener：
     */
    public static void protectApp(Context context, String packageName, boolean isSpecialApp, RemoteClientJNI jni,
                                  DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dsListener) {
        // Suspicious apps are acted on only when the cloud mode is 2; in mode 1, or before any
        // response, nothing happens for them. Their dialog shows a confirm button with no click
        // listener and no cancel button.
        if (isSpecialApp) { // 可疑应用
            if (isDisconnectAndNotifyType()) { // 断开+通知
                // 获取可疑应用信息
                CloudAppInfoBean bean = getSuspiciousAppInfo(packageName);
                // Both branches do nothing if the package is missing from the matching in-memory
                // cache, for example before init has filled it.
                if (bean != null) {
                    // 发送通知
                    sendNotification(context, context.getString(R.string.str_sensitive_app_notify_title),
                            context.getString(R.string.str_suspicious_notify_detail_content, bean.getAppName()));

                    // 显示弹窗
                    showSensitiveProtectDialog(context, context.getString(R.string.str_suspicious_dialog_title),
                            context.getString(R.string.str_suspicious_dialog_first_content), context.getString(R.string.str_suspicious_dialog_second_content),
                            bean.getAppName(), bean.getIcon(), null, context.getString(R.string.Confirm), false, null, dsListener);

                    StatisticUtil.sendSensorEvent("触发可疑应用提醒弹层", "触发可疑应用提醒弹层_告知", "确定");
                }
            }
        } else { // 敏感应用
            // Sensitive apps follow the user's saved strategy. Strategy 1 pauses control, notifies
            // and shows a dialog with an interrupt button plus a cancel button that carries the
            // countdown. Strategy 2 only notifies. Any other value does nothing.
            AppInfoItem bean = getSensitiveAppInfo(packageName);
            if (bean != null) {
                int type = getProtectionStrategy(context);
                if (type == 1) { // 弹窗提醒
                    // 暂时禁用远程控制
                    jni.setSupportControl(false);
                    // 发送通知
                    sendNotification(context, context.getString(R.string.str_sensitive_app_notify_title),
                            context.getString(R.string.str_sensitive_notify_detail_content, bean.getAppName()));

                    // 显示弹窗
                    showSensitiveProtectDialog(context, context.getString(R.string.dialog_title_common),
                            context.getString(R.string.str_sensitive_dialog_first_content), context.getString(R.string.str_sensitive_dialog_second_content),
                            bean.getAppName(), "", bean.getIconDrawable(), context.getString(R.string.str_immediate_interruption),
                            true, listener, dsListener);

                    // 10s倒计时
                    countDownRequest(context);

                } else if (type == 2) { // 断开+通知
                    // 发送通知
                    sendNotification(context, context.getString(R.string.str_sensitive_app_notify_title),
                            context.getString(R.string.str_sensitive_notify_disconnect_content, bean.getAppName()));
                }
            }
        }

    }

    /**
     * 发送通知
     */
    private static void sendNotification(Context context, String title, String content) {
        NoticeBean noticeBean = new NoticeBean();
        noticeBean.setTitle(title);
        noticeBean.setMessage(content);
        noticeBean.setEvent("NOTIFICATION_SEND_FASTCODE_REQUEST");
        // Every alert uses NOTIFY_ID, so when the countdown ends it cancels whichever alert is
        // current.
        NotificationManagerUtils.sendNotification(context, noticeBean, NOTIFY_ID);
    }

    /**
     * @param context：
     * @param title：
     * @param desc：
     * @param descTwo：
     * @param appName：
     * @param iconPath：
     * @param drawable：
     * @param positiveBtnContent：
     * @param isNeedCancel：
     * @param listener：
     * @param dsListener：
     */
    private static void showSensitiveProtectDialog(Context context, String title, String desc,
                                                   String descTwo, String appName, String iconPath, Drawable drawable,
                                                   String positiveBtnContent, boolean isNeedCancel, DialogInterface.OnClickListener listener,
                                                   DialogInterface.OnDismissListener dsListener) {
        // Reuses the single dialog, which keeps the context passed when it was first created.
        if (mSensitiveProtectDialog == null) {
            mSensitiveProtectDialog = new SensitiveProtectDialog(context);
        }
        mSensitiveProtectDialog.setTitle(title);
        mSensitiveProtectDialog.setContentTip(desc, descTwo);
        mSensitiveProtectDialog.setAppName(appName);
        // A non-empty icon path (cloud apps) takes priority over the drawable (installed apps).
        if (!TextUtils.isEmpty(iconPath)) {
            mSensitiveProtectDialog.setIcon(iconPath);
        } else if (drawable != null) {
            mSensitiveProtectDialog.setIcon(drawable);
        }
        mSensitiveProtectDialog.setConfirmBtn(positiveBtnContent, listener);
        // The cancel button starts disabled and its visibility follows isNeedCancel; the countdown
        // only changes its label.
        mSensitiveProtectDialog.setCancelBtnEnable(false);
        mSensitiveProtectDialog.setCancelBtnVisibility(isNeedCancel);
        mSensitiveProtectDialog.setOnDismissListener(dsListener);
        // If the dialog is already visible, it is updated in place rather than shown again.
        if (!mSensitiveProtectDialog.isShowing()) {
            mSensitiveProtectDialog.show();
        }
    }

    /**
     * 取消提示弹窗
     */
    private static void dismissSensitiveProtectDialog() {
        if (mSensitiveProtectDialog != null && mSensitiveProtectDialog.isShowing()) {
            mSensitiveProtectDialog.dismiss();
        }
    }

    /**
     * 敏感应用，10s倒计时，文案显示"继续控制(Xs)"
     *
     * @param context：
     */
    private static void countDownRequest(Context context) {
        // Disposes any running countdown so that two timers never drive the same dialog.
        if (mCountDownDisposable != null) {
            Subscribe.disposable(mCountDownDisposable);
        }

        // Emits 0 through 10, one per second starting immediately, eleven values in all.
        mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).take(CONTINUE_CONTROL_COUNT_DOWN_TIME + 1)
                .compose(Subscribe.switchSchedulers()).subscribe(value -> {
                    if (value == null) {
                        return;
                    }
                    // Values 0 to 9 show the remaining time as 10 minus the value, so the label
                    // runs from 10s down to 1s. The countdown ends at value 10, or earlier if the
                    // dialog is missing or the timer has been disposed.
                    if (mCountDownDisposable != null && !mCountDownDisposable.isDisposed() &&
                            mSensitiveProtectDialog != null && value <= (CONTINUE_CONTROL_COUNT_DOWN_TIME - 1)) {
                        // 更新倒计时文案
                        mSensitiveProtectDialog.setCancelBtn(context.getString(R.string.str_continue_remote) +
                                " (" + (CONTINUE_CONTROL_COUNT_DOWN_TIME - value) + "s)");
                    } else {
                        // 倒计时结束取消通知，取消弹层
                        NotificationManagerUtils.cancelNotificationManager(context, NOTIFY_ID);

                        // Ending the countdown clears the notification and the dialog, then
                        // disposes the timer.
                        dismissSensitiveProtectDialog();

                        Subscribe.disposable(mCountDownDisposable);
                    }
                });
    }

    /**
     * 根据云端返回的处理方式判断，是否处于断开+通知
     */
    public static boolean isDisconnectAndNotifyType() {
        // True only when the last non-empty cloud response set the operate mode to 2.
        return mSuspiciousOperate == DISCONNECT_AND_NOTIFY_OPERATE_TYPE;
    }
}
