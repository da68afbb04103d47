/*
 * Account login screen that drives a native login through RemoteClientJNI and moves on once the
 * client reports success. A login click is validated, checked for network, and then runs
 * loginRequest. That method calls the native login on a pool thread and registers this fragment
 * for status callbacks. OnGetServiceStauts updates the loading text. On status 1 it either opens
 * the access-password setup screen or requests host info, and OnGetHostInfo then opens the main
 * screen. On status 0 with a known error code it shows a dialog. With no network, a dialog is
 * shown and a 5-second timer polls until the network returns. Loading state is held only in
 * mLoadingView's visibility, and stored credentials fill the fields on first inflation.
 */
package com.brivatia.sunlogin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetworkTools;
import com.brivatia.sunlogin.util.ThreadPoolManage;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.EditTextView;
import com.brivatia.sunlogin.view.ProgressIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class LoginUI extends FragmentUI implements RemoteClientJNI.OnGetStautsListener, View.OnClickListener,
        RemoteClientJNI.OnGetHostInfoListener, TextWatcher {
    /**
     * Keys into the shared object map: HOST carries the HostInfo to the main screen, and MANAGER
     * carries the JNI client to the access-password screen.
     */
    public static final String HOST = "HOST";
    public static final String MANAGER = "MANAGER";
    private TextView mRegisterView;
    private TextView mForgetPasswd;
    private TextView mAccountButton;
    private Button mAccountLoginButton;
    private EditTextView mEditAccount;
    private EditTextView mEditPwd;
    private RemoteClientJNI mRemoteClientJNI;
    private SunloginApplication mApplication;
    private View mView;
    private Activity mActivity;
    private ProgressIndicator mIndicator;
    private Timer mLoginRequstTimer;
    private ConfirmDialog mConfirmDialog;
    private ConfirmDialog mStatusDialog;
    private View mLoadingView;
    private View mContainerView;
    private String account;
    private String password;
    private boolean isRoot, isRootPermission;
    /**
     * 网络恢复后关闭无网络提示框
     */
    private static final int WHAT_LOGIN_REQUEST = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * timer thread sends WHAT_LOGIN_REQUEST here, so the dialog is dismissed on that thread and
     * not on the timer's.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOGIN_REQUEST:
                    LogUtil.i("Sunlogin", ">>> hander recv message: WHAT_LOGIN_REQUEST");
                    if (null != mConfirmDialog)
                        mConfirmDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApplication = (SunloginApplication) mActivity.getApplication();
        // The JNI client comes from the application object, so listeners added here are registered
        // on that same instance.
        mRemoteClientJNI = mApplication.getRemoteClientJNI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mView) {
            mView = inflater.inflate(R.layout.account_login, container, false);
            initView();
            // initConfig runs only with the first inflation, so stored credentials are written
            // into the fields once per view instance.
            initConfig();
        }
        return mView;
    }

    @SuppressLint("CutPasteId")
    private void initView() {
        mAccountLoginButton = (Button) mView.findViewById(R.id.accountLogin);
        mEditAccount = (EditTextView) mView.findViewById(R.id.editUsername);
        mEditPwd = (EditTextView) mView.findViewById(R.id.editlogin_psw);
        mAccountButton = (TextView) mView.findViewById(R.id.account_login);
        mRegisterView = (TextView) mView.findViewById(R.id.login_register_textview);
        mLoadingView = mView.findViewById(R.id.login_loading_view);
        mContainerView = mView.findViewById(R.id.container);
        mIndicator = (ProgressIndicator) mView.findViewById(R.id.g_loading_text_textview);
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(AccountRegister.class, null, 2);
            }
        });
        mForgetPasswd = (TextView) mView.findViewById(R.id.accountlogin_forgetpassword_textview);
        // LinkMovementMethod makes links inside the forgot-password text clickable.
        mForgetPasswd.setMovementMethod(LinkMovementMethod.getInstance());
        mAccountLoginButton.setOnClickListener(this);
        mAccountButton.setOnClickListener(this);
        mEditAccount.addTextChangedListener(this);
        mEditPwd.addTextChangedListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initConfig() {
        Config config = getConfig();
        String name = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String password = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
        // setText fires afterTextChanged, so stored non-empty values enable the login button
        // straight away.
        mEditAccount.setText(name);
        mEditAccount.setSelected(true);
        mEditPwd.setText(password);
    }

    /**
     * 将用户登录信息写入config 文件中
     */
    private void saveConfig() {
        Config config = getConfig();
        String username = mEditAccount.getText().toString();
        String userpass = mEditPwd.getText().toString();
        // Setting auto-login means a later onResume, with an account name present, clicks login
        // automatically.
        config.SetAutoLogin(true);
        config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, username);
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, userpass);
        config.save();
    }

    /**
     * 发送登录请求
     */
    private void loginRequest() {
        // The trimmed values go into fields so the background runnable can read them after this
        // method returns.
        account = mEditAccount.getText().toString().trim();
        password = mEditPwd.getText().toString().trim();
        ThreadPoolManage.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                mRemoteClientJNI.loginWithAccount(account, password, UIUtils.getDeviceUniqueId());
            }
        });
        // The status listener is registered right after the login task is queued, and
        // OnGetServiceStauts receives the results.
        startQueryStatus();
        getSystemProperty().setFirstLogin(false);
        switchLoading(true);
        setLoadingText(mActivity.getString(R.string.CONNECT_SERVER));
    }

    @Override
    public void OnGetServiceStauts(int errorCode, int status) {
        int resId = -1;
        // An errorCode of 1 is changed to -1, so it shows the generic login-result message.
        if (1 == errorCode) {
            errorCode = -1;
        }
        // Default button text. Codes 1213, 1611, 1612 and 1613 replace it with an update, buy or
        // renew label.
        String btnText = "确定";
        switch (errorCode) {
            case -1:
                resId = R.string.e_logon_result_er;
                break;
            case -2:
                resId = R.string.e_logon_result_nolicense;
                break;
            case 1:
                resId = R.string.e_license_ret_auth_fail;
                break;
            case -4:
                resId = R.string.e_connectsrv_fail;
                break;
            case -5:
                resId = R.string.e_addhost_fail;
                break;
            case -6:
                resId = R.string.e_getlicense_fail;
                break;
            case -7:
                resId = R.string.e_not_allowed_account;
                break;
            case 1213:
                resId = R.string.g_status_1213_new;
                btnText = getString(R.string.e_update_im);
                break;
            case 1611:
                resId = R.string.e_buy_permission;
                btnText = getString(R.string.e_buy_im);
                break;
            case 1612:
                resId = R.string.e_expire;
                btnText = getString(R.string.e_renew_im);
                break;
            case 1613:
                resId = R.string.e_useless_permission;
                btnText = getString(R.string.e_update_im);
            default:
                break;
        }
        // A non-zero status shows that status's string as loading text. Status 0 shows the string
        // for status 2.
        if (0 != status) {
            setLoadingText(RemoteClientJNI.GetStatusString(status));
        } else {
            RemoteClientJNI.GetErrorString(errorCode);
            setLoadingText(RemoteClientJNI.GetStatusString(2));
        }
        // Status 1 is handled as a finished login, and the credentials are saved. An empty access
        // password hands the JNI client over under MANAGER and opens the setup screen with
        // param_must_set true. Otherwise host info is requested and the flow continues in
        // OnGetHostInfo.
        if (status == 1) {
            String password = mRemoteClientJNI.getAccessPassword();
            if (TextUtils.isEmpty(password)) {
                getObjectMap().put(MANAGER, mRemoteClientJNI);
                Bundle bundle = new Bundle();
                bundle.putBoolean("param_must_set", true);
                startFragment(AccessPwdVeriyUI.class, bundle, true);
                MobclickAgent.onProfileSignIn(getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME));
            } else {

                mRemoteClientJNI.addOnGetHostInfoListener(this);
                mRemoteClientJNI.getHostInfo();
            }
            saveConfig();

        } else if (status == 0 && -1 != resId) {

            // These four codes get a dialog whose button opens a browser page. For example,
            // errorCode 1612 gives the e_expire message, the renew label and the buy page URL.
            if (1611 == errorCode || 1612 == errorCode || 1613 == errorCode || 1213 == errorCode) {
                try {
                    LogUtil.i("LOGINUI", "errorcode is :" + errorCode);
                    CustomDialog dialog = new CustomDialog(mActivity);
                    dialog.setTitleText(getString(R.string.g_dialog_title));
                    dialog.setMessageText(getString(resId));

                    // 1213 and 1611 each have their own page, while 1612 and 1613 both fall to the
                    // last URL.
                    if (1213 == errorCode) {
                        browserurl = "http://url.vendor.example/GHtYda";
                    } else if (1611 == errorCode) {
                        browserurl = "http://url.vendor.example/qIXtYb";
                    } else {
                        browserurl = "https://buy.vendor.example/buy/?serviceid=390008";
                    }

                    dialog.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(browserurl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(intent);
                            getAnalyticsManager().sendClickEvent("登录权限控制", "点击", "进入购买升级页");
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any status dialog still showing is dismissed before it is replaced, so only one
                // is visible at a time.
                if (null != mStatusDialog && mStatusDialog.isShowing())
                    mStatusDialog.dismiss();
                mStatusDialog = new ConfirmDialog(mActivity);
                mStatusDialog.setTitleText(getString(R.string.g_dialog_title));
                mStatusDialog.setMessageText(mActivity.getString(resId));
                mStatusDialog.show();
            }
            // Loading is switched off only in this error branch. On status 1 the loading view
            // stays up while the next screen opens.
            switchLoading(false);
        }

    }

    /**
     * Kept as a field so the dialog's click listener can read the URL chosen just before the
     * dialog is shown.
     */
    private String browserurl = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keycode_login:
                stopQueryStatus();
                switchLoading(false);
                break;
            case R.id.accountLogin:
                // While loading, a click only hides the keyboard, so a second login request is not
                // started.
                if (isLoading()) {
                    hideSoftInput();
                    break;
                }
                // The checks run in order: both empty, then account, then password. For example,
                // account "a" with an empty password shows passwrod_notNull.
                if (0 == mEditAccount.length() && 0 == mEditPwd.length()) {
                    showDialogConfirm(R.string.accountAndPwd_notNull);
                } else if (0 >= mEditAccount.length()) {
                    showDialogConfirm(R.string.account_notNull);
                } else if (0 >= mEditPwd.length()) {
                    showDialogConfirm(R.string.passwrod_notNull);
                } else {
                    boolean netAvailable = NetworkTools.isNetworkAvailable(mActivity);
                    if (netAvailable) {
                        // Any running retry timer is cancelled before a direct login, so it cannot
                        // also call start() later.
                        if (null != mLoginRequstTimer) {
                            mLoginRequstTimer.cancel();
                            mLoginRequstTimer = null;
                        }
                        loginRequest();
                    } else {
                        if (null != mConfirmDialog && mConfirmDialog.isShowing())
                            mConfirmDialog.dismiss();
                        mConfirmDialog = new ConfirmDialog(getActivity());
                        mConfirmDialog.setTitleText(getString(R.string.g_dialog_title));
                        mConfirmDialog.setMessageText(getString(R.string.not_network_retry));
                        mConfirmDialog.show();
                        // Only one retry timer exists at a time. It runs at once and then every
                        // 5000 ms until the network is available. It then posts the dialog
                        // dismissal, calls start() on the JNI client and cancels itself.
                        if (mLoginRequstTimer == null) {
                            mLoginRequstTimer = new Timer();
                            mLoginRequstTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    boolean netAvailable = NetworkTools.isNetworkAvailable(mActivity);
                                    if (netAvailable) {
                                        mHandler.sendEmptyMessage(WHAT_LOGIN_REQUEST);
                                        mRemoteClientJNI.start();
                                        if (mLoginRequstTimer != null) {
                                            mLoginRequstTimer.cancel();
                                            mLoginRequstTimer = null;
                                        }
                                    } else {
                                        LogUtil.i("LOGINUI", "network is not work....");
                                    }
                                }
                            }, 0, 5000);
                        }

                    }
                }
                hideSoftInput();
                break;
            // keycode_login and account_login both remove the status listener and hide loading.
            // The native login call already queued is not touched here.
            case R.id.account_login:
                stopQueryStatus();
                switchLoading(false);
                break;
            default:
                break;
        }
    }

    private void switchLoading(boolean loading) {
        if (loading) {
            // Showing loading hides both the form and the register link. isLoading reads
            // mLoadingView, so this view alone holds the loading state.
            mContainerView.setVisibility(View.GONE);
            mRegisterView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mContainerView.setVisibility(View.VISIBLE);
            mRegisterView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the loading view's space in the layout.
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isLoading() {
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    private void setLoadingText(String rse) {
        // Drawables are cleared first, so the indicator shows only the text.
        mIndicator.setCompoundDrawables(null, null, null, null);
        mIndicator.setText(rse);
    }

    private void cancelLogin() {
        switchLoading(false);
    }

    @Override
    public boolean onBackPressed() {
        // Back while loading cancels the login and returns true, which keeps the user on this
        // screen.
        if (isLoading()) {
            cancelLogin();
            stopQueryStatus();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener, retry timer and no-network dialog are all cleaned up here, so the timer
        // does not keep polling after the fragment is destroyed.
        stopQueryStatus();
        if (null != mLoginRequstTimer) {
            mLoginRequstTimer.cancel();
            mLoginRequstTimer = null;
        }
        if (null != mConfirmDialog && mConfirmDialog.isShowing())
            mConfirmDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean auto = getConfig().IsAutoLogin();
        boolean hasName = mEditAccount.length() > 0;
        // performClick goes through the normal onClick checks. Because this runs on every resume,
        // returning to this screen with auto-login set and a name present starts another login.
        if (auto && hasName) {
            mAccountLoginButton.performClick();
        }
        // A username left under KEY_USERNAME by another screen replaces the account and clears the
        // password. getAndRemove makes it apply once, and this happens after any auto-login click
        // above.
        String userName = (String) getObjectMap().getAndRemove("KEY_USERNAME");
        if (userName != null && !userName.equals("")) {
            mEditAccount.setText(userName);
            mEditPwd.setText("");
        }

    }

    @Override
    public void OnGetHostInfo(boolean isSuccess, HostInfo hostInfo) {
        // On success the HostInfo is stored under HOST, the main screen opens and this listener is
        // removed. On failure nothing happens here.
        if (isSuccess) {
            getObjectMap().put(HOST, hostInfo);
            startFragment(MainActivity.class, null, true);
            mRemoteClientJNI.removeOnGetHostInfoListener(this);
            MobclickAgent.onProfileSignIn(getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME));
        }
    }

    private void startQueryStatus() {
        // Adding and removing this listener only controls whether this fragment gets status
        // callbacks.
        mRemoteClientJNI.addOnGetStautsListener(this);
    }

    private void stopQueryStatus() {
        mRemoteClientJNI.removeOnGetStautsListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void afterTextChanged(Editable s) {
        // Both fields are read because this one watcher is shared by the account and password
        // fields, and the button needs both non-empty.
        int accountLength = mEditAccount.getText().toString().length();
        int pwdLength = mEditPwd.getText().toString().length();
        if (accountLength > 0 && pwdLength > 0) {
            mAccountLoginButton.setEnabled(true);

        } else {
            mAccountLoginButton.setEnabled(false);
        }
    }

}
