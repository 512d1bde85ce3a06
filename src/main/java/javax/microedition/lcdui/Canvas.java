package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.briviro.core123.BriviroView;
import org.briviro.core123.DeviceManager;

/**
 * Paints into the device's screen Bitmap (BriviroView.virtualScreen) and then updates the surface.
 * repaint() asks the UI thread; serviceRepaints() paints at once on the calling thread.
 */
public abstract class Canvas extends Displayable {
	private static Handler uiHandler;
	private static Graphics screenGraphics;
	private volatile boolean repaintPending;

	protected Canvas() {
	}

	public void setFullScreenMode(boolean mode) {
	}

	protected abstract void paint(Graphics g);

	public final void repaint() {
		if (!repaintPending) {
			repaintPending = true;
			synchronized (Canvas.class) {
				if (uiHandler == null)
					uiHandler = new Handler(Looper.getMainLooper());
			}
			uiHandler.post(new Runnable() {
				public void run() {
					serviceRepaints();
				}
			});
		}
	}

	public final void serviceRepaints() {
		Bitmap screen = BriviroView.virtualScreen;
		if (screen == null)
			return;
		// The Bitmap is the lock: one paint at a time, and a reader sees whole frames.
		synchronized (screen) {
			if (!repaintPending)
				return;
			repaintPending = false;
			if (!isShown())
				return;
			if (screenGraphics == null || screenGraphics.target != screen)
				screenGraphics = new Graphics(screen);
			screenGraphics.reset();
			paint(screenGraphics);
			DeviceManager.device.getSurfaceUpdater().updateSurface(null);
		}
	}

	@Override
	public View getView() {
		return DeviceManager.device == null ? null : DeviceManager.device.getSurfaceUpdater().getSurfaceView();
	}

	/** NON-STD: the runtime's way in for touches (0 pressed, 1 released, 2 dragged). */
	public final void dispatchPointer(int action, int x, int y) {
		if (action == 0)
			pointerPressed(x, y);
		else if (action == 1)
			pointerReleased(x, y);
		else
			pointerDragged(x, y);
	}


	/** NON-STD: the runtime's way in for keys, with MIDP key codes. */
	public final void dispatchKey(boolean pressed, int keyCode) {
		if (pressed)
			keyPressed(keyCode);
		else
			keyReleased(keyCode);
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}
}
