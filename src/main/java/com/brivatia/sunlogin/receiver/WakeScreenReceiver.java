/*
 * Turns the screen on, or lets it go off, in answer to two custom broadcast actions. It uses one
 * full wake lock with ACQUIRE_CAUSES_WAKEUP, kept in static fields shared by every receiver
 * instance.
 */
package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

/**
 * @description BroadcastReceiver WHEN wake the screen
 */
public class WakeScreenReceiver extends BroadcastReceiver {

	private static PowerManager mPowerManager;
	private static WakeLock mWakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The lock is created lazily, and again after a release, because the release branch clears
		// both fields.
		if (mPowerManager == null || mWakeLock == null) {
			mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"WakeScreenReceiver");
		}
		if (intent.getAction().equals("com.brivatia.sunlogin.service.wake")) {

			// The isHeld check stops repeated wake broadcasts from acquiring the lock more than
			// once.
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
				Log.i("SERVICE", "wakeLock acquire!");
			}
		} else if (intent.getAction().equals("com.brivatia.sunlogin.service.releaselock")) {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				mWakeLock = null;
				mPowerManager = null;
				Log.i("SERVICE", "wakeLock release!");
			}
		}
	}

}
