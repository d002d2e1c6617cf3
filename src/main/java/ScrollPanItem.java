/*
 * Holds one list entry's name, id, amount and text color, plus an image with its clip cell size
 * and index that ScrollPan draws.
 */
import javax.microedition.lcdui.Image;

public class ScrollPanItem {
	String name;
	short id;
	Image img;
	int clipW, clipH, clipIndex;
	int color = 0x373737;
	int amount;
	boolean boolValue;

	public ScrollPanItem(String name, Image im, int cW, int cH, int index,
			int id, int amout, int color) {
		this.name = name;
		this.id = (short) id;
		this.amount = amout;
		this.img = im;
		this.clipIndex = index;
		this.clipW = cW;
		this.clipH = cH;
		this.color = color;
	}
}
