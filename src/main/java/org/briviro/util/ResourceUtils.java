/*
 * Loads app resources from text descriptions: rectangles from comma-separated numbers, and
 * drawable bitmaps by field name of the generated R.drawable class, decoded through the host
 * Activity's Resources. A failure to find or decode an image surfaces as IOException.
 */
package org.briviro.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.moonic.AoJian_SMS.R;

import java.io.IOException;

import org.briviro.core.JavaApplicationManager;

public final class ResourceUtils {

	private static int getImageId(String id) throws IOException {
		try {
			// Looks the drawable ID up by reflection, so the name must match an R.drawable field
			// exactly; any failure becomes an IOException.
			return R.drawable.class.getField(id).getInt(null);
		} catch (Exception e) {
			throw new IOException("Fail to get resource id:" + id);
		}
	}

	public static android.graphics.Rect tranStringToRect(String rectString)
			throws IllegalArgumentException {
		if (rectString == null) {
			throw new IllegalArgumentException("Rect string couldn't be null.");
		}
		String[] values = rectString.split(",");
		if (values.length != 4) {
			throw new IllegalArgumentException("Invalid rect string:"
					+ rectString);
		} else {
			// Values are x, y, width, height: "10, 20, 30, 40" gives Rect(10, 20, 40, 60). A
			// non-numeric value throws NumberFormatException.
			int x1 = Integer.parseInt(values[0].trim());
			int y1 = Integer.parseInt(values[1].trim());
			int width = Integer.parseInt(values[2].trim());
			int height = Integer.parseInt(values[3].trim());
			return new android.graphics.Rect(x1, y1, x1 + width, y1 + height);

		}
	}

	public static Bitmap loadSingleBitmap(String imageUri) throws IOException {
		if (imageUri == null) {
			throw new IOException("Bitmap string couldn't be null.");
		}
		Activity activity = JavaApplicationManager.getInstance()
				.getAndroidActivityProxy().getActivity();
		Resources resources = activity.getResources();
		try {
			return BitmapFactory.decodeResource(resources,
					getImageId(imageUri.trim()));
		} catch (Exception e) {
			throw new IOException("Fail to load bitmap " + imageUri + ":"
					+ e.toString());
		}
	}

	public static Bitmap[] loadMultiBitmaps(String imageUri) throws IOException {
		if (imageUri == null) {
			throw new IOException("Bitmap string couldn't be null.");
		}
		String[] imageResTable = imageUri.split(",");
		Bitmap loadImage[] = null;

		// Names are split on commas and trimmed. A string of only commas splits to nothing and
		// null is returned, and one bad name aborts the whole load.
		if (imageResTable.length > 0) {
			loadImage = new Bitmap[imageResTable.length];
			for (int i = 0; i < imageResTable.length; i++) {
				loadImage[i] = loadSingleBitmap(imageResTable[i].trim());
			}

		}
		return loadImage;
	}
}
