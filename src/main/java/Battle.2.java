/*
 * Builds the state for one battle. init loads the command resources and backgrounds, then places
 * the party and the enemies using layouts read from /bin/bpos.bin. It turns each enemy id into a
 * Sprite that carries its own copy of that enemy's Enemy table data, and enemies flagged for
 * upgrading may be rolled into an enhanced variant with changed stats, drop odds and name. Roles
 * and enemies are then ranked by speed in queue, from which cmdRoleQueue gives the order in which
 * party members take commands. The caller must set roles and loading first and may preset
 * enemyIds; init returns false if any step throws.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Battle {
	/**
	 * Optional; when it is set, init rewinds it to frame 0 and raises menuAniPlaying once loading
	 * is done.
	 */
	Animate menuBackAni;
	boolean menuAniPlaying;
    
	byte battleState;
	
	/**
	 * Party members; must be assigned before init, whose layout branches cover parties of one to
	 * three.
	 */
	Sprite roles[];
	Sprite enemySprite[];
    /**
     * Must be assigned before init, which writes progress values from 20 up to 100 into
     * loadingPercent as each stage finishes.
     */
    Loading loading;
	/**
	 * If this is still null when init runs, the ids are rolled from the current scene's enemy
	 * list; otherwise they are used as given and their count becomes enemyCount.
	 */
	byte enemyIds[];
    /**
     * Parsed from the layout file for two or three roles; for a single role it is a one-element
     * array holding 0.
     */
    byte drawRoleOrder[];
    
    /**
     * One row per combatant: [0] is a role index starting at 0 or 10 plus an enemy index, and [1]
     * is that combatant's speed.
     */
    short queue[][];
    /**
     * Role indexes only, kept in the order they hold in the sorted queue.
     */
    byte cmdRoleQueue[];
    /**
     * Position in cmdRoleQueue; roleIndex is always the role index stored at that position.
     */
    byte cmdRoleIndex;
    byte roleIndex;
    
	boolean autoBattle;
	boolean inAutoBattle;
	boolean bossBattle;

	Image backImg;
	Image finger;
	Image backOtherImg[];
	Animate backAni[];
	Image battlefaceImg[];
	Animate bloodEnemy[];
	Image bloodEnemyImg[];
	/**
	 * Loaded only when some enemy goes through the enhancement roll.
	 */
	Image star;
	byte enemyCount=0;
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
				rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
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
						ernd = Math.abs(SceneCanvas.ran.nextInt()) % sceneEnemyNums.length;				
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
						// memuPath is "/enemy/a/" and the frames come from "/enemy/a/pictures/".
						String memuPath = path.substring(0, path.lastIndexOf('/') + 1);
						body.readFile(path, memuPath + "pictures/", 1);
						enemySprite[i] = new Sprite(body);
						enemySprite[i].id = enemyIds[i];
						if (Config.useEnemyFlash) {
							bloodEnemy[i] = new Animate();
							// With flashing enabled, a second copy of the same animation is read
							// with white (0xffffff) passed in, kept in bloodEnemy at the same
							// index.
							bloodEnemy[i].readFile(path, memuPath + "pictures/", null, null, null, new int[] { 0xffffff }, 1);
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
					enemySprite[i].hpLast = enemySprite[i].enemy.eBaseData[0];
					enemySprite[i].mpLast = enemySprite[i].enemy.eBaseData[2];
					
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
						enemySprite[i].enemy.eBaseData[10] = 1;
					}

					// Enhancement is never rolled in a boss battle, nor for an enemy whose
					// jianghuadu row is null.
					if (enemySprite[i].enemy.eBaseData[10] == 1 && !bossBattle) {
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
									enemySprite[i].enemy.eBaseData[9] += 5;
								} else if (upIndex < 7) {
									enemySprite[i].enemy.eliteEnemy = 2;
									enemySprite[i].enemy.eBaseData[9] += 10;
								} else {
									enemySprite[i].enemy.eliteEnemy = 3;
									enemySprite[i].enemy.eBaseData[9] += 20;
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
									enemySprite[i].enemy.eBaseData[0] += enemySprite[i].enemy.eBaseData[0] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[1] = enemySprite[i].enemy.eBaseData[0];
									enemySprite[i].enemy.eBaseData[4] += enemySprite[i].enemy.eBaseData[4] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[5] += enemySprite[i].enemy.eBaseData[5] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[7] += enemySprite[i].enemy.eBaseData[7] * addPropertyPercent / 100;
									enemySprite[i].enemy.eBaseData[8] += enemySprite[i].enemy.eBaseData[8] * addPropertyPercent / 100;
									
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
										enemySprite[i].enemy.eBaseData[0] += enemySprite[i].enemy.eBaseData[0] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[1] = enemySprite[i].enemy.eBaseData[0] ;
										enemySprite[i].name = "(生命强化)" + enemySprite[i].name;
									} else if (upIndex == 2) {
										enemySprite[i].enemy.eBaseData[4] += enemySprite[i].enemy.eBaseData[4] * strongPercent / 100;
										enemySprite[i].name = "(攻击强化)" + enemySprite[i].name;
									} else if (upIndex == 3) {
										enemySprite[i].enemy.eBaseData[5] += enemySprite[i].enemy.eBaseData[5] * strongPercent / 100;
										enemySprite[i].name = "(防御强化)" + enemySprite[i].name;
									} else if (upIndex == 4) {
										enemySprite[i].enemy.eBaseData[0] += enemySprite[i].enemy.eBaseData[0] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[1] = enemySprite[i].enemy.eBaseData[0];
										enemySprite[i].enemy.eBaseData[4] += enemySprite[i].enemy.eBaseData[4] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 5) {
										enemySprite[i].enemy.eBaseData[0] += enemySprite[i].enemy.eBaseData[0] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[1] = enemySprite[i].enemy.eBaseData[0];
										enemySprite[i].enemy.eBaseData[5] += enemySprite[i].enemy.eBaseData[5] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 6) {
										enemySprite[i].enemy.eBaseData[4] += enemySprite[i].enemy.eBaseData[4] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[5] += enemySprite[i].enemy.eBaseData[5] * strongPercent / 100;
										enemySprite[i].name = "(精英)" + enemySprite[i].name;
									} else if (upIndex == 7) {
										enemySprite[i].enemy.eBaseData[0] += enemySprite[i].enemy.eBaseData[0] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[1] = enemySprite[i].enemy.eBaseData[0];
										enemySprite[i].enemy.eBaseData[4] += enemySprite[i].enemy.eBaseData[4] * strongPercent / 100;
										enemySprite[i].enemy.eBaseData[5] += enemySprite[i].enemy.eBaseData[5] * strongPercent / 100;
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
				queue[queue_i + i][1]=(short)(enemySprite[i].enemy.eBaseData[6]);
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
			
			// If the first role in command order has statusData[3] <= 0, the first later role with
			// a positive value takes the first turn. If no role has one, the first role stays
			// selected.
			if (roles[roleIndex].statusData[3] <= 0) {
				for (int i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) {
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
			battleState = 1;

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
}
