/*
 * Detects shakes from the accelerometer by comparing each reading with the previous one. When the
 * summed absolute change over the three axes passes the threshold, the registered OnShakeListener
 * is called. The constructor starts listening at once; stop unregisters, and start registers again
 * with a fresh baseline.
 */
package com.belterio.ylwx.lshop.linstener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 描 述:摇一摇监听：监听加速度传感器，两次采样的加速度变化超过阈值即为一次摇晃
 */
public class ShakeListener implements SensorEventListener {
	/** 两次采样三轴加速度变化之和的阈值(m/s²) */
	private static final float SHAKE_THRESHOLD = 20f;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean listening;
	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean hasLast;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/** 开始监听，已在监听时不重复注册 */
	public void start() {
		if (listening || sensorManager == null) {
			return;
		}
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Forgets the old sample, so a stale reading from before a stop cannot count as a
			// jump.
			hasLast = false;
			// registerListener reports success, so listening stays false when it fails and a later
			// start can retry.
			listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (listening) {
			sensorManager.unregisterListener(this);
			listening = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: last (0, 9.8, 0) and now (12, 0, 5) give 12 + 9.8 + 5 = 26.8 > 20, which counts
		// as a shake. The first sample after start only sets the baseline. There is no debounce,
		// so every qualifying sample calls onShake.
		boolean shaken = hasLast
				&& Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ) > SHAKE_THRESHOLD;
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
		if (shaken && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
