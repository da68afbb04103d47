/*
 * Builds the HTTP requests for the client identity, the WSS login, and binding or unbinding a
 * terminal. Each is returned as a Flowable<String> carrying the raw response body. Each request
 * carries its own message code. Only the client-id request goes through
 * HttpRequestUtils.doRealRequest; the other three go through
 * NoHttpRequestUtils.callRealRequestWithHeader. The methods share no state.
 */
package com.brivatia.sunlogin.socket;

import android.util.ArrayMap;

import com.brivatia.nohttp.bean.RequestBean;
import com.brivatia.nohttp.constant.PostType;
import com.brivatia.nohttp.constant.RequestMethod;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.NoHttpRequestUtils;

import io.reactivex.Flowable;

/**
 * WebSocket 相关请求，以 RxJava Flowable 返回
 */

public class WebSocketRequest {
    public static Flowable<String> getWebSocketClientId() {
        // POST with the JSON post type, but no body is set. The client id comes back in the
        // response body.
        RequestBean<String> requestBean = new RequestBean<>();
        requestBean.setRequestUrl(Api.CLIENT_ID)
                .setRequestMethod(RequestMethod.POST)
                .setPostType(PostType.JSON)
                .setMessageWhat(240);
        return HttpRequestUtils.doRealRequest(requestBean);
    }

    /**
     * Sends the previously obtained client id and secret as a JSON body. The caller parses the
     * body into WssLoginInfo.
     */
    public static Flowable<String> requestWssServer(String clientId, String secret) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("client_id", clientId);
        map.put("secret", secret);
        map.put("login_target", "ws");
        RequestBean<String> requestBean = new RequestBean<>();
        requestBean.setRequestUrl(Api.CLIENT_LOGIN)
                .setRequestMethod(RequestMethod.POST)
                .setPostType(PostType.JSON)
                .setRequestBody(JSONUtils.generationJSON(map))
                .setMessageWhat(241);
        return NoHttpRequestUtils.callRealRequestWithHeader(requestBean);
    }

    /**
     * The client id travels only in the EX-Clientid header. The JSON body holds the four terminal
     * fields, and the request uses PUT.
     */
    public static Flowable<String> requestBindTerminal(String mac, String pcName, String clientId, String remoteid, String packageKey) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("mac", mac);
        params.put("pc_name", pcName);
        params.put("remoteid", remoteid);
        params.put("packagekey", packageKey);
        RequestBean<String> requestBean = new RequestBean<>();
        requestBean.setRequestUrl(Api.BIND_TERMINAL)
                .header("EX-Clientid", clientId)
                .setPostType(PostType.JSON)
                .setRequestMethod(RequestMethod.PUT)
                .setRequestBody(JSONUtils.generationJSON(params))
                .setMessageWhat(242);
        return NoHttpRequestUtils.callRealRequestWithHeader(requestBean);
    }

    /**
     * DELETE with no body; the EX-Clientid header alone says which client is being unbound.
     */
    public static Flowable<String> requestUnBindTerminal(String clientId) {
        RequestBean<String> requestBean = new RequestBean<>();
        requestBean.setRequestUrl(Api.UNBIND_TERMINAL)
                .header("EX-Clientid", clientId)
                .setRequestMethod(RequestMethod.DELETE)
                .setMessageWhat(243);

        return NoHttpRequestUtils.callRealRequestWithHeader(requestBean);
    }
}
