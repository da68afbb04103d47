package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器连接状态的消息分发类。Listens once to the remote client's logon status and passes each
 * change to every registered screen as onLinkStatusChanged(status, errorCode).
 * Status values are the client's: 0 offline, 1 online, 2 logging in, 3 retrying.
 */
public class LinkConnectStatusPusher {
    private static final String TAG = "SunloginClient";

    private List<ILinkStatusChangeListener> linkStatusChangeListeners = new ArrayList<>();

    private final RemoteClientJNI.OnGetStatusListener jniStatusListener = this::onServiceStatus;

    private static class LinkConnectStatusPusherHolder {
        private static final LinkConnectStatusPusher instance = new LinkConnectStatusPusher();
    }

    private LinkConnectStatusPusher() {
    }

    public static LinkConnectStatusPusher getInstance() {
        return LinkConnectStatusPusherHolder.instance;
    }

    /**
     * Hooks the pusher to the client's status callback. Screens call this again after something
     * has cleared the client's status listeners; the client keeps a listener only once, so
     * repeating it is harmless.
     */
    public void initJniListener(RemoteClientJNI jni) {
        if (jni != null) {
            jni.addOnGetStatusListener(jniStatusListener);
        }
    }

    /**
     * Called by the client with (errorCode, status). An online status also resets the reconnect
     * back-off in LoginStatusProvider. Listeners are called newest first, so one that removes
     * itself during the call does not disturb the loop.
     */
    private void onServiceStatus(int errorCode, int status) {
        LogUtil.i(TAG, "[LinkConnectStatusPusher] status: " + status + " errorCode: " + errorCode);
        if (status == RemoteClientJNI.STATUS_ONLINE) {
            LoginStatusProvider.getInstance().resetReConnectCount();
        }
        if (linkStatusChangeListeners == null || linkStatusChangeListeners.size() <= 0) {
            return;
        }
        List<ILinkStatusChangeListener> listeners = new ArrayList<>(linkStatusChangeListeners);
        for (int size = listeners.size(); size >= 1; size--) {
            ILinkStatusChangeListener listener = listeners.get(size - 1);
            // Skips a listener removed by an earlier one in this same round.
            if (linkStatusChangeListeners.contains(listener)) {
                listener.onLinkStatusChanged(status, errorCode);
            }
        }
    }

    public void addLoginStatusListener(ILinkStatusChangeListener listener) {
        if (linkStatusChangeListeners == null) {
            linkStatusChangeListeners = new ArrayList<>();
        }
        if (listener != null && !linkStatusChangeListeners.contains(listener)) {
            linkStatusChangeListeners.add(listener);
        }
    }

    public void removeLoginStatusListener(ILinkStatusChangeListener listener) {
        if (linkStatusChangeListeners == null) {
            linkStatusChangeListeners = new ArrayList<>();
        }
        if (listener != null) {
            linkStatusChangeListeners.remove(listener);
        }
    }

    /**
     * Drops every screen listener (used on logout). The hook into the client stays.
     */
    public void removeAllLoginStatusListener() {
        if (linkStatusChangeListeners != null) {
            linkStatusChangeListeners.clear();
        }
    }
}
