/*
 * Drives the client's login chains as RxJava Flowables and keeps the state they leave behind.
 * Account, phone or overseas authorization logins each yield an access token.
 * loginWithTokenForLicense then refreshes the fast code when needed, asks for a host key code,
 * fetches a license with that code and stores its fields, and loginWithLicense hands the client
 * info to the native client. Results persist through ConfigUtils, SPUtils and the fragment's
 * Config, which the auto-login check, the save methods and the clear method read or reset. A
 * static location, loaded by getLocations from preferences or a request, picks the login screen
 * and the domains the interceptor rewrites to.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.LocalManager;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.LocationEntity;
import com.brivatia.sunlogin.interceptor.PrivatizationInterceptorImpl;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.SecurityUtils;
import com.brivatia.sunlogin.status.LoginStatus;
import com.brivatia.sunlogin.status.Status;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.view.LoginUI.AboardLoinUIView;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;

import io.reactivex.Flowable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so location and mToken are shared process-wide and each new write
 * replaces the previous value.
 */
public class LoginUtils {

    /**
     * Message paired with code 1010 when a token chain ends with an empty access token.
     */
    private static final String GET_LICENCE_FAIL = "GET_LICENCE_FAIL";

    /**
     * Message paired with code 1010 when a fast-code reply lacks either the code or the password.
     */
    private static final String RCLOGIN_FAIL = "RCLOGIN_FAIL";

    /**
     * Message for both failure branches of parseAweSunAuthHost; the error code there carries the
     * server's code.
     */
    private static final String AWESUN_GET_AUTH_HOST_ERRO = "AWESUN_GET_AUTH_HOST_ERRO";

    public static String collectPhone;

    /**
     * Null until getLocations assigns it; isAboard then reports false, and setInterceptDomain
     * dereferences it, so that method must only run once this is set.
     */
    private static LocationEntity location;

    /**
     * Written only at the start of loginWithTokenForLicense and read only through getToken.
     */
    private static String mToken;

    /**
     * 账号登录流程
     *
     * @param account
     * @param password
     */
    public static Flowable<String> loginWithAccountForToken(String account, String password) {
        //1.通过账号密码登录
        return RequestServiceUtils.loginForToken(account, password)
                //2.解析token信息
                .flatMap(authToken -> RefreshTokenUtils.getInstance().parseToken(authToken))
                //3.判断token是否获取为空
                .flatMap(accessToken -> {
                    // parseToken can emit an empty string. Turning that into ApiException 1010
                    // sends a missing token down the subscriber's error path, the same way a
                    // failed request goes.
                    if (!TextUtils.isEmpty(accessToken)) {
                        return Flowable.just(accessToken);
                    }
                    return Flowable.error(new ApiException(1010, GET_LICENCE_FAIL));
                });
    }

    /**
     * authCode is a JSON string whose code and auth_server fields feed the authorize request.
     * Unlike the account and phone chains, this one has no empty-token check, so whatever
     * parseToken emits is passed on.
     */
    public static Flowable<String> loginWithAboardAuthForToken(String authCode) {
        return RequestServiceUtils.loginAuthorize(
                JSONUtils.parseJsonString(authCode, "code"),
                JSONUtils.parseJsonString(authCode, "auth_server")
        ).flatMap(authToken -> RefreshTokenUtils.getInstance().parseToken(authToken));
    }

    /**
     * 手机号码登录流程
     *
     * @param phone
     * @return
     */
    public static Flowable<String> loginWithPhoneForToken(String phone) {
        //1.手机号码登录
        return RequestServiceUtils.loginForToken(phone)
                //2.解析token信息
                .flatMap(authToken -> RefreshTokenUtils.getInstance().parseToken(authToken))
                //3.判断token是否获取为空
                .flatMap(accessToken -> {
                    // Same empty-token rule as the account chain: an empty result becomes error
                    // 1010 with GET_LICENCE_FAIL.
                    if (!TextUtils.isEmpty(accessToken)) {
                        return Flowable.just(accessToken);
                    }
                    return Flowable.error(new ApiException(1010, GET_LICENCE_FAIL));
                });
    }

    /**
     * Ends in generationHost on both branches, so the emitted value is the license string from
     * parseLicense. On the fast-code branch the password emitted by parseFastCodeLogin is
     * discarded; only its side effect of saving the code, time and TTL matters. A failed fast-code
     * request or parse stops the chain before any host is generated.
     */
    public static Flowable<String> loginWithTokenForLicense(ClientInfoBean clientBean, String token) {
        // Stored at call time, before any request runs, so getToken returns this token even if the
        // chain fails or is never subscribed.
        LoginUtils.mToken = token;
        //1.fastCode登录
        //2.判断有效期是否失效,快登失效
        String fastCode = SPUtils.getString("FAST_CODE", "", ContextHolder.getContext());
        if(isNeedFastCodeLogin(fastCode)){
            return RequestServiceUtils.fastCodeLogin(fastCode, token)//3.接口请求登录
                    .flatMap(LoginUtils::parseFastCodeLogin)//4.登录结果解析
                    .flatMap(fastCodeLoginPassword -> generationHost(clientBean, token));//5.生成KeyCode流程
        } else {
            return generationHost(clientBean, token);
        }
    }

    /**
     * Times are whole seconds. Example: a saved login time of 1000, a TTL of 600 and a current
     * time of 1700 give 700 > 600, so a refresh is requested. With nothing saved, both values
     * default to 0, so any positive current time exceeds the TTL. An empty fast code also forces
     * the refresh.
     */
    private static boolean isNeedFastCodeLogin(String fastCode){
        long record = SPUtils.getLong("RC_LOGIN_TIME", 0, ContextHolder.getContext());
        int ttl = SPUtils.getInt("RC_TTL", 0, ContextHolder.getContext());
        long now = System.currentTimeMillis() / 1000;
        return TextUtils.isEmpty(fastCode) || (now - record) > ttl;
    }

    /**
     * Sends the MAC address and host name from clientBean with the token.
     * parseGenerationHostForKeyCode pulls the key code from the reply, and
     * loginWithKeyCodeForLicense exchanges it for a license.
     */
    private static Flowable<String> generationHost(ClientInfoBean clientBean, String token) {
        return RequestServiceUtils.generationHost(clientBean.getMacAddress(), clientBean.getHostName(), token)//1.生成KeyCode
                .flatMap(LoginUtils::parseGenerationHostForKeyCode)//2.解析keyCode
                .flatMap(LoginUtils::loginWithKeyCodeForLicense);//3.通过keyCode登录获取License
    }

    /**
     * 动态登录KEY_CODE，获取LICENSE流程
     *
     * @param key_code
     * @return
     */
    public static Flowable<String> newLoginWithKeyCodeForLicense(String key_code) {
        // Uses the same expiry rule as loginWithTokenForLicense, but this entry has no token, so
        // the fast-code request is sent with an empty one.
        String fastcode = SPUtils.getString("FAST_CODE", "", ContextHolder.getContext());
        if (isNeedFastCodeLogin(fastcode)) {
            return RequestServiceUtils.fastCodeLogin(fastcode, "")
                    .flatMap(LoginUtils::parseFastCodeLogin)
                    .flatMap(fastCodeLoginPassword -> loginWithKeyCodeForLicense(key_code));
        } else {
            return loginWithKeyCodeForLicense(key_code);
        }
    }

    /**
     * keycode获取许可流程
     *
     * @param key_code
     * @return
     */
    public static Flowable<String> loginWithKeyCodeForLicense(String key_code) {
        // The license reply is XML. It is passed on with the key code, which parseLicense saves
        // only when the license fields are complete.
        return RequestServiceUtils.getLicense(key_code).flatMap(license -> parseLicense(license, key_code));
    }

    /**
     * 根据LICENSE登录流程
     *
     * @param context
     * @param infoBean
     * @param licensePwd
     * @param needInitPassword
     * @return
     */
    public static Flowable<String> loginWithLicense(Context context, ClientInfoBean infoBean, String licensePwd, boolean needInitPassword) {
        // The first stage tears down the previous state: a full logout when the password must be
        // reinitialized, otherwise only a cancel of any login in progress. The 500 ms delay
        // separates that teardown from the new login. RxJava's delay runs the later stage on its
        // computation scheduler by default. The emitted value is the unchanged licensePwd.
        return Flowable.just(licensePwd)
                .flatMap(license -> {
                    if (needInitPassword) {
                        RemoteClientJNI.getInstance().doLogout();
                    } else {
                        cancelLogin();
                    }
                    return Flowable.just(license);
                })
                .delay(500, TimeUnit.MILLISECONDS)
                .flatMap(license -> {
                    if (needInitPassword) {
                        // Runs before the native login call, so the new session starts with the
                        // custom access password already applied.
                        buildClientPassword(context, RemoteClientJNI.getInstance());
                    }
                    RemoteClientJNI.getInstance().loginWithLicense(infoBean);
                    return Flowable.just(license);
                });
    }

    /**
     * 设置自定义访问密码
     *
     * @param jni
     */
    public static void buildClientPassword(Context context, RemoteClientJNI jni) {
        // Reads the custom password stored for this context and hands it, with the given native
        // instance, to AccessPasswordUtil.setPassword.
        String password = AccessPasswordUtil.getCustomPassword(context);
        AccessPasswordUtil.setPassword(password, context, jni);
    }


    /**
     * Success needs non-empty httpsserver, loginserver, license and licensepwd. loginserver is
     * checked but not stored. sysserviceid, slapi and account are stored as the map returns them,
     * possibly null. The key code is saved to preferences so that getSunloginCode and
     * supportLicenseAutoLogin can see it afterwards.
     */
    public static Flowable<String> parseLicense(String xml, String key_code) {
        //1.转换MAP
        HashMap<String, String> map = new LicenseToMap().Xml2Map(xml);
        //2.解析MAP数据为本地实体类
        String sysserviceid = map.get("sysserviceid");
        String httpsserver = map.get("httpsserver");
        String slapiserver = map.get("slapi");
        String loginserver = map.get("loginserver");
        String code = map.get("code");
        String license = map.get("license");
        String licensepwd = map.get("licensepwd");
        String account = map.get("account");
        if (!TextUtils.isEmpty(httpsserver) && !TextUtils.isEmpty(loginserver)
                && !TextUtils.isEmpty(license) && !TextUtils.isEmpty(licensepwd)) {
            ConfigUtils.setConfig("account", account);
            ConfigUtils.setConfig("license", license);
            ConfigUtils.setConfig("licensepwd", licensepwd);
            ConfigUtils.setConfig("slapiserver", slapiserver);
            ConfigUtils.setConfig("httpsserver", httpsserver);
            ConfigUtils.setConfig("sysserviceid", sysserviceid);
            SPUtils.putString("SUNLOGIN_CODE", key_code, ContextHolder.getContext());
            return Flowable.just(license);
        }
        // The server's code field becomes the error message. When that field is absent, the
        // numeric errorCode of ERROR_ANDROID_PRELOGIN_DATA_LOST is used instead, so the
        // ApiException message is never null. The error code is fixed at 100010002.
        code = code == null ? String.valueOf(Status.ERROR_ANDROID_PRELOGIN_DATA_LOST.errorCode) : code;
        return Flowable.error(new ApiException(100010002, code));
    }

    /**
     * A nonzero code field fails with that code as the message. Otherwise datas.key must be
     * non-empty, and an empty key fails with message "0", because code is 0 at that point. A
     * missing datas object makes getJSONObject throw a JSONException, which the calling flatMap
     * turns into an error emission.
     */
    public static Flowable<String> parseGenerationHostForKeyCode(String json) throws JSONException {
        int code = JSONUtils.parseJsonInt(json, "code");
        if (code != 0) {
            return Flowable.error(new ApiException(100010002, String.valueOf(code)));
        }
        JSONObject msgObject = new JSONObject(json).getJSONObject("datas");
        String key_code = JSONUtils.getJSONResult(msgObject, "key", "");
        if (TextUtils.isEmpty(key_code)) {
            return Flowable.error(new ApiException(100010002, String.valueOf(code)));
        }
        return Flowable.just(key_code);
    }

    /**
     * 解析快速登录数据
     */
    public static Flowable<String> parseFastCodeLogin(String json) throws JSONException {
        // Both fastcode and password must be non-empty. On success it saves them together with the
        // current time in seconds and loginserver_ttl, which isNeedFastCodeLogin compares later.
        // For example, a TTL of 3600 saved at time 1000 means no refresh until the current time
        // passes 4600.
        String code = JSONUtils.parseJsonString(json, "fastcode");
        String pwd = JSONUtils.parseJsonString(json, "password");
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd)) {
            SPUtils.putString("FAST_CODE", code, ContextHolder.getContext());
            SPUtils.putString("FAST_CODE_PW", pwd, ContextHolder.getContext());
            SPUtils.putLong("RC_LOGIN_TIME", System.currentTimeMillis() / 1000, ContextHolder.getContext());
            SPUtils.putInt("RC_TTL", JSONUtils.parseJsonInt(json, "loginserver_ttl"), ContextHolder.getContext());
            return Flowable.just(pwd);
        }
        return Flowable.error(new ApiException(1010, RCLOGIN_FAIL));
    }

    /**
     * 取消登录
     */
    public static void cancelLogin() {
        // Called by loginWithLicense when the password is kept, so the previous attempt stops
        // without a full logout.
        RemoteClientJNI.getInstance().cancelLogin();
    }

    /**
     * 存储当前界面配置信息
     *
     * @param userInput
     * @param pw
     * @param keycode
     * @param loginType
     */
    public static void saveAccountWithConfig(FragmentUI fragmentUI, String userInput, String pw, String keycode, String loginType) {
        // Always turns on auto-login. With customization active and not single-account, the
        // caller's loginType is overridden to account login. Account login stores the name and
        // password and blanks the key code; any other type stores only the key code and blanks the
        // name and password. The chosen type is recorded, then save persists everything.
        Config config = fragmentUI.getConfig();
        config.SetAutoLogin(true);
        if (Customization.getInstance().isCustomizable() && !Customization.getInstance().isSingleAccount()) {
            loginType = "login_account";
        }
        if ("login_account".equals(loginType)) {
            config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, userInput);
            config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, pw);
            config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, "");
        } else {
            config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "");
            config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
            config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, keycode);
        }
        config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, loginType);
        config.save();
    }

    /**
     * A null fragment is ignored. The key code and service level come from the stored host info,
     * and the name and password are blanked. The login type follows the same customization rule as
     * saveAccountWithConfig and otherwise defaults to key-code login.
     */
    public static void saveTokenWithConfig(FragmentUI fragmentUI){
        if (fragmentUI == null) {
            return;
        }
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String keyCode = hostInfo.getCode();
        Config config = fragmentUI.getConfig();
        config.SetAutoLogin(true);
        config.SetAccountInfo(Config.ACCOUNTFIELD.NAME, "");
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
        config.SetAccountInfo(Config.ACCOUNTFIELD.SERVER_LEVEL, hostInfo.getServiceLevel());
        config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, keyCode);
        String loginType = Customization.getInstance().isCustomizable() && !Customization.getInstance().isSingleAccount()
                ? "login_account" : "login_keycode";
        config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, loginType);
        config.save();
    }

    /**
     * 登录成功后的处理
     *
     * @param fragmentUI
     */
    public static void callLoginSuccessSave(FragmentUI fragmentUI) {
        // A null fragment is ignored. Otherwise the fragment's activity must be non-null, because
        // its application is cast and used to set the push alias to the stored user id. It then
        // marks the native login as successful, reports the login events with the saved account
        // name, and builds the custom config last.
        if (fragmentUI == null) {
            return;
        }
        Activity activity = fragmentUI.getActivity();
        LogUtil.i("SunloginClient", "callLoginSuccess >>>");
        String userId = ConfigUtils.getUserId();
        ((SunloginApplication) activity.getApplication()).setAlias(userId);
        RemoteClientJNI.setLoginSuccess(true);
        SensorDataAnalytics.onProfileLogin(userId);
        TruckMessageUtils.onEvent(activity, "_login_button");
        TruckMessageUtils.onProfileSignIn(fragmentUI.getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME));
        CustomConfig.buildCustomConfig();
    }

    /**
     * 是否为海外
     *
     * @return
     */
    public static boolean isAboard() {
        // Reports false until getLocations has stored a location, so early callers see the
        // domestic case.
        if (location != null) {
            return location.isIs_overseas();
        }
        return false;
    }

    /**
     * A nonzero code fails with that code. Otherwise datas must hold a non-empty authhost. If it
     * does not, the error carries code 0, since the first check has already passed.
     */
    public static Flowable<String> parseAweSunAuthHost(String result) throws JSONException {
        int code = JSONUtils.parseJsonInt(result, "code");
        if (0 != code) {
            return Flowable.error(new ApiException(code, AWESUN_GET_AUTH_HOST_ERRO));
        }
        JSONObject datas = new JSONObject(result).getJSONObject("datas");
        if (datas.has("authhost") && !TextUtils.isEmpty(datas.getString("authhost"))) {
            return Flowable.just(datas.getString("authhost"));
        }
        return Flowable.error(new ApiException(code, AWESUN_GET_AUTH_HOST_ERRO));
    }

    /**
     * 支持许可证登录
     *
     * @return
     */
    public static boolean supportLicenseAutoLogin() {
        // True only when every value that parseLicense writes and this checks is non-empty: the
        // license, its password, the slapi and https servers, and the saved key code.
        // clearAutoLoginConfig blanks the password and removes the key code, so this returns false
        // after it.
        String license = ConfigUtils.getConfig("license");
        String licensePwd = ConfigUtils.getConfig("licensepwd");
        String slapi = ConfigUtils.getConfig("slapiserver");
        String httpServer = ConfigUtils.getConfig("httpsserver");
        String sunlogin_code = getSunloginCode();
        return !TextUtils.isEmpty(license)
                && !TextUtils.isEmpty(licensePwd)
                && !TextUtils.isEmpty(slapi)
                && !TextUtils.isEmpty(httpServer)
                && !TextUtils.isEmpty(sunlogin_code);
    }

    /**
     * Holds the key code saved by parseLicense; it is empty when none was saved or after
     * clearAutoLoginConfig removes it.
     */
    public static String getSunloginCode() {
        return SPUtils.getString("SUNLOGIN_CODE", "", ContextHolder.getContext());
    }

    /**
     * 部分错误信息描述，例如账号验证失败、登录过于频繁等
     * 同时保留上层反馈错误代码的处理
     *
     * @param e
     */
    public static void showErrorTips(ApiException e) {
        // Checks run in a fixed order: codes 401 and 429 first, then the network error code, then
        // a JSON error message. In that JSON, descriptor overrides the error field. Any case not
        // matched ends in the generic login-failure text, built by formatErrorString with the
        // message or the error code.
        String apiError = e.getErrorMsg();
        String message = "";
        int apiErrorCode = e.getErrorCode();
        if (apiErrorCode == 401) {
            ToastUtils.showSingleToast(R.string.ec_account_auth_fail);
        } else if (apiErrorCode == 429) {
            ToastUtils.showSingleToast(R.string.login_failed_error_frequent);
        } else if (apiErrorCode == ApiException.CODE_NET_ERROR) {
            ToastUtils.showSingleToast(LoginStatus.getLoginStatusRes(apiErrorCode, false));
        } else if (!TextUtils.isEmpty(apiError)) {
            int code = JSONUtils.parseJsonInt(apiError, "code");
            message = JSONUtils.parseJsonString(apiError, "error");
            String msg = JSONUtils.parseJsonString(apiError, "message");
            String descriptor = JSONUtils.parseJsonString(apiError, "descriptor");
            if (!TextUtils.isEmpty(descriptor)) {
                message = descriptor;
            }
            // For this code the message field is itself JSON holding retry_count and limit.
            // Example: limit 5 with retry_count 3 leaves 2, so the retry-count text shows 2. Limit
            // 5 with retry_count 5 leaves 0, which gives the too-frequent text.
            if (code == 150765578) {
                int retryCount = JSONUtils.parseJsonInt(msg, "retry_count");
                int count = JSONUtils.parseJsonInt(msg, "limit");
                int leftCount = count - retryCount;
                // Negative retries, a non-positive limit, or retries above the limit fall back to
                // the plain auth-failure text rather than showing a nonsense count.
                if (retryCount < 0 || count <= 0 || count < retryCount) {
                    ToastUtils.showSingleToast(R.string.ec_account_auth_fail);
                } else if (leftCount > 0) {
                    ToastUtils.showSingleToast(ContextHolder.getContext().getString(R.string.account_or_password_error_retry, String.valueOf(leftCount)));
                } else if (leftCount == 0) {
                    ToastUtils.showSingleToast(R.string.login_failed_error_frequent);
                } else {
                    ToastUtils.showSingleToast(R.string.ec_account_auth_fail);
                }
            } else if (code == 150765576) {
                ToastUtils.showSingleToast(R.string.ec_account_auth_fail);
            } else {
                ToastUtils.showSingleToast(formatErrorString(ContextHolder.getContext().getString(R.string.login_fail), message, apiErrorCode));
            }
        } else {
            // Here message is still the empty string, so formatErrorString shows the numeric error
            // code.
            ToastUtils.showSingleToast(formatErrorString(ContextHolder.getContext().getString(R.string.login_fail), message, apiErrorCode));
        }
    }

    /**
     * 保证错误字段，始终有关键性信息显示
     *
     * @param source 显示内容
     * @param msg    错误描述
     * @param code   错误码
     * @return
     */
    public static String formatErrorString(String source, String msg, int code) {
        // The source and the detail are separated by two spaces. Example: source "Login failed",
        // empty msg and code 1010 give "Login failed  1010"; a non-empty msg replaces the code.
        String format = "%s  %s";
        String errorString;
        if (!TextUtils.isEmpty(msg)) {
            //若错误描述字段不为空，直接显示错误描述
            errorString = String.format(format, source, msg);
        } else {
            //若错误描述字段为空，显示错误码
            errorString = String.format(format, source, code);
        }
        return errorString;
    }

    /**
     * 检测是否有定制化信息
     *
     * @param context
     * @return
     */
    public static boolean hasCustomizeInfo(Context context) {
        // Both the custom access password and the configured code must be non-empty; either one
        // missing gives false.
        String accessPassword = AccessPasswordUtil.getCustomPassword(context);
        String sunloginCode = ConfigUtils.getConfig("sunlogincode");
        return !(TextUtils.isEmpty(accessPassword) || TextUtils.isEmpty(sunloginCode));
    }

    /**
     * 清除登录配置
     */
    public static void clearAutoLoginConfig(RemoteClientJNI rc, FragmentUI baseFragmentUI) {
        // Returns the Config to account login with auto-login off, but keeps the account name. It
        // removes the saved key code, blanks the ConfigUtils user, fast-code and license fields,
        // and finally clears the native access password. The fast-code entries in SPUtils that
        // isNeedFastCodeLogin reads are not touched here.
        Config config = baseFragmentUI.getConfig();
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
        config.SetAccountInfo(Config.ACCOUNTFIELD.SERVER_LEVEL, "0");
        config.SetAccountInfo(Config.ACCOUNTFIELD.KEYCODE, "");
        config.SetAccountInfo(Config.ACCOUNTFIELD.SUNLOGIN_CODE, "");
        config.SetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE, "login_account");
        config.SetAutoLogin(false);
        config.save();
        SPUtils.remove("SUNLOGIN_CODE", ContextHolder.getContext());
        ConfigUtils.setConfig("user", "");
        ConfigUtils.setConfig("pass", "");
        ConfigUtils.setConfig("sunlogincode", "");
        ConfigUtils.setConfig("fastcode", "");
        ConfigUtils.setConfig("fastcodepwd", "");

        ConfigUtils.setConfig("fastcodelic", "");
        ConfigUtils.setConfig("account", "");
        ConfigUtils.setConfig("security_tips_display", "");
        ConfigUtils.setConfig("licensepwd", "");
        ConfigUtils.setConfig("slapiserver", "");
        ConfigUtils.setConfig("httpsserver", "");
        ConfigUtils.setConfig("sysserviceid", "");
        rc.setAccessPassword("");
    }

    /**
     * The client-id flow is awaited before routing, but its value is dropped by the map. Overseas
     * users get the web-based login view with the URL built by getAboardLoginUrl. Domestic users,
     * and every error from the location or client-id steps, get the standard LoginUIView, so a
     * screen is always opened.
     */
    public static void jumpLoginUiView(Boolean type, FragmentUI fragmentUI, LocalManager localManager) {
        getLocations(type)
                .flatMap(is_overseas -> SecurityUtils.getClientIdWithFlow().map(t -> is_overseas))
                .compose(Subscribe.switchSchedulers())
                .subscribe(is_overseas -> {
                    if (is_overseas) {
                        String aboardLoginUrl = getAboardLoginUrl();
                        LogUtil.i("SunloginClient", "aboardLoginUrl >>>>>>>>>>>>>>>> " + aboardLoginUrl);
                        localManager.startFragment(AboardLoinUIView.class,
                                UIUtils.getBundleWithoutTitle(aboardLoginUrl, true),
                                fragmentUI, true);
                    } else {
                        localManager.startFragment(LoginUIView.class, null, fragmentUI, true);
                    }
                }, throwable -> {
                    if (throwable != null) {
                        LogUtil.i("SunloginClient", "getLocations error >>>>>>>>>>>>>>>> " + throwable.getLocalizedMessage());
                    }
                    localManager.startFragment(LoginUIView.class, null, fragmentUI, true);
                });
    }

    /**
     * A null type allows the cached preference object to be used. A non-null type, or an empty
     * cache, triggers a request. Only results for a null type are written back, so explicit
     * queries do not replace the saved location. Request or parse failures become false, and
     * setInterceptDomain then runs only if some earlier location exists.
     */
    public static Flowable<Boolean> getLocations(Boolean type) {
        Object object = SPUtils.getObject("APP_LOCATIONS", ContextHolder.getContext());
        if (object instanceof LocationEntity && type == null){
            location = (LocationEntity) object;
            return Flowable.just(location.isIs_overseas())
                    .doOnNext(aBoolean -> setInterceptDomain());
        } else {
            // The clientapi domain is stored as std_apiserver and sl_tk as sl_tk_server.
            // client2_apiserver and user_apiserver are stored, but setInterceptDomain does not
            // read them.
            return RequestServiceUtils.getLocations(type).flatMap(response -> {
                        boolean is_overseas = JSONUtils.parseJsonBoolean(response, "is_overseas");
                        JSONObject domainObject = JSONUtils.parseJSONObject(response, "client_domains");
                        String cc_sunlogin = JSONUtils.parseJsonString(domainObject, "cc_sunlogin");
                        String client2_apiserver = JSONUtils.parseJsonString(domainObject, "client2_apiserver");
                        String client_apiserver = JSONUtils.parseJsonString(domainObject, "client_apiserver");
                        String clientapi = JSONUtils.parseJsonString(domainObject, "clientapi");
                        String passport = JSONUtils.parseJsonString(domainObject, "passport");
                        String slapi = JSONUtils.parseJsonString(domainObject, "slapi");
                        String user_apiserver = JSONUtils.parseJsonString(domainObject, "user_apiserver");
                        String sl_tk_server = JSONUtils.parseJsonString(domainObject, "sl_tk");
                        location = new LocationEntity();
                        location.setIs_overseas(is_overseas);
                        location.setCc_sunlogin(cc_sunlogin);
                        location.setClient2_apiserver(client2_apiserver);
                        location.setClient_apiserver(client_apiserver);
                        location.setStd_apiserver(clientapi);
                        location.setPassport(passport);
                        location.setSlapi(slapi);
                        location.setUser_apiserver(user_apiserver);
                        location.setSl_tk_server(sl_tk_server);
                        if (type == null){
                            SPUtils.putObject("APP_LOCATIONS", location, ContextHolder.getContext());
                        }
                        return Flowable.just(location.isIs_overseas());
                    }).onErrorReturn(throwable -> false)
                    .doOnNext(aBoolean -> {
                        if (location != null) {
                            setInterceptDomain();
                        }
                    });
        }
    }

    /**
     * Requires location to be non-null. Each non-empty domain overrides the matching interceptor
     * URL; an empty one leaves the previous setting in place.
     */
    public static void setInterceptDomain() {
        String std_apiserver = location.getStd_apiserver();
        String slapi = location.getSlapi();
        String passport = location.getPassport();
        String client_apiserver = location.getClient_apiserver();
        String sl_tk_server = location.getSl_tk_server();
        String cc_sunlogin = location.getCc_sunlogin();
        if (!TextUtils.isEmpty(std_apiserver)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationStdUrl(std_apiserver);
        }
        if (!TextUtils.isEmpty(slapi)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationUrl(slapi);
        }
        if (!TextUtils.isEmpty(passport)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationPassport(passport);
        }
        if (!TextUtils.isEmpty(client_apiserver)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationClient(client_apiserver);
        }
        if (!TextUtils.isEmpty(sl_tk_server)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationSlTk(sl_tk_server);
        }
        if (!TextUtils.isEmpty(cc_sunlogin)) {
            PrivatizationInterceptorImpl.getInstance().setPrivatizationCcUrl(cc_sunlogin);
        }
    }

    /**
     * The state JSON carries the device id, the user agent, a fixed source and region, and a nonce
     * from StringUtils.getRandom(10). It is Base64-encoded and then URL-encoded, because Base64
     * output can contain +, / and =. Any exception yields an empty string, which jumpLoginUiView
     * still passes on as the URL.
     */
    private static String getAboardLoginUrl() {
        String json;
        try {
            JSONObject state = new JSONObject();
            String redirectUrl = "x-SLRC-auth://oauth";
            redirectUrl = URLEncoder.encode(redirectUrl, "utf-8");
            state.put("device_id", SecurityUtils.getClientId());
            state.put("user_agent", UIUtils.getUserAgent());
            state.put("auth_source", "webview");
            state.put("region", "global");
            state.put("nonce", StringUtils.getRandom(10));
            // NO_WRAP keeps the Base64 output free of line breaks, so it can sit in a single query
            // parameter.
            json = Base64.encodeToString(state.toString().getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);
            json = URLEncoder.encode(json, "utf-8");
            StringBuilder url = new StringBuilder();
            String passport = "https://account.remote-vendor.example/global/login/oauth";
            // The default passport base goes through changeUrl, so a domain set earlier by
            // setInterceptDomain takes effect here.
            passport = PrivatizationInterceptorImpl.getInstance().changeUrl(passport);
            url.append(passport)
                    .append("?redirect_uri=").append(redirectUrl)
                    .append("&state=").append(json)
                    .append("&logout=1");
            return url.toString();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "getAboardLoginUrl err >>>>>>>>>>> " + e.getLocalizedMessage());
            return "";
        }
    }

    public static void exitApp() {
        // Does nothing when Main.mainContext is null; otherwise it casts that context's
        // application and asks it to exit.
        if (Main.mainContext != null) {
            ((SunloginApplication) Main.mainContext.getApplication()).exit();
        }
    }

    /**
     * Null until getLocations has loaded or fetched a location.
     */
    public static LocationEntity getLocation() {
        return location;
    }

    /**
     * Returns the token last passed to loginWithTokenForLicense, or null if that method has not
     * been called.
     */
    public static String getToken() {
        return mToken;
    }
}
