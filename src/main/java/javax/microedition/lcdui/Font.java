package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP Font backed by an anti-aliased android.graphics.Paint. Sizes are pixel heights on the
 * 240x320 virtual screen: SMALL 12, MEDIUM 16, LARGE 20. The MIDP style bits BOLD (1) and
 * ITALIC (2) equal the Typeface style values; UNDERLINED (4) underlines; face 32 is monospace.
 */
public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static Font defaultFont;

	/** Template paint; Graphics copies it and sets its own color. */
	final Paint paint;
	/** Font metrics relative to the baseline (ascent is negative). */
	final int ascent, descent;

	private Font(int face, int style, int size) {
		int px;
		switch (size) {
		case SIZE_SMALL:
			px = 12;
			break;
		case SIZE_MEDIUM:
			px = 16;
			break;
		case SIZE_LARGE:
			px = 20;
			break;
		default:
			throw new IllegalArgumentException("font size " + size);
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT, style & 3));
		paint.setUnderlineText((style & 4) != 0);
		paint.setTextSize(px);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		ascent = fm.ascent;
		descent = fm.descent;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static synchronized Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}

	public int getHeight() {
		return descent - ascent;
	}
}
