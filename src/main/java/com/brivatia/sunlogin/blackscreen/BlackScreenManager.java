package com.brivatia.sunlogin.blackscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.IAccessibilityServiceListener;
import com.brivatia.sunlogin.IWindowsDarkInterface;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.BlackScreenConnService;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.appops.AppOsPermissionWithRoot;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;

/**
 * Process-wide singleton that binds to BlackScreenConnService and drives the mask over
 * IWindowsDarkInterface, while keeping the native screen helper's black-screen flag in step.
 */
public class BlackScreenManager {
    private final static String ACTION_BIND_SERVICE = "com.brivatia.sunlogin.connected.mask";
    private IWindowsDarkInterface windowsDarkInterface;
    private boolean isPrepareConnect;
    private boolean showMaskView;
    private boolean isOpenShowMask;

    private Disposable openBlackScreenDisposable;

    /**
     * The first getInstance() call starts the bind, so windowsDarkInterface can still be null for a while
     * after it.
     */
    private BlackScreenManager() {
        bindService();
    }

    /**
     * Holder idiom: the instance, and with it the bind, is created lazily and once, on first
     * getInstance(), guarded by class initialisation.
     */
    private static class Holder {
        private final static BlackScreenManager INSTANCE = new BlackScreenManager();
    }

    public static BlackScreenManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The accessibility check runs through switchSchedulers; the mask is requested whatever isOpen
     * turns out to be, which is only logged.
     */
    public void openBlackScreen() {
        openBlackScreenDisposable = checkAndOpenAccessibility(ContextHolder.getContext())
                .compose(Subscribe.switchSchedulers())
                .subscribe((Boolean isOpen) -> {
                    LogUtil.i("SunloginClient", "openBlackScreen >>>" + isOpen);
                    // Not bound yet: remember the request so onServiceConnected replays
                    // openBlackScreen once the binder arrives.
                    if (windowsDarkInterface == null) {
                        showMaskView = true;
                        bindService();
                    } else {
                        // The listener is registered before the mask is shown, so accessibility
                        // connect and disconnect toggle the native flag.
                        bindServiceListener();
                        showMask();
                    }
                });

    }

    private void showMask() {
        try {
            // Set before the remote call, so isOpenShowMask reports true even if showMaskView
            // throws.
            isOpenShowMask = true;
            windowsDarkInterface.showMaskView();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
        }
    }

    private void bindServiceListener() {
        // Skips the remote call when the service's binder is no longer alive.
        if (windowsDarkInterface != null && windowsDarkInterface.asBinder().isBinderAlive()) {
            try {
                windowsDarkInterface.registerAccessibilityServiceDisconnectListener(mBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unBindServiceListener() {
        if (windowsDarkInterface != null && windowsDarkInterface.asBinder().isBinderAlive()) {
            try {
                windowsDarkInterface.unregisterAccessibilityServiceDisconnectListener(mBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSupportOpenAccessibility(Context context) {
        return AccessibilityServiceUtils.isAccessibilitySettingsOn(context) || RootTools.isRootAvailable();
    }

    /**
     * Emits exactly one value, then completes: true if accessibility is already on; with root, the
     * re-checked setting after trying to enable it; otherwise false.
     */
    private Flowable<Boolean> checkAndOpenAccessibility(Context context) {
        return Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            if (AccessibilityServiceUtils.isAccessibilitySettingsOn(context)) {
                emitter.onNext(true);
                emitter.onComplete();
            } else if (RootTools.isRootAvailable() && RootTools.haveRootPermission()) {
                if (!AppOsPermissionWithRoot.hasAccessibilityService(context)) {
                    AppOsPermissionWithRoot.openAccessibilityService(context);
                    // Re-read after the root attempt, so false here means enabling did not take
                    // effect.
                    emitter.onNext(AccessibilityServiceUtils.isAccessibilitySettingsOn(context));
                } else {
                    emitter.onNext(true);
                }
                emitter.onComplete();
            } else {
                emitter.onNext(false);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Cleared even when not bound, so isOpenShowMask is false afterwards in every case.
     */
    public void closeBlackScreen() {
        isOpenShowMask = false;
        try {
            if (windowsDarkInterface != null) {
                windowsDarkInterface.removeMaskView();
                unBindServiceListener();
                RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
        }
    }

    public void updateBlackScreenStatus(boolean showText) {
        try {
            if (windowsDarkInterface != null) {
                windowsDarkInterface.updateMaskStatus(showText);
            }
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
        }
    }

    public void bindService() {
        // Set true before the bind to stop re-entry, then replaced by the bind result, so a failed
        // bind leaves it false and a later call can retry.
        if (!isPrepareConnect) {
            isPrepareConnect = true;
            Intent intent = new Intent(ContextHolder.getContext(), BlackScreenConnService.class);
            isPrepareConnect = ContextHolder.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.i("SunloginClient", "connected>>>" + isPrepareConnect + "intent " + intent.toString());
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            windowsDarkInterface = IWindowsDarkInterface.Stub.asInterface(service);
            if (showMaskView) {
                openBlackScreen();
            }
            // Cleared after every connect so a pending request is replayed at most once.
            showMaskView = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drop the stale interface so later calls take the not-bound path, and tell native
            // code the black screen is off.
            unBindServiceListener();
            windowsDarkInterface = null;
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
        }
    };

    /**
     * Called by the service when accessibility connects or disconnects; mirrors that into the
     * native black-screen state.
     */
    private final IAccessibilityServiceListener.Stub mBinder = new IAccessibilityServiceListener.Stub() {
        @Override
        public void onDisconnect() throws RemoteException {
            LogUtil.i("SunloginClient", ">>>> onDisconnect >>>> ");
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
        }

        @Override
        public void onConnect() throws RemoteException {
            LogUtil.i("SunloginClient", ">>>> onConnect >>>> ");
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(true);
        }
    };

    public boolean isOpenShowMask() {
        return isOpenShowMask;
    }
}
