/*
 * Hosts the game's full-screen canvas and frame loop, switching between the sound prompt, logo,
 * menu, play, copy-check and resume screens by the static state. A background thread calls repaint
 * and serviceRepaints at about 16 ms per frame. paint draws the current screen into a 240x320
 * offscreen image, then adds any message box and queued alert, and hands the image to
 * VKey.drawVKpad with the real Graphics. Key events become game actions and go to the handler for
 * the current state. Key handling and painting synchronize on this canvas, so they never
 * interleave.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Game system canvas, handle input message, 游戏画布，管理输入事件，多个游戏场景的切换
 */
public class SceneCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor; paint and drawAlert read screen size through it.
	 */
	public static SceneCanvas self;

	public static final byte STATE_NONE = 0; // NULL

	public static final byte STATE_SOUND = 1;// 声音

	public static final byte STATE_LOGO = 2;// logo

	public static final byte STATE_MENU = 3; // menu

	public static final byte STATE_PLAY = 5; // game play

	public static final byte STATE_CHECK_PC = 6; // PC版提醒

	public static final byte STATE_EXTERNAL = 7;

	public static byte state;

	/**
	 * Created and seeded once, by the first canvas built; Rain also draws its random positions
	 * from it.
	 */
	static Random ran;

	public boolean isPause;

	Game game;

	long fps;

	public int[] pressedKey;

	Message meg;

	Menu menu;

	Logo logo;

	Image musicIcon;

	byte time = 1;

	boolean showMeg;

	private Animate alertAni;

	/**
	 * Flips between 0 and 3 every fourth frame in paint.
	 */
	byte shock;

	public short threadStep;

	private String[] alertStr;

	public boolean alertPause;

	public boolean showAlert;

	public long alertTime;

	boolean noClearAlertBytime;

	private short[] clipW;

	Thread thread = null;
	long t1;
	long t2;
	long t3;
	short delay;
	short gameScreenWidth = 240;
	short gameScreenHeight = 320;

	private boolean isRun;

	boolean threadRunning;

	static byte preState;

	/**
	 * Screen size is fixed at 240x320 whatever the device reports, and every screen draws into
	 * gameScreenImg through g.
	 */
	protected SceneCanvas() {

		setFullScreenMode(true);
		self = this;
		delay = 16;
		isRun = false;
		isPause = false;

		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());

		}
		
		 width = gameScreenWidth;
		 height = gameScreenHeight;

		 
		 
		 gameScreenImg = Image.createImage(gameScreenWidth,gameScreenHeight);
		 g = gameScreenImg.getGraphics();
		
	}
	
	 short width;
	 short height;
	 
	 /**
	  * Overridden to return the fixed game size, so layout code centres on 240x320 rather than the
	  * physical display.
	  */
	 public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
		
	Image gameScreenImg;
	Graphics g;
	

	/**
	 * A new thread starts only when none is running; run clears threadRunning once its loop ends.
	 */
	public void start() {
		isRun = true;
		// handle thread start
		if (!threadRunning) {
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	public void stop() {
		isRun = false;
	}

	/**
	 * pauseAppHideNotify makes only the first hide act: it saves the screen to return to, unless
	 * that screen is already STATE_EXTERNAL, and stops the music.
	 */
	protected void hideNotify() {
		if(!Main.pauseAppHideNotify){
			Main.pauseAppHideNotify=true;
			if(state!=STATE_EXTERNAL){
			preState=state;
			}
			Main.self.stopMusic();
		}

		isPause = true;
	}

	/**
	 * After a hide, the canvas shows the resume prompt, and held keys are forgotten so none stays
	 * stuck down.
	 */
	protected void showNotify() {
		if(Main.pauseAppHideNotify){
			Main.pauseAppHideNotify=false;
			state=STATE_EXTERNAL;
		}
		isPause = false;
		pressedKey=null;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyPressedEx(gameAction);
	}
	
	protected void keyPressedEx(int gameAction) {
		// Recorded before the alertPause check, so keyReleasedEx sees the action even while an
		// alert blocks input.
		VKey.lastKeyAction = gameAction;

		if (alertPause)return;
		
			// Clearing first leaves the array holding only the newest action.
			pressedKey=null;
			if (!Tools.intArrContain(pressedKey, gameAction)) {
				pressedKey = Tools.addToIntArr(pressedKey, gameAction);
			}
		
	

		if (Config.alowDebug) {
			boolean isbreak = false;
			// Action 42 toggles debug mode, except on the in-game status screen.
			if(state==STATE_PLAY && game!=null && game.state==Game.STATE_GAMEING && game.gameState==Game.GAME_STATUS)isbreak=true;
			if (!isbreak&&(gameAction == 42)) {
				Config.debug = !Config.debug;
			}
			
		}

		synchronized (this) {
		// An open message box takes all input ahead of the state handler.
		if (showMeg && meg != null) {
			meg.keyPressed(gameAction);

		} else
			switch (state) {
			case STATE_SOUND:
				// Yes (action 8 or left soft key) sets the music volume to half the maximum; right
				// soft key turns it off; both go on to the cover screen.
				if (gameAction == 8||gameAction == Key.LEFT_SOFT) {
					Config.musicVolumn = (byte) (VKey.maxVolume / 2);
					Main.self.showCover();
				}else if ( gameAction == Key.RIGHT_SOFT) {
					Config.musicVolumn = 0;
					Main.self.showCover();
				}
				break;
			case STATE_LOGO:
				if (logo != null)
					logo.keyPressed(gameAction);
				break;
			case STATE_MENU:
				if (menu != null)
					menu.keyPressed(gameAction);
				break;
			case STATE_PLAY:
				if (game != null)
					game.keyPressed(gameAction);
				break;

			// Any key on the copy-check screen ends the application.
			case STATE_CHECK_PC:
				try {
				Main.self.destroyApp(true);}
				catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
				break;
			case STATE_EXTERNAL:
				// Only action 8 resumes: music restarts and the saved screen returns.
				if(gameAction == 8){
				Main.self.playMusic(Main.musicpath,Main.musicloop,Config.musicVolumn);
				state=preState;
				}
				break;

			}
		}
	}

	protected void keyReleased(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyReleasedEx(gameAction);
	}
	/**
	 * Also removes the last pressed action when it differs from the released one.
	 */
	protected void keyReleasedEx(int gameAction) {
		if (VKey.lastKeyAction != gameAction) {
			if (VKey.lastKeyAction != 0)
				pressedKey = Tools
						.removeNumberFromIntArr(
								pressedKey, VKey.lastKeyAction);
		}

		if (Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools
					.removeNumberFromIntArr(pressedKey, gameAction);
		}

	}

	public void pointerPressed(int x,int y) {
		VKey.pointerPressed(x,y);
	}

	public void pointerDragged(int x,int y) {
		VKey.pointerDragged(x,y);
	}

	public void pointerReleased(int x,int y) {
		VKey.pointerReleased(x,y);
	}

	/**
	 * A frame that paints in 5 ms sleeps 11 ms to fill the 16 ms delay, giving fps = 1000/16 = 62.
	 * While paused the loop only sleeps in 2 s steps.
	 */
	public void run() {
		while (isRun) {
			if (!isPause) {
				t1 = System.currentTimeMillis();
				repaint();
				serviceRepaints();// flush graphics 
				// 控制刷新频率
				t2 = System.currentTimeMillis();
				if (t2 - t1 < delay)
					try {
						Thread.sleep(delay - (t2 - t1));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				// calculate fps
				t3 = System.currentTimeMillis();
				// Guards the division when a frame measures 0 ms.
				if (t3 > t1)
					fps = (1000 / (t3 - t1));

				} else {
			try {
							Thread.sleep(2000);
					} catch (InterruptedException e) {
							e.printStackTrace();
					}

			}
		}
		threadRunning = false;
	}
	
	public void showAlert(String msg) {
		showAlert(msg, false);
	}

	public void showAlert(String msg, boolean pause) {
		showAlert(msg, pause, false,Tools.myFont.stringWidth(msg));
	}

	public void showAlert(String msg, boolean pause, boolean noRemoveAlertBytime) {
		showAlert(msg, pause, noRemoveAlertBytime,Tools.myFont.stringWidth(msg));
	}	
		
	/**
	 * Alerts queue up; the timer starts only when none is on screen, so later ones wait their
	 * turn. pause and noRemoveAlertBytime overwrite the values left by earlier calls.
	 */
	public void showAlert(String msg, boolean pause, boolean noRemoveAlertBytime,int clipw) {
		alertPause = pause;
		alertStr = Tools.addToStrArr(alertStr, msg);
		clipW = Tools.addToShortArr(clipW, clipw);
		noClearAlertBytime = noRemoveAlertBytime;
		if (!showAlert) {
			showAlert = true;
			alertTime = System.currentTimeMillis();
		}

	}

	String[] showAlertArr;

	/**
	 * With an animation, the first alert text is drawn on the animation's last frame. Without one,
	 * the first frame only splits the text at "#" and to clipW, and later frames draw a centred
	 * box. For clipW 150 with 3 lines at a row space of 20, the box is 168x78 at (36,121).
	 */
	private void drawAlert(Graphics g) {
		if (showAlert) {
			if (alertAni != null) {
				alertAni.setPosition(self.getWidth() / 2, self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);
				if (alertAni.getFrame() == alertAni.getFrameLength(alertAni.getActID()) - 1) {
					g.setColor(0x142867);
					if (alertStr != null) {
						if (alertStr[0] != null) {
							g.drawString(alertStr[0], self.getWidth() / 2, self.getHeight() / 2 + Tools.FONT_ROW_SPACE / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
				}
			} else {

				 if (alertStr!=null&&clipW!=null&& alertStr[0] != null) {

					if (showAlertArr == null){
						if(clipW!=null)
						showAlertArr = Tools.splitStr(alertStr[0], "#", clipW[0]);
					} else {
						if(clipW!=null){
						int off=18;
						int bgW=clipW[0] + off;
						int bgH = showAlertArr.length * Tools.FONT_ROW_SPACE + off;
						int bgX=(self.width-bgW)/2;
						int bgY=(self.height-bgH)/2;
						SystemPan.drawMessageBg(g, bgX, bgY, bgW, bgH);
						g.setColor(0x373737);
						for (int i = 0; i < showAlertArr.length; i++) {
							g.drawString(showAlertArr[i], self.getWidth() / 2, bgY+off/2+i * Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
						}
						}
					}

				}
			}

			// Each alert stays 1000 ms; the next one then gets a fresh timer and restarts the
			// animation, and an empty queue lifts the pause and hides the alert.
			if (!noClearAlertBytime && System.currentTimeMillis() - alertTime > 1000) {
				alertStr = Tools.removeOneFromStrArr(alertStr, 0);
				clipW = Tools.removeOneFromShortArr(clipW, 0);
				showAlertArr = null;
				if (alertStr != null) {
					alertTime = System.currentTimeMillis();
					if (alertAni != null) {
						alertAni.setFrame(0);
					}
				} else {
					 alertPause= false;
					 showAlert = false;
				}

			}

		}
	}

	/**
	 * Unlike the timed removal, this drops the whole queue and the animation at once.
	 */
	public void ClearAlert() {
		alertPause = false;
		showAlert = false;
		noClearAlertBytime = false;
		alertStr = null;
		alertAni = null;
		clipW = null;
		showAlertArr = null;
	}

	/**
	 * trueG is used only at the end; every screen draws into the offscreen g, whose clip is reset
	 * each frame.
	 */
	protected void paint(Graphics trueG ) {

		g.setClip(0, 0, self.getWidth(), self.getHeight());
		synchronized (this) {
			g.setFont(Tools.myFont);

			switch (state) {
			case STATE_NONE:

				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());

				break;
			case STATE_SOUND:

				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				if (musicIcon == null) {
					musicIcon = Pool.getImageFromPool("/gf/musicIcon.gf", 1);

				} else {

					g.drawImage(musicIcon, self.getWidth() / 2, self.getHeight() / 2 - Tools.FONT_ROW_SPACE - 3, Graphics.BOTTOM | Graphics.HCENTER);

				}
				Tools.drawFontWithShadow(g,  "是否开启音乐？", self.getWidth() / 2, self.getHeight() / 2,0xffff00, 0, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xff0000);
				g.drawString("（关闭音乐可以", self.getWidth()/2, self.getHeight()/2+Tools.FONT_ROW_SPACE, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("使游戏更流畅）", self.getWidth()/2, self.getHeight()/2+Tools.FONT_ROW_SPACE*2, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("否", self.getWidth()-1, self.getHeight()-1, Graphics.RIGHT | Graphics.BOTTOM);
				g.drawString("是", 1, self.getHeight()-1, Graphics.LEFT | Graphics.BOTTOM);
				break;

			case STATE_LOGO:
				if (logo != null)
					logo.paint(g);
				break;

			case STATE_MENU:
				if (menu != null)
					menu.run(g);
				break;

			case STATE_PLAY:
				if (game != null)
					try {
						game.run(g);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				break;
			case STATE_CHECK_PC:

				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xff0000);
				g.drawString("支持正版!", self.getWidth() / 2, self.getHeight() / 2 - Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("请在手机上", self.getWidth() / 2, self.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("进行游戏", self.getWidth() / 2, self.getHeight() / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);

				break;
			case STATE_EXTERNAL:
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				
				g.setColor(0xffffff);
				g.drawString("按5键/确定键继续", self.getWidth() >> 1, self.getHeight() >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			break;

			}
			// Message box first and alert last, so the alert sits on top.
			paintMeg(g);
			if (alertStr != null && showAlert) {
				drawAlert( g);
			}
			VKey.drawVKpad(trueG,gameScreenImg);
			threadStep++;
			// The counter wraps from 127 to 0.
			if(threadStep>=127)threadStep=0;
			if(SceneCanvas.self.threadStep%4==0){
				if(shock==0){
					shock=3;
				}else shock=0;
			}

		}

	}

	
	/**
	 * A single Message is reused for every call, so a new call replaces the previous text.
	 */
	public void showMeg(String note, byte showType, int x, int y, int w, int h, int operateType) {
		showMeg = true;
		if (meg == null) {
			meg = new Message();
		}
		meg.setPosotion(x, y);
		meg.setSize(w, h);
		meg.showMessage(note, showType);
		meg.operateType = (byte) operateType;
	}

	/**
	 * Leaves meg.operateType at whatever value an earlier call set.
	 */
	public void showMeg(String[] note, byte showType, int x, int y, int w, int h, byte operateType) {
		showMeg = true;
		if (meg == null)
			meg = new Message();
		meg.setPosotion(x, y);
		meg.setSize(w, h);
		meg.showMessage(note, showType);

	}


	public void paintMeg(Graphics g) {
		if (showMeg && meg != null) {
			meg.paint(g);			
		}
	}

}
