/*
 * Turns a MIDP face, style and size code into an anti-aliased Android Paint and keeps that font's
 * ascent and descent, from which height and baseline are derived. getFont checks the codes and
 * builds a new Font on every call, while getDefaultFont builds one shared medium plain font on
 * first use. Graphics copies the Paint and uses these metrics to place text.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP font on Android text metrics: small 16px, medium 20px, large 24px on the 480x320 screen.
 */
public final class Font {
	public static final int FACE_SYSTEM = 0, FACE_MONOSPACE = 32, FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0, STYLE_BOLD = 1, STYLE_ITALIC = 2, STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16;

	private static Font defaultFont;
	/**
	 * Graphics copies this Paint before setting a color, so the font's own Paint keeps its
	 * settings.
	 */
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int ascent, descent;

	private Font(int face, int style, int size) {
		// Only monospace picks another typeface; system and proportional both use the default one.
		Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT;
		int ts = Typeface.NORMAL;
		if ((style & STYLE_BOLD) != 0)
			ts |= Typeface.BOLD;
		if ((style & STYLE_ITALIC) != 0)
			ts |= Typeface.ITALIC;
		paint.setTypeface(Typeface.create(base, ts));
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Android gives ascent as a negative offset above the baseline, so it is negated: ascent
		// -19 and descent 5 give height 24 and baseline 19.
		ascent = -fm.ascent;
		descent = fm.descent;
	}

	public static Font getFont(int face, int style, int size) {
		if ((face & ~(FACE_MONOSPACE | FACE_PROPORTIONAL)) != 0 || (style & ~(STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) != 0 || (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE))
			throw new IllegalArgumentException("Bad font");
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null)
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		return defaultFont;
	}

	public int getHeight() {
		return ascent + descent;
	}

	public int getBaselinePosition() {
		return ascent;
	}

	int descent() {
		return descent;
	}

	public int stringWidth(String str) {
		// Rounds fractional widths up, so a measured 37.2 pixels reports 38.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return (int) Math.ceil(paint.measureText(ch, offset, length));
	}
}
