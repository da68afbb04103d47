package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.nohttp.bean.RequestBean;
import com.brivatia.nohttp.bean.UploadRequestBean;
import com.brivatia.nohttp.constant.PostType;
import com.brivatia.nohttp.constant.RequestMethod;
import com.brivatia.nohttp.constant.UploadType;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.sunlogin.bean.PackageCreateBean;
import com.brivatia.sunlogin.bean.RemoteBlackBean;
import com.brivatia.sunlogin.bean.SuspiciousAppListBean;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.socket.SecurityUtils;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One method per server call of the app. Each returns the answer body (or the bean parsed from it)
 * as a Flowable that sends the request when subscribed; failures arrive as ApiException (see
 * HttpRequestUtils). URLs come from {@link Api}; calls for a signed-in user carry the
 * Authorization header of {@link #getBasicAuthentication()}.
 */
public class RequestServiceUtils {
    private static final String TAG = "SunloginClient";

    // ---------------------------------------------------------------- helpers

    /**
     * Authorization header of a signed-in user: "Bearer " + the stored access token, or "" when no
     * one is signed in.
     */
    public static String getBasicAuthentication() {
        String accessToken = RefreshTokenUtils.getInstance().getAccessToken();
        return TextUtils.isEmpty(accessToken) ? "" : "Bearer " + accessToken;
    }

    private static String bearer(String token) {
        return TextUtils.isEmpty(token) ? "" : "Bearer " + token;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** url?k1=v1&k2=v2, values url-encoded; null values are left out. */
    private static String query(String url, String... keyValues) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) {
                continue;
            }
            builder.append(separator).append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
            separator = '&';
        }
        return builder.toString();
    }

    private static RequestBean<String> getBean(String url, int what) {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl(url)
                .setRequestMethod(RequestMethod.GET)
                .setMessageWhat(what);
        return bean;
    }

    private static RequestBean<String> jsonBean(String url, RequestMethod method, String json, int what) {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl(url)
                .setRequestMethod(method)
                .setPostType(PostType.JSON)
                .setRequestBody(json)
                .setMessageWhat(what);
        return bean;
    }

    private static String json(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return JSONUtils.generationJSON(map);
    }

    /** Without the user's Authorization header. */
    private static Flowable<String> send(RequestBean<String> bean) {
        return NoHttpRequestUtils.callRealRequest(bean);
    }

    /** With the user's Authorization header. */
    private static Flowable<String> sendSigned(RequestBean<String> bean) {
        return NoHttpRequestUtils.callRealRequestWithHeader(bean);
    }

    // ---------------------------------------------------------------- start-up

    /**
     * GET Api.URL_ADVER?key= : the ads for this placement, a JSON array (AdverParse.parseJAdverResult).
     */
    public static Flowable<String> getAdverUrl(String key) {
        return send(getBean(query(Api.URL_ADVER, "key", key), 300));
    }

    /**
     * GET Api.URL_LOCATIONS[?overseas=] : {is_overseas, client_domains:{slapi, passport, ...}}.
     *
     * @param type null: let the server decide from the request; true/false: ask for that region
     */
    public static Flowable<String> getLocations(Boolean type) {
        String url = type == null ? Api.URL_LOCATIONS : query(Api.URL_LOCATIONS, "overseas", String.valueOf(type));
        return send(getBean(url, 301));
    }

    /**
     * GET Api.URL_CLIENT_VERSION?account=&version= : {isforce, versionno, version:{downloadurl, logs}}.
     */
    public static Flowable<String> clientVersionCheck(String account, String clientVersion) {
        return send(getBean(query(Api.URL_CLIENT_VERSION, "account", account, "version", clientVersion,
                "platform", "android"), 302));
    }

    /**
     * GET Api.URL_VERSION_FORBID?userid=&version= : {notices:[...]}.
     */
    public static Flowable<String> checkVersionForbid(String userId, String appVersion) {
        return send(getBean(query(Api.URL_VERSION_FORBID, "userid", userId, "version", appVersion,
                "platform", "android"), 303));
    }

    // ---------------------------------------------------------------- account

    /**
     * POST Api.URL_AUTHORIZATION, password sign-in (JSONUtils.generationVerifyPasswordJSON):
     * {access_token, refresh_token}.
     */
    public static Flowable<String> loginForToken(String account, String password) {
        return send(jsonBean(Api.URL_AUTHORIZATION, RequestMethod.POST,
                JSONUtils.generationVerifyPasswordJSON(account, password), 310));
    }

    /**
     * POST Api.URL_AUTHORIZATION with a sign-in JSON built by the caller (phone code, one-tap):
     * {access_token, refresh_token}.
     */
    public static Flowable<String> loginForToken(String loginJson) {
        return send(jsonBean(Api.URL_AUTHORIZATION, RequestMethod.POST, loginJson, 311));
    }

    /**
     * POST Api.URL_AUTHORIZATION_OAUTH (JSONUtils.generateAboardAuthJson): {access_token, refresh_token}.
     */
    public static Flowable<String> loginAuthorize(String authCode, String authServer) {
        return send(jsonBean(Api.URL_AUTHORIZATION_OAUTH, RequestMethod.POST,
                JSONUtils.generateAboardAuthJson(authCode, authServer), 312));
    }

    /**
     * POST refreshUrl {refresh_token} : {access_token, refresh_token}.
     */
    public static Flowable<String> refreshToken(String refreshUrl, String refreshToken) {
        return send(jsonBean(refreshUrl, RequestMethod.POST, json("refresh_token", refreshToken), 313));
    }

    /**
     * POST Api.URL_USERS with a registration JSON built by the caller: the new account
     * ({account, interior:{skey}}).
     */
    public static Flowable<String> userRegister(String registerJson) {
        return send(jsonBean(Api.URL_USERS, RequestMethod.POST, registerJson, 314));
    }

    /**
     * POST Api.URL_USERS (JSONUtils.generationMobileRegisterJSON): the new account.
     *
     * @param captchaType 1 SMS code, 2 voice code
     */
    public static Flowable<String> registerAccountWithPhoneNumber(String account, String mobile, String code,
                                                                  String password, int captchaType) {
        return send(jsonBean(Api.URL_USERS, RequestMethod.POST,
                JSONUtils.generationMobileRegisterJSON(account, mobile, code, password, captchaType), 315));
    }

    /**
     * POST Api.URL_USERS (JSONUtils.generationEmailRegisterJSON): the new account.
     */
    public static Flowable<String> registerAccountWithEmail(String account, String email, String code, String password) {
        return send(jsonBean(Api.URL_USERS, RequestMethod.POST,
                JSONUtils.generationEmailRegisterJSON(account, email, code, password), 316));
    }

    /**
     * POST Api.URL_SMS_CODE {mobile, type:"register"} : {medium: "sms"|"voice"}.
     */
    public static Flowable<String> sendCommonSMSCode(String mobile) {
        return send(jsonBean(Api.URL_SMS_CODE, RequestMethod.POST, json("mobile", mobile, "type", "register"), 317));
    }

    /**
     * POST Api.URL_EMAIL_CODE {email, type:"register"}.
     */
    public static Flowable<String> sendCommonEmailCode(String email) {
        return send(jsonBean(Api.URL_EMAIL_CODE, RequestMethod.POST, json("email", email, "type", "register"), 318));
    }

    /**
     * POST Api.URL_LOGIN_SMS_CODE (JSONUtils.generationPhoneSmsJson) : {medium}.
     */
    public static Flowable<String> sendPhoneVerifyCode(String phoneNumber) {
        return send(jsonBean(Api.URL_LOGIN_SMS_CODE, RequestMethod.POST,
                JSONUtils.generationPhoneSmsJson(phoneNumber), 319));
    }

    /**
     * GET Api.URL_MOBILE_CHECK?mobile= : XML with error_code (0: the number may register).
     */
    public static Flowable<String> validationPhone(String mobile) {
        return send(getBean(query(Api.URL_MOBILE_CHECK, "mobile", mobile), 320));
    }

    // ---------------------------------------------------------------- host sign-in

    /**
     * POST Api.URL_HOST_KEYCODE {mac, name} with the user's token : {code, datas:{key}}.
     */
    public static Flowable<String> generationHost(String mac, String hostName, String token) {
        RequestBean<String> bean = jsonBean(Api.URL_HOST_KEYCODE, RequestMethod.POST,
                json("mac", mac, "name", hostName), 330);
        bean.header("Authorization", bearer(token));
        return send(bean);
    }

    /**
     * GET Api.URL_HOST_LICENSE?keycode= : license XML (sysserviceid, httpsserver, slapi, loginserver,
     * license, licensepwd, account, code).
     */
    public static Flowable<String> getLicense(String keyCode) {
        return send(getBean(query(Api.URL_HOST_LICENSE, "keycode", keyCode), 331));
    }

    /**
     * POST Api.URL_FASTCODE_LOGIN (JSONUtils.generationFatCodeLoginJSON), with the token when given :
     * {fastcode, password, loginserver_ttl}.
     */
    public static Flowable<String> fastCodeLogin(String fastCode, String token) {
        RequestBean<String> bean = jsonBean(Api.URL_FASTCODE_LOGIN, RequestMethod.POST,
                JSONUtils.generationFatCodeLoginJSON(fastCode), 332);
        if (!TextUtils.isEmpty(token)) {
            bean.header("Authorization", bearer(token));
        }
        return send(bean);
    }

    /**
     * POST Api.URL_FASTCODE_UNBIND {fastcode, password}, signed.
     */
    public static Flowable<String> unbindFastCode(String fastCode, String password) {
        return sendSigned(jsonBean(Api.URL_FASTCODE_UNBIND, RequestMethod.POST,
                json("fastcode", fastCode, "password", password), 333));
    }

    /**
     * PUT Api.URL_HOST_NAME {key, remoteid, name}, signed : an answer containing "SUCCESS" when renamed.
     */
    public static Flowable<String> updateHostName(HostInfo hostInfo, String name) {
        return sendSigned(jsonBean(Api.URL_HOST_NAME, RequestMethod.PUT,
                json("key", hostInfo.getCode(), "remoteid", hostInfo.getRemoteId(), "name", name), 334));
    }

    /**
     * POST Api.URL_CUSTOMIZE {invitecode, sunlogincode, password}, with the token when given : parsed
     * into a PackageCreateBean (code, key, password, message).
     */
    public static Flowable<PackageCreateBean> getCustomizeInfo(String inviteCode, String sunloginCode,
                                                               String sunloginPwd, String loginToken) {
        RequestBean<String> bean = jsonBean(Api.URL_CUSTOMIZE, RequestMethod.POST,
                json("invitecode", inviteCode, "sunlogincode", sunloginCode, "password", sunloginPwd), 335);
        if (!TextUtils.isEmpty(loginToken)) {
            bean.header("Authorization", bearer(loginToken));
        }
        return send(bean).map(result -> {
            PackageCreateBean packageBean = new PackageCreateBean();
            packageBean.setCode(JSONUtils.parseJsonInt(result, "code"));
            packageBean.setKey(JSONUtils.parseJsonString(result, "key"));
            packageBean.setPassword(JSONUtils.parseJsonString(result, "password"));
            packageBean.setMessage(JSONUtils.parseJsonString(result, "message"));
            return packageBean;
        });
    }

    /**
     * GET Api.URL_CUSTOMIZE_EXIST?invitecode= : {code}.
     */
    public static Flowable<String> checkCustomizeExist(String inviteCode) {
        return send(getBean(query(Api.URL_CUSTOMIZE_EXIST, "invitecode", inviteCode), 336));
    }

    /**
     * POST Api.URL_PUSH_TOKEN {token, model, os_version, app_version}, signed.
     */
    public static Flowable<String> registerToken(String token, String model, String osVersion, String appVersion) {
        return sendSigned(jsonBean(Api.URL_PUSH_TOKEN, RequestMethod.POST,
                json("token", token, "model", model, "os_version", osVersion, "app_version", appVersion), 337));
    }

    // ---------------------------------------------------------------- QR-login socket

    /**
     * GET Api.URL_AUTH_DOMAIN, signed : {code, datas:{authhost}}.
     */
    public static Flowable<String> requestAuthDomain() {
        return sendSigned(getBean(Api.URL_AUTH_DOMAIN, 340));
    }

    /**
     * POST {client_id} to the auth host's PATH_WEBSOCKET_AUTHORIZE (Api.URL_WEBSOCKET_AUTHORIZE when
     * authHost is empty), signed : the socket address info (WebSocketMessageHandler.mapWebSocketInfo).
     */
    public static Flowable<String> requestAuthorizeCode(String authHost) {
        String url;
        if (TextUtils.isEmpty(authHost)) {
            url = Api.URL_WEBSOCKET_AUTHORIZE;
        } else if (authHost.startsWith("http://") || authHost.startsWith("https://")) {
            url = authHost + Api.PATH_WEBSOCKET_AUTHORIZE;
        } else {
            url = "https://" + authHost + Api.PATH_WEBSOCKET_AUTHORIZE;
        }
        return sendSigned(jsonBean(url, RequestMethod.POST, json("client_id", SecurityUtils.getClientId()), 341));
    }

    // ---------------------------------------------------------------- security

    /**
     * GET Api.URL_REMOTE_BLACKLIST, signed : {users:[], clients:[]} as a RemoteBlackBean.
     */
    public static Flowable<RemoteBlackBean> getRemoteBlackList() {
        return sendSigned(getBean(Api.URL_REMOTE_BLACKLIST, 350))
                .map(result -> {
                    RemoteBlackBean bean = new Gson().fromJson(result, RemoteBlackBean.class);
                    return bean == null ? new RemoteBlackBean() : bean;
                });
    }

    /**
     * POST Api.URL_REMOTE_BLACKLIST (JSONUtils.generationAddUserRemoteBlackListJSON), signed.
     */
    public static Flowable<String> addUserRemoteBlackList(String remoteId) {
        return sendSigned(jsonBean(Api.URL_REMOTE_BLACKLIST, RequestMethod.POST,
                JSONUtils.generationAddUserRemoteBlackListJSON(remoteId), 351));
    }

    /**
     * POST Api.URL_DISCONNECT_CONTROL with the caller's JSON, signed.
     */
    public static Flowable<String> reportDisConnectControl(String reportJson) {
        return sendSigned(jsonBean(Api.URL_DISCONNECT_CONTROL, RequestMethod.POST, reportJson, 352));
    }

    /**
     * GET Api.URL_SUSPICIOUS_APPS, signed : {suspicious:[...], suspicious_operate} as a
     * SuspiciousAppListBean.
     */
    public static Flowable<SuspiciousAppListBean> getSuspiciousAppList() {
        return sendSigned(getBean(Api.URL_SUSPICIOUS_APPS, 353))
                .map(result -> {
                    SuspiciousAppListBean bean = new Gson().fromJson(result, SuspiciousAppListBean.class);
                    return bean == null ? new SuspiciousAppListBean() : bean;
                });
    }

    /**
     * POST Api.URL_SENSITIVE_APPS with a CloudAppListBean JSON, signed.
     */
    public static Flowable<String> addSensitiveApp(String appListJson) {
        return sendSigned(jsonBean(Api.URL_SENSITIVE_APPS, RequestMethod.POST, appListJson, 354));
    }

    /**
     * PUT Api.URL_SENSITIVE_APPS with one CloudAppInfoBean JSON, signed.
     */
    public static Flowable<String> updateSensitiveApp(String appInfoJson, int messageWhat) {
        return sendSigned(jsonBean(Api.URL_SENSITIVE_APPS, RequestMethod.PUT, appInfoJson, messageWhat));
    }

    /**
     * DELETE Api.URL_SENSITIVE_APPS?package=, signed.
     */
    public static Flowable<String> deleteSensitiveApp(String packageName) {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl(query(Api.URL_SENSITIVE_APPS, "package", packageName))
                .setRequestMethod(RequestMethod.DELETE)
                .setMessageWhat(355);
        return sendSigned(bean);
    }

    /**
     * POST Api.URL_SENSITIVE_LOG with the caller's JSON, signed.
     */
    public static Flowable<String> addSensitiveLog(String logJson) {
        return sendSigned(jsonBean(Api.URL_SENSITIVE_LOG, RequestMethod.POST, logJson, 356));
    }

    /**
     * GET Api.URL_ACCOUNT_SECURITY?client_id=, signed : {account, company, risk} of the account
     * behind that client (AccountSecurityManager).
     */
    public static Flowable<String> getAccountSecurityInfo(String clientId) {
        return sendSigned(getBean(query(Api.URL_ACCOUNT_SECURITY, "client_id", clientId), 357));
    }

    // ---------------------------------------------------------------- plugins, records, actions

    /**
     * GET Api.URL_PLUGIN_PROBATION?resource=, signed : {code, data:{duration, frequency, <plugin>:{...}}}.
     */
    public static Flowable<String> checkPluginProbation(String controlResourceFullId) {
        return sendSigned(getBean(query(Api.URL_PLUGIN_PROBATION, "resource", controlResourceFullId), 360));
    }

    /**
     * POST Api.URL_PLUGIN_PROBATION {resource, plugin}, signed : same shape as checkPluginProbation,
     * after counting one use.
     */
    public static Flowable<String> synPluginProbationCount(String controlResourceFullId, String pluginKey) {
        return sendSigned(jsonBean(Api.URL_PLUGIN_PROBATION, RequestMethod.POST,
                json("resource", controlResourceFullId, "plugin", pluginKey), 361));
    }

    /**
     * POST Api.URL_USER_ACTION {event, data}, signed.
     */
    public static Flowable<String> synUserActionInfo(int event, String dataJSON) {
        return sendSigned(jsonBean(Api.URL_USER_ACTION, RequestMethod.POST,
                json("event", event, "data", dataJSON), 362));
    }

    /**
     * POST multipart to Api.URL_UPLOAD_RECORD: part "file" plus fields sid, index, finished, signed.
     */
    public static Flowable<String> uploadImp(File file, String sid, int index, int isFinished) {
        UploadRequestBean bean = new UploadRequestBean();
        bean.setUploadType(UploadType.FILE)
                .setFile(file)
                .setFileName(file == null ? null : file.getName())
                .setRequestMethod(RequestMethod.POST)
                .setRequestUrl(Api.URL_UPLOAD_RECORD)
                .setMessageWhat(363)
                .param("sid", sid == null ? "" : sid)
                .param("index", index)
                .param("finished", isFinished)
                .header("Authorization", getBasicAuthentication());
        return HttpRequestUtils.uploadRequest(bean);
    }

    /**
     * GET Api.URL_UUPRO_UPGRADE?version= : the firmware info (UUProParse.parseUpgradeInfo).
     */
    public static Flowable<String> uuCheckUpgrade(String version) {
        return send(getBean(query(Api.URL_UUPRO_UPGRADE, "version", version), 364));
    }

    /**
     * POST form {username, content, contact} to Api.URL_FEEDBACK : XML {code, message}.
     */
    public static Flowable<String> sendFeedBack(String username, String content, String contact) {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl(Api.URL_FEEDBACK)
                .setRequestMethod(RequestMethod.POST)
                .setPostType(PostType.FORM)
                .param("username", username == null ? "" : username)
                .param("content", content == null ? "" : content)
                .param("contact", contact == null ? "" : contact)
                .setMessageWhat(365);
        return sendSigned(bean);
    }

    /**
     * POST form {count, status} to the test receiver at url (OnlineTestServer; a host given by the
     * tester, not a service host).
     */
    public static Flowable<String> sendMessage(String url, String count, String status) {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl(url)
                .setRequestMethod(RequestMethod.POST)
                .setPostType(PostType.FORM)
                .param("count", count == null ? "" : count)
                .param("status", status == null ? "" : status)
                .setMessageWhat(366);
        return send(bean);
    }
}
