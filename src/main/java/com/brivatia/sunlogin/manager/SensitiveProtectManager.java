/*
 * Singleton that binds over AIDL to a service in a separate package and forwards its
 * sensitive-protect callbacks, each carrying a package name, to one app-side listener. The first
 * startIpcService call binds the service. Once connected, the binder listener is registered with
 * the remote interface, and later calls only register it again. Registration and unregistration
 * are skipped while the interface is unset or its binder is dead, and a RemoteException is only
 * printed.
 */
package com.brivatia.sunlogin.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivatia.sunlogin.ISensitiveProtectInterface;
import com.brivatia.sunlogin.ISensitiveProtectListener;
import com.brivatia.sunlogin.util.ContextHolder;

public class SensitiveProtectManager {

    private static final String ACTION_BIND_SENSITIVE_PROTECT_SERVICE = "com.brivatia.sunlogin.sensitive.protect";
    /**
     * Set before binding and then overwritten with the result of bindService, so a bind the system
     * refused lets the next call try again.
     */
    private boolean isPrepareConnect;
    private ISensitiveProtectInterface sensitiveProtectInterface;
    private OnSensitiveProtectListener mOnSensitiveProtectListener;

    private SensitiveProtectManager() {
    }

    public static SensitiveProtectManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SensitiveProtectManager INSTANCE = new SensitiveProtectManager();
    }

    public void startIpcService() {
        bindService();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The remote interface is kept after a disconnect. Later registrations are therefore
            // gated only by the binder-alive check.
            sensitiveProtectInterface = ISensitiveProtectInterface.Stub.asInterface(service);
            bindServiceListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the binder is usually dead, in which case this unregister attempt
            // is skipped.
            unBindServiceListener();
        }
    };

    private void bindService() {
        if (!isPrepareConnect) {
            isPrepareConnect = true;
            Intent intent = new Intent();
            intent.setAction(ACTION_BIND_SENSITIVE_PROTECT_SERVICE);
            intent.setPackage("com.brivatia.sunlogin.service");
            isPrepareConnect = ContextHolder.getContext().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            // If the connection is still pending the interface is null and nothing happens here;
            // onServiceConnected registers the listener once binding completes.
            bindServiceListener();
        }
    }

    private void bindServiceListener() {
        if (sensitiveProtectInterface != null && sensitiveProtectInterface.asBinder().isBinderAlive()) {
            try {
                sensitiveProtectInterface.registerSensitiveProtectListener(sensitiveProtectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unBindServiceListener() {
        if (sensitiveProtectInterface != null && sensitiveProtectInterface.asBinder().isBinderAlive()) {
            try {
                sensitiveProtectInterface.unregisterSensitiveProtectListener(sensitiveProtectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls from the other process arrive on a binder thread, so the app listener runs off the
     * main thread.
     */
    private final ISensitiveProtectListener sensitiveProtectListener = new ISensitiveProtectListener.Stub() {
        @Override
        public void onSensitiveProtect(String packageName) throws RemoteException {
            if (mOnSensitiveProtectListener != null) {
                mOnSensitiveProtectListener.sensitiveProtect(packageName);
            }
        }
    };

    public interface OnSensitiveProtectListener {
        void sensitiveProtect(String packageName);
    }

    /**
     * Holds a single listener. Setting a new one replaces the old one for the next callback, and
     * null stops forwarding.
     */
    public void setOnSensitiveProtectListener(OnSensitiveProtectListener listener) {
        this.mOnSensitiveProtectListener = listener;
    }
}
