/*
 * Turns accelerometer readings into a shake signal by posting SHAKE_HANDLE_MESSAGE to the handler
 * given at construction. Readings from other sensor types are ignored.
 */
package com.brivatia.sunlogin.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class ShakeListener implements SensorEventListener {

	public static final int SHAKE_HANDLE_MESSAGE = 0;
	private Handler mHandler;
	public ShakeListener(Handler handler) {
		mHandler = handler;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent e) {
		int sensorType = e.sensor.getType();
		float[] values = e.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Each axis is tested on its own, so a single strong reading is enough. A sustained
			// shake can post a message for every sample above 17.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
				mHandler.sendEmptyMessage(SHAKE_HANDLE_MESSAGE);
			}
		}
	}
}
