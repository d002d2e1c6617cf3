/*
 * Each test draws into a mutable Image and reads its pixels back. solid builds filled source
 * images. bounds reduces a result to the box of its non-white pixels. The tests compare that box
 * and chosen pixels with values worked out by hand. J2meRunner loads the app's own
 * javax.microedition classes for them.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.game.Sprite;

import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Graphics drawing on a real Bitmap: anchors, clip, translate and drawRegion transforms. */
@RunWith(J2meRunner.class)
public class GraphicsTest {
	/**
	 * bounds counts any pixel other than this as drawn, so the tests rely on a new Image reading
	 * as opaque white.
	 */
	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * rgb is 0xRRGGBB without alpha; anchorsPlaceTheImage expects it back as opaque 0xFFFF0000.
	 */
	private static Image solid(int w, int h, int rgb) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(rgb);
		g.fillRect(0, 0, w, h);
		return img;
	}

	/** {left, top, right, bottom} of the non-white pixels (inclusive), or null when all is white. */
	private static int[] bounds(Image img) {
		int[] b = null;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (img.bitmap.getPixel(x, y) != WHITE) {
					// The first drawn pixel starts the box and each later one widens it.
					b = b == null ? new int[] { x, y, x, y }
							: new int[] { Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y) };
				}
			}
		}
		return b;
	}

	@Test
	public void anchorsPlaceTheImage() {
		Image src = solid(4, 2, 0xFF0000);
		Image dst = Image.createImage(20, 20);
		// Centred at (10,10), the 4x2 image starts at 10-4/2=8, 10-2/2=9 and ends at 8+3=11,
		// 9+1=10.
		dst.getGraphics().drawImage(src, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertArrayEquals(new int[] { 8, 9, 11, 10 }, bounds(dst));
		assertEquals(0xFFFF0000, dst.bitmap.getPixel(8, 9));

		dst = Image.createImage(20, 20);
		// RIGHT|BOTTOM puts the corner after the last pixel at (10,10), so the image covers 6..9
		// by 8..9.
		dst.getGraphics().drawImage(src, 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
		assertArrayEquals(new int[] { 6, 8, 9, 9 }, bounds(dst));
	}

	@Test
	public void clipReplacesAndTranslateMoves() {
		Image dst = Image.createImage(20, 20);
		Graphics g = dst.getGraphics();
		g.setColor(0x0000FF);
		g.setClip(2, 2, 4, 4);
		g.setClip(10, 10, 4, 4); // replaces the first clip, does not intersect it
		g.fillRect(0, 0, 20, 20);
		// Only the second clip, 10..13 on both axes, gets paint.
		assertArrayEquals(new int[] { 10, 10, 13, 13 }, bounds(dst));

		dst = Image.createImage(20, 20);
		g = dst.getGraphics();
		g.translate(5, 6);
		g.setClip(0, 0, 3, 2); // in translated coordinates
		// getClipX answers in translated coordinates: 0, not the device's 5.
		assertEquals(0, g.getClipX());
		g.drawImage(solid(10, 10, 0x00FF00), -5, -5, Graphics.TOP | Graphics.LEFT);
		// In device pixels the clip covers 5..7 by 6..7, and the 10x10 image covers all of it.
		assertArrayEquals(new int[] { 5, 6, 7, 7 }, bounds(dst));

		dst = Image.createImage(20, 20);
		g = dst.getGraphics();
		g.translate(3, 4);
		g.translate(1, 1);
		g.drawImage(solid(2, 2, 0x00FF00), 0, 0, Graphics.TOP | Graphics.LEFT);
		// The two translations add up to (4,5), so the 2x2 image lands on 4..5 by 5..6.
		assertArrayEquals(new int[] { 4, 5, 5, 6 }, bounds(dst));
	}

	@Test
	public void drawRegionTransformsPixelByPixel() {
		// 5x4 source, every pixel its own colour; the region (1,1,3,2) is drawn at (10,10)
		Image src = Image.createImage(5, 4);
		Graphics sg = src.getGraphics();
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 5; x++) {
				sg.setColor(color(x, y));
				sg.fillRect(x, y, 1, 1);
			}
		}
		int[] transforms = { Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR };
		for (int t : transforms) {
			Image dst = Image.createImage(20, 20);
			dst.getGraphics().drawRegion(src, 1, 1, 3, 2, t, 10, 10, Graphics.TOP | Graphics.LEFT);
			for (int v = 0; v < 2; v++) {
				for (int u = 0; u < 3; u++) {
					// ROT90 turns clockwise: (u, v) -> (h-1-v, u); MIRROR flips: (u, v) -> (w-1-u, v)
					int x = t == Sprite.TRANS_ROT90 ? 1 - v : 2 - u;
					int y = t == Sprite.TRANS_ROT90 ? u : v;
					assertEquals("transform " + t + " pixel " + u + "," + v, color(u + 1, v + 1), dst.bitmap.getPixel(10 + x, 10 + y));
				}
			}
			// The 3x2 region turns 2 wide and 3 tall under ROT90 and keeps its shape under MIRROR.
			int[] expected = t == Sprite.TRANS_ROT90 ? new int[] { 10, 10, 11, 12 } : new int[] { 10, 10, 12, 11 };
			assertArrayEquals("only the region is drawn", expected, bounds(dst));
		}
	}

	private static int color(int x, int y) {
		// Every pixel of the 5x4 source gets a distinct colour. Blue is fixed at 0x40, so none
		// reads as WHITE.
		return 0xFF000000 | (x * 50) << 16 | (y * 60) << 8 | 0x40;
	}
}
