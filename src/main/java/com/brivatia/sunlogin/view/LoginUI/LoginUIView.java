/*
 * Runs the login screen, which supports account-and-password login and key-code login, and hands
 * the entered credentials to LoginUIPresenter. On first view creation it builds the form, restores
 * saved values from Config, and may start a login on its own: a custom package login, a license
 * auto login, or a simulated press of the login button. Customized builds go through packageLogin,
 * which fetches a key from PackageManagerUtils, stores it and then logs in with it. One
 * EventListener routes every click and history-list tap. Link status pushed by
 * LinkConnectStatusPusher arrives in onLinkStatusChanged, which is registered in onCreate and
 * removed in onDestroy.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.adapter.LoginAccountListAdapter;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.KeyCodeIntroduceDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.status.Status;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.PackageManagerUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.brivatia.sunlogin.view.RegisterUI;
import com.brivatia.sunlogin.widget.EditTextView;
import com.brivatia.sunlogin.widget.EditWatcher;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Acts as the view side of LoginUIContract and receives loading-dialog timeouts through onTimeOut
 * and link status pushes through onLinkStatusChanged. The login state fields it fills (mLoginType,
 * mKeyCode, mAccount, mPassword, loginType) are inherited from BaseLoginWithToken.
 */
public class LoginUIView extends BaseLoginWithToken<LoginUIContract.ILoginUIView, LoginUIPresenter>
        implements LoginUIContract.ILoginUIView, LoadingDialog.OnTimeoutListener, ILinkStatusChangeListener {
    /**
     * Container whose background setAccountListBg switches depending on whether the history list
     * is shown.
     */
    private LinearLayout llAccount;
    private EditTextView edtAccount;
    private EditTextView edtPsw;
    private EditTextView edtKeyCode;
    private ImageView ivKeyCodeTip;

    private ImageButton imbPswVisible, btnShowAccountList;
    private Button btnLogin;
    private ListView listAccountHistory;
    /**
     * Saved account names from the account manager, also handed to the adapter. The delete
     * callback indexes into this list by row position.
     */
    private ArrayList<String> accounts;
    private LoginAccountListAdapter adapter;
    private TextView tvChangeLoginFun;
    /**
     * Created the first time it is needed and reused on every later tap of the key-code tip.
     */
    private KeyCodeIntroduceDialog kryCodeLoginDialog;
    private Main mActivity;
    private TextView tvForgetPw;
    private CheckBox agree_privacy;
    private RelativeLayout relAccountPullDown, relAccountLoginContainer, relCodeLoginContainer;
    private boolean isActiveSamsung;  //三星内部普通用户已激活
    private boolean isSamsungUIView;  //三星内部普通用户第一次启动app
    /**
     * Starts false, so the password field starts hidden. Each tap on the eye button flips it.
     */
    private boolean passwordVisible = false;
    private View viewDivide;
    /**
     * Set only for automatic attempts: a license auto login or a package login with isAutoLogin
     * true. login() clears it. onLinkStatusChanged reads it to decide whether an offline push with
     * an error triggers a retry.
     */
    private boolean autoLogin;
    /**
     * Holds the single status dialog. showOtherLoginTip dismisses any visible one before creating
     * the next.
     */
    private ConfirmDialog mStatusDialog;
    private RemoteClientJNI mRemoteClientJNI;
    /**
     * One shared instance serves as the click listener for all buttons and links and as the item
     * listener for the history list.
     */
    private final EventListener mClickListener = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (Main) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isActiveSamsung = bundle.getBoolean("samsung_actived");
            isSamsungUIView = bundle.getBoolean("samsung_ui_view");
            // When the caller's arguments ask for it, every other fragment is removed before this
            // screen takes over.
            if (bundle.getBoolean("RELEASE_ALL_FRAGMENT")) {
                removeAllFragment();
            }
        }
        mRemoteClientJNI = getRemoteClientJNI();
        // Clears the flag because isCustomLogin refuses while it is true. After this, only the
        // customization settings decide whether a custom auto login runs.
        if (AutoStartReceiver.autoStartRunning) {
            AutoStartReceiver.autoStartRunning = false;
        }
        // The pusher is bound to the JNI client before this view is added as a login status
        // listener, so pushes reach onLinkStatusChanged. onDestroy removes the listener again.
        LinkConnectStatusPusher.getInstance().initJniListener(mRemoteClientJNI);
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(LoginUIView.this);
        // Status pushes are ignored until something calls acceptStatusChange(true).
        // onLinkStatusChanged checks acceptListener() first.
        acceptStatusChange(false);
        StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                "\u767b\u5f55\u6ce8\u518c_\u754c\u9762",
                "\u767b\u5f55");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment view is recreated. Because
        // initConfig can start an automatic login, that also runs once per inflated view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.login, container, false);
            initView();
            initConfig();
        }
        return mView;
    }

    private void initView() {
        initViewDownloading();
        TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
        title.setText(R.string.account_login);
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.GONE);
        mView.findViewById(R.id.g_headtitle_leftback_button).setVisibility(View.GONE);

        TextView tvToRegister = mView.findViewById(R.id.tv_to_register);
        tvToRegister.setOnClickListener(mClickListener);
        mView.findViewById(R.id.ll_login_global).setOnClickListener(mClickListener);
        llAccount = mView.findViewById(R.id.ll_account_container);
        viewDivide = mView.findViewById(R.id.view_divide);
        btnLogin = mView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(mClickListener);
        edtAccount = mView.findViewById(R.id.edt_account_login_account);
        edtPsw = mView.findViewById(R.id.edt_account_login_psw);
        UIUtils.setPasswordStatus(edtPsw);
        // The button is enabled only when both account and password are non-empty. Customized
        // builds skip this, because there the button state comes from isSingleAccount and
        // onResume.
        edtAccount.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!Customization.getInstance().isCustomizable()) {
                    setLoginEnable(!TextUtils.isEmpty(edtAccount.getText())
                            && !TextUtils.isEmpty(edtPsw.getText()));
                }
            }
        });
        edtPsw.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!Customization.getInstance().isCustomizable()) {
                    setLoginEnable(!TextUtils.isEmpty(edtAccount.getText())
                            && !TextUtils.isEmpty(edtPsw.getText()));
                }
            }
        });
        imbPswVisible = mView.findViewById(R.id.imb_psw_visible);
        imbPswVisible.setOnClickListener(mClickListener);
        btnShowAccountList = mView.findViewById(R.id.btn_show_account_list);
        btnShowAccountList.setOnClickListener(mClickListener);
        tvChangeLoginFun = mView.findViewById(R.id.tv_login_functions);
        ivKeyCodeTip = mView.findViewById(R.id.iv_keyCode_tip);
        ivKeyCodeTip.setOnClickListener(mClickListener);
        tvChangeLoginFun.setOnClickListener(mClickListener);
        // 初始化帐号
        accounts = getAccountManager().getAccoounts();
        // The delete callback reads the name before removing the row, so the position still points
        // at it. It then deletes the name from the stored accounts. When the last entry goes, the
        // list, the pull-down arrow and the divider are hidden, and the backgrounds are reset for
        // the now-hidden list.
        adapter = new LoginAccountListAdapter(accounts, getActivity(), position -> {
            String account = accounts.get(position);
            getAccountManager().deleteAccount(account);
            adapter.removeItem(position);
            if (adapter.getCount() == 0) {
                listAccountHistory.setVisibility(View.INVISIBLE);
                relAccountPullDown.setVisibility(View.GONE);
                viewDivide.setVisibility(View.GONE);
                setAccountListBg();
            }
        });
        listAccountHistory = mView.findViewById(R.id.list_account_history);
        listAccountHistory.setOnItemClickListener(mClickListener);
        listAccountHistory.setAdapter(adapter);
        relAccountPullDown = mView.findViewById(R.id.rel_account_pull_down);
        // The pull-down arrow appears only when at least one saved account exists.
        relAccountPullDown.setVisibility(accounts.size() != 0 ? View.VISIBLE : View.GONE);

        relAccountLoginContainer = mView.findViewById(R.id.rel_account_login_container);
        relCodeLoginContainer = mView.findViewById(R.id.rel_code_login_container);
        edtKeyCode = mView.findViewById(R.id.edt_code);
        edtKeyCode.addTextChangedListener(new EditWatcher(edtKeyCode));
        // This watcher applies in customized builds too, unlike the account and password watchers:
        // any non-empty key code enables the button.
        edtKeyCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setLoginEnable(!TextUtils.isEmpty(edtKeyCode.getText()));
            }
        });
        // 按钮
        View relSunloginLoginExtra = mView.findViewById(R.id.rel_sunlogin_login_extra);
        View otherLoginView = mView.findViewById(R.id.other_login_view);
        View loginQrCode = mView.findViewById(R.id.login_qrcode);
        loginQrCode.setOnClickListener(mClickListener);
        // 日螺忘记密码
        tvForgetPw = mView.findViewById(R.id.tv_sunlogin_psw_forget);
        tvForgetPw.setOnClickListener(mClickListener);
        // 向日葵忘记密码
        View tvAwesunPswForget = mView.findViewById(R.id.tv_awesun_psw_forget);
        tvAwesunPswForget.setOnClickListener(mClickListener);
        View loginMobile = mView.findViewById(R.id.login_mobile);
        loginMobile.setOnClickListener(mClickListener);
        // The second forgot-password link is hidden unconditionally. Only the first one stays
        // reachable.
        tvAwesunPswForget.setVisibility(View.GONE);
        // 日螺按钮
        relSunloginLoginExtra.setVisibility(View.VISIBLE);

        String beforeRegister = getString(R.string.to_register);
        String accountTextContent = getString(R.string.account_register);
        String allString = beforeRegister + accountTextContent;
        //AccountColor
        int beginIndex = allString.indexOf(accountTextContent);
        SpannableStringBuilder style = new SpannableStringBuilder(allString);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#3773F5")),
                beginIndex, allString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvToRegister.setText(style);
        // Customized builds hide alternate login options, the key-code container and the
        // forgot-password links. The register link is made invisible but keeps its space. The
        // button starts enabled only for single-account builds.
        if (Customization.getInstance().isCustomizable()) {
            otherLoginView.setVisibility(View.GONE);
            setLoginEnable(Customization.getInstance().isSingleAccount());
            tvAwesunPswForget.setVisibility(View.GONE);
            relSunloginLoginExtra.setVisibility(View.GONE);
            relCodeLoginContainer.setVisibility(View.GONE);
            tvToRegister.setVisibility(View.INVISIBLE);
        }
        // The toasts appear only on devices ManufacturerUtils matches and only when the arguments
        // flag the first-start view. Activation shows the success toast. Otherwise the failure
        // toast shows only if KnoxUtils reports no active license.
        if (ManufacturerUtils.isSamsung()) {
            if (isSamsungUIView) {
                if (isActiveSamsung) {
                    showToast(R.string.samsung_unroot_success);
                } else {
                    if (!KnoxUtils.isLicenseActive(getApplication())) {
                        showToast(R.string.samsung_unroot_fail);
                    }
                }
            }
        }
        TextView userPolicy = mView.findViewById(R.id.login_user_policy);
        TextView privatePolicy = mView.findViewById(R.id.login_private_policy);
        // LinkMovementMethod makes link spans inside the policy texts clickable. The click
        // listener also handles taps on the whole view.
        userPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        userPolicy.setOnClickListener(mClickListener);
        privatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privatePolicy.setOnClickListener(mClickListener);
        agree_privacy = mView.findViewById(R.id.agree_privacy);
    }

    private void initConfig() {
        Config config = getConfig();
        String name = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String psw = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
        String keyCode = config.GetAccountInfo(Config.ACCOUNTFIELD.KEYCODE);
        // A saved login type of "login_keycode" selects key-code mode, and any other value selects
        // account mode.
        mLoginType = config.GetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE);
        setKeyCodeLogin("login_keycode".equals(mLoginType));
        edtAccount.setText(name);
        edtAccount.setSelected(true);
        edtPsw.setText(psw);
        edtKeyCode.setText(keyCode);
        // Runs after the fields are filled, because automatic login reads the credentials from
        // these fields.
        initData();
    }

    private void initData() {
        if (isCustomLogin()) {
            prepareCustomLogin(true);
        } else {
            // If mLoginType matches neither value, the mode view is left as it was.
            if (mLoginType.equals("login_account")) {
                setChangeLoginTypeView(false);
            } else if (mLoginType.equals("login_keycode")) {
                setChangeLoginTypeView(true);
            }
            // An automatic attempt happens only when the config marks an account login and a
            // network is active.
            if (UIUtils.isAccountLogin(getConfig()) && NetWorkUtil.hasActiveNet(getActivity())) {
                // The license path sets autoLogin so that a failure push is retried. The other
                // path simulates a button press, which goes through the privacy and validation
                // checks in EventListener.
                if (LoginUtils.supportLicenseAutoLogin()) {
                    autoLogin = true;
                    initAccountInfo();
                    presenter.autoLoginWithLicense(getActivity());
                } else {
                    btnLogin.performClick();
                }
                agree_privacy.setChecked(true);
            }
        }
    }

    private void initAccountInfo() {
        // Copies the trimmed text of the active mode into the inherited fields, so the presenter
        // receives the latest input.
        if (isKeyCodeLogin()) {
            mKeyCode = edtKeyCode.getText().toString().trim();
            // A key code of exactly 20 characters loses its last character. For example, a
            // 20-character entry ending in "T" is sent as its first 19 characters. Other lengths
            // are sent unchanged.
            if (!TextUtils.isEmpty(mKeyCode) && mKeyCode.length() == 20) {
                mKeyCode = mKeyCode.substring(0, mKeyCode.length() - 1);
            }
        } else {
            mAccount = edtAccount.getText().toString().trim();
            mPassword = edtPsw.getText().toString().trim();
        }
    }

    /**
     * 定制版，同型号的机器自动登陆
     *
     * @return 是否定制设备
     */
    private boolean isCustomLogin() {
        // All four conditions must hold. onCreate already reset autoStartRunning, so normally only
        // the customization settings decide.
        return Customization.getInstance().isCustomizable()
                && Customization.getInstance().isAutoLogin() && Customization.getInstance().isSingleAccount()
                && !AutoStartReceiver.autoStartRunning;
    }

    private void login(boolean isKeyCodeLogin) {
        // The inherited loginType is 1 for key code and 0 for account.
        loginType = isKeyCodeLogin ? 1 : 0;
        // A manual attempt is not an automatic one, so a later offline push with an error is shown
        // rather than retried.
        autoLogin = false;
        if (NetWorkUtil.hasActiveNet(mActivity)) {
            StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                    "\u767b\u5f55\u6ce8\u518c_\u767b\u5f55");
            // Fields are read only after the network check. Without a network, the presenter is
            // never called and a retry dialog appears.
            initAccountInfo();
            if (isKeyCodeLogin) {
                presenter.loginKeyCode(getActivity(), mKeyCode);
            } else {
                presenter.loginAccount(getActivity(), mAccount, mPassword);
            }
        } else {
            showDialogConfirm(R.string.not_network_retry);
        }
    }

    private void showKeyCodeLoginTip() {
        if (kryCodeLoginDialog == null) {
            kryCodeLoginDialog = new KeyCodeIntroduceDialog(getActivity());
        }
        // Calling show again while the dialog is open is skipped, and its texts are not reset.
        if (kryCodeLoginDialog.isShowing()) {
            return;
        }
        kryCodeLoginDialog.setTitleText(getString(R.string.whats_key_code));
        kryCodeLoginDialog.setMessageText(getString(R.string.whats_key_code_content));
        kryCodeLoginDialog.setOKText(getString(R.string.Confirm));
        kryCodeLoginDialog.show();
    }

    /**
     * 定制包登录
     * isAutoLogin: 自动登录、按钮登录
     */
    private void packageLogin(String customizeKey, String deviceId, String model,
                              String account, String password, boolean isAutoLogin) {
        // prepareCustomLogin already turned loading on, so this check avoids a second loading
        // dialog.
        if (!isLoading()) {
            showLoadingDialog(R.string.login_loading);
        }
        // Runs the package request through Subscribe.switchSchedulers, then handles the result or
        // error. The disposable is added to getDisposables() so it is released with the others.
        Disposable disposable = PackageManagerUtils.getInitPackageInfo(customizeKey, deviceId, model, account, password, getActivity(), isAutoLogin)
                .compose(Subscribe.switchSchedulers())
                .subscribe(bean -> {
                    LogUtil.i("SunloginClient", "bean>>>" + bean.getCode());
                    // Loading is switched off before either outcome, so every result or error
                    // message shows without the dialog.
                    switchLoading(false);
                    // Code 0 means success. Any returned password is passed to AccessPasswordUtil,
                    // key-code mode is selected, and the key is saved under "sunlogincode" and
                    // placed in edtKeyCode, where initAccountInfo reads it.
                    if (bean.getCode() == 0) {
                        if (!TextUtils.isEmpty(bean.getPassword())) {
                            AccessPasswordUtil.setPassword(bean.getPassword(), getActivity(), mRemoteClientJNI);
                        }
                        setKeyCodeLogin(true);
                        // 单账号定制版使用葵码登录，否则使用账号登录
                        mLoginType = Customization.getInstance().isSingleAccount() ? "login_keycode" : "login_account";
                        ConfigUtils.setConfig("sunlogincode", bean.getKey());
                        edtKeyCode.setText(bean.getKey());
                        // Copies the caller's flag, so only automatic package logins are retried
                        // by onLinkStatusChanged.
                        this.autoLogin = isAutoLogin;
                        // The license auto login runs only for automatic calls when LoginUtils
                        // supports it. Every other case is an ordinary login in the current mode.
                        if (isAutoLogin && LoginUtils.supportLicenseAutoLogin()) {
                            presenter.autoLoginWithLicense(getActivity());
                        } else {
                            login(isKeyCodeLogin());
                        }
                    } else {
                        LogUtil.e("SunloginClient", "getCustomizeInfo fail, error code: "
                                + bean.getCode() + ", key: " + bean.getKey());
                        // A non-zero code is mapped to a message through Status.valueOf.
                        showDialogConfirm(Status.valueOf(bean.getCode(), false));
                    }
                }, throwable -> {
                    switchLoading(false);
                    LogUtil.e("SunloginClient", "getCustomizeInfo fail");
                    // HTTP status 401 shows the authentication failure and 429 the too-frequent
                    // message. Other ApiException codes and any non-ApiException error show the
                    // generic network error.
                    if (throwable instanceof ApiException) {
                        int errorCode = ((ApiException) throwable).getErrorCode();
                        if (errorCode == 401) {
                            showDialogConfirm(R.string.ec_account_auth_fail);
                        } else if (errorCode == 429) {
                            showDialogConfirm(R.string.login_failed_error_frequent);
                        } else {
                            showDialogConfirm(Status.ERROR_NET_ERROR.resourceId);
                        }
                    } else {
                        showDialogConfirm(Status.ERROR_NET_ERROR.resourceId);
                    }
                });
        getDisposables().add(disposable);
    }

    @Override
    public void onLinkStatusChanged(int status, int errorCode) {
        LogUtil.i("SunloginClient", "onLinkStatusChange " + status + " errorCode "
                + errorCode + " acceptListener " + acceptListener());
        // Nothing happens while pushes are not accepted, for example after leaving for the scan or
        // register screen.
        if (acceptListener()) {
            // 自动登录时离线且有错误码，重新发起登录
            if (autoLogin && status == 0 && errorCode != 0) {
                switchLoading(false);
                if (isCustomLogin()) {
                    prepareCustomLogin(false);
                } else {
                    btnLogin.performClick();
                }
            } else {
                updateServiceStatus(errorCode, status);
            }
        }
    }

    /**
     * 获取协议状态
     */
    private boolean checkPrivacyStatus(DialogInterface.OnClickListener clickListener) {
        // Returns true when the box is unchecked, meaning the caller must stop. The callback runs
        // only if the user agrees in the tips dialog.
        if (!agree_privacy.isChecked()) {
            privacyPolicyTips(clickListener);
            return true;
        }
        return false;
    }

    @Override
    public void prepareLogin() {
        switchLoading(true);
    }

    @Override
    public void switchLoading(boolean isLoading) {
        super.switchLoading(isLoading);
    }

    @Override
    public void updateServiceStatus(int status, int errorCode) {
        updateAccountLoginServerStatus(status, errorCode);
    }

    @Override
    public void acceptStatusChange(boolean isAccept) {
        acceptListener(isAccept);
    }

    @Override
    public void showOtherLoginTip(String msg) {
        // Only the latest message stays on screen. Any earlier visible dialog is dismissed before
        // the new one is built.
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
        }
        mStatusDialog = new ConfirmDialog(mActivity);
        mStatusDialog.setTitleText(getString(R.string.dialog_title_common));
        mStatusDialog.setMessageText(msg);
        mStatusDialog.show();
    }

    private void setChangeLoginTypeView(boolean isKeyCodeLogin) {
        // The switch link names the mode the user is not currently in.
        tvChangeLoginFun.setText(isKeyCodeLogin ? R.string.account_login : R.string.keyCode_login);

        // The button state is recomputed for the new mode: only the key code matters in key-code
        // mode, both fields in account mode.
        if (isKeyCodeLogin) {
            tvForgetPw.setVisibility(View.INVISIBLE);
            ivKeyCodeTip.setVisibility(View.INVISIBLE);
            setLoginEnable(!TextUtils.isEmpty(edtKeyCode.getText()));
        } else {
            tvForgetPw.setVisibility(View.VISIBLE);
            ivKeyCodeTip.setVisibility(View.VISIBLE);
            setLoginEnable(!TextUtils.isEmpty(edtAccount.getText())
                    && !TextUtils.isEmpty(edtPsw.getText()));
        }
        relAccountLoginContainer.setVisibility(isKeyCodeLogin ? View.GONE : View.VISIBLE);
        relCodeLoginContainer.setVisibility(isKeyCodeLogin ? View.VISIBLE : View.GONE);
    }

    private void setLoginEnable(boolean isLoginEnable) {
        btnLogin.setEnabled(isLoginEnable);
    }

    @Override
    public boolean onBackPressed() {
        // Back during loading cancels the login and consumes the event instead of leaving the
        // screen.
        if (isLoading()) {
            cancelLogin();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void changeSkinSuccess() {
        super.changeSkinSuccess();
        setAccountListBg();
    }

    private void setAccountListBg() {
        // The fields are null until initView runs, and changeSkinSuccess can call this method.
        if (llAccount != null && listAccountHistory != null) {
            // Picks one of four drawables from whether the list is shown and whether the skin is
            // light. When the list is hidden, both views use the plain edit-box shape.
            llAccount.setBackgroundResource(listAccountHistory.isShown() ?
                    SkinManagerUtils.isLightMode() ? R.drawable.shape_pull_down_login_edit :
                            R.drawable.shape_pull_down_login_edit_game :
                    SkinManagerUtils.isLightMode() ? R.drawable.shape_login_edit :
                            R.drawable.shape_login_edit_game);
            listAccountHistory.setBackgroundResource(listAccountHistory.isShown() ?
                    SkinManagerUtils.isLightMode() ? R.drawable.shape_pull_down_login_listview :
                            R.drawable.shape_pull_down_login_listview_game :
                    SkinManagerUtils.isLightMode() ? R.drawable.shape_login_edit :
                            R.drawable.shape_login_edit_game);
        }
    }

    private void prepareCustomLogin(boolean isAutoLogin) {
        // Loading is turned on first so that packageLogin's isLoading check skips a second dialog.
        // The account and password are empty because single-account builds authenticate by device
        // and model.
        switchLoading(true);
        packageLogin(Customization.getInstance().getCustomizeKey(),
                DeviceInfoUtils.getDeviceUniqueId(getApplication().getApplicationContext()),
                DeviceInfoUtils.getModel(),
                "",
                "",
                isAutoLogin);
    }

    @Override
    protected boolean onLeftClick() {
        // The header's left button behaves exactly like the back key, including cancelling an
        // active login.
        onBackPressed();
        return true;
    }

    private class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Every branch ends at the tracking call at the bottom, except
            // a login stopped by the privacy check, which tracks and returns early.
            int vid = v.getId();
            if (vid == R.id.btn_login) {
                // If the user agrees in the tips dialog, the box is checked and the button pressed
                // again, so the login resumes.
                if (checkPrivacyStatus((dialog, which) -> {
                    LoginUIView.this.agree_privacy.setChecked(true);
                    LoginUIView.this.btnLogin.performClick();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Taps during loading are ignored, but the keyboard is still hidden.
                if (!isLoading()) {
                    // Single-account customized builds log in by package with no credentials.
                    // Key-code mode needs a non-empty code. Account mode needs the presenter's
                    // validation, after which customized builds send the typed account through
                    // packageLogin.
                    if (Customization.getInstance().isCustomizable()
                            && Customization.getInstance().isSingleAccount()) {
                        prepareCustomLogin(false);
                    } else if (isKeyCodeLogin()) {
                        if (edtKeyCode.length() == 0) {
                            showDialogConfirm(R.string.keycode_notnull);
                        } else {
                            login(isKeyCodeLogin());
                        }
                    } else if (presenter.isVerifyLoginAccount(edtAccount, edtPsw)) {
                        if (Customization.getInstance().isCustomizable()) {
                            String deviceId = DeviceInfoUtils.getDeviceUniqueId(getApplication().getApplicationContext());
                            String model = DeviceInfoUtils.getModel();
                            String account = edtAccount.getText().toString().trim();
                            String password = edtPsw.getText().toString().trim();
                            packageLogin(Customization.getInstance().getCustomizeKey(),
                                    deviceId, model, account, password, false);
                        } else {
                            login(isKeyCodeLogin());
                        }
                    }
                }
                hideSoftInput();
            } else if (vid == R.id.tv_login_functions) {
                // An open history list is closed through its own toggle button before the mode
                // switches.
                if (listAccountHistory.isShown()) {
                    btnShowAccountList.performClick();
                }
                // Flips the mode and updates the views. The analytics event fires only when
                // switching into key-code mode.
                boolean isKeyCodeLogin = isKeyCodeLogin();
                isKeyCodeLogin = !isKeyCodeLogin;
                setKeyCodeLogin(isKeyCodeLogin);
                setChangeLoginTypeView(isKeyCodeLogin);
                if (isKeyCodeLogin()) {
                    StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                            "\u767b\u5f55\u6ce8\u518c_\u8475\u7801\u767b\u5f55");
                }
            } else if (vid == R.id.tv_awesun_psw_forget) {
                UIUtils.redirectURL("http://url.example/forget-password", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_login_forget_password");
            } else if (vid == R.id.btn_show_account_list) {
                // The arrow and list both read isShown before the list changes, while the divider
                // reads the new state. For example, an open list gets the down arrow, becomes
                // invisible, and the divider turns invisible too.
                btnShowAccountList.setImageResource(listAccountHistory.isShown() ?
                        R.drawable.arrow_down_red_selector : R.drawable.arrow_up_red_selector);
                listAccountHistory.setVisibility(listAccountHistory.isShown() ? View.INVISIBLE : View.VISIBLE);
                viewDivide.setVisibility(listAccountHistory.isShown() ? View.VISIBLE : View.INVISIBLE);
                setAccountListBg();
            } else if (vid == R.id.tv_sunlogin_psw_forget) {
                startFragment(BaseWebViewUIEx.class, UIUtils.getBundleWithTitle("http://url.example/reset-password",
                        getString(R.string.forget_password), true, false,
                        false));
            } else if (vid == R.id.login_qrcode) {
                // Status pushes are turned off before opening the scan screen, so this view does
                // not react while that screen is active.
                acceptStatusChange(false);
                startFragment(ScanLoginUIView.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u626b\u7801\u767b\u5f55");
            } else if (vid == R.id.login_mobile) {
                // Clears the login flag before checkOneKeyStatus runs the one-key check.
                setLogin(false);
                checkOneKeyStatus(getActivity());
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u4e00\u952e\u767b\u5f55");
            } else if (vid == R.id.iv_keyCode_tip) {
                showKeyCodeLoginTip();
            } else if (vid == R.id.tv_to_register) {
                // Same as the scan screen: pushes are ignored while registration is open.
                acceptStatusChange(false);
                startFragment(RegisterUI.class, null, ANIMATION_OVERLAP_IN_BOTTOM);
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u5207\u6362\u5230\u6ce8\u518c");
                TruckMessageUtils.onEvent(getActivity(), "_login_to_register");
            } else if (vid == R.id.imb_psw_visible) {
                passwordVisible = !passwordVisible;
                // UIUtils updates both the field's input mode and the eye icon from the new flag.
                UIUtils.isShowPassword(passwordVisible, edtPsw, imbPswVisible);
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u663e\u793a\u5bc6\u7801", passwordVisible ?
                                "\u5bc6\u6587" : "\u660e\u6587");
            } else if (vid == R.id.login_user_policy) {
                UIUtils.redirectURL("http://url.example/user-agreement", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u67e5\u770b\u534f\u8bae");
                getAnalyticsManager().sendClickEvent("\u8d26\u53f7\u767b\u5f55",
                        "\u94fe\u63a5", "向日葵服务协议");
            } else if (vid == R.id.login_private_policy) {
                UIUtils.redirectURL("http://url.example/privacy-policy", getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("\u767b\u5f55\u6ce8\u518c",
                        "\u767b\u5f55\u6ce8\u518c_\u67e5\u770b\u534f\u8bae");
                getAnalyticsManager().sendClickEvent("\u8d26\u53f7\u767b\u5f55",
                        "\u94fe\u63a5", "隐私政策");
            } else if (vid == R.id.ll_login_global) {
                boolean isForeign = true;
                LoginUtils.jumpLoginUiView(isForeign, LoginUIView.this, getLocalManager());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a different name than a non-empty typed account clears the password. Picking
            // the same name keeps it. The list then closes through its toggle.
            String name = adapter.getItem(position);
            if (!TextUtils.isEmpty(edtAccount.getText()) && !edtAccount.getText().toString().equals(name)) {
                edtPsw.setText("");
            }
            edtAccount.setText(name);
            btnShowAccountList.performClick();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getAndRemove makes the handed-over username apply once. It forces account mode with an
        // empty password.
        String username = (String) getObjectMap().getAndRemove("KEY_USERNAME");
        if (!TextUtils.isEmpty(username)) {
            setKeyCodeLogin(false);
            edtAccount.setText(username);
            edtPsw.setText("");
        }
        // Non-customized builds recompute the mode view and button state on every resume.
        // Customized builds always enable the button.
        if (!Customization.getInstance().isCustomizable()) {
            setChangeLoginTypeView(isKeyCodeLogin());
        } else {
            setLoginEnable(true);
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.login_time_out);
        // Cancels the login after the loading dialog reports a timeout, so the screen is usable
        // again.
        cancelLogin();
    }

    @Override
    public LoginUIPresenter createPresenter() {
        return new LoginUIPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the status listener first so no push arrives during teardown. Then loading
        // stops, the window's adjust-pan mode is restored, and the presenter's subscriptions are
        // cancelled.
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(LoginUIView.this);
        switchLoading(false);
        UIUtils.setWindowManagerAdjustPan(getActivity());
        presenter.cancelDisposable();
    }

}
