package com.brivatia.sunlogin.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.dialog.RemoteRequestDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * 远程请求的账号安全管理：显示远程请求对话框（顶部安全提示随账号安全信息更新）、倒计时，
 * 以及向服务器查询发起控制的客户端的账号安全信息。
 * <p>
 * 安全信息（RequestServiceUtils.getAccountSecurityInfo）的应答：
 * {"account": 账号名, "company": 认证企业名（未认证为空）, "risk": 是否存在安全风险}。
 * 投屏开始后查询（isStartCapture 为 true）：有风险时回调 highRiskWarm，否则 moveTaskToBack。
 */
public class AccountSecurityManager {
    private static final String TAG = "SunloginClient";

    private static volatile AccountSecurityManager instance;

    private RemoteRequestDialog mRemoteRequestDialog;
    private OnAccountSecurityListener mListener;
    private Disposable mCountDownDisposable;
    private Disposable mSecurityDisposable;
    /**
     * 最近一次查询到的安全状态，对话框晚于应答显示时用它初始化顶部提示
     */
    private int mSecurityStatus = RemoteRequestDialog.CHECKING_TYPE;
    private String mCompanyName;
    private String mAccountName;

    private AccountSecurityManager() {
    }

    public static AccountSecurityManager getInstance() {
        if (instance == null) {
            synchronized (AccountSecurityManager.class) {
                if (instance == null) {
                    instance = new AccountSecurityManager();
                }
            }
        }
        return instance;
    }

    public void setOnAccountSecurityListener(OnAccountSecurityListener listener) {
        mListener = listener;
    }

    /**
     * 显示远程请求对话框
     *
     * @param context          Activity
     * @param accountName      发起方名称
     * @param tip              提示内容
     * @param showControlCheck 是否显示“允许控制”复选框
     * @param confirmText      确定按钮文字
     * @param cancelEnable     取消按钮是否立即可用（false时在倒计时结束前不可点）
     * @param confirmListener  确定回调（参数为是否允许控制）
     * @param cancelListener   取消回调，可为null
     * @param dismissListener  对话框关闭回调（无论接受、拒绝还是超时）
     */
    public void showRemoteRequestDialog(Context context, String accountName, String tip, boolean showControlCheck,
                                        String confirmText, boolean cancelEnable,
                                        RemoteRequestDialog.OnRemoteRequestListener confirmListener,
                                        DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        if (context == null) {
            return;
        }
        dismissRemoteRequestDialog();
        RemoteRequestDialog dialog = new RemoteRequestDialog(context);
        dialog.setRemoteAccountName(accountName);
        dialog.setSecurityTip(tip);
        dialog.setCbShow(showControlCheck);
        dialog.setConfirmBtn(confirmText, confirmListener);
        dialog.setCancelBtn(cancelListener);
        dialog.setCancelBtnEnable(cancelEnable);
        dialog.setOnDismissListener(dismissListener);
        mRemoteRequestDialog = dialog;
        applySecurityStatus();
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.i(TAG, "[AccountSecurityManager] show dialog fail: " + e.getMessage());
        }
    }

    /**
     * 设置对话框顶部安全提示
     *
     * @param status 1 检测中；2 企业认证；3 校验中；4 存在安全风险
     */
    public void setRemoteRequestDialogStatus(int status) {
        mSecurityStatus = status;
        applySecurityStatus();
    }

    private void applySecurityStatus() {
        RemoteRequestDialog dialog = mRemoteRequestDialog;
        if (dialog == null) {
            return;
        }
        dialog.setTopSecurityTip(mSecurityStatus);
        if (mSecurityStatus == RemoteRequestDialog.ENTERPRISE_AUTH_TYPE && !TextUtils.isEmpty(mCompanyName)) {
            dialog.setCompanyName(mCompanyName);
        } else {
            dialog.hideCompanyName();
        }
    }

    /**
     * 对话框倒计时，按钮文字显示剩余秒数。
     * 远程请求（isRiskWarm 为 false）：超时自动拒绝请求并关闭对话框；
     * 风险提醒（true）：取消按钮显示“继续控制(Ns)”且不可点，超时关闭对话框（继续控制）。
     *
     * @param seconds 倒计时秒数
     */
    public void countDownRequest(Context context, int seconds, RemoteClientJNI jni, boolean isRiskWarm) {
        Subscribe.disposable(mCountDownDisposable);
        if (context == null || seconds <= 0) {
            return;
        }
        // Emits 0..seconds: values below seconds update the text, the last one ends the countdown.
        mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).take(seconds + 1)
                .compose(Subscribe.switchSchedulers())
                .subscribe(value -> {
                    RemoteRequestDialog dialog = mRemoteRequestDialog;
                    if (dialog == null || !dialog.isShowing()) {
                        Subscribe.disposable(mCountDownDisposable);
                        return;
                    }
                    long left = seconds - value;
                    if (left > 0) {
                        String text = context.getString(isRiskWarm ? R.string.str_continue_remote : R.string.Cancel);
                        dialog.setCancelBtn(text + " (" + left + "s)");
                    } else {
                        LogUtil.i(TAG, "[AccountSecurityManager] count down end, riskWarm: " + isRiskWarm);
                        if (!isRiskWarm && jni != null) {
                            // 超时未处理：拒绝远程请求
                            jni.rejectFastCodeRequest();
                        }
                        dismissRemoteRequestDialog();
                    }
                }, throwable -> LogUtil.i(TAG, "[AccountSecurityManager] count down error: " + throwable.getMessage()));
    }

    public void dismissRemoteRequestDialog() {
        Subscribe.disposable(mCountDownDisposable);
        RemoteRequestDialog dialog = mRemoteRequestDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.i(TAG, "[AccountSecurityManager] dismiss fail: " + e.getMessage());
            }
        }
        mRemoteRequestDialog = null;
    }

    /**
     * 对话框关闭后释放：停止倒计时，恢复默认安全状态。
     * Dismiss listeners run after the dismiss message is handled, so a dialog shown meanwhile
     * (still showing) is kept.
     */
    public void release() {
        if (mRemoteRequestDialog != null && mRemoteRequestDialog.isShowing()) {
            return;
        }
        Subscribe.disposable(mCountDownDisposable);
        mRemoteRequestDialog = null;
        mSecurityStatus = RemoteRequestDialog.CHECKING_TYPE;
        mCompanyName = null;
        mAccountName = null;
    }

    /**
     * 查询发起控制的客户端的账号安全信息
     *
     * @param clientId       对方客户端ID
     * @param isStartCapture 是否在投屏开始后查询（结果决定提醒风险还是退到后台）
     */
    public void getAccountSecurityInfo(String clientId, boolean isStartCapture) {
        if (TextUtils.isEmpty(clientId)) {
            if (isStartCapture && mListener != null) {
                mListener.moveTaskToBack();
            }
            return;
        }
        Subscribe.disposable(mSecurityDisposable);
        mSecurityStatus = RemoteRequestDialog.CHECKING_TYPE;
        applySecurityStatus();
        mSecurityDisposable = RequestServiceUtils.getAccountSecurityInfo(clientId)
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    boolean risk = parseSecurityInfo(result);
                    LogUtil.i(TAG, "[AccountSecurityManager] security info of " + clientId + ", risk: " + risk);
                    if (isStartCapture && mListener != null) {
                        if (risk) {
                            mListener.highRiskWarm();
                        } else {
                            mListener.moveTaskToBack();
                        }
                    }
                }, throwable -> {
                    // Unknown security state: the dialog keeps the neutral "verifying" tip.
                    LogUtil.i(TAG, "[AccountSecurityManager] get security info fail: " + throwable.getMessage());
                    setRemoteRequestDialogStatus(RemoteRequestDialog.VERIFYING_TYPE);
                    if (isStartCapture && mListener != null) {
                        mListener.moveTaskToBack();
                    }
                });
    }

    /**
     * @return 是否存在安全风险
     */
    private boolean parseSecurityInfo(String result) {
        boolean risk = false;
        int status = RemoteRequestDialog.VERIFYING_TYPE;
        try {
            JSONObject json = new JSONObject(result);
            risk = json.optBoolean("risk", false);
            mCompanyName = json.optString("company", "");
            mAccountName = json.optString("account", "");
            if (risk) {
                status = RemoteRequestDialog.RISK_TYPE;
            } else if (!TextUtils.isEmpty(mCompanyName)) {
                status = RemoteRequestDialog.ENTERPRISE_AUTH_TYPE;
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "[AccountSecurityManager] parse security info fail: " + e.getMessage());
        }
        setRemoteRequestDialogStatus(status);
        if (mRemoteRequestDialog != null && !TextUtils.isEmpty(mAccountName)) {
            mRemoteRequestDialog.setRemoteAccountName(mAccountName);
        }
        return risk;
    }

    public interface OnAccountSecurityListener {
        /**
         * 控制方账号存在安全风险，提醒用户
         */
        void highRiskWarm();

        /**
         * 无风险，应用退到后台让出桌面
         */
        void moveTaskToBack();
    }
}
