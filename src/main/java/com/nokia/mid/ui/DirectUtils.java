package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nokia UI DirectUtils. The DirectGraphics draws through Graphics.drawRegion with the MIDP
 * transform that equals the Nokia manipulation.
 */
public class DirectUtils {
	/** MIDP transform for [flipped horizontally][counter-clockwise quarter turns]. */
	private static final int[][] TRANSFORMS = {
			{ Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 },
			{ Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
					Sprite.TRANS_MIRROR_ROT270 } };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int rotation = manipulation & ~(8192 | 16384);
				if (rotation % 90 != 0 || rotation > 270) {
					throw new IllegalArgumentException("manipulation " + manipulation);
				}
				int turns = rotation / 90;
				boolean flipH = (manipulation & 8192) != 0;
				// A vertical flip is a horizontal flip plus a half turn.
				if ((manipulation & 16384) != 0) {
					flipH = !flipH;
					turns = (turns + 2) % 4;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[flipH ? 1 : 0][turns], x, y,
						anchor);
			}
		};
	}
}
