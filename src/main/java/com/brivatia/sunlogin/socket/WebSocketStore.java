/*
 * Holds the client credentials and the WSS login info, in memory and persisted through SPUtils.
 * Credentials use fixed keys. Login info and its request time are stored under keys suffixed with
 * the current account, so setCurrentAccount must be called before they can be saved or loaded.
 * isReUsingWss lazily loads the stored info and accepts it only while its TTL, less a 30-second
 * margin, has not run out. isUseCacheWss records whether the held info came from storage rather
 * than a fresh request.
 */
package com.brivatia.sunlogin.socket;

import android.text.TextUtils;

import com.brivatia.sunlogin.socket.bean.ClientInfo;
import com.brivatia.sunlogin.socket.bean.WssLoginInfo;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.SPUtils;

import java.util.HashMap;

public class WebSocketStore {
    /**
     * 30,000 ms is taken off the TTL, so info is dropped 30 s before it would expire.
     */
    private static final long REQUEST_TIME_OUT = 1000 * 30; //请求有效期余量 30s
    private volatile static WebSocketStore instance;
    private String sessionId;
    private String currentAccount;
    private ClientInfo currentClientInfo;
    /**
     * Milliseconds at which the held login info was obtained; isValidTTL measures its age from
     * here.
     */
    private long requestWssTime;
    private WssLoginInfo wssLoginInfo;
    private boolean isUseCacheWss;

    private WebSocketStore() {
    }

    public static WebSocketStore getInstance() {
        if (instance == null) {
            synchronized (WebSocketStore.class) {
                if (instance == null) {
                    instance = new WebSocketStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null and changes nothing if the map is null or either value is empty.
     */
    public ClientInfo parseClientId(HashMap<String, String> result) {
        if (result != null) {
            String clientId = result.get("client_id");
            String secret = result.get("secret");
            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                saveClientInfo(clientId, secret);
                return getClientInfo();
            }
        }
        return null;
    }

    public ClientInfo getClientInfo() {
        // Loaded once. Missing stored values become empty strings, so this never returns null.
        if (currentClientInfo == null) {
            String clientId = SPUtils.getString("client_id", "", ContextHolder.getContext());
            String secret = SPUtils.getString("secret", "", ContextHolder.getContext());
            currentClientInfo = new ClientInfo(clientId, secret);
        }
        return currentClientInfo;
    }

    public boolean isRequestClientId() {
        // After getClientInfo the field is non-null, so this is true only when the id or the
        // secret is empty.
        if (currentClientInfo == null) getClientInfo();
        return currentClientInfo == null
                || TextUtils.isEmpty(currentClientInfo.getClientId())
                || TextUtils.isEmpty(currentClientInfo.getSecret());
    }

    private void saveClientInfo(String clientId, String secret) {
        if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
            currentClientInfo = new ClientInfo(clientId, secret);
            SPUtils.putString("client_id", clientId, ContextHolder.getContext());
            SPUtils.putString("secret", secret, ContextHolder.getContext());
        }
    }

    public void parseWssLoginInfo(WssLoginInfo wssLoginInfo) {
        // Fresh info: clear the cache flag and stamp the current time so its TTL counts from now.
        isUseCacheWss = false;
        requestWssTime = System.currentTimeMillis();
        this.wssLoginInfo = wssLoginInfo;
        saveWssInfo(wssLoginInfo);
    }

    public void saveWssInfo(WssLoginInfo wssLoginInfo) {
        // Persists only when an account is set and endpoint, client id and auth are all non-empty.
        if (!TextUtils.isEmpty(currentAccount) && wssLoginInfo != null
                && !TextUtils.isEmpty(wssLoginInfo.getEndpoint())
                && !TextUtils.isEmpty(wssLoginInfo.getClientId())
                && !TextUtils.isEmpty(wssLoginInfo.getAuth())) {
            SPUtils.putLong(getKeyAccount("request_time"), requestWssTime, ContextHolder.getContext());
            SPUtils.putObject(getKeyAccount("Wss-Login-Info"), wssLoginInfo, ContextHolder.getContext());
        }
    }

    public WssLoginInfo getLocalWssLoginInfo() {
        WssLoginInfo wssLoginInfo = null;
        // With no account set this returns null and leaves isUseCacheWss unchanged.
        if (!TextUtils.isEmpty(currentAccount)) {
            wssLoginInfo = (WssLoginInfo) SPUtils.getObject(getKeyAccount("Wss-Login-Info"), ContextHolder.getContext());
            long localRequestTime = SPUtils.getLong(getKeyAccount("request_time"), 0L, ContextHolder.getContext());
            if (wssLoginInfo != null && !TextUtils.isEmpty(wssLoginInfo.getClientId())
                    && !TextUtils.isEmpty(wssLoginInfo.getEndpoint()) && !TextUtils.isEmpty(wssLoginInfo.getAuth())) {
                // The flag and timestamp are taken only for complete info. Incomplete info is
                // still returned, but isReUsingWss rejects it.
                this.isUseCacheWss = true;
                requestWssTime = localRequestTime;
            }
        }
        return wssLoginInfo;
    }

    private String getKeyAccount(String key) {
        // For example, "request_time" with account "acc1" becomes "request_time_acc1".
        return key + "_" + currentAccount;
    }

    public boolean isReUsingWss() {
        // Loads from storage the first time this is checked after an account switch.
        if (wssLoginInfo == null) {
            wssLoginInfo = getLocalWssLoginInfo();
        }
        return wssLoginInfo != null && !TextUtils.isEmpty(wssLoginInfo.getEndpoint())
                && !TextUtils.isEmpty(wssLoginInfo.getAuth())
                && !TextUtils.isEmpty(wssLoginInfo.getClientId())
                && isValidTTL(wssLoginInfo.getExpireTTl());
    }

    private boolean isValidTTL(long ttl) {
        long now = System.currentTimeMillis();
        // Example: with ttl 3600 s and 1,000,000 ms elapsed, 1,000,000 + 30,000 is under
        // 3,600,000, so the info is valid. It becomes invalid after 3,570,000 ms, and a ttl of 0
        // or less is never valid.
        return ttl > 0 && (now - requestWssTime + REQUEST_TIME_OUT < ttl * 1000);
    }

    public String getSessionId() {
        return sessionId;
    }

    public WssLoginInfo getWssLoginInfo() {
        return wssLoginInfo;
    }

    public boolean isUseCacheWss() {
        return isUseCacheWss;
    }

    public void saveSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
        // Clearing these makes the next isReUsingWss load the info stored under the new account's
        // key.
        wssLoginInfo = null;
        requestWssTime = 0;
    }
}
