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
	public static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8, GAME_A = 9, GAME_B = 10, GAME_C = 11, GAME_D = 12;
	public static final int KEY_NUM0 = 48, KEY_NUM1 = 49, KEY_NUM2 = 50, KEY_NUM3 = 51, KEY_NUM4 = 52, KEY_NUM5 = 53, KEY_NUM6 = 54, KEY_NUM7 = 55, KEY_NUM8 = 56, KEY_NUM9 = 57;
	public static final int KEY_STAR = 42, KEY_POUND = 35;

	private static Handler uiHandler;
	private static Graphics screenGraphics;
	private volatile boolean repaintPending;
	private boolean fullScreenMode;

	protected Canvas() {
	}

	public void setFullScreenMode(boolean mode) {
		fullScreenMode = mode;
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

	public final void repaint(int x, int y, int width, int height) {
		repaint();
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

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return UP;
		case -2:
		case KEY_NUM8:
			return DOWN;
		case -3:
		case KEY_NUM4:
			return LEFT;
		case -4:
		case KEY_NUM6:
			return RIGHT;
		case -5:
		case KEY_NUM5:
			return FIRE;
		default:
			return 0;
		}
	}

	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case UP:
			return -1;
		case DOWN:
			return -2;
		case LEFT:
			return -3;
		case RIGHT:
			return -4;
		case FIRE:
			return -5;
		default:
			throw new IllegalArgumentException();
		}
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

	protected void keyRepeated(int keyCode) {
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
