/*
 * Adapts the DirectGraphics drawing calls onto a wrapped Graphics. Manipulation flags are turned
 * into Sprite transforms by transManipulation and passed to drawRegion, so drawImage and the int
 * drawPixels share one mapping. The short drawPixels converts each pixel into a reused int buffer
 * and hands it to the int version. fillPolygon fills a polygon by ear clipping, using
 * indexOfLeast, withinBounds, sameSide, trimEar and split. The triangle helpers set the colour,
 * draw, then restore the caller's colour, and getPixels reads through the wrapped Graphics and can
 * strip alpha.
 */
package org.briviro.plugin.device.util;

import android.util.Log;

import java.util.Arrays;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.briviro.core123.DeviceManager;

public final class AndroidDirectGraphics implements DirectGraphics {
	/**
	 * Int ARGB copy of the last short pixel array, kept between calls and reallocated only when
	 * the array length changes.
	 */
	private int[] cacheShortPixels;
	private Graphics graphics;

	public AndroidDirectGraphics(final Graphics g) {
		graphics = g;
	}

	/**
	 * Returns the index of the smallest value. On ties the first one wins, since only a strictly
	 * smaller value moves the index; for {5, 2, 7, 2} it returns 1. An empty array throws at the
	 * first read.
	 */
	static int indexOfLeast(final int[] array) {
		int index = 0;
		int val = array[index];
		for (int i = index + 1; i < array.length; i++) {
			if (array[i] < val) {
				index = i;
				val = array[i];
			}
		}

		return index;
	}

	/* Whether (x1, y1) and (x2, y2) lie on the same side of the line through (x3, y3) and (x4, y4). */
	private static boolean sameSide(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int x4, final int y4) {
		final long fx1 = (x1 - x3) * (y4 - y3) - (x4 - x3) * (y1 - y3);
		final long fx2 = (x2 - x3) * (y4 - y3) - (x4 - x3) * (y2 - y3);
		return fx1 * fx2 >= 0;

	}

	/**
	 * Cuts a polygon along the diagonal n1–n2 into two rings that both keep n1 and n2. The first
	 * runs from n1 forward to n2, wrapping past the end; the second runs from n2 forward back to
	 * n1. With 6 vertices, n1 = 4 and n2 = 1: length1 = 6 - 4 + 1 + 1 = 4 (indices 4, 5, 0, 1) and
	 * length2 = 6 - 4 + 2 = 4 (indices 1, 2, 3, 4).
	 */
	private static int[][][] split(final int[] xCoordinates, final int[] yCoordinates, final int n1, final int n2) {
		int length1;
		if (n2 < n1) {
			length1 = xCoordinates.length - n1 + n2 + 1;
		} else {
			length1 = n2 - n1 + 1;
		}
		// The two pieces share two vertices, hence the total vertex count plus two.
		final int length2 = xCoordinates.length - length1 + 2;
		final int[][] poly1 = new int[2][length1];
		final int[][] poly2 = new int[2][length2];
		for (int i = 0; i < length1; i++) {
			final int in = (i + n1) % xCoordinates.length;
			poly1[0][i] = xCoordinates[in];
			poly1[1][i] = yCoordinates[in];
		}
		for (int i = 0; i < length2; i++) {
			final int in = (i + n2) % xCoordinates.length;
			poly2[0][i] = xCoordinates[in];
			poly2[1][i] = yCoordinates[in];
		}
		return new int[][][] { poly1, poly2 };
	}

	/**
	 * Only the exact values listed are recognised, and ROTATE_90 and ROTATE_270 map to the opposite
	 * Sprite rotations; any other value draws untransformed.
	 */
	private int transManipulation(final int manipulation) {
		int ret;
		switch (manipulation) {
		case ROTATE_90:
			ret = Sprite.TRANS_ROT270;
			break;
		case ROTATE_180:
			ret = Sprite.TRANS_ROT180;
			break;
		case ROTATE_270:
			ret = Sprite.TRANS_ROT90;
			break;
		case FLIP_HORIZONTAL:
			ret = Sprite.TRANS_MIRROR;
			break;
		case FLIP_HORIZONTAL | ROTATE_90:
			ret = Sprite.TRANS_MIRROR_ROT90;
			break;
		case FLIP_HORIZONTAL | ROTATE_180:
			ret = Sprite.TRANS_MIRROR_ROT180;
			break;
		case FLIP_HORIZONTAL | ROTATE_270:
			ret = Sprite.TRANS_MIRROR_ROT270;
			break;
		case FLIP_VERTICAL:
			ret = Sprite.TRANS_MIRROR_ROT180;
			break;
		case FLIP_VERTICAL | ROTATE_90:
			ret = Sprite.TRANS_MIRROR_ROT270;
			break;
		case FLIP_VERTICAL | ROTATE_180:
			ret = Sprite.TRANS_MIRROR;
			break;
		case FLIP_VERTICAL | ROTATE_270:
			ret = Sprite.TRANS_MIRROR_ROT90;
			break;
		// Flipping both axes equals a half turn; both flips combined with a rotation fall through
		// to the default.
		case FLIP_HORIZONTAL | FLIP_VERTICAL:
			ret = Sprite.TRANS_ROT180;
			break;

		default:
			ret = Sprite.TRANS_NONE;
			break;
		}
		return ret;
	}

	/**
	 * Returns a copy of the polygon without vertex n, one element shorter, with the remaining
	 * vertices kept in order.
	 */
	private static int[][] trimEar(final int[] xCoordinates, final int[] yCoordinates, final int n) {
		final int[] p0x = new int[xCoordinates.length - 1];
		final int[] p0y = new int[yCoordinates.length - 1];
		final int[][] p0 = { p0x, p0y };

		int cur = 0;
		for (int i = 0; i < xCoordinates.length; i++) {
			if (i != n) {
				p0x[cur] = xCoordinates[i];
				p0y[cur] = yCoordinates[i];
				cur++;
			}
		}

		return p0;
	}

	private static boolean withinBounds(final int x, final int y, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		boolean within = false;

		final int minX = Math.min(x1, Math.min(x2, x3));
		final int maxX = Math.max(x1, Math.max(x2, x3));
		final int minY = Math.min(y1, Math.min(y2, y3));
		final int maxY = Math.max(y1, Math.max(y2, y3));

		// The cheap bounding-box test rejects most points first. Each sameSide call then checks
		// that the point and one vertex lie on the same side of the opposite edge. All three
		// holding means the point is inside, and points on an edge count as inside.
		if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
			final boolean side1 = sameSide(x, y, x1, y1, x2, y2, x3, y3);
			final boolean side2 = sameSide(x, y, x2, y2, x1, y1, x3, y3);
			final boolean side3 = sameSide(x, y, x3, y3, x1, y1, x2, y2);
			within = side1 && side2 && side3;
		}

		return within;
	}

	public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
		// The whole image is drawn as one region, so the anchor and the transform are both handled
		// by drawRegion.
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transManipulation(manipulation), x, y, anchor);
	}

	public void drawPixels(final byte[] pixels, final byte[] transparencyMask, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation, final int format) {
		Log.d("DirectGraphics", "drawPixels byte[]");
	}

	public void drawPixels(final int[] pixels, final boolean transparency, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation, final int format) {
		// The format argument is not read; the pixels are taken as ARGB ints, as drawRGB expects.
		final int transform = transManipulation(manipulation);
		if (transform == Sprite.TRANS_NONE) {
			graphics.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
			return;
		}
		// A manipulated block goes through a transparent image, drawn as drawImage draws.
		final Image img = Image.createImage(width, height);
		// Clearing to 0 leaves the image fully transparent wherever the source pixels are
		// transparent, so those areas stay see-through after the transform.
		img.getBitmap().eraseColor(0);
		img.getGraphics().drawRGB(pixels, offset, scanlength, 0, 0, width, height, transparency);
		graphics.drawRegion(img, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawPixels(final short[] pixels, final boolean transparency, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation, final int format) {
		if (pixels == null) {
			throw new NullPointerException("drawPixels short");
		}
		// Only the total array size is checked, not offset plus the scanned area.
		if (offset < 0 || pixels.length < width * height) {
			throw new ArrayIndexOutOfBoundsException("drawPixels short");
		}

		boolean hasAlpha;
		switch (format) {
		case TYPE_USHORT_444_RGB:
		case TYPE_USHORT_555_RGB:
		case TYPE_USHORT_565_RGB:
			hasAlpha = false;
			break;
		case TYPE_USHORT_1555_ARGB:
		case TYPE_USHORT_4444_ARGB:
			hasAlpha = true;
			break;
		default:
			throw new IllegalArgumentException("Unknown short pixel format in drawPixels.");
		}

		if (cacheShortPixels == null || cacheShortPixels.length != pixels.length) {
			cacheShortPixels = new int[pixels.length];
		}

		for (int i = 0; i < pixels.length; i++) {
			switch (format) {
			case TYPE_USHORT_444_RGB:
				// Each channel is moved into the top bits of its 8-bit byte with the low bits left
				// zero; the 444 pixel 0x0F00 gives 0xF00000, full red.
				cacheShortPixels[i] = (pixels[i] & 0xf00) << 12 & 0xff0000 | ((pixels[i] & 0xf0) << 8) & 0xff00 | ((pixels[i] & 0xf) << 4) & 0xff;
				break;
			case TYPE_USHORT_555_RGB:
				cacheShortPixels[i] = (pixels[i] & 0x7c00) << 9 & 0xff0000 | ((pixels[i] & 0x3e0) << 6) & 0xff00 | ((pixels[i] & 0x1f) << 3) & 0xff;
				break;
			case TYPE_USHORT_565_RGB:
				// 565 keeps 5, 6 and 5 bits: 0xF800 becomes 0xF80000, so a full 5-bit channel tops
				// out at 0xF8 rather than 0xFF.
				cacheShortPixels[i] = (pixels[i] & 0xf800) << 8 & 0xff0000 | ((pixels[i] & 0x7e0) << 5) & 0xff00 | ((pixels[i] & 0x1f) << 3) & 0xff;
				break;
			case TYPE_USHORT_1555_ARGB:
				// A set top bit gives alpha 0xFF; a clear bit gives alpha 0.
				cacheShortPixels[i] = ((pixels[i] & 0x8000) != 0 ? 0xff000000 : 0) | (pixels[i] & 0x7c00) << 9 & 0xff0000 | ((pixels[i] & 0x3e0) << 6) & 0xff00
						| ((pixels[i] & 0x1f) << 3) & 0xff;
				break;
			case TYPE_USHORT_4444_ARGB:
				// The 4-bit alpha goes into the top byte the same way, so 0xF000 gives alpha 0xF0.
				cacheShortPixels[i] = (pixels[i] & 0xf000) << 16 & 0xff000000 | (pixels[i] & 0xf00) << 12 & 0xff0000 | ((pixels[i] & 0xf0) << 8) & 0xff00
						| ((pixels[i] & 0xf) << 4) & 0xff;
				break;
			default:
				throw new IllegalArgumentException("Unknown short pixel format in drawPixels.");
			}
		}

		// A scanlength shorter than width is raised to width so that rows never overlap.
		final int s = scanlength < width ? width : scanlength;
		// (x, y) is the top-left corner; the manipulation is applied as for int pixels. Formats
		// without alpha are drawn opaque.
		drawPixels(cacheShortPixels, hasAlpha, offset, s, x, y, width, height, manipulation, TYPE_INT_8888_ARGB);
	}

	public void drawPolygon(final int[] xCoordinates, final int xOffset, final int[] yCoordinates, final int yOffset, final int nPoints, final int ARGBColor) {
		if (xCoordinates == null || yCoordinates == null) {
			throw new NullPointerException("drawPolygon");
		}
		// a and b are the last valid indices. Each edge reads index i + offset + 1, so i + offset
		// must stay below them.
		final int a = xCoordinates.length - 1;
		final int b = yCoordinates.length - 1;
		graphics.setColor(ARGBColor);
		for (int i = 0; i < nPoints - 1; i++) {
			if (i + xOffset >= a || i + yOffset >= b) {
				throw new ArrayIndexOutOfBoundsException("drawPolygon");
			}
			graphics.drawLine(xCoordinates[i + xOffset], yCoordinates[i + yOffset], xCoordinates[i + xOffset + 1], yCoordinates[i + yOffset + 1]);
		}

		// The closing edge joins the last point back to the first. Unlike in drawTriangle, the
		// colour set above stays set after return.
		graphics.drawLine(xCoordinates[xOffset + nPoints - 1], yCoordinates[yOffset + nPoints - 1], xCoordinates[xOffset], yCoordinates[yOffset]);
	}

	public void drawTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int ARGBColor) {
		final int callerColor = graphics.getColor();
		graphics.setColor(ARGBColor);
		graphics.drawLine(x1, y1, x2, y2);
		graphics.drawLine(x2, y2, x3, y3);
		graphics.drawLine(x3, y3, x1, y1);
		// As fillTriangle, the caller's colour comes back.
		graphics.setColor(callerColor);
	}

	/**
	 * Ear clipping. The leftmost vertex l, with its neighbours p and r, forms a convex corner. If
	 * no other vertex lies in triangle p-l-r, that triangle is filled and l is removed; otherwise
	 * the polygon is split. Only the nPoints vertices from the offsets are used.
	 */
	public void fillPolygon(int[] xCoordinates, final int xOffset, int[] yCoordinates, final int yOffset, final int nPoints, final int ARGBColor) {
		// Only the nPoints vertices in use are copied, so later trimming and splitting work from
		// index 0 and never touch the caller's arrays.
		xCoordinates = Arrays.copyOfRange(xCoordinates, xOffset, xOffset + nPoints);
		yCoordinates = Arrays.copyOfRange(yCoordinates, yOffset, yOffset + nPoints);
		// For a square (0,0), (10,0), (10,10), (0,10): l = 0, r = 1, p = 3, and (10,10) lies
		// outside that ear. One triangle is filled and 4 vertices drop to 3; the next pass fills
		// the rest and drops to 2.
		while (true) {
			// Fewer than three vertices enclose no area, which ends both the loop and each
			// recursive call.
			if (xCoordinates.length <= 2) {
				return;
			}

			// The leftmost vertex is a convex corner, so triangle p-l-r lies inside the polygon
			// unless another vertex falls within it.
			final int l = indexOfLeast(xCoordinates);

			final int r = (l + 1) % xCoordinates.length;

			final int p = (l > 0) ? (l - 1) : (xCoordinates.length - 1);

			int mi = -1;
			boolean intersects = false;

			// A triangle has no other vertices to test, so it is filled at once and trimmed to two
			// points, ending the loop.
			if (xCoordinates.length > 3) {

				for (int i = 0; i < xCoordinates.length; i++) {
					if (i != l && i != r && i != p && withinBounds(xCoordinates[i], yCoordinates[i], xCoordinates[l], yCoordinates[l], xCoordinates[r], yCoordinates[r], xCoordinates[p], yCoordinates[p])) {
						// Of the vertices inside the ear, the leftmost is kept; the diagonal from
						// l to it is used for the split.
						if (!intersects || xCoordinates[i] < xCoordinates[mi]) {
							intersects = true;
							mi = i;
						}
					}
				}
			}

			if (!intersects) {

				graphics.setColor(ARGBColor);
				graphics.fillTriangle(xCoordinates[l], yCoordinates[l], xCoordinates[r], yCoordinates[r], xCoordinates[p], yCoordinates[p]);

				final int[][] p0 = trimEar(xCoordinates, yCoordinates, l);

				xCoordinates = p0[0];
				yCoordinates = p0[1];

			} else {
				// Each half is filled by its own recursive call, after which this call ends.
				final int[][][] polys = split(xCoordinates, yCoordinates, l, mi);
				final int[][] poly1 = polys[0];
				final int[][] poly2 = polys[1];
				fillPolygon(poly1[0], 0, poly1[1], 0, poly1[0].length, ARGBColor);
				fillPolygon(poly2[0], 0, poly2[1], 0, poly2[0].length, ARGBColor);
				return;
			}
		}
	}

	public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int ARGBColor) {
		final int callerColor = graphics.getColor();
		graphics.setColor(ARGBColor);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		graphics.setColor(callerColor);
	}

	public int getAlphaComponent() {
		// Reports the device's alpha levels rather than a value kept here.
		return DeviceManager.device.numAlphaLevels();
	}

	public int getNativePixelFormat() {
		// This is the same ARGB format that the short drawPixels converts into.
		return TYPE_INT_8888_ARGB;
	}

	public void getPixels(final byte[] pixels, final byte[] transparencyMask, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
		Log.d("DirectGraphics", "getPixels byte[]");
	}

	public void getPixels(final int[] pixels, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
		if (pixels == null) {
			throw new NullPointerException("array_int getPixels");
		}
		if (offset < 0 || pixels.length < width * height) {
			throw new ArrayIndexOutOfBoundsException("array_int getPixels");
		}
		// Only 888 and 8888 are accepted; 888 clears the alpha byte of the pixels read.
		switch (format) {
		case TYPE_INT_888_RGB: {
			graphics.getPixels(pixels, offset, scanlength, x, y, width, height);
			// The alpha is cleared with scanlength as the row stride, matching the layout that
			// getPixels filled.
			for (int x_ = 0; x_ < width; x_++) {
				for (int y_ = 0; y_ < height; y_++) {
					pixels[offset + x_ + y_ * scanlength] = pixels[offset + x_ + y_ * scanlength] & 0xFFFFFF;
				}
			}
			break;
		}
		case TYPE_INT_8888_ARGB:
			graphics.getPixels(pixels, offset, scanlength, x, y, width, height);
			break;
		default:
			throw new IllegalArgumentException("array_int getPixels");
		}
	}

	public void getPixels(final short[] pixels, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
		Log.d("DirectGraphics", "getPixels short[]");
	}

	public void setARGBColor(final int argbColor) {
		graphics.setColor(argbColor);
	}
}
