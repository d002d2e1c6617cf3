/*
 * Runs the title screen of a game as a state machine held in the state field. start() shows a
 * Loading screen, and loading() loads resources through loadRes() and switches to the menu. After
 * that, run(g) is called once per frame: it reads held keys, advances the animation for the
 * current state and then paints. keyPressed moves between the menu, help, about, settings,
 * save-slot and story-scroll states, and it hands off to Main to begin a new game, continue a
 * saved one, open a link or exit. The falling petals and the volume bars live in static arrays
 * that clearFlower and the settings exit reset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Menu{
    /**
     * Built lazily by paint in the help state and dropped on leaving it, so the help pages are
     * split again on the next visit.
     */
    ColorfulText colortext; //游戏帮助的彩色文本
	Image menuBack;
	static Image rArrow;
	Image menuWordBg; //菜单图片的背景
	Image menuZiImg;
	String story; //游戏故事
	/**
	 * Story text already wrapped to screen width minus 40. The scroll only plays when this is
	 * non-null.
	 */
	String[] storyArr; //游戏故事片段
	String aboutus; //关于我们
	String[] aboutusArr; //关于我们片段
	String helpContent; //游戏帮助
	Loading loading; //加载界面
	Animate aniSprite;
	/**
	 * Labels in display order. menuIndex indexes this array, and the fixed image rows in drawMenu
	 * rely on the first five entries keeping this order.
	 */
	String[]                usedMenu;
	byte menuIndex;
	byte loadIndex; //存档位置
	final static byte STATE_LOADING     = 1;//加载状态
	final static byte STATE_STARTMOV    = 2;//播放开场动画
	final static byte STATE_MENU        = 3;
	final static byte STATE_HELP        = 4;
	final static byte STATE_SETUP       = 5;
	final static byte STATE_STORYMOV    = 7;
	final static byte STATE_STORYEND    = 8;
	final static byte STATE_ABOUT       = 9;
	final static byte STATE_LOADSAVE    = 10;
	byte state; //状态
    /**
     * storyY is the baseline of the first story line while it scrolls up. targetY is the negative
     * height of the whole story, and the scroll ends when storyY reaches it.
     */
    short storyX, storyY, targetY; //故事的坐标
    byte storySpeed; //故事播放滚动速度
	public Menu()
	{
	    // The optional SmsConfig.addMenu entry is added only when it is non-null and non-empty. It
	    // goes just before the exit label, so the first five indices never shift. With it the
	    // array has 7 entries, and without it 6.
	    Vector v = new Vector();
        v.addElement("初涉江湖");
        v.addElement("再续情缘");
        v.addElement("游戏设置");
        v.addElement("游戏帮助");
        v.addElement("关于我们");
        if (SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("")){
            v.addElement(SmsConfig.addMenu);
        }
        v.addElement("归隐山林");
        usedMenu = new String[v.size()];
         for (int i = 0; i < usedMenu.length; i++){
            usedMenu[i] = v.elementAt(i).toString();
        }
	}
	/**
	 * State must be STATE_LOADING before loading.start() so that paint draws the loading screen
	 * and not the menu.
	 */
	public void start(){
        loading = new Loading();
        state = STATE_LOADING;
        loading.start();
    }
    /**
     * Progress is reported through loading.loadingPercent at 10, 30, 50 and 100 while images,
     * story text and music are loaded in turn.
     */
    private void loadRes(){
        // Clears the previous music name and the shared image cache before this screen's images
        // are fetched.
        GameData.gameMusic = null;
        Tools.imgHashtable.clear();
        //积分信息
        SmsPan.loadPayData();
        // With useStart the menu draws words from the six-row menuZiImg strip. Otherwise menuZiImg
        // stays null, so drawMenu falls back to text between arrow images and loads rArrow here.
        if (Config.useStart){
            loading.loadingPercent = 10;
            menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 1); //菜单背景
            menuZiImg = Pool.getImageFromPool("/movie/menuword.gf", 1); //菜单图片
            menuWordBg = Pool.getImageFromPool("/movie/menuWordBg.gf", 1);
        }else{
            loading.loadingPercent = 10;
            menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 1);
            rArrow = Pool.getImageFromPool("/sys/jiantou02.gf", 1);
        }
        loading.loadingPercent = 30;
        String storyFile = Tools.readUTFFile("/bin/story.bin");
        GameData.gameMusic = Tools.getStrProperty(storyFile, "startMusic");
        // Takes the text between the startStory: and startStoryEnd markers. Only the wrapped lines
        // are kept, and the joined string is released straight away.
        story = Tools.getSubString(storyFile, "startStory:", "startStoryEnd");
        storyArr = Tools.splitStr(story, "\r\n", SceneCanvas.self.width - 40);
        story = null;
        loading.loadingPercent = 50;
        // Music starts only when story.bin names a non-empty startMusic property. It plays at the
        // current Config.musicVolumn, and -1 is passed as the second argument.
        if (GameData.gameMusic != null && !GameData.gameMusic.equals("")){
            Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
        }
        loading.loadingPercent = 100;
    }
    //加载帮助和关于我们的文本
    private void loadHelpRes(){
        // Reads about.bin only when one of the two texts is missing. Both are then reloaded. A
        // non-null SmsConfig.aboutus replaces the about text from the file.
        if (helpContent == null || aboutus == null){
            String aboutFile = Tools.readUTFFile("/bin/about.bin");
            helpContent = Tools.getSubString(aboutFile, "help:", "helpEnd");
            if (SmsConfig.aboutus != null){
                aboutus = SmsConfig.aboutus;
            }else{
                aboutus = Tools.getSubString(aboutFile, "aboutUs:", "aboutUsEnd");
            }
        }
    }
    /**
     * Called from run and again from paint during the story scroll. Holding action 6 or 8 scrolls
     * at speed 10, and otherwise the speed is 2. Both values are multiplied by 3 in run, giving 30
     * or 6 pixels per frame.
     */
    private void input(){
        if (state == STATE_STORYMOV){
            if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)
                    || Tools.intArrContain(SceneCanvas.self.pressedKey, 8)){
                storySpeed = 10;
            }else{
                storySpeed = 2;
            }
        }
    }
	protected void keyPressed(int gameAction)
	{
	    // The opening animation can be skipped only after it has played once, which is recorded by
	    // its record store, or when debugging is allowed. Skipping jumps to the last frame and
	    // switches to act 1.
	    if (state == STATE_STARTMOV){
	        if (gameAction == Key.LEFT_SOFT || gameAction == 8){
	        	if (havePlayedStartMovie() || Config.alowDebug){
	                if (aniSprite != null){
	                    aniSprite.setFrame(aniSprite.getFrameLength(aniSprite.getActID()) - 1);
	                }
	                if (aniSprite != null){
	                    aniSprite.setAct(1);
	                }
	                state = STATE_MENU;
	        	}
	        }
	    }else
		if (state == STATE_MENU)
		{
			// LEFT_SOFT and action 8 both confirm. The chosen entry is matched by its label, not
			// by its index, so the optional extra entry works wherever it sits.
			if (gameAction == Key.LEFT_SOFT || gameAction == 8)
			{
				if (usedMenu[menuIndex].equals("初涉江湖")){
				    Main.self.isnewGame = true;
				    //播放滚动动画
				    if (CopyRight.check()){
		                if (storyArr != null){
		                    // The speed of 1 set here is overridden by input() before the first
		                    // move, because run calls input() first.
		                    storySpeed = 1;
		                    storyX = 10;
		                    // Starts the first line at the bottom edge, since lines are drawn
		                    // bottom-anchored. For example, 20 lines with a 16-pixel font give a
		                    // targetY of -320.
		                    storyY = SceneCanvas.self.height;
		                    targetY = (short)(- storyArr.length * Tools.myFont.getHeight());
		                    state = STATE_STORYMOV;
		                }else{
		                    // Without story text the game starts at once. The menu images are
		                    // released first, and pool 1 is cleared after newGame.
		                    aniSprite = null;
		                    menuBack = null;
		                    if (Main.self.isnewGame){
		                        Main.self.newGame();
		                        Pool.clear(1);
		                    }
		                }
		                clearFlower();
				    }else{
				        SceneCanvas.state = 6;
				    }
				}else
				if (usedMenu[menuIndex].equals("再续情缘")){
				     if (CopyRight.check()){
		                 state = STATE_LOADSAVE;
		                 // Refreshes GameData.rmsInfo so that the slot list drawn and checked in
		                 // STATE_LOADSAVE matches what is stored.
		                 GameData.updateRmsInfo();
				     }else{
				         SceneCanvas.state = 6;
				     }
				}
				else if (usedMenu[menuIndex].equals("游戏帮助"))
				{
				    loadHelpRes();
					state = STATE_HELP;
				}
				else if (usedMenu[menuIndex].equals("游戏设置"))
				{
					state = STATE_SETUP;
				}else if (usedMenu[menuIndex].equals("关于我们")){
				    loadHelpRes();
					state = STATE_ABOUT;
				}else
				if (usedMenu[menuIndex].equals(SmsConfig.addMenu)){
                    // The extra entry stops the game thread, asks the platform to open
                    // SmsConfig.addMenuLink, and then destroys the MIDlet. A failure in either
                    // call is only printed, so the app still tries to close.
                    Main.self.stopThread();
                        Main.self.sceneCanvas.game = null;
                    try
                    {
                        //打开网页
                        Main.self.platformRequest(SmsConfig.addMenuLink);
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        Main.self.destroyApp(true);
                    }
                    catch (final MIDletStateChangeException e)
                    {
                        e.printStackTrace();
                    }
				}else if (usedMenu[menuIndex].equals("归隐山林")){
                        try{
                            Main.self.destroyApp(true);
                        } catch (MIDletStateChangeException e){
                            e.printStackTrace();
                        }
				}
			}
			else if (gameAction == 5)
			{
				// Action 5 moves forward and action 2 moves back, and both wrap around. With 6
				// entries, index 5 goes forward to 0, and index 0 goes back to 5.
				if (menuIndex < usedMenu.length - 1)
					menuIndex++;
				else
					menuIndex = 0;
			}
			else if (gameAction == 2)
			{
				if (menuIndex > 0)
					menuIndex--;
				else
					menuIndex = (byte) (usedMenu.length - 1);
			}
		}else if (state == STATE_LOADSAVE){
		    if (gameAction == Key.RIGHT_SOFT){
		        state = STATE_MENU;
		    }else if (gameAction == 1){
		        if (loadIndex > 0){
		            loadIndex--;
		        }else{
		            // Slot selection wraps over GameData.rmsStoreNames. Action 1 moves back and
		            // action 6 moves forward.
		            loadIndex = (byte)(GameData.rmsStoreNames.length - 1);
		        }
		    }else if (gameAction == 6){
		        if (loadIndex < GameData.rmsStoreNames.length - 1){
		            loadIndex++;
		        }else{
		            loadIndex = 0;
		        }
		    }else if (gameAction == 8 || gameAction == Key.LEFT_SOFT){
		        // An empty slot shows an alert and stays in this state. A filled slot releases the
		        // menu images and the petals, then hands the index to Main.continueGame.
		        if (GameData.rmsInfo[loadIndex] == null){
		            SceneCanvas.self.showAlert("没有存档数据", true);
		        }else{
		            aniSprite = null;
		            menuBack = null;
		            Main.self.iscontinueGame = true;
		            Main.self.loadIndex = loadIndex;
		            Main.self.continueGame();
		            clearFlower();
		        }
		    }
		}else if (state == STATE_HELP){
		    if (gameAction == Key.RIGHT_SOFT){
		        state = STATE_MENU;
		        // Dropping colortext makes paint rebuild and repaginate the help text the next
		        // time help opens.
		        colortext = null;
		    }else if (gameAction == 1){
		        if (colortext != null && colortext.curPage > 0){
		            colortext.curPage--;
		        }
		    }else if (gameAction == 6){
		        if (colortext != null && colortext.curPage < colortext.maxPage - 1){
		            colortext.curPage++;
		        }
		    }
		}else
        if (state == STATE_ABOUT){
            if (gameAction == Key.RIGHT_SOFT){
                state = STATE_MENU;
                // MyTools.curPage and maxPage are static paging state shared with
                // MyTools.drawStringPage. Clearing aboutusArr makes paint split the text again and
                // call setPage, which resets paging on the next visit.
                aboutusArr = null;
            }else if (gameAction == 1){
                if (MyTools.curPage > 0){
                    MyTools.curPage--;
                }
            }else if (gameAction == 6){
                if (MyTools.curPage < MyTools.maxPage - 1){
                    MyTools.curPage++;
                }
            }
        }
		else if (state == STATE_SETUP)
		{
			if (gameAction == Key.RIGHT_SOFT)
			{
				state = STATE_MENU;
				// Resetting the bar arrays makes the volume bars grow again from zero the next
				// time settings open.
				curH = null;
				objH = null;
			}
			else
			{
			    // Every key other than RIGHT_SOFT goes to the volume logic, which acts only on
			    // actions 2 and 5.
			    logicOfSetMusic(gameAction);
			}
		}else if(state == STATE_STORYEND){
            // Any key ends the story screen and starts the new game, if the new-game entry set
            // isnewGame.
            aniSprite = null;
            menuBack = null;
            if (Main.self.isnewGame){
                Main.self.newGame();
                Pool.clear(1);
            }
		}
	}

	private void paint(Graphics g)
	{
        // Each frame starts from a black screen, so states that draw nothing, such as the opening
        // animation, show black.
        g.setColor(0x000000);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (state == STATE_LOADING)
		{
			// The loading screen is drawn only once Loading reports isLoadOver.
			if (loading != null && loading.isLoadOver){
				loading.drawLoading(g);
			}
		}
		else if (state == STATE_STARTMOV){
			// 开场动画状态下只显示黑屏
		}
		else if (state == STATE_MENU)
		{
		    if (menuBack != null)
		        g.drawImage(menuBack, SceneCanvas.self.width>>1, SceneCanvas.self.height>>1, 3);
			drawMenu(g);
            // Restores a full-screen clip so that whatever clip the menu drawing left does not
            // limit the petals.
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			drawFlower(g);
		}else if (state == STATE_LOADSAVE){
		    drawBackGround(g);
		    if (menuZiImg != null){
                // The title is row menuIndex of the six-row word strip. In this state menuIndex is
                // still the continue entry, index 1. The anchor 17 is HCENTER | TOP.
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex, SceneCanvas.self.width / 2, 7, 17, 0);
		    }else{
                Tools.drawFontWithShadow2(g, "读取记录", SceneCanvas.self.getWidth() / 2, 7, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
		    }
            int conX = 15, conY = 45;
            GameData.drawRmsRecord(g, loadIndex, conX, conY, SceneCanvas.self.width - conX * 2);
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}else if (state == STATE_HELP){
            drawBackGround(g);
            if (menuZiImg != null){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex, SceneCanvas.self.width / 2, 7, 17, 0);
            }else{
                Tools.drawFontWithShadow2(g, "游戏帮助", SceneCanvas.self.width / 2, 7, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
            }
            // Help text fills the frame from y 45 down to one text row above the bottom, with
            // 15-pixel side margins.
            int conX = 15, conY = 45, conW = SceneCanvas.self.width - conX * 2, conH = SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE;
            if (colortext == null){
                colortext = new ColorfulText();
                colortext.slipColorText(helpContent, "|", conW);
                colortext.setPage(conH);
            }
            colortext.drawStringPage(g, conX, conY, conW, conH, 20);
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}
        else if (state == STATE_ABOUT){
            drawBackGround(g);
            if (menuZiImg != null){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex, SceneCanvas.self.width / 2, 7, 17, 0);
            }else{
                Tools.drawFontWithShadow2(g, "关于我们", SceneCanvas.self.width / 2, 7, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
            }
            int conX = 40, conY = 70;
            int conW = SceneCanvas.self.width - 2 * conX, conH = SceneCanvas.self.height - 2 * conY;
            // The about text is wrapped and paginated once into a box inset 40 pixels at the sides
            // and 70 at the top and bottom. A further 5-pixel padding is kept on each side.
            if (aboutusArr == null){
                aboutusArr = Tools.splitStr(aboutus, "\r\n", conW - 10);
                MyTools.setPage(aboutusArr.length, conH - 10);
            }
            MyTools.drawStringPage(g, aboutusArr, conX + 5, conY + 5, conW - 10, conH - 10, 0xFF, 20);
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        }
        else if (state == STATE_SETUP)
		{
		    drawBackGround(g);
		    if (menuZiImg != null){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex, SceneCanvas.self.width / 2, 7, 17, 0);
		    }else{
			    Tools.drawFontWithShadow2(g, "游戏设置", SceneCanvas.self.width / 2, 7, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
		    }
			drawMusicSet(g, Config.musicVolumn);
			MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}else if (state == STATE_STORYMOV ){
		    // Called here as well as in run, so the speed also follows keys held between the move
		    // and the paint.
		    input();
		    g.setColor(0xFFFFFF);
		    for (int i = 0; storyArr != null && i < storyArr.length; i++){
		       // Each line sits FONT_ROW_SPACE below the previous one, measured from the current
		       // storyY.
		       g.drawString(storyArr[i], (int)storyX, storyY + (i * Tools.FONT_ROW_SPACE), Graphics.LEFT | Graphics.BOTTOM);
		    }
        }else if (state == STATE_STORYEND){
            Tools.drawFontWithShadow(g, "按任意键开始", SceneCanvas.self.width / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xFFE951, 0x212121, Graphics.HCENTER | Graphics.BOTTOM);
        }
	}
	private void drawBackGround(Graphics g){
        SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}
	/**
	 * Order per frame: read held keys, update the state's animation or scroll, then paint.
	 */
	public void run(Graphics g)
	{
        input();
		if (state == STATE_STARTMOV){
		    if (aniSprite != null){
		        if (aniSprite.getFrame() < aniSprite.getFrameLength(aniSprite.getActID()) - 1){
		            // Animations advance only on every third tick of SceneCanvas.threadStep, which
		            // slows them to a third of the frame rate.
		            if (SceneCanvas.self.threadStep % 3 == 0){
		                aniSprite.nextFrame(true);
		            }
			    }
		        else{
		            // At the end of the opening animation, the last act is shown from frame 0. The
		            // record store marker is written so that later runs may skip the animation.
		            aniSprite.setAct(aniSprite.getActLength() - 1);
		            aniSprite.setFrame(0);
		            saveStartMovHavePlay();
		            state = STATE_MENU;
		        }
		    }
		}else
		if (state == STATE_MENU){
		    if (SceneCanvas.self.threadStep % 3 == 0)
		    if (aniSprite != null){
		        aniSprite.nextFrame(true);
		    }
		}else if (state == STATE_STORYMOV){
		    // The text moves up by three times storySpeed each frame. It ends once the last line
		    // has scrolled above the top, and the sprite is released then.
		    storyY -= storySpeed * 3;
		    if (storyY <= targetY){
		        aniSprite = null;
		        state = STATE_STORYEND;
		    }
		}
		paint(g);
	}
	
	/**
	 * Runs the whole resource load and then enters the menu. The Loading object is dropped because
	 * it is no longer drawn.
	 */
	public void loading(){
        loadRes();
        state = STATE_MENU;
        loading = null;
    }
	private void drawMenu(Graphics g)
	{
	    // The single visible entry is drawn 48 pixels above the bottom. When images are used, the
	    // word background is centred on the middle of one strip row.
	    short menuY = (short)(SceneCanvas.self.height - 48);
	    if (menuZiImg != null){
            int menuZiH = menuZiImg.getHeight() / 6;
            if (menuWordBg != null){
                g.drawImage(menuWordBg, SceneCanvas.self.width >> 1, menuY + (menuZiH / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
            // menuZiImg holds six rows. The first three labels use their own index as the row.
            // Help, about and exit use fixed rows 3, 4 and 5, and any other label is drawn as
            // text.
            if (usedMenu[menuIndex].equals("初涉江湖") || usedMenu[menuIndex].equals("再续情缘")
                ||usedMenu[menuIndex].equals("游戏设置")){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiH, menuIndex, SceneCanvas.self.width / 2, menuY, Graphics.HCENTER | Graphics.TOP, 0);
            }else if (usedMenu[menuIndex].equals("游戏帮助")){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiH, 3, SceneCanvas.self.width / 2, menuY, Graphics.HCENTER | Graphics.TOP, 0);
            }else if (usedMenu[menuIndex].equals("关于我们")){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiH, 4, SceneCanvas.self.width / 2, menuY, Graphics.HCENTER | Graphics.TOP, 0);
            }else if (usedMenu[menuIndex].equals("归隐山林")){
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiH, 5, SceneCanvas.self.width / 2, menuY, Graphics.HCENTER | Graphics.TOP, 0);
            }else{
                Tools.drawFontWithShadow(g, usedMenu[menuIndex], SceneCanvas.self.width / 2, menuY, 0xFFE951, 0x000000, Graphics.HCENTER | Graphics.TOP);
            }
	    }else{
            // In the text-only menu, arrows sit 4 pixels outside the label on each side. The left
            // one is drawn through drawRegion with transform 2. SceneCanvas.self.shock pushes both
            // arrows further out.
            int ww = Tools.myFont.stringWidth(usedMenu[menuIndex]);
            MyTools.drawRegion(g, rArrow, 0, 0, rArrow.getWidth(), rArrow.getHeight(), 2, SceneCanvas.self.width / 2 - ww / 2 - 4 - SceneCanvas.self.shock, menuY + Tools.FONT_ROW_SPACE / 2, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(rArrow, SceneCanvas.self.width / 2 + ww / 2 + 4 + SceneCanvas.self.shock,  Tools.FONT_ROW_SPACE / 2 + menuY, 6);
            Tools.drawFontWithShadow(g, usedMenu[menuIndex], SceneCanvas.self.width / 2, menuY, 0xFFE951, 0x000000, Graphics.HCENTER | Graphics.TOP);
	    }
	}
	/**
	 * Ten petal sprites share these arrays with per-petal speeds. They are static, so they persist
	 * across Menu instances until clearFlower nulls them.
	 */
	static Animate[]           flowerAv;
    public static byte[]       xSpeed, ySpeed;
    static byte                xMaxSpeed = 2, // 花瓣x方向最大速度
    yMaxSpeed = 3; // 花瓣y方向最大速度
    static final byte          downSpeed = 1, upSpeed = 4;
    /**
     * The first call only creates the petals at random positions on screen, with random acts and
     * random speeds, and draws nothing. Later calls paint each petal, then move it.
     */
    public static void drawFlower(Graphics g)
    {
        final byte flowerCount = 10;
        if (flowerAv == null)
        {
            flowerAv = new Animate[flowerCount];
            xSpeed = new byte[flowerCount];
            ySpeed = new byte[flowerCount];
            for (int i = 0; i < flowerAv.length; i++)
            {
                flowerAv[i] = new Animate();
                flowerAv[i].readFile("/movie/piaohua.av", 1);
                final byte actId = (byte) Math.abs(SceneCanvas.ran.nextInt() % flowerAv[i]
                        .getActLength());
                flowerAv[i].setAct(actId);
                flowerAv[i].xPosition = (short) Math.abs(SceneCanvas.ran
                        .nextInt()
                        % SceneCanvas.self.width);
                flowerAv[i].yPosition = (short) Math.abs(SceneCanvas.ran
                        .nextInt()
                        % SceneCanvas.self.height);
                xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
                ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
            }
        }
        else
        {
            for (int i = 0; i < flowerAv.length; i++)
            {
                flowerAv[i].paint(g);
                if(SceneCanvas.self.threadStep % 3 == 0){
                    flowerAv[i].nextFrame(true);
                }
                flowerAv[i].xPosition += xSpeed[i];
                flowerAv[i].yPosition += ySpeed[i];
                // A petal that leaves the screen by more than 10 pixels at either side or the
                // bottom restarts just above the top. Its y becomes 0 to 9 minus 10, giving -10 to
                // -1, and it gets a random x and new speeds.
                if (flowerAv[i].xPosition < -10 ||
                		flowerAv[i].xPosition > SceneCanvas.self.width + 10 ||
                        flowerAv[i].yPosition > SceneCanvas.self.height + 10)
                {
                    flowerAv[i].xPosition = (short) Math.abs(SceneCanvas.ran
                            .nextInt()
                            % SceneCanvas.self.width);
                    flowerAv[i].yPosition = (short) (Math.abs(SceneCanvas.ran
                            .nextInt()
                            % 10) - 10);
                    xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed,
                            xMaxSpeed);
                    ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
                }
            }
        }
    }
    //清理花瓣
    public static void clearFlower(){
        flowerAv = null;
        xSpeed = null;
        ySpeed = null;
    }
	/**
	 * curH holds the current height of each volume bar and objH its target height, one entry per
	 * bar.
	 */
	static short[] curH, objH;
	/**
	 * 绘制音乐设置
	 * 
	 * @param g
	 * @param volume
	 */
	public static void drawMusicSet(final Graphics g, final int volume)
	{
        final byte rows = 15;
        final byte columns = 20;
        g.setColor(0xD4B8AF);
		// The grid is 20 columns of 5x2 cells on a 7-pixel pitch, 140 pixels wide in total,
		// centred horizontally. The rows use a 4-pixel pitch, and the grid sits 10 pixels above
		// the vertical centre.
		int x = (SceneCanvas.self.width - columns * 7) / 2;
		int y = (SceneCanvas.self.height - rows * 4) / 2 - 10;
        final byte pieceW = 5;
        final byte pieceH = 2;
        final byte columnSpace = 2;
        final byte rowSpace = 2;
        for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < columns; column++)
			{
			    g.fillRect(column * (pieceW + columnSpace)  + x, row * (pieceH + rowSpace) + y, pieceW, pieceH);
			}
		}
		// The grid is 15 × 4 = 60 pixels tall. Target heights are random values from 0 to 59.
		final int rowsOfCurve = rows * (pieceH + rowSpace);
		final int maxRowsOfCVOflBackGroundColumn = rowsOfCurve > 0 ? rowsOfCurve
		        : 1;
		// One bar is drawn for every 5 percent of the volume. At maxVolume this gives 100 / 5 = 20
		// bars, one per grid column. At half volume it gives 10 bars.
		final int changeW = volume * 100 / VKey.maxVolume / 5;
		// While either array is null, changeW zeros are appended. At volume 0 both stay null, so
		// this branch runs again on the next frame.
		if (curH == null || objH == null) // 初始化
		{
		    for (int i = 0; i < changeW; i++)
			{
		        	curH = Tools.addToShortArr(curH, 0);
				objH = Tools.addToShortArr(objH, (short) (Math
				        .abs(SceneCanvas.ran.nextInt()
				        % maxRowsOfCVOflBackGroundColumn)));
			}
		}
		else
		// 修改
		{
		    // When the volume rises, bars are appended up to changeW, and none are added when the
		    // counts are equal. When it falls, both arrays are cut down to changeW, or set to null
		    // at zero.
		    if (changeW >= curH.length || changeW >= objH.length)
			{
		        // 增加
				if (objH != null)
				{
					final int l = changeW - objH.length;
					for (int i = 0; i < l; i++)
					{
						curH = Tools.addToShortArr(curH, 0);
						objH = Tools.addToShortArr(objH, (short) (Math
						        .abs(SceneCanvas.ran.nextInt()
						        % maxRowsOfCVOflBackGroundColumn)));
					}
				}
			}
			else
			// 减少
			{
			    if (changeW == 0)
				{
				    curH = null;
					objH = null;
				}
				else
				{
				    short[] tmp;
					tmp = new short[changeW];
					System.arraycopy(curH, 0, tmp, 0, changeW);
					curH = tmp;
					tmp = new short[changeW];
					System.arraycopy(objH, 0, tmp, 0, changeW);
					objH = tmp;
				}
			}
		}
        final byte objMaxVSpeed = 4;
		final byte objMinVSpeed = 1;
		for (int i = 0; curH != null && objH != null && i < curH.length
		        && i < objH.length; i++)
		{
            // Bars rise 4 pixels and fall 1 pixel per frame toward their target. On reaching it,
            // each bar snaps to the target and draws a new random one, so the bars keep moving.
            if (curH[i] < objH[i])
			{
                curH[i] += objMaxVSpeed;
				if (curH[i] >= objH[i])
				{
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % maxRowsOfCVOflBackGroundColumn));
				}
			}
			else
			{
                curH[i] -= objMinVSpeed;
				if (curH[i] <= objH[i])
				{
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % maxRowsOfCVOflBackGroundColumn));
				}
			}
            final int rowsOfBackGround = rows * (pieceH + rowSpace);
			final int yOfBackGround = y + rowsOfBackGround - rowSpace;
			// Bars grow upward from the bottom of the grid, which sits 2 pixels above its outer
			// edge because the trailing row gap is excluded.
			final int curY = yOfBackGround - curH[i];
			g.setColor(0x476BCF); // 线条颜色。
			g.fillRect(i * (pieceW + columnSpace)  + x, curY, pieceW, curH[i]);
		}
		g.setColor(0x000000);
		// Shows the volume as a percentage of VKey.maxVolume, using integer division.
		final String volumeString = "音量：" + volume * 100 / VKey.maxVolume;
		g.drawString(volumeString, SceneCanvas.self.width / 2, y
		        + rowsOfCurve + 10, Graphics.HCENTER | Graphics.TOP);
		final int w = Tools.myFont.stringWidth(volumeString);
		// If rArrow is missing, it is loaded from the pool, and the arrows appear on the next
		// frame.
		if (rArrow != null)
		{
			MyTools.drawRegion(g, rArrow, 0, 0, rArrow.getWidth(), rArrow.getHeight(),
			        2, SceneCanvas.self.width / 2 - w / 2 - 10 - SceneCanvas.self.shock, y
			                + rowsOfCurve + 10, 24);
			g.drawImage(rArrow, SceneCanvas.self.width / 2 + w / 2 + 10 + SceneCanvas.self.shock, y
			        + rowsOfCurve + 10, 20);
		}
		else
		{
			rArrow = Pool.getImageFromPool("/sys/jiantou02.gf", 1);
		}
	}
    /**
     * 调整播放音乐的音量。
     * @param key
     */
    public static void logicOfSetMusic(final int key){
        // Action 2 lowers the volume by 5 and action 5 raises it by 5. The value is clamped to the
        // range 0 to VKey.maxVolume, and the player volume is updated right away.
        if (key == 2)
        {
            Config.musicVolumn -= 5;
            if (Config.musicVolumn < 0) {
                Config.musicVolumn = 0;
            }
            Main.self.updateMusicVolume();
        }
        else if (key == 5)
        {
            Config.musicVolumn += 5;
            if (Config.musicVolumn > VKey.maxVolume) {
                Config.musicVolumn = VKey.maxVolume;
            }
            Main.self.updateMusicVolume();
        }
    }
    
    /**
     * Creating and closing the record store named GameData.movsave acts as a flag that the opening
     * animation has played. No records are written, and failures are only printed.
     */
    public void saveStartMovHavePlay(){
        try
        {
            final RecordStore rs = RecordStore.openRecordStore(GameData.movsave,
                    true);
            rs.closeRecordStore();
        }
        catch (final RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (final RecordStoreNotFoundException e)
        {
            // 忽略
        }
        catch (final RecordStoreException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reports whether the GameData.movsave record store exists by scanning the names returned by
     * listRecordStores. A null list is treated as not played.
     */
    public boolean havePlayedStartMovie(){
        final String[] rsNames = RecordStore.listRecordStores();
        for (int i = 0; rsNames != null && i < rsNames.length; i++)
        {
            if (rsNames[i].equals(GameData.movsave))
            {
                return true;
            }
        }
        return false;
    }
}
