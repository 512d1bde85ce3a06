/*
 * Declares the listener types a virtual device can register for drawing, keys, touches, flings,
 * trackball and sensors, plus its creation and teardown. DefaultVirtualDevice registers as a
 * layer, a touch listener and a key listener.
 */
package org.briviro.plugin;

import java.io.IOException;
import java.util.Properties;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Maps the Android UI to the phone's: draws layers on the surface and takes keys and touches.
 */
public interface VirtualDevice {
	interface KeyEventListener {
		boolean onKey(KeyEvent event);
	}

	interface Layer {
		void onDraw(Canvas canvas, Rect dirtyRect);
	}

	interface MotionEventListener {
		boolean onTouch(MotionEvent event);
	}

	/**
	 * Adds nothing to Android's SensorEventListener and only marks sensor listeners.
	 */
	interface SensorChangeEventListener extends SensorEventListener {
	}

	interface SimpleGestureEventListener {
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	interface TrackballEventListener {
		boolean onTrackballEvent(MotionEvent event);
	}

	void onCreate(Properties properties) throws IOException;

	void onDestroy();
}
