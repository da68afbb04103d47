package com.brivatia.sunlogin.constants;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.LogUtil;

import okhttp3.HttpUrl;

/**
 * Server URLs.
 * <p>
 * The URLs name the service hosts the code itself knows (the default hosts that
 * PrivatizationInterceptorImpl rewrites for private deployments). All of them are under the reserved
 * ".example" domain, so none is a real host: where they are served comes from ONE setting, the
 * server base URL (scheme://host:port):
 * <ol>
 * <li>the system property {@value #SERVER_PROPERTY}, when set (read on every request, so a test
 * can point it at its server at any time);</li>
 * <li>otherwise the value given to {@link #setServerBase(String)}, or loaded by
 * {@link #loadServerBase(Context)} (HttpRequestUtils.initialize) from the string resource named
 * {@value #SERVER_RESOURCE}, when the app has one.</li>
 * </ol>
 * {@link #route(String)} sends every URL whose host is under ".example" (default or privatized) to
 * that server, keeping path and query; the Host header then still names the addressed host. With no
 * setting, URLs are left as they are (and fail to resolve).
 */
public class Api {
    public static final String SERVER_PROPERTY = "sunlogin.server";
    public static final String SERVER_RESOURCE = "server_host";
    private static final String NAMED_DOMAIN = ".example";
    private static final String TAG = "SunloginClient";

    private static volatile String sServerBase;

    /** Service hosts (same names as in PrivatizationInterceptorImpl). */
    public static final String HOST_SLAPI = "api.remote-vendor.example";
    public static final String HOST_STD = "std.remote-vendor.example";
    public static final String HOST_PASSPORT = "account.remote-vendor.example";
    public static final String HOST_CLIENT = "client.remote-vendor.example";
    public static final String HOST_TK = "tk.remote-vendor.example";
    public static final String HOST_CC = "cc.remote-vendor.example";

    private static final String SLAPI = "https://" + HOST_SLAPI;
    private static final String STD = "https://" + HOST_STD;
    private static final String PASSPORT = "https://" + HOST_PASSPORT;
    private static final String CLIENT = "https://" + HOST_CLIENT;
    private static final String TK = "https://" + HOST_TK;
    private static final String CC = "https://" + HOST_CC;

    // ---- account service ----
    /** POST JSON (password or phone sign-in) -> {access_token, refresh_token} */
    public static final String URL_AUTHORIZATION = PASSPORT + "/authorization";
    /** POST JSON (overseas OAuth code) -> {access_token, refresh_token} */
    public static final String URL_AUTHORIZATION_OAUTH = PASSPORT + "/authorization/oauth";
    /** POST JSON -> the created account */
    public static final String URL_USERS = PASSPORT + "/users";
    /** POST JSON {mobile, type} -> {medium} */
    public static final String URL_SMS_CODE = PASSPORT + "/verification/sms";
    /** POST JSON {email, type} */
    public static final String URL_EMAIL_CODE = PASSPORT + "/verification/email";
    /** POST JSON (sign-in SMS) -> {medium} */
    public static final String URL_LOGIN_SMS_CODE = PASSPORT + "/verification/login";
    /** GET ?mobile= -> XML with error_code (0: free to register) */
    public static final String URL_MOBILE_CHECK = PASSPORT + "/users/mobile";

    // ---- client service ----
    /** POST JSON {mac, name} (Bearer token) -> {code, datas:{key}} */
    public static final String URL_HOST_KEYCODE = CLIENT + "/host/keycode";
    /** GET ?keycode= -> license XML */
    public static final String URL_HOST_LICENSE = CLIENT + "/host/license";
    /** PUT JSON {key, remoteid, name} -> an answer containing "SUCCESS" (MineFragment) */
    public static final String URL_HOST_NAME = CLIENT + "/host/name";
    /** POST JSON (fast code sign-in) -> {fastcode, password, loginserver_ttl} */
    public static final String URL_FASTCODE_LOGIN = CLIENT + "/fastcode/login";
    /** POST JSON {fastcode, password} */
    public static final String URL_FASTCODE_UNBIND = CLIENT + "/fastcode/unbind";
    /** POST JSON -> {code, key, password} */
    public static final String URL_CUSTOMIZE = CLIENT + "/customize";
    /** GET ?invitecode= -> {code} */
    public static final String URL_CUSTOMIZE_EXIST = CLIENT + "/customize/exist";
    /** POST JSON {token, model, os_version, app_version} */
    public static final String URL_PUSH_TOKEN = CLIENT + "/push/token";
    /** POST -> client id and secret of the control socket */
    public static final String CLIENT_ID = CLIENT + "/ws/client";
    /** POST JSON {client_id, secret, login_target} */
    public static final String CLIENT_LOGIN = CLIENT + "/ws/login";
    /** PUT JSON (bind) */
    public static final String BIND_TERMINAL = CLIENT + "/ws/terminal";
    /** DELETE (unbind) */
    public static final String UNBIND_TERMINAL = CLIENT + "/ws/terminal";

    // ---- api service ----
    /** GET ?key= -> JSON array of ads */
    public static final String URL_ADVER = SLAPI + "/adver";
    /** GET [?overseas=] -> {is_overseas, client_domains:{...}} */
    public static final String URL_LOCATIONS = SLAPI + "/locations";
    /** GET ?account=&version= -> {isforce, versionno, version:{downloadurl, logs}} */
    public static final String URL_CLIENT_VERSION = SLAPI + "/client/version";
    /** GET ?userid=&version= -> {notices:[...]} */
    public static final String URL_VERSION_FORBID = SLAPI + "/client/forbid";
    /** POST form {username, content, contact} -> XML {code, message} */
    public static final String URL_FEEDBACK = SLAPI + "/feedback";
    /** GET ?version= -> UU Pro firmware info */
    public static final String URL_UUPRO_UPGRADE = SLAPI + "/uupro/upgrade";
    /** POST multipart "file" (callers add ?type=) -> {down: url} */
    public static final String URL_UPLOAD_IMG = SLAPI + "/upload/image";
    /** POST multipart "file" + sid, index, finished */
    public static final String URL_UPLOAD_RECORD = SLAPI + "/upload/record";
    /** POST (add list) / PUT (update one) / DELETE ?package= */
    public static final String URL_SENSITIVE_APPS = SLAPI + "/sensitive/apps";
    /** GET -> {suspicious:[...], suspicious_operate} */
    public static final String URL_SUSPICIOUS_APPS = SLAPI + "/sensitive/suspicious";
    /** POST JSON */
    public static final String URL_SENSITIVE_LOG = SLAPI + "/sensitive/logs";
    /** GET -> {users:[], clients:[]}; POST JSON {blacklist_user_id} */
    public static final String URL_REMOTE_BLACKLIST = SLAPI + "/blacklist";
    /** POST JSON */
    public static final String URL_DISCONNECT_CONTROL = SLAPI + "/control/disconnect";
    /** GET ?client_id= -> {account, company, risk} */
    public static final String URL_ACCOUNT_SECURITY = SLAPI + "/security/account";
    /** GET ?resource= / POST JSON {resource, plugin} -> {code, data:{...}} */
    public static final String URL_PLUGIN_PROBATION = SLAPI + "/plugin/probation";

    // ---- tk service ----
    /** POST JSON {event, data} */
    public static final String URL_USER_ACTION = TK + "/user/action";

    // ---- std service ----
    /** GET -> {code, datas:{authhost}} */
    public static final String URL_AUTH_DOMAIN = STD + "/awesun/authhost";
    /** path of the QR-login socket authorization, on the auth host or on the std host */
    public static final String PATH_WEBSOCKET_AUTHORIZE = "/websocket/authorize";
    public static final String URL_WEBSOCKET_AUTHORIZE = STD + PATH_WEBSOCKET_AUTHORIZE;

    // ---- web pages ----
    public static final String URL_RENEW = CC + "/renew";
    public static final String URL_VIP_CONTACT = CC + "/vip/contact";

    /**
     * The server base URL in force: system property first, then the stored value; null when none.
     */
    public static String getServerBase() {
        String property = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        return sServerBase;
    }

    public static void setServerBase(String serverBase) {
        sServerBase = serverBase;
        LogUtil.i(TAG, "[Api] server base: " + serverBase);
    }

    /**
     * Stores the string resource {@value #SERVER_RESOURCE} as the server base when the app has one
     * and no value was set before.
     */
    public static void loadServerBase(Context context) {
        if (context == null || !TextUtils.isEmpty(sServerBase)) {
            return;
        }
        int id = context.getResources().getIdentifier(SERVER_RESOURCE, "string", context.getPackageName());
        if (id != 0) {
            String value = context.getString(id);
            if (!TextUtils.isEmpty(value)) {
                setServerBase(value);
            }
        }
    }

    private static boolean isNamedHost(String host) {
        return host != null && host.toLowerCase().endsWith(NAMED_DOMAIN);
    }

    /**
     * Sends a URL to the configured server when its host is under ".example"; a URL already aimed at
     * the server's host and port takes the server's scheme. Anything else is returned unchanged.
     */
    public static String route(String url) {
        String base = getServerBase();
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(url)) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl server = HttpUrl.parse(base);
        if (target == null || server == null) {
            return url;
        }
        boolean sameServer = target.host().equalsIgnoreCase(server.host()) && target.port() == server.port();
        if (!isNamedHost(target.host()) && !sameServer) {
            return url;
        }
        return target.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build()
                .toString();
    }

    /**
     * The Host header for a URL that route() sends elsewhere (the addressed ".example" host, with its
     * port when not the default), or null when the URL is not rerouted.
     */
    public static String routedHostHeader(String url) {
        if (TextUtils.isEmpty(getServerBase()) || TextUtils.isEmpty(url)) {
            return null;
        }
        HttpUrl target = HttpUrl.parse(url);
        if (target == null || !isNamedHost(target.host())) {
            return null;
        }
        return target.port() == HttpUrl.defaultPort(target.scheme())
                ? target.host() : target.host() + ":" + target.port();
    }
}
