/*
 * Reveals one message at a time character by character, splitting each message into rows for the
 * box width and scrolling up by whole rows once the revealed text is taller than the box.
 * setContent resets the state, and nextMsg must then be called to load the first message. paint
 * advances the reveal on every other canvas thread step, and isEnd reports when the last message
 * is fully shown.
 */
import javax.microedition.lcdui.Graphics;

public class ScrollText {
	private String[] contentArr;
	private byte msgPoint = -1;
	private int color = 0xffffff, outerCor = 0x0E1844;
	private short x, y, w, h;
	public boolean visible = true;
	private boolean execNextWord, isLineEnd;
	private short yOffset;

	public boolean isEnd() {
		boolean b = false;
		// Any exception, such as msgArr still being null before the first nextMsg, counts as
		// ended.
		try {
			b = msgPoint == contentArr.length - 1 && drawRow == maxRow
					&& drawIndex == msgArr[maxRow].length() - 1;
		} catch (Exception e) {
			e.printStackTrace();
			b = true;
		}
		return b;
	}

	public boolean nextMsg() {
		boolean b = false;
		// Returns false and keeps the current message once the last one is loaded.
		if (msgPoint < contentArr.length - 1) {
			msgPoint++;
			updateMsgArr();
			b = true;
		}
		return b;
	}

	public void setFontColor(int cor) {
		this.color = cor;
	}

	public void setPosition(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public void setSize(int w, int h) {
		this.w = (short) w;
		this.h = (short) h;
	}

	public short getWidth() {
		return w;
	}

	public short getHeight() {
		return h;
	}

	public void setContent(String[] content) {
		this.contentArr = content;
		// -1 means no message is loaded, so paint draws nothing until nextMsg is called.
		msgPoint = -1;
		msgArr = null;
		currentRow = 0;
		drawRow = 0;
		drawIndex = 0;
	}

	public void setContent(String content) {
		setContent(new String[] { content });
	}

	private byte currentRow, drawRow, maxRow, drawIndex;
	private String msgArr[];

	private void updateMsgArr() {
		if (msgPoint >= 0) {
			msgArr = Tools.splitStr(contentArr[msgPoint], "\r\n", w);
			maxRow = (byte) (msgArr.length - 1);
			drawRow = 0;
			drawIndex = 0;
			execNextWord = true;
			isLineEnd = false;
		}
	}

	private void nextWord() {
		if (execNextWord) {
			// Advances one character per call, moving to the start of the next row at a row's end;
			// stops for good at the last character of the last row.
			if (drawIndex < msgArr[drawRow].length() - 1) {
				drawIndex++;
			} else {
				if (drawRow < maxRow) {
					drawRow++;
					drawIndex = 0;
				}
			}
			if (drawRow >= maxRow
					&& drawIndex >= msgArr[msgArr.length - 1].length() - 1) {
				execNextWord = false;
				isLineEnd = true;
			}
		}
	}

	public void paint(Graphics g) {
		if (!visible || msgPoint < 0 || contentArr == null
				|| msgPoint >= contentArr.length)
			return;
		g.setColor(color);
		g.setClip(x, y, w, h);

		if (SceneCanvas.self.threadStep % 2 == 0) {
			nextWord();
		}

		if ((drawRow + 1) * Tools.FONT_ROW_SPACE > h) {
			// Shifts up by the overflow rounded up to whole rows: with row height 16, h 40 and
			// drawRow 3, the overflow is 64 - 40 = 24, which rounds to 2 rows, so yOffset is -32.
			yOffset = (short) -(Tools.FONT_ROW_SPACE
					* ((((drawRow + 1) * Tools.FONT_ROW_SPACE - h)
							/ Tools.FONT_ROW_SPACE + (((drawRow + 1)
							* Tools.FONT_ROW_SPACE - h)
							% Tools.FONT_ROW_SPACE == 0 ? 0 : 1))

					));

		} else {
			yOffset = 0;
		}
		g.translate(0, yOffset);
		for (int i = 0; i <= maxRow; i++) {

			if (msgArr != null && i < msgArr.length) {

				// Earlier rows are drawn in full, the current row up to and including drawIndex,
				// and later rows not yet.
				if (i < drawRow) {
					g.drawString(msgArr[i], x, y + Tools.FONT_ROW_SPACE * i, 20);
				} else {
					if (i == drawRow) {
						g.drawString(msgArr[i].substring(0, drawIndex + 1), x, y
								+ Tools.FONT_ROW_SPACE * i, 20);
					}
				}
			}
		}
		g.translate(0, -yOffset);
		// The clip is reset to the whole canvas, not to the caller's previous clip.
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self
				.getHeight());

	}
}
