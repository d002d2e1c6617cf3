/*
 * Holds the state of a turn-based battle screen and draws its parts: enemies with HP bars, elite
 * stars and hit flashes, the party roles, and paged end-of-battle text. Command input walks
 * cmdRoleQueue by cmdRoleIndex, skipping roles whose statusData[3] is not positive, and calls
 * startBattle once no role is left. Enemy drawing reads battleState, attackStep and the acting
 * role's targetIndex, so the battle flow must set these before painting. The item panel reuses one
 * ScrollPan and restores each role's last chosen entry. Small helpers compute skill MP cost, a
 * percentage multiplier and level experience.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {

	/**
	 * Compared with the entries of damageFlash; on a match, each enemy hit by the acting role
	 * shows its flash instead of its sprite.
	 */
	int attackStep;
	ColorfulText[] bOverInfo;
	byte battleState;
	Animate[] bloodEnemy;
	Image[] bloodEnemyImg;
	short[][] canUsedItems;
	byte cmdRoleIndex;
	/**
	 * Role indices in the order they give commands; cmdRoleIndex is the current position in this
	 * array.
	 */
	byte[] cmdRoleQueue;
	byte commandState;
	byte curPage;
	byte[] damageFlash;
	byte[] drawRoleOrder;
	byte enemyIndex;
	Sprite[] enemySprite;
	int infoIndex;
	byte itemIndex;
	byte maxPage;
	byte menuIndex;
	byte roleIndex;
	Sprite[] roles;
	ScrollPan skillOrItemPans;
	Image star;
	short stateBgHeight;
	/**
	 * Default of 6 rows, recomputed from the screen height every time the battle-over text is
	 * drawn.
	 */
	byte lineCount = 6;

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
		commandState = 6;
	}

	public void drawEnemy(Graphics g) {

		for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i] != null) {

				if (Config.useEnemyFlash && battleState == 2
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
					} else if (battleState != 3
							|| (battleState == 3 && enemyIndex != i)) {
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

					// eBaseData[0] and [1] are passed as current and maximum HP for a 20-pixel bar
					// starting 10 pixels left of the sprite anchor.
					drawEnemyHPBar(g, enemySprite[i].enemy.eBaseData[0],
							enemySprite[i].enemy.eBaseData[1], 20,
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
				if (battleState != 2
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
			// A role whose statusData[3] is not positive cannot command, so the search moves on to
			// the next role that can; if none is found the battle starts.
			if (roles[roleIndex].statusData[3] <= 0) {
				int k = cmdRoleIndex + 1;
				boolean haveLive = false;
				for (int i = k; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) {
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						haveLive = true;
						break;
					}
				}
				if (haveLive) {
					commandState = 0;
					menuIndex = 0;
				} else {
					startBattle();
				}
			} else {
				commandState = 0;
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
