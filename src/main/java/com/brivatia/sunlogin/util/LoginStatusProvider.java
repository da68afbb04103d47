package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.interfaces.ILoginStatusChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录状态的消息分发类. Holds whether an account is signed in, tells registered screens
 * about sign-in changes and logout, and gives the reconnect timing used while the host is
 * offline.
 */
public class LoginStatusProvider {
    private static final String TAG = "SunloginClient";

    /**
     * Seconds the "connected" line stays on screen after the host comes online.
     */
    private static final int SERVER_CONNECT_STATUS_VISIBLE_TIME = 3;
    /**
     * First reconnect wait in seconds; each further failed round adds the same again.
     */
    private static final int RECONNECT_BASE_TIME = 10;
    /**
     * Upper bound of the normal reconnect wait, in seconds.
     */
    private static final int RECONNECT_MAX_TIME = 60;
    /**
     * Wait in seconds when the server refused the login because the account has too many hosts
     * signed in (error 1220); retrying sooner would only be refused again.
     */
    private static final int RECONNECT_TOO_MUCH_LOGIN_TIME = 120;

    private final List<ILoginStatusChange> loginStatusListeners = new ArrayList<>();
    private boolean isLogin = false;
    private int reConnectCount = 0;

    private static class LoginStatusProviderHolder {
        private static final LoginStatusProvider instance = new LoginStatusProvider();
    }

    private LoginStatusProvider() {
    }

    public static LoginStatusProvider getInstance() {
        return LoginStatusProviderHolder.instance;
    }

    public synchronized void addLoginStatusListener(ILoginStatusChange listener) {
        if (listener != null && !loginStatusListeners.contains(listener)) {
            loginStatusListeners.add(listener);
        }
    }

    public synchronized void removeLoginStatusListener(ILoginStatusChange listener) {
        loginStatusListeners.remove(listener);
    }

    /**
     * Records the sign-in state (the main screen calls it with true on entry), starts the
     * reconnect back-off afresh and tells the listeners.
     */
    public void initLoginStatus(boolean login) {
        List<ILoginStatusChange> listeners;
        synchronized (this) {
            isLogin = login;
            reConnectCount = 0;
            listeners = new ArrayList<>(loginStatusListeners);
        }
        LogUtil.i(TAG, "[LoginStatusProvider] initLoginStatus " + login);
        for (ILoginStatusChange listener : listeners) {
            listener.onLoginStatusChange(login);
        }
    }

    /**
     * The account signs out: listeners get onLogout, then onLoginStatusChange(false), and are
     * dropped, since the screens that registered them are closed by the logout.
     */
    public void logout() {
        List<ILoginStatusChange> listeners;
        synchronized (this) {
            isLogin = false;
            reConnectCount = 0;
            listeners = new ArrayList<>(loginStatusListeners);
            loginStatusListeners.clear();
        }
        LogUtil.i(TAG, "[LoginStatusProvider] logout");
        for (ILoginStatusChange listener : listeners) {
            listener.onLogout();
            listener.onLoginStatusChange(false);
        }
    }

    /**
     * Seconds to wait before the next reconnect attempt: 10, 20, 30 ... up to 60 for successive
     * calls, or 120 when the server reported too many logins. The count restarts when the host is
     * online again (see LinkConnectStatusPusher) or on initLoginStatus / logout.
     */
    public synchronized int getReConnectTime(boolean isTooMuchLogin) {
        if (isTooMuchLogin) {
            return RECONNECT_TOO_MUCH_LOGIN_TIME;
        }
        reConnectCount++;
        return Math.min(RECONNECT_BASE_TIME * reConnectCount, RECONNECT_MAX_TIME);
    }

    public int getSeverConnectStatusVisibleTime() {
        return SERVER_CONNECT_STATUS_VISIBLE_TIME;
    }

    synchronized void resetReConnectCount() {
        reConnectCount = 0;
    }
}
