/*
 * Checks the drawing rules the game and its helpers depend on, using mutable images under native
 * graphics. It covers drawRegion's eight transforms with anchoring of the transformed box, image
 * and text anchors, and clipping in translated coordinates. It also covers font metrics,
 * AndroidDirectGraphics drawing and pixel formats, and DraggedImage wrapping past its last image.
 * Every test draws onto a fresh mutable image, which MIDP creates white, and reads pixels back
 * through px, which drops alpha.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.game.Sprite;

import org.briviro.core123.DraggedImage;
import org.briviro.plugin.device.util.AndroidDirectGraphics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.MidpRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The drawing rules the game, AndroidDirectGraphics and DraggedImage rest on, on mutable images. */
@RunWith(MidpRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private static int px(Image img, int x, int y) {
		return img.getBitmap().getPixel(x, y) & 0xFFFFFF;
	}

	/** Rows of img that hold a pixel other than white. */
	private static int[] inkRows(Image img) {
		int top = -1, bottom = -1;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (px(img, x, y) != 0xFFFFFF) {
					if (top < 0)
						top = y;
					bottom = y;
				}
		return new int[] { top, bottom };
	}

	@Test
	public void drawRegionAppliesEachTransformAndAnchorsTheTransformedBox() {
		// 2x3 source, every pixel its own colour
		int[] src = new int[6];
		for (int i = 0; i < 6; i++)
			src[i] = 0xFF000000 | (i + 1) * 0x202020;
		Image s = Image.createImage(2, 3);
		s.getGraphics().drawRGB(src, 0, 2, 0, 0, 2, 3, false);
		int w = 2, h = 3;
		for (int t = 0; t < 8; t++) {
			Image d = Image.createImage(10, 10);
			Graphics g = d.getGraphics();
			// RIGHT|BOTTOM at (8,8) puts the transformed box at x 8-dw to 7 and y 8-dh to 7. The
			// 2x3 source gives x 6-7, y 5-7; the four swapping transforms give 3x2, at x 5-7, y
			// 6-7.
			g.drawRegion(s, 0, 0, w, h, t, 8, 8, Graphics.RIGHT | Graphics.BOTTOM);
			boolean swap = t == Sprite.TRANS_ROT90 || t == Sprite.TRANS_ROT270 || t == Sprite.TRANS_MIRROR_ROT90 || t == Sprite.TRANS_MIRROR_ROT270;
			int dw = swap ? h : w, dh = swap ? w : h;
			// Each case gives the source pixel that lands at (x,y) of the transformed box; for
			// TRANS_ROT90, (0,0) takes source (0,2), index 4.
			for (int y = 0; y < dh; y++)
				for (int x = 0; x < dw; x++) {
					int sx, sy;
					switch (t) {
					case Sprite.TRANS_MIRROR: sx = w - 1 - x; sy = y; break;
					case Sprite.TRANS_ROT180: sx = w - 1 - x; sy = h - 1 - y; break;
					case Sprite.TRANS_MIRROR_ROT180: sx = x; sy = h - 1 - y; break;
					case Sprite.TRANS_ROT90: sx = y; sy = h - 1 - x; break;
					case Sprite.TRANS_ROT270: sx = w - 1 - y; sy = x; break;
					case Sprite.TRANS_MIRROR_ROT90: sx = w - 1 - y; sy = h - 1 - x; break;
					case Sprite.TRANS_MIRROR_ROT270: sx = y; sy = x; break;
					default: sx = x; sy = y;
					}
					assertEquals("transform " + t + " at " + x + "," + y, src[sy * w + sx] & 0xFFFFFF, px(d, 8 - dw + x, 8 - dh + y));
				}
			// (8,8) is just past the anchor corner and must stay white.
			assertEquals("nothing outside the box, transform " + t, 0xFFFFFF, px(d, 8, 8));
		}
	}

	@Test
	public void anchorsPlaceImagesAndText() {
		Image dot = Image.createImage(4, 2);
		Graphics dg = dot.getGraphics();
		dg.setColor(0xFF0000FF); // alpha is ignored
		dg.fillRect(0, 0, 4, 2);
		Image d = Image.createImage(20, 20);
		Graphics g = d.getGraphics();
		// A 4x2 image centred on (10,10) covers x 8-11, y 9-10, so x 7 and 12 stay white.
		g.drawImage(dot, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(0x0000FF, px(d, 8, 9));
		assertEquals(0xFFFFFF, px(d, 7, 9));
		assertEquals(0xFFFFFF, px(d, 12, 9));
		// Bottom-right at (20,20) covers x 16-19, y 18-19.
		g.drawImage(dot, 20, 20, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(0x0000FF, px(d, 19, 19));
		assertEquals(0xFFFFFF, px(d, 15, 19));
		g.drawImage(dot, 0, 0, 0); // 0 is TOP|LEFT
		assertEquals(0x0000FF, px(d, 0, 0));

		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Image t = Image.createImage(40, 60);
		Graphics tg = t.getGraphics();
		tg.setFont(f);
		tg.drawString("H", 0, 10, Graphics.TOP | Graphics.LEFT);
		int[] rows = inkRows(t);
		// TOP puts the text line's top at y 10, so ink lies within one font height below it.
		assertTrue("TOP: ink starts at or below y", rows[0] >= 10 && rows[1] < 10 + f.getHeight());
		t = Image.createImage(40, 60);
		tg = t.getGraphics();
		tg.setFont(f);
		tg.drawString("H", 0, 40, Graphics.BASELINE | Graphics.LEFT);
		rows = inkRows(t);
		// With BASELINE at y 40, the lowest ink row of 'H' must fall between 38 and 40.
		assertTrue("BASELINE: 'H' sits on y", rows[1] <= 40 && rows[1] >= 38);
	}

	@Test
	public void clipIsInTranslatedCoordinatesAndSetClipOverResetsIt() {
		Image d = Image.createImage(20, 20);
		Graphics g = d.getGraphics();
		// The clip is given after translate(5,5), so it covers image pixels 5 to 9, and the fill
		// from -5 reaches only that square.
		g.translate(5, 5);
		g.setClip(0, 0, 5, 5);
		assertEquals(5, g.getClipWidth());
		g.setColor(0x00FF00);
		g.fillRect(-5, -5, 20, 20);
		assertEquals(0x00FF00, px(d, 5, 5));
		assertEquals(0x00FF00, px(d, 9, 9));
		assertEquals(0xFFFFFF, px(d, 10, 10));
		assertEquals(0xFFFFFF, px(d, 4, 4));
		g.setClip(2, 2, 50, 50); // replaces, not intersects
		assertEquals(50, g.getClipWidth());
		// setClipOver returns the clip to the whole 20x20 image, so the next fill reaches (0,0).
		g.setClipOver();
		assertEquals(20, g.getClipWidth());
		g.fillRect(-5, -5, 20, 20);
		assertEquals(0x00FF00, px(d, 0, 0));
	}

	@Test
	public void fontMetricsFollowSizeAndText() {
		Font s = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font m = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font l = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		assertTrue(s.getHeight() >= 16 && s.getHeight() < m.getHeight() && m.getHeight() < l.getHeight());
		assertTrue(s.stringWidth("Battle") < l.stringWidth("Battle"));
		assertTrue(m.stringWidth("ab") > m.stringWidth("a"));
		// charsWidth over offset 1, length 2 of xaby measures ab.
		assertEquals(m.stringWidth("ab"), m.charsWidth("xaby".toCharArray(), 1, 2));
	}

	@Test
	public void directGraphicsDrawsOntoAnImage() {
		Image d = Image.createImage(20, 20);
		Graphics g = d.getGraphics();
		g.setColor(0x123456);
		AndroidDirectGraphics dg = new AndroidDirectGraphics(g);
		// The triangle's own ARGB colour paints red, while g's colour of 0x123456 is back
		// afterwards.
		dg.fillTriangle(0, 0, 19, 0, 0, 19, 0xFFFF0000);
		assertEquals(0xFF0000, px(d, 2, 2));
		assertEquals(0xFFFFFF, px(d, 18, 18));
		assertEquals("the caller's colour comes back", 0x123456, g.getColor());
		dg.fillPolygon(new int[] { 10, 19, 19, 10 }, 0, new int[] { 10, 10, 19, 19 }, 0, 4, 0xFF00FF00);
		assertEquals(0x00FF00, px(d, 15, 15));
		dg.drawPixels(new int[] { 0xFF0000FF, 0xFF0000FF }, false, 0, 2, 0, 19, 2, 1, 0, DirectGraphics.TYPE_INT_8888_ARGB);
		assertEquals(0x0000FF, px(d, 1, 19));
		Image src = Image.createImage(2, 1);
		Graphics sg = src.getGraphics();
		sg.setColor(0x000000);
		sg.fillRect(0, 0, 1, 1); // black left, white right
		dg.drawImage(src, 0, 5, 0, DirectGraphics.FLIP_HORIZONTAL); // mirrored: white left, black right
		assertEquals(0xFFFFFF, px(d, 0, 5));
		assertEquals(0x000000, px(d, 1, 5));
	}

	@Test
	public void directGraphicsTakesEachArgument() {
		Image d = Image.createImage(20, 20);
		Graphics g = d.getGraphics();
		g.setColor(0x123456);
		AndroidDirectGraphics dg = new AndroidDirectGraphics(g);
		// 0xFC00 in 1555 is alpha bit 1 and red 11111; five red bits scaled to eight give 0xF8.
		dg.drawPixels(new short[] { (short) 0xFC00 }, true, 0, 1, 0, 0, 1, 1, 0, DirectGraphics.TYPE_USHORT_1555_ARGB);
		assertEquals("alpha bit set: opaque", 0xF80000, px(d, 0, 0));
		// In 565, 0xF800 is full red and 0x001F full blue, each 0xF8 after scaling; ROTATE_90
		// turns the 2x1 row into a 1x2 column at (5,5).
		dg.drawPixels(new short[] { (short) 0xF800, 0x001F }, false, 0, 2, 5, 5, 2, 1, DirectGraphics.ROTATE_90, DirectGraphics.TYPE_USHORT_565_RGB);
		assertEquals("turned a quarter left: blue on top", 0x0000F8, px(d, 5, 5));
		assertEquals(0xF80000, px(d, 5, 6));
		dg.drawTriangle(10, 0, 19, 0, 19, 9, 0xFF00FF00);
		assertEquals(0x00FF00, px(d, 15, 0));
		// From offset 1, the three points are (2,10), (8,10) and (8,18); the closing edge back to
		// (2,10) has its midpoint at (5,14).
		dg.drawPolygon(new int[] { 0, 2, 8, 8 }, 1, new int[] { 19, 10, 10, 18 }, 1, 3, 0xFF0000FF);
		assertEquals("closing edge", 0x0000FF, px(d, 5, 14));
		// From offset 1, the four points form the square 10 to 19; (6,8) would be inside only if
		// the vertex (0,0) at index 0 were used.
		dg.fillPolygon(new int[] { 0, 10, 19, 19, 10 }, 1, new int[] { 0, 10, 10, 19, 19 }, 1, 4, 0xFFFF0000);
		assertEquals(0xFF0000, px(d, 15, 15));
		assertEquals("no vertex before the offset", 0xFFFFFF, px(d, 6, 8));
		int[] got = new int[3];
		// With offset 1 and scan length 2, the single pixel lands in got[1]; 888 returns no alpha,
		// while 8888 returns it as 0xFF.
		dg.getPixels(got, 1, 2, 5, 5, 1, 1, DirectGraphics.TYPE_INT_888_RGB);
		assertEquals(0x0000F8, got[1]);
		dg.getPixels(got, 1, 2, 15, 15, 1, 1, DirectGraphics.TYPE_INT_8888_ARGB);
		assertEquals(0xFFFF0000, got[1]);
	}

	@Test
	public void draggedStripWrapsPastTheLastImage() {
		Image[] imgs = new Image[6];
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = Image.createImage(20, 10);
			Graphics ig = imgs[i].getGraphics();
			ig.setColor(i == 0 ? 0x00FF00 : 0xFF0000);
			ig.fillRect(0, 0, 20, 10);
		}
		// five slots round the last image: the fourth and fifth wrap to images 0 and 1
		for (boolean landscape : new boolean[] { true, false }) {
			Image d = Image.createImage(480, 320);
			// The extra boolean is this loop's landscape flag. Image 0, the only green one, must
			// appear at its wrapped slot: (255,95) in landscape and (240,110) otherwise.
			new DraggedImage(imgs, 240, 100, 0, 5, 5, true, false, landscape).drawFullDragged(d.getGraphics());
			assertEquals(0x00FF00, landscape ? px(d, 255, 95) : px(d, 240, 110));
		}
	}
}
