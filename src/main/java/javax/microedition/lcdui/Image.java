/*
 * Wraps a Bitmap as a MIDP image. Decoded images are immutable, while blank images made by size
 * are mutable and hand out Graphics objects that draw straight onto the shared Bitmap. Lookup by
 * name tries the device first and the class path second.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.core123.DeviceManager;

/**
 * MIDP image on an Android Bitmap; only mutable images give a Graphics.
 */
public class Image {
	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** Loads a JAR-root path ("/logo/we.png") from the device's resources, else the class path. */
	public static Image createImage(String name) throws IOException {
		// DeviceManager.device may be null, and then only the class path is tried.
		InputStream in = DeviceManager.device != null ? DeviceManager.device.getResourceAsStream(name) : null;
		if (in == null)
			in = Image.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("No image " + name);
		try {
			return createImage(in);
		} finally {
			// Closes the stream opened here even when decoding fails.
			in.close();
		}
	}

	public static Image createImage(InputStream in) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A null result means the data could not be decoded.
		Bitmap b = BitmapFactory.decodeStream(in, null, o);
		if (b == null)
			throw new IOException("Bad image data");
		return new Image(b, false);
	}

	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// New blank images start opaque white.
		b.eraseColor(0xFFFFFFFF);
		return new Image(b, true);
	}

	public Graphics getGraphics() {
		if (!mutable)
			throw new IllegalStateException("Image is immutable");
		// Each call gives a new Graphics in its starting state over the same Bitmap.
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** NON-STD: the Bitmap behind this image. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
