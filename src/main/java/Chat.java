/*
 * Shows a dialogue box along the bottom of the screen in one of two states: a message typed out
 * one character at a time, or a scrolling list of options. init takes the current chatArr entry,
 * reads an optional speaker prefix to get a face, a name and a marker sprite, and wraps the text
 * into ColorfulText.newStr rows. paint advances the typing and draws the box, while keyPressed
 * pages the text, moves to the next message, picks an option or closes the box through
 * game.closeChat. The code works through the shared SceneCanvas.self.game rather than through a
 * reference it holds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 对话框 */
public final class Chat {
	/** 状态:文字显示状态 */
	public static byte STATE_CHAT = 0;
	/** 状态:选择状态 */
	public static byte STATE_CHOOSE = 1;

	/** 对话框高度, 为行高 * 显示行数 + 10 */
	private short boardH;
	/** 显示的行数 */
	private byte boardRows;
	/** 对话框的宽度 */
	private short boardW;
	/** 对话内容区宽度 */
	private short chatW;
	/** 边界 - 顶部间距 */
	private short topMargin;

	/** 对话内容 */
	public String[] chatArr;
	/** 当前显示的对话内容索引 */
	public byte msgPoint;
	/** 当前状态 */
	public byte state;
	/** 是否可见 */
	public boolean visible;
	/** 头像 */
	private Image faceImg;
	/** 当前说话角色的id */
	short id;
	/** 名字 */
	private String name;
	/** 是否是旁白, 是为true, 否为false */
	boolean isMSG;
	/** 每行文本的行高 */
	byte wordsLineH = 18;

	/** 窗口的说话者sprite对象 */
	public Sprite chatSprite;

	/** 当前显示的行 */
	private byte currentRow;
	/** 每页能显示的行数 */
	private byte showRows;
	/** NPC对话内容 */
	ColorfulText colortext;
	/** 最大行索引 */
	private byte maxRow;
	/** 是否绘制向上箭头 */
	private boolean drawUpArrow;
	/** 是否绘制向下箭头 */
	private boolean drawDownArrow;
	/** 是否绘制关闭标记 */
	private boolean drawClose;

	/** 当前绘制的当前的行数 */
	private byte drawRow;
	/** 当前绘制当前行的第i个字 */
	private byte drawIndex;
	/** 是否继续逐字显示 */
	private boolean execNextWord;

	// === 选择对话相关
	/** 选择项目 */
	public String[] chooseStr;
	/** 选择索引 */
	public byte chooseIndex;
	/** 需要显示的第一个选项索引值 */
	int firstIndex = 0;
	/**
	 * These colours are used only in the choice state, when there are more options than boardRows.
	 */
	int scrollBarBackColor = 0x360e0e;
	int scrollBarFaceColor = 0xffeb6c;
	// === end

	public Chat() {
		// 默认显示3行
		setBoardRows(3);
		leftMargin = 5;
		// The arrow image holds three frames of equal width side by side. paint draws the first
		// third as the up arrow, the second as the down arrow and the last as the close mark.
		arrow = Pool.getImageFromPool("/gf/ar.gf", 1);
	}

	/** 设置显示的行数 */
	public void setBoardRows(int rows) {
		// The line height follows the font but never drops below 18. With 3 rows at 18 px, boardH
		// is 18*3+10 = 64.
		wordsLineH = (byte) Tools.myFont.getHeight();
		if (wordsLineH < 18) {
			wordsLineH = 18;
		}
		boardRows = (byte) rows;
		boardH = (short) ((wordsLineH * rows) + 10);
	}

	/** 关闭对话框 */
	public void close() {
		visible = false;
		// The message index, option index and state are reset so the next opening starts from the
		// first entry in text mode. nextScript(3) then lets the event script continue.
		msgPoint = 0;
		chooseIndex = 0;
		state = 0;
		if(SceneCanvas.self.game.chatani!=null){
			SceneCanvas.self.game.chatani.visible=false;
		}
		SceneCanvas.self.game.eventManager.nextScript(3);
		if(!Config.cacheTxt&&!Config.cacheMap&&!Config.cacheAv&&!Config.cacheMusic){
			// Pool group 1 is cleared only when none of the four cache flags is set.
			Pool.clear(1);
		}
		if(Config.moreSleep){
		 try {
			// This extra collection and 200 ms pause happen only when Config.moreSleep is on.
			System.gc();
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
	}
	/** 向上翻页 */
	public void scrollUp() {
		// Moves back one page and clamps at row 0. It does not touch drawRow or drawIndex.
		currentRow -= boardRows;
		if (currentRow < 0) {
			currentRow = 0;
		}
	}
	/** 向下翻页 */
	public void scrollDown() {
		// When the current page is still being typed, the first press completes it. drawRow goes
		// to the page's last row, capped at the last text row, and drawIndex goes to that row's
		// last character. Only a later press turns the page.
		if ((drawRow < (currentRow + showRows - 1) && drawRow < colortext.newStr.length - 1) || drawIndex < colortext.newStr[drawRow].length() - 1) {
			drawRow = (byte) (currentRow + showRows - 1);
			if (drawRow > colortext.newStr.length - 1) {
				drawRow = (byte) (colortext.newStr.length - 1);
			}
			drawIndex = (byte) (colortext.newStr[drawRow].length() - 1);
			return;
		}
		// Pages forward only while rows remain below the page, then clamps to maxRow. With maxRow
		// 5 and 3 rows, currentRow goes from 0 to 3; at 3 the page already reaches row 5, so it
		// stays.
		if (currentRow + showRows - 1 < maxRow) {
			currentRow += boardRows;
		}
		if (currentRow > maxRow) {
			currentRow = maxRow;
		}
	}
	/** 是否已经是页底, 如果是则不可再往下翻页了 */
	public boolean isEnd() {
		// True when the last page is showing and the row being typed is fully shown. keyPressed
		// uses it to choose between paging and moving to the next message.
		return (currentRow + showRows - 1 >= maxRow && drawIndex >= colortext.newStr[drawRow].length() - 1);
	}
	
	/**
	 * 基本初始化
	 */
	public void baseInit(){
		// The box spans the whole canvas, and the text area is narrower by leftMargin.
		topMargin = 0;
		// 对话框的宽度
		boardW = SceneCanvas.self.width;
		// 对话的宽度
		chatW = (short) (SceneCanvas.self.width - leftMargin);
	}
	
	/**
	 * 初始化并显示对话
	 */
	public void init() {
		// 一次清理图片内容
		Tools.imgHashtable.clear();
		String msg = null;
		// When msgPoint is out of range or chatArr is null, msg stays null, and the earlier
		// colortext is kept.
		if (msgPoint >= 0 && chatArr != null && msgPoint < chatArr.length) {
			msg = chatArr[msgPoint];
		}
		name = null;
		faceImg = null;
		isMSG = false;
		leftMargin = 5;
		// 当前对话中是否包含有角色对象
		int idIndex = msg != null ? msg.indexOf(".") : -1;
		// Everything before the first '.' is read as a speaker id. For "12.Hello", id is 12 and
		// the shown text is "Hello". A message without a '.' is treated as narration.
		if (idIndex != -1) {
			// 解析出当前产生的角色对象的索引值, 即角色需要索引到头像的索引值
			id = Tools.str2short(msg.substring(0, idIndex));
			// 实际文本内容
			msg = msg.substring(idIndex + 1);
			// 角色在角色表中的索引
			short roleNumberIndex = GameData.getRoleNumberIndex(id);
			// 根据角色对象的索引值, 获取头像的相对路径
			String face = null;
			if (roleNumberIndex >= 0) {
				face = GameData.roleFaces[roleNumberIndex];
			}
			// 头像资源文件的相对路径存在于GameData.roleFaces中
			if (face != null && !face.equals("")) {
				faceImg = Pool.getImageFromPool(face);
			}
			// Id 1 always takes the name of the lead team member rather than a name from the role
			// table.
			if (id == 1) {
				name = GameData.teamRoles[GameData.firstRoleIndex].name;
			} else {
				if (roleNumberIndex >= 0) {
					name = GameData.roleNames[roleNumberIndex];
				}
			}
			leftMargin = 5;
			// The speaker's name is placed before the text, wrapped in colour markup that
			// ColorfulText reads.
			msg = "<0xff0000>" + name + "：</>" + msg;
			try {

				// Places the chatani marker just above the speaking sprite. Any exception here is
				// swallowed, so a missing sprite only leaves the marker as it was.
				Sprite currSp = SceneCanvas.self.game.getSprite(id);
				if (currSp != null && SceneCanvas.self.game.chatani != null) {
					SceneCanvas.self.game.chatani.xPosition = (short) (currSp.xPosition + 6);
					SceneCanvas.self.game.chatani.yPosition = (short) (currSp.yPosition - currSp.height + 3);
					SceneCanvas.self.game.chatani.visible = true;
				}
			} catch (Exception e) {
			}
		} else {
			isMSG = true;
			leftMargin = 5;
		}
		baseInit();
		if (msg != null) {
			colortext = new ColorfulText();
			// The text is split on CRLF and wrapped to chatW-8 pixels, and maxRow is the index of
			// the last wrapped row.
			colortext.slipColorText(msg, "\r\n", chatW - 8);
			maxRow = (byte) (colortext.newStr.length - 1);
		}
		// Restarts paging and typing from the first row and first character.
		showRows = boardRows;
		state = STATE_CHAT;
		currentRow = 0;
		drawRow = currentRow;
		drawIndex = 0;
		execNextWord = true;
	}

	/** 自绘 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		// 每两帧显示一个字
		if (SceneCanvas.self.threadStep % 2 == 0) {
			// Typing advances one character every second frame, counted by threadStep.
			nextWord();
		}
		// The box bottom sits 4 px above the screen bottom. The face image is anchored by its
		// bottom-left corner at topY, so it rests on top of the box.
		int topY = SceneCanvas.self.height - boardH - 4;
		// 绘制背景
		SystemPan.drawBG1(g, 0, topY, SceneCanvas.self.width, boardH);
		// 绘制边框
		SystemPan.drawFrame1(g, 0, topY, SceneCanvas.self.width, boardH);
		if (state == STATE_CHAT) {
			if (faceImg != null) {
				g.drawImage(faceImg, 1, topY, Graphics.LEFT | Graphics.BOTTOM);
			}
			if (isMSG) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x142867);
			}
			// Rows above drawRow are drawn in full, the row at drawRow is drawn up to drawIndex
			// inclusive, and later rows are not drawn yet.
			for (int i = currentRow; i < currentRow + showRows; i++) {
				if (colortext.newStr != null && i < colortext.newStr.length) {
					if (i < drawRow) {
						if (colortext.newStr != null) {
							colortext.drawColorStr(g, colortext.newStr[i], i, leftMargin + 5, topY + topMargin + 5 + wordsLineH * (i - currentRow), 0x142867, Graphics.LEFT | Graphics.TOP);
						}
					} else if (i == drawRow) {
						if (colortext.newStr != null) {
							colortext.drawColorStr(g, colortext.newStr[i].substring(0, drawIndex + 1), i, leftMargin + 5, topY + topMargin + 5 + wordsLineH * (i - currentRow), 0x142867, Graphics.LEFT | Graphics.TOP);
						}
					}
				}
			}
			// The up arrow shows on any page but the first. The down arrow shows while rows remain
			// below the page; otherwise the close mark takes its place at the same spot.
			if (currentRow > 0) {
				drawUpArrow = true;
			}
			if (currentRow + showRows - 1 < maxRow) {
				drawDownArrow = true;
				drawClose = false;
			}
			if (currentRow == 0) {
				drawUpArrow = false;
			}
			if (currentRow + showRows - 1 >= maxRow) {
				drawDownArrow = false;
				drawClose = true;
			}
			if (drawUpArrow) {
				int x1 = boardW / 2;
				int y1 = topY - 4;
				if (arrow != null) {
					MyTools.drawRegion(g, arrow, 0, 0, arrow.getWidth() / 3, arrow.getHeight(), 0, x1, y1, Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (drawDownArrow) {
				int x1 = boardW / 2;
				int y1 = boardH + topY + 4;
				if (arrow != null) {
					MyTools.drawRegion(g, arrow, arrow.getWidth() / 3, 0, arrow.getWidth() / 3, arrow.getHeight(), 0, x1, y1, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			if (drawClose) {
				int x1 = boardW / 2;
				int y1 = boardH + topY + 4;
				if (arrow != null) {
					MyTools.drawRegion(g, arrow, arrow.getWidth() * 2 / 3, 0, arrow.getWidth() / 3, arrow.getHeight(), 0, x1, y1, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		} else {
			if (state == STATE_CHOOSE) {
				// 当前可以显示选项的行数
				int drawCount = boardRows;
				// 处理:当选择项移动到可绘制范围之外时, 滚屏
				// 向上移动.
				if (chooseIndex < firstIndex && chooseIndex >= 0) {
					firstIndex = chooseIndex;
				}
				// 向下移动
				if (chooseIndex > firstIndex + drawCount - 1) {
					firstIndex = chooseIndex - drawCount + 1;
				}
				for (int i = firstIndex; chooseStr != null && i < chooseStr.length; i++) {
					if (i >= firstIndex + drawCount) {
						break;
					}
					if (i == chooseIndex) {
						if (chooseStr[i] != null) {
							// 滚动显示当前选项
							MyTools.drawScrollText(g, chooseStr[i], leftMargin + 5, topMargin + topY + 5 + (i - firstIndex) * Tools.FONT_ROW_SPACE, SceneCanvas.self.width - 20, Tools.FONT_ROW_SPACE, 8, 1, 1, 0xe77714, 0x741207);
						}
					} else {
						if (chooseStr[i] != null) {
							g.setColor(0x142867);
							g.drawString(chooseStr[i], leftMargin + 5, topMargin + topY + 5 + (i - firstIndex) * Tools.myFont.getHeight(), Graphics.LEFT | Graphics.TOP);
						}
					}
				}
				if (chooseStr.length > drawCount) {
					// The thumb size and position are given as percentages. With 5 options, 3 rows
					// and firstIndex 2, the size is 60 and the position is 100.
					MyTools.drawScrollBar(g, SceneCanvas.self.getWidth() - 8, topMargin + topY + 2, boardH - 6, scrollBarBackColor, scrollBarFaceColor, (drawCount * 100) / chooseStr.length, (firstIndex * 100) / (chooseStr.length - drawCount), 3);
				}
			}
		}
	}

	/** 按键操作 */
	public void keyPressed(int gameAction) {
		// Acts on the game's chatBoard instance, not necessarily on this object.
		if (SceneCanvas.self.game == null || SceneCanvas.self.game.chatBoard == null) {
			return;
		}
		// 判断当前是否是文字显示状态
		if (SceneCanvas.self.game.chatBoard.state == Chat.STATE_CHAT) {
			// 向下翻阅
			if (gameAction == Canvas.DOWN) {
				SceneCanvas.self.game.chatBoard.scrollDown();
			} else {
				// 向上翻阅
				if (gameAction == Canvas.UP) {
					SceneCanvas.self.game.chatBoard.scrollUp();
				} else {
					// 下一条对话
					if (gameAction == Canvas.FIRE) {
						// 是否为最后一行
						if (SceneCanvas.self.game.chatBoard.isEnd()) {
							// 是否为最后一条消息
							if (SceneCanvas.self.game.chatBoard.msgPoint >= SceneCanvas.self.game.chatBoard.chatArr.length - 1) { // 最后一条
								if (SceneCanvas.self.game.chatBoard.chatSprite != null) {
									SceneCanvas.self.game.chatBoard.chatSprite.changeDirect(SceneCanvas.self.game.chatBoard.chatSprite.prevDirect);
									SceneCanvas.self.game.chatBoard.chatSprite.startAutoMove();
								}
								SceneCanvas.self.game.closeChat();
							} else {
								SceneCanvas.self.game.chatBoard.nextMsg();
							}
						} else {
							SceneCanvas.self.game.chatBoard.scrollDown();
						}
					}
				}
			}
		} else {
			if (SceneCanvas.self.game.chatBoard.state == Chat.STATE_CHOOSE) {
				if (gameAction == Canvas.DOWN) {
					// Both up and down wrap around the ends of the option list.
					if (SceneCanvas.self.game.chatBoard.chooseIndex < SceneCanvas.self.game.chatBoard.chooseStr.length - 1) {
						SceneCanvas.self.game.chatBoard.chooseIndex++;
					} else {
						SceneCanvas.self.game.chatBoard.chooseIndex = 0;
					}
				} else {
					if (gameAction == Canvas.UP) {
						if (SceneCanvas.self.game.chatBoard.chooseIndex > 0) {
							SceneCanvas.self.game.chatBoard.chooseIndex--;
						} else {
							SceneCanvas.self.game.chatBoard.chooseIndex = (byte) (SceneCanvas.self.game.chatBoard.chooseStr.length - 1);
						}
					} else {
						if (gameAction == Canvas.FIRE) {
							if (SceneCanvas.self.game.eventManager != null) {
								// The chosen option's text is passed to the event manager before
								// the box closes.
								SceneCanvas.self.game.eventManager.addChooseStack(SceneCanvas.self.game.chatBoard.chooseStr[SceneCanvas.self.game.chatBoard.chooseIndex]);
							}
							SceneCanvas.self.game.closeChat();
						} else {
							// The right soft key cancels the choice: the box closes and step is
							// set to the script length, so the remaining script lines are skipped.
							if (gameAction == Key.RIGHT_SOFT && SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.eventObj!= null && SceneCanvas.self.game.eventManager.eventObj.script != null) {
								SceneCanvas.self.game.closeChat();
								SceneCanvas.self.game.eventManager.step = (short) SceneCanvas.self.game.eventManager.eventObj.script.length;
							}
						}
					}
				}
			}
		}
	}

	/** 逐个字显示 */
	private void nextWord() {
		// Once typing has stopped, only init starts it again.
		if (execNextWord == false) {
			return;
		}
		if (drawIndex < colortext.newStr[drawRow].length() - 1) {
			drawIndex++;
		} else {
			// At the end of a row, typing moves to the next row only while that row is on the
			// current page. Text on later pages waits for scrollDown.
			if (drawRow < currentRow + showRows - 1 && drawRow < colortext.newStr.length - 1) {
				drawRow++;
				drawIndex = 0;
			}
		}
		// Typing stops when the last character of the last row has been reached.
		if (!(drawRow < colortext.newStr.length - 1 || drawIndex < colortext.newStr[colortext.newStr.length - 1].length() - 1)) {
			execNextWord = false;
		}
	}

	/** 下一个消息 */
	public void nextMsg() {
		// As in scrollDown, the first press completes the page, but here it also stops the typing.
		// Only a later press moves to the next message.
		if ((drawRow < currentRow + showRows - 1 && drawRow < colortext.newStr.length - 1) || drawIndex < colortext.newStr[drawRow].length() - 1) {
			// 当前页文字尚未显示完, 直接显示完整
			drawRow = (byte) (currentRow + showRows - 1);
			if (drawRow > colortext.newStr.length - 1) {
				drawRow = (byte) (colortext.newStr.length - 1);
			}
			drawIndex = (byte) (colortext.newStr[drawRow].length() - 1);
			execNextWord = false;
			return;
		}
		// When the last message is already showing, nothing changes; keyPressed closes the box in
		// that case instead.
		if (msgPoint < chatArr.length - 1) {
			// 还有消息的情况判断
			msgPoint++;
			if (msgPoint > chatArr.length - 1) {
				msgPoint = (byte) (chatArr.length - 1);
			}
			// 从第一行开始显示
			currentRow = 0;
			init();
			return;
		}
	}
	private short leftMargin;
	private Image arrow;
}
