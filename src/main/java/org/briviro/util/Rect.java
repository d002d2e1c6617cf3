package org.briviro.util;

/**
 * Dirty rectangle in virtual-screen pixels, passed to SurfaceUpdater.updateSurface. The right and
 * bottom edges are exclusive, as in android.graphics.Rect.
 */
public class Rect {
	public int left, top, right, bottom;
}
