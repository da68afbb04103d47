/*
 * Runs a sign-up form where the user registers with either a phone number or an email address,
 * asks for a verification code, and submits an account name, password, contact and code. Every
 * text watcher and the consent checkbox call applyRegisterStatus to keep the register button
 * enabled or disabled, and EventListener sends each click on to its branch. Requesting a code
 * starts a Timer whose ticks go through a main-looper Handler to run the countdown on the code
 * button; a failed send cancels it. Phone sign-up first runs a check request before
 * registerAccountWithPhoneNum, while email sign-up calls registerAccountWithEmail at once. Both
 * success paths go through handleRegisterSuccess into an automatic login, whose later link-status
 * events reach onLinkStatusChanged.
 */
package com.brivatia.sunlogin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.manager.LogonClient;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.LogicUtil;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SensorDataAnalytics;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.String2Map;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.widget.EditTextView;
import com.brivatia.sunlogin.widget.KeyBoardResolverHeightLinearLayout;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a link-status listener only in registerSuccessAutoLogin, and removed again in
 * onDestroy.
 */
public class RegisterUI extends BaseLoginWithToken implements ILinkStatusChangeListener {

    /**
     * What.codes for the main-thread Handler. A countdown message carries the remaining seconds in
     * arg1. A phone-check message carries the server status in arg1 and the username in obj.
     */
    private static final int MSG_COUNT_DOWN = 0;
    private static final int MSG_VERIFY_PHONE = 1;
    private final EventListener mEventListener = new EventListener();
    /**
     * 0 selects phone sign-up and 1 selects email sign-up. choosePhoneWays and chooseEmailWays set
     * it, and registerPerformClick, registerSendSMSCode and applyRegisterStatus branch on it.
     */
    private int registerType = 0;
    /**
     * A new Timer is made by each countDown call. It is cancelled by cancelTimer and by onDestroy.
     */
    private Timer timer;
    /**
     * input_user_registered_username
     **/
    private EditTextView account_register_account_editText;
    private EditText account_register_setting_password;
    private EditTextView account_register_account_phone_editText;
    private RelativeLayout select_register_ways_view;
    private EditText account_resister_codes;
    private Button account_register_get_codes;
    private ImageButton account_register_show_open_eye;
    /**
     * register_button
     **/
    private Button resister_button;
    /**
     * Sent to the phone registration request. It is set to 1 or 2 when the code-send response
     * reports "sms" or "voice", and is left unchanged for any other medium.
     */
    private int captchaType = 1;
    /**
     * These three fields, together with accountRegisterCode, are read from the inputs in
     * registerPerformClick. The asynchronous phone-check callback and the auto-login read them
     * later, so they must be assigned before those requests start.
     */
    private String accountRegisterAccount;
    private String accountRegisterMobile;
    private String accountRegisterPassword;
    private boolean isShowAccountPwd = false;
    /**
     * Remaining countdown seconds. The Timer thread decrements it, and the Handler reads it on the
     * main thread to draw the button text.
     */
    private int time;
    /**
     * Inflated only once and then reused, so a second onCreateView returns the same views with
     * their listeners and text still in place.
     */
    private ViewGroup mView;
    private Handler handler;
    private String accountRegisterCode;
    private CheckBox agree_privacy;
    private Activity mActivity;
    private AnalyticsManager mAnalyticsManager;
    //选择电话号码或者邮箱注册
    private ImageButton choose_register_ways_icon;
    private TextView select_register_ways_text;
    private EditTextView account_register_email_nickname;
    /**
     * Key under which handleRegisterSuccess stores the registered username in getObjectMap().
     */
    public static final String KEY_USERNAME = "KEY_USERNAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy makes the opposite call, setWindowManagerAdjustPan, when the screen goes away.
        UIUtils.setWindowManagerUnChange(getActivity());
        mActivity = getActivity();
        mAnalyticsManager = getAnalyticsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView runs only on the first inflation, so listeners are never attached twice.
        if (mView == null) {
            mView = (ViewGroup) inflater.inflate(R.layout.register, container, false);
            initView(mView);
        }
        return mView;
    }

    private void initView(ViewGroup viewGroup) {
        // The base class finds its download views in its own mView, which this class's hides.
        super.mView = viewGroup;
        initViewDownloading();
        // initPrivacy reads this class's mView, which onCreateView has already assigned before
        // calling initView.
        initPrivacy();
        TextView textView = mView.findViewById(R.id.login_account);
        textView.setText(getString(R.string.register_account, getString(R.string.app_name)));
        TextView titlTextView = mView.findViewById(R.id.g_headtitle_title_textview);
        titlTextView.setText("");
        initAccountView(viewGroup.findViewById(R.id.account_regist_view));
        resister_button = viewGroup.findViewById(R.id.account_register_register_button);
        resister_button.setOnClickListener(mEventListener);
        // Starts disabled; applyRegisterStatus turns it on once the required fields are filled.
        resister_button.setEnabled(false);
        View back_to_login = viewGroup.findViewById(R.id.account_register_back_to_login);
        back_to_login.setOnClickListener(mEventListener);
        agree_privacy = viewGroup.findViewById(R.id.agree_privacy);
        // applyRegisterStatus does not read the checkbox itself. Consent is enforced when the
        // register button is clicked in EventListener.
        agree_privacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            applyRegisterStatus();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        // Bound to the main looper, so messages from the Timer thread and from the request
        // callbacks update views on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_COUNT_DOWN: {
                        // The label comes from the shared time field, while arg1 is used only to
                        // decide when to stop.
                        account_register_get_codes.setText(time + getString(R.string.forget_password_time));
                        setOnEnableColor();
                        account_register_get_codes.setEnabled(false);
                        // Example: countDown sets time to 60 and the first tick fires at once,
                        // giving 59. After 60 ticks, about 63 s at 1050 ms each, arg1 is 0 and
                        // cancelTimer restores the button.
                        if (msg.arg1 <= 0) {
                            cancelTimer();
                        }
                        break;
                    }
                    case MSG_VERIFY_PHONE: {
                        // validationPhone posts this message only with a non-zero status. This
                        // branch therefore shows the status text mapped by UIUtils.getStatusInfo
                        // and re-enables the code button.
                        dismissLoadingDialog();
                        int code = msg.arg1;
                        int errCodeStr = UIUtils.getStatusInfo(code);
                        if (code != 0) {
                            cancelTimer();
                            showToast(getString(errCodeStr));
                        }
                        break;
                    }
                }
            }
        };
        prepareViewFilter();
    }

    private void initInputTextColor(EditText editText) {
        // Both the text colour and the hint colour switch between two resource sets depending on
        // DisplayUtils.isDarkSkin().
        editText.setTextColor(DisplayUtils.getColor(DisplayUtils.isDarkSkin() ? R.color.text_login_input_game : R.color.text_login_input));
        editText.setHintTextColor(DisplayUtils.getColor(DisplayUtils.isDarkSkin() ? R.color.text_login_input_hint_game : R.color.text_login_input_hint));
    }

    private void prepareViewFilter() {
        KeyBoardResolverHeightLinearLayout resolverView = mView.findViewById(R.id.resolverView);
    }

    /**
     * Binds the form fields and attaches the watchers. The account, password, contact and code
     * fields each call applyRegisterStatus after every edit.
     */
    private void initAccountView(View accountView) {
        account_register_account_editText = accountView.findViewById(R.id.account_register_account_editText);
        initInputTextColor(account_register_account_editText);
        account_register_email_nickname = accountView.findViewById(R.id.account_register_email_nickname);
        initInputTextColor(account_register_email_nickname);
        account_register_account_editText.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(Editable s) {
                applyRegisterStatus();
            }
        });
        //选择注册方式
        select_register_ways_view = accountView.findViewById(R.id.select_register_ways_view);
        select_register_ways_view.setOnClickListener(mEventListener);

        account_register_setting_password = accountView.findViewById(R.id.account_register_setting_password);
        initInputTextColor(account_register_setting_password);
        UIUtils.setPasswordStatus(account_register_setting_password);
        account_register_setting_password.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                applyRegisterStatus();
            }
        });
        select_register_ways_text = accountView.findViewById(R.id.select_register_ways_text);
        choose_register_ways_icon = accountView.findViewById(R.id.choose_register_ways_icon);
        choose_register_ways_icon.setOnClickListener(mEventListener);
        account_resister_codes = accountView.findViewById(R.id.account_resiter_codes);
        initInputTextColor(account_resister_codes);
        account_resister_codes.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                applyRegisterStatus();
            }
        });
        account_register_get_codes = accountView.findViewById(R.id.account_register_get_codes);
        account_register_get_codes.setOnClickListener(mEventListener);
        account_register_show_open_eye = accountView.findViewById(R.id.account_register_show_open_eye);
        account_register_show_open_eye.setOnClickListener(mEventListener);
        // In email mode this same field holds the email address. chooseEmailWays and
        // choosePhoneWays change its hint and IME action.
        account_register_account_phone_editText =  accountView.findViewById(R.id.account_register_account_phont_editText);
        initInputTextColor(account_register_account_phone_editText);
        // Tapping this field collapses the open sign-up-method dropdown; see the matching branch
        // in EventListener.
        account_register_account_phone_editText.setOnClickListener(mEventListener);

        account_register_account_phone_editText.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(Editable s) {
                applyRegisterStatus();
            }
        });

        // The IME Next chain runs account to password to contact to code. DONE on the contact or
        // code field clicks the register button, so the same validation applies as for a tap.
        account_register_account_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                //下一个编辑框
                requestFocus(account_register_setting_password);
                return true;
            }
            return false;
        });
        account_register_setting_password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                //下一个编辑框
                requestFocus(account_register_account_phone_editText);
                return true;
            }
            return false;
        });

        account_register_account_phone_editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resister_button.performClick();
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                //下一个编辑框
                requestFocus(account_resister_codes);
                return true;
            }
            return false;
        });

        account_resister_codes.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resister_button.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * The view is made focusable first so that requestFocus also succeeds on a view that was set
     * non-focusable.
     */
    private void requestFocus(EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Sends a code to the contact field's value. In phone mode it calls the SMS endpoint; in email
     * mode it calls the email endpoint, and the mobile parameter then holds the email address.
     * Other registerType values send nothing.
     */
    private void registerSendSMSCode(String mobile) {

        if (registerType == 0) {
            // Only the "medium" field of the response is kept; it decides captchaType and which
            // toast is shown.
            Disposable disposable = RequestServiceUtils.sendCommonSMSCode(mobile).map(data -> {
                return JSONUtils.parseJsonString(data, "medium");
            }).compose(Subscribe.switchSchedulers()).subscribe(result -> {
                if ("sms".equalsIgnoreCase(result)) {//短信验证码
                    captchaType = 1;
                    showToast(R.string.message_send);
                } else if ("voice".equalsIgnoreCase(result)) {//语音验证码
                    captchaType = 2;
                    showToast(R.string.send_voice_captcha);
                } else {
                    showToast(R.string.code_send);
                }
            }, e -> {
                // Cancelling on failure restores the code button at once instead of leaving the
                // countdown running.
                cancelTimer();
                showToast(getErrorMsg(getActivity(), e));
            });
            getDisposables().add(disposable);
        } else if (registerType == 1) {
            Disposable disposable = RequestServiceUtils.sendCommonEmailCode(mobile)
                    .compose(Subscribe.switchSchedulers()).subscribe(result -> {
                        showToast(R.string.code_send);
                    }, e -> {
                        cancelTimer();
                        showToast(getErrorMsg(getActivity(), e));
                    });
            getDisposables().add(disposable);
        }
    }


    /**
     * Turns a send-code failure into a message. For ApiException, status 429 is checked first,
     * then the "error" field. The last branch prefers the "message" field when it is non-empty and
     * formats it with the status code. Example: status 429 with error "api/request_frequent" takes
     * the 429 branch and returns the send-too-fast text. Any other throwable gives the generic
     * send-failed string.
     */
    private String getErrorMsg(Context context, Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            String errorMessage = apiException.getErrorMsg();
            String errorMsg = JSONUtils.parseJsonString(errorMessage, "error");
            if (apiException.getErrorCode() == 429) {
                if ("sms/send_limit".equals(errorMsg)) {
                    return context.getString(R.string.str_send_sms_code_limit);
                }
                return context.getString(R.string.forget_password_phone_send_fast);
            } else if ("api/request_frequent".equals(errorMsg)) {
                return context.getString(R.string.forget_password_phone_send_fast);
            } else if ("sms/send_failed".equals(errorMsg)) {
                return context.getString(R.string.code_send_fail);
            } else if ("sms/send_limit".equals(errorMsg)) {
                return context.getString(R.string.str_send_sms_code_limit);
            } else {
                String msg = JSONUtils.parseJsonString(errorMessage, "message");
                if (!TextUtils.isEmpty(msg)) {
                    errorMsg = msg;
                }
                return UIUtils.formatErrorString(context.getString(R.string.code_send_fail), errorMsg, apiException.getErrorCode());
            }
        } else {
            return context.getString(R.string.code_send_fail);
        }
    }

    /**
     * Validators return a string resource id, or 0 when the value is valid. The order is network,
     * account name, password, then the mode-specific checks, and the first failure shows its toast
     * and stops. Phone and code statuses are computed in both modes but are checked only in phone
     * mode.
     */
    private void registerPerformClick() {
        //存在网络
        if (NetWorkUtil.hasActiveNet(mActivity)) {
            int accountNameStatus = accountNameLocalValidate(account_register_account_editText);
            int phoneNumberStatus = UIUtils.phoneNumberLocalValidate(account_register_account_phone_editText);
            int codeStatus = codeValidate(account_resister_codes);
            int passwordStatus = UIUtils.passwordValidate(account_register_setting_password, account_register_account_editText.getText().toString());
            String emailNickName = account_register_email_nickname.getText().toString();
            accountRegisterAccount = account_register_account_editText.getText().toString();
            // The password is trimmed before it is sent and before it is reused for auto-login;
            // the account name is not.
            accountRegisterPassword = account_register_setting_password.getText().toString().trim();//密码内容去空格
            accountRegisterCode = account_resister_codes.getText().toString();
            if (accountNameStatus != 0) {
                showToast(getString(accountNameStatus));
                return;
            }
            if (passwordStatus != 0) {
                showToast(getString(passwordStatus));
                return;
            }
            if (registerType == 0) {
                if (phoneNumberStatus != 0) {
                    showToast(getString(phoneNumberStatus));
                    return;
                }
                if (codeStatus != 0) {
                    showToast(getString(codeStatus));
                    return;
                }
                // accountRegisterMobile must be set before validationPhone, because its success
                // callback reads it to register. The call only starts the request, and the loading
                // dialog is later dismissed by the Handler, the error callback or the register
                // callbacks.
                accountRegisterMobile = account_register_account_phone_editText.getText().toString();
                //先去验证手机号码是不是存在
                validationPhone(accountRegisterAccount);
                showLoadingDialog(R.string.ACCOUNT_REGISTER_REGISTERING);
                mAnalyticsManager.sendClickEvent("注册帐号", "注册", "手机注册");
            } else if (registerType == 1) {
                // Email mode validates the contact field as an email and does not require the code
                // field to be filled.
                int emailValidate = emailValidate(account_register_account_phone_editText);
                if (emailValidate != 0) {
                    showToast(getString(emailValidate));
                    return;
                } else {
                    String regEmail = account_register_account_phone_editText.getText().toString();
                    registerAccountWithEmail(accountRegisterAccount, regEmail, accountRegisterCode, accountRegisterPassword);
                    showLoadingDialog(R.string.ACCOUNT_REGISTER_REGISTERING);
                    mAnalyticsManager.sendClickEvent("注册帐号", "注册", "邮箱注册");
                }
            } else {
                showToast(getString(R.string.ACCOUNT_REGISTER_REMIND_USER));
            }
        } else {
            showDialogConfirm(R.string.accountlogon_network_noconnect);
        }
    }

    /**
     * The phone-check endpoint returns XML, which String2Map flattens into a key/value map for
     * getCodeStatus.
     */
    private Flowable<HashMap<String, String>> transformData(Flowable<String> flowable) {
        return flowable.map(xml -> {
            return String2Map.Xml2Map(xml);
        });
    }

    /**
     * A status of 0 continues straight to phone registration using the field snapshot. A non-zero
     * status is posted to the Handler as MSG_VERIFY_PHONE. A request error closes the dialog and
     * shows a server-error toast.
     */
    private void validationPhone(final String username) {
        Flowable<String> flowable = RequestServiceUtils.validationPhone(username);
        Disposable disposable = transformData(flowable)
                .compose(Subscribe.switchSchedulers())
                .subscribe(hashMap -> {
                    Message msg = Message.obtain(handler);
                    int status = getCodeStatus(hashMap);
                    if (status == 0) {
                        registerAccountWithPhoneNum(accountRegisterAccount, accountRegisterMobile, accountRegisterCode, accountRegisterPassword, captchaType);
                    } else {
                        msg.what = MSG_VERIFY_PHONE;
                        msg.obj = username;
                        msg.arg1 = status;
                        msg.sendToTarget();
                    }
                }, e -> {
                    dismissLoadingDialog();
                    showToast(R.string.ServerError);
                });
        getDisposables().add(disposable);
    }


    /**
     * The parameters shadow the fields of the same names. The statistics event is sent as soon as
     * the request is subscribed, not when it succeeds.
     */
    public void registerAccountWithPhoneNum(String accountRegisterAccount, String accountRegisterMobile, String accountRegisterCode, String accountRegisterPassword, int captchaType) {
        Disposable disposable = RequestServiceUtils
                .registerAccountWithPhoneNumber(accountRegisterAccount, accountRegisterMobile, accountRegisterCode, accountRegisterPassword, captchaType)
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    handleRegisterSuccess(accountRegisterAccount);
                }, e -> {
                    handleRegisterError(e);
                });
        getDisposables().add(disposable);
        StatisticUtil.sendSensorEvent("登录注册", "登录注册_注册");
    }


    /**
     * Same flow as the phone variant but without captchaType. It also sends its statistics event
     * before the result arrives.
     */
    public void registerAccountWithEmail(String accountRegisterAccount, String accountRegisterEmail, String accountRegisterCode, String accountRegisterPassword) {
        Disposable disposable = RequestServiceUtils
                .registerAccountWithEmail(accountRegisterAccount, accountRegisterEmail, accountRegisterCode, accountRegisterPassword)
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    handleRegisterSuccess(accountRegisterAccount);
                }, e -> {
                    handleRegisterError(e);
                });
        getDisposables().add(disposable);
        StatisticUtil.sendSensorEvent("登录注册", "登录注册_注册");
    }

    /**
     * The username is stored under KEY_USERNAME and the saved auto-login is cleared before the
     * automatic login begins.
     */
    private void handleRegisterSuccess(String userName) {
        //注册成功后调用登录接口进行登录
        dismissLoadingDialog();
        showToast(getString(R.string.ACCOUNT_REGISTER_SUCCESSFUL));
        //隐藏软键盘
        hideSoftInput();
        getObjectMap().put(KEY_USERNAME, userName);
        getConfig().registClearAutoLogin();
        SensorDataAnalytics.register(userName);
        TruckMessageUtils.onEvent(getActivity(), "_register");
        registerSuccessAutoLogin();
    }

    /**
     * Both branches close the loading dialog. For an ApiException, the "error" and "message"
     * fields of the body are passed to getLoginError.
     */
    private void handleRegisterError(Throwable e) {
        if (e instanceof ApiException) {
            dismissLoadingDialog();
            ApiException ex = (ApiException) e;
            String errorMsg = ex.getErrorMsg();
            String errorStr = JSONUtils.parseJsonString(errorMsg, "error");
            String messageStr = JSONUtils.parseJsonString(errorMsg, "message");
            showToast(getLoginError(getActivity(), errorStr, messageStr));
        } else {
            dismissLoadingDialog();
            showToast(R.string.ACCOUNT_REGISTER_FAILED);
        }
    }

    /**
     * Maps a server error key to a message. Duplicate and invalid accounts share one message.
     * Example: an unknown key "x/y" with an empty message gives the failure text plus "x/y"; with
     * a non-empty message, that message is appended instead.
     */
    private String getLoginError(Context context, String errorCode, String errStr) {
        if ("parameter/missing_required".equals(errorCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1004);
        } else if ("parameter/error".equals(errorCode)) {
            return context.getString(R.string.register_error_params) + (TextUtils.isEmpty(errStr) ? "" : errStr);
        } else if ("parameter/invalid_email".equals(errorCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1011);
        } else if ("parameter/invalid_mobile".equals(errorCode)) {
            return context.getString(R.string.register_error_mobile_invalid);
        } else if ("user/duplicate_account".equals(errorCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1003);
        } else if ("user/invalid_account".equals(errorCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1003);
        } else if ("user/illegal_account".equals(errorCode)) {
            return context.getString(R.string.ACCOUNT_REGISTER_FAILED_1006);
        } else if ("verify/empty_code".equals(errorCode)) {
            return context.getString(R.string.captcha_verify_code_not_exist);
        } else if ("verify/code_error".equals(errorCode)) {
            return context.getString(R.string.captcha_verify_code_error);
        } else if ("api/request_frequent".equals(errorCode)) {
            return context.getString(R.string.frequently_fail);
        } else if ("verify/invalid_code".equals(errorCode)) {
            return context.getString(R.string.captcha_verify_code_invalid);
        } else {
            if (!TextUtils.isEmpty(errStr)) {
                return context.getString(R.string.ACCOUNT_REGISTER_FAILED) + errStr;
            } else {
                return context.getString(R.string.ACCOUNT_REGISTER_FAILED) + errorCode;
            }
        }
    }

    /**
     * Returns a string resource id for the toast, or 0 when the name passes both the empty check
     * and LogicUtil's local check.
     */
    private int accountNameLocalValidate(EditText accountNameEditText) {
        if (TextUtils.isEmpty(accountNameEditText.getText())) {
            return R.string.Login_Hint_Account;
        }
        //进行本地合法性校验
        if (!LogicUtil.accountNameLocalValidate(accountNameEditText)) {
            return R.string.ACCOUNT_REGISTER_NAME_LOCAL_VALIDATE_FAILED;
        }
        return 0;
    }

    private int emailValidate(EditText accountEditText) {
        if (TextUtils.isEmpty(accountEditText.getText())) {
            return R.string.email_empty;
        }
        if (!LogicUtil.emailValidate(accountEditText)) {
            return R.string.ACCOUNT_REGISTER_EMAIL_LOCAL_VALIDATE_FAILED;
        }
        return 0;
    }

    /**
     * Only checks that the code is not empty; its content is checked by the server.
     */
    private int codeValidate(EditText accountCodesEditText) {
        if (TextUtils.isEmpty(accountCodesEditText.getText())) {
            return R.string.empty_code;
        }
        return 0;
    }

    /**
     * The task runs on the Timer's own thread. It therefore only changes the counter and posts a
     * message; the Handler does the view updates.
     */
    private void countDown() {
        final int count = 60;
        time = count;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                time--;
                Message msg = Message.obtain(handler);
                msg.what = MSG_COUNT_DOWN;
                msg.arg1 = time;
                msg.sendToTarget();
            }
        };
        // Zero delay with a 1050 ms period, so 60 ticks take about 63 s.
        timer.schedule(task, 0, 1050);
    }

    /**
     * The button is reset even when no timer exists, so error paths can call this without first
     * checking that a countdown started.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        account_register_get_codes.setEnabled(true);
        account_register_get_codes.setText(R.string.get_captcha);
        setEnableColor();
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    /**
     * Always reports the back press as handled, whatever the superclass returns.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        hideSoftInput();
        backFragment(3);
        return true;
    }

    //选择邮箱方式进行注册
    private void chooseEmailWays() {
        registerType = 1;
        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        account_register_account_phone_editText.setText("");
        account_register_account_phone_editText.setHint(getString(R.string.ACCOUNT_REGISTER_EMAIL));
        select_register_ways_text.setText(getString(R.string.select_phone_view));
        select_register_ways_view.setVisibility(View.GONE);
        mAnalyticsManager.sendClickEvent("注册帐号", "切换邮箱注册", "帐号注册");
    }

    //选择手机方式进行注册
    private void choosePhoneWays() {
        registerType = 0;
        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        account_register_account_phone_editText.setHint(getString(R.string.phone));
        account_register_account_phone_editText.setText("");
        select_register_ways_text.setText(getString(R.string.select_email_view));
        select_register_ways_view.setVisibility(View.GONE);
        mAnalyticsManager.sendClickEvent("注册帐号", "切换手机注册", "帐号注册");
    }

    /**
     * Reads "error_code" from the parsed XML, with 8080 passed to string2Int as the fallback. Any
     * non-zero result stops registration in validationPhone.
     */
    private int getCodeStatus(HashMap<String, String> codeMap) {
        String codeStr = codeMap.get("error_code");
        return DataFormatUtils.string2Int(codeStr, 8080);
    }

    private void setOnEnableColor() {
        account_register_get_codes.setTextColor(getActivity().getResources().getColor(R.color.getCaptch_unclickable));
    }

    private void setEnableColor() {
        account_register_get_codes.setTextColor(getActivity().getResources().getColor(R.color.color_common_blue));
    }

    /**
     * The agreement line is built by joining four strings, and span offsets come from indexOf, so
     * each label is marked at its first occurrence. Example: with lengths 5, 4, 1 and 4, the
     * user-policy span covers 5 to 9 and the privacy span covers 10 to 14.
     */
    private void initPrivacy() {
        TextView policyView = mView.findViewById(R.id.user_policy);
        String agreePrivacy = getString(R.string.agree_register_privacy);
        String userPolicy = getString(R.string.register_policy);
        String and = getString(R.string.and);
        String privacyPolicy = getString(R.string.private_policy);
        String content = agreePrivacy + userPolicy + and + privacyPolicy;
        int userPolicyStart = content.indexOf(userPolicy);
        int userPolicyEnd = userPolicyStart + userPolicy.length();
        int privacyPolicyStart = content.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Only the lead-in text before the first link is grey; the two link spans set their own
        // colour in updateDrawState.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#7C7D80")), 0, userPolicyStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String userPolicyUrl = "http://links.example/service-terms";
                UIUtils.redirectURL(userPolicyUrl, getActivity());
                //注册页面查看协议内容
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("登录注册", "登录注册_查看协议");
                mAnalyticsManager.sendClickEvent("注册帐号", "链接", "向日葵服务协议");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getResources().getColor(R.color.color_common_blue));
                ds.setUnderlineText(false);
            }
        };
        style.setSpan(clickableSpan, userPolicyStart, userPolicyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //隐私政策
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String privacyPolicyUrl = "http://links.example/privacy-policy";
                UIUtils.redirectURL(privacyPolicyUrl, getActivity());
                //注册页面查看隐私协议内容
                TruckMessageUtils.onEvent(getActivity(), "_register_protocol");
                StatisticUtil.sendSensorEvent("登录注册", "登录注册_查看协议");
                mAnalyticsManager.sendClickEvent("注册帐号", "链接", "隐私政策");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getResources().getColor(R.color.color_common_blue));
                ds.setUnderlineText(false);
            }
        };
        style.setSpan(privacySpan, privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        policyView.setText(style);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Requires the account, password and contact fields to be non-empty, plus the code field in
     * phone mode only. Example: in email mode with the code field blank, the button is still
     * enabled.
     */
    private void applyRegisterStatus() {
        boolean canRegister = true;
        boolean isAccountNameEmpty = TextUtils.isEmpty(account_register_account_editText.getText());
        boolean isPwdEmpty = TextUtils.isEmpty(account_register_setting_password.getText());
        boolean isPhoneEmpty = TextUtils.isEmpty(account_register_account_phone_editText.getText());
        if (!isAccountNameEmpty && !isPwdEmpty && !isPhoneEmpty) {
            if (registerType == 0) {
                if (TextUtils.isEmpty(account_resister_codes.getText())) {
                    canRegister = false;
                }
            }
        } else {
            canRegister = false;
        }
        resister_button.setEnabled(canRegister);
    }


    /**
     * One listener shared by every clickable view, dispatching on view id. Each branch ends with
     * the shared analytics tracking call, except the missing-consent branch, which returns early
     * after tracking the click itself.
     */
    class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.account_register_show_open_eye) {//设置密码在明文和密文之间切换
                isShowAccountPwd = !isShowAccountPwd;
                UIUtils.isShowPassword(isShowAccountPwd, account_register_setting_password, account_register_show_open_eye);
            } else if (id == R.id.account_register_get_codes) {//获取验证码按钮
                //存在网络
                if (NetWorkUtil.hasActiveNet(mActivity)) {
                    int phoneNumberStatus = UIUtils.phoneNumberLocalValidate(account_register_account_phone_editText);
                    if (registerType == 0 && phoneNumberStatus != 0) {
                        showToast(getString(phoneNumberStatus));
                    } else {
                        account_register_get_codes.setEnabled(false);
                        countDown();
                        String phone = account_register_account_phone_editText.getText().toString().trim();
                        registerSendSMSCode(phone);
                        TruckMessageUtils.onEvent(getActivity(), "_register_get_captha");
                    }
                } else {
                    showDialogConfirm(R.string.accountlogon_network_noconnect);
                }
            } else if (id == R.id.account_register_account_phont_editText) {
                // The IME action is chosen from the label text. A label offering phone means email
                // mode is active, so the action becomes DONE; otherwise it is NEXT.
                if (select_register_ways_view.getVisibility() == View.VISIBLE) {
                    select_register_ways_view.setVisibility(View.GONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_down_red_selector);
                    if (select_register_ways_text.getText().toString().equals(mActivity.getResources().getText(R.string.select_phone_view))) {
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                }
            } else if (id == R.id.account_register_register_button) {//注册按钮
                if (!agree_privacy.isChecked()) {
                    showToast(R.string.privacy_agree_tips_toast);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                registerPerformClick();
            } else if (id == R.id.account_register_back_to_login) {//已有账号,返回登录页面
                onBackPressed();
                TruckMessageUtils.onEvent(getActivity(), "_register_to_login");
            } else if (id == R.id.choose_register_ways_icon) {
                if (select_register_ways_view.getVisibility() == View.VISIBLE) {
                    select_register_ways_view.setVisibility(View.GONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_down_red_selector);
                    if (select_register_ways_text.getText().toString().equals(getString(R.string.select_phone_view))) {
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                } else {
                    // While the dropdown is open, the contact field's IME action is DONE until the
                    // menu closes and the mode is read again.
                    select_register_ways_view.setVisibility(View.VISIBLE);
                    account_register_account_phone_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    choose_register_ways_icon.setImageResource(R.drawable.arrow_up_red_selector);
                }
            } else if (id == R.id.select_register_ways_view) {
                // The current label decides the switch. choosePhoneWays or chooseEmailWays then
                // swaps the label and hides the dropdown.
                choose_register_ways_icon.setImageResource(R.drawable.arrow_down_red_selector);
                if (select_register_ways_text.getText().toString().equals(getString(R.string.select_phone_view))) {
                    choosePhoneWays();
                } else if (select_register_ways_text.getText().toString().equals(getString(R.string.select_email_view))) {
                    chooseEmailWays();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Registers for link-status events while keeping them ignored until the login reports success.
     * It also copies the registered credentials into the base class's login fields before starting
     * the login.
     */
    private void registerSuccessAutoLogin() {
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);
        acceptListener(false);
        loginType = 0;
        mAccount = accountRegisterAccount;
        mPassword = accountRegisterPassword;
        loginAccount();
    }

    /**
     * Success only turns on acceptListener, after which onLinkStatusChanged forwards status
     * updates. For code 100010002 or the default error, the status passed on is errorMsg parsed to
     * an int, or the default code itself. Every failure branch stops the loading view and calls
     * backFragment(3).
     */
    private void loginAccount() {
        LogonClient logonTask = new LogonClient();
        acceptListener(false);
        switchLoading(true);
        Disposable disposable = logonTask.loginAccount(getActivity(), accountRegisterAccount, accountRegisterPassword).subscribe(event -> {
            int errorCode = event.getErrorCode();
            String errorMsg = event.getErrorMsg();
            if (errorCode == LogonClient.CODE_LOGIN_SUCCESS) {
                acceptListener(true);
            } else if (errorCode == 100010002 || errorCode == LogonClient.CODE_ERROR_DEFAULT) {
                switchLoading(false);
                updateAccountLoginServerStatus(errorCode != LogonClient.CODE_ERROR_DEFAULT ? DataFormatUtils.string2Int(errorMsg) : errorCode, 0);
                backFragment(3);
            } else {
                switchLoading(false);
                LoginUtils.showErrorTips(event);
                backFragment(3);
            }
        }, e -> {

        });
        getDisposables().add(disposable);
    }

    /**
     * Pending countdown and phone-check messages are removed, so the Handler does not touch views
     * after this point. The timer is also stopped, so no new messages are posted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(MSG_COUNT_DOWN);
            handler.removeMessages(MSG_VERIFY_PHONE);
        }
        UIUtils.setWindowManagerAdjustPan(getActivity());
    }

    /**
     * Events are forwarded only after loginAccount has set acceptListener to true; earlier events
     * are logged and dropped.
     */
    @Override
    public void onLinkStatusChanged(int status, int errCode) {
        LogUtil.i("SunloginClient", "onLinkStatusChange " + status + " errorCode " + errCode + " acceptListener " + acceptListener());
        if (acceptListener()) {
            updateAccountLoginServerStatus(errCode, status);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
