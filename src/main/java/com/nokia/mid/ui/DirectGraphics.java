package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia UI DirectGraphics: image drawing with flip/rotate manipulations.
 */
public interface DirectGraphics {
	/**
	 * manipulation: the sum of FLIP_HORIZONTAL (8192), FLIP_VERTICAL (16384) and one of the
	 * counter-clockwise rotations 0, 90, 180, 270. The image is rotated first, then flipped; the
	 * anchor applies to the manipulated image.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
