/*
 * Runtime permission helpers built on AndPermission, each request exposed as an RxJava Flowable
 * that emits one Boolean and completes. A request method first checks the permission, or an
 * Android version test from BuildConfig, and returns Flowable.just(true) when nothing needs
 * asking. Otherwise it returns a Flowable.create source that, on each subscription, optionally
 * shows an explanatory popup at the top of the Activity. It then starts the AndPermission request,
 * dismisses the popup in both the granted and denied callbacks, and emits true or false unless the
 * subscriber has cancelled. The popup appears only when the caller asks for it and the context is
 * an Activity. Battery optimisation and install-source checks sit alongside.
 */
package com.brivatia.sunlogin.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class PermissionUtils {

    /**
     * Raw permission strings, used for both checking and requesting Bluetooth access in
     * requestBluetoothPermission.
     */
    public static final String BLUETOOTH_SCAN_PERMISSION = "android.permission.BLUETOOTH_SCAN";
    public static final String BLUETOOTH_CONNECT_PERMISSION = "android.permission.BLUETOOTH_CONNECT";

    /**
     * When BuildConfig.hasM() is false every permission counts as granted; otherwise a null
     * context yields false, and all listed permissions must be held.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (!BuildConfig.hasM()) {
            return true;
        }
        return context != null && AndPermission.hasPermissions(context, permissions);
    }

    public static boolean hasCallPermission(Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    /**
     * 拨打电话权限
     */
    public static Flowable<Boolean> requestCallPermission(final Context context, final boolean isShowPopup) {
        // Already granted means a finished stream of true, so no popup or request happens.
        if (hasCallPermission(context)) {
            return Flowable.just(true);
        } else {
            // The create body runs once per subscriber, so every subscription shows its own popup
            // and starts a new request; BUFFER keeps the single value until downstream asks for
            // it.
            return Flowable.create(e -> {
                // The Activity cast runs only when isShowPermissionTips has confirmed an Activity;
                // in every other case tip is null.
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.call_permission_pop_title, R.string.call_permission_pop_tips) : null;
                AndPermission.with(context).runtime().permission(Permission.CALL_PHONE)
                        .onGranted(permissions -> {
                            // Repeats the same test used to create the tip; dismissPermissionTip
                            // also tolerates a null tip.
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            // Emitting only while the subscriber has not cancelled; onNext
                            // followed by onComplete makes this a single-value stream.
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Permission.READ_PHONE_STATE);
    }

    /**
     * 申请电话状态权限
     *
     * @param context 权限请求Activity对象
     * */
    public static Flowable<Boolean> requestPhoneStatePermission(final Context context, final boolean isShowPopup) {
        // On Q and above this returns true without checking or requesting the permission.
        if (BuildConfig.hasQ() || hasPhoneStatePermission(context)) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_phone_state, R.string.tip_permission_phone_state) : null;
                AndPermission.with(context).runtime().permission(Permission.READ_PHONE_STATE)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 判断是否有相机权限
     */
    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Permission.CAMERA);
    }

    /**
     * 相机权限
     *
     * @param context Activity对象
     * */
    public static Flowable<Boolean> requestCameraPermission(final Context context, final boolean isShowPopup) {
        // Same flow as requestCallPermission, using the camera permission and the camera title and
        // tip strings.
        if (hasCameraPermission(context)) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_camera, R.string.tip_permission_camera) : null;
                AndPermission.with(context).runtime()
                        .permission(Permission.CAMERA)
                        .onGranted(data -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        })
                        .onDenied(data -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(false);
                                e.onComplete();
                            }
                        })
                        .start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 判断是否有存储权限
     */
    public static boolean hasWRPermission(Context context) {
        // On Q and above this reports true; below Q it requires every permission in the STORAGE
        // group.
        return BuildConfig.hasQ() || hasPermission(context, Permission.Group.STORAGE);
    }

    /**
     * 检查是否有写入文件权限
     */
    public static boolean hasWriteStoragePermission(Context context) {
        // Same version rule as hasWRPermission, but it checks only the write permission.
        return BuildConfig.hasQ() || hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 存储权限
     * 存储权限的读写，都走此权限申请
     *
     * @param context Activity对象。
     * */
    public static Flowable<Boolean> requestWRPermission(final Context context, final boolean isShowPopup) {
        // Passes false for isQAndroidPermission, so on Q and above this resolves to true at once.
        return requestWRPermission(context,isShowPopup, false);
    }

    public static Flowable<Boolean> requestWRPermission(final Context context, final boolean isShowPopup, boolean isQAndroidPermission) {
        // Asks only when the device is below R and either below Q or the caller set
        // isQAndroidPermission. Example: hasQ true, hasR false, flag true, storage not held, so
        // the popup and request run; with the flag false the same device gets true immediately.
        if (BuildConfig.hasR() || (BuildConfig.hasQ() && !isQAndroidPermission) || hasPermission(context, Permission.Group.STORAGE)) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_storage, R.string.tip_permission_storage) : null;
                AndPermission.with(context).runtime().permission(Permission.Group.STORAGE)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 判断是否有未知来源文件安装权限
     */
    public static boolean hasInstallPermission(Context context) {
        // From Android O the user-granted install-unknown-apps setting decides; earlier versions
        // always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 判断是否有联系人权限
     */
    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Permission.READ_CONTACTS);
    }

    /**
     * 判断是否有通话记录权限
     */
    public static boolean hasCallLogsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CALL_LOG);
    }

    /**
     * 麦克风权限
     */
    public static Flowable<Boolean> requestRecordAudio(final Context context, final boolean isShowPopup) {
        // Same flow as requestCallPermission, using the record audio permission and its own title
        // and tip strings.
        if (hasPermission(context, Permission.RECORD_AUDIO)) {
            return Flowable.just(true);
        } else {

            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_audio_record, R.string.tip_permission_audio_record) : null;
                AndPermission.with(context).runtime().permission(Permission.RECORD_AUDIO)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 联系人权限
     */
    public static Flowable<Boolean> requestContactsPermission(final Context context, final boolean isShowPopup) {
        // Same flow as requestCallPermission, requesting read contacts with the contacts title and
        // tip strings.
        if (hasPermission(context, Permission.READ_CONTACTS)) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_contacts, R.string.tip_permission_contacts) : null;
                AndPermission.with(context).runtime()
                        .permission(Permission.READ_CONTACTS)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 通话记录权限
     *
     * @param context Activity对象
     */
    public static Flowable<Boolean> requestCallLogsPermission(final Context context, final boolean isShowPopup) {
        // The popup reuses the contacts title and tip strings for the call log request.
        String permission = Manifest.permission.READ_CALL_LOG;
        if (hasPermission(context, permission)) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_contacts, R.string.tip_permission_contacts) : null;
                AndPermission.with(context).runtime()
                        .permission(permission)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 联系人及通话记录权限
     *
     * @param context Activity对象
     * @param isShowPopup 是否显示权限说明弹窗
     */
    public static Flowable<Boolean> requestContactAndCallLogPermission(final Context context, final boolean isShowPopup) {
        // True only when both contacts and call log are already held; otherwise both are requested
        // together in one AndPermission call.
        boolean hasAllPermission = hasPermission(context, Permission.READ_CONTACTS, Permission.READ_CALL_LOG);
        if (hasAllPermission) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_contacts, R.string.tip_permission_contacts) : null;
                AndPermission.with(context).runtime()
                        .permission(Permission.READ_CONTACTS, Permission.READ_CALL_LOG)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * 蓝牙权限
     *
     * @param context Activity对象
     * @param isShowPopup 是否显示权限说明弹窗
     * */
    public static Flowable<Boolean> requestBluetoothPermission(Context context, boolean isShowPopup) {
        // Before S the Bluetooth runtime permissions are not checked and the result is true; from
        // S both scan and connect must be held to skip the request.
        boolean hasBluetoothPermission = BuildConfig.hasS() && hasPermission(context, BLUETOOTH_SCAN_PERMISSION, BLUETOOTH_CONNECT_PERMISSION);
        if (!BuildConfig.hasS() || hasBluetoothPermission) {
            return Flowable.just(true);
        } else {
            return Flowable.create(e -> {
                final PopupWindow tip = isShowPermissionTips(context, isShowPopup)
                        ? showPermissionTips((Activity) context, R.string.title_permission_bluetooth, R.string.tip_permission_bluetooth) : null;
                AndPermission.with(context).runtime()
                        .permission(BLUETOOTH_SCAN_PERMISSION, BLUETOOTH_CONNECT_PERMISSION)
                        .onGranted(permissions -> {
                            if (isShowPermissionTips(context, isShowPopup)) {
                                dismissPermissionTip(tip);
                            }
                            if (!e.isCancelled()) {
                                e.onNext(true);
                                e.onComplete();
                            }
                        }).onDenied(permissions -> {
                    if (isShowPermissionTips(context, isShowPopup)) {
                        dismissPermissionTip(tip);
                    }
                    if (!e.isCancelled()) {
                        e.onNext(false);
                        e.onComplete();
                    }
                }).start();
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * A popup needs an Activity window, so a non-Activity context suppresses it even when
     * isShowPopup is true.
     */
    private static boolean isShowPermissionTips(Context context, boolean isShowPopup) {
        return isShowPopup && context instanceof Activity;
    }

    /**
     * Inflates the hint layout, fills its title and message from the given string resources, and
     * shows it full width at the top of the Activity's content view. The popup does not take
     * focus, and its background is transparent. The caller owns the returned window and must
     * dismiss it. It touches views, so it has to run on the main thread.
     */
    public static PopupWindow showPermissionTips(Activity activity, int titleId, int tipId) {
        PopupWindow popupWindow = new PopupWindow(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.request_permission_hint_view, null);
        popupWindow.setContentView(contentView);
        TextView titleTV = contentView.findViewById(R.id.permission_title);
        titleTV.setText(titleId);
        TextView messageTV = contentView.findViewById(R.id.permission_tips);
        messageTV.setText(tipId);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        // A 20 dp offset, applied both horizontally and vertically from the top gravity anchor.
        int margin = DisplayUtils.dp2px(20);
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.TOP, margin, margin);
        return popupWindow;
    }

    /**
     * Ignores a null or already hidden popup, so calling it twice is harmless.
     */
    public static void dismissPermissionTip(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Returns false only on API 23 or later, with the keyguard unlocked and the app not exempt
     * from battery optimisations. A locked keyguard, an older API level or any exception all give
     * true.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        try {
            KeyguardManager mKeyGuardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // While the keyguard is locked the method answers true without consulting
            // PowerManager.
            if (mKeyGuardManager.isKeyguardLocked()) {
                return true;
            }
            String packageName = context.getPackageName();
            PowerManager pm = ((PowerManager) context
                    .getSystemService(Context.POWER_SERVICE));
            // isIgnoringBatteryOptimizations exists from API 23, so older devices fall through to
            // the final true.
            if (Build.VERSION.SDK_INT >= 23) {// 6.0才用
                boolean isIgnoring = pm
                        .isIgnoringBatteryOptimizations(packageName);
                // 判断当前APP是否有加入电池优化的白名单
                if (!isIgnoring) {
                    LogUtil.i("SunloginClient", "UserPresentReceiver start BatteryOptimizationActivity");
                    return false;
                } else {
                    LogUtil.i("SunloginClient", "Had been on the device's power whitelist.");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
