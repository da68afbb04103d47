// Java stand-in for the native remote-control engine (libOraySunloginService, not available):
// the engine's state (logon status, fast code, access password, settings, plugin sessions) and
// its listeners are kept in Java, and every listener is called back on the main looper, the way
// the native engine's callbacks reached the app. There is no remote peer here. A login sends the
// licence that the app stored in its config (ConfigUtils "license" / "licensepwd") to the login
// server (the stand-in server's /host/logon): online with the host values it answers (the host's
// fast code and the account's service among them), offline with its error code when it refuses,
// E_LOGON_RESULT_NOLICENSE when no licence is stored. Requests from the users/clients the app
// filters are refused, and input is refused while control is not allowed.
package com.brivatia.sunlogin.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.camerplugin.CameraCapture;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.interfaces.IAudioCaptureListener;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.rpa.manager.RpaOperationManager;
import com.brivatia.sunlogin.service.RemoteClientManager;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.XmlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteClientJNI {

    private static final String TAG = "RemoteClientJNI";

    /** Logon states, as reported through OnGetServiceStatus(errorCode, status). */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_LOGGING = 2;
    public static final int STATUS_RETRY = 3;

    /** Error codes (same values as RemoteClientManager's). */
    public static final int E_ERR_OK = 0;
    public static final int E_LOGON_RESULT_NOLICENSE = -2;
    /** The login server could not be reached (Status.CLIENT_ERROR_CONNECT_FAILED). */
    public static final int E_CONNECT_FAILED = 2;

    /** Fast-code request answers, see getFastCodeRequestAnswer(). */
    public static final int FAST_CODE_NO_ANSWER = -1;
    public static final int FAST_CODE_REJECTED = 0;
    public static final int FAST_CODE_ACCEPTED = 1;

    // ------------------------------------------------------------------ listener interfaces

    /** Logon status changes. */
    public interface OnGetStatusListener {
        void OnGetServiceStatus(int errorCode, int status);
    }

    /** Older spelling used by the older screens; fired together with OnGetStatusListener. */
    public interface OnGetStautsListener {
        void OnGetServiceStauts(int errorCode, int status);
    }

    /** Host information (fast code, names, remote id...). */
    public interface OnGetHostInfoListener {
        void OnGetHostInfo(boolean success, HostInfo hostInfo);
    }

    /** The list of connected peers, as JSON {"data":[{"ip","time","plugin","index"}]}. */
    public interface OnGetControlListListener {
        void OnGetControlListInfo(boolean success, String controlList);
    }

    /** A plugin (desktop, camera, sound...) started (state 1) or stopped (state 0). */
    public interface OnPluginStateListener {
        void OnPluginStateEvent(int pluginState, int index, String pluginName);
    }

    /** A remote asks to connect through the fast code; info is the request JSON. */
    public interface OnFastCodeRequestListener {
        void onConnectedRequest(String info);

        void onDisConnectedRequest();
    }

    public interface OnRiskControlListener {
        void onRiskControl();
    }

    /** Result of uploadConfig(). */
    public interface OnUploadConfigListener {
        void onUploadSuccess();

        void onUploadFail(int errorCode, String errorMsg);
    }

    /** The user refused the screen-capture permission that the engine asked for. */
    public interface OnRequestPermissionCancelListener {
        void onRequestPermissionCancel();
    }

    // ------------------------------------------------------------------ static state

    private static volatile RemoteClientJNI sInstance;
    private static volatile boolean sLoginSuccess = false;
    private static volatile String sConfigPath;

    public static RemoteClientJNI getInstance() {
        if (sInstance == null) {
            synchronized (RemoteClientJNI.class) {
                if (sInstance == null) {
                    sInstance = new RemoteClientJNI();
                }
            }
        }
        return sInstance;
    }

    /** Where the engine keeps its config file: files/sunlogin/config.ini in the app sandbox. */
    public static String getConfigPath(Context context) {
        File dir = new File(context.getFilesDir(), "sunlogin");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "getConfigPath: cannot create " + dir);
        }
        return new File(dir, "config.ini").getAbsolutePath();
    }

    /**
     * Records the config location. The stand-in keeps its config values in the app's config
     * (ConfigUtils), so nothing is read from the file.
     */
    public static void initConfig(String configPath) {
        sConfigPath = configPath;
        Log.i(TAG, "initConfig " + configPath);
    }

    public static boolean isLoginSuccess() {
        return sLoginSuccess;
    }

    public static void setLoginSuccess(boolean success) {
        sLoginSuccess = success;
    }

    /** The access password stored in the engine's config ("password"); "" when none. */
    public static String getIniAccessPassword() {
        return getConfigValue("password");
    }

    public static String GetStatusString(int status) {
        return RemoteClientManager.GetStatusString(status);
    }

    public static String GetErrorString(int error) {
        return RemoteClientManager.GetErrorString(error);
    }

    // ------------------------------------------------------------------ instance state

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<OnGetStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnGetStautsListener> mStautsListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnGetHostInfoListener> mHostInfoListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnGetControlListListener> mControlListListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnPluginStateListener> mPluginStateListeners = new CopyOnWriteArrayList<>();
    private volatile OnFastCodeRequestListener mFastCodeRequestListener;
    private volatile OnRiskControlListener mRiskControlListener;
    private volatile OnUploadConfigListener mUploadConfigListener;
    private volatile OnRequestPermissionCancelListener mPermissionCancelListener;
    private volatile IAudioCaptureListener mAudioCaptureListener;

    private volatile int mLogonStatus = STATUS_OFFLINE;
    private volatile int mLastError = E_ERR_OK;
    private volatile boolean mLogout = false;
    private volatile boolean mRetryLogin = false;
    private final Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            mRetryLogin = false;
            login("retry");
        }
    };

    /** How long a login takes to be answered (the real engine asks its login server first). */
    private static final long LOGIN_ANSWER_MS = 300;

    private int mLoginAttempt = 0;
    private volatile JSONObject mLogonAnswer;

    /** The login server's answer: online with the host values it sent, or offline with its code. */
    private final Runnable mOnlineTask = new Runnable() {
        @Override
        public void run() {
            synchronized (RemoteClientJNI.this) {
                JSONObject answer = mLogonAnswer;
                if (mLogonStatus != STATUS_LOGGING || answer == null) {
                    return;
                }
                int code = answer.optInt("code", E_CONNECT_FAILED);
                if (code != E_ERR_OK) {
                    Log.i(TAG, "login refused, code " + code);
                    setStatus(STATUS_OFFLINE, code);
                    return;
                }
                // The host values and the account's service (level, its name, expiry, icon, renew
                // URL), under the config names ConfigUtils reads them by.
                for (String key : new String[]{"remoteid", "hostname", "account", "userid", "nick", "sunlogincode",
                        "fastcode", "sysserviceid", "levelname", "expiredate_timestamp", "new_service_icon", "renewurl"}) {
                    if (!TextUtils.isEmpty(answer.optString(key))) {
                        setConfigValue(key, answer.optString(key));
                    }
                }
                takeFastCodePassword(answer.optString("fastcodepwd"));
                Log.i(TAG, "login: online, fast code " + getFastCode());
                setStatus(STATUS_ONLINE, E_ERR_OK);
            }
        }
    };

    private volatile String mAccessPassword = "";
    private volatile String mFastCodePassword = "";
    private volatile boolean mRequestNeedPassword = false;
    private volatile int mRefreshPasswordFrequency = -1;
    private volatile boolean mSupportControl = true;
    private volatile boolean mAllowedControl = true;
    private volatile int mUUProConnectedStatus = 0;
    private volatile int mPreviousUUProConnectedStatus = 0;
    private final List<String> mUsersFilter = new ArrayList<>();
    private final List<String> mClientsFilter = new ArrayList<>();
    private final List<String> mRpaStatusUploads = new CopyOnWriteArrayList<>();
    private volatile long mAudioBytes = 0;

    private volatile String mPendingFastCodeRequest;
    private volatile int mFastCodeRequestAnswer = FAST_CODE_NO_ANSWER;

    /** Connected plugin sessions by index. */
    private final Map<Integer, PluginSession> mPlugins = new TreeMap<>();
    private volatile boolean mStopCapture = true;
    /** What the engine sent the controller of the camera session: the camera list, then packets. */
    private final List<byte[]> mCameraSent = new CopyOnWriteArrayList<>();
    private final Runnable mCameraReader = new Runnable() {
        @Override
        public void run() {
            for (byte[] p = CameraCapture.getInstance().getTopFrame(); p.length > 0; p = CameraCapture.getInstance().getTopFrame()) {
                mCameraSent.add(p);
            }
            mMainHandler.postDelayed(this, 40);
        }
    };

    private IDisplayInfo mDisplayInfo;
    private IRequestMediaProjection mRequestMediaProjection;
    private ScreenHelper mScreenHelper;

    private static class PluginSession {
        int index;
        String name;
        String peer;
        String session;
        String controlInfo;
        String time;
    }

    protected RemoteClientJNI() {
    }

    /** Hands the engine the display and screen-capture permission helpers. */
    public void initRemoteClient(IDisplayInfo displayInfo, IRequestMediaProjection requestMediaProjection) {
        mDisplayInfo = displayInfo;
        mRequestMediaProjection = requestMediaProjection;
        ScreenCapture.initDisplayInfo(displayInfo);
        Log.i(TAG, "initRemoteClient, config " + sConfigPath);
    }

    public synchronized ScreenHelper getScreenHelper() {
        if (mScreenHelper == null) {
            mScreenHelper = new ScreenHelper(this);
        }
        return mScreenHelper;
    }

    IRequestMediaProjection getRequestMediaProjection() {
        return mRequestMediaProjection;
    }

    // ------------------------------------------------------------------ login

    /** Logs in with the licence the app stored (license / licensepwd). */
    public void loginWithLicense(ClientInfoBean info) {
        login("license");
    }

    /** Logs in with a sunlogin code; the code is kept in the config as "sunlogincode". */
    public void loginWithCode(String sunloginCode, ClientInfoBean info) {
        if (!TextUtils.isEmpty(sunloginCode)) {
            setConfigValue("sunlogincode", sunloginCode);
        }
        login("code");
    }

    /** Starts the engine with what the config already holds. */
    public void start(ClientInfoBean info) {
        login("start");
    }

    public void start() {
        login("start");
    }

    /** Older account login; the account is recorded and the licence decides as for the others. */
    public void loginWithAccount(String account, String password, String deviceId) {
        if (!TextUtils.isEmpty(account)) {
            setConfigValue("user", account);
        }
        login("account");
    }

    /**
     * Goes to "logging in" and then online when a licence is present, or offline with
     * E_LOGON_RESULT_NOLICENSE when it is not. Each change is reported to the status listeners.
     */
    private synchronized void login(String how) {
        mMainHandler.removeCallbacks(mRetryTask);
        mMainHandler.removeCallbacks(mOnlineTask);
        mRetryLogin = false;
        mLogout = false;
        setStatus(STATUS_LOGGING, E_ERR_OK);
        final String license = getConfigValue("license");
        final String licensePwd = getConfigValue("licensepwd");
        if (TextUtils.isEmpty(license) || TextUtils.isEmpty(licensePwd)) {
            Log.i(TAG, "login(" + how + "): no licence stored");
            setStatus(STATUS_OFFLINE, E_LOGON_RESULT_NOLICENSE);
            return;
        }
        // The login server checks the licence (the stand-in server's /host/logon) off the main thread.
        final int attempt = ++mLoginAttempt;
        final String server = getConfigValue("httpsserver");
        new Thread(() -> {
            JSONObject answer = logon(server, license, licensePwd);
            synchronized (RemoteClientJNI.this) {
                if (attempt != mLoginAttempt) {
                    return;
                }
                mLogonAnswer = answer;
                // Answered after the caller has returned, as from a server: callers set up for the
                // answer right after calling (LoginUIView's acceptListener) and would miss an
                // immediate one.
                mMainHandler.postDelayed(mOnlineTask, LOGIN_ANSWER_MS);
            }
        }, "engine-logon").start();
        Log.i(TAG, "login(" + how + "): asking the login server");
    }

    /** Asks the login server to accept the licence: {code:0, host values} or {code:error}. */
    private static JSONObject logon(String server, String license, String licensePwd) {
        String host = TextUtils.isEmpty(server) ? com.brivatia.sunlogin.constants.Api.HOST_CLIENT : server;
        String url = com.brivatia.sunlogin.constants.Api.route(
                (host.contains("://") ? host : "https://" + host).replaceAll("/+$", "") + "/host/logon");
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            byte[] body = new JSONObject().put("license", license).put("licensepwd", licensePwd)
                    .toString().getBytes("UTF-8");
            c.getOutputStream().write(body);
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "login server not reachable: " + url, e);
            try {
                return new JSONObject().put("code", E_CONNECT_FAILED);
            } catch (JSONException ignored) {
                return new JSONObject();
            }
        }
    }

    /**
     * Drops a login in progress (logging in or waiting to retry); the status goes to offline (0, 0).
     * A host already online stays online: the login screen calls this as it closes after a login.
     */
    public synchronized void cancelLogin() {
        mMainHandler.removeCallbacks(mRetryTask);
        mMainHandler.removeCallbacks(mOnlineTask);
        mRetryLogin = false;
        if (mLogonStatus == STATUS_LOGGING || mLogonStatus == STATUS_RETRY) {
            disconnectAllPlugins();
            setStatus(STATUS_OFFLINE, E_ERR_OK);
        }
    }

    /** Goes offline. */
    public synchronized void logout() {
        mMainHandler.removeCallbacks(mRetryTask);
        mMainHandler.removeCallbacks(mOnlineTask);
        mRetryLogin = false;
        disconnectAllPlugins();
        if (mLogonStatus != STATUS_OFFLINE) {
            setStatus(STATUS_OFFLINE, E_ERR_OK);
        }
    }

    /** The user signed out: offline, and no automatic login until the next login call. */
    public synchronized void doLogout() {
        logout();
        mLogout = true;
        sLoginSuccess = false;
    }

    /** Stops the engine (app exit): offline, nothing pending. Listeners are not called. */
    public synchronized void stop() {
        mMainHandler.removeCallbacks(mRetryTask);
        mMainHandler.removeCallbacks(mOnlineTask);
        mRetryLogin = false;
        synchronized (mPlugins) {
            mPlugins.clear();
        }
        mStopCapture = true;
        mLogonStatus = STATUS_OFFLINE;
    }

    /**
     * With relogin false while online, the current status is reported again. Otherwise the status
     * goes to "retry" (3) and a login is tried after the given seconds. Nothing happens after the
     * user signed out.
     */
    public synchronized void retryConnectedCheckStatus(boolean relogin, int seconds) {
        if (mLogout) {
            return;
        }
        if (!relogin && mLogonStatus == STATUS_ONLINE) {
            postStatus(E_ERR_OK, STATUS_ONLINE);
            return;
        }
        mMainHandler.removeCallbacks(mRetryTask);
        mMainHandler.removeCallbacks(mOnlineTask);
        mRetryLogin = true;
        setStatus(STATUS_RETRY, E_ERR_OK);
        mMainHandler.postDelayed(mRetryTask, Math.max(0, seconds) * 1000L);
    }

    public boolean isRetryLogin() {
        return mRetryLogin;
    }

    public boolean isLogout() {
        return mLogout;
    }

    public int getLogonStatus() {
        return mLogonStatus;
    }

    /** The error code of the last status change. */
    public int getStatusCode() {
        return mLastError;
    }

    /** out[0] = last error code, out[1] = logon status. Returns 0. */
    public int getStatus(int[] out) {
        if (out != null && out.length >= 2) {
            out[0] = mLastError;
            out[1] = mLogonStatus;
        }
        return 0;
    }

    private void setStatus(int status, int errorCode) {
        mLogonStatus = status;
        mLastError = errorCode;
        postStatus(errorCode, status);
    }

    private void postStatus(final int errorCode, final int status) {
        mMainHandler.post(() -> {
            for (OnGetStatusListener l : mStatusListeners) {
                l.OnGetServiceStatus(errorCode, status);
            }
            for (OnGetStautsListener l : mStautsListeners) {
                l.OnGetServiceStauts(errorCode, status);
            }
        });
    }

    // ------------------------------------------------------------------ host info, codes, passwords

    /** Current host info from the config; also delivered to the host-info listeners. */
    public HostInfo getHostInfo() {
        HostInfo info = ConfigUtils.getHostInfo();
        postHostInfo(true, info);
        return info;
    }

    /** Older name: the host info without calling listeners. */
    public HostInfo getUser() {
        return ConfigUtils.getHostInfo();
    }

    private void postHostInfo(final boolean success, final HostInfo info) {
        mMainHandler.post(() -> {
            for (OnGetHostInfoListener l : mHostInfoListeners) {
                l.OnGetHostInfo(success, info);
            }
        });
    }

    /** The fast code (identification code) this host is reached by; "" before the first login. */
    public String getFastCode() {
        return getConfigValue("fastcode");
    }

    /** The fast-code password set on this host, else the one the login server issued with its fast code. */
    private void takeFastCodePassword(String issued) {
        if (TextUtils.isEmpty(mFastCodePassword)) {
            String saved = getConfigValue("fastcodepwd");
            setFastCodePassword(TextUtils.isEmpty(saved) ? issued : saved);
        }
    }

    public String getFastCodePassword() {
        return mFastCodePassword;
    }

    public void setFastCodePassword(String password) {
        mFastCodePassword = password == null ? "" : password;
        setConfigValue("fastcodepwd", mFastCodePassword);
    }

    /** Sets the access password; the host-info listeners are told afterwards. */
    public boolean setAccessPassword(String password) {
        mAccessPassword = password == null ? "" : password;
        postHostInfo(true, ConfigUtils.getHostInfo());
        return true;
    }

    public String getAccessPassword() {
        return mAccessPassword;
    }

    /** Removes the access password kept in the engine's config (see getIniAccessPassword). */
    public void removeInitAccessPassword() {
        setConfigValue("password", "");
    }

    public void setConfig(String key, String value) {
        setConfigValue(key, value);
    }

    // ------------------------------------------------------------------ settings

    /** Whether a fast-code request asks the remote for the password. */
    public void sendRequestNeedPassword(boolean need) {
        mRequestNeedPassword = need;
        setConfigValue("requestneedpassword", need ? "1" : "0");
    }

    public boolean getLocalRequestNeedPassword() {
        String saved = getConfigValue("requestneedpassword");
        return TextUtils.isEmpty(saved) ? mRequestNeedPassword : "1".equals(saved);
    }

    /** Index of the fast-code password refresh policy (2 by default). */
    public void setRefreshPasswordFrequency(int frequency) {
        mRefreshPasswordFrequency = frequency;
        setConfigValue("refreshpasswordfrequency", String.valueOf(frequency));
    }

    public int getRefreshPasswordFrequency() {
        if (mRefreshPasswordFrequency < 0) {
            try {
                mRefreshPasswordFrequency = Integer.parseInt(getConfigValue("refreshpasswordfrequency"));
            } catch (NumberFormatException e) {
                mRefreshPasswordFrequency = 2;
            }
        }
        return mRefreshPasswordFrequency;
    }

    /**
     * Sends the settings to the server. The stand-in has no server link: the listener is told
     * success while online and failure (-1) while offline.
     */
    public void uploadConfig() {
        final boolean online = mLogonStatus == STATUS_ONLINE;
        mMainHandler.post(() -> {
            OnUploadConfigListener l = mUploadConfigListener;
            if (l == null) {
                return;
            }
            if (online) {
                l.onUploadSuccess();
            } else {
                l.onUploadFail(-1, "offline");
            }
        });
    }

    public void setOnUploadConfigListener(OnUploadConfigListener listener) {
        mUploadConfigListener = listener;
    }

    public void setSupportControl(boolean support) {
        mSupportControl = support;
    }

    /** Whether the connected remote may send input (a setter, despite the name). */
    public void isAllowedControl(boolean allowed) {
        mAllowedControl = allowed;
    }

    public void setUUProConnectedStatus(int status) {
        mPreviousUUProConnectedStatus = mUUProConnectedStatus;
        mUUProConnectedStatus = status;
    }

    /** Puts back the UU Pro status that was set before the last setUUProConnectedStatus. */
    public void restoreUUProConnectedStatus() {
        mUUProConnectedStatus = mPreviousUUProConnectedStatus;
    }

    public synchronized void setUsersFilter(List<String> users) {
        mUsersFilter.clear();
        if (users != null) {
            mUsersFilter.addAll(users);
        }
    }

    public synchronized void clearUsersFilter() {
        mUsersFilter.clear();
    }

    public synchronized void setClientsFilter(List<String> clients) {
        mClientsFilter.clear();
        if (clients != null) {
            mClientsFilter.addAll(clients);
        }
    }

    public synchronized void clearClientsFilter() {
        mClientsFilter.clear();
    }

    /** The users the engine refuses now (what setUsersFilter last gave it). */
    public synchronized List<String> getUsersFilter() {
        return new ArrayList<>(mUsersFilter);
    }

    /** The clients the engine refuses now (what setClientsFilter last gave it). */
    public synchronized List<String> getClientsFilter() {
        return new ArrayList<>(mClientsFilter);
    }

    public void uploadRpaOperationStatus(int operationId, int status, boolean success) {
        Log.i(TAG, "uploadRpaOperationStatus id=" + operationId + " status=" + status + " success=" + success);
        mRpaStatusUploads.add(operationId + "," + status + "," + success);
    }

    /** What uploadRpaOperationStatus sent to the controller, "id,status,success" each. */
    public List<String> getRpaStatusUploads() {
        return new ArrayList<>(mRpaStatusUploads);
    }

    // ------------------------------------------------------------------ audio

    public void setAudioCaptureListener(IAudioCaptureListener listener) {
        mAudioCaptureListener = listener;
    }

    /** PCM data for the connected sound plugin. With no remote peer it is only counted. */
    public void SetAudioPcmData(byte[] data) {
        if (data != null) {
            mAudioBytes += data.length;
        }
    }

    // ------------------------------------------------------------------ fast-code requests

    public void setOnFastCodeRequestListener(OnFastCodeRequestListener listener) {
        mFastCodeRequestListener = listener;
    }

    public void setOnRiskControlListener(OnRiskControlListener listener) {
        mRiskControlListener = listener;
    }

    public void setOnRequestPermissionCancelListener(OnRequestPermissionCancelListener listener) {
        mPermissionCancelListener = listener;
    }

    public void acceptFastCodeRequest() {
        answerFastCodeRequest(FAST_CODE_ACCEPTED);
    }

    public void rejectFastCodeRequest() {
        answerFastCodeRequest(FAST_CODE_REJECTED);
    }

    private void answerFastCodeRequest(int answer) {
        Log.i(TAG, "fast code request " + (answer == FAST_CODE_ACCEPTED ? "accepted" : "rejected")
                + (mPendingFastCodeRequest == null ? " (none pending)" : ""));
        mFastCodeRequestAnswer = answer;
        mPendingFastCodeRequest = null;
    }

    // ------------------------------------------------------------------ plugins and sessions

    public void addOnPluginStateListener(OnPluginStateListener l) {
        addUnique(mPluginStateListeners, l);
    }

    public void removeOnPluginStateListener(OnPluginStateListener l) {
        mPluginStateListeners.remove(l);
    }

    public void removeAllOnPluginStateListener() {
        mPluginStateListeners.clear();
    }

    /** Session id of the plugin at this index; "" when there is none. */
    public String getPluginSession(int index) {
        synchronized (mPlugins) {
            PluginSession s = mPlugins.get(index);
            return s == null || s.session == null ? "" : s.session;
        }
    }

    /** Control info the remote sent with the session; "" when unknown. */
    public String getControlInfo(String session) {
        synchronized (mPlugins) {
            for (PluginSession s : mPlugins.values()) {
                if (s.session != null && s.session.equals(session)) {
                    return s.controlInfo == null ? "" : s.controlInfo;
                }
            }
        }
        return "";
    }

    /** Control id (sid) of the session: the id the remote opened it with; "" when unknown. */
    public String getControlId(String session) {
        synchronized (mPlugins) {
            for (PluginSession s : mPlugins.values()) {
                if (s.session != null && s.session.equals(session)) {
                    return s.session;
                }
            }
        }
        return "";
    }

    /** Index of the connected desktop plugin, or -1. */
    public int findDesktopIndex() {
        synchronized (mPlugins) {
            for (PluginSession s : mPlugins.values()) {
                if ("desktop".equals(s.name)) {
                    return s.index;
                }
            }
        }
        return -1;
    }

    /** True while no desktop session is running. */
    public boolean isStopCapture() {
        return mStopCapture;
    }

    /** The connected peers as {"data":[{"ip","time","plugin","index"}]}. */
    public String getControlList() {
        JSONArray data = new JSONArray();
        try {
            synchronized (mPlugins) {
                for (PluginSession s : mPlugins.values()) {
                    JSONObject o = new JSONObject();
                    o.put("ip", s.peer == null ? "" : s.peer);
                    o.put("time", s.time);
                    o.put("plugin", s.name);
                    o.put("index", s.index);
                    data.put(o);
                }
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            return "{\"data\":[]}";
        }
    }

    /** Closes the plugin at this index; its listeners get state 0. Returns -1 when none. */
    public int disconnectPlugin(String peer, String pluginName, int index) {
        PluginSession removed;
        synchronized (mPlugins) {
            removed = mPlugins.get(index);
            if (removed == null || (!TextUtils.isEmpty(pluginName) && !pluginName.equals(removed.name))) {
                return -1;
            }
            mPlugins.remove(index);
        }
        onPluginClosed(removed);
        return 0;
    }

    /** Older form: closes every plugin of this name, from this peer when one is given. */
    public int disconnectPlugin(String peer, String pluginName) {
        List<PluginSession> removed = new ArrayList<>();
        synchronized (mPlugins) {
            for (PluginSession s : new ArrayList<>(mPlugins.values())) {
                if ((TextUtils.isEmpty(pluginName) || pluginName.equals(s.name))
                        && (TextUtils.isEmpty(peer) || peer.equals(s.peer))) {
                    mPlugins.remove(s.index);
                    removed.add(s);
                }
            }
        }
        for (PluginSession s : removed) {
            onPluginClosed(s);
        }
        return removed.isEmpty() ? -1 : 0;
    }

    private void disconnectAllPlugins() {
        List<PluginSession> removed;
        synchronized (mPlugins) {
            removed = new ArrayList<>(mPlugins.values());
            mPlugins.clear();
        }
        for (PluginSession s : removed) {
            onPluginClosed(s);
        }
    }

    private void onPluginClosed(PluginSession s) {
        if ("desktop".equals(s.name) && findDesktopIndex() < 0) {
            mStopCapture = true;
            getScreenHelper().stopCapture();
        }
        if (isSoundPlugin(s.name) && mAudioCaptureListener != null) {
            final IAudioCaptureListener audio = mAudioCaptureListener;
            mMainHandler.post(audio::stopAudioCapture);
        }
        if ("newcamera".equals(s.name)) {
            mMainHandler.removeCallbacks(mCameraReader);
            CameraCapture.getInstance().closeCamera();
        }
        postPluginState(0, s.index, s.name);
        postControlList();
    }

    private static boolean isSoundPlugin(String name) {
        return "sound".equals(name) || "soundv1".equals(name);
    }

    private void postPluginState(final int state, final int index, final String name) {
        mMainHandler.post(() -> {
            for (OnPluginStateListener l : mPluginStateListeners) {
                l.OnPluginStateEvent(state, index, name);
            }
        });
    }

    private void postControlList() {
        final String list = getControlList();
        mMainHandler.post(() -> {
            for (OnGetControlListListener l : mControlListListeners) {
                l.OnGetControlListInfo(true, list);
            }
        });
    }

    // ------------------------------------------------------------------ listener registration

    public void addOnGetStatusListener(OnGetStatusListener l) {
        addUnique(mStatusListeners, l);
    }

    public void removeAllGetStatusListener() {
        mStatusListeners.clear();
        mStautsListeners.clear();
    }

    public void addOnGetStautsListener(OnGetStautsListener l) {
        addUnique(mStautsListeners, l);
    }

    public void removeOnGetStautsListener(OnGetStautsListener l) {
        mStautsListeners.remove(l);
    }

    public void addOnGetHostInfoListener(OnGetHostInfoListener l) {
        addUnique(mHostInfoListeners, l);
    }

    public void removeOnGetHostInfoListener(OnGetHostInfoListener l) {
        mHostInfoListeners.remove(l);
    }

    public void removeAllOnUpdateHostInfoListener() {
        mHostInfoListeners.clear();
    }

    public void addOnGetControlListListener(OnGetControlListListener l) {
        addUnique(mControlListListeners, l);
    }

    public void removeAllOnGetControlListener() {
        mControlListListeners.clear();
    }

    private static <T> void addUnique(CopyOnWriteArrayList<T> list, T l) {
        if (l != null) {
            list.addIfAbsent(l);
        }
    }

    // ------------------------------------------------------------------ engine side
    // What the native engine reported from the network. The stand-in has no remote peer, so
    // these entry points let a run or a test play the remote's part.

    /** A remote asks to connect with the fast code; info is the request JSON. */
    public void deliverFastCodeRequest(final String info) {
        if (isFiltered(info)) {
            // A blacklisted user or client is refused by the engine; the app is not asked.
            Log.i(TAG, "fast code request refused: blacklisted");
            mPendingFastCodeRequest = null;
            mFastCodeRequestAnswer = FAST_CODE_REJECTED;
            return;
        }
        mPendingFastCodeRequest = info;
        mFastCodeRequestAnswer = FAST_CODE_NO_ANSWER;
        mMainHandler.post(() -> {
            OnFastCodeRequestListener l = mFastCodeRequestListener;
            if (l != null) {
                l.onConnectedRequest(info);
            }
        });
    }

    /** Whether the request's client (clientid) or user (userid in the ctrlclient XML) is in the filters. */
    private synchronized boolean isFiltered(String info) {
        try {
            JSONObject request = new JSONObject(info);
            String ctrl = new String(Base64.decode(request.optString("ctrlclient"), Base64.DEFAULT), "UTF-8");
            String user = XmlParse.parseXml(ctrl).get("userid");
            return mClientsFilter.contains(request.optString("clientid")) || (user != null && mUsersFilter.contains(user));
        } catch (Exception e) {
            return false;
        }
    }

    /** The remote withdrew its fast-code request. */
    public void deliverFastCodeRequestCancel() {
        mPendingFastCodeRequest = null;
        mMainHandler.post(() -> {
            OnFastCodeRequestListener l = mFastCodeRequestListener;
            if (l != null) {
                l.onDisConnectedRequest();
            }
        });
    }

    /** FAST_CODE_ACCEPTED / FAST_CODE_REJECTED, or FAST_CODE_NO_ANSWER while unanswered. */
    public int getFastCodeRequestAnswer() {
        return mFastCodeRequestAnswer;
    }

    /** The server flagged the session (risk control). */
    public void deliverRiskControl() {
        mMainHandler.post(() -> {
            OnRiskControlListener l = mRiskControlListener;
            if (l != null) {
                l.onRiskControl();
            }
        });
    }

    /**
     * A plugin session opened (state 1) or closed (any other state) at this index. Sound plugins
     * start and stop the audio capture listener; the listeners get the state and the new list.
     */
    public void deliverPluginState(int state, int index, String pluginName, String peer,
                                   String session, String controlInfo) {
        if (state != 1) {
            disconnectPlugin(peer, pluginName, index);
            return;
        }
        PluginSession s = new PluginSession();
        s.index = index;
        s.name = pluginName;
        s.peer = peer;
        s.session = session;
        s.controlInfo = controlInfo;
        s.time = String.valueOf(System.currentTimeMillis() / 1000); // the start, in epoch seconds
        synchronized (mPlugins) {
            mPlugins.put(index, s);
        }
        if ("desktop".equals(pluginName)) {
            mStopCapture = false;
            // The engine starts the screen capture for a desktop session (asking for permission first).
            mMainHandler.post(() -> getScreenHelper().startCapture());
        }
        if (isSoundPlugin(pluginName) && mAudioCaptureListener != null) {
            final IAudioCaptureListener audio = mAudioCaptureListener;
            mMainHandler.post(audio::startAudioCapture);
        }
        postPluginState(1, index, pluginName);
        postControlList();
    }

    /**
     * A controller opens a camera session at this index: the engine sends it the phone's cameras
     * and sizes (CameraCapture.getCameraListInfo), opens the camera its CameraInfoHeader.CameraParam
     * block asks for, and reads the encoded packets until the session ends (getCameraSent()).
     */
    public void deliverCameraSession(int index, String peer, String session, final byte[] cameraParam) {
        deliverPluginState(1, index, "newcamera", peer, session, "{}");
        mMainHandler.post(() -> {
            mCameraSent.clear();
            mCameraSent.add(CameraCapture.getInstance().getCameraListInfo());
            CameraCapture.getInstance().openCamera(cameraParam);
            mMainHandler.removeCallbacks(mCameraReader);
            mMainHandler.post(mCameraReader);
        });
    }

    /** What the engine sent the controller of the last camera session: the camera list, then the packets read. */
    public List<byte[]> getCameraSent() {
        return new ArrayList<>(mCameraSent);
    }

    /** A touch from the remote (MotionEvent action, screen pixels), injected by the current control factory. */
    public boolean deliverTouchEvent(int action, int x, int y) {
        if (!mSupportControl || !mAllowedControl) {
            return false; // control not allowed for this session, or suspended
        }
        return OrayControlFactoryUtils.getDefaultControlFactory().injectTouchEvent(action, x, y);
    }

    /** A key from the remote (KeyEvent key code), injected by the current control factory. */
    public boolean deliverKeyEvent(int keyCode, boolean down) {
        if (!mSupportControl || !mAllowedControl) {
            return false;
        }
        return OrayControlFactoryUtils.getDefaultControlFactory().injectKeyEvent(keyCode, down);
    }

    /** The controller runs an RPA operation on the phone (its execute command with the operation's settings). */
    public void deliverRpaOperation(final RpaExecuteBean bean) {
        mMainHandler.post(() -> RpaOperationManager.getInstance().executeRpaOperation(bean));
    }

    /** The remote asked to blank (true) or show again (false) the phone's screen. */
    public void deliverBlackScreen(final boolean open) {
        mMainHandler.post(() -> getScreenHelper().openBlackScreen(open));
    }

    void onScreenPermissionRefused() {
        mMainHandler.post(() -> {
            OnRequestPermissionCancelListener l = mPermissionCancelListener;
            if (l != null) {
                l.onRequestPermissionCancel();
            }
        });
    }

    // ------------------------------------------------------------------ config

    private static String getConfigValue(String key) {
        try {
            String value = ConfigUtils.getConfig(key);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            Log.w(TAG, "config not readable yet: " + key, e);
            return "";
        }
    }

    private static void setConfigValue(String key, String value) {
        try {
            ConfigUtils.setConfig(key, value == null ? "" : value);
        } catch (RuntimeException e) {
            Log.w(TAG, "config not writable yet: " + key, e);
        }
    }
}
