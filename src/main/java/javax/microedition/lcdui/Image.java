package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * MIDP Image over an android.graphics.Bitmap. Only images made by createImage(w, h) are mutable
 * and give a Graphics.
 */
public class Image {
	/** The pixels; read by Graphics (and by tests in this package). */
	final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** A mutable image filled with white, as MIDP specifies. */
	public static Image createImage(int w, int h) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("size " + w + "x" + h);
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return new Image(b, true);
	}

	/** Decodes PNG (or any format BitmapFactory reads) into an immutable image. */
	public static Image createImage(byte[] data, int off, int len) {
		Bitmap b = BitmapFactory.decodeByteArray(data, off, len);
		if (b == null) {
			throw new IllegalArgumentException("cannot decode image data");
		}
		return new Image(b, false);
	}

	/** An immutable copy of the region of src under a Sprite.TRANS_* transform. */
	public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
		if (transform < 0 || transform > 7) {
			throw new IllegalArgumentException("transform " + transform);
		}
		if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > src.getWidth() || y + h > src.getHeight()) {
			throw new IllegalArgumentException("region outside the image");
		}
		Bitmap b = transform < 4 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
				: Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		Graphics.setTransform(m, transform, x, y, w, h, 0, 0);
		Paint p = new Paint();
		p.setFilterBitmap(false);
		new android.graphics.Canvas(b).drawBitmap(src.bitmap, m, p);
		return new Image(b, false);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("image is immutable");
		}
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
