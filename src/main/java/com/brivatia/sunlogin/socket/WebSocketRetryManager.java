/*
 * Decides how many seconds to wait before the next WebSocket reconnect, and whether the next
 * attempt must skip stored WSS info. For each failure, dispatchWebSocketConnectFail must run
 * before getRetryConnect so the delay reflects that failure's response. resetRetryInfo restarts
 * the count after a success or a disconnect. State lives in one shared singleton.
 */
package com.brivatia.sunlogin.socket;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.DataFormatUtils;

import okhttp3.Response;

public class WebSocketRetryManager {
    /**
     * 第一次重连间隔5s，第2次重连间隔15s ,第3~5次 20 ~ 119s 随机，之后 120s
     * 可能收到另一端服务器返回的Retry-after,使用Provide值
     */
    private static final int RECONNECT_FIRST_WAIT = 5;
    private static final int RECONNECT_SECOND_WAIT = 15;
    private static final int RECONNECT_MAX_WAIT = 120;
    private static final int RECONNECT_MAX = 5;
    private static volatile WebSocketRetryManager retryManager;

    /**
     * retryCount counts backoff steps since the last reset. retryAfterTime is a server-given delay
     * in seconds, and 0 means none.
     */
    private int retryCount, retryAfterTime;
    private boolean retryAfterGetWss;

    private WebSocketRetryManager() {
    }

    public static WebSocketRetryManager getInstance() {
        if (retryManager == null) {
            synchronized (WebSocketRetryManager.class) {
                if (retryManager == null) {
                    retryManager = new WebSocketRetryManager();
                }
            }
        }
        return retryManager;
    }

    public void dispatchWebSocketConnectFail(Response response) {
        // Both values are cleared on every failure, so only the latest response counts.
        retryAfterTime = 0;
        retryAfterGetWss = false;
        if (response != null) {
            int statusCode = response.code();
            if (isRetryAfterStatusCode(statusCode)) {
                String retryAfter = response.header("Retry-After");
                if (!TextUtils.isEmpty(retryAfter)) {
                    // RECONNECT_MAX_WAIT is passed as the fallback argument for a header value
                    // that does not parse as an integer.
                    retryAfterTime = DataFormatUtils.string2Int(retryAfter, RECONNECT_MAX_WAIT);
                }
            } else if (isRetryAfterGetWssStatusCode(statusCode)) {
                // These statuses make WebSocketManager bypass stored info on its next attempt.
                retryAfterGetWss = true;
            }
        }
    }

    /**
     * 获取连接时间
     *
     * @return 重试连接时间
     */
    public int getRetryConnect() {
        // A server-given delay takes priority and does not advance retryCount.
        if (retryAfterTime > 0) {
            return retryAfterTime;
        }
        retryCount++;
        if (retryCount == 1) {
            return RECONNECT_FIRST_WAIT;
        } else if (retryCount == 2) {
            return RECONNECT_SECOND_WAIT;
        } else if (retryCount > 2 && retryCount <= RECONNECT_MAX) {
            // Math.random()*100 truncates to 0–99, so this returns 20–119. For example, 0.456
            // gives 45 + 20 = 65.
            return (int) (Math.random() * 100) + 20;
        } else {
            // From the sixth counted retry on, the delay stays at 120 s.
            return RECONNECT_MAX_WAIT;
        }
    }

    private boolean isRetryAfterGetWssStatusCode(int statusCode) {
        return statusCode == 404 || statusCode == 401 || statusCode == 409;
    }

    private boolean isRetryAfterStatusCode(int statusCode) {
        return statusCode == 429 || statusCode == 503 || statusCode == 500 || statusCode == 504;
    }

    public boolean isRetryAfterGetWss() {
        return retryAfterGetWss;
    }

    /**
     * retryAfterGetWss is left alone here; only the next dispatchWebSocketConnectFail clears it.
     */
    public void resetRetryInfo() {
        retryCount = 0;
        retryAfterTime = 0;
    }
}
