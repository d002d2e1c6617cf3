package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP Graphics drawing on an android.graphics.Canvas (the virtual screen or a mutable Image).
 * The translation is applied to every coordinate here; the clip is kept in canvas coordinates and
 * set with save/restore so that each setClip replaces the previous one.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	/**
	 * Per MIDP transform (Sprite.TRANS_NONE..TRANS_MIRROR_ROT90): a, b, d, e of the mapping from
	 * region-local (u, v) to destination (X, Y): X = a*u + b*v (+w or +h when negative), Y = d*u + e*v.
	 * Transforms 4..7 swap width and height.
	 */
	private static final int[] TRANSFORMS = {
			1, 0, 0, 1, // TRANS_NONE
			1, 0, 0, -1, // TRANS_MIRROR_ROT180
			-1, 0, 0, 1, // TRANS_MIRROR
			-1, 0, 0, -1, // TRANS_ROT180
			0, 1, 1, 0, // TRANS_MIRROR_ROT270
			0, -1, 1, 0, // TRANS_ROT90
			0, 1, -1, 0, // TRANS_ROT270
			0, -1, -1, 0 // TRANS_MIRROR_ROT90
	};

	private final android.graphics.Canvas canvas;
	/** Save count holding no clip, restored by setClip before the new clip is applied. */
	private final int baseSave;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final Matrix matrix = new Matrix();
	private Paint text;
	private Font font;
	private int color;
	private int tx, ty;
	/** Clip in canvas (untranslated) coordinates. */
	private int clipX, clipY, clipW, clipH;

	Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		baseSave = canvas.save();
		fill.setAntiAlias(false);
		fill.setStyle(Paint.Style.FILL);
		stroke.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(0);
		bitmapPaint.setAntiAlias(false);
		bitmapPaint.setFilterBitmap(false);
		clipW = canvas.getWidth();
		clipH = canvas.getHeight();
		setFont(Font.getDefaultFont());
		setColor(0);
	}

	public void setColor(int rgb) {
		color = 0xFF000000 | rgb;
		fill.setColor(color);
		stroke.setColor(color);
		text.setColor(color);
	}

	public void setFont(Font f) {
		font = f == null ? Font.getDefaultFont() : f;
		text = new Paint(font.paint);
		text.setColor(color);
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x + tx;
		clipY = y + ty;
		clipW = w;
		clipH = h;
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + w, clipY + h);
	}

	public int getClipX() {
		return clipX - tx;
	}

	public int getClipY() {
		return clipY - ty;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fill);
		}
	}

	/** Outline covering (w + 1) x (h + 1) pixels, drawn as four filled one-pixel strips. */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		int l = x + tx, t = y + ty;
		canvas.drawRect(l, t, l + w + 1, t + 1, fill);
		canvas.drawRect(l, t + h, l + w + 1, t + h + 1, fill);
		canvas.drawRect(l, t, l + 1, t + h + 1, fill);
		canvas.drawRect(l + w, t, l + w + 1, t + h + 1, fill);
	}

	/** Bresenham line; both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int n = Math.max(dx, dy) + 1, err = dx - dy, x = x1, y = y1;
		float[] pts = new float[n * 2];
		for (int i = 0; i < pts.length; i += 2) {
			pts[i] = x + tx + 0.5f;
			pts[i + 1] = y + ty + 0.5f;
			int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x += sx;
			}
			if (e2 < dx) {
				err += dx;
				y += sy;
			}
		}
		canvas.drawPoints(pts, stroke);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (w >= 0 && h >= 0) {
			float l = x + tx + 0.5f, t = y + ty + 0.5f;
			canvas.drawRoundRect(new RectF(l, t, l + w, t + h), arcW / 2f, arcH / 2f, stroke);
		}
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (w > 0 && h > 0) {
			canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), arcW / 2f, arcH / 2f, fill);
		}
	}

	public void drawString(String str, int x, int y, int anchor) {
		float left = x + tx;
		if ((anchor & (HCENTER | RIGHT)) != 0) {
			float w = text.measureText(str);
			left -= (anchor & HCENTER) != 0 ? w / 2 : w;
		}
		int base = y + ty;
		if ((anchor & BOTTOM) != 0) {
			base -= font.descent;
		} else if ((anchor & VCENTER) != 0) {
			base -= (font.ascent + font.descent) / 2;
		} else if ((anchor & BASELINE) == 0) {
			base -= font.ascent;
		}
		canvas.drawText(str, left, base, text);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		int w = img.bitmap.getWidth(), h = img.bitmap.getHeight();
		canvas.drawBitmap(img.bitmap, alignX(x, w, anchor) + tx, alignY(y, h, anchor) + ty, bitmapPaint);
	}

	/** The anchor applies to the transformed region, which is drawn inside the current clip. */
	public void drawRegion(Image src, int xs, int ys, int w, int h, int transform, int x, int y, int anchor) {
		if (transform < 0 || transform > 7) {
			throw new IllegalArgumentException("transform " + transform);
		}
		int tw = transform < 4 ? w : h, th = transform < 4 ? h : w;
		int dx = alignX(x, tw, anchor) + tx, dy = alignY(y, th, anchor) + ty;
		setTransform(matrix, transform, xs, ys, w, h, dx, dy);
		canvas.save();
		canvas.clipRect(dx, dy, dx + tw, dy + th);
		canvas.drawBitmap(src.bitmap, matrix, bitmapPaint);
		canvas.restore();
	}

	/**
	 * Sets m to map source-bitmap pixels of the region (xs, ys, w, h) under the MIDP transform so
	 * that the transformed region's top-left corner lands on (dx, dy).
	 */
	static void setTransform(Matrix m, int transform, int xs, int ys, int w, int h, int dx, int dy) {
		int i = transform * 4;
		int a = TRANSFORMS[i], b = TRANSFORMS[i + 1], d = TRANSFORMS[i + 2], e = TRANSFORMS[i + 3];
		int cx = dx - a * xs - b * ys + (a < 0 ? w : 0) + (b < 0 ? h : 0);
		int cy = dy - d * xs - e * ys + (d < 0 ? w : 0) + (e < 0 ? h : 0);
		m.setValues(new float[] { a, b, cx, d, e, cy, 0, 0, 1 });
	}

	private static int alignX(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int alignY(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
