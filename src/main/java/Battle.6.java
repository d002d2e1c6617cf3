/*
 * Plays one attack at a time as a series of numbered attackStep values, for either a player role
 * or an enemy. At set steps it rolls crits or dodges, applies HP damage, queues floating numbers
 * and starts vanish animations. Player targets below 10 index roles, and targets of 10 or more
 * index enemySprite after subtracting 10. moveBloodDisappear supplies the three key steps.
 * haveDoAct and haveDoHide make the damage and hide work run once per attack. drawEffect places
 * battleEffectAni on the line from attacker to target, and addHeadNum collects the floating
 * numbers in numEffect.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle
{
    /**
     * Set true when a defeated enemy's vanish animation is started at the hide step.
     */
    public boolean pauseStep;
    /**
     * Three step numbers: [0] is where the target starts shaking, [1] is where damage is applied
     * and numbers appear, [2] is where defeated enemies start vanishing. If it is null, enemy
     * attacks use 5, 10 and 13.
     */
    byte[] moveBloodDisappear;
    Sprite[] roles;
    Sprite[] enemySprite;
    Animate battleEffectAni;
    /**
     * Each row is one effect frame: [0] is the step it shows on, [1] the frame, [2] the x percent
     * along the path, [3] the x offset, [4] the y percent, [5] the y offset.
     */
    byte[][] effectStep;
    /**
     * One slot per enemySprite, filled only for enemies knocked to zero HP at the hide step.
     */
    Animate[] disappearAni;
    boolean visible = false;
    boolean bossBattle;
    byte roleIndex;
    byte enemyIndex;
    /**
     * Index into roles of the role that the current enemy attack hits.
     */
    byte beatRoleIndex;
    /**
     * Guards the damage step so damage, skill or item use runs once even if drawing repeats for
     * the same attackStep.
     */
    boolean haveDoAct;
    /**
     * Set when the attack's final step has run; the player path returns right after setting it.
     */
    boolean haveDoHide;
    /**
     * Compared against effectStep rows and moveBloodDisappear entries to decide what each call
     * draws or does.
     */
    int attackStep;
    /**
     * Row [0] is the item id passed to GameData.useItem; row [1] must be positive for the item to
     * be used.
     */
    short[][] canUsedItems;    // 可用道具
    byte enemyNextAct;
    byte enemyChoosedSkillNum;
    boolean isBigSkill;
    boolean isCrit;
    /**
     * Crit bonus as a percent of base damage: 100 doubles it, so 30 becomes 60.
     */
    byte critAdd = 100;
    
    Image crit;
    Image dodgeImg;
    Image hitHpNum;
    int hitHpNumW, hitHpNumH;
    Image mpNum;
    int mpNumW, mpNumH;
    /**
     * Queued floating numbers; addHeadNum drops null entries each time it appends.
     */
    NumberEffects[] numEffect;
    
    /**
     * Does nothing unless the battle is visible and the acting role's statusData[3] (HP) is
     * positive.
     */
    private void drawPlayerAttack(Graphics g) {
		if (visible && roles[roleIndex].statusData[3] > 0) {
			if (roles[roleIndex].targetIndex[0] < 10) {// 我方单位
				if (roles[roleIndex].playerNextAct == 1) {// 攻击选择为技能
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

				if (roles[roleIndex].playerNextAct == 1) {// 攻击选择为技能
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
				if (roles[roleIndex].playerNextAct == 0) {// 普通攻击(物攻)
					allowCrit = true;
					
				} else if (roles[roleIndex].playerNextAct == 1) {// 技能攻击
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
					int addCrit = Artifacts.getArtifactsAddCrit(((Sprite)roles[roleIndex]).id)+10 ;
					if (addCrit > 0) {
						int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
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
				if (roles[roleIndex].playerNextAct == 0) {
					// Damage is attack times SmsPan.add_atk_def, minus the enemy's eBaseData[5]
					// plus defOff_temporary, plus a random 0 to 9. For example, attack 50,
					// multiplier 1, defence 30 and offset 4 give 24, or 48 on a crit with critAdd
					// 100.
					int offset = Math.abs(SceneCanvas.ran.nextInt()) % 10;
					int att = roles[roleIndex].getTotalAttack();
					att *= SmsPan.add_atk_def;
					int reduceHP = att- (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[5] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary) + offset;
					if (reduceHP <= 0) {
						// A non-positive result is replaced with statusData[0]/2+1, so
						// statusData[0] of 7 gives 4.
						reduceHP = roles[roleIndex].statusData[0]/ 2 + 1;
					}
					if (isCrit) {
						reduceHP += (critAdd * reduceHP) / 100;
						
					}
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] -= reduceHP;
					// The enemy's HP never goes below zero.
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] < 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] = 0;
					}
				} else if (roles[roleIndex].playerNextAct == 1) {
					// Skill damage is left to roleUseSkill.
					roleUseSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
				} else if (roles[roleIndex].playerNextAct == 2 &&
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
					if (enemySprite[j].enemy.eBaseData[0] < enemySprite[j].hpLast) {
						if (enemySprite[j].enemy.eBaseData[0]<=0) {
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
				int hpChangeNum = enemySprite[j].enemy.eBaseData[0]- enemySprite[j].hpLast;
				if (hpChangeNum < 0) {
					// Enemy numbers sit 10 pixels higher than role numbers, above battleHeight.
					addHeadNum(String.valueOf(hpChangeNum),enemySprite[j].xPosition,enemySprite[j].yPosition - enemySprite[j].battleHeight-10,
									hitHpNum, hitHpNumW,hitHpNumH,0);
				}
			}
			for (int j = 0; j < roles.length; j++) {
				int hpChangeNum = roles[j].statusData[3]- roles[j].hpLast;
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
				int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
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
				int mpChangeNum = enemySprite[j].enemy.eBaseData[2]
						- enemySprite[j].mpLast;
				if (mpChangeNum > 0) {
					addHeadNum("+" + mpChangeNum, enemySprite[j].xPosition,
							enemySprite[j].yPosition
									- enemySprite[j].battleHeight -10, mpNum,
							mpNumW, mpNumH, 0);
				}
				int hpChangeNum = enemySprite[j].enemy.eBaseData[0]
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
				if(roles[j].dodgeSuccess&&roles[j].statusData[3]>0) {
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
				int hpChangeNum = roles[j].statusData[3]- roles[j].hpLast;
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
				int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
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
	 * Does nothing unless the battle is visible and the acting enemy's eBaseData[0] (HP) is
	 * positive.
	 */
	private void drawEnemyAttack(Graphics g) {
		if (visible && enemySprite[enemyIndex].enemy.eBaseData[0] > 0) {
			
			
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
			
			if (enemyNextAct == 0) {// 普通攻击
				byte hitOffset = 4;
				// The dodge roll is 0 to 99, compared with <= the role's total dodge, so a dodge
				// of 9 succeeds on 10 of 100 rolls. Damage is applied here at step 1, and the
				// numbers appear later at bloodStep.
				if (attackStep == 1 && !haveDoAct) {// 闪避判断
					int ranNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					
					if (ranNum <= roles[beatRoleIndex].getTotalDodge()) {
						roles[beatRoleIndex].dodgeSuccess = true;
					} else {
						roles[beatRoleIndex].dodgeSuccess = false;
					}
					if (!roles[beatRoleIndex].dodgeSuccess) {
						// Damage is the enemy's eBaseData[4] plus attOff_temporary, minus the
						// role's defence times SmsPan.add_atk_def, plus a random 0 to 4. Attack
						// 40, defence 25, multiplier 1 and offset 2 give 17. A non-positive result
						// becomes eBaseData[9]/3+1.
						int offset = Math.abs(SceneCanvas.ran.nextInt()) % 5;
						// 敌人普通攻击对角色普通防御的真实伤害
						int enemyAtk = enemySprite[enemyIndex].enemy.eBaseData[4] 
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int roleDef =roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def ;
						int reduceHP = enemyAtk- roleDef + offset;
						if (reduceHP <= 0) {
							reduceHP = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= reduceHP;
						// The role's HP is clamped at zero.
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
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
				
			} else if (enemyNextAct == 1) {// 技能攻击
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
	
}
