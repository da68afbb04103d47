/*
 * Builds the shared base for main-screen fragments: the prompt for an incoming identification-code
 * request, the risk-control dialog, flag-driven custom dialogs, a reusable confirm dialog and the
 * network status label. handleRequest(RemoteClientJNI) and handleRiskControl register callbacks
 * with LocalSocketService. Their dialog buttons drive the RemoteClientJNI, and accept or reject
 * work goes through the private handleRequest(jni, boolean) on an Rx chain. Only the latest
 * chain's Disposable is kept, and onDestroy disposes it. Subclasses supply the first-use guide
 * through onReadFirstUseGide.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.base.BaseMVPFragmentUI;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.base.IBaseView;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.ICustomDialogListener;
import com.brivatia.sunlogin.interfaces.IFastCodeRequestListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.AccountSecurityManager;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.manager.RiskNoticeManager;
import com.brivatia.sunlogin.popup.ControlRiskNoticeDialog;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccountSecurityCacheUtils;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.RemoteBlackUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.brivatia.sunlogin.view.SettingUI.AccessPwdVerifyUI;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public abstract class BaseMainUIView<V extends IBaseView, T extends BasePresenter<V>> extends BaseMVPFragmentUI<V, T> {

    /**
     * Dialog flags passed to showCustomDialog; each value picks both the texts set on the dialog
     * and what its positive button does.
     */
    protected final int FLAG_HEADER_DIALOG_LOGIN_CONTROL = 1;
    protected final int FLAG_HEADER_DIALOG_LOGIN_UU = 2;
    protected final int FLAG_HEADER_DIALOG_LOGIN_UNCONTROL = 3;
    protected final int FLAG_SET_ACCESS_PASSWORD = 4;
    protected final int FLAG_NOTIFICATION = 16;

    protected final int FLAG_BACKGROUND_PERMISSION = 17;

    protected final int FLAG_PLUGIN_DISCONNECT = 20;
    protected final int FLAG_BLUETOOTH_DISCONNECT = 30;
    protected final int FLAG_RPA_PLUGIN_DISCONNECT = 40;
    /**
     * Holds the flag of the most recent showCustomDialog call, so subclasses can tell which dialog
     * was last raised.
     */
    protected int mCurrentDialogFlag;

    /**
     * Only the last dialog built by showCustomDialog is tracked, so dismissCustomDialog can close
     * just that one and not any earlier dialog still showing.
     */
    private CustomDialog currentCustomDialog;
    /**
     * Created lazily on first use and then reused, so later showConfirmTips calls overwrite its
     * title, message and button.
     */
    private ConfirmDialog confirmDialog;
    protected HostInfo mHostInfo;
    /**
     * Status value telling changeNetStatusDes to read the current logon status from the JNI
     * instead of using the argument.
     */
    protected static final int UN_NEEDED_TRANSITION = -1;

    /**
     * Holds only the latest accept or reject chain; each new request replaces it, and onDestroy
     * disposes whatever is stored last.
     */
    private Disposable requestDisposable;

    public static boolean isPermissionChecking = true;

    /**
     * 处理识别码请求对话框
     */
    protected void handleRequest(final RemoteClientJNI mClientJNI) {
        // Registers the handler for incoming code requests; the dialog's outcome is reported back
        // to the same mClientJNI passed in here.
        LocalSocketService.setOnFastCodeRequestListener(new IFastCodeRequestListener() {

            @Override
            public void showRequestDialog(final String pluginName, final String showname, final String remoteUserId) {
                // An empty showname falls back to the app name. The allow-control checkbox appears
                // only when InputAgentManager reports control support and the request is not for
                // the file plugin.
                AccountSecurityManager.getInstance().showRemoteRequestDialog(getActivity(), TextUtils.isEmpty(showname) ? getString(R.string.app_name) :
                                showname,
                        getString(R.string.str_fastcode_nopw_remote_request_tip),
                        isShowControlCheck()&&!PluginName.PLUGIN_FILE.equals(pluginName)/*是否显示允许被控制复选框*/,
                        getString(R.string.accept), true, allow -> {
                            // The checkbox choice is passed to the JNI before the accept is sent,
                            // so the control permission is already set when the session starts.
                            mClientJNI.isAllowedControl(allow);
                            handleRequest(mClientJNI, true);
                            StatisticUtil.sendSensorEvent("主界面", "识别码请求弹层", "接受");
                        }, (dialog, which) -> {
                            // On reject, cached account-security data is cleared first. A
                            // blacklist offer follows only when remoteUserId is non-empty and
                            // differs, ignoring case, from the logged-in user id, so users are
                            // never offered to block themselves.
                            AccountSecurityCacheUtils.clearCacheData();
                            handleRequest(mClientJNI, false);
                            if (!TextUtils.isEmpty(remoteUserId) && !remoteUserId.equalsIgnoreCase(ConfigUtils.getUserId()))
                                RemoteBlackUtils.showAddRemoteBlackDialog(getActivity(), remoteUserId);
                            StatisticUtil.sendSensorEvent("主界面", "识别码请求弹层", "拒绝");
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }, dialog -> {
                            // The dismiss callback runs however the dialog closes, releasing the
                            // manager and clearing the request notification.
                            AccountSecurityManager.getInstance().release();
                            NotificationManagerUtils.cancelNotificationManager(getActivity());
                        });
                // Starts the manager's countdown for the request with the value 60, using
                // getRemoteClientJNI() rather than the mClientJNI parameter.
                AccountSecurityManager.getInstance().countDownRequest(getActivity(), 60, getRemoteClientJNI(), false);

            }

            @Override
            public void onDismissRequest() {
                AccountSecurityManager.getInstance().dismissRemoteRequestDialog();
            }
        });
    }


    /**
     * Registers a risk-control callback that shows the notice anchored on view; its two buttons
     * either resume screen capture or tear down the desktop session.
     */
    protected void handleRiskControl(final View view, final RemoteClientJNI mClientJNI) {

        LocalSocketService.setiRiskControlListener(() -> RiskNoticeManager.getInstance().showRiskControlDialog(getActivity(), view,
                new ControlRiskNoticeDialog.ControlRiskListener() {
                    //继续连接
                    @Override
                    public void continueControl() {
                        // Capture restarts only when a JNI exists and capture has not been
                        // stopped.
                        if (mClientJNI != null && !mClientJNI.isStopCapture()) {
                            mClientJNI.getScreenHelper().startCapture();
                        }
                    }

                    //取消连接
                    @Override
                    public void cancelControl() {
                        if (mClientJNI != null) {
                            // A negative index means no desktop plugin was found, so nothing is
                            // disconnected, but cancelLogin still runs.
                            int desktopIndex = mClientJNI.findDesktopIndex();
                            LogUtil.w("SunloginClient", "[desktop][helper] findDesktopIndex, index=" + desktopIndex);
                            if (desktopIndex >= 0) {
                                RemoteClientJNI.getInstance().disconnectPlugin("", "desktop", desktopIndex);
                            }
                            mClientJNI.cancelLogin();
                        }
                    }
                }));
    }


    /**
     * Sends the accept or reject to the JNI inside map, under the schedulers that
     * Subscribe.switchSchedulers supplies. The emitted boolean is only logged, as is any error
     * message.
     */
    private void handleRequest(RemoteClientJNI jni, boolean isAccept) {
        requestDisposable = Flowable
                .just(jni)
                .map(jni1 -> {
                    if (isAccept){
                        jni1.acceptFastCodeRequest();
                    }else {
                        jni1.rejectFastCodeRequest();
                    }
                    return isAccept;
                })
                .compose(Subscribe.switchSchedulers())
                .subscribe(s -> LogUtil.i("SunloginClient", "accept  Success" + s), error -> LogUtil.i("SunloginClient", "accept fail" + isAccept + "error" + error.getMessage()));
    }


    /**
     * Decides whether the allow-control checkbox appears in the request dialog.
     */
    private boolean isShowControlCheck(){
        //判断支持
        return InputAgentManager.isSupportControl(getActivity());
    }

    /**
     * Builds a new CustomDialog on every call, fills its texts by flag, then wires the buttons.
     * For example, FLAG_PLUGIN_DISCONNECT (20) gets the common title, the plugin-disconnect
     * message and OK/Cancel, and its positive button calls dialogListener.onConfirm when a
     * listener is given. Flags matching no branch, such as FLAG_HEADER_DIALOG_LOGIN_UNCONTROL,
     * keep the dialog's default texts.
     */
    protected void showCustomDialog(int dialogFlag, ICustomDialogListener dialogListener, DialogInterface.OnDismissListener onDismissListener) {
        this.mCurrentDialogFlag = dialogFlag;
        CustomDialog customDialog = new CustomDialog(getActivity());
        if (mCurrentDialogFlag == FLAG_NOTIFICATION) {
            customDialog.setMessageText(getString(R.string.request_notification_permission, getString(R.string.app_name)));
            customDialog.setOKText(getString(R.string.allow));
            customDialog.setCancelText(getString(R.string.next_tip));
        } else if(mCurrentDialogFlag == FLAG_BACKGROUND_PERMISSION){
            // Only the background-permission dialog turns on this OK-button option; the other
            // flags leave it at its default.
            customDialog.enableOkBtnCancelDialog(true);
            customDialog.setMessageText(getString(R.string.request_start_background_permission, getString(R.string.app_name)));
            customDialog.setOKText(getString(R.string.allow));
            customDialog.setCancelText(getString(R.string.next_tip));
        } else if (dialogFlag == FLAG_HEADER_DIALOG_LOGIN_CONTROL) {
            customDialog.setMessageText(getString(R.string.dialog_login_allow_unconnect, getString(R.string.app_name)));
            customDialog.setOKText(getString(R.string.about_uupro_info));
            customDialog.setCancelText(getString(R.string.Cancel));
        } else if (dialogFlag == FLAG_HEADER_DIALOG_LOGIN_UU) {
            customDialog.setMessageText(getString(R.string.dialog_login_allow_connect));
            customDialog.setOKText(getString(R.string.unlogin_normal_btn_ok));
            customDialog.setCancelText(getString(R.string.Cancel));
        } else if (dialogFlag == FLAG_SET_ACCESS_PASSWORD) {
            customDialog.setTitleText(getString(R.string.dialog_title_common));
            customDialog.setMessageText(getString(R.string.access_password_dialogpass_mustset));
            customDialog.setOKText(getString(R.string.unlogin_normal_btn_ok));
            customDialog.setCancelText(getString(R.string.Cancel));
        } else if (dialogFlag == FLAG_PLUGIN_DISCONNECT) {
            customDialog.setTitleText(getString(R.string.dialog_title_common_case));
            customDialog.setMessageText(getString(R.string.plugin_disconnect_tips));
            customDialog.setOKText(getString(R.string.unlogin_normal_btn_ok));
            customDialog.setCancelText(getString(R.string.Cancel));
        } else if (dialogFlag == FLAG_BLUETOOTH_DISCONNECT) {
            customDialog.setTitleText(getString(R.string.bluetooth_disconnect_title_tips));
            customDialog.setMessageText(getString(R.string.bluetooth_disconnect_tips));
            customDialog.setMessageStyle(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            customDialog.setOKText(getString(R.string.open_bluetooth));
            customDialog.setCancelText(getString(R.string.close));
        }else if (dialogFlag == FLAG_RPA_PLUGIN_DISCONNECT) {
            customDialog.setTitleText(getString(R.string.dialog_title_common_case));
            customDialog.setMessageText(getString(R.string.str_rpa_plugin_disconnect_tips));
            customDialog.setOKText(getString(R.string.unlogin_normal_btn_ok));
            customDialog.setCancelText(getString(R.string.Cancel));
        }
        customDialog.setPositiveButton((dialog, which) -> {
            // Branches that return early call trackDialog themselves, so each click is tracked
            // exactly once, either there or at the shared call at the end.
            if (dialogFlag == FLAG_HEADER_DIALOG_LOGIN_CONTROL) {
                startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle("http://url.example/ZtasGb"
                        , getString(R.string.uupro_name), true, false, false));
            } else if (dialogFlag == FLAG_PLUGIN_DISCONNECT || dialogFlag == FLAG_BLUETOOTH_DISCONNECT ||dialogFlag == FLAG_RPA_PLUGIN_DISCONNECT) {
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
            } else if (dialogFlag == FLAG_HEADER_DIALOG_LOGIN_UNCONTROL) {
                UIUtils.redirectURL("http://url.example/ZtasGb", getActivity());
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                return;
            } else if (dialogFlag == FLAG_SET_ACCESS_PASSWORD) {
                startFragment(AccessPwdVerifyUI.class, null);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                return;
            }  else if (dialogFlag == FLAG_NOTIFICATION) {
                NotificationManagerUtils.openNotificationSettings(getActivity());
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                return;
            } else if (dialogFlag == FLAG_BACKGROUND_PERMISSION) {
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
            }
             SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        // The negative button notifies dialogListener only for FLAG_BACKGROUND_PERMISSION; for
        // every other flag it only tracks the click.
        customDialog.setNegativeButton((dialog, which) -> {
            if (dialogFlag == FLAG_BACKGROUND_PERMISSION){
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.setOnDismissListener(onDismissListener);
        // The new dialog replaces the tracked reference before it is shown, so dismissCustomDialog
        // always targets the newest one.
        this.currentCustomDialog = customDialog;
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    protected void dismissCustomDialog() {
        if (currentCustomDialog != null && currentCustomDialog.isShowing()) {
            currentCustomDialog.dismiss();
        }
    }

    /**
     * A null title keeps whatever title the reused dialog already had. The message and button are
     * always replaced.
     */
    protected void showConfirmTips(String title, String message, int btnFlag, String btnStr, DialogInterface.OnClickListener clickListener) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        if (title != null) {
            confirmDialog.setTitleText(title);
        }
        confirmDialog.setMessageText(message);
        confirmDialog.setButton(btnFlag, btnStr, clickListener);
        // The dialog is shown only while the activity is not finishing. If it is already showing,
        // it is not shown again, although its texts and button were still updated above.
        if (!getActivity().isFinishing() && confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    protected void showFirstUseGuide() {
        onReadFirstUseGide();
    }

    /**
     * 更新连接状态
     *
     * @param jni             jni
     * @param oray_status_lly 连接状态
     * @param status          连接状况
     */
    public void changeNetStatusDes(RemoteClientJNI jni, Context context, View oray_status_lly, TextView main_header_tips_tv, int status) {
        // Picks icon, text and colour from connectivity and logon status. With a network, status 1
        // gives online, 3 gives retry, and anything else gives logging in, in the lighter third
        // colour. Without a network, status is ignored and the error text is shown. For example,
        // status -1 with getLogonStatus() returning 3 on a live network gives the retry icon and
        // text in the second colour.
        int iconRes;
        int textColor;
        String strStatusDes;
        if (status == UN_NEEDED_TRANSITION) {
            status = jni.getLogonStatus();
        }
        // The "default" skin counts as light mode, and every other skin name selects the game
        // colour set.
        boolean isLightModel = SkinManagerUtils.getSkin().equals("default");
        textColor = getActivity().getResources().getColor(isLightModel ? R.color.skin_text_color_second_dark : R.color.skin_text_color_second_dark_game);
        if (NetWorkUtil.hasActiveNet(context)) {
            switch (status) {
                case 1:
                    iconRes = R.drawable.net_connected;
                    strStatusDes = context.getString(R.string.tips_socket_status_online);
                    break;
                case 3:
                    iconRes = R.drawable.net_connect_retry;
                    strStatusDes = context.getString(R.string.tips_socket_status_retry);
                    break;
                default:
                    iconRes = R.drawable.net_connecting;
                    strStatusDes = context.getString(R.string.tips_socket_status_logging);
                    textColor = getActivity().getResources().getColor(isLightModel ? R.color.skin_text_color_third_dark : R.color.skin_text_color_third_dark_game);
                    break;
            }
        } else {
            iconRes = R.drawable.net_connect_retry;
            strStatusDes = context.getString(R.string.tips_socket_status_net_erro);
        }
        oray_status_lly.setBackgroundResource(iconRes);
        main_header_tips_tv.setText(strStatusDes);
        main_header_tips_tv.setTextColor(textColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes only the last accept or reject chain stored in requestDisposable.
        Subscribe.disposable(requestDisposable);
    }

    protected abstract void onReadFirstUseGide();
}
