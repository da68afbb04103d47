/*
 * Process-wide singleton that binds over AIDL to a recorder service in another package. Once
 * connected it registers a listener and turns recording on; when the service pushes a calling
 * action, the listener starts a call-event sync through UserActionSynUtils, while headset syncs
 * are started directly by callers. The resulting Disposables are kept so restoreStatus can dispose
 * both after storing the desktop plugin index.
 */
package com.brivatia.sunlogin.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.IUserActionInterface;
import com.brivatia.sunlogin.IUserActionListener;

import io.reactivex.disposables.Disposable;

/**
 * @ClassName：UserActionRecorderClient
 * @Description：连接ForegroundService
 */
public class UserActionRecorderClient {

    private UserActionRecorderClient() {
    }

    public static UserActionRecorderClient getInstance() {
        // The holder class is initialized on the first call, which creates the single instance
        // lazily with thread safety from class initialization.
        return Holder.INSTANCE;
    }

    /**
     * Used together with an explicit package in bindService, as Android requires explicit intents
     * for binding services.
     */
    private static final String ACTION_BIND_FOREGROUND_SERVICE = "com.brivatia.sunlogin.foreground.recorder";
    private IUserActionInterface mForegroundListener;
    /**
     * 防止多次启动连接
     */
    private boolean isPrepareConnect;
    /**
     * 桌面插件索引
     */
    private int desktopPluginIndex;

    /**
     * 桌面插件未连接
     */
    public final static int DESKTOP_PLUGIN_INDEX_DISCONNECTED = -1;
    /**
     * 耳机同步
     */
    private Disposable headsetDispose;

    /**
     * 拨号同步
     */
    private Disposable callDispose;

    private UserActionSynUtils userActionSynUtils;

    /**
     * Called by the remote service on a binder thread; each push replaces callDispose with the new
     * sync, so release disposes only the latest call sync.
     */
    private IUserActionListener foregroundInfoListener = new IUserActionListener.Stub() {
        @Override
        public void onCallingActionPushed() throws RemoteException {
            LogUtil.i("SunloginClient", "changeInfo incallui>>>>>> ");
            callDispose = callingActionUpdate();
        }
    };

    public void startIpcService() {
        bindService();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mForegroundListener = IUserActionInterface.Stub.asInterface(service);
            // Registration and enabling recording happen only when the proxy's binder is alive; a
            // RemoteException is only logged and the proxy stays set.
            if (mForegroundListener != null && mForegroundListener.asBinder().isBinderAlive()) {
                try {
                    mForegroundListener.registerUserActionListener(foregroundInfoListener);
                    foregroundRecord(true);
                    LogUtil.i("SunloginClient", "changeInfo registerChangeInfoListener>>>>>>ForegroundRecorderClient");
                } catch (RemoteException e) {
                    LogUtil.i("SunloginClient", "changeInfo registerChangeInfoListener ForegroundRecorderClient " +
                            " error>>>>> " + e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only when the binder is still alive is the listener unregistered, and then the
            // finally clears the proxy and the connect flag so startIpcService can bind again.
            if (mForegroundListener != null && mForegroundListener.asBinder().isBinderAlive()) {
                try {
                    LogUtil.i("SunloginClient", "changeInfo unregisterChangeInfoListener>>>>>>ForegroundRecorderClient");
                    mForegroundListener.unregisterUserActionListener(foregroundInfoListener);
                } catch (RemoteException e) {
                    LogUtil.i("SunloginClient",
                            "changeInfo unregisterChangeInfoListener>>>>>>ForegroundRecorderClient  " +
                                    " error>>>>> " + e.getMessage());
                } finally {
                    mForegroundListener = null;
                    isPrepareConnect = false;
                }
            }
        }
    };

    private void bindService() {
        // The flag is set before binding to block repeated calls and then takes bindService's
        // result, so a failed bind lets the next call retry while a successful one stays true.
        if (!isPrepareConnect) {
            isPrepareConnect = true;
            Intent mIntent = new Intent();
            mIntent.setAction(ACTION_BIND_FOREGROUND_SERVICE);
            mIntent.setPackage("com.brivatia.sunlogin.service");
            isPrepareConnect = ContextHolder.getContext().bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 是否录制 false不录制
     *
     * @param isRecord 是否录制
     */
    public void foregroundRecord(boolean isRecord) {
        // Does nothing when not connected or the binder is dead; a remote failure is only logged.
        if (mForegroundListener != null && mForegroundListener.asBinder().isBinderAlive()) {
            try {
                mForegroundListener.foregroundRecord(isRecord);
            } catch (RemoteException e) {
                LogUtil.i("SunloginClient", "change <<<<<<< isRecord exception: " + e.getMessage());
            }
        }
    }

    /**
     * 同步耳机状态
     *
     * @param isHeadSet true 插入耳机
     */
    public void synHeadsetStatus(boolean isHeadSet) {
        // The sync helper is created lazily and shared with callingActionUpdate; each call
        // overwrites headsetDispose without disposing the earlier subscription here.
        if (userActionSynUtils == null) {
            userActionSynUtils = new UserActionSynUtils();
        }
        headsetDispose = userActionSynUtils.synHeadsetStatus(isHeadSet);
    }

    /**
     * 同步拨号状态
     */
    private Disposable callingActionUpdate() {
        if (userActionSynUtils == null) {
            userActionSynUtils = new UserActionSynUtils();
        }
        return userActionSynUtils.synCallAction();
    }

    /**
     * 记录桌面插件索引并取消同步
     *
     * @param desktopPluginIndex 桌面插件索引
     */
    public void restoreStatus(int desktopPluginIndex) {
        // The index is stored first; release then passes the latest headset and call subscriptions
        // to Subscribe.disposable.
        setDesktopPluginIndex(desktopPluginIndex);
        release();
    }


    private void release() {
        Subscribe.disposable(headsetDispose, callDispose);
    }

    public int getDesktopPluginIndex() {
        return desktopPluginIndex;
    }

    public void setDesktopPluginIndex(int desktopPluginIndex) {
        this.desktopPluginIndex = desktopPluginIndex;
    }

    private static class Holder {
        private static final UserActionRecorderClient INSTANCE = new UserActionRecorderClient();
    }

}
