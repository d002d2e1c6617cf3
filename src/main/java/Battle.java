/*
 * Holds the data for a turn-based battle screen, such as phase codes, command-menu codes, action
 * codes, images, animations, sprites and display colours, all kept as package-visible fields. The
 * only behaviour is start(), which begins a loading phase; everything else is state that other
 * code reads and writes.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
    /**
     * Public byte codes 0 to 4, one for each top-level menu choice.
     */
    public static final byte GONGJI = 0;
    public static final byte JINENG = 1;
    public static final byte WUPIN = 2;
    public static final byte SHANGDIAN = 3;
    public static final byte TAOPAO = 4;
    /**
     * Phase codes for battleState start at 1, so the field's default of 0 matches none of them.
     */
    static final byte STATE_COMMAND = 1;
    static final byte STATE_PLAYERACT = 2;
    static final byte STATE_ENEMYACT = 3;
    static final byte STATE_WIN = 4;
    static final byte STATE_LOSE = 5;
    static final byte STATE_ContinueEffect = 6;
    /**
     * Codes for the state field; start() is the only shown code that assigns one.
     */
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    /**
     * Action codes 0 to 3, a separate numbering from the menu codes above.
     */
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    /**
     * Codes 0 to 7 are distinct values for the command-input sub-step.
     */
    static final byte CMD_MENU_CHOOSING = 0;
    static final byte CMD_ATK_CHOOSING = 1;
    static final byte CMD_SKILL_CHOOSESKILL = 2;
    static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
    static final byte CMD_ITEM_CHOOSEITEM = 4;
    static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
    static final byte CMD_ENTER_SHOP = 6;
    static final byte CMD_Speed_Kill = 7;
    /**
     * Static and not final, so a change here affects every Battle instance.
     */
    static byte levelUpAddLatent = 4;
    static byte levelUpAddKnack = 1;
    /**
     * Private static and not final, so these turn markers are shared by all instances and whoTurn
     * is compared against them.
     */
    private static byte PLAYERTURN = 1;
    private static byte ENEMYTURN = 2;
    public boolean pauseStep;

    Animate battleEffectAni;
    Animate[] bloodEnemy;
    Image[] bloodEnemyImg;
    byte commandState;
    short[][] canUsedItems;
    byte itemIndex;
    byte skillIndex;
    short[][] queue;
    byte battleState;

    byte state;
    int infoIndex;
    Loading loading;
    byte[][] actStep;
    byte[][] effectStep;
    int attackStep;
    byte shock;
    Sprite[] roles;
    Sprite[] enemySprite;
    byte cmdRoleIndex;
    byte[] cmdRoleQueue;
    Animate[] backAni;
    Animate menuBackAni;
    Animate menuZhuanAni;
    Image finger;
    byte[] drawRoleOrder;
    Image[] battlefaceImg;
    byte menuIndex;
    byte roleIndex;
    byte enemyChoosedSkillNum;
    int maxStep = 20;
    short barLength = 48;
    Image hitHpNum;
    Image mpNum;
    Image redNumber;
    Image whiteNumber;
    Image crit;//暴击图
    Image star;
    Image dodgeImg;
    byte beatRoleIndex;
    Image qiImg;
    byte enemyCount = 0;
    /**
     * Colours written as decimal 24-bit RGB; for example, 16777215 is 0xFFFFFF.
     */
    int fontCor = 16711680;
    int fontOverCor = 16777215;
    int hpfontColor = 15815936;
    int hpboardColor = 7476489;
    int mpfontColor = 1343965;
    int mpboardColor = 1319251;

    //控制结束战斗界面的显示
    ColorfulText[] bOverInfo;
    int hitHpNumW;
    int hitHpNumH;
    int mpNumW;
    int mpNumH;
    int numberW = 6;
    int numberH = 7;
    NumberEffects[] numEffect;
    boolean bossBattle;
    boolean autoBattle;
    byte critAdd = 100;
    boolean critSplash;
    boolean isCrit;
    boolean visible = false;
    byte damageFlash[];//战斗减血的闪烁标志数组
    byte moveBloodDisappear[];//战斗中血少时动画结束后淡出和回位标志
    Image backImg;//战斗的背景
    Image[] backOtherImg;
    short stateBgHeight;
    Animate[] disappearAni = null;//人物死亡后消失的动画

    byte[] enemyIds;
    byte battleIndex;

    byte enemyIndex;
    byte continueEffectType;
    byte continueEffectShowTime;

    boolean isBigSkill;

    ScrollPan skillOrItemPans;

    boolean haveDoHide;

    boolean menuAniPlaying;//开始战斗时的动画控制
    boolean inAutoBattle;
    byte maxPage;
    byte curPage = 0;
    private boolean turnTimerOn;
    private byte whoTurn;
    byte lineCount = 6;
    boolean haveDoAct;
    byte enemyNextAct;
    /**
     * Each call builds a new Loading and replaces the old reference, then starts it after state is
     * set to ST_LOADING; nothing here moves state on to ST_GAMEING.
     */
    public void start() {
        loading = new Loading();
        state = ST_LOADING;
        loading.start();
    }

	/*
	 * Builds the state for one battle. init loads the command resources and backgrounds, then places
	 * the party and the enemies using layouts read from /bin/bpos.bin. It turns each enemy id into a
	 * Sprite that carries its own copy of that enemy's Enemy table data, and enemies flagged for
	 * upgrading may be rolled into an enhanced variant with changed stats, drop odds and name. Roles
	 * and enemies are then ranked by speed in queue, from which cmdRoleQueue gives the order in which
	 * party members take commands. The caller must set roles and loading first and may preset
	 * enemyIds; init returns false if any step throws.
	 */
	/** 初始化 */
    public boolean init(){
		try {
			byte maxCount;
			int rnd, ernd;
			int r, p;
			short enemyNumberIndex,enemyX[], enemyY[], whoEliteEnemy, rndtotal;
			byte upIndex, jianghuadu[], strongindex, addindex, outindex;
			int strongPercent, addPropertyPercent;
			// With Config.moreSleep set, asks for garbage collection and waits 200 ms before any
			// resource is loaded.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			loadCommandResource();
			loading.loadingPercent=20;

			// A path ending in .map is assembled through Tools.getImageByMap; any other non-empty
			// path is fetched as a plain pooled image.
			if (SceneCanvas.self.game.bBgPath != null && !SceneCanvas.self.game.bBgPath.equals("")) {
				if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
					backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
				} else {
					backImg = Pool.getImageFromPool(SceneCanvas.self.game.bBgPath, 1);
				}
			}

			// Only the first path's extension is checked, so it decides the kind for the whole
			// array: every entry becomes an Animate placed at bBgAvImgPos[i], or every entry
			// becomes a pooled image.
			if (SceneCanvas.self.game.bBgAvImgPath != null) {
				if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
					backAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backAni[i] = new Animate();
						backAni[i].readFile(SceneCanvas.self.game.bBgAvImgPath[i], 1);
						backAni[i].setPosition(SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1]);
						backAni[i].visible = true;
					}
				} else {
					backOtherImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backOtherImg[i] = Pool.getImageFromPool(SceneCanvas.self.game.bBgAvImgPath[i], 1);
					}
				}
			}
			loading.loadingPercent=30;
			finger = Pool.getImageFromPool("/gf/needle.gf", 1);

			// The layout text holds a team section and an enemy section, each split into amount1
			// to amount3 blocks carrying x and y values and, for the team, a drawOrder.
			String battlePosFile = Tools.readUTFFile("/bin/bpos.bin");
			String teamPos = Tools.getSubString(battlePosFile, "team:", "teamEnd");
			String enemyPos = Tools.getSubString(battlePosFile, "enemy:", "enemyEnd");
			String pos;
			// Sized for the party, but replaced outright by the parsed arrays when there are two
			// or three roles.
			short roleX[] = new short[roles.length];
			short roleY[] = new short[roles.length];
			drawRoleOrder = null;

			if (roles.length == 1) {
				pos = Tools.getSubString(teamPos, "amount1:", "amount1End");
				roleX[0] = Tools.getShortProperty(pos, "x");
				roleY[0] = Tools.getShortProperty(pos, "y");
				drawRoleOrder = new byte[1];
			} else if (roles.length == 2) {
				pos = Tools.getSubString(teamPos, "amount2:", "amount2End");
				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
				drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
			} else if (roles.length == 3) {
				pos = Tools.getSubString(teamPos, "amount3:", "amount3End");
				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
				drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
			}

			if (enemyIds == null ) {
				maxCount = SceneCanvas.self.game.sceneEnemySp.enemyCount;
				byte sceneEnemyNums[] = SceneCanvas.self.game.sceneEnemySp.enemyNums;
				// rnd is 0..99, which gives 91..99 (9%) all maxCount enemies, 71..90 (20%) one
				// fewer, 41..70 (30%) two fewer, and 0..40 (41%) exactly one. A reduction is
				// skipped when it would leave fewer than one. Example with maxCount 3: rnd 80
				// gives 2, rnd 50 gives 1, rnd 95 gives 3.
				rnd = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (rnd > 90) {
					enemyCount = maxCount;
				} else if (rnd > 70) {
					if (maxCount > 1) {
						enemyCount = (byte)(maxCount - 1);
					} else {
						enemyCount = maxCount;
					}
				} else if (rnd > 40) {
					if (maxCount > 2) {
						enemyCount = (byte)(maxCount - 2);
					} else {
						enemyCount = maxCount;
					}
				} else {
					enemyCount = 1;
				}
			
				enemyIds = new byte[enemyCount];
				if (sceneEnemyNums != null) {
					// Each slot draws independently from the scene's list, so the same id can
					// appear more than once.
					for (int i = 0; i < enemyCount; i++) {
						ernd = Math.abs(SceneCanvas.ran.nextInt() % sceneEnemyNums.length);				
						byte enemyNum = sceneEnemyNums[ernd];	
						enemyIds[i] = enemyNum;
					}
				}
			} else {
				enemyCount = (byte)enemyIds.length;
			}

			enemyX = null;
            enemyY = null;
            
            // The enemy layout block is picked by count, matching the amount1 to amount3 blocks of
            // the enemy section.
            if (enemyCount == 1) {
                pos = Tools.getSubString(enemyPos, "amount1:", "amount1End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
                
            } else if (enemyCount == 2) {
                pos = Tools.getSubString(enemyPos, "amount2:", "amount2End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
                
            } else if (enemyCount == 3) {
                pos = Tools.getSubString(enemyPos, "amount3:", "amount3End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            }
			loading.loadingPercent=40;

			// The static Enemy tables must be loaded before the index lookups and row copies below
			// read them.
			Enemy.readEnemyData();

			enemySprite = new Sprite[enemyIds.length];
			if (Config.useEnemyFlash) {
				bloodEnemy = new Animate[enemyIds.length];
				bloodEnemyImg = new Image[enemyIds.length];
			}
			loading.loadingPercent=50;

			for (int i = 0; i < enemyIds.length; i++) {
				enemySprite[i] = null;
				// When the lookup returns a negative index, the slot keeps the null set just above
				// and none of the setup below runs for it.
				enemyNumberIndex = Enemy.getEnemyNumberIndex(enemyIds[i]);

				if (enemyNumberIndex >= 0) {
					String path = "/enemy/" + Enemy.enemyBodyPath[enemyNumberIndex];
					if (path.endsWith(".av")) {
						Animate body = new Animate();
						// The pictures folder sits beside the animation file: for "/enemy/a/b.av",
						// dirPath is "/enemy/a/" and the frames come from "/enemy/a/pictures/".
						String dirPath = path.substring(0, path.lastIndexOf('/') + 1);
						body.readFile(path, dirPath + "pictures/", 1);
						enemySprite[i] = new Sprite(body);
						enemySprite[i].id = enemyIds[i];
						if (Config.useEnemyFlash) {
							bloodEnemy[i] = new Animate();
							// With flashing enabled, a second copy of the same animation is read
							// with white (0xffffff) passed in, kept in bloodEnemy at the same
							// index.
							bloodEnemy[i].readFile(path, dirPath + "pictures/", null, null, null, new int[] { 0xffffff }, 1);
						}
						// Battle size comes from elements 2 and 3 of block 1 when that block
						// exists; otherwise battleWidth and battleHeight are left unset.
						short box[] = enemySprite[i].ani.getBlock(1);
						if (box != null) {
							enemySprite[i].battleWidth = box[2];
							enemySprite[i].battleHeight = box[3];
						}
					} else {
						// A still image's battle size is its pixel size. The flash copy is built
						// by running the raw file bytes through ColorTools.changePalette with
						// white and decoding the result.
						enemySprite[i] = new Sprite(Pool.getImageFromPool(path, 1));
						if (Config.useEnemyFlash) {
							byte imgArr[] = Pool.getFileBytesFromPool(path, 1);
							imgArr = ColorTools.changePalette(imgArr, null, 0xffffff);
							bloodEnemyImg[i] = Image.createImage(imgArr, 0, imgArr.length);
						}
						enemySprite[i].battleWidth = (short) enemySprite[i].roleImg.getWidth();
						enemySprite[i].battleHeight = (short) enemySprite[i].roleImg.getHeight();
					}

					enemySprite[i].name = Enemy.enemyName[enemyNumberIndex];
					enemySprite[i].enemy = new Enemy();
					enemySprite[i].enemy.eBodyPath = path;
					// Each sprite gets freshly allocated arrays filled element by element. Later
					// changes, such as the enhancement below, alter only this sprite and not the
					// shared Enemy tables.
					enemySprite[i].enemy.eBaseData = new int[Enemy.enemyDataLen];

					for (r = 0; r < Enemy.enemyDataLen; r++) {
						enemySprite[i].enemy.eBaseData[r] = Enemy.enemyBaseData[enemyNumberIndex][r];
					}

					// hpLast and mpLast start from elements 0 and 2 of the copied base data,
					// before any enhancement is applied.
					enemySprite[i].hpLast = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
					enemySprite[i].mpLast = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_MP];
					
					if (Enemy.enemyItem[enemyNumberIndex] != null) {
						int len = Enemy.enemyItem[enemyNumberIndex].length;
						enemySprite[i].enemy.eItem = new short[len];
						enemySprite[i].enemy.eItemRnd = new short[len];
						enemySprite[i].enemy.eItemType = new byte[len];

						for (r = 0; r < len; r++) {
							enemySprite[i].enemy.eItem[r] = Enemy.enemyItem[enemyNumberIndex][r];
							enemySprite[i].enemy.eItemRnd[r] = Enemy.enemyItemRnd[enemyNumberIndex][r];
							enemySprite[i].enemy.eItemType[r] = Enemy.enemyItemType[enemyNumberIndex][r];
						}
					}

					if (Enemy.enemyEquip[enemyNumberIndex] != null) {
						int len = Enemy.enemyEquip[enemyNumberIndex].length;
						enemySprite[i].enemy.eEquip = new short[len];
						enemySprite[i].enemy.eEquipRnd = new short[len];
						enemySprite[i].enemy.eEquipType = new byte[len];

						for (r = 0; r < len; r++) {
							enemySprite[i].enemy.eEquip[r] = Enemy.enemyEquip[enemyNumberIndex][r];
							enemySprite[i].enemy.eEquipRnd[r] = Enemy.enemyEquipRnd[enemyNumberIndex][r];
							enemySprite[i].enemy.eEquipType[r] = Enemy.enemyEquipType[enemyNumberIndex][r];
						}
					}

					if (Enemy.enemyStuff[enemyNumberIndex] != null) {
						int len = Enemy.enemyStuff[enemyNumberIndex].length;
						enemySprite[i].enemy.eStuff = new short[len];
						enemySprite[i].enemy.eStuffRnd = new short[len];

						for (r = 0; r < len; r++) {
							enemySprite[i].enemy.eStuff[r] = Enemy.enemyStuff[enemyNumberIndex][r];
							enemySprite[i].enemy.eStuffRnd[r] = Enemy.enemyStuffRnd[enemyNumberIndex][r];
						}
					}

					if (Enemy.enemySkills[enemyNumberIndex] != null) {
						int slen = Enemy.enemySkills[enemyNumberIndex].length;
						enemySprite[i].enemy.eSkills = new short[slen][];

						for (r = 0; r < slen; r++) {
							int len = Enemy.enemySkills[enemyNumberIndex][r].length;
							enemySprite[i].enemy.eSkills[r] = new short[len];

							for (p = 0; p < len; p++) {
								enemySprite[i].enemy.eSkills[r][p] = Enemy.enemySkills[enemyNumberIndex][r][p];
							}
						}
					}

					// An id listed in GameData.enemyUpId forces element 10 to 1, which qualifies
					// the enemy for the roll below; table data may already hold 1 there.
					if (Tools.intArrContain(GameData.enemyUpId,enemyIds[i])) {
						enemySprite[i].enemy.eBaseData[Enemy.ENEMY_UP] = 1;
					}

					// Enhancement is never rolled in a boss battle, nor for an enemy whose
					// jianghuadu row is null.
					if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_UP] == 1 && !bossBattle) {
						jianghuadu = Enemy.enemyJiangHuaDu[enemyNumberIndex];
						
						if (jianghuadu != null) {
							star = Pool.getImageFromPool("/gf/star.gf", 1);
							
							// whoEliteEnemy is 0..999. Adding up the weights in row
							// jianghuadu[2]-1 of Enemy.outRnd, the first k whose running total
							// reaches the roll becomes upIndex. Example: weights {600, 100, ...}
							// with a roll of 650 miss at k=0 (600) and hit at k=1 (700), giving
							// upIndex 1.
							whoEliteEnemy = (short)Math.abs((SceneCanvas.ran.nextInt()%1000));
							rndtotal = 0;
							outindex = (byte)(jianghuadu[2] - 1);
							upIndex = 0;
							
							for (int k = 0; outindex < Enemy.outRnd.length && k < Enemy.outRnd[outindex].length; k++) {
								rndtotal += Enemy.outRnd[outindex][k];
								if (whoEliteEnemy <= rndtotal) {
									upIndex = (byte)k;
									break;
								}
							}
							
							// upIndex 0 means no enhancement, whether k=0 was hit or no total
							// reached the roll. Tiers are 1 to 3, 4 to 6, and 7 or more, adding 5,
							// 10 or 20 to element 9.
							if (upIndex != 0) {
								if (upIndex < 4) {
									enemySprite[i].enemy.eliteEnemy = 1;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_LV] += 5;
								} else if (upIndex < 7) {
									enemySprite[i].enemy.eliteEnemy = 2;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_LV] += 10;
								} else {
									enemySprite[i].enemy.eliteEnemy = 3;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_LV] += 20;
								}
								
								// jianghuadu values are 1-based, hence the minus 1; only the upper
								// bound of the table is checked.
								addindex = (byte)(jianghuadu[1] - 1);
								
								if (addindex < Enemy.addProperty.length) {
									addPropertyPercent = Enemy.addProperty[addindex][enemySprite[i].enemy.eliteEnemy - 1];
									
									// Integer arithmetic truncates: a value of 205 with a 20
									// percent boost becomes 205 + 41 = 246. Element 1 is then set
									// equal to the new element 0. Drop chances in eItemRnd and
									// eEquipRnd grow by the same percent.
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX] = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_EXP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_EXP] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[Enemy.ENEMY_MONEY] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_MONEY] * addPropertyPercent / 100;
									
									for (short k = 0; enemySprite[i].enemy.eItemRnd != null && k < enemySprite[i].enemy.eItemRnd.length; k++) {
										enemySprite[i].enemy.eItemRnd[k] += enemySprite[i].enemy.eItemRnd[k] * addPropertyPercent / 100;
									}
									
									for (short k = 0; enemySprite[i].enemy.eEquipRnd != null && k < enemySprite[i].enemy.eEquipRnd.length; k++) {
										enemySprite[i].enemy.eEquipRnd[k] += enemySprite[i].enemy.eEquipRnd[k] * addPropertyPercent / 100;
									}
								}
								
								// The strong boost stacks on top of the tier boost above, and it
								// uses the value already raised by addPropertyPercent.
								strongindex = (byte)(jianghuadu[0] - 1);
								
								if (strongindex < Enemy.strong.length) {
									strongPercent = Enemy.strong[strongindex];
									
									// Each upIndex raises its own mix of elements 0, 4 and 5 and
									// puts a label in front of the name. Whenever element 0 grows,
									// element 1 is kept equal to it.
									if (upIndex == 1) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX] = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] ;
										enemySprite[i].name = "(生命强化)" + enemySprite[i].name;
									} else if (upIndex == 2) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] * strongPercent / 100;
										enemySprite[i].name = "(攻击强化)" + enemySprite[i].name;
									} else if (upIndex == 3) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] * strongPercent / 100;
										enemySprite[i].name = "(防御强化)" + enemySprite[i].name;
									} else if (upIndex == 4) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX] = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 5) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX] = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 6) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 7) {
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX] = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_ATK] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] * strongPercent / 100;
										enemySprite[i].name = "(首领)" + enemySprite[i].name;
									}
								}
							}
						}
					}

					// Positions are indexed by slot, so enemyX and enemyY must hold at least
					// enemyCount entries.
					enemySprite[i].xPosition = enemyX[i];
					enemySprite[i].yPosition = enemyY[i];
					enemySprite[i].visible = true;
				}
			}
			loading.loadingPercent=70;

			battlefaceImg = new Image[roles.length];	
			for (int i = 0; i < roles.length; i++) {
				// The portrait prefers battleface; when that is null or empty it falls back to
				// sysface, and with neither the slot stays null.
				if (roles[i].battleface != null && !roles[i].battleface.equals("")) {
					battlefaceImg[i] = Pool.getImageFromPool(roles[i].battleface, 1);
				} else {
					String face = roles[i].sysface;
					if (face != null && !face.equals("")) {
						battlefaceImg[i] = Pool.getImageFromPool(face, 1);
					}
				}
			
				// Waits 200 ms for each role during loading.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				// The .av check ignores case. Roles with other paths keep whatever type and
				// battleani they already had.
				if (roles[i].battleAniPath.toLowerCase().endsWith(".av")) {
					roles[i].type = 1;
					roles[i].battleani = new Animate();				
					roles[i].battleani.readFile(roles[i].battleAniPath, 1);
					roles[i].battleani.setAct(0);
				}
			
				roles[i].bxPosition = roleX[i];
				roles[i].byPosition = roleY[i];
				roles[i].visible = true;
				
				// Only skills whose Skill.battleSkill flag is 1 are kept, in their original order.
				// battleRealSkill stays null when none qualify or the role has no skills.
				Vector vc = new Vector();
				roles[i].battleRealSkill = null;
				for (int j = 0; roles[i].skill != null && j < roles[i].skill.length; j++) {
					short skillNumberIndex = Skill.getSkillNumberIndex(roles[i].skill[j].id);
					if (skillNumberIndex >= 0 && Skill.battleSkill[skillNumberIndex] == 1) {
						vc.addElement(roles[i].skill[j]);
					}
				}
			
				if (vc.size() > 0) {
					roles[i].battleRealSkill = new Skill[vc.size()];
					for (int j = 0; j < roles[i].battleRealSkill.length; j++) {
						roles[i].battleRealSkill[j] = (Skill)vc.elementAt(j);
					}
				}
			}
			loading.loadingPercent=80;
			
			int queuelen = roles.length;
			queuelen += enemyCount;
			
			// Roles fill the first rows with their total speed, and enemies follow using element 6
			// of their base data as speed.
			queue = new short[queuelen][2];
			for (int i = 0; i < roles.length; i++) {
				queue[i][0] = (short)(i);
				queue[i][1] = (short)(roles[i].getTotalSpeed());
			}
	    	
			int queue_i = roles.length;
			
			// enemies are queued with ids offset by 10
			for (int i = 0; i < enemyCount; i++) {
				queue[queue_i + i][0]=(short)(i+10);
				queue[queue_i + i][1]=(short)(enemySprite[i].enemy.eBaseData[Enemy.ENEMY_SPEED]);
			}

			// sort orders the rows by column 1, the speed. Collecting the entries below 10
			// afterwards yields the party's command order with the enemies skipped.
			sort(queue, (byte)1);
			cmdRoleQueue  = new byte[roles.length];
			int index=0;

			for (int i = 0; i < queue.length; i++) {
				if (queue[i][0] < 10) {
					cmdRoleQueue[index] = (byte)queue[i][0];
					index++;
				}
			}

			cmdRoleIndex = 0;
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			
			// If the first role in command order has statusData[Sprite.STATUS_HP] <= 0, the first later role with
			// a positive value takes the first turn. If no role has one, the first role stays
			// selected.
			if (roles[roleIndex].statusData[Sprite.STATUS_HP] <= 0) {
				for (int i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[Sprite.STATUS_HP] > 0) {
						cmdRoleIndex = (byte)i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				}
			}
			loading.loadingPercent=90;

			// Runs only after roles and skills are set up.
			updateCanUsedItems();

			autoBattle = false;
			inAutoBattle = false;

			// Set only after every stage above succeeds; if anything throws, battleState is left
			// as it was and init returns false.
			battleState = STATE_COMMAND;

			if (menuBackAni != null) {
				menuAniPlaying=true;
				menuBackAni.setFrame(0);
			}
			// The battle track is started last, so it begins playing only once everything has
			// loaded.
			Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
			loading.loadingPercent=100;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}

	/*
	 * Holds the state of one turn-based battle screen and draws it, frame by frame, from `paint`.
	 * `state` and `battleState` decide which layers `paint` draws: loading, the message bar, roles and
	 * enemies, number effects, enemy disappear animations, and the per-phase info. `paint` also drives
	 * timing: `SceneCanvas.self.threadStep` gates timers, shaking and animation frames to every second
	 * tick. Before an action plays, `loadRoleResource` or `loadEnemyResource` fills the shared effect
	 * animation and step tables from a text script. `close` clears the per-role battle choices and
	 * drops the sprite arrays.
	 */
	
	
	/**
	 * After this, `roles` is null, so `paint` and the load methods need new roles before the next
	 * battle. The cleared fields put every role's next act back to 0 with no target or choice.
	 */
	public void close(){
		visible = false;
		
		if (roles != null)
			for (int i=0; i < roles.length; i++) {
				roles[i].battleani = null;
				roles[i].playerNextAct = ACT_ATTACK;
				roles[i].targetIndex = null;
				roles[i].choosedSkill = 0;
				roles[i].choosedItem=0;
				roles[i].battleRealSkill = null;
			}
		roles = null;
		enemySprite = null;
		battlefaceImg = null;
		// The pool is cleared only when none of the four cache flags is set.
		if(!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic)
			Pool.clearAll();
		// Runs the collector and pauses 200 ms; an interruption is only printed.
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	
	/**
	 * Exceptions are caught and printed, so one bad frame does not end the drawing loop.
	 */
	public void paint(Graphics g){	
		try {
			if (state == ST_LOADING) {
				if (loading != null && loading.isLoadOver) {
					loading.drawLoading(g);
				}
			} else if (visible) {
				byte interTime = 2;
				// `turnTimer` and `fingerShock` run every second thread step, so `shock` toggles
				// once per two ticks.
				if (SceneCanvas.self.threadStep % interTime == 0) {
					turnTimer();
				}
				if (SceneCanvas.self.threadStep % 2 == 0) {
					fingerShock();
				}

				// A crit or big skill replaces the normal background. If any `damageFlash` entry
				// equals `attackStep`, the screen is filled red; for example, {4,7} with step 7
				// turns red. Otherwise a big skill gives black and a crit gives the usual back.
				if (!isCrit && !isBigSkill) {
					drawBack(g);
				} else {
					if (damageFlash != null) {
						boolean isRed = false;
						for (int k = 0; k < damageFlash.length; k++) {
							if (damageFlash[k] == attackStep)
								isRed = true;
						}
						if (isRed)
							critSplash = true;
						else
							critSplash = false;
					}

					if (critSplash) {
						g.setColor(0xff0000);
						g.fillRect(0, 0, SceneCanvas.self.width,SceneCanvas.self.height);
					} else {
						if (isBigSkill) {
							g.setColor(0x0);
							g.fillRect(0, 0, SceneCanvas.self.width,SceneCanvas.self.height);
						} else
							drawBack(g);
					}
				}
				// 战斗信息层背景
				if (battleState == STATE_COMMAND) {
					int msgBy = 5;
					int offH = 8;
					SystemPan.drawBG1(g, 0, msgBy, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + offH);
					SystemPan.drawFrame1(g, 0, msgBy, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + offH);
				}

				// During the enemy attack, enemies are drawn last so they appear above the roles.
				if (battleState == STATE_ENEMYACT) {
					drawRole(g);
					drawEnemy(g);
				} else {
					drawEnemy(g);
					drawRole(g);
				}
				
				// ---显示数字特效----
				boolean allNumShowOver = false;
				// Visible number effects are drawn; finished ones are set to null.
				for (int j = 0; numEffect != null && j < numEffect.length; j++) {
					if (numEffect[j] != null) {
						if (numEffect[j].visible) {
							numEffect[j].paint(g, 33);
							allNumShowOver = false;
						} else {
							numEffect[j] = null;
							allNumShowOver = true;
						}
					}
				}
				if (allNumShowOver)
					numEffect = null;

				// ---死亡动画---
				if (numEffect == null) {
					boolean allDeadEnemydisappearAniShowOver = false;
					if (disappearAni != null) {
						for (int i = 0; i < disappearAni.length; i++) {
							if (disappearAni[i] != null) {
								if (disappearAni[i].getFrame() >= disappearAni[i].getFrameLength() - 1) {
									// 消失动画结束
									disappearAni[i] = null;
									allDeadEnemydisappearAniShowOver = true;
								} else {
									if (enemySprite[i].type == 0)
										enemySprite[i].roleImg = null;
									else
										enemySprite[i].ani = null;
									enemySprite[i].visible = false;
									disappearAni[i].paint(g);
									if (SceneCanvas.self.threadStep % 2 == 0)
										disappearAni[i].nextFrame(false);
								}
							}
						}
						
					}
					if (allDeadEnemydisappearAniShowOver){
						pauseStep = false;
						disappearAni = null;
					}
				}
				switch (battleState) {
				case STATE_COMMAND:
					drawBattleInfo(g);
					break;
				case STATE_PLAYERACT:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawPlayerAttack(g);
					break;
				case STATE_ENEMYACT:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawEnemyAttack(g);
					break;
				case STATE_WIN:
				case STATE_LOSE:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBattleOverInfoInfo(g);
					break;
				case STATE_ContinueEffect: {// 恢复HP、MP时候的特效显示
					drawInfoBack(g);
					drawRoleInfo(g);
					boolean continueEffectShowOver = false;
					if (numEffect != null) {
						for (int j = 0; j < numEffect.length; j++) {
							if (numEffect[j] != null) {
								if (numEffect[j].visible) {
									numEffect[j].paint(g, 33);
									continueEffectShowOver = false;
								} else {
									numEffect[j] = null;
									continueEffectShowOver = true;
								}
							}
						}
						if (continueEffectShowOver)
							numEffect = null;
						String note = null;
						if (continueEffectType == 1
								&& continueEffectType == 2)
							note = "回血回魔中";
						if (continueEffectType == 1)
							note = "回血中";
						else if (continueEffectType == 2)
							note = "回魔中";
						else if (continueEffectType == 3)
							note = "神器复活";
						if (note != null) {
							Tools.drawFontWithShadow(g, note,
									SceneCanvas.self.width / 2,
									SceneCanvas.self.height / 2
											- Tools.FONT_ROW_SPACE, hpfontColor,
									hpboardColor, Graphics.TOP | Graphics.HCENTER);
						}
					} else {
						// With no number effects left, 15 counts taken every second tick, about 30
						// thread steps, end the effect and start a new turn.
						if (SceneCanvas.self.threadStep % interTime == 0) {
							continueEffectShowTime++;
						}
						if (continueEffectShowTime >= 15) {
							numEffect = null;
							continueEffectShowTime = 0;
							continueEffectType = 0;
							newTurn();
						}
					}
				}
					break;
				}
				// Anchor 3 is HCENTER|VCENTER, so the crit image is centered on screen.
				if (critSplash && crit != null) {
					g.drawImage(crit, SceneCanvas.self.width / 2,
							SceneCanvas.self.height / 2, 3);
				}

				// Placed above the status area of height `stateBgHeight`: two text rows plus 8
				// high, six glyphs plus 8 wide. Anchor 20 is TOP|LEFT.
				if (inAutoBattle
						&& (battleState == STATE_PLAYERACT || battleState == STATE_ENEMYACT)) {
					int xx = 0;
					int hh = Tools.FONT_ROW_SPACE * 2 + 8;
					int yy = SceneCanvas.self.height - stateBgHeight - hh;
					int ww = MyTools.FONT_W * 6 + 8;
					SystemPan.drawRectBg(g, xx, yy, ww, hh);
					Tools.drawFontWithShadow(g, "自动战斗中", xx + 4, yy + 4,
							0xB51707, 0xfffef0, 20);
					Tools.drawFontWithShadow(g, "按任意键取消", xx + 4, yy + 4
							+ Tools.FONT_ROW_SPACE, 0xB51707, 0xfffef0, 20);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Maps `menuIndex` to act ids 0→1, 1→2, 2→3, 3→5 and 4→4, then restarts at frame 0. Any other
	 * index keeps the current act but still resets the frame.
	 */
	public void setMenuAniMovingId() {
		switch (menuIndex) {
		case 0:
			menuBackAni.setAct(1);
			break;
		case 1:
			menuBackAni.setAct(2);
			break;
		case 2:
			menuBackAni.setAct(3);
			break;
		case 3:
			menuBackAni.setAct(5);
			break;
		case 4:
			menuBackAni.setAct(4);
			break;
		}
		menuBackAni.setFrame(0);
	}
	/**
	 * While `menuAniPlaying` is set, the back animation advances every second tick and stops at
	 * its last frame. After that, a cursor animation is drawn 25 px from the center: index 1 left,
	 * 2 right, 3 up, 4 down, 0 at the center.
	 */
	private void drawMenu(Graphics g) {
		// 添加菜单按钮
		int menuX = SceneCanvas.self.width / 2;
		int menuY = SceneCanvas.self.height / 2;
		menuBackAni.setPosition(menuX, menuY);
		menuBackAni.paint(g);
		if (menuAniPlaying) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				menuBackAni.nextFrame(false);
				if (menuBackAni.getFrame() == menuBackAni.getFrameLength() - 1) {
					menuAniPlaying = false;
				}
			}
		} else {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				menuBackAni.nextFrame(false);
			}
			int pX = 0;
			int pY = 0;
			switch (menuIndex) {
			case 0:
				pX = menuX;
				pY = menuY;
				break;
			case 1:
				pX = menuX - 25;
				pY = menuY;
				break;
			case 2:
				pX = menuX + 25;
				pY = menuY;
				break;
			case 3:
				pX = menuX;
				pY = menuY - 25;
				break;
			case 4:
				pX = menuX;
				pY = menuY + 25;
				break;
			}
			menuZhuanAni.setPosition(pX, pY);
			menuZhuanAni.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				menuZhuanAni.nextFrame(true);
			}
		}
	}
		
	private void loadRoleResource() {
		battleEffectAni = null;
		
		if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
			Pool.clear(2);
		}
		
		String need = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}

		// Needs `roles` set and `roleIndex` in range. For a skill, `choosedSkill` must index
		// `battleRealSkill`.
		if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
			need = roles[roleIndex].attackStr;
		} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
			short skillNumberIndex = Skill
					.getSkillNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
			if (skillNumberIndex >= 0) {
				String fileContent = Tools
						.readUTFFile("/bin/sk" + Skill.skillFile[skillNumberIndex] + ".bin");
				need = Tools.getSubString(fileContent, "skill"
						+ Skill.skillFile[skillNumberIndex] + ":", "skill"
						+ Skill.skillFile[skillNumberIndex] + "End");
			}
		} else if (roles[roleIndex].playerNextAct == ACT_USEITEM) {
			short s = canUsedItems[itemIndex][0];
			need = GameData.itemScript;
		}

		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
				short skillNumberIndex = Skill
						.getSkillNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
				if (skillNumberIndex >= 0) {
					// For a role, skill direction 1 leaves the effect unmirrored; any other value
					// mirrors it.
					if (Skill.skillDir[skillNumberIndex] == 1)
						battleEffectAni.hMirror = false;
					else
						battleEffectAni.hMirror = true;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
		}
		
		// With no script, the previous step tables and `maxStep` are kept.
		if (need != null) {
			actStep = Tools.getByteLineArrEx2(need, "actStep:", "actStepEnd",
					"=");
			effectStep = Tools.getByteLineArrEx2(need, "effectStep:",
					"effectStepEnd", "=");
			damageFlash = Tools.getByteArrProperty(need, "damageFlash");
			moveBloodDisappear = Tools.getByteArrProperty(need,
					"moveBloodDisappear");
			if (moveBloodDisappear != null) {
				maxStep = moveBloodDisappear[2] + 6;
			}
		}
	}
	
	/**
	 * Works like `loadRoleResource`, but for the enemy's next act. It places the effect 8 px above
	 * the targeted role and uses the opposite mirroring: a plain attack is never mirrored, and
	 * skill direction 1 is mirrored.
	 */
	private void loadEnemyResource() {

		battleEffectAni = null;
		if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
			Pool.clear(2);
		}
		
		String need = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		
		if (enemyNextAct == ACT_ATTACK) {
			need = Enemy.enemyAttackScript;
		} else if (enemyNextAct == ACT_USESKILL) {
			short skillNumberIndex = Skill.getSkillNumberIndex(enemyChoosedSkillNum);
			if (skillNumberIndex >= 0) {
				String info = Tools.readUTFFile("/bin/sk" + Skill.skillFile[skillNumberIndex]
						+ ".bin");
				need = Tools.getSubString(info, "skill"
						+ Skill.skillFile[skillNumberIndex] + ":", "skill"
						+ Skill.skillFile[skillNumberIndex] + "End");
			}
		}
		
		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (enemyNextAct == ACT_ATTACK) {
				battleEffectAni.hMirror = false;
			} else if (enemyNextAct == ACT_USESKILL) {
				short skillNumberIndex = Skill.getSkillNumberIndex(enemyChoosedSkillNum);
				if (skillNumberIndex >= 0) {
					if (Skill.skillDir[skillNumberIndex] == 1)
						battleEffectAni.hMirror = true;
					else
						battleEffectAni.hMirror = false;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
			battleEffectAni.xPosition = roles[beatRoleIndex].bxPosition;
			battleEffectAni.yPosition = (short) (roles[beatRoleIndex].byPosition - 8);
		}
		effectStep = Tools.getByteLineArrEx2(need, "effectStep:", "effectStepEnd", "=");
		moveBloodDisappear = Tools.getByteArrProperty(need, "moveBloodDisappear");
		if (moveBloodDisappear != null) {
			maxStep = moveBloodDisappear[2] + 5;
		}
	}
	
	/**
	 * Each resource loads only while its field is null, so repeated calls reuse it. Each number
	 * strip holds 14 equal glyph cells, so a 140 px strip gives 10 px per glyph.
	 */
	private void loadCommandResource(){
		if (menuBackAni == null) {
		menuBackAni = new Animate();
		menuBackAni.readFile("/battle/bMenuAni.av", 1);
		menuZhuanAni = new Animate();
		menuZhuanAni.readFile("/battle/zhuanquan.av", 1);
		}
		if (hitHpNum == null) {
		hitHpNum = Pool.getImageFromPool("/battle/hitHpNum.gf", 1);
		hitHpNumW = hitHpNum.getWidth() / 14;
		hitHpNumH = hitHpNum.getHeight();
		}
		if (mpNum == null) {
		mpNum = Pool.getImageFromPool("/battle/mpNum.gf", 1);
		mpNumW = mpNum.getWidth() / 14;
		mpNumH = mpNum.getHeight();
		}
		if (whiteNumber == null) {
		whiteNumber = Pool.getImageFromPool("/gf/white_num.gf", 1);
		}
		if (redNumber == null) {
			redNumber = Pool.getImageFromPool("/gf/red_num.gf", 1);
		}
	}
	
	/**
	 * Alternates the shake offset between 0 and 3 on each call.
	 */
	private void fingerShock() {
		if (shock == 0)
			shock = 3;
		else
			shock = 0;
	}
	
	
	/**
	 * Re-reads item data and keeps only battle-usable team items. `itemIndex` is clamped to the
	 * new list: index 3 with 3 items becomes 2, and it is 0 when the list is empty.
	 */
	public void updateCanUsedItems() {
			GameData.readItemData();
			Vector vc = new Vector();
			for (int i = 0; GameData.teamItems != null
					&& i < GameData.teamItems.length; i++) {
				short itemNumberIndex = GameData
						.getItemNumberIndex(GameData.teamItems[i][0]);
				if (itemNumberIndex >= 0) {
					if (GameData.battleItem[itemNumberIndex] == 1) {
						vc.addElement(GameData.teamItems[i]);
					}
				}
			}
			if (vc.size() > 0) {
				canUsedItems = new short[vc.size()][];
				// `copyInto` fills the array with the same `short[]` rows that `teamItems` holds.
				vc.copyInto(canUsedItems);
			} else {
				canUsedItems = null;
			}
			if (canUsedItems != null) {
				if (itemIndex > canUsedItems.length - 1)
					itemIndex = (byte) (canUsedItems.length - 1);
			} else {
				itemIndex = 0;
			}
		}

	/*
	 * Drives one battle as a turn-queue state machine. startBattle is the central step: it settles
	 * deaths, revivals, victory and defeat, then takes the actor at queue[battleIndex] and arms a step
	 * timer through startPlayerAct or startEnemyAct. turnTimer counts attackStep up to maxStep, then
	 * advances battleIndex and re-enters startBattle. When the queue is exhausted, artifact
	 * regeneration is applied and newTurn is called. The draw methods render the tiled backdrop and
	 * the bottom status panel; drawInfoBack sets stateBgHeight, which drawRoleInfo reads, so it must
	 * run first.
	 */
	
	/**
	 * Each call handles at most one decision and returns. Skipped actors recurse with
	 * battleIndex+1, so a run of dead or stunned actors is consumed in one call chain. Queue codes
	 * of 10 and above are enemy index+10; lower codes are role indices.
	 */
	public void startBattle() {
		SceneCanvas.self.game.inBattleLoading = false;
		critSplash = false;
		isCrit = false;
		isBigSkill = false;
		commandState = CMD_MENU_CHOOSING;
		skillIndex = 0;
		int i;
		int roleTotalHP = 0;
		for (i = 0; i < roles.length; i++) {
			// statusData[Sprite.STATUS_HP] is the role's HP; negative HP is clamped to 0 before the revive roll.
			if(roles[i].statusData[Sprite.STATUS_HP] <= 0){
				roles[i].statusData[Sprite.STATUS_HP] = 0;
				//复活过程
				boolean isGotoContinueEffect = false;
				short relivePercent = Artifacts.getArtifactsRelive(roles[i].id);//复活概率
				if ( relivePercent > 0) {
					// rnd is 0..99 and the test is <=, so a relive percent of 30 accepts 31 of the
					// 100 values.
					int rnd = Math.abs(SceneCanvas.ran.nextInt()%100);
					
					if (rnd <= relivePercent) {
						continueEffectType = 3;
						isGotoContinueEffect = true;
						// Revive restores full HP and MP. It returns at once with state 6, so
						// later roles are checked on the next call.
						roles[i].statusData[Sprite.STATUS_HP] = roles[i].getTotalHPMax();
						roles[i].statusData[Sprite.STATUS_MP] = roles[i].getTotalMPMax();
					}
				}

				if (isGotoContinueEffect) {
					battleState = STATE_ContinueEffect;
					return;
				}
			}//复活过程结束
			roleTotalHP += roles[i].statusData[Sprite.STATUS_HP];
		}
		
		// Roles are checked first, so if both sides are dead in the same step, the loss/revive
		// branch is taken.
		if (roleTotalHP > 0) {
			int enemyTotalHP = 0;
			for (i = 0; i < enemySprite.length; i++) {
				// Dead enemies lose their image or animation, according to type, and are hidden.
				// Their HP still adds to the total, so the total can be pulled below zero only by
				// negative values.
				if(enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] <= 0){
					if(enemySprite[i].type == 0){
						enemySprite[i].roleImg = null;//安全用
					}
					else {
						enemySprite[i].ani = null;
					}
					enemySprite[i].visible = false;
				}
				enemyTotalHP += enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
			}
			if(enemyTotalHP <= 0){
				
				//判断主角是否已达等级上限,则无法获得经验
				StringBuffer bf = new StringBuffer();
				boolean isOutLVLimit = false;
				if(!SceneCanvas.self.game.eventManager.storyBattle) {
					for (i = 0; i < roles.length; i++) {
						// statusData[Sprite.STATUS_LV] is compared with the level cap; this check is skipped in
						// story battles.
						if(roles[i].statusData[Sprite.STATUS_LV] >= SmsPan.lvLimit && !SmsPan.isBuyLvLimit){
							bf.append(roles[i].name + " ");
							isOutLVLimit = true;
						}
					}
				}
				if(isOutLVLimit){
					bf.append("已达" + SmsPan.lvLimit + "级上限，未开启“等级上限”功能将无法获得经验");
					bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");
					// The win is deferred. State 4 waits on the purchase prompt instead of calling
					// battleWin here.
					SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], bf.toString());
					autoBattle = false;
					battleState = STATE_WIN;
					commandState = CMD_MENU_CHOOSING;
					return;
				}
				
				battleWin();
				return;
			}
		}
		else{
			if (SceneCanvas.self.game.eventManager.mustLose) {
				battleLose();
			}
			else {
				//弹出对话框询问是否复活全体人物
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体人物？");
				autoBattle = false;
				battleState = STATE_COMMAND;
				commandState = CMD_MENU_CHOOSING;
			}
			return;
		}
		
		haveDoAct = false;
		haveDoHide = false;
		pauseStep = false;//false为无暂停，true为有暂停
		
		//多余的还是先初始化一下
		enemyChoosedSkillNum = 0;
		//记录行动前的血量和灵力
		for (i = 0; i < enemySprite.length; i++) {
			enemySprite[i].hpLast = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP];
			enemySprite[i].mpLast = enemySprite[i].enemy.eBaseData[Enemy.ENEMY_MP];
		}
		for (i = 0; i < roles.length; i++) {
			roles[i].hpLast = roles[i].statusData[Sprite.STATUS_HP];
			roles[i].mpLast = roles[i].statusData[Sprite.STATUS_MP];
			roles[i].dodgeSuccess = false;
		}
		if (battleIndex < queue.length) {
			attackStep = 0;
			// Example: a queue code of 12 selects enemySprite[2].
			if(queue[battleIndex][0] >= 10){
				enemyIndex = (byte)(queue[battleIndex][0]-10);
				if(enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_HP] <= 0){
					//敌人已死，跳过
					battleIndex++;
					attackStep = 0;
					startBattle();
					return;
				}
				// A positive goAround_stop_act skips the turn; changeTurnEffect counts it down
				// once per round.
				if(enemySprite[enemyIndex].enemy.goAround_stop_act > 0){
					//无法行动，跳过
					battleIndex++;
					attackStep = 0;
					startBattle();
					return;
				}
				// A random role is picked. If it is dead, the first living role by index is used
				// instead; roleTotalHP > 0 guarantees one exists.
				beatRoleIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt()%roles.length));
				if(roles[beatRoleIndex].statusData[Sprite.STATUS_HP] <= 0){
					for(i = 0; i < roles.length; i++){
						if(roles[i].statusData[Sprite.STATUS_HP] > 0){
							beatRoleIndex = (byte)i;
							break;
						}
					}
				}
				// One random skill is rolled against its rate in eSkills[k][1]. If the roll fails
				// or MP is short, the enemy does a normal attack.
				if (enemySprite[enemyIndex].enemy.eSkills != null) {
					//随机取一个技能判断是否使用，由技能率决定
					byte enemySkillIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt()%enemySprite[enemyIndex].enemy.eSkills.length));
					int rnd = Math.abs(SceneCanvas.ran.nextInt()%100);
					int skillRate = enemySprite[enemyIndex].enemy.eSkills[enemySkillIndex][1];
					if (rnd <= skillRate) {
						enemyChoosedSkillNum = (byte)enemySprite[enemyIndex].enemy.eSkills[enemySkillIndex][0];
						short chosenNumberIndex = Skill.getSkillNumberIndex(enemyChoosedSkillNum);
						//再加验证蓝够不够
						if (chosenNumberIndex >= 0 && enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] >= Skill.skillMP[chosenNumberIndex][0]) {
							enemyNextAct = ACT_USESKILL;
						}
						else {
							enemyNextAct = ACT_ATTACK;
						}
					}
					else {
						enemyNextAct = ACT_ATTACK;
					}
				}
				else {
					enemyNextAct = ACT_ATTACK;
				}

				loadEnemyResource();
				battleState = STATE_ENEMYACT;
				startEnemyAct();
				return;
			}
			else{//人物行动
				roleIndex = (byte)queue[battleIndex][0];
				if (roles[roleIndex].statusData[Sprite.STATUS_HP] <= 0) {
					battleIndex++;
					attackStep = 0;
					startBattle();
					return;
				}
				if(roles[roleIndex].goAround_stop_act > 0){
					//无法行动，跳过
					battleIndex++;
					attackStep = 0;
					startBattle();
					return;
				}
				//玩家行动
				//自动战斗时改为普通攻击
				if(inAutoBattle)
				{roles[roleIndex].playerNextAct = ACT_ATTACK;
					roles[roleIndex].targetIndex = new byte[]{(byte)10};}
				// With no chosen target, any action except 3 (escape) becomes a normal attack on
				// target code 10.
				if(roles[roleIndex].targetIndex == null && roles[roleIndex].playerNextAct != 3)
				{roles[roleIndex].playerNextAct = ACT_ATTACK;
					roles[roleIndex].targetIndex = new byte[]{(byte)10};}
				
				if (roles[roleIndex].playerNextAct != 3) 
				{
					//普通攻击只保留单个敌方目标
					if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
						// A normal attack keeps only one enemy target; multiple targets or a role
						// code are replaced with code 10, the first enemy.
						if(roles[roleIndex].targetIndex.length > 1) roles[roleIndex].targetIndex = new byte[]{(byte)10};
						if(roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] < 10) 
							roles[roleIndex].targetIndex[0] = 10;
					}
					//预设目标死亡另选
					if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] >= 10) {
						if (enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP] <= 0) {
							// The loop does not break, so the last living enemy wins. With enemies
							// 0 and 2 alive, the target becomes 12.
							for (int k = 0; k < enemyCount; k++) {
								if(enemySprite[k].enemy.eBaseData[Enemy.ENEMY_HP] > 0){
									roles[roleIndex].targetIndex[0] = (byte)(k+10);
								}
							}
						}
					}
					//先把所有已死的目标索引号清除
					if (roles[roleIndex].targetIndex.length >= 1 && roles[roleIndex].targetIndex[0] >= 10) {
						// The list is rebuilt with only living enemy codes; Tools.addToByteArr
						// grows the array from null.
						byte[] tmp = null;
						for(int k = 0; k < roles[roleIndex].targetIndex.length; k++){
							if(enemySprite[roles[roleIndex].targetIndex[k]-10].enemy.eBaseData[Enemy.ENEMY_HP] > 0){
								tmp = Tools.addToByteArr(tmp, roles[roleIndex].targetIndex[k]);
							}
						}
						roles[roleIndex].targetIndex = tmp;
					}
					// 灵力不够时放弃本次行动
					boolean isEnterBattle = true;
					if(roles[roleIndex].playerNextAct == ACT_USESKILL){
						// For skill actions (playerNextAct 1), the MP cost of the chosen battle
						// skill is checked. A shortfall shows an alert and forfeits the action.
						short totalLostMP = getRoleUseSkillMp(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
						if (roles[roleIndex].statusData[Sprite.STATUS_MP] < totalLostMP) {
							SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
							isEnterBattle = false;
						}
					}
					if (isEnterBattle) {
						if (roles[roleIndex].targetIndex[0] >= 10) {
							loadRoleResource();
							battleState = STATE_PLAYERACT;
							startPlayerAct();
							return;
						}
						else{
							loadRoleResource();
							battleState = STATE_PLAYERACT;
							startPlayerAct();
							return;
						}
					}
					else {battleIndex++;
					attackStep = 0;
					startBattle();
					return;}
				}
				else {//逃跑，跳过
					battleIndex++;
					attackStep = 0;
					startBattle();
					return;
				}
				
			}
		}
		//血蓝加成
		else {
			// Reached when battleIndex passes the end of the queue, which is the round boundary.
			boolean isGotoContinueEffect = false;
			for (int k = 0; k < roles.length; k++) {//所有人身加血
				if(roles[k].statusData[Sprite.STATUS_HP] <= 0) continue;
				//加血
				int returnHP = Artifacts.getArtifactsRevertHP(roles[k].id)*roles[k].getTotalHPMax()/100;//宝物生命延续
				int returnMP = Artifacts.getArtifactsRevertMP(roles[k].id)*roles[k].getTotalMPMax()/100;//宝物灵力延续
				if(returnHP > 0){//宝物加血延续效果
					continueEffectType = 1;
					isGotoContinueEffect = true;
					roles[k].statusData[Sprite.STATUS_HP] += returnHP;
					if (roles[k].statusData[Sprite.STATUS_HP] > roles[k].getTotalHPMax()) 
						roles[k].statusData[Sprite.STATUS_HP] = roles[k].getTotalHPMax();
					// The green "+n" head number is queued above the role's battle sprite; MP
					// numbers sit 10 pixels lower.
					addHeadNum("+" + returnHP, roles[k].bxPosition, roles[k].byPosition - roles[k].battleHeight, hitHpNum, hitHpNumW, hitHpNumH, 0);
					
				}
				//加魂
				if(returnMP > 0){//宝物加魂延续效果
					continueEffectType = 2;
					isGotoContinueEffect = true;
					roles[k].statusData[Sprite.STATUS_MP] += returnMP;
					if (roles[k].statusData[Sprite.STATUS_MP] > roles[k].getTotalMPMax()) {
						roles[k].statusData[Sprite.STATUS_MP] = roles[k].getTotalMPMax();
					}
					addHeadNum("+" + returnMP, roles[k].bxPosition, roles[k].byPosition - roles[k].battleHeight + 10, mpNum, mpNumW, mpNumH, 0);
				}
				
			}
			
			// If any regen happened, state 6 plays the effect first and newTurn is not called from
			// this call.
			if (isGotoContinueEffect) {
				battleState = STATE_ContinueEffect;
				return;
			}
			
			newTurn();
			return;
		}

		
	}
	//一个回合后数值修正
	private void changeTurnEffect() {
		int i;
		for (i = 0; (null != enemySprite) && (i < enemySprite.length); i++) {
			if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
				if(enemySprite[i].enemy.goAround_stop_act > 0 ){//附加状态------窒息
					enemySprite[i].enemy.goAround_stop_act--;
				}
				if (enemySprite[i].enemy.goAround_attOff > 0) {//附加状态-----攻击变化
					enemySprite[i].enemy.goAround_attOff--;
					if (enemySprite[i].enemy.goAround_attOff <= 0) {
						enemySprite[i].enemy.attOff_temporary = 0;
					}
				}
				if (enemySprite[i].enemy.goAround_defOff > 0) {//附加状态-----防御变化
					enemySprite[i].enemy.goAround_defOff--;
					if (enemySprite[i].enemy.goAround_defOff <= 0) {
						enemySprite[i].enemy.defOff_temporary = 0;
					}
				}
			}
		}
		for(i = 0; (null != roles) && (i < roles.length); i++){
			for (int j = 0; (null != roles[i].battleRealSkill) && (j < roles[i].battleRealSkill.length); j++){
				// Skill seal: stopTime counts down the rounds left before the skill can be used.
				if (roles[i].battleRealSkill[j].stopTime > 0) {//附加状态-----技能封
					roles[i].battleRealSkill[j].stopTime--;
				}
			}
			if (roles[i].goAround_stop_act > 0) {//附加状态-----窒息
				roles[i].goAround_stop_act--;
			}
			if (roles[i].goAround_attOff > 0) {//附加状态-----攻击变化
				roles[i].goAround_attOff--;
				if (roles[i].goAround_attOff <= 0) {
					roles[i].attOff_temporary = 0;
				}
			}
			if (roles[i].goAround_defOff > 0) {//附加状态-----防御变化
				roles[i].goAround_defOff--;
				if (roles[i].goAround_defOff <= 0) {
					roles[i].defOff_temporary = 0;
				}
			}
			if (roles[i].goAround_dodgeOff > 0) {//附加状态-----闪避变化
				roles[i].goAround_dodgeOff--;
				if (roles[i].goAround_dodgeOff <= 0) {
					roles[i].dodgeOff_temporary = 0;
				}
			}
		}
	}
	
	/**
	 * Expected to be called once per frame. A 20-step action therefore lasts 21 calls: 20
	 * increments plus the one that ends it.
	 */
	private void turnTimer(){
		if(!turnTimerOn)return;
		if (whoTurn == PLAYERTURN) {
			if(attackStep >= maxStep){
				turnTimerOn = false;
				battleIndex++;
				attackStep = 0;
				startBattle();
			}
			else if(!pauseStep){
				attackStep++;
			}
		}
		else if (whoTurn == ENEMYTURN) {
			if(attackStep >= maxStep){
				turnTimerOn = false;
				battleIndex++;
				attackStep = 0;
				startBattle();
			}
			else if(!pauseStep){
				attackStep++;
			}
		}
	}

	/**
	 * Arms the step timer for the chosen role, or skips the entry if the role died in between.
	 */
	public void startPlayerAct(){
		if (roles[roleIndex].statusData[Sprite.STATUS_HP] > 0) {
			attackStep = 0;
			whoTurn = PLAYERTURN;
			turnTimerOn = true;
		}
		else {
			attackStep = 0;
			battleIndex += 1;
			startBattle();
		}
	}
	
	/**
	 * Enemy counterpart of startPlayerAct, keyed by enemyIndex.
	 */
	public void startEnemyAct(){
		if (enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
			attackStep = 0;
			whoTurn = ENEMYTURN;
			turnTimerOn = true;
		}
		else {
			attackStep = 0;
			battleIndex += 1;
			startBattle();
		}
	}
	///////////////////////////////////画背景///////////////////////////////////////////
	private void drawBack(Graphics g) {
		if (backImg != null) {
			int i;
			int bgW = backImg.getWidth();
			// The count rounds up. Example: width 240 and tile width 100 give 2, plus 1 for the
			// remainder, so 3 tiles.
			int count = SceneCanvas.self.width / bgW;
			if (SceneCanvas.self.width % bgW != 0)
				count++;
			//横向平铺，奇数块镜像绘制
			for (i = 0; i < count; i ++) {
				// Even tiles are drawn as-is; odd tiles go through MyTools.drawRegion with
				// transform 2, so adjacent edges meet.
				if (i % 2 == 0) g.drawImage(backImg, i*bgW, 0, Graphics.TOP | Graphics.LEFT);
				else MyTools.drawRegion(g, backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), 2, i*bgW, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		else {
			g.setColor (0xc4df9b);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		//绘制动画
		if(backAni != null){
			for(int i = 0; i < backAni.length; i++){
				if(backAni[i] != null) {
					backAni[i].paint(g);
					// Frames advance only on even threadStep values, so animations run at half the
					// thread rate.
					if (SceneCanvas.self.threadStep % 2 == 0) {
						backAni[i].nextFrame(true);
					}
				}
			}
		}
		else if(backOtherImg != null){
			//绘制远景
			for(int i = 0; i < backOtherImg.length; i++){
				if(backOtherImg[i] != null) 
					g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], Graphics.TOP | Graphics.LEFT);
			}
		}
		
	}
	
	///////////////////画下方人物面板
	
	private void drawInfoBack(Graphics g) {
		// The height is taken from face image 0, so all face images are assumed to share it. 30+8
		// leaves room for the two bars and margins; without faces, a font row replaces the image
		// height.
		if (battlefaceImg != null && battlefaceImg[0] != null) {
			stateBgHeight = (short) (battlefaceImg[0].getHeight() + 30 + 8);
		}
		else {
			stateBgHeight = (short) (Tools.FONT_ROW_SPACE + 2 + 30 + 8);
		}
		// The panel is anchored to the bottom edge of the screen.
		int boxY = SceneCanvas.self.height - stateBgHeight;
		SystemPan.drawBG1(g, 0, boxY, SceneCanvas.self.width, stateBgHeight);
		SystemPan.drawFrame1(g, 0, boxY, SceneCanvas.self.width, stateBgHeight);
	}
	/**
	 * 画人物状态面板
	 * @param g
	 */
	private void drawRoleInfo(Graphics g) {
		int boxY = SceneCanvas.self.height - stateBgHeight;
		int x = 12;
		int y = boxY + 4 + 3;
		// The remaining width is spread evenly over roles.length+1 gaps. Example: width 240 and 3
		// roles give (240-24-144)/4 = 18, so the slots start at x = 30, 96 and 162.
		int colSpace = (SceneCanvas.self.width - x*2 - roles.length*barLength)/(roles.length+1);
		for (int i = 0; i < roles.length; i++) {
			//先区分链接头像还是文字
			if(battlefaceImg != null && battlefaceImg[i] != null){
				// Both branches currently draw the face the same way.
				if (i == roleIndex || battleState == STATE_WIN) {
					g.drawImage(battlefaceImg[i], x+i*barLength+(i+1)*colSpace, y, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.drawImage(battlefaceImg[i], x+i*barLength+(i+1)*colSpace, y, Graphics.TOP | Graphics.LEFT);
				}
				// The last argument selects the bar: 1 is HP and 2 is MP, drawn 16 pixels below.
				SystemPan.drawHPMPBar(g, roles[i], barLength, x+i*barLength+(i+1)*colSpace,
							battlefaceImg[i].getHeight()+y + 1, whiteNumber, redNumber,
							numberW, numberH, 1);
				//画魂条
				SystemPan.drawHPMPBar(g, roles[i], barLength, x+i*barLength+(i+1)*colSpace,
						battlefaceImg[i].getHeight()+y + 1 + 16, whiteNumber, redNumber,
						numberW, numberH, 2);
			}
			else{//如果头像没有
				//画名字代替
				String name = roles[i].name;
				
				// The name is centred over the slot, since HCENTER is used at the slot's midpoint
				// (barLength/2).
				Tools.drawFontWithShadow(g, name, x+i*barLength+(i+1)*colSpace + barLength/2, y ,0xffe951, 0x212121, Graphics.TOP | Graphics.HCENTER);
				//画血条
				SystemPan.drawHPMPBar(g, roles[i], barLength, x+i*barLength+(i+1)*colSpace,
						Tools.FONT_ROW_SPACE+y + 9, whiteNumber, redNumber,
						numberW, numberH, 1);
				
				//画魂条
				SystemPan.drawHPMPBar(g, roles[i], barLength, x+i*barLength+(i+1)*colSpace,
						Tools.FONT_ROW_SPACE+y + 9 + 16, whiteNumber, redNumber,
						numberW, numberH, 2);
			}
		}
	}

	/*
	 * Draws the battle screen's command overlay and chooses the party's battle animations.
	 * drawBattleInfo branches on commandState to draw the menu, the target pointers, the skill or item
	 * list and the cost box. It builds one message line in a StringBuffer and shows it at the top of
	 * the screen, scrolling it when it is wider than the screen. drawPlayerBody sets each party
	 * member's animation in drawRoleOrder order: during battleState 2 the acting role follows the
	 * actStep rows that match attackStep, and every other case falls back to drawPlayerStand, which
	 * picks a stand, hurt or death pose from current HP. Sprite.targetIndex uses one index space:
	 * values below 10 name roles, and values from 10 up name enemySprite[value - 10].
	 */
	
	private void drawBattleInfo(Graphics g){
		drawInfoBack(g);
		StringBuffer bf=new StringBuffer();
		//普通无子菜单
		if(commandState==CMD_MENU_CHOOSING){
			MyTools.drawOkReturn(g, MyTools.OK,3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			
			// The auto-battle hint box sits just above the status bar, seven characters wide plus
			// padding and one text row plus 8 pixels high.
			int xx=0;
			int hh=Tools.FONT_ROW_SPACE+8;
			int yy=SceneCanvas.self.height-stateBgHeight-hh;
			int ww=MyTools.FONT_W*7+8;
			
			SystemPan.drawRectBg(g,xx,yy , ww,hh);
			Tools.drawFontWithShadow(g, "按9键自动战斗", xx+4, yy+4, 0xb51707, 0xFFFEF0, Graphics.TOP|Graphics.LEFT);

			drawRoleInfo(g);
			
			// Pointer over the active role's head, anchored bottom-centre at its base y minus its
			// sprite height and the current shock value.
			g.drawImage(finger, roles[roleIndex].bxPosition, roles[roleIndex].byPosition - roles[roleIndex].battleHeight
					-shock, Graphics.BOTTOM | Graphics.HCENTER);
			drawMenu(g);
			
			fontCor=0xFF0000;
			bf.append(roles[roleIndex].name);

			// goAround_stop_act above zero means the role skips its turn; otherwise HP
			// (statusData[Sprite.STATUS_HP]) decides between the level line and the death label.
			if (roles[roleIndex].goAround_stop_act <= 0) {
				if(roles[roleIndex].statusData[Sprite.STATUS_HP]>0){
					bf.append(" [LV:"+roles[roleIndex].statusData[Sprite.STATUS_LV]+"] 行动中");
				} else {
					bf.append(" 死亡");
				}
			} else {
				bf.append(" 暂停行动");
			}
		}
		//攻击 对目标攻击
		else if (commandState==CMD_ATK_CHOOSING){
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			
			drawRoleInfo(g);
			
			fontCor=0xFF0000;
			if(roles[roleIndex].statusData[Sprite.STATUS_HP]>0 ){
				boolean haveLive=true;
				// Enemy targets are stored as 10 plus the enemySprite index, so 12 means
				// enemySprite[2]. If that enemy's HP (eBaseData[Enemy.ENEMY_HP]) is zero or less, the target
				// moves to the first living enemy; if none is alive, haveLive stays false and no
				// name or pointer is drawn.
				if(roles[roleIndex].targetIndex!=null && roles[roleIndex].targetIndex[0]>=10){
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] <= 0) {
						haveLive=false;
						for(int i=0;i<enemySprite.length;i++){
							if(enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP]>0){
								roles[roleIndex].targetIndex[0] =(byte)( i+10);
								haveLive=true;
								break;
							}
						}
					}
					if(haveLive){
						// Elite ranks 1 to 3 pick Equip.wordsColor[0] to [2] for the enemy's name;
						// any other rank uses black.
						if(enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==1){
							fontCor=Equip.wordsColor[0];
						} else if(enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==2){
							fontCor=Equip.wordsColor[1];
						} else if (enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==3){
							fontCor=Equip.wordsColor[2];
						} else {
							fontCor=0;
						}
						bf.append(enemySprite[roles[roleIndex].targetIndex[0]-10].name);
						// Level (eBaseData[Enemy.ENEMY_LV]) and HP are appended only when the artifact check
						// allows enemy stats to be seen.
						if(Artifacts.isArtifactsLookEnemyLvHp()){
							bf.append("[LV:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_LV] + "]"
									+ "[HP:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] + "]");
						}
						g.drawImage(finger, enemySprite[roles[roleIndex].targetIndex[0] -10].xPosition,
								enemySprite[roles[roleIndex].targetIndex[0] -10].yPosition - enemySprite[roles[roleIndex].targetIndex[0] -10].battleHeight
								-shock-5, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			}
		} else if (commandState==CMD_SKILL_CHOOSESKILL){
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

			//选择技能
			int columnW=MyTools.FONT_W*6;
			int panX=8;
			int panY=SceneCanvas.self.height -stateBgHeight+4;
			int panW=SceneCanvas.self.width-panX*2;
			int panH=stateBgHeight-8;
			skillOrItemPans.setPosotion(panX, panY);
			// Columns are how many whole columnW cells fit in the pan width less both frame
			// margins and the scroll bar. For example, a 224-pixel pan with margins of 4, a bar of
			// 8 and cells of 72 gives 208 / 72 = 3 columns, and columnSpace then spreads the same
			// 208 pixels as 69 each. Rows are worked out the same way from the height.
			skillOrItemPans.setColumns((panW-skillOrItemPans.spaceToFrame*2-ScrollPan.scrollBarW)/columnW);
			skillOrItemPans.setColumnSpace((panW-skillOrItemPans.spaceToFrame*2-ScrollPan.scrollBarW)/skillOrItemPans.columns);
			skillOrItemPans.setRows((panH-skillOrItemPans.spaceToFrame*2+ScrollPan.rowSpaceOff)/skillOrItemPans.rowSpace);	
			skillOrItemPans.setSize(skillOrItemPans.columnSpace*skillOrItemPans.columns+skillOrItemPans.spaceToFrame*2
					+ScrollPan.scrollBarW, panH);
			
			fontCor=0xFF0000;
			if(roles[roleIndex].battleRealSkill !=  null){
				skillOrItemPans.paint(g);

				// skillIndex selects the highlighted skill, and its description becomes the
				// message line.
				bf.append(roles[roleIndex].battleRealSkill[skillIndex].getSkillInfo(roles[roleIndex]));

				//消耗符气
				int ww=50;
				int xx=SceneCanvas.self.width-ww;
				int hh=20;
				int yy=SceneCanvas.self.height-stateBgHeight-hh;
				SystemPan.drawRectBg(g, xx, yy, ww, hh);
				byte id=roles[roleIndex].battleRealSkill[skillIndex].id;
				// The icon is loaded from the pool once and kept in qiImg; it is drawn only on
				// paints where it is already loaded.
				if(qiImg==null){
					qiImg=Pool.getImageFromPool("/gf/ling.gf", 1);
				} else {
					g.drawImage(qiImg, xx+4, yy+4, Graphics.TOP|Graphics.LEFT);
				}
				short total=roles[roleIndex].battleRealSkill[skillIndex].getRoleTotalMpConsume(roles[roleIndex]
				                   , roles[roleIndex].battleRealSkill[skillIndex].level);
				//减法宝后的消耗
				short decMpPercent=Artifacts.getArtifactsDecreaseSkillMp(roles[roleIndex].id);
				// The artifact reduction is a percentage applied with integer arithmetic: a cost
				// of 40 with 25 percent becomes 40 - 1000/100 = 30.
				total-=total*decMpPercent/100;
				
				Tools.drawNumberImage(g, total, 
						SceneCanvas.self.width-4, yy+4+3, whiteNumber, 6, 7, Graphics.TOP|Graphics.RIGHT);
			} else {
				bf.append("未学习任何技能");
			}
		}
		//选择技能目标
		else if (commandState==CMD_SKILL_CHOOSESKILL_CHOOSETARGET){			
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

			drawRoleInfo(g);
			
			fontCor=0xFF0000;
			if(roles[roleIndex].battleRealSkill !=  null){
				// choosedSkill, not skillIndex, names the skill whose targets are being chosen; a
				// negative result from Skill.getSkillNumberIndex leaves only the buttons and role
				// info drawn.
				short skillNumberIndex=Skill.getSkillNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex]
				                 .choosedSkill].id);
				if(skillNumberIndex>=0 ){
					//攻击敌人
					if(Skill.skillType[skillNumberIndex]==2){
						if(roles[roleIndex].statusData[Sprite.STATUS_HP]>0 ){
							if(roles[roleIndex].targetIndex.length==1){
								if(roles[roleIndex].targetIndex[0]>=10
										&& enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] <= 0){
									for(int i=0;i<enemySprite.length;i++){
										if(enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP]>0){
											roles[roleIndex].targetIndex[0] =(byte)( i+10);
											break;
										}
									}
								}
								if(enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==1){
									fontCor=Equip.wordsColor[0];
								} else if(enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==2){
									fontCor=Equip.wordsColor[1];
								} else if (enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eliteEnemy==3){
									fontCor=Equip.wordsColor[2];
								} else {
									fontCor=0;
								}
								bf.append(enemySprite[roles[roleIndex].targetIndex[0]-10].name);
								if(Artifacts.isArtifactsLookEnemyLvHp()){
									bf.append("[LV:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_LV] + "]"
											+ "[HP:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] + "]");
								}
							} else {
								bf.append("攻击全体");
							}
							// One pointer is drawn over every enemy in targetIndex, 5 pixels
							// higher than the active-role pointer.
							for(int i=0;i<roles[roleIndex].targetIndex.length;i++){
								g.drawImage(finger, enemySprite[roles[roleIndex].targetIndex[i] -10].xPosition,
										enemySprite[roles[roleIndex].targetIndex[i] -10].yPosition - enemySprite[roles[roleIndex].targetIndex[i] -10].battleHeight
										-shock-5, Graphics.BOTTOM | Graphics.HCENTER);
							}
						}
					} 
					//作用于友军
					else if(Skill.skillType[skillNumberIndex]==1){
						// Ally targets index roles directly, so each pointer is drawn at that
						// role's battle position.
						for(int i=0;i<roles[roleIndex].targetIndex.length;i++){
							g.drawImage(finger, roles[roles[roleIndex].targetIndex[i]].bxPosition,
									roles[roles[roleIndex].targetIndex[i]].byPosition - roles[roles[roleIndex].targetIndex[i]].battleHeight
									-shock-5, Graphics.BOTTOM | Graphics.HCENTER);
						}
						bf.append(Skill.skillNote[skillNumberIndex]);
					}
				}
			}
		} 
		//道具列表
		else if(commandState==CMD_ITEM_CHOOSEITEM){		
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

			//选择道具
			//滚动条
			int columnW=MyTools.FONT_W*6;
			int panX=8;
			int panY=SceneCanvas.self.height -stateBgHeight+4;
			int panW=SceneCanvas.self.width-panX*2;
			int panH=stateBgHeight-8;
			skillOrItemPans.setPosotion(panX, panY);
			skillOrItemPans.setColumns((panW-skillOrItemPans.spaceToFrame*2-ScrollPan.scrollBarW)/columnW);
			skillOrItemPans.setColumnSpace((panW-skillOrItemPans.spaceToFrame*2-ScrollPan.scrollBarW)/skillOrItemPans.columns);
			skillOrItemPans.setRows((panH-skillOrItemPans.spaceToFrame*2+ScrollPan.rowSpaceOff)/skillOrItemPans.rowSpace);	
			skillOrItemPans.setSize(skillOrItemPans.columnSpace*skillOrItemPans.columns+skillOrItemPans.spaceToFrame*2
					+ScrollPan.scrollBarW, panH);
			
			fontCor=0xFF0000;
			// canUsedItems is null when there are no usable items; otherwise column 0 of the
			// selected row is the item id that is looked up for its note.
			if(canUsedItems !=  null){
				skillOrItemPans.paint(g);
				short itemNumberIndex=GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
				if(itemNumberIndex>=0){
					bf.append(GameData.itemNote[itemNumberIndex]);
				}
			} else {
				bf.append("没有任何道具");
			}
		} 
		//道具目标
		else if(commandState==CMD_ITEM_CHOOSEITEM_CHOOSETARGET){
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

			drawRoleInfo(g);
			
			fontCor=0xFF0000;
			// Item targets below 10 are party members; each gets a pointer, and the selected
			// item's note is shown.
			if(roles[roleIndex].targetIndex[0]<10){
				for(int i=0;i<roles[roleIndex].targetIndex.length;i++){
					g.drawImage(finger, roles[roles[roleIndex].targetIndex[i]].bxPosition,roles[roles[roleIndex].targetIndex[i]].byPosition 
							- roles[roles[roleIndex].targetIndex[i]].battleHeight
							-shock, Graphics.BOTTOM | Graphics.HCENTER);
				}
				short itemNumberIndex=GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
				if(itemNumberIndex>=0){
					bf.append(GameData.itemNote[itemNumberIndex]);
				}
			} else {
				byte targetRole=roles[roleIndex].targetIndex[0];
			}
		}
		//商店
		else if(commandState==CMD_ENTER_SHOP && SceneCanvas.self.game.shop!=null){
			// The shop draws itself; nothing is appended to the buffer in this state, so no
			// message line appears.
			SceneCanvas.self.game.shop.paint(g);
		}
		int msgBy=5;
		int offH=8;
		String msg=bf.toString();
		if(msg!=null&& !msg.equals("")){
			// Messages wider than the screen minus 8 pixels scroll in fontCor; shorter ones are
			// centred in fixed red near the top.
			if(Tools.myFont.stringWidth(msg)>SceneCanvas.self.width-8){
				MyTools.drawScrollText(g, msg, 4, msgBy + offH / 2, SceneCanvas.self.width - 8, Tools.FONT_ROW_SPACE, 8,
						1, fontCor);
			} else {
				g.setColor(0xFF0000);
				g.drawString(msg, SceneCanvas.self.width/2 + 0, offH/2
					+ msgBy, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	
	private void drawPlayerBody(Graphics g) {
		if(visible){
			// In state 4 each role gets only STAND or DEATH by HP, with no hit-box or offset
			// update.
			if(battleState==STATE_WIN){
				for(int i=0;drawRoleOrder!=null && i<drawRoleOrder.length;i++){
					if (roles[drawRoleOrder[i]] != null && roles[drawRoleOrder[i]].battleani != null) {
						if (roles[drawRoleOrder[i]].statusData[Sprite.STATUS_HP] > 0) {
							roles[drawRoleOrder[i]].battleani.setAct(Sprite.STAND);
						} else {
							roles[drawRoleOrder[i]].battleani.setAct(Sprite.DEATH);
						}
					}
				}
			} else {
				//绘制角色行动 站立或攻击
				for(int i=0;drawRoleOrder!=null && i<drawRoleOrder.length;i++){
					// 当前行动的角色按行动步骤设置动作
					if (battleState == STATE_PLAYERACT && (drawRoleOrder[i] == roleIndex)) {
						// Several rows can share the same step number; each matching row is
						// applied in order, so the last one decides act, frame and offsets.
						for (int j = 0; actStep!= null && j < actStep.length; j++) {
							if (actStep[j][0] == attackStep) {
								//角色动作号
								int act=actStep[j][1];
								//角色帧号 
								int frame=actStep[j][2];
								//x%
								int xPos=actStep[j][3];
								//x偏移
								int xPosOff=actStep[j][4];
								//y%
								int yPos=actStep[j][5];
								//y偏移
								int yPosOff=actStep[j][6];
								//动作0、1、2 显示站立
								if (act == 0 || act == 1 || act == 2) {
									// Acts 0 to 2 count as standing, so drawPlayerStand picks
									// stand, hurt or death by HP.
									drawPlayerStand(g,drawRoleOrder[i]);
								}				
								//其他动作 按目标位置设置动作与位移
								else {
									int fromX,fromY,toX,toY;
									// Movement is measured from the actor's battle position toward
									// the first target: a role's base point, or an enemy's x plus
									// half its width together with its y.
									if(roles[roleIndex].targetIndex[0]<10){
										fromX=roles[roleIndex].bxPosition;
										fromY=roles[roleIndex].byPosition;
										toX=roles[roles[roleIndex].targetIndex[0]].bxPosition;
										toY=roles[roles[roleIndex].targetIndex[0]].byPosition;
									} else {
										fromX=roles[roleIndex].bxPosition;
										fromY=roles[roleIndex].byPosition;
										toX=enemySprite[roles[roleIndex].targetIndex[0] -10].xPosition
										+enemySprite[roles[roleIndex].targetIndex[0] -10].battleWidth/2;
										toY=enemySprite[roles[roleIndex].targetIndex[0] -10].yPosition;
									}
									if (roles[drawRoleOrder[i]].battleani != null) {
										roles[drawRoleOrder[i]].battleani.setAct(act);
										roles[drawRoleOrder[i]].battleani.setFrame(frame);
										// Offsets are a percentage of the distance plus a fixed
										// shift; for example, moving from x 40 to 140 with 50
										// percent and a shift of -5 gives 100 * 50 / 100 - 5 = 45.
										roles[drawRoleOrder[i]].xoff = (short) ((toX-fromX)* xPos / 100 + xPosOff);
										roles[drawRoleOrder[i]].yoff = (short) ((toY-fromY) * yPos / 100 + yPosOff);
									}
								}
							}
						}
						if (actStep != null) {
							//当前攻击帧 大于攻击列表的最后一个攻击帧 则将位置还原 并显示站立
							if (attackStep > actStep[actStep.length - 1][0]) {
								roles[drawRoleOrder[i]].xoff = 0;
								roles[drawRoleOrder[i]].yoff= 0;
								drawPlayerStand(g,drawRoleOrder[i]);
							}
						} else {
							//无行动步骤 显示站立
							drawPlayerStand(g,drawRoleOrder[i]);
						}
					} else {
						// 未攻击直接输出角色站立
						drawPlayerStand(g,drawRoleOrder[i]);
					}
				}
			}
		}
	}
	/**
	 * Sets a role's idle animation from its HP and copies the width and height of animation block
	 * 1 into battleWidth and battleHeight, which place the pointers and offsets.
	 */
	private void drawPlayerStand(Graphics g,int roleNum) {
		if (roles[roleNum] != null && roles[roleNum].battleani != null) {
			// 玩家是否还活着 //人物站立或 濒死
			if (roles[roleNum].statusData[Sprite.STATUS_HP] > 0) {
				// 血量不超过一半时显示HURT动画
				if (roles[roleNum].statusData[Sprite.STATUS_HP] <= roles[roleNum].getTotalHPMax() / 2) {
					roles[roleNum].battleani.setAct(Sprite.HURT);
					short[] box=roles[roleNum].battleani.getBlock(1);
					if(box!=null){
						roles[roleNum].battleWidth=box[2];
						roles[roleNum].battleHeight=box[3];
					}
				} else {
					roles[roleNum].battleani.setAct(Sprite.STAND);
					short[] box=roles[roleNum].battleani.getBlock(1);
					if(box!=null){
						roles[roleNum].battleWidth=box[2];
						roles[roleNum].battleHeight=box[3];
					}
				}
				// A living role with no queued action (-1) is given action 3.
				if(roles[roleNum].playerNextAct==-1){
					roles[roleNum].playerNextAct=3;
				}
			}
			else if(haveDoHide){
				roles[roleNum].battleani.setAct(Sprite.DEATH);
				short[] box=roles[roleNum].battleani.getBlock(1);
				if(box!=null){
					roles[roleNum].battleWidth=box[2];
					roles[roleNum].battleHeight=box[3];
				}
				roles[roleNum].playerNextAct=-1;
				roles[roleNum].targetIndex=null;
			}
		}
	}

	/*
	 * Plays one attack at a time as a series of numbered attackStep values, for either a player role
	 * or an enemy. At set steps it rolls crits or dodges, applies HP damage, queues floating numbers
	 * and starts vanish animations. Player targets below 10 index roles, and targets of 10 or more
	 * index enemySprite after subtracting 10. moveBloodDisappear supplies the three key steps.
	 * haveDoAct and haveDoHide make the damage and hide work run once per attack. drawEffect places
	 * battleEffectAni on the line from attacker to target, and addHeadNum collects the floating
	 * numbers in numEffect.
	 */
    
    /**
     * Does nothing unless the battle is visible and the acting role's statusData[Sprite.STATUS_HP] (HP) is
     * positive.
     */
    private void drawPlayerAttack(Graphics g) {
		if (visible && roles[roleIndex].statusData[Sprite.STATUS_HP] > 0) {
			if (roles[roleIndex].targetIndex[0] < 10) {// 我方单位
				if (roles[roleIndex].playerNextAct == ACT_USESKILL) {// 攻击选择为技能
					// Single-target skills (sRange 1) aim the effect at the target role; any other
					// range aims it at the screen centre.
					if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 1) {
						drawEffect(g, roles[roleIndex].bxPosition,
							roles[roleIndex].byPosition,
							roles[roles[roleIndex].targetIndex[0]].bxPosition,
							roles[roles[roleIndex].targetIndex[0]].byPosition);
					} else {
						drawEffect(g, roles[roleIndex].bxPosition,
							roles[roleIndex].byPosition, SceneCanvas.self.width / 2,
							SceneCanvas.self.height / 2);
					}
				} else { // 攻击选择不是技能
					// A non-skill action with one target aims at that role; with several targets
					// it aims at the screen centre.
					if (roles[roleIndex].targetIndex.length <= 1) {		// target = 我方
						drawEffect(g, roles[roleIndex].bxPosition,
									roles[roleIndex].byPosition,
									roles[roles[roleIndex].targetIndex[0]].bxPosition,
									roles[roles[roleIndex].targetIndex[0]].byPosition);
					} else {		// target = 多个我方单位
						drawEffect(g, roles[roleIndex].bxPosition,
								roles[roleIndex].byPosition, SceneCanvas.self.width / 2,
								SceneCanvas.self.height / 2);
					}
				}

			} else {// 敌人
				// From step [0] to step [1], every targeted enemy alternates xoff between -7 and
				// 0. With [0]=5 this gives 5:-7, 6:0, 7:-7.
				if (moveBloodDisappear != null && attackStep >= moveBloodDisappear[0] && attackStep <= moveBloodDisappear[1]) {
					int xoff;
					if ((attackStep - moveBloodDisappear[0]) % 2 == 0) {
						xoff = -7;
					} else {
						xoff = 0;
					}
					for (int j = 0; j < roles[roleIndex].targetIndex.length; j++) {
						enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = (short) xoff;
					}
				}

				if (roles[roleIndex].playerNextAct == ACT_USESKILL) {// 攻击选择为技能
					if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 1) {
						drawEffect(g, roles[roleIndex].bxPosition,
								roles[roleIndex].byPosition,
								enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition,
								enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition);
					} else {
						drawEffect(g, roles[roleIndex].bxPosition,
								roles[roleIndex].byPosition, SceneCanvas.self.width / 2,
								SceneCanvas.self.height / 2);
					}
				} else {// 攻击选择为物攻
					drawEffect(g, roles[roleIndex].bxPosition,
							roles[roleIndex].byPosition,
							enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition,
							enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition);

				}
			}
			// Crits are rolled only at step 1 and never in boss battles. A physical attack may
			// always crit, while a skill may crit only if its skillType entry is 2.
			if (attackStep == 1 && !bossBattle) {// 判定暴击
				boolean allowCrit = false;
				if (roles[roleIndex].playerNextAct == ACT_ATTACK) {// 普通攻击(物攻)
					allowCrit = true;
					
				} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {// 技能攻击
					short skId = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id;
					// Skill ids 5, 8, 9 and 10 also set isBigSkill, even when no crit is allowed.
					if(skId == 5 || skId==8 || skId==9 || skId ==10 ){
						isBigSkill = true;
					}
					short skillNumberIndex = Skill.getSkillNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
					if(skillNumberIndex>=0&&Skill.skillType[skillNumberIndex] == 2) {
						allowCrit =true;
					}
				}
				if (allowCrit) {
					// The chance is the artifact bonus plus 10. rnd runs from 0 to 99 and is
					// compared with <=, so an addCrit of 10 crits on 11 of 100 rolls.
					int addCrit = Artifacts.getArtifactsAddCrit(roles[roleIndex].id)+10 ;
					if (addCrit > 0) {
						int rnd = Math.abs(SceneCanvas.ran.nextInt() % 100);
						if (rnd<= addCrit) {
							isCrit = true;
							if (crit == null)
								crit = Pool.getImageFromPool("/battle/crit.gf", 1);
						}
					}
				}
			}
			// The damage step runs once, at step [1].
			if (moveBloodDisappear != null && attackStep == moveBloodDisappear[1] && !haveDoAct) {
				if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
					// Damage is attack times SmsPan.add_atk_def, minus the enemy's eBaseData[Enemy.ENEMY_DEF]
					// plus defOff_temporary, plus a random 0 to 9. For example, attack 50,
					// multiplier 1, defence 30 and offset 4 give 24, or 48 on a crit with critAdd
					// 100.
					int offset = Math.abs(SceneCanvas.ran.nextInt() % 10);
					int att = roles[roleIndex].getTotalAttack();
					att *= SmsPan.add_atk_def;
					int reduceHP = att- (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_DEF] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary) + offset;
					if (reduceHP <= 0) {
						// A non-positive result is replaced with statusData[Sprite.STATUS_LV]/2+1, so
						// statusData[Sprite.STATUS_LV] of 7 gives 4.
						reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV]/ 2 + 1;
					}
					if (isCrit) {
						reduceHP += (critAdd * reduceHP) / 100;
						
					}
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP;
					// The enemy's HP never goes below zero.
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
					}
				} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
					// Skill damage is left to roleUseSkill.
					roleUseSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
				} else if (roles[roleIndex].playerNextAct == ACT_USEITEM &&
						roles[roleIndex].targetIndex[0] < 10 &&
						canUsedItems!=null && roles[roleIndex].choosedItem<canUsedItems.length && canUsedItems[roles[roleIndex].choosedItem][1] > 0) {// 使用道具

					// An item is used only when it targets a role, choosedItem is in range and the
					// item count is positive.
					Sprite[] sprites = getTargetOfItem();
					if (sprites != null) {
						GameData.useItem(sprites, canUsedItems[roles[roleIndex].choosedItem][0]);
					}
				}
				// Shows the change of each unit's HP and MP from its hpLast and mpLast values, so
				// it must run after the damage above.
				createHeadNum(g, 1);
				haveDoAct = true;
			} 
			// At step [2], once, an enemy whose HP fell below hpLast and reached zero gets a
			// vanish animation at its position and pauses stepping.
			if (moveBloodDisappear != null && attackStep == moveBloodDisappear[2]&& !haveDoHide) {
				// Allocated once and then reused, so slots for surviving enemies keep whatever
				// they held before.
				if (disappearAni == null)
					disappearAni = new Animate[enemySprite.length];
				for (int j = 0; j < enemySprite.length; j++) {
					if (enemySprite[j].enemy.eBaseData[Enemy.ENEMY_HP] < enemySprite[j].hpLast) {
						if (enemySprite[j].enemy.eBaseData[Enemy.ENEMY_HP]<=0) {
							disappearAni[j] = new Animate();
							disappearAni[j].readFile("/av/public/disapper.av", 1);
							disappearAni[j].xPosition = enemySprite[j].xPosition;
							disappearAni[j].yPosition = enemySprite[j].yPosition;
							pauseStep = true;
						}
					}
				}
				haveDoHide = true;
				return;
			}
		}
    }
    
    /**
	 * 画Battle特效
	 * @param g
	 * @param fromX  发出点
	 * @param fromY
	 * @param toX	     目的点
	 * @param toY
	 */
	private void drawEffect(Graphics g, int fromX, int fromY, int toX,int toY) {
		// Every effectStep row matching attackStep is painted, so one step can show several
		// frames. Position is from plus (to−from)×percent/100 plus offset: from 20 to 120 at 50%
		// with offset 5 gives 75.
		if (battleEffectAni != null) {
			for (int i = 0; effectStep !=null && i < effectStep.length; i++) {
				if (effectStep[i][0] == attackStep) {
					int frame = effectStep[i][1];
					int xPos = effectStep[i][2];
					int xPosOff = effectStep[i][3];
					int yPos = effectStep[i][4];
					int yPosOff = effectStep[i][5];
					battleEffectAni.setFrame(frame);
					battleEffectAni.xPosition = (short) ((toX -fromX) * xPos / 100	+ fromX + xPosOff);
					battleEffectAni.yPosition = (short) ((toY -fromY) * yPos / 100	+ fromY + yPosOff);
					battleEffectAni.paint(g);
				}
			}
		}
	}
	
	/**
	 * 画播放攻击体掉血图标
	 * 
	 * @param g
	 * @param type 1:我方攻击，2:敌人攻击
	 */
	private void createHeadNum(Graphics g, int type) {
		// Type 1 follows a player action: enemies show only HP losses, and roles show HP gains or
		// losses and MP gains.
		if (type == 1) {// 播放攻击体掉血图标
			for (int j = 0; j < enemySprite.length; j++) {
				int hpChangeNum = enemySprite[j].enemy.eBaseData[Enemy.ENEMY_HP]- enemySprite[j].hpLast;
				if (hpChangeNum < 0) {
					// Enemy numbers sit 10 pixels higher than role numbers, above battleHeight.
					addHeadNum(String.valueOf(hpChangeNum),enemySprite[j].xPosition,enemySprite[j].yPosition - enemySprite[j].battleHeight-10,
									hitHpNum, hitHpNumW,hitHpNumH,0);
				}
			}
			for (int j = 0; j < roles.length; j++) {
				int hpChangeNum = roles[j].statusData[Sprite.STATUS_HP]- roles[j].hpLast;
				if (hpChangeNum > 0) {
					addHeadNum("+" + hpChangeNum, roles[j].bxPosition,
							roles[j].byPosition - roles[j].battleHeight,
							hitHpNum, hitHpNumW, hitHpNumH, 0);
				} else if (hpChangeNum < 0) {
					addHeadNum(String.valueOf(hpChangeNum),
							roles[j].bxPosition, roles[j].byPosition
									- roles[j].battleHeight, hitHpNum,
							hitHpNumW, hitHpNumH, 0);
				}
				int mpChangeNum = roles[j].statusData[Sprite.STATUS_MP] - roles[j].mpLast;
				if (mpChangeNum > 0) {
					addHeadNum("+" + mpChangeNum, roles[j].bxPosition,
							roles[j].byPosition - roles[j].battleHeight, mpNum,
							mpNumW, mpNumH, 0);
				}
			}
		}
		// Type 2 follows an enemy action: enemies show only HP and MP gains, and roles show HP and
		// MP gains and losses.
		if (type == 2) {// 敌人
			for (int j = 0; j < enemySprite.length; j++) {
				int mpChangeNum = enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MP]
						- enemySprite[j].mpLast;
				if (mpChangeNum > 0) {
					addHeadNum("+" + mpChangeNum, enemySprite[j].xPosition,
							enemySprite[j].yPosition
									- enemySprite[j].battleHeight -10, mpNum,
							mpNumW, mpNumH, 0);
				}
				int hpChangeNum = enemySprite[j].enemy.eBaseData[Enemy.ENEMY_HP]
						- enemySprite[j].hpLast;
				if (hpChangeNum > 0) {
					addHeadNum("+" + hpChangeNum, enemySprite[j].xPosition,
							enemySprite[j].yPosition
									- enemySprite[j].battleHeight -10,
							hitHpNum, hitHpNumW, hitHpNumH,0);
				}
			}
			for (int j = 0; j < roles.length; j++) {
				// A role that dodged and is still alive shows the dodge image instead of numbers,
				// and its HP and MP checks are skipped.
				if(roles[j].dodgeSuccess&&roles[j].statusData[Sprite.STATUS_HP]>0) {
					if(dodgeImg==null) {
						dodgeImg = Pool.getImageFromPool("/battle/dodge.gf", 1);
					}
					// If the image is not available, the dodging role shows nothing.
					if(dodgeImg!=null) {
						addHeadNum("丢失", roles[j].bxPosition,
								roles[j].byPosition - roles[j].battleHeight,
								dodgeImg, dodgeImg.getWidth()/2, dodgeImg.getHeight(),0);
					}
					continue;
				}
				int hpChangeNum = roles[j].statusData[Sprite.STATUS_HP]- roles[j].hpLast;
				if (hpChangeNum > 0) {
					addHeadNum("+" + hpChangeNum, roles[j].bxPosition,
							roles[j].byPosition - roles[j].battleHeight,
							hitHpNum, hitHpNumW, hitHpNumH, 0);
				} else if (hpChangeNum < 0) {
					addHeadNum(String.valueOf(hpChangeNum),
							roles[j].bxPosition, roles[j].byPosition
									- roles[j].battleHeight, hitHpNum,
							hitHpNumW, hitHpNumH, 0);
				}
				int mpChangeNum = roles[j].statusData[Sprite.STATUS_MP] - roles[j].mpLast;
				if (mpChangeNum > 0) {
					addHeadNum("+" + mpChangeNum, roles[j].bxPosition,
							roles[j].byPosition - roles[j].battleHeight, mpNum,
							mpNumW, mpNumH, 0);
				} else if (mpChangeNum < 0) {
					addHeadNum(String.valueOf(mpChangeNum),
							roles[j].bxPosition, roles[j].byPosition
									- roles[j].battleHeight, mpNum, mpNumW,
							mpNumH, 0);
				}
				
			}
		}

	}

	/**
	 * Image-based number with colours fixed at 0.
	 */
	public void addHeadNum(String word, int x, int y, Image img, int imgW,int imgH, int imgSpace) {
		addHeadNum(word, x, y, img, imgW, imgH, imgSpace, 0, 0);
	}
	/**
	 * Text-only number: a null image makes the main overload call init with the colours.
	 */
	public void addHeadNum(String word, int x, int y,int fontColor, int boardColor) {
		addHeadNum(word, x, y, null, 0, 0, 0, fontColor, boardColor);
	}

	/**
	 * Counts the non-null entries. If there are none, it starts a fresh one-element array.
	 * Otherwise it compacts and appends: [a,null,b] becomes [a,b], then [a,b,new]. Every call
	 * allocates new arrays.
	 */
	public void addHeadNum(String word, int x, int y, Image img, int imgW,int imgH, 
			int imgSpace, int fontColor, int boardColor) {
		if (numEffect != null) {
			int len = 0;
			for (int i = 0; i < numEffect.length; i++) {
				if (numEffect[i] != null) {
					len++;
				}
			}
			if (len == 0) {
				numEffect = null;
				numEffect = new NumberEffects[1];
				numEffect[0] = new NumberEffects(word, x, y);
				if (img != null) {
					numEffect[0].init(img, imgW, imgH, imgSpace);
				} else {
					numEffect[0].init(fontColor, boardColor);
				}
			} else {
				NumberEffects[] newTemp = new NumberEffects[len];
				int index = 0;
				for (int i = 0; numEffect != null && i < numEffect.length; i++) {
					if (numEffect[i] != null) {
						newTemp[index] = numEffect[i];
						index++;
					}
				}
				numEffect = newTemp;
				NumberEffects[] temp = new NumberEffects[numEffect.length + 1];
				System.arraycopy(numEffect, 0, temp, 0, numEffect.length);
				temp[temp.length - 1] = new NumberEffects(word, x, y);
				if (img != null) {
					temp[temp.length - 1].init(img, imgW, imgH, imgSpace);
				} else {
					temp[temp.length - 1].init(fontColor, boardColor);
				}
				numEffect = temp;
			}

		} else {
			numEffect = new NumberEffects[1];
			numEffect[0] = new NumberEffects(word, x, y);
			if (img != null) {
				numEffect[0].init(img, imgW, imgH, imgSpace);
			} else {
				numEffect[0].init(fontColor, boardColor);
			}
		}
	}
	/**
	 * Does nothing unless the battle is visible and the acting enemy's eBaseData[Enemy.ENEMY_HP] (HP) is
	 * positive.
	 */
	private void drawEnemyAttack(Graphics g) {
		if (visible && enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
			
			
			int hitStartStep = 5;// 敌人动作的开始步骤
			int bloodStep =10;// 显示血量变化的步骤
			int hitEndStep = 13;// 敌人动作的结束步骤
			// The enemy path uses all three moveBloodDisappear steps as start, damage-number and
			// end steps.
			if (moveBloodDisappear != null) {
				hitStartStep = moveBloodDisappear[0];
				bloodStep = moveBloodDisappear[1];
				hitEndStep = moveBloodDisappear[2];
			}
			
			if (enemyNextAct == ACT_ATTACK) {// 普通攻击
				byte hitOffset = 4;
				// The dodge roll is 0 to 99, compared with <= the role's total dodge, so a dodge
				// of 9 succeeds on 10 of 100 rolls. Damage is applied here at step 1, and the
				// numbers appear later at bloodStep.
				if (attackStep == 1 && !haveDoAct) {// 闪避判断
					int ranNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
					
					if (ranNum <= roles[beatRoleIndex].getTotalDodge()) {
						roles[beatRoleIndex].dodgeSuccess = true;
					} else {
						roles[beatRoleIndex].dodgeSuccess = false;
					}
					if (!roles[beatRoleIndex].dodgeSuccess) {
						// Damage is the enemy's eBaseData[Enemy.ENEMY_ATK] plus attOff_temporary, minus the
						// role's defence times SmsPan.add_atk_def, plus a random 0 to 4. Attack
						// 40, defence 25, multiplier 1 and offset 2 give 17. A non-positive result
						// becomes eBaseData[Enemy.ENEMY_LV]/3+1.
						int offset = Math.abs(SceneCanvas.ran.nextInt() % 5);
						// 敌人普通攻击对角色普通防御的真实伤害
						int enemyAtk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK] 
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int roleDef =roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def ;
						int reduceHP = enemyAtk- roleDef + offset;
						if (reduceHP <= 0) {
							reduceHP = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= reduceHP;
						// The role's HP is clamped at zero.
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
					}
					haveDoAct = true;
					// Moves the enemy's drawn offset to the target role's position, 35 pixels
					// short in x.
					enemySprite[enemyIndex].xoff = (short) (roles[beatRoleIndex].bxPosition - enemySprite[enemyIndex].xPosition-35);
					enemySprite[enemyIndex].yoff = (short) (roles[beatRoleIndex].byPosition - enemySprite[enemyIndex].yPosition);
	
				} else if (attackStep == hitStartStep) {//敌人动作的开始步骤
					enemySprite[enemyIndex].xoff += hitOffset;
				} else if (attackStep == bloodStep) {//绘制 hp变化描述
					createHeadNum(g, 2);
				} else if (attackStep == hitEndStep) {//敌人动作的结束
						enemySprite[enemyIndex].xoff -= hitOffset;
				} else if (attackStep == hitEndStep+2) {//复位
					enemySprite[enemyIndex].xoff = 0;
					enemySprite[enemyIndex].yoff = 0;
					roles[beatRoleIndex].xoff = 0;
					roles[beatRoleIndex].yoff = 0;
					haveDoHide = true;
					// 此处设置为攻击完成
				}
				// A role that dodged neither shakes nor gets an effect drawn.
				if (!roles[beatRoleIndex].dodgeSuccess) {
					// 攻击时，我方角色抖动
					if (attackStep >= hitStartStep && attackStep <= bloodStep) {
						int xoff;
						if ((attackStep - hitStartStep) % 2 == 0) {
							xoff = 7;
						} else {
							xoff = 0;
						}
						roles[beatRoleIndex].xoff = (short) (xoff);
					}
					drawEffect(g, enemySprite[enemyIndex].xPosition,
								enemySprite[enemyIndex].yPosition,
								roles[beatRoleIndex].bxPosition,
								roles[beatRoleIndex].byPosition);
				}
				
			} else if (enemyNextAct == ACT_USESKILL) {// 技能攻击
				if (attackStep == 1 && !haveDoAct) {// 使用技能
					// The enemy is nudged 5 pixels, and enemyUseSkill runs once at step 1.
					enemySprite[enemyIndex].xoff = 5;// 使其有个动作

					enemyUseSkill(enemyChoosedSkillNum);

					haveDoAct = true;
				}
				if (attackStep == bloodStep) {
					createHeadNum(g, 2);
				} else if (attackStep == hitEndStep) {
					enemySprite[enemyIndex].xoff = 0;
					roles[beatRoleIndex].xoff = 0;
					roles[beatRoleIndex].yoff = 0;
					haveDoHide = true;
				}
				if (enemyChoosedSkillNum > 0) {
					short skillNumberIndex = Skill.getSkillNumberIndex(enemyChoosedSkillNum);
					if (skillNumberIndex >= 0) {
						// A range-1 skill shakes and aims at beatRoleIndex only. Any other range
						// shakes every role that did not dodge and aims at the screen centre.
						if (Skill.skillRange[skillNumberIndex] == 1) {
							if (!roles[beatRoleIndex].dodgeSuccess) {
								if (attackStep >= hitStartStep&& attackStep <= bloodStep) {
									int xoff;
									if ((attackStep - hitStartStep) % 2 == 0) {
										xoff = 7;
									} else {
										xoff = 0;
									}
									roles[beatRoleIndex].xoff = (short) (xoff);
								}
							}
							drawEffect(g,enemySprite[enemyIndex].xPosition,
									enemySprite[enemyIndex].yPosition,
									roles[beatRoleIndex].bxPosition,
									roles[beatRoleIndex].byPosition);
						} else {// 全屏范围
							// All roles shake in the same phase, alternating 7 and 0 from
							// hitStartStep through bloodStep.
							for (int i = 0; roles != null && i < roles.length; i++) {
								if (!roles[i].dodgeSuccess) {
									if (attackStep >= hitStartStep && attackStep <= bloodStep) {
										int xoff;
										if ((attackStep - hitStartStep) % 2 == 0) {
											xoff = 7;
										} else {
											xoff = 0;
										}
										roles[i].xoff = (short) (xoff);
									}
								}
							}
							drawEffect(g,enemySprite[enemyIndex].xPosition,
									enemySprite[enemyIndex].yPosition, SceneCanvas.self.width / 2, SceneCanvas.self.height / 2);
						}
					}
				}
			} 
		}

	}

	/*
	 * Settles a won battle. battleWin first clears the roles' battle-only modifiers through
	 * battleRecover, then scales experience and money by each role's level against each enemy's, rolls
	 * equipment, item and material drops, and advances artifacts bound to a party member. Each stage
	 * writes its messages into a ColorfulText block, and non-empty blocks are gathered in a Vector and
	 * copied into bOverInfo for display. roles, enemySprite and the static GameData, SmsPan and
	 * Artifacts state must be filled before battleWin runs. sort is a standalone helper that reorders
	 * short rows in place.
	 */

	// Battle-end handling: recovers the roles, grants experience, money, equipment,
	// items and artifact progress, plus the sort routine.

	/**
	 * Zeroes every skill's stopTime and all temporary and per-round attack, defence and dodge
	 * offsets, so nothing from this fight carries into the next. A null roles array is skipped; a
	 * null battleRealSkill only skips that role's skill loop.
	 */
	public void battleRecover(){
		if (roles!=null) {
			for(int i=0;i<roles.length;i++){
				
				for (int j = 0; roles[i].battleRealSkill != null && j < roles[i].battleRealSkill.length; j++) {
					roles[i].battleRealSkill[j].stopTime=0;
				}
				// clear buff;
				roles[i].goAround_stop_act=0;
				roles[i].attOff_temporary=0;
				roles[i].goAround_attOff=0;
				roles[i].goAround_defOff=0;
				roles[i].defOff_temporary=0;
				roles[i].goAround_dodgeOff=0;
				roles[i].dodgeOff_temporary=0;
			}
		}
	}
	public void battleWin(){
		battleRecover();
		//音乐
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		Vector vc=new Vector();
		//被剧情强制进入战斗
		ColorfulText infotext=new ColorfulText();
		// Story-forced battles only show the victory text and return early, so no experience,
		// money, drops or artifact points are granted.
		if (SceneCanvas.self.game.eventManager.storyBattle) {
			infotext.addText("战斗胜利", SceneCanvas.self.width, null, Artifacts.color[0]);
			vc.addElement(infotext);
			if (vc.size()>0) {
				bOverInfo=new ColorfulText[vc.size()];
				vc.copyInto(bOverInfo);
			}
			infoIndex=0;
			battleState=STATE_WIN;
			return;
		}
		int money=0;
		short levelRan = 0;
		boolean isOutLVLimit=false;
		// A percent bonus applied to both experience and money after any double multiplier.
		short addMoneyExpPercent=Artifacts.getArtifactsAddMoneyExp();
		ColorfulText infotext1=new ColorfulText();
		for(int i=0;i<roles.length;i++){
			// A role is processed if its level (statusData[Sprite.STATUS_LV]) is below SmsPan.lvLimit, or if it
			// is at or above the limit and the limit has been bought off. Otherwise it only gets
			// the cap message.
			if ((SmsPan.isBuyLvLimit&&roles[i].statusData[Sprite.STATUS_LV]>=SmsPan.lvLimit)||roles[i].statusData[Sprite.STATUS_LV]<SmsPan.lvLimit) {
				//过滤死人
				if (roles[i].statusData[Sprite.STATUS_HP]>0||SmsPan.dbTraining) {
					int exp = 0;
					if(!SmsPan.isNoAmerce)//有惩罚
					{
						// Reward depends on role level minus enemy level (eBaseData[Enemy.ENEMY_LV]). For
						// example, level 10 against level 14 gives -4, so 120% of eBaseData[Enemy.ENEMY_EXP] and
						// eBaseData[Enemy.ENEMY_MONEY] and 120 added to levelRan. Within ±3 gives 100%, 4 to 5
						// gives 80%, 6 to 8 gives half, and anything higher gives 1 each. levelRan
						// gets 50 in the last two cases.
						for(int j=0;enemySprite!=null&&j<enemySprite.length;j++){
							if(roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]<-3){
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP]*120/100;
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY]*120/100;
								levelRan+=120;
							}else if(roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]>=-3&&
									roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]<=3){
								
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP];
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY];
								levelRan+=100;
							}else if(roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]>3&&
									roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]<=5){
								
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP]*80/100;
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY]*80/100;
								levelRan+=80;
							}else if(roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]>5&&
									roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]<=8){
								
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP]/2;
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY]/2;
								levelRan+=50;
							}else{
								exp++;
								money++;
								levelRan+=50;
							}
						}
					}else{
						// Without the penalty only the -3 bonus tier remains; every other gap pays
						// the full 100%.
						for(int j=0;enemySprite!=null&&j<enemySprite.length;j++){
							if(roles[i].statusData[Sprite.STATUS_LV]-enemySprite[j].enemy.eBaseData[Enemy.ENEMY_LV]<-3){
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP]*120/100;
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY]*120/100;
								levelRan+=120;
							}else{
								exp+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_EXP];
								money+=enemySprite[j].enemy.eBaseData[Enemy.ENEMY_MONEY];
								levelRan+=100;
							}
						}
					}
					if (exp>0) {
						if(SmsPan.dbExp[2]>1){
							// Example: exp 100 with dbExp[2] = 2 and a 10% bonus becomes 200, then
							// 220.
							exp*=SmsPan.dbExp[2];
							exp+=exp*addMoneyExpPercent/100;
							infotext1.addText(roles[i].name+"获得"+SmsPan.dbExp[2]+"倍经验"+exp,
									SceneCanvas.self.width, null,
									Artifacts.color[1]);
						}else{
							exp+=exp*addMoneyExpPercent/100;
							infotext1.addText(roles[i].name+"获得经验"+exp, SceneCanvas.self.width, null,
									Artifacts.color[1]);
						}
						roles[i].statusData[Sprite.STATUS_EXP]+=exp;
						// Loops so that one large gain can give several levels. The leftover
						// experience carries over, the threshold is recomputed for the new level,
						// and HP and MP are refilled to their totals each time.
						while(roles[i].statusData[Sprite.STATUS_EXP]>=roles[i].statusData[Sprite.STATUS_NEXTEXP]){
							roles[i].statusData[Sprite.STATUS_LV]+=1;
							roles[i].statusData[Sprite.STATUS_latent]+=levelUpAddLatent+SmsPan.dbLatent[1];
							roles[i].statusData[Sprite.STATUS_knack]+=levelUpAddKnack;
							roles[i].statusData[Sprite.STATUS_EXP]-=roles[i].statusData[Sprite.STATUS_NEXTEXP];
							roles[i].statusData[Sprite.STATUS_NEXTEXP] = getNextExp(roles[i]
									.statusData[Sprite.STATUS_LV]);
							roles[i].statusData[Sprite.STATUS_HP] = roles[i]
									.getTotalHPMax();
							roles[i].statusData[Sprite.STATUS_MP] = roles[i]
									.getTotalMPMax();
							roles[i].statusData[Sprite.STATUS_SPEED] += 5;
							infotext1.addText(roles[i].name+"升到"+roles[i].statusData[Sprite.STATUS_LV]+"级", SceneCanvas.self.width, null,
									Artifacts.color[2]);
							//加领悟点 技能点
							infotext1.addText("领悟点+"+(levelUpAddLatent+SmsPan.dbLatent[1]), SceneCanvas.self.width, null,Artifacts.color[3]);
							infotext1.addText("技能点+"+levelUpAddKnack, SceneCanvas.self.width, null,Artifacts.color[4]);
						}
					}
				}
			}else{
				infotext1.addText(roles[i].name+"已达"+SmsPan.lvLimit+"级上限，无法升级", SceneCanvas.self.width, null,
						0xff0000);
				isOutLVLimit=true;
			}
		}
		if (infotext1.textSplitArr!=null&&infotext1.textSplitArr.length>0) {
			vc.addElement(infotext1);
		}
		//请开启等级上限功能
		ColorfulText infotext2=new ColorfulText();
		if(isOutLVLimit){
			infotext2.addText("请开启等级上限功能", SceneCanvas.self.width, null,
					0xff0000);
		}
		if (infotext2.textSplitArr!=null&&infotext2.textSplitArr.length>0) {
			vc.addElement(infotext2);
		}
		// Role data is stored after the experience stage, so changes from that stage are included;
		// the money and drop stages below don't touch roles.
		GameData.updateRoleData(roles);
		infotext1=new ColorfulText();
		// money was summed over every rewarded role, so dividing by all roles gives a per-role
		// average. Two roles each earning 30 from one enemy yields 30.
		money/=roles.length;
		if (money>0) {
			if(SmsPan.dbCimelia[2]>1){
				money*=SmsPan.dbCimelia[2];
				money+=money*addMoneyExpPercent/100;
				infotext1.addText("获得"+SmsPan.dbCimelia[2]+"倍银两"+money, SceneCanvas.self.width, null,
						Artifacts.color[6]);
			}else{
				money+=money*addMoneyExpPercent/100;
				infotext1.addText("获得银两"+money, SceneCanvas.self.width, null,
						Artifacts.color[6]);
			}
		}
		GameData.money += money;
		GameData.readItemData();
		// Averages the summed percentages over every role–enemy pair. With 2 roles and 3 enemies
		// all within ±3, the sum is 600 and 600 / 6 = 100, so drop chances stay unscaled.
		levelRan/=enemySprite.length*roles.length;
		//掉落装备
		for(int i=0;enemySprite!=null&&i<enemySprite.length;i++){
			int gl=0;
			short add=0;
			int rnd=0;
			// Bag space is checked once per enemy before its equipment loop, so a full bag repeats
			// the warning for each enemy.
			if (GameData.getEquipSum()<GameData.equipBoxSum) {
				for(int j=0;enemySprite[i].enemy.eEquip!=null&&j<enemySprite[i].enemy.eEquip.length;j++){
					boolean addEquip=false;
					if(enemySprite[i].enemy.eEquipRnd!=null&&j<enemySprite[i].enemy.eEquipRnd.length){
						//判断rnd ，判断elite
						byte equipType=0;
						if(enemySprite[i].enemy.eEquipType!=null&&j<enemySprite[i].enemy.eEquipType.length){
							equipType=enemySprite[i].enemy.eEquipType[j];
						}
						// A drop entry is only eligible when the enemy's eliteEnemy value is at
						// least the entry's type; entries without a chance value never drop.
						if(enemySprite[i].enemy.eliteEnemy>=equipType){
							gl = enemySprite[i].enemy.eEquipRnd[j];
							// The chance is per thousand: boosted by the artifact percent, passed
							// through percentToAmend, then scaled by levelRan. If percentToAmend
							// gives 110 and levelRan is 80, gl is 88 and a roll of 0 to 88 drops.
							gl+=gl*(add=Artifacts.getArtifactsAddCimelia())/100;
							gl=percentToAmend(gl);
							rnd = Math.abs(SceneCanvas.ran.nextInt() % 1000);
							gl = gl * levelRan / 100;
							if (rnd <= gl) {
								addEquip = true;
							}else
								addEquip=false;
						}
					}
					if (addEquip) {
						short index=Equip.getEquipNumberIndex(enemySprite[i].enemy.eEquip[j]);
						if(index>=0){
							// equipPro values are percentages, so they are multiplied by 10 to
							// match the 1–1000 roll. With {70, 25, 5}, rolls up to 700 give rank
							// 1, up to 950 rank 2, up to 1000 rank 3. Each buyGTimes adds 200 to
							// the roll.
							rnd=MyTools.getRandInt(1, 1000);
							//技局加成
							if (SmsPan.buyGTimes>0) {
								rnd+=SmsPan.buyGTimes*200;
							}
							byte rank=1;
							String tipInfo="";
							//普通
							if(rnd<=Equip.equipPro[0]*10){
								rank=1;
								tipInfo="获得"+Equip.equipLib[index]+"(普通)";
							}else if(rnd<=(Equip.equipPro[0]+Equip.equipPro[1])*10){//精致
								rank=2;
								tipInfo="获得"+Equip.equipLib[index]+"(精致)";
							}else if(rnd<=(Equip.equipPro[0]+Equip.equipPro[1]+Equip.equipPro[2])*10){//天赐
								rank=3;
								tipInfo="获得"+Equip.equipLib[index]+"(天赐)";
							}else{
								rank=1;
								tipInfo="获得"+Equip.equipLib[index]+"(普通)";
							}
							GameData.addEquipToBag(enemySprite[i].enemy.eEquip[j], rank);
							// The text colour is picked with rank - 1, so rank must stay between 1
							// and 3.
							infotext1.addText(tipInfo, SceneCanvas.self.width, null,
									Equip.wordsColor[rank-1]);
						}
					}
				}
			}else{
				infotext1.addText("包裹中装备格子不够，请及时清理", SceneCanvas.self.width, null,
						0xff0000);
			}
			if (GameData.getItemSum()<GameData.itemBoxSum) {
				//加道具掉落
				for(int j=0;enemySprite[i].enemy.eItem!=null&&j<enemySprite[i].enemy.eItem.length;j++){
					boolean addItem=false;
					if(enemySprite[i].enemy.eItemRnd!=null&&j<enemySprite[i].enemy.eItemRnd.length){
						//判断rnd ，判断elite
						byte itemType=0;
						if(enemySprite[i].enemy.eItemType!=null&&j<enemySprite[i].enemy.eItemType.length){
							itemType=enemySprite[i].enemy.eItemType[j];
						}
						if(enemySprite[i].enemy.eliteEnemy>=itemType){
							gl = enemySprite[i].enemy.eItemRnd[j];
							gl+=gl*(add=Artifacts.getArtifactsAddCimelia())/100;
							gl=percentToAmend(gl);
							rnd = Math.abs(SceneCanvas.ran.nextInt() % 1000);
							gl = gl * levelRan / 100;
							if (rnd <= gl) {
								addItem = true;
							}else
								addItem=false;
						}
					}
					if (addItem) {
						short index=GameData.getItemNumberIndex(enemySprite[i].enemy.eItem[j]);
						if(index>=0){
							GameData.addItem(enemySprite[i].enemy.eItem[j], 1);
							infotext1.addText("获得"+GameData.itemLib[index], SceneCanvas.self.width, null,
									Artifacts.color[7]);
						}
					}
				}
			}else{
				infotext1.addText("包裹中道具格子不够，请及时清理", SceneCanvas.self.width, null,
						0xff0000);
			}
			//材料掉落
			for(int j=0;enemySprite[i].enemy.eStuff!=null&&j<enemySprite[i].enemy.eStuff.length;j++){
				// Unlike equipment and items, materials default to dropping when no chance value
				// exists for the entry, and they have no elite check.
				boolean addStuff=true;
				if(enemySprite[i].enemy.eStuffRnd!=null&&j<enemySprite[i].enemy.eStuffRnd.length){
					gl = enemySprite[i].enemy.eStuffRnd[j];
					gl+=gl*(add=Artifacts.getArtifactsAddCimelia())/100;
					gl=percentToAmend(gl);
					rnd = Math.abs(SceneCanvas.ran.nextInt() % 1000);
					gl = gl * levelRan / 100;
					if (rnd <= gl) {
						addStuff = true;
					}else
						addStuff=false;
				}
				if (addStuff) {
					GameData.addStuff(enemySprite[i].enemy.eStuff[j], 1);
					
					// A material code holds the library index in its tens and above and the rank
					// in its last digit. For example, 123 shows stuffLib[12] in wordsColor[2].
					infotext1.addText(
							"获得"+GameData.stuffLib[enemySprite[i].enemy.eStuff[j]/10],
							SceneCanvas.self.width, null,
							Equip.wordsColor[enemySprite[i].enemy.eStuff[j]%10-1]);
				}
			}
		}
		if (infotext1.textSplitArr!=null&&infotext1.textSplitArr.length>0) {
			vc.addElement(infotext1);
		}
		//artifact 加灵力点
		if (Artifacts.names!=null&&GameData.artifacts!=null) {
			infotext1=new ColorfulText();
			short index;
			byte count=(byte)GameData.artifacts.length;
			for(int i=0;i<count;i++){
				// Only owned artifacts below Artifacts.maxLevel whose roleId matches a role in
				// this battle gain points.
				if (GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].level<Artifacts.maxLevel) {
					boolean isFU=false;
					for(int j=0;j<roles.length;j++){
						if (GameData.artifacts[i].roleId==roles[j].id) {
							isFU=true;
							break;
						}
					}
					if (isFU) {
						index=Artifacts.getArtifactsNumberIndex(GameData.artifacts[i].number);
						if(index>=0){
							GameData.artifacts[i].curExp+=2;
							infotext1.addText(Artifacts.names[index]+" 灵力点 +2", SceneCanvas.self.width, null,
									Artifacts.color[9]);
							// update() returning true means the added points raised the level,
							// which is then announced.
							if (GameData.artifacts[i].update()) {
								infotext1.addText(Artifacts.names[index]+" 升到 "+GameData.artifacts[i].level+"级", SceneCanvas.self.width, null,
										Artifacts.color[10]);
							}
						}
					}
				}
				
			}
			if (infotext1.textSplitArr!=null&&infotext1.textSplitArr.length>0) {
				vc.addElement(infotext1);
			}
		}
		
		// Display restarts from the first block.
		infoIndex=0;
		if (vc.size()>0) {
			bOverInfo=new ColorfulText[vc.size()];
			vc.copyInto(bOverInfo);
		}
		battleState=STATE_WIN;
	}
	// Shell sort of the rows, descending by column j
	public void sort(short intArr[][],byte j){
		if (intArr!=null) {
			int n = intArr.length;
			// Gaps halve from n/2 down to 1 (for n = 5: 2, then 1), and each pass is an insertion
			// sort over that gap. Rows are moved as references, so the caller's row arrays are
			// reordered, not copied.
			for (int space = n / 2; space != 0; space /= 2) {
				for (int i = space; i < n; i++) {
					short tmp[] = intArr[i];
					int b = i - space;
					// The strict comparison leaves rows with equal keys where they are, so a
					// larger key moves ahead of smaller ones.
					while (tmp[j] > intArr[b][j] && b >= 0 && b < n) {
						intArr[b + space] = intArr[b];
						b -= space;
						if (b < 0 || b >= n)
							break;
					}
					// The held row goes into the slot left after shifting, which is its own slot
					// when nothing moved.
					intArr[b + space] = tmp;
				}

			}
		}
	}

	/**
	 * Resolves one role's skill turn in a battle. It looks up the skill's name from its id, then runs
	 * the branch for that name: damage to one or all enemies, healing, or timed attack and defence
	 * buffs. Every branch that acts first deducts the skill's MP cost from the acting role,
	 * roles[roleIndex]. Damage branches share one formula: skill damage scaled by SmsPan.add_atk_def,
	 * minus the enemy's defence, raised to a minimum when that is not positive, then boosted by
	 * critAdd when isCrit is set. Callers must set roleIndex, the role's targetIndex and isCrit before
	 * calling roleUseSkill.
	 */ // crit?
	
	///////////////////////////// skill //////////////////////////////////
	
	public void roleUseSkill(Skill sk) {
		short skillNumberIndex = Skill.getSkillNumberIndex(sk.id);
		// An id with no entry in the skill table leaves the battle unchanged, with no MP spent.
		if (skillNumberIndex < 0) {  // not found skill
		} else {
			String skillName = Skill.skillLib[skillNumberIndex];
			if (skillName.equals("霹雳神拳") || skillName.equals("两仪化形") || skillName.equals("如来神掌")) { // 霹雳神拳 两仪化形 如来神掌 (1)
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// < enemy hp
				int reduceHP = 0;
				reduceHP += tatalHPLossOfEnemy;
				// Enemy targets are stored with an offset of 10 in targetIndex, so subtracting 10
				// gives the enemySprite index. Defence is the enemy's eBaseData[Enemy.ENEMY_DEF] plus its
				// temporary defence change.
				reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_DEF] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
				if (reduceHP <= 0) {
					// When defence absorbs everything, damage falls back to half of the role's
					// statusData[Sprite.STATUS_LV] plus one, so a hit always does at least 1. For example,
					// statusData[Sprite.STATUS_LV] of 40 gives 21.
					reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV] / 2 + 1;
				}	
				// < crit
				if (isCrit) {
					// critAdd is a percent bonus. With the default 100, a crit on 60 damage adds
					// 100*60/100 = 60, for 120 in total.
					reduceHP += (critAdd * reduceHP / 100);
				}
				// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP; // enemy hp
				// Enemy HP is clamped at 0, so it never goes negative.
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
				}
			} else if (skillName.equals("万剑归宗") || skillName.equals("剑冲阴阳") || 
					   skillName.equals("雷霆刀法") || skillName.equals("九阴真经") ) { // 万剑归宗 剑冲阴阳 雷霆刀法 九阴真经 (1+)
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill // mp consume
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// doublePro stays 0 for the other skills in this group, so only 剑冲阴阳 can double
				// its damage.
				short doublePro = 0;
				if (skillName.equals("剑冲阴阳")) {
					// chance of double damage
					doublePro = (short) (Skill.skillDamage[skillNumberIndex][4] + 
							Skill.skillDamage[skillNumberIndex][5] * sk.level);
				}
				// These skills hit every entry in enemySprite, including enemies already at 0 HP.
				// The clamp below keeps those enemies at 0.
				for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] + 
								enemySprite[i].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					if (skillName.equals("剑冲阴阳")) {
						// rnd
						byte rnd = (byte) MyTools.getRandInt(1, 100);
						// rnd runs from 1 to 100, so doublePro works as a percent chance. For
						// example, skillDamage values 10 and 2 at level 3 give 16, a 16% chance to
						// double.
						if (rnd <= doublePro) {
							reduceHP *= 2;
						}
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage
					enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP; // enemy hp
					if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
						enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
					}
				}
			} else if (skillName.equals("独孤九剑")) { // 独孤九剑 (1)
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				// damage grows with the role's lost hp
				int tatalHPLossOfEnemy = (roles[roleIndex].getTotalHPMax() - roles[roleIndex].statusData[Sprite.STATUS_HP]) * 
											(sk.level + 1);
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// < enemy hp
				int reduceHP = 0;
				reduceHP += tatalHPLossOfEnemy;
				reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_DEF] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
				if (reduceHP <= 0) {
					reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV] / 2 + 1;
				}	
				// < crit
				if (isCrit) {
					reduceHP += (critAdd * reduceHP / 100);
				}
				// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP; // enemy hp
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
				}
			} else if (skillName.equals("玉女心经")) { // 玉女心经 (1) // stop
				// While sk.stopTime is above 0, this skill does nothing at all, and no MP is
				// spent.
				if (sk.stopTime <= 0) {
					short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
					// use skill
					roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
					// stopPro is the percent chance, from 1 to 100, that the target is stopped. It
					// uses skillDamage columns 4 and 5, the same way as doublePro.
					short stopPro = (short) (Skill.skillDamage[skillNumberIndex][4] + 
									Skill.skillDamage[skillNumberIndex][5] * sk.level);
					int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
					tatalHPLossOfEnemy *= SmsPan.add_atk_def;
					// < enemy hp
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_DEF] +
								enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP; // enemy hp
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
					}
					// stop?
					byte rnd = (byte) MyTools.getRandInt(1, 100);
					if (rnd <= stopPro) {
						// A stop is only applied when the target survived the hit.
						if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.goAround_stop_act = 1;
						}
					}
				}
			} else if (skillName.equals("九阳神功")) { // 九阳神功 (1+) // Multi Dmg
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
					// < enemy hp
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[i].enemy.eBaseData[Enemy.ENEMY_DEF] +
								enemySprite[i].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[Sprite.STATUS_LV] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
					enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] -= reduceHP; // enemy hp
					if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] < 0) {
						enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] = 0;
					}
				}
			} else if (skillName.equals("清心普善咒")) { // 清心普善咒 (1+) // hp recover
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				for (int i = 0; roles != null && i < roles.length; i++) {
					// Roles with 0 HP are skipped, so this heal cannot revive anyone. Healed HP is
					// capped at getTotalHPMax().
					if (roles[i].statusData[Sprite.STATUS_HP] > 0) { // life
						// hp recover
						short tatalHPRecoverOfRole = sk.getTotalHPRecoverOfRole(roles[i]);
						roles[i].statusData[Sprite.STATUS_HP] += tatalHPRecoverOfRole;
						// check
						short HPMax = (short) roles[i].getTotalHPMax();
						if (roles[i].statusData[Sprite.STATUS_HP] > HPMax) {
							roles[i].statusData[Sprite.STATUS_HP] = HPMax;
						}
					}
				}
			} else if (skillName.equals("小无相功")) { // 小无相功 (1) // hp recover
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				// For healing and buff skills, targetIndex[0] indexes roles directly, with no
				// offset of 10.
				if (roles[roles[roleIndex].targetIndex[0]].statusData[Sprite.STATUS_HP] > 0) { // life
					// hp recover
					short tatalHPRecoverOfRole = sk.getTotalHPRecoverOfRole(roles[roles[roleIndex].targetIndex[0]]);
					roles[roles[roleIndex].targetIndex[0]].statusData[Sprite.STATUS_HP] += tatalHPRecoverOfRole;
					// check
					short HPMax = (short) roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
					if (roles[roles[roleIndex].targetIndex[0]].statusData[Sprite.STATUS_HP] > HPMax) {
						roles[roles[roleIndex].targetIndex[0]].statusData[Sprite.STATUS_HP] = HPMax;
					}
				}
			} else if (skillName.equals("龙象般若功")) { // 龙象般若功 (1+) // add attack
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[Sprite.STATUS_HP] > 0) { // life
						// The attack bonus is a percent of each role's total attack. For example,
						// skillDamage values 20 and 5 at level 2 on attack 150 give 30*150/100 =
						// 45.
						int addAtt = (Skill.skillDamage[skillNumberIndex][0] + 
										Skill.skillDamage[skillNumberIndex][1] * sk.level)
										* roles[i].getTotalAttack() / 100;
						// The bonus replaces any earlier attOff_temporary rather than stacking on
						// it.
						roles[i].attOff_temporary = (short) addAtt;
						// The buff lasts level/3+2 rounds. Level 4 gives 3 rounds.
						roles[i].goAround_attOff = (byte) (sk.level / 3 + 2);
					}
				}
			} else if (skillName.equals("金钟罩")) { // 金钟罩 (1) // add def
				short totalMP = getRoleUseSkillMp(roles[roleIndex], sk);
				// use skill
				roles[roleIndex].statusData[Sprite.STATUS_MP] -= totalMP;  // mp consume
				// Below max skill level, only the chosen target gets the defence bonus. At max
				// level, every living role gets it.
				if (!sk.isReachLevelMax()) {
					// The defence bonus is a percent of the target's total defence, computed like
					// the attack bonus, and it replaces any previous defOff_temporary.
					roles[roles[roleIndex].targetIndex[0]].defOff_temporary = 
						(short) ((Skill.skillDamage[skillNumberIndex][0] + 
								  Skill.skillDamage[skillNumberIndex][1] * sk.level) * 
								roles[roles[roleIndex].targetIndex[0]].getTotalDefence() / 100);
					roles[roles[roleIndex].targetIndex[0]].goAround_defOff = (byte) (sk.level / 3 + 2);

				} else { // All
					for (int i = 0; roles != null && i < roles.length; i++) {
						if (roles[i].statusData[Sprite.STATUS_HP] > 0) { // life
							// Dead roles are skipped, so they keep their old defence change and
							// its round count.
							roles[i].defOff_temporary = (short) ((Skill.skillDamage[skillNumberIndex][0] + 
									 Skill.skillDamage[skillNumberIndex][1] * sk.level) * 
									 roles[i].getTotalDefence() / 100);
							roles[i].goAround_defOff = (byte) (sk.level / 3 + 2);
						}
					}
				}
			}
		}	
	}

	/*
	 * Runs a turn-based battle between the party in roles and the enemies in enemySprite, with all
	 * progress held in shared fields rather than passed between methods. newTurn starts each round: in
	 * auto battle it hands off to startBattle, otherwise it puts the first living role in cmdRoleQueue
	 * into command entry. initSkillPan fills the scroll pan for the role at roleIndex. enemyUseSkill
	 * applies the acting enemy's skill, and its callers must set enemyIndex and beatRoleIndex first.
	 * battleLose applies the defeat penalties and switches battleState to 5 so that bOverInfo is
	 * shown.
	 */
	
	/**
	 * Unknown ids (negative number index) return before any MP is spent. Each name branch deducts
	 * the skill's MP from eBaseData[Enemy.ENEMY_MP], rolls dodge, and then deals damage. Names that match no
	 * branch spend nothing and do nothing.
	 */
	public void enemyUseSkill(int skillid) {
		short skillNumberIndex = Skill.getSkillNumberIndex(skillid);
		if (skillNumberIndex < 0) {
			return;
		} else {
			String name1 = Skill.skillLib[skillNumberIndex];
			if (name1.equals("\u4f1a\u5fc3\u4e00\u51fb")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				// The roll is 0..99 and the role dodges when it is <= total dodge, so a dodge of
				// 10 succeeds on 11 values out of 100, and even a dodge of 0 succeeds on a roll of
				// 0.
				int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					// A target already at 0 in statusData[Sprite.STATUS_HP] takes no damage and is flagged as
					// dodged instead.
					if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						// Example: atk 50 gives 60 after the 120% boost; with defence 20 and
						// add_atk_def 1, hurt is 40.
						int hurt = (atk * 120 / 100) - def;
						if (hurt <= 0) {
							// Minimum damage when defence absorbs everything: eBaseData[Enemy.ENEMY_LV] of 10
							// gives 10/3+1 = 4.
							hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						// statusData[Sprite.STATUS_HP] is clamped at 0 right after the subtraction, so it never
						// goes negative here.
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= hurt;
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u7834\u9632\u51fb")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						// Defence is cut to 80% before the add_atk_def factor, with integer
						// division in that order: defence 25 gives 2000/100 = 20, then 20 times
						// the factor.
						int def = roles[beatRoleIndex].getTotalDefence() * 80 / 100 * SmsPan.add_atk_def;
						int hurt = atk - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= hurt;
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u4e94\u96f7\u8f70\u9876")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				// Hits every role, each with its own dodge roll; dodgeSuccess is rewritten for all
				// of them.
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[Sprite.STATUS_HP] > 0) {
							// Damage ignores attack and defence and equals half of each role's own
							// max HP; the eBaseData[Enemy.ENEMY_LV] floor below applies only when half max HP
							// is 0.
							int hurt = (roles[i].getTotalHPMax()/2);
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
							}
							roles[i].statusData[Sprite.STATUS_HP] -= hurt;
							if (roles[i].statusData[Sprite.STATUS_HP] < 0) {
								roles[i].statusData[Sprite.STATUS_HP] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			} else if (name1.equals("\u5341\u65b9\u4ff1\u706d")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						// Example: atk 40 gives 60 at 150%; with defence 20 and factor 1, hurt is
						// 40.
						int hurt = (atk * 150 / 100) - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= hurt;
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
						// 30% chance to knock the role out at once
						randomNum = (byte) MyTools.getRandInt(1, 100);
						// This roll happens only after the damage has landed on a role that had
						// HP, so a dodge skips it.
						if ((byte) randomNum <= 30) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u9b42\u98de\u9b44\u6563")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}

				if (roles[beatRoleIndex].dodgeSuccess) {

				} else {
					if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						int hurt = (atk * 130 / 100) - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= hurt;
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
						// Also drains statusData[Sprite.STATUS_MP] by half of max MP, clamped at 0; a max MP of
						// 30 removes 15.
						roles[beatRoleIndex].statusData[Sprite.STATUS_MP] -= (roles[beatRoleIndex].getTotalMPMax() / 2);
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_MP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_MP] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u98ce\u6765\u5929\u964d")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				// Attack is computed once for all targets, while defence is taken per role inside
				// the loop.
				int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[Sprite.STATUS_HP] > 0) {
							int def = roles[i].getTotalDefence() * SmsPan.add_atk_def;
							int hurt = (atk * 150 / 100) - def;
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
							}
							roles[i].statusData[Sprite.STATUS_HP] -= hurt;
							if (roles[i].statusData[Sprite.STATUS_HP] < 0) {
								roles[i].statusData[Sprite.STATUS_HP] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			} else if (name1.equals("\u708e\u9b54\u638c")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
				} else {
					if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] > 0) {
						// Order matters: attack is scaled to 150% first and then possibly doubled,
						// all before defence is subtracted, so atk 40 becomes 60 and then 120.
						atk = atk * 150 / 100;
						// 30% chance to double the attack
						randomNum = (byte) MyTools.getRandInt(1, 100);
						if ((byte) randomNum <= 30) {
							atk = 2 * atk;
						}
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						int hurt = atk - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[Sprite.STATUS_HP] -= hurt;
						if (roles[beatRoleIndex].statusData[Sprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[Sprite.STATUS_HP] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u5996\u706b\u71ce\u539f")) {
				enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_MP] -= Skill.skillMP[skillNumberIndex][0];
				int atk = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_ATK]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt() % 100);
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[Sprite.STATUS_HP] > 0) {
							int def = roles[i].getTotalDefence() * SmsPan.add_atk_def;
							// Same all-target form as the earlier loop, at 130%: atk 50 gives 65
							// before each role's defence.
							int hurt = (atk * 130 / 100) - def;
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[Enemy.ENEMY_LV] / 3 + 1;
							}
							roles[i].statusData[Sprite.STATUS_HP] -= hurt;
							if (roles[i].statusData[Sprite.STATUS_HP] < 0) {
								roles[i].statusData[Sprite.STATUS_HP] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Two passes: the first counts enemies with eBaseData[Enemy.ENEMY_HP] > 0 so the array is sized exactly,
	 * and the second fills it. Entries are 10 plus the array position, so living enemies 0 and 2
	 * give {10, 12}; if none are alive the result is empty.
	 */
	public byte[] getLivedEnemysIndex() {
		int size = 0;
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
				size++;
			}
		}
		byte[] enemyIndexs = new byte[size];
		int index = 0;
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP] > 0) {
				enemyIndexs[index] = (byte) (10 + i);
				index++;
			}
		}
		return enemyIndexs;
	}

	/**
	 * Runs init before marking the battle visible and setting state to 1.
	 */
	public void loading() {
		init();
		loading = null;
		state = ST_GAMEING;
		visible = true;
	}

	/**
	 * battle lose
	 */
	public void battleLose() {
		// battleRecover runs before any penalty, ahead of the money and exp changes.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1,Config.musicVolumn);
		Vector vc = new Vector();
		ColorfulText infotext = new ColorfulText();
		// neither boss nor story battle
		if (!bossBattle && !SceneCanvas.self.game.eventManager.storyBattle) {
			// lose half the money, at most 1000
			int losemoney = 0;
			// Money above 2000 loses a flat 1000; otherwise it loses half, rounded down: 1500
			// loses 750, 2000 loses 1000, 2001 loses 1000.
			if (GameData.money > 2000) {
				losemoney = 1000;
			} else {
				losemoney = GameData.money/2;
			}
			GameData.money -= losemoney;
			// add to battle over info
			infotext.addText("\u6218\u6597\u5931\u8d25", SceneCanvas.self.width, null, Artifacts.color[0]);
			infotext.addText("\u91d1\u94b1\u635f\u5931 "+losemoney, SceneCanvas.self.width, null, Artifacts.color[1]);
			// add roles lose exp
			for (int i = 0; roles != null && i < roles.length; i++) {
				// Each role loses 5% of statusData[Sprite.STATUS_EXP], rounded down: 300 loses 15, while 19 loses
				// 0 and adds no line of text.
				int loseExp = roles[i].statusData[Sprite.STATUS_EXP] * 5 / 100;
				if (loseExp > roles[i].statusData[Sprite.STATUS_EXP]) {
					loseExp = roles[i].statusData[Sprite.STATUS_EXP];
				}
				if (loseExp > 0) {
					roles[i].statusData[Sprite.STATUS_EXP] -= loseExp;
					// add text
					infotext.addText(roles[i].name + "\u6389\u7ecf\u9a8c" + loseExp, SceneCanvas.self.width, null, Artifacts.color[2]);
				}
				
			}
			// Writes the reduced values back through GameData after every role has been changed.
			GameData.updateRoleData(roles);
			infotext.addText("\u56de\u7a0b", SceneCanvas.self.width, null, Artifacts.color[3]);
			vc.addElement(infotext);
		} 
		// boss or story battle: no money or exp is lost
		else {
			infotext.addText("\u6218\u6597\u5931\u8d25", SceneCanvas.self.width, null, Artifacts.color[0]);
			vc.addElement(infotext);
		}
		if(vc.size() > 0){
			bOverInfo = new ColorfulText[vc.size()];
			vc.copyInto(bOverInfo);
		}
		// show gameover info
		infoIndex = 0;
		// State 5 is the result display that walks bOverInfo from infoIndex 0.
		battleState = STATE_LOSE;

	}

	/**
	 * Refreshes usable items and runs per-turn effects before branching, so both auto and manual
	 * turns see the updated state.
	 */
	public void newTurn() {
		updateCanUsedItems();
		changeTurnEffect();
		
		if (autoBattle) {
			inAutoBattle = true;
			// Auto battle
		} else {
			inAutoBattle = false;
		}
		
		if (inAutoBattle) {
			battleIndex = 0;
			attackStep = 0;
			startBattle();
		} else {
			battleState = STATE_COMMAND;
			commandState = CMD_MENU_CHOOSING;
			battleIndex = 0;
			attackStep = 0;
			cmdRoleIndex = 0;
			// Manual turns start command entry at the head of cmdRoleQueue.
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			// skip to the first living role
			if (roles[roleIndex].statusData[Sprite.STATUS_HP] <= 0) {
				// Scans the whole queue from 0 for a role with statusData[Sprite.STATUS_HP] > 0. Example: with
				// queue {2,0,1} and role 2 dead, cmdRoleIndex becomes 1 and roleIndex becomes 0.
				// If no role is alive, roleIndex stays at the queue head.
				for (int i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[Sprite.STATUS_HP] > 0) {
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				}
			}
			menuIndex = 0;
		}
		
	}

	/**
	 * initSkillPan
	 */
	public void initSkillPan() {
		// The pan is created once and then reused, with its items cleared on later calls.
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 0;
		Image icon = null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex = 0;
		// Skills whose id has no number index are skipped, so pan positions can differ from
		// battleRealSkill positions.
		for (int i = 0; roles[roleIndex].battleRealSkill != null
				&& i < roles[roleIndex].battleRealSkill.length; i++) {
			short skillNumberIndex = Skill
					.getSkillNumberIndex(roles[roleIndex].battleRealSkill[i].id);
			if (skillNumberIndex >= 0) {
				// Icons load only when showtype is above 1; otherwise icon stays null and the clip
				// values stay 0. Icon table entries are 1-based, hence the -1.
				if (skillOrItemPans.showtype > 1) {
					icon = Equip.iconPic[Skill.skillIcon[skillNumberIndex][0] - 1];
					clipw = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][0];
					cliph = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][1];
					clipIndex = Skill.skillIcon[skillNumberIndex][1] - 1;
				}
				int color = 0xff;
				// grey out skills the role lacks the MP for, after artifact MP reduction
				short totalLostMP = roles[roleIndex].battleRealSkill[i].getRoleTotalMpConsume(
						roles[roleIndex],
						roles[roleIndex].battleRealSkill[i].level);
				short decMpPercent = Artifacts.getArtifactsDecreaseSkillMp(roles[roleIndex].id);
				// The artifact percentage cuts the cost: a cost of 40 with 25% becomes 40 - 10 =
				// 30. The skill is greyed out when statusData[Sprite.STATUS_MP] is below that.
				totalLostMP -= totalLostMP*decMpPercent/100; 
				if (roles[roleIndex].statusData[Sprite.STATUS_MP] < totalLostMP) {
					color = 0xaaaaaa;
				}
				skillOrItemPans.addItem(Skill.skillLib[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						roles[roleIndex].battleRealSkill[i].id,
						roles[roleIndex].battleRealSkill[i].level, color);
			}
		}
		// An empty pan leaves skillIndex and choosedSkill untouched.
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// A remembered choice past the end is clamped to the last entry: with 5 skills, a
			// remembered 7 becomes 4.
			if (roles[roleIndex].choosedSkill >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedSkill = (short) (skillOrItemPans.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			}
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			// skillIndex mirrors the pan selection.
			skillIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	/*
	 * Holds the state of a turn-based battle screen and draws its parts: enemies with HP bars, elite
	 * stars and hit flashes, the party roles, and paged end-of-battle text. Command input walks
	 * cmdRoleQueue by cmdRoleIndex, skipping roles whose statusData[Sprite.STATUS_HP] is not positive, and calls
	 * startBattle once no role is left. Enemy drawing reads battleState, attackStep and the acting
	 * role's targetIndex, so the battle flow must set these before painting. The item panel reuses one
	 * ScrollPan and restores each role's last chosen entry. Small helpers compute skill MP cost, a
	 * percentage multiplier and level experience.
	 */

	/**
	 * Fills the item panel with the items that can be used in battle
	 */
	public void initItemPan() {
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 1;
		Image icon = null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex = 0;
		// Each row holds an item id at [0] and a second value at [1], both passed through to
		// addItem.
		for (int i = 0; canUsedItems != null && i < canUsedItems.length; i++) {
			short itemNumberIndex = GameData
					.getItemNumberIndex(canUsedItems[i][0]);
			// A negative index means the id has no GameData entry, so that row is skipped.
			if (itemNumberIndex >= 0) {
				// only icon-showing panels need the icon clip data
				if (skillOrItemPans.showtype > 1) {
					// itemIcon values are 1-based, hence the -1 before indexing the icon tables;
					// in other show types icon stays null and the clip values stay 0.
					icon = Equip.iconPic[GameData.itemIcon[itemNumberIndex][0] - 1];
					clipw = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0] - 1][0];
					cliph = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0] - 1][1];
					clipIndex = GameData.itemIcon[itemNumberIndex][1] - 1;
				}
				skillOrItemPans.addItem(GameData.itemLib[itemNumberIndex],
						icon, clipw, cliph, clipIndex, canUsedItems[i][0],
						canUsedItems[i][1], 255);
			}
		}
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// Clamps the role's remembered choice to the last entry, e.g. choosedItem 5 with 3
			// items becomes 2.
			if (roles[roleIndex].choosedItem >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedItem = (short) (skillOrItemPans
						.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			}
			// Repeated after the clamp so selectedIndex always equals the stored, in-range choice.
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			itemIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	public void drawEnemyHPBar(Graphics g, int curHP, int maxHP, int barLength,
			int x, int y) {
		int redLeft, redTop;
		// Integer proportion of the bar, e.g. curHP 7, maxHP 40, barLength 20 gives 140 / 40 = 3
		// pixels.
		short hpbarLength = (short) (curHP * barLength / maxHP);
		// Keeps a sliver visible while the enemy is still alive but rounding gave 0.
		if (curHP > 0 && hpbarLength == 0) {
			hpbarLength = 1;
		}

		redLeft = x;
		redTop = y;
		g.setColor(0x000000);
		g.drawRect(redLeft, redTop, barLength, 3);

		g.setColor(0x000000);
		// Blanks both interior rows, so the filled part below is drawn on black.
		g.drawLine(redLeft + 1, redTop + 1, redLeft + 1 + barLength - 2,
				redTop + 1);
		g.drawLine(redLeft + 1, redTop + 2, redLeft + 1 + barLength - 2,
				redTop + 2);

		// Two rows in slightly different shades form the remaining-HP fill.
		if (hpbarLength > 0) {
			g.setColor(0xcd4400);
			g.drawLine(redLeft + 1, redTop + 1, redLeft + 1 + hpbarLength - 2,
					redTop + 1);
			g.setColor(0xcd5500);
			g.drawLine(redLeft + 1, redTop + 2, redLeft + 1 + hpbarLength - 2,
					redTop + 2);

		}
	}

	/**
	 * Draws the current page of the battle-over information
	 * 
	 * @param g
	 */
	private void drawBattleOverInfoInfo(Graphics g) {
		int infoY = 1;
		// Vertical space left above the status background.
		int infoH = SceneCanvas.self.height - stateBgHeight - infoY;
		if (bOverInfo != null && bOverInfo[infoIndex] != null
				&& bOverInfo[infoIndex].textSplitArr != null) {
			// Rows that fit after 6 pixels of padding; maxPage is a ceiling division, e.g. 14
			// lines at 6 per page gives 2, then 3.
			lineCount = (byte) ((infoH - 6) / Tools.FONT_ROW_SPACE);
			maxPage = (byte) (bOverInfo[infoIndex].textSplitArr.length / lineCount);
			if (bOverInfo[infoIndex].textSplitArr.length % lineCount != 0) {
				maxPage++;
			}
			// Text shorter than a page shrinks the box to fit it.
			if (bOverInfo[infoIndex].textSplitArr.length < lineCount) {
				lineCount = (byte) bOverInfo[infoIndex].textSplitArr.length;
			}
			SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, lineCount
					* Tools.FONT_ROW_SPACE + 6);
			SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, lineCount
					* Tools.FONT_ROW_SPACE + 6);
			// The loop below runs to the end of the text, so this clip is what hides the rows of
			// later pages.
			g.setClip(0, infoY + 3, SceneCanvas.self.width, lineCount
					* Tools.FONT_ROW_SPACE);
			for (int i = curPage * lineCount; i < bOverInfo[infoIndex].textSplitArr.length; i++) {
				g.setColor(bOverInfo[infoIndex].textColor[i]);
				String s = bOverInfo[infoIndex].textSplitArr[i];
				g.drawString(s, SceneCanvas.self.width / 2,
						(i - curPage * lineCount) * Tools.FONT_ROW_SPACE + 4,
						Graphics.HCENTER | Graphics.TOP);
			}
			// Restores the full-screen clip for later drawing.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}

	/**
	 * Replaces the game's shop with a new one in buy mode (tradeType 1); commandState 6 hands
	 * input to that shop.
	 */
	public void enterShop(int shopNum) {
		SceneCanvas.self.game.shop = new Shop();
		SceneCanvas.self.game.shop.shopNum = (byte) shopNum;
		SceneCanvas.self.game.shop.tradeType = 1;
		SceneCanvas.self.game.shop.title = "买药品";
		SceneCanvas.self.game.shop.init();
		commandState = CMD_ENTER_SHOP;
	}

	public void drawEnemy(Graphics g) {

		for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i] != null) {

				if (Config.useEnemyFlash && battleState == STATE_PLAYERACT
						&& enemySprite[i].visible) {

					boolean isfound = false;
					for (int k = 0; damageFlash != null && k < damageFlash.length; k++) {
						if (damageFlash[k] == attackStep) {
							for (int j = 0; roles[roleIndex].targetIndex != null
									&& j < roles[roleIndex].targetIndex.length; j++) {
								// Target values of 10 or more denote enemies, the slot being the
								// value minus 10, e.g. 12 is enemySprite[2]; type 1 enemies flash
								// with an Animate, others with a bottom-centred image.
								if (roles[roleIndex].targetIndex[j] >= 10) {
									int p = roles[roleIndex].targetIndex[j] - 10;
									if (p == i) {
										if (enemySprite[i].type == 1) {
											if (bloodEnemy[i] != null) {
												bloodEnemy[i]
														.paint(
																g,
																enemySprite[i].xPosition
																		+ enemySprite[i].xoff,
																enemySprite[i].yPosition
																		+ enemySprite[i].yoff);
											}
										} else {
											if (bloodEnemyImg[i] != null) {
												g
														.drawImage(
																bloodEnemyImg[i],
																enemySprite[i].xPosition
																		+ enemySprite[i].xoff,
																enemySprite[i].yPosition
																		+ enemySprite[i].yoff,
																Graphics.HCENTER
																		| Graphics.BOTTOM);
											}
										}
										isfound = true;
									}
								}
							}
						}
					}
					if (!isfound) {
						enemySprite[i].paint(g);
					}
				} else {
					enemySprite[i].paint(g);
				}

				// Frames advance only on every other thread step.
				if (SceneCanvas.self.threadStep % 2 == 0) {
					int curId = enemySprite[i].id;
					// These ids always animate; other enemies freeze while battleState is 3 and
					// they are the enemy at enemyIndex.
					if (curId == 0x18 || curId == 0x2c || curId == 0x2d) {
						enemySprite[i].nextFrame(true);
					} else if (battleState != STATE_ENEMYACT
							|| (battleState == STATE_ENEMYACT && enemyIndex != i)) {
						enemySprite[i].nextFrame(true);
					}
				}

				if (enemySprite[i].visible) {
					if (star != null) {
						// One star per eliteEnemy level, each spaced one pixel beyond the star
						// width.
						byte drawCount = enemySprite[i].enemy.eliteEnemy;
						for (int k = 0; k < drawCount; k++) {
							g
									.drawImage(
											star,
											enemySprite[i].xPosition
													+ enemySprite[i].xoff
													- 10
													+ (star.getWidth() + 1)
													* k,
											enemySprite[i].yPosition
													+ enemySprite[i].yoff
													- enemySprite[i].battleHeight
													- 3, Graphics.LEFT
													| Graphics.BOTTOM);
						}
					}

					// eBaseData[Enemy.ENEMY_HP] and [1] are passed as current and maximum HP for a 20-pixel bar
					// starting 10 pixels left of the sprite anchor.
					drawEnemyHPBar(g, enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP],
							enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HPMAX], 20,
							enemySprite[i].xPosition + enemySprite[i].xoff
									- 10,
							enemySprite[i].yPosition
									+ enemySprite[i].yoff
									- enemySprite[i].battleHeight
									- 3);

				}
				if (Config.debug && enemySprite[i].visible) {
					enemySprite[i].paintBlock(g);
				}

			}

		}
	}

	/**
	 * 画人物自己
	 * 
	 * @param g
	 */
	public void drawRole(Graphics g) {
		for (int i = 0; roles != null && drawRoleOrder != null
				&& i < drawRoleOrder.length; i++) {

			// drawRoleOrder lists indices into roles in painting order.
			if (roles[drawRoleOrder[i]] != null) {

				roles[drawRoleOrder[i]].paint(g);

				// 判断人物在移动中，是否在播放技能帧动画
				if (battleState != STATE_PLAYERACT
						&& SceneCanvas.self.threadStep % 2 == 0
						&& roles[drawRoleOrder[i]].battleani != null) {
					roles[drawRoleOrder[i]].battleani.nextFrame(true);

				}
				if (Config.debug) {
					roles[drawRoleOrder[i]].paintBlock(g);
				}

			}
		}

		drawPlayerBody(g);
	}

	/**
	 * 按回合制排序，选择命令
	 */
	public void chooseSendCommanddByTurns() {

		// Reaching the last slot of the queue ends command input.
		if (cmdRoleIndex >= cmdRoleQueue.length - 1) {
			startBattle();

		} else {
			cmdRoleIndex++;
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			// A role whose statusData[Sprite.STATUS_HP] is not positive cannot command, so the search moves on to
			// the next role that can; if none is found the battle starts.
			if (roles[roleIndex].statusData[Sprite.STATUS_HP] <= 0) {
				int k = cmdRoleIndex + 1;
				boolean haveLive = false;
				for (int i = k; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[Sprite.STATUS_HP] > 0) {
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						haveLive = true;
						break;
					}
				}
				if (haveLive) {
					commandState = CMD_MENU_CHOOSING;
					menuIndex = 0;
				} else {
					startBattle();
				}
			} else {
				commandState = CMD_MENU_CHOOSING;
				menuIndex = 0;
			}
		}

	}

	public Sprite[] getTargetOfItem() {
		Sprite[] sprites = (Sprite[]) null;
		Vector vc = new Vector();
		for (int i = 0; roles[roleIndex].targetIndex != null
				&& i < roles[roleIndex].targetIndex.length; i++) {
			// Here targetIndex entries index roles directly, without the 10 offset used for
			// enemies.
			vc.addElement(roles[roles[roleIndex].targetIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new Sprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	public short getRoleUseSkillMp(Sprite role, Skill sk) {

		short totalLostMP = sk.getRoleTotalMpConsume(role, sk.level);
		short decMpPercent = Artifacts.getArtifactsDecreaseSkillMp(role.id);
		// Applies the percent reduction with integer division, e.g. a cost of 40 with 25 percent
		// gives 40 - 10 = 30.
		return (short) (totalLostMP - totalLostMP * decMpPercent / 100);

	}

	public int percentToAmend(int gl) {
		// Levels 2 to 5 scale by 2, 2.5, 3 and 3.5; any other value returns gl unchanged, e.g. 30
		// at level 3 gives 75.
		if (SmsPan.dbCimelia[2] == 2)
			gl = gl * 2;
		else if (SmsPan.dbCimelia[2] == 3)
			gl = gl * 250 / 100;
		else if (SmsPan.dbCimelia[2] == 4)
			gl = gl * 3;
		else if (SmsPan.dbCimelia[2] == 5)
			gl = gl * 350 / 100;
		return gl;
	}

	public static int getNextExp(int lv) {
		// E.g. level 1 needs 10 * 1 * 6 = 60, level 10 needs 19 * 10 * 6 = 1140.
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}
}
