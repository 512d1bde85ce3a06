// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics: the methods AndroidDirectGraphics implements.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int TYPE_INT_8888_ARGB = 8888;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	int getAlphaComponent();

	int getNativePixelFormat();

	void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int format);

	void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void setARGBColor(int argbColor);
}
