package com.brivatia.sunlogin.socket;

import android.text.TextUtils;

import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.socket.interfaces.IWebSocketConnect;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LogUtil;

import okhttp3.Response;

/**
 * 通知/控制通道的入口：主界面建立连接，登录后绑定终端，注销或退出时解绑断开。
 * 具体的登录信息获取、连接与重连由 {@link WebSocketManager} 完成。
 */
public class NotificationSocketUtils {
    private static final String TAG = "SunloginClient";
    private static final String CLASS_FORMAT = "[NotificationSocketUtils]";

    private static volatile NotificationSocketUtils instance;

    private final IWebSocketConnect mConnectListener = new IWebSocketConnect() {
        @Override
        public void onConnect(Response wsResponse) {
            LogUtil.i(TAG, CLASS_FORMAT + " socket connected");
        }

        @Override
        public void connectFail(Throwable t, Response response) {
            LogUtil.i(TAG, CLASS_FORMAT + " socket connect fail: " + (t != null ? t.getMessage() : "")
                    + (response != null ? ", code " + response.code() : ""));
        }
    };

    private NotificationSocketUtils() {
    }

    public static NotificationSocketUtils getInstance() {
        if (instance == null) {
            synchronized (NotificationSocketUtils.class) {
                if (instance == null) {
                    instance = new NotificationSocketUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 建立连接（已连接时不做任何事）
     */
    public void connectSocket() {
        WebSocketManager manager = WebSocketManager.getInstance();
        if (manager.isConnectWebSocket()) {
            LogUtil.i(TAG, CLASS_FORMAT + " connectSocket, already connected");
            return;
        }
        LogUtil.i(TAG, CLASS_FORMAT + " connectSocket");
        manager.connectedWssInfo(mConnectListener);
    }

    /**
     * 登录成功后绑定终端并连接；登录信息按当前账号缓存
     */
    public void bindSocket() {
        String account = getCurrentAccount();
        LogUtil.i(TAG, CLASS_FORMAT + " bindSocket " + account);
        // bindTerminal also connects (without a callback of its own).
        WebSocketManager.getInstance().bindTerminal(account);
    }

    /**
     * 解绑终端并断开，不再自动重连
     */
    public void unBindSocket() {
        LogUtil.i(TAG, CLASS_FORMAT + " unBindSocket");
        WebSocketManager.getInstance().unBindTerminal();
    }

    /**
     * 当前登录账号；账号为空（如识别码登录）时用本机的远程ID
     */
    private String getCurrentAccount() {
        String account = ConfigUtils.getAccount();
        if (TextUtils.isEmpty(account)) {
            HostInfo hostInfo = ConfigUtils.getHostInfo();
            if (hostInfo != null) {
                account = hostInfo.getRemoteId();
            }
        }
        return account;
    }
}
