/*
 * Registers with VirtualDeviceManager as a layer, a touch listener and a key listener, and
 * onDestroy removes all three. Drawing, touches and keys read BriviroView.virtualScreen and the
 * current Displayable afresh each time, so nothing is kept between events.
 */
package org.briviro.plugin.vd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.core123.BriviroView;
import org.briviro.core123.DeviceManager;
import org.briviro.core123.VirtualDeviceManager;
import org.briviro.plugin.VirtualDevice;

/**
 * Shows the MIDP screen stretched over the whole view and sends touches back to the current Canvas
 * in screen coordinates. The soft keys and the D-pad also reach the current Canvas as MIDP key codes;
 * no key is consumed, so each goes on to the activity (BriviroActivity.onKeyDown).
 */
public class DefaultVirtualDevice implements VirtualDevice, VirtualDevice.Layer, VirtualDevice.MotionEventListener,
		VirtualDevice.KeyEventListener {
	/**
	 * Bitmap filtering smooths the screen when it is scaled.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	@Override
	public void onCreate(Properties properties) {
		VirtualDeviceManager.addLayer(this);
		VirtualDeviceManager.addMotionEventListener(this);
		VirtualDeviceManager.addKeyEventListener(this);
	}

	@Override
	public void onDestroy() {
		VirtualDeviceManager.removeLayer(this);
		VirtualDeviceManager.removeMotionEventListener(this);
		VirtualDeviceManager.removeKeyEventListener(this);
	}

	@Override
	public void onDraw(Canvas canvas, Rect dirtyRect) {
		Bitmap screen = BriviroView.virtualScreen;
		if (screen != null) {
			// Stretches the screen to the whole canvas, so the aspect ratio is not kept.
			dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(screen, null, dst, paint);
		}
	}

	private static javax.microedition.lcdui.Canvas currentCanvas() {
		Displayable d = Display.getCurrentDisplayAccess().getCurrent();
		// Null when the current screen is not a Canvas; then touches and keys are not dispatched.
		return d instanceof javax.microedition.lcdui.Canvas ? (javax.microedition.lcdui.Canvas) d : null;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		javax.microedition.lcdui.Canvas c = currentCanvas();
		View v = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		Bitmap screen = BriviroView.virtualScreen;
		// A zero view size would divide by zero below, so the touch is left unhandled.
		if (c == null || screen == null || v.getWidth() == 0 || v.getHeight() == 0)
			return false;
		// Scales view pixels to screen pixels: with a 960x640 view and a 480x320 screen, a touch
		// at (300, 100) becomes (150, 50).
		int x = (int) (event.getX() * screen.getWidth() / v.getWidth());
		int y = (int) (event.getY() * screen.getHeight() / v.getHeight());
		// Down, up and move are passed as 0, 1 and 2; other actions, such as cancel, are left
		// unhandled.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			c.dispatchPointer(0, x, y);
			break;
		case MotionEvent.ACTION_UP:
			c.dispatchPointer(1, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			c.dispatchPointer(2, x, y);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onKey(KeyEvent event) {
		javax.microedition.lcdui.Canvas c = currentCanvas();
		int code = 0;
		// The soft keys map to -6 and -7, and the D-pad to -1 (up) through -5 (center). Other keys
		// keep code 0 and are not dispatched.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_SOFT_LEFT:
			code = -6;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			code = -7;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			code = -1;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			code = -2;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			code = -3;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			code = -4;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			code = -5;
			break;
		}
		// Held-key repeats are dropped, and any action other than down is sent as a release.
		if (c != null && code != 0 && event.getRepeatCount() == 0)
			c.dispatchKey(event.getAction() == KeyEvent.ACTION_DOWN, code);
		// Always returns false, so the activity still gets every key.
		return false;
	}
}
