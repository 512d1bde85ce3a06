/*
 * Turns configuration text into Android resources: names become bitmaps decoded from the running
 * activity's drawables, comma-separated names become bitmap arrays, and "x,y,dx,dy" strings become
 * rectangles. Names resolve to ids by reflecting on the R.drawable and R.raw constants, and
 * failures surface as IOException.
 */
package org.briviro.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;

import org.briviro.core123.JavaApplicationManager;
import org.briviro.test.R;

public final class ResourceUtils {
	public static Bitmap loadSingleBitmap(String bitmapStr) throws IOException {
		if (null == bitmapStr)
			throw new IOException("Bitmap string couldn't be null.");

		Resources res = JavaApplicationManager.getInstance()
				.getAndroidActivityProxy().getActivity().getResources();
		Bitmap bitmap = null;
		try {
			// The name is trimmed before lookup; an unknown name fails in getImageId, and that
			// IOException is caught and rewrapped here with the bitmap string.
			bitmap = BitmapFactory.decodeResource(res,
					getImageId(bitmapStr.trim()));
		} catch (Exception e) {
			throw new IOException("Fail to load bitmap " + bitmapStr + ":"
					+ e.toString());
		}

		return bitmap;
	}

	public static Bitmap[] loadMultiBitmaps(String bitmapStr)
			throws IOException {
		if (null == bitmapStr)
			throw new IOException("Bitmap string couldn't be null.");

		Bitmap bitmap[] = null;
		// split drops trailing empty items, so "a,b," gives two bitmaps; an empty string gives one
		// empty item, which then fails lookup.
		String[] strArray = bitmapStr.split(",");
		if (strArray.length > 0) {
			bitmap = new Bitmap[strArray.length];
			for (int i = 0; i < strArray.length; i++)
				bitmap[i] = loadSingleBitmap(strArray[i].trim());
		}

		return bitmap;
	}

	public static Rect tranStringToRect(String region)
			throws IllegalArgumentException {
		if (null == region)
			throw new IllegalArgumentException("Rect string couldn't be null.");

		String[] strArray = region.split(",");
		if (4 != strArray.length)
			throw new IllegalArgumentException("Invalid rect string:" + region);

		int x = Integer.parseInt(strArray[0].trim());
		int y = Integer.parseInt(strArray[1].trim());
		int dx = Integer.parseInt(strArray[2].trim());
		int dy = Integer.parseInt(strArray[3].trim());

		// The third and fourth values are width and height: "10,20,30,40" gives left 10, top 20,
		// right 40 and bottom 60.
		return new Rect(x, y, x + dx, y + dy);
	}

	private static int getImageId(String imageName) throws IOException {
		int resId = -1;
		try {
			// The name must match a public R.drawable constant exactly, including case.
			java.lang.reflect.Field f = R.drawable.class
					.getField(imageName);
			resId = f.getInt(null);
		} catch (Exception e) {
			throw new IOException("Fail to get resource id:" + imageName);
		}

		return resId;
	}

	public static int getRawId(String rawName) throws IOException {
		int resId = -1;
		try {
			java.lang.reflect.Field f = R.raw.class
					.getField(rawName);
			resId = f.getInt(null);
		} catch (Exception e) {
			throw new IOException("Fail to get raw id:" + rawName);
		}

		return resId;
	}
}
