/*
 * onCreate must run first. It builds the screen Bitmap, publishes it as BriviroView.virtualScreen
 * for drawing code such as DefaultVirtualDevice, and makes the view that getSurfaceUpdater and
 * onDestroy use. Resource reads go to the activity's assets and return null when a file is
 * missing.
 */
package org.briviro.plugin.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.core123.BriviroView;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.plugin.Device;
import org.briviro.util.SurfaceUpdater;

/**
 * The MIDP phone: its screen size and alpha levels come from the raw "device" properties
 * (screen.width, screen.height, alpha.levels). It makes the one BriviroView and the screen Bitmap
 * and reads JAR-root paths from the assets.
 */
public class MIDPDevice implements Device {
	public static final String LOG_TAG = "MIDPDevice";
	public static boolean is_pb;

	private Activity activity;
	private BriviroView view;
	private int alphaLevels;

	@Override
	public void onCreate(Properties p) {
		// Missing keys fall back to 480, 320 and 256; values that are not integers throw
		// NumberFormatException.
		int w = Integer.parseInt(p.getProperty("screen.width", "480").trim());
		int h = Integer.parseInt(p.getProperty("screen.height", "320").trim());
		alphaLevels = Integer.parseInt(p.getProperty("alpha.levels", "256").trim());
		activity = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity();
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The screen starts opaque black.
		screen.eraseColor(0xFF000000);
		BriviroView.virtualScreen = screen;
		view = new BriviroView(activity);
		Log.i(LOG_TAG, "Screen " + w + "x" + h + " created.");
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		// Asset paths have no leading slash, so /logo/we.png is read as logo/we.png.
		String path = name.startsWith("/") ? name.substring(1) : name;
		try {
			return activity.getAssets().open(path);
		} catch (IOException e) {
			Log.w(LOG_TAG, "No resource " + name);
			// Returning null lets Image.createImage fall back to the class path.
			return null;
		}
	}

	@Override
	public SurfaceUpdater getSurfaceUpdater() {
		return view;
	}

	@Override
	public int numAlphaLevels() {
		return alphaLevels;
	}

	@Override
	public void onGC() {
		System.gc();
	}

	@Override
	public void onDestroy() {
		view.onDestory();
	}
}
