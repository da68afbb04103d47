/*
 * Sits between the socket client and the application handlers. Outgoing payloads go to
 * WebSocketClient, incoming frames go to MessageParse, and MessageParse calls back into this
 * singleton through IMessageParse. Sent messages are kept by serial number so that a later login
 * error for that serial removes the entry. Decoded messages are routed to a normal-message
 * handler, a security-control handler or the remote blacklist store; with no handler set, the
 * matching session, error and disconnect events are dropped.
 */
package com.brivatia.sunlogin.socket.dispatch;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.brivatia.sunlogin.socket.WebSocketClient;
import com.brivatia.sunlogin.socket.bean.MessageInfo;
import com.brivatia.sunlogin.socket.constant.WebSocketDao;
import com.brivatia.sunlogin.socket.interfaces.IHandleMessage.INormalMessageHandler;
import com.brivatia.sunlogin.socket.interfaces.IHandleMessage.ISecurityControlHandler;
import com.brivatia.sunlogin.socket.interfaces.IMessageParse;
import com.brivatia.sunlogin.util.RemoteBlackUtils;

import java.nio.ByteBuffer;
import java.util.List;

import okio.ByteString;

import oray.sunlogin.remote_blacklist.service.entity.RemoteUserClientBlacklistOuterClass.RemoteUserClientBlacklists;

import vo.ControlExceptionOuterClass.ControlException;

public class WebSocketMQ implements IMessageParse {

    private static final boolean DEBUG = WebSocketDao.DEBUG;
    private static final String TAG = "WebSocketManager";
    private volatile static WebSocketMQ instance;
    /**
     * Maps serial number to sent message; an entry is added on every tracked send and removed only
     * when a login error for that serial arrives.
     */
    private final ArrayMap<Long, MessageInfo> sentMessages = new ArrayMap<>();

    public static WebSocketMQ getInstance() {
        if (instance == null) {
            synchronized (WebSocketMQ.class) {
                if (instance == null) {
                    instance = new WebSocketMQ();
                }
            }
        }
        return instance;
    }

    private INormalMessageHandler iNormalMessageHandler;
    private ISecurityControlHandler iSecurityControlHandler;

    /**
     * Registering here means the first getInstance call is what links MessageParse to this object;
     * frames parsed before that reach no listener.
     */
    private WebSocketMQ() {
        MessageParse.getInstance().setWebSocketMessageDispatch(this);
    }

    public void sendMessage(MessageInfo messageInfo, ByteBuffer payload) {
        // Recording before sending lets an error reply for this serial find the entry; a repeated
        // serial overwrites the earlier entry.
        sentMessages.put(messageInfo.getSerialNumber(), messageInfo);
        ByteString byteString = ByteString.of(payload);
        WebSocketClient.getInstance().sendMessage(byteString);
    }

    /**
     * This send is not tracked, so an error for its serial goes only to the handler.
     */
    public void sendMessage(ByteBuffer payload) {
        WebSocketClient.getInstance().sendMessage(ByteString.of(payload));
    }

    public void handleMessage(ByteString byteString) {
        MessageParse.getInstance().dispatchMessage(byteString);
    }

    public void handleMessage(String message) {
        MessageParse.getInstance().dispatchMessage(message);
    }

    @Override
    public void dispatchBrokerSession(long serialNumber, String sessionId, long ttl) {
        handleBrokerSession(sessionId, ttl);
    }

    @Override
    public void dispatchLoginError(long serialNumber, int errCode, String errMsg) {
        handleLoginError(serialNumber, errCode, errMsg);
    }

    @Override
    public void dispatchMessage(long serialNumber, String messageType, byte dataType, com.google.protobuf.ByteString dataBytes) {
        try {
            if (WebSocketDao.DESCRIPTION.CLIENT_MESSAGE.equals(messageType)) {
                dataBytes.toStringUtf8();
            } else if (WebSocketDao.DESCRIPTION.SECURITY_DISCONNECT.equals(messageType)) {
                handleSecurityDisconnectControlException(messageType, dataBytes);
            } else if (WebSocketDao.DESCRIPTION.UPDATE_REMOTE_BLACKLIST.equals(messageType)){
                handleRemoteBlackList(dataBytes);
            }
        } catch (Exception e) {
            Log.i(TAG, "dispatchMessage fail exception " + e.getMessage());
        }

    }



    private void handleBrokerSession(String sessionId, long ttl) {
        if (iNormalMessageHandler != null) {
            iNormalMessageHandler.brokerSession(sessionId, ttl);
        }
    }

    /**
     * Removes the tracked entry for this serial if there is one; every branch then calls
     * handleNormalError, so the handler sees the same result whether or not the serial was
     * tracked.
     */
    private void handleLoginError(long serialNumber, int errCode, String errMsg) {
        MessageInfo messageInfo = null;
        if (sentMessages != null) {
            messageInfo = sentMessages.get(serialNumber);
            if (messageInfo != null) {
                sentMessages.remove(serialNumber);
                messageInfo.getMessage();
                handleNormalError(serialNumber, errCode, errMsg);
            } else {
                handleNormalError(serialNumber, errCode, errMsg);
            }
        } else {
            handleNormalError(serialNumber, errCode, errMsg);
        }
    }

    /**
     * errCode widens from int to long here before it reaches the handler.
     */
    private void handleNormalError(long serialNumber, long errCode, String errMsg) {
        if (iNormalMessageHandler != null) {
            iNormalMessageHandler.loginError(serialNumber, errCode, errMsg);
        }
    }

    /**
     * 处理安全模块的断开连接
     */
    private void handleSecurityDisconnectControlException(String messageType, com.google.protobuf.ByteString messageBody) throws InvalidProtocolBufferException {
        // The body is parsed only when a security handler is set, so without one the message is
        // never decoded.
        if (iSecurityControlHandler != null) {
            ControlException controlException = ControlException.parseFrom(messageBody);
            if (WebSocketDao.DESCRIPTION.SECURITY_DISCONNECT.equals(messageType)) {
                iSecurityControlHandler.onDisconnectControl(controlException);
            }
        }
    }

    /**
     * Replaces both local lists wholesale: each is cleared and refilled from the message, skipping
     * user ids of zero or less and empty client ids, and updateJniBlackInfo then runs once at the
     * end. An empty list in the message therefore clears that local list.
     */
    private void handleRemoteBlackList(com.google.protobuf.ByteString messageBody) throws InvalidProtocolBufferException {
        RemoteUserClientBlacklists clientBlacklists = RemoteUserClientBlacklists.parseFrom(messageBody);
        if (clientBlacklists == null) {
            return;
        }
        RemoteBlackUtils.clearLocalBlackUsersList();
        if (clientBlacklists.getUsersList() != null && clientBlacklists.getUsersList().size() > 0){
            List<Long> users =  clientBlacklists.getUsersList();
            for (int i = 0; i < users.size(); i++) {
                // Ids are stored as decimal strings, so 42 becomes "42".
                long userId = users.get(i);
                if (userId > 0) {
                    RemoteBlackUtils.addLocalBlackUser(String.valueOf(userId));
                }
            }
        }
        RemoteBlackUtils.clearLocalBlackClientsList();
        if (clientBlacklists.getClientsList() != null && clientBlacklists.getClientsList().size() > 0) {
            List<String> clientList = clientBlacklists.getClientsList();
            for (int i = 0; i < clientList.size(); i++) {
                String clientId = clientList.get(i);
                if (!TextUtils.isEmpty(clientId)) {
                    RemoteBlackUtils.addLocalBlackClient(clientId);
                }
            }
        }
        RemoteBlackUtils.updateJniBlackInfo();
    }

    public void setNormalMessageHandler(INormalMessageHandler iNormalMessageHandler) {
        this.iNormalMessageHandler = iNormalMessageHandler;
    }

    public void setSecurityControlHandler(ISecurityControlHandler iSecurityControlHandler) {
        this.iSecurityControlHandler = iSecurityControlHandler;
    }

}
