import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Chapter runs one chapter intro screen. readFromFile loads its settings, paint draws the
 * background, the optional animation and the text each frame, and keyPressed leaves through
 * gotoNextState. Text shows either through ScrollText (contentShowType 0) or as wrapped lines that
 * paint itself scrolls upward (type 1).
 */
public class Chapter {
	int bgColor = 0x000000;
	private String title;
	private short titleY;
	private String subTitle;
	private short subtitleY;
	private int titleCor, subtitleCor;
	/**
	 * Y of the first text line for type 1; it starts below the box and decreases every second
	 * frame.
	 */
	short contentY;
	short[] avPos;
	int bg2X;
	/**
	 * X, y, width and height of the type 1 text box, also used as the clip area.
	 */
	short[] contentXYWH;
	byte contentShowType;
	private ScrollText scrollText;
	String[] contentArr;
	private Image contentImg;
	byte contentSpeed = 1;
	byte addSpeed;
	private int color = 0x9CDAF9, outerCor = 0x1A3F53;
	/**
	 * Read from "nextScene": element 0 is 1 to change scene or 2 to load a start chapter whose id
	 * is element 1; for a scene change, elements 1 and 2 give scene number and role position.
	 */
	short[] nextState;
	int contentColor;
	private byte[] titleImgBytes;
	Image titleImg;
	/**
	 * While a title image is loaded and this is true, paint draws no text.
	 */
	boolean fadeIn = true;
	short alpha = 255;
	byte move;
	byte otherMoveType;

	/**
	 * Stops music, takes the text between "chapterN:" and "chapterNEnd" and fills the fields from
	 * its properties; returns false if that section is absent, leaving the music stopped.
	 */
	public boolean readFromFile(String fileName, int chapterID) {
		Main.self.stopMusic();
		String all = Tools.readUTFFile(fileName);
		String theChapter = Tools.getSubString(all, "chapter" + chapterID + ":", "chapter"+ chapterID +"End");

		if (theChapter != null) {
			String musicName = Tools.getStrProperty(theChapter, "music");
			String bgColorStr = Tools.getStrProperty(theChapter, "bgColor");
			bgColor = Tools.str2int(bgColorStr);
			title = Tools.getStrProperty(theChapter, "title");
			
			if (title != null && (title.endsWith(".png")||title.endsWith(".gf"))) {
				this.titleImgBytes=Pool.getFileBytesFromPool(title, 1);
			}
			titleY = Tools.getShortProperty(theChapter, "titleY");
			subTitle = Tools.getStrProperty(theChapter, "subtitle");
			subtitleY = Tools.getShortProperty(theChapter, "subtitleY");
			titleCor = Tools.getIntProperty(theChapter, "titleCor");
			subtitleCor = Tools.getIntProperty(theChapter, "subtitleCor");
			String contentImgPath = Tools.getStrProperty(theChapter, "contentImg");
			Tools.getShortArrProperty(theChapter, "contentImgPos");
			move =Tools.getByteProperty(theChapter, "move");
			otherMoveType = Tools.getByteProperty(theChapter, "otherMoveType");
			// The background image is loaded only when Config.useStart is set; a ".map" path is
			// built by Tools.getImageByMap, anything else comes from the pool.
			if (contentImgPath != null && !contentImgPath.equals("") && Config.useStart) {
				if (contentImgPath.endsWith(".map")) {
					contentImg = Tools.getImageByMap(contentImgPath);
				} else {
					contentImg = Pool.getImageFromPool(contentImgPath);
				}
			}
			String avPath = Tools.getStrProperty(theChapter, "av");
			avPos = Tools.getShortArrProperty(theChapter, "avPos");
			// When an ".av" path is given, avPos must hold at least two values, since [0] and [1]
			// are read.
			if (avPath != null && !avPath.equals("") && avPath.endsWith(".av")) {
				av = new Animate();
				av.readFile(avPath, 1);
				av.setPosition(avPos[0], avPos[1]);
				av.setAct(3);
			}
			
			String content = Tools.getSubString(theChapter, "content:", "contentEnd");
			short[] contentPos = Tools.getShortArrProperty(theChapter,"contentPos");
			
			nextState = Tools.getShortArrProperty(theChapter, "nextScene");
			contentShowType = Tools.getByteProperty(theChapter,"contentShowType");
			contentColor = Tools.str2int(Tools.getStrProperty(theChapter,"contentColor"));
			// Type 0 hands layout and scrolling to ScrollText; any other type builds contentXYWH
			// and wrapped lines for paint.
			if (contentShowType == 0) {
				scrollText = new ScrollText();
				scrollText.setContent(content);
				scrollText.setFontColor(contentColor);
				
				if (contentPos!=null) {
					scrollText.setPosition(contentPos[0],
							contentPos[1]);
					// Four values are x, y, width, height; with two, the width keeps the x margin
					// on both sides and the height runs to the bottom less one row, e.g. width 240
					// and x 10 give width 220.
					if (contentPos.length > 2) {
						scrollText.setSize(contentPos[2], contentPos[3]);
					} else {
						scrollText.setSize(SceneCanvas.self.getWidth() - contentPos[0] * 2, SceneCanvas.self.getHeight()
								- contentPos[1] - Tools.FONT_ROW_SPACE);
					}
				} else {
					scrollText.setPosition(5, 5);
					scrollText.setSize(SceneCanvas.self.getWidth() - 10, SceneCanvas.self.getHeight() - 10);
				}
			} else {
				if (contentPos!=null) {
					if (contentPos.length>2) {
						contentXYWH =contentPos;
					}else {
						contentXYWH = new short[]{contentPos[0],contentPos[1],(short) (SceneCanvas.self.width-contentPos[0]*2),(short) (SceneCanvas.self.height-Tools.FONT_ROW_SPACE-contentPos[1])};	
					}
				}else {
					contentXYWH = new short[]{10,10,(short) (SceneCanvas.self.width-20),(short) (SceneCanvas.self.height-Tools.FONT_ROW_SPACE-10)};
				}
				
				// text starts below the visible area and scrolls upwards
				contentY = (short) (contentXYWH[1] + contentXYWH[3]);
				// Lines break at CRLF and wrap to the box width.
				contentArr = Tools.splitStr(content, "\r\n", contentXYWH[2]);
			}
			// Music restarts only after a chapter was found.
			Main.self.playMusic(musicName, -1, Config.musicVolumn);
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		g.setColor(bgColor);
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());

		// Every even threadStep the background offset moves 2 pixels left when move is 1.
		if (SceneCanvas.self.threadStep % 2 == 0&&move==1) {
			bg2X-=2;
		}
		
		if (contentImg != null) {
			for (int i = 0; i < 2; i++) {
				// Java's remainder keeps the offset in (-2w, 0]; e.g. w 100, bg2X -250 gives -50,
				// so copies land at -50 and 150, with mirrored copies at 50 and 250.
				g.drawImage(contentImg, bg2X%(contentImg.getWidth()*2)+contentImg.getWidth()*2*i, 0, Graphics.TOP | Graphics.LEFT);
				if (move==1) {
					// mirrored copy fills the gap so the background tiles seamlessly
					MyTools.drawRegion(g, contentImg,0 , 0, contentImg.getWidth(), contentImg.getHeight(), 2, bg2X%(contentImg.getWidth()*2)+contentImg.getWidth()+contentImg.getWidth()*2*i, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (av != null) {
			av.paint(g);
			// The animation advances on the same every-other-frame beat as the background.
			if (SceneCanvas.self.threadStep % 2 == 0) {
				av.nextFrame(true);
			}
		}
		// Text appears once fade-in ends when title bytes exist, and at once when they don't.
		if (titleImgBytes != null&&!fadeIn||titleImgBytes==null) {

			if (contentShowType == 0) {
				if (scrollText != null) {
					// With a title image, the ScrollText box is re-sized and re-centred each frame
					// to sit below it, with titleY as margin above and below.
					if (titleImg != null) {
						scrollText.setSize(scrollText.getWidth(), SceneCanvas.self.getHeight()
								- (titleImg.getHeight() + titleY * 2 + Tools.FONT_ROW_SPACE));
						scrollText.setPosition((SceneCanvas.self.getWidth() - scrollText.getWidth()) / 2, titleImg.getHeight() + titleY * 2);
					}
					scrollText.nextMsg();
					scrollText.paint(g);
					if (scrollText != null && scrollText.isEnd()) {
						Tools.drawFontWithShadow(g, "按确定键继续", SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0xFFFFFF,
								Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth() - 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0xFFFFFF,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			} else if (contentShowType == 1) {
				if (contentArr!=null&&contentXYWH != null) {
					// Refreshes addSpeed before this frame's scroll step.
					input();
					// The clip is widened 5 pixels on each side so edge glyphs with shadows are
					// not cut.
					g.setClip(contentXYWH[0]-5, contentXYWH[1], contentXYWH[2]+10, contentXYWH[3]);
					for (int i = 0; contentArr != null && i < contentArr.length; i++) {
						if (Config.useEnemyFlash) {
							Tools.drawFontWithShadow2(g, contentArr[i], contentXYWH[0], contentY + Tools.FONT_ROW_SPACE * i, color,
									outerCor, Graphics.LEFT | Graphics.TOP);
						}else {
							g.setColor(contentColor);
							g.drawString(contentArr[i], contentXYWH[0], contentY + Tools.FONT_ROW_SPACE * i,
									Graphics.LEFT | Graphics.TOP);
						}
					}
					// The clip is reset so the prompts and effects below can draw anywhere.
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						// The step is 1 pixel normally, 6 while a speed key is held.
						contentY -= contentSpeed + addSpeed;
					}
					// Text is finished once the last line has passed above the box top, e.g. box y
					// 10, 5 lines, row space 20: below -90.
					if (contentY < contentXYWH[1] - contentArr.length * Tools.FONT_ROW_SPACE) {
						Tools.drawFontWithShadow(g, "按确定键继续", SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0xFFFFFF,
								Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth() - 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0xFFFFFF,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				
			}
		}
		if (otherMoveType == 1) {
			Game.drawMovePoint(g,-5,-5,SceneCanvas.self.width+10,SceneCanvas.self.height+10,40,1,2);
		}else if (otherMoveType == 2) {
			Menu.drawFlower(g);
		}
	}

	/**
	 * Game action 8 advances only after the text has ended; RIGHT_SOFT skips at any time. Keys do
	 * nothing once game.chapter is null.
	 */
	public void keyPressed(int gameAction) {
		if (SceneCanvas.self.game.chapter != null) {
			if (contentShowType == 0) {
				if (gameAction == 8) {
					if (scrollText != null && scrollText.isEnd()) {
						gotoNextState();
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					gotoNextState();
				}
			} else if (contentShowType == 1) {
				if (contentArr!=null&&contentXYWH != null) {
					if (gameAction == 8) {
						if (contentY < contentXYWH[1] - contentArr.length * Tools.FONT_ROW_SPACE) {
							gotoNextState();
						}
					} else if (gameAction == Key.RIGHT_SOFT) {
						gotoNextState();
					}
				}
				
			}
		}
	}

	// holding either key speeds up the scrolling text
	private void input() {
		// addSpeed drops back to 0 as soon as neither key is held.
		if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6) || Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
			addSpeed = 5;
		} else {
			addSpeed = 0;
		}
	}

	/**
	 * Clears game.chapter first, so later key presses are ignored. A null nextState goes to the
	 * next scene; a first value other than 1 or 2 makes no transition, yet move points and flowers
	 * are still cleared.
	 */
	public void gotoNextState() {
		SceneCanvas.self.game.chapter = null;
		if (nextState != null) {
			if (nextState[0] == 1) {
				gotoNextScene();
			} else if (nextState[0] == 2) {
				SceneCanvas.self.game.loadStartChapter((byte) nextState[1]);
			}
		}else {
			gotoNextScene();
		}
		Game.clearMovePoint();
		Menu.clearFlower();
	}

	public void gotoNextScene() {
		// Scene number and role position are overwritten only outside a new game and when
		// nextState has three values; otherwise they are left unchanged.
		if (!Main.self.isnewGame&&nextState!=null && nextState.length >= 3) {
			GameData.sceneNum = (byte) nextState[1];
			SceneCanvas.self.game.nextRolePos = (byte) nextState[2];
			
		}
		// Starts fade effect 1, then advances the event script with 0 if an event manager exists.
		SceneCanvas.self.game.setFadeEffect((byte) 1);
		if (SceneCanvas.self.game.eventManager != null) {
			SceneCanvas.self.game.eventManager.nextScript(0);
		}
	}

	/**
	 * Created only for an ".av" path; paint skips it while null.
	 */
	Animate av;
}
