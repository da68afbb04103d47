/*
 * Takes a partial wake lock on each screen-off broadcast so the CPU keeps running, and releases it
 * on screen-on. The power manager and lock live in static fields, so the static releaseWakeLock
 * and releasePowerManager can be called from outside any receiver instance.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.brivatia.sunlogin.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wake lock
 */

public class KeepWakeReceiver extends BroadcastReceiver {

	private static final String TAG = "KeepWakeReceiver";
	private static PowerManager mPowerManager;
	private static WakeLock mWakeLock;
	private static int delayTime = 3 * 60 * 1000;
	private static int periodTime = 1 * 60 * 1000;
	private static int releaseTime = 10 * 1000;
	private Timer mWakeTimer;
	private TimerTask mWakeTask;

	public KeepWakeReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// A fresh lock is created on each screen-off and replaces whatever mWakeLock held
			// before.
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
			LogUtil.i(TAG, "wakelock, keep wake...");
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			LogUtil.i(TAG, "release all lock");
			releaseWakeLock();
		}

	}

	public static void releaseWakeLock() {
		// The isHeld check means release runs only on a held lock. Clearing the field turns later
		// calls into no-ops until the next screen-off.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public static void releaseWifiLock() {
	}

	public static void releasePowerManager() {
		mPowerManager = null;
	}

}
