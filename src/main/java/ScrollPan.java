/*
 * Shows a list of items as a grid of columns by rows inside a box, with a selected index that the
 * next/prev and up/down/left/right methods move and that paint follows by scrolling whole rows.
 * Items are appended or removed through addItem and delItem, which rebuild the array each time.
 * paint draws only the visible rows, passing each item to drawSelectedItem or drawNoSelectedItem
 * to lay it out by showtype, and adds a scrollbar when there are more rows than fit. The type
 * field decides whether an item's amount is printed after its name.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollPan {
	public static final byte TYPE_SINGLE = 0, TYPE_MULTIE = 1;
	public  byte type;

	/**
	 * Items per row and visible rows; the setters force each to at least 1, since cell positions
	 * divide and take remainders by columns.
	 */
	byte columns = 1, rows = 1;
	/**
	 * Default row pitch is the font row height plus rowSpaceOff, which is static and so already
	 * set here; selectedIndex -1 means nothing is selected, and firstRow is the top visible row.
	 */
	short width, height, columnSpace, rowSpace = (short) (Tools.FONT_ROW_SPACE
			+ rowSpaceOff), selectedIndex = -1, firstRow;
	short x, y;
	int borderColor = 0x839E59, backColor = 0xA2C078,
			selectedColor = 0x373737, selectedOuterColor = 0x212121;

	/**
	 * With showSelect false the selected item is drawn like any other.
	 */
	boolean showBorder, showBackground, showScrollbar = true,
			showSelect = true, showItemBoolvalue;
	/**
	 * Inset of the item grid from the box's x and y in paint.
	 */
	int spaceToFrame = 10;
	ScrollPanItem panItems[];

	public void setPosotion(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public void setSize(int w, int h) {
		width = (short) w;
		height = (short) h;
	}

	public void setSelectedItemColor(int cor, int outCor) {
		selectedColor = cor;
		selectedOuterColor = outCor;
	}

	public void setBackColor(int cor) {
		backColor = cor;
	}

	public void setBorderColor(int cor) {
		borderColor = cor;
	}

	public void setScrollBarFaceColor(int cor) {
		scrollBarFaceColor = cor;
	}

	public void setScrollBarBackColor(int cor) {
		scrollBarBackColor = cor;
	}

	public void setColumns(int col) {
		if (col >= 1)
			this.columns = (byte) col;
		else
			columns = 1;
	}

	public void setRows(int row) {
		if (row >= 1)
			this.rows = (byte) row;
		else
			rows = 1;
	}

	public void setColumnSpace(int space) {
		columnSpace = (short) space;
	}

	public void setRowSpace(int space) {
		rowSpace = (short) space;
	}

	public void setShowBorder(boolean b) {
		showBorder = b;
	}

	public void setShowBackground(boolean b) {
		showBackground = b;
	}

	public void setShowScrollbar(boolean b) {
		showScrollbar = b;
	}

	// 当前选中的文本
	public String getSelectedItemName() {
		// Null when nothing is selected or the index lies past the end of the list.
		return (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) ? panItems[selectedIndex].name
				: null;
	}

	// 当前选中的id
	public short getSelectedItemId() {
		return (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) ? panItems[selectedIndex].id
				: 0;
	}

	public short getCurItemX() {
		// Cell of the selected item from its column and its row relative to firstRow, using fixed
		// insets of 2 and 3.
		return (short) (x + 2 + columnSpace * (selectedIndex % columns));
	}

	public short getCurItemY() {
		return (short) (y + 3 + ((selectedIndex / columns) - firstRow)
				* rowSpace);
	}

	public int getSize() {
		return panItems != null ? panItems.length : 0;
	}

	public void addItem(String name, Image im, int cW, int cH, int index,
			int num, int amout, int color) {
		// Grows by one slot per call and copies the old entries, so items keep insertion order;
		// num becomes the item's id.
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(name, im, cW, cH,
				index, num, amout, color);
	}

	public void delItem(int index) {
		if (panItems != null) {
			// Shifts later items left over index, then drops the last slot; removing the only item
			// leaves panItems null, which the methods here treat as an empty list.
			for (int i = index; i < panItems.length - 1; i++) {
				panItems[i] = panItems[i + 1];
			}
			if (panItems.length > 1) {
				ScrollPanItem tmp[] = new ScrollPanItem[panItems.length - 1];
				System.arraycopy(panItems, 0, tmp, 0, tmp.length);
				panItems = tmp;
			} else {
				panItems = null;
			}
		}
	}

	public void clearItem() {
		panItems = null;
		// Resets grid shape and scroll position but leaves selectedIndex as it was.
		columns = 1;
		rows = 1;
		firstRow = 0;
	}

	public void nextItem(boolean loop) {
		if (panItems != null) {
			// At the last item, loop wraps to 0; without loop the selection stays.
			if (selectedIndex < panItems.length - 1) {
				selectedIndex++;
			} else {
				if (loop) {
					selectedIndex = 0;
				}
			}
		}
	}

	public void prevItem(boolean loop) {
		if (panItems != null) {
			if (selectedIndex > 0) {
				selectedIndex--;
			} else {
				if (loop) {
					selectedIndex = (short) (panItems.length - 1);
				}
			}
		}
	}

	public void leftItem(boolean loop) {
		prevItem(loop);
	}

	public void rightItem(boolean loop) {
		nextItem(loop);
	}

	public void upItem(boolean loop) {
		if (panItems != null) {
			// Moves up a whole row when one exists above; in the first row it steps back one item,
			// e.g. columns 3 and index 2 goes to 1; at index 0, loop wraps to the last item.
			if (selectedIndex >= columns)
				selectedIndex -= columns;
			else if (selectedIndex > 0) {
				selectedIndex--;
			} else {
				if (loop) {
					selectedIndex = (short) (panItems.length - 1);
				}
			}
		}
	}

	public void downItem(boolean loop) {
		if (panItems != null) {
			// Moves down a whole row if that stays in range; otherwise steps forward one, e.g. 7
			// items, columns 3, index 4 goes to 5; at the last item, loop wraps to 0.
			if (selectedIndex < panItems.length - columns) {
				selectedIndex += columns;
			} else if (selectedIndex + 1 <= panItems.length - 1) {
				selectedIndex++;
			} else {
				if (loop) {
					selectedIndex = 0;
				}
			}
		}
	}

	static short scrollBarW = 6;

	public void paint(Graphics g) {
		int px, py, pw, ph;
		// Saves the caller's clip so it can be restored once item drawing has narrowed it.
		px = g.getClipX();
		py = g.getClipY();
		pw = g.getClipWidth();
		ph = g.getClipHeight();
		if (showBackground) {
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}

		if (showBorder) {
			g.setColor(borderColor);
			g.drawRect(x, y, width, height);
		}

		// Keeps items out of the scrollbar strip on the right.
		g.setClip(x, y, width - scrollBarW, height);

		// 当选中列移出了顶部更新首行
		if (selectedIndex >= 0 && selectedIndex / columns < firstRow) {
			firstRow = (short) (selectedIndex / columns);
		}
		// 当选中列移出了底部更新首行
		if (selectedIndex / columns > firstRow + rows - 1) {
			// E.g. columns 2, rows 3, firstRow 0, selectedIndex 7: row 3 is past row 2, so
			// firstRow becomes 1.
			firstRow = (short) (selectedIndex / columns - rows + 1);
		}

		// Visits only rows firstRow to firstRow+rows-1, e.g. indices 2 to 7 for columns 2 and
		// firstRow 1; each cell is its column times columnSpace and its row within the view times
		// rowSpace, inset by spaceToFrame.
		for (int i = (firstRow * columns); panItems != null
				&& i < panItems.length && i < (firstRow * columns + rows
				* columns); i++) {
			if (selectedIndex == i) {
				if (showSelect) {
					drawSelectedItem(g, panItems[i], x + spaceToFrame
							+ columnSpace * (i % columns), y + spaceToFrame
							+ ((i - firstRow * columns) / columns) * rowSpace);
				} else {
					drawNoSelectedItem(g, panItems[i], x + spaceToFrame
							+ columnSpace * (i % columns), y + spaceToFrame
							+ ((i - firstRow * columns) / columns) * rowSpace);
				}
			} else if (selectedIndex != i) {
				drawNoSelectedItem(g, panItems[i], x + spaceToFrame
						+ columnSpace * (i % columns), y + spaceToFrame
						+ ((i - firstRow * columns) / columns) * rowSpace);
			}

		}
		g.setClip(px, py, pw, ph);
		if (showScrollbar && panItems != null) {
			// Rounds the item count up to whole rows: 9 items in 2 columns gives 5.
			int totalRow = panItems.length / columns;
			if (panItems.length % columns != 0)
				totalRow++;
			// The bar appears only when rows overflow, which also keeps totalRow - rows above zero
			// for the division; 5 rows total, 3 visible and firstRow 1 give a 60 percent thumb at
			// position 50.
			if (totalRow > rows) {
				MyTools.drawScrollBar(g, x + width - scrollBarW - 3, y + 5,
						height - 10, scrollBarBackColor, scrollBarFaceColor,
						rows * 100 / totalRow, firstRow * 100
								/ (totalRow - rows), 3);
			}
		}

	}

	/**
	 * showtype picks the item layout; only nameshow and imgAndNameShow draw item content, so other
	 * values leave just the selection frame.
	 */
	static final byte nameshow = 1, imgshow = 2, imgAndNameShow = 3;
	byte showtype;
	static byte imgWH = 16, rowSpaceOff = 8;
	static int scrollBarBackColor = 0x360E0E, scrollBarFaceColor = 0xFFEB6C;

	public void drawSelectedItem(Graphics g, ScrollPanItem item, int x, int y) {
		// The frame is narrowed by off so neighbouring cells keep a gap, and the text starts off
		// pixels inside it.
		int off = 5;
		SystemPan.drawSelectedFrame(g, x, y, columnSpace - off,
				Tools.FONT_ROW_SPACE);
		if (showtype == nameshow) {
			String str;
			if (type == TYPE_MULTIE) {
				str = item.name + " x " + item.amount;
			} else {
				str = item.name;
			}
			int xpos, ww;
			xpos = x + off;
			// Text width budget: columnSpace 100 leaves 100 - 10 - 8 = 82 pixels; longer strings
			// go to the scrolling text helper instead of being cut.
			ww = columnSpace - off * 2 - 8;
			if (Tools.myFont.stringWidth(str) > ww) {
				MyTools.drawScrollText(g, str, xpos, y, ww,
						Tools.FONT_ROW_SPACE, 8, 2, item.color);
			} else {
				g.setColor(item.color);
				g.drawString(str, xpos, y, 20);
			}
		} else if (showtype == imgAndNameShow) {
			int imgW, imgH, xpos;
			// The icon is a fixed imgWH square centred at the cell's left, with the name placed 2
			// pixels after it.
			imgW = imgH = imgWH;
			xpos = x + off;
			Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
					item.clipIndex, xpos + imgW / 2, y + imgH / 2,
					Graphics.VCENTER | Graphics.HCENTER, 0);
			String str;
			if (type == TYPE_MULTIE) {
				str = item.name + " x " + item.amount;
			} else {
				str = item.name;
			}
			// Same budget less the icon and its gap: columnSpace 100 gives 64.
			int ww = columnSpace - off * 2 - imgW - 2 - 8;
			if (Tools.myFont.stringWidth(str) > ww) {
				MyTools.drawScrollText(g, str, xpos + imgW + 2, y, ww,
						Tools.FONT_ROW_SPACE, 8, 2, item.color);
			} else {
				g.setColor(item.color);
				g.drawString(str, xpos + imgW + 2, y, 20);
			}
		}
	}

	public void drawNoSelectedItem(Graphics g, ScrollPanItem item, int x, int y) {
		// Unselected items are drawn at the cell's top-left in the item's own color, with no frame
		// and no scrolling, so long names are cut only by the clip set in paint.
		g.setColor(item.color);
		if (showtype == nameshow) {
			if (type == TYPE_MULTIE) {
				g
						.drawString(item.name + " x " + item.amount, x, y,
								Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(item.name, x, y, Graphics.LEFT | Graphics.TOP);
			}
		} else if (showtype == imgAndNameShow) {
			int imgW, imgH;
			imgW = imgH = imgWH;
			Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
					item.clipIndex, x + imgW / 2, y + imgH / 2,
					Graphics.VCENTER | Graphics.HCENTER, 0);
			if (type == TYPE_MULTIE) {
				g.drawString(item.name + " x " + item.amount, x + imgW + 2, y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(item.name, x + imgW + 2, y, Graphics.LEFT
						| Graphics.TOP);
			}
		}

	}
}
