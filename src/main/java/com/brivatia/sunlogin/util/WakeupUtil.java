/*
 * Holds a screen-waking wake lock and a full Wi-Fi lock for one context and acquires or releases
 * them together; each acquire and release checks isHeld, so repeated calls only log instead of
 * changing the hold. The static getWakeLock builds a separate, unacquired wake lock with the same
 * tag.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * @ClassName：WakeupUtil
 * @Description 唤醒类
 */
public class WakeupUtil {

    public static final String LOG_TAG = "Wake Lock Test";

    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager mPowerManager = null;

    private static final String WAKE_LOCK_TAG = "SunloginWakeLockTag";
    private static final String WIFI_LOCK_TAG = "SunloginWifiLockTag";

    public WakeupUtil(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager != null) {
            wifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
            // Reference counted, but acquireWifiLock only acquires when the lock is not held, so
            // the count stays at one and a single release frees it.
            wifiLock.setReferenceCounted(true);
        }

        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (mPowerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
            // FULL_WAKE_LOCK keeps it at full brightness while held.
            wakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
    }

    public void tryAcquireLock() {
        // Unlike acquireLock, does nothing when the power service was unavailable, and this skips
        // the Wi-Fi lock as well.
        if (mPowerManager != null) {
            acquireWakeLock();
            acquireWifiLock();
        }
    }

    public void acquireLock() {
        acquireWakeLock();
        acquireWifiLock();
    }

    public void releaseLock() {
        releaseWakeLock();
        releaseWifiLock();
    }

    // 唤醒屏幕
    void acquireWakeLock() {
        // Acquired with a timeout of 60*60*1000 = 3,600,000 ms, so the hold lapses after an hour
        // even without releaseLock; a null lock also reaches the else branch and logs "already
        // acquired".
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(60 * 60 * 1000L);//1 hour
            LogUtil.i("SunloginClient", "Wake Lock successfully acquired");
        } else {
            LogUtil.i("SunloginClient", "Wake Lock is already acquired");
        }
    }

    void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
                LogUtil.i("SunloginClient", "Wake Lock successfully released");
            } catch (RuntimeException e) {
                LogUtil.i("SunloginClient", "WakeLock " + "WakeLock under-locked");
            }
        } else {
            LogUtil.i("SunloginClient", "Wake Lock is not acquired");
        }
    }

    void acquireWifiLock() {
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
            LogUtil.i("SunloginClient", "Wifi Lock successfully acquired");
        } else {
            LogUtil.i("SunloginClient", "Wifi Lock is already acquired");
        }
    }

    void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            LogUtil.i("SunloginClient", "Wifi Lock successfully released");
        } else {
            LogUtil.i("SunloginClient", "Wifi Lock is not acquired");
        }
    }

    /**
     * Creates a wake lock for the current application without acquiring it.
     */
    public static PowerManager.WakeLock getWakeLock(Context context) {
        // Returns null when the power service is unavailable; the caller must acquire and release
        // the returned lock itself.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = null;
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        return mWakeLock;

    }

    public static PowerManager.WakeLock getWakeLock() {
        // Uses the context from ContextHolder for callers that have none at hand.
        Context context = ContextHolder.getContext();
        return getWakeLock(context);
    }

}
