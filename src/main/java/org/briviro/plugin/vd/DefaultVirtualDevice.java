package org.briviro.plugin.vd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
 * in screen coordinates. Keys are left to the activity (BriviroActivity.onKeyDown).
 */
public class DefaultVirtualDevice implements VirtualDevice, VirtualDevice.Layer, VirtualDevice.MotionEventListener {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	@Override
	public void onCreate(Properties properties) {
		VirtualDeviceManager.addLayer(this);
		VirtualDeviceManager.addMotionEventListener(this);
	}

	@Override
	public void onDestroy() {
		VirtualDeviceManager.removeLayer(this);
		VirtualDeviceManager.removeMotionEventListener(this);
	}

	@Override
	public void onDraw(Canvas canvas, Rect dirtyRect) {
		Bitmap screen = BriviroView.virtualScreen;
		if (screen != null) {
			dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(screen, null, dst, paint);
		}
	}

	private static javax.microedition.lcdui.Canvas currentCanvas() {
		Displayable d = Display.getCurrentDisplayAccess().getCurrent();
		return d instanceof javax.microedition.lcdui.Canvas ? (javax.microedition.lcdui.Canvas) d : null;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		javax.microedition.lcdui.Canvas c = currentCanvas();
		View v = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		Bitmap screen = BriviroView.virtualScreen;
		if (c == null || screen == null || v.getWidth() == 0 || v.getHeight() == 0)
			return false;
		int x = (int) (event.getX() * screen.getWidth() / v.getWidth());
		int y = (int) (event.getY() * screen.getHeight() / v.getHeight());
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
}
