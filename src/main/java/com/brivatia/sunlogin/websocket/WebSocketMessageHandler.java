package com.brivatia.sunlogin.websocket;

import android.text.TextUtils;

import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************
 * <p>Description: 扫码登录 WebSocket 的应答解析
 ********************************************************************************/
public class WebSocketMessageHandler {
    private static final String TAG = "WebSocketClient";

    private static final String KEY_DATAS = "datas";
    private static final String KEY_DATA = "data";
    private static final String KEY_WS_ADDR = "wsaddr";
    private static final String KEY_WS_ADDR_ALT = "ws_addr";
    private static final String KEY_CODE = "code";
    private static final String KEY_TTL = "ttl";

    private WebSocketMessageHandler() {
    }

    /**
     * 解析授权应答（RequestServiceUtils.requestAuthorizeCode）为 WebSocket 连接信息。
     * <p>
     * 应答形如 {"wsaddr": "wss://...", "code": "授权码", "ttl": 有效秒数}，也可包在
     * {"code": 0, "datas": {...}}（或 "data"）里。地址键也接受 "ws_addr"。
     * 解析失败时返回空的 WebSocketInfo（不返回 null，Rx 的 map 不允许 null），
     * WebSocketClient 把它视为无效地址并回调 onConnectFail。
     *
     * @param response 授权应答 JSON
     * @return WebSocket 连接信息
     */
    public static WebSocketInfo mapWebSocketInfo(String response) {
        WebSocketInfo webSocketInfo = new WebSocketInfo();
        if (TextUtils.isEmpty(response)) {
            LogUtil.i(TAG, "mapWebSocketInfo empty response");
            return webSocketInfo;
        }
        try {
            JSONObject root = new JSONObject(response);
            JSONObject info = root.optJSONObject(KEY_DATAS);
            if (info == null) {
                info = root.optJSONObject(KEY_DATA);
            }
            if (info == null) {
                info = root;
            }
            String wsAddr = info.optString(KEY_WS_ADDR, "");
            if (TextUtils.isEmpty(wsAddr)) {
                wsAddr = info.optString(KEY_WS_ADDR_ALT, "");
            }
            webSocketInfo.setWsAddr(wsAddr);
            webSocketInfo.setCode(info.optString(KEY_CODE, ""));
            webSocketInfo.setTtl(info.optInt(KEY_TTL, 0));
        } catch (JSONException e) {
            LogUtil.e(TAG, "mapWebSocketInfo error " + e.getMessage());
        }
        LogUtil.i(TAG, "mapWebSocketInfo " + webSocketInfo);
        return webSocketInfo;
    }
}
