package com.brivatia.sunlogin.socket;

import com.brivatia.sunlogin.socket.bean.ClientInfo;
import com.brivatia.sunlogin.util.LogUtil;

import io.reactivex.Flowable;

/**
 * Access to this device's client id, the id the server hands out through Api.CLIENT_ID and that
 * WebSocketStore keeps in memory and preferences.
 */
public class SecurityUtils {

    private static final String TAG = "SunloginClient";

    private SecurityUtils() {
    }

    /**
     * The stored client id, or "" when none was fetched yet. Sends no request.
     */
    public static String getClientId() {
        return WebSocketUtils.getClientId();
    }

    /**
     * Emits the client id once: the stored one, or, when none is stored, the one requested from
     * the server (which WebSocketStore then keeps). Errors of the request reach the subscriber.
     */
    public static Flowable<String> getClientIdWithFlow() {
        return WebSocketUtils.getClientInfoRequest()
                .map(SecurityUtils::clientIdOf)
                .doOnNext(id -> LogUtil.i(TAG, "getClientIdWithFlow >>> " + id));
    }

    private static String clientIdOf(ClientInfo clientInfo) {
        return clientInfo == null || clientInfo.getClientId() == null ? "" : clientInfo.getClientId();
    }
}
