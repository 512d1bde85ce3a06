/*
 * A SurfaceView that repaints its whole surface on request by locking a canvas, clearing it to
 * black and letting VirtualDeviceManager draw on it. A paint happens only while the view is
 * attached to a window and its surface exists. The attach and detach hooks register and remove
 * this view as the holder callback, and the surface callbacks track whether the surface exists.
 * finishRepaint is false during a paint so callers can poll whether the last update is done.
 */
package org.briviro.core123;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.briviro.util.SurfaceUpdater;

public final class BriviroView extends SurfaceView implements SurfaceHolder.Callback, SurfaceUpdater {

	// -----------------------------------------------------
	// Members
	// -----------------------------------------------------
	private SurfaceHolder surfaceHolder;
	private boolean surfaceCreated;
	private boolean isAttached;
	private boolean finishRepaint = true;
	public static Bitmap virtualScreen;
	
	// -----------------------------------------------------
	// Constructor
	// -----------------------------------------------------
	public BriviroView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		surfaceHolder = getHolder();

		// Records which surface type setType accepted: it stays 1 if the hardware type is taken
		// and becomes 2 once that call throws; it only picks the log message below.
		int hardware = 1;

		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		} catch (Exception e) {
			hardware = 2;
			try {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} catch (Exception ignored) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}

		switch (hardware) {
		case 1:
			Log.d("SurfaceUpdater", "Hardware surface");
			break;
		case 2:
			Log.d("SurfaceUpdater", "GPU surface");
			break;
		default:
			Log.d("SurfaceUpdater", "No hardware acceleration available");
		}
	}
	

	
	// -----------------------------------------------------
	// Privates
	// -----------------------------------------------------
	private Rect transRect(org.briviro.util.Rect r) {
		// Copies the four edges into an Android Rect; a null rect passes through as null, which is
		// what the attach and surfaceChanged paths send.
		return (r != null) ? new Rect(r.left, r.top, r.right, r.bottom) : null;
	}

	// -----------------------------------------------------
	// Overrides
	// -----------------------------------------------------
	@Override
	public View getSurfaceView() {
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The callback must be registered before surfaceCreated can be set, so a view that was
		// never attached never paints.
		surfaceHolder.addCallback(this);
		isAttached = true;
		// Paints only if the surface already exists; otherwise the surfaceChanged call that
		// follows surfaceCreated triggers the first paint.
		updateSurface(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// surfaceCreated is left as it is, but isAttached going false is enough to block
		// updateSurface.
		surfaceHolder.removeCallback(this);
		isAttached = false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		updateSurface(null);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;
	}

	// -----------------------------------------------------
	// Publics
	// -----------------------------------------------------
	@Override
	public void updateSurface(org.briviro.util.Rect rect) {
		// If either flag is false, the call does nothing and finishRepaint stays true.
		if (surfaceCreated && isAttached) {
			finishRepaint = false;
			// Locking on the holder serializes paints when updateSurface is called from more than
			// one thread.
			synchronized (surfaceHolder) {
				Canvas c = surfaceHolder.lockCanvas();
				// lockCanvas returns null when the surface is not ready; nothing is drawn then,
				// but finishRepaint is still set back to true.
				if (c != null) {
					// The canvas from lockCanvas may hold old frame content, so it is cleared
					// before onDraw paints over it.
					c.drawColor(Color.BLACK);
					VirtualDeviceManager.onDraw(c, transRect(rect));
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			finishRepaint = true;
		}
	}

	@Override
	public Bitmap getVirtualScreen() {
		// The field is static, so every BriviroView returns the same bitmap.
		return virtualScreen;
	}

	@Override
	public boolean isFinishRepaint() {
		return finishRepaint;
	}

	@Override
	public void onDestory() {
	}
}
