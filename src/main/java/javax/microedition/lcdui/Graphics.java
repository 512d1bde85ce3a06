/*
 * Draws MIDP shapes, images and text onto one Bitmap through an Android Canvas and a shared Paint,
 * whose style each drawing call sets before drawing. Every drawing call adds the translation (tx,
 * ty) itself instead of moving the Canvas. setClip resets the Canvas save stack to a single
 * clipped layer, so drawRegion can push its own matrix and pop it without losing the clip. The
 * constructor calls reset to get the starting state.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import javax.microedition.lcdui.game.Sprite;

/**
 * MIDP drawing on an android.graphics.Canvas over a Bitmap. Coordinates are translated by hand;
 * the clip is kept in target coordinates and set on the Canvas.
 */
public class Graphics {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

	final Bitmap target;
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private int tx, ty;
	/**
	 * Clip rectangle in target pixels with the translation already added; width and height are
	 * never negative.
	 */
	private int cx, cy, cw, ch;
	/**
	 * RGB without alpha; setColor gives the Paint full opacity.
	 */
	private int color;
	private Font font;

	Graphics(Bitmap target) {
		this.target = target;
		canvas = new Canvas(target);
		reset();
	}

	/** Back to the state a paint starts with: no translation, whole clip, black, default font. */
	void reset() {
		tx = ty = 0;
		setClipOver();
		setColor(0);
		font = Font.getDefaultFont();
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font f) {
		font = f == null ? Font.getDefaultFont() : f;
	}

	public void setClip(int x, int y, int w, int h) {
		cx = x + tx;
		cy = y + ty;
		cw = Math.max(w, 0);
		ch = Math.max(h, 0);
		// Drops any earlier clip back to the unclipped base layer, so a new clip replaces the old
		// one instead of intersecting it.
		canvas.restoreToCount(1);
		canvas.save();
		canvas.clipRect(cx, cy, cx + cw, cy + ch);
	}

	/** NON-STD: ends a clipped block; the clip is the whole target again. */
	public void setClipOver() {
		// Passing -tx and -ty cancels the translation that setClip adds, so the clip starts at
		// target pixel (0, 0).
		setClip(-tx, -ty, target.getWidth(), target.getHeight());
	}

	public int getClipWidth() {
		return cw;
	}

	public int getClipHeight() {
		return ch;
	}

	/** Left edge of a w-wide box anchored at x. */
	private static int ax(int x, int w, int anchor) {
		// HCENTER wins over RIGHT, and with neither set the box is left-aligned: x 50, w 10 and
		// HCENTER give 45.
		if ((anchor & HCENTER) != 0)
			return x - w / 2;
		if ((anchor & RIGHT) != 0)
			return x - w;
		return x;
	}

	/** Top edge of an h-high box anchored at y. */
	private static int ay(int y, int h, int anchor) {
		// VCENTER wins over BOTTOM, and with neither set the box is top-aligned.
		if ((anchor & VCENTER) != 0)
			return y - h / 2;
		if ((anchor & BOTTOM) != 0)
			return y - h;
		return y;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null)
			throw new NullPointerException();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(img.getBitmap(), ax(x, img.getWidth(), anchor) + tx, ay(y, img.getHeight(), anchor) + ty, paint);
	}

	public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (src == null)
			throw new NullPointerException();
		boolean mirror = transform == Sprite.TRANS_MIRROR || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_MIRROR_ROT180 || transform == Sprite.TRANS_MIRROR_ROT270;
		int rot;
		switch (transform) {
		case Sprite.TRANS_ROT90:
		case Sprite.TRANS_MIRROR_ROT90:
			rot = 90;
			break;
		case Sprite.TRANS_ROT180:
		case Sprite.TRANS_MIRROR_ROT180:
			rot = 180;
			break;
		case Sprite.TRANS_ROT270:
		case Sprite.TRANS_MIRROR_ROT270:
			rot = 270;
			break;
		default:
			rot = 0;
		}
		// Quarter turns swap the drawn width and height, and the anchor math must use the swapped
		// pair.
		boolean swap = rot == 90 || rot == 270;
		int dw = swap ? h : w, dh = swap ? w : h;
		Matrix m = new Matrix();
		// Moves the source region's corner to the origin before it is mirrored and rotated.
		m.postTranslate(-sx, -sy);
		if (mirror)
			m.postScale(-1, 1);
		m.postRotate(rot);
		RectF box = new RectF(0, 0, w, h);
		// Maps a bare w by h box through the same mirror and rotation to find where it lands: w
		// 16, h 8 and rotation 90 give left -8, top 0, right 0, bottom 16, so adding 8 brings it
		// back to x 0.
		Matrix probe = new Matrix();
		if (mirror)
			probe.postScale(-1, 1);
		probe.postRotate(rot);
		probe.mapRect(box);
		m.postTranslate(Math.round(-box.left) + ax(x, dw, anchor) + tx, Math.round(-box.top) + ay(y, dh, anchor) + ty);
		android.graphics.Rect r = new android.graphics.Rect(sx, sy, sx + w, sy + h);
		paint.setStyle(Paint.Style.FILL);
		// The save and restore undo only the matrix; the clip that setClip left below stays in
		// force.
		canvas.save();
		canvas.concat(m);
		// The region is drawn at its own position in the bitmap, and the matrix supplies the move
		// to the target.
		canvas.drawBitmap(src.getBitmap(), r, r, paint);
		canvas.restore();
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		if (w <= 0 || h <= 0)
			return;
		// Packs the scanlength-strided source rows into a tight w by h array for the Bitmap.
		int[] px = new int[w * h];
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int c = rgb[offset + j * scanlength + i];
				// Without processAlpha, every pixel is forced opaque.
				px[j * w + i] = processAlpha ? c : c | 0xFF000000;
			}
		Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(b, x + tx, y + ty, paint);
	}

	/** NON-STD: reads target pixels at (x, y), in translated coordinates, as Bitmap.getPixels does. */
	public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int w, int h) {
		target.getPixels(pixels, offset, scanlength, x + tx, y + ty, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		// Half-pixel offsets put the stroke on pixel centers instead of between pixels.
		canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
		// Also plots the end point, so the pixels at both ends are painted.
		canvas.drawPoint(x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0)
			return;
		paint.setStyle(Paint.Style.STROKE);
		// The outline spans w + 1 by h + 1 pixels: w 3 covers columns x through x + 3.
		canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, paint);
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w <= 0 || h <= 0)
			return;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// The angles are negated because Android sweeps clockwise, while MIDP angles run
		// counterclockwise.
		canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -startAngle, -arcAngle, true, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = new Path();
		p.moveTo(x1 + tx, y1 + ty);
		p.lineTo(x2 + tx, y2 + ty);
		p.lineTo(x3 + tx, y3 + ty);
		p.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(p, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		// Copies the font's Paint so that setting this color leaves the shared font unchanged.
		Paint fp = new Paint(font.paint);
		fp.setColor(0xFF000000 | color);
		int w = font.stringWidth(str);
		int left = ax(x, w, anchor);
		int base;
		// BASELINE uses y as given, and BOTTOM lifts the baseline by the descent. Any other
		// vertical anchor is treated as TOP: ascent 19 and y 10 give baseline 29.
		if ((anchor & BASELINE) != 0)
			base = y;
		else if ((anchor & BOTTOM) != 0)
			base = y - font.descent();
		else
			base = y + font.getBaselinePosition();
		canvas.drawText(str, left + tx, base + ty, fp);
	}
}
