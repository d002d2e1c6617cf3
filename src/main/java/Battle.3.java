/*
 * Holds the state of one turn-based battle screen and draws it, frame by frame, from `paint`.
 * `state` and `battleState` decide which layers `paint` draws: loading, the message bar, roles and
 * enemies, number effects, enemy disappear animations, and the per-phase info. `paint` also drives
 * timing: `SceneCanvas.self.threadStep` gates timers, shaking and animation frames to every second
 * tick. Before an action plays, `loadRoleResource` or `loadEnemyResource` fills the shared effect
 * animation and step tables from a text script. `close` clears the per-role battle choices and
 * drops the sprite arrays.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle{
	/**
	 * Cleared by `paint` once an enemy disappear animation has reached its last frame.
	 */
	public boolean pauseStep;
	/**
	 * While this is zero, `paint` draws nothing but the loading screen, and only after `loading`
	 * reports `isLoadOver`.
	 */
	byte state;// 0：载入
	/**
	 * Chooses the layers in `paint`: 1 draws the message bar and battle info, 2 the player attack,
	 * 3 the enemy attack with roles drawn under enemies, 4 and 5 the end-of-battle info, and 6 the
	 * recovery effect.
	 */
	byte battleState;
	
	byte roleIndex;
	/**
	 * The role an enemy action hits; `loadEnemyResource` places the effect animation on it.
	 */
	byte beatRoleIndex;
	Sprite[] roles;
	Sprite[] enemySprite;
	
	Animate battleEffectAni;//攻击效果动画
	byte[][] effectStep;//攻击效果动画的播放步骤
	byte[][] actStep;
	/**
	 * Compared with each `damageFlash` entry to decide when a crit or big skill flashes the screen
	 * red.
	 */
	int attackStep;
	/**
	 * `loadRoleResource` replaces this with `moveBloodDisappear[2] + 6`, and `loadEnemyResource`
	 * with `moveBloodDisappear[2] + 5`; for example, 14 gives 20 or 19.
	 */
	int maxStep = 20;
	byte[] damageFlash;
	byte[] moveBloodDisappear;

	Image[] battlefaceImg;
	Animate[] disappearAni;
	NumberEffects[] numEffect;
	Loading loading;

	boolean isCrit;
	boolean isBigSkill;
	boolean critSplash;
	Image crit;

	/**
	 * In battleState 6 this counts ticks after the number effects are gone; `continueEffectType`
	 * picks the note: 1 HP, 2 MP, 3 revive.
	 */
	byte continueEffectShowTime;
	byte continueEffectType;

	byte enemyNextAct;
	byte enemyChoosedSkillNum;

	/**
	 * Rows of `GameData.teamItems` whose item is flagged for battle use; null when there are none.
	 */
	short[][] canUsedItems;
	byte itemIndex;

	byte menuIndex;
	boolean menuAniPlaying;
	Animate menuBackAni;
	Animate menuZhuanAni;

	short stateBgHeight;
	/**
	 * RGB colors, written in decimal, for the recovery note's text and its shadow.
	 */
	int hpfontColor = 15815936;
	int hpboardColor = 7476489;
	
	
	/**
	 * After this, `roles` is null, so `paint` and the load methods need new roles before the next
	 * battle. The cleared fields put every role's next act back to 0 with no target or choice.
	 */
	public void close(){
		visible = false;
		
		if (roles != null)
			for (int i=0; i < roles.length; i++) {
				roles[i].battleani = null;
				roles[i].playerNextAct = 0;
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
			if (state == 0) {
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
				if (battleState == 1) {
					int msgBy = 5;
					int offH = 8;
					SystemPan.drawBG1(g, 0, msgBy, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + offH);
					SystemPan.drawFrame1(g, 0, msgBy, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + offH);
				}

				// During the enemy attack, enemies are drawn last so they appear above the roles.
				if (battleState == 3) {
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
				case 1:
					drawBattleInfo(g);
					break;
				case 2:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawPlayerAttack(g);
					break;
				case 3:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawEnemyAttack(g);
					break;
				case 4:
				case 5:
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBattleOverInfoInfo(g);
					break;
				case 6: {// 恢复HP、MP时候的特效显示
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
						&& (battleState == 2 || battleState == 3)) {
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
		if (roles[roleIndex].playerNextAct == 0) {
			need = roles[roleIndex].attackStr;
		} else if (roles[roleIndex].playerNextAct == 1) {
			short skillNumberIndex = Skill
					.getSkillNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
			if (skillNumberIndex >= 0) {
				String fileContent = Tools
						.readUTFFile("/bin/sk" + Skill.skillFile[skillNumberIndex] + ".bin");
				need = Tools.getSubString(fileContent, "skill"
						+ Skill.skillFile[skillNumberIndex] + ":", "skill"
						+ Skill.skillFile[skillNumberIndex] + "End");
			}
		} else if (roles[roleIndex].playerNextAct == 2) {
			short s = canUsedItems[itemIndex][0];
			need = GameData.itemScript;
		}

		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (roles[roleIndex].playerNextAct == 1) {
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
		
		if (enemyNextAct == 0) {
			need = Enemy.enemyAttackScript;
		} else if (enemyNextAct == 1) {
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
			if (enemyNextAct == 0) {
				battleEffectAni.hMirror = false;
			} else if (enemyNextAct == 1) {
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
	
	// 震动
	byte shock;
	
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

	/**
	 * When set during battleState 2 or 3, `paint` shows the auto-battle notice.
	 */
	boolean inAutoBattle;// 自动战斗
	
	boolean visible=false;
	
		// 数字图片
	Image hitHpNum;
	int hitHpNumW;
	int hitHpNumH;
	Image mpNum;
	int mpNumW;
	int mpNumH;


		Image whiteNumber;
		Image redNumber;
}
