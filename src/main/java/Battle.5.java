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
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {

	Image finger,qiImg;
	Image whiteNumber;
	/**人物形象*/
	Sprite[] roles;
	Sprite[] enemySprite;
	/**
	 * Index into roles of the member whose command is being chosen or who is acting; every drawing
	 * branch reads roles[roleIndex].
	 */
	byte roleIndex;
	/** 当前的可用物品列表 */
	short[][] canUsedItems;
	/** 当前选中的道具索引 */
	byte itemIndex;
	/** 当前选中的技能索引 */
	byte skillIndex;

	/**
	 * Battle phase read by drawPlayerBody: 2 plays the acting role's actStep sequence, and 4 only
	 * sets stand or death animations for all roles.
	 */
	byte battleState;
	
	/**
	 * Current step counter, compared with column 0 of each actStep row; once it passes the last
	 * row's value the acting role is put back in place.
	 */
	int attackStep;
	
	/**
	 * Gate in drawPlayerStand: only when it is true does a role with HP at or below zero take the
	 * death pose and lose its next action and targets.
	 */
	boolean haveDoHide=false;
		
	boolean visible=false;
		
	/**
	 * Sub-menu drawn by drawBattleInfo: 0 main command menu, 1 attack target, 2 skill list, 3
	 * skill target, 4 item list, 5 item target, 6 shop.
	 */
	byte commandState;
	
	ScrollPan skillOrItemPans;
	
	/**状态栏高度*/
	short stateBgHeight;
	
	/**绘制角色顺序*/
	byte[] drawRoleOrder;
	/**
	 * 行动步骤
	byte[]{0-->帧数,1-->角色动作号,2-->角色帧号,3-->xPosition百分比,4-->xPosition偏移,5-->yPosition百分比,6-->yPosition偏移
	 *}
	 */
	byte[][] actStep;
	
	/**
	 * 角色抖动值
	 */
	byte shock;

	/**
	 * Colour passed to the scrolling message; each branch resets it to red, and the enemy target
	 * branches replace it according to elite rank.
	 */
	int fontCor=0xFF0000;
	
	private void drawBattleInfo(Graphics g){
		drawInfoBack(g);
		StringBuffer bf=new StringBuffer();
		//普通无子菜单
		if(commandState==0){
			MyTools.drawOkReturn(g, (byte)1,3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			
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
			// (statusData[3]) decides between the level line and the death label.
			if (roles[roleIndex].goAround_stop_act <= 0) {
				if(roles[roleIndex].statusData[3]>0){
					bf.append(" [LV:"+roles[roleIndex].statusData[0]+"] 行动中");
				} else {
					bf.append(" 死亡");
				}
			} else {
				bf.append(" 暂停行动");
			}
		}
		//攻击 对目标攻击
		else if (commandState==1){
			MyTools.drawOkReturn(g, (byte)3,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			
			drawRoleInfo(g);
			
			fontCor=0xFF0000;
			if(roles[roleIndex].statusData[3]>0 ){
				boolean haveLive=true;
				// Enemy targets are stored as 10 plus the enemySprite index, so 12 means
				// enemySprite[2]. If that enemy's HP (eBaseData[0]) is zero or less, the target
				// moves to the first living enemy; if none is alive, haveLive stays false and no
				// name or pointer is drawn.
				if(roles[roleIndex].targetIndex!=null && roles[roleIndex].targetIndex[0]>=10){
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] <= 0) {
						haveLive=false;
						for(int i=0;i<enemySprite.length;i++){
							if(enemySprite[i].enemy.eBaseData[0]>0){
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
						// Level (eBaseData[9]) and HP are appended only when the artifact check
						// allows enemy stats to be seen.
						if(Artifacts.isArtifactsLookEnemyLvHp()){
							bf.append("[LV:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[9] + "]"
									+ "[HP:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] + "]");
						}
						g.drawImage(finger, enemySprite[roles[roleIndex].targetIndex[0] -10].xPosition,
								enemySprite[roles[roleIndex].targetIndex[0] -10].yPosition - enemySprite[roles[roleIndex].targetIndex[0] -10].battleHeight
								-shock-5, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			}
		} else if (commandState==2){
			MyTools.drawOkReturn(g, (byte)3,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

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
				short decMpPercent=Artifacts.getArtifactsDecreaseSkillMp(((Sprite)roles[roleIndex]).id);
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
		else if (commandState==3){			
			MyTools.drawOkReturn(g, (byte)3,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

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
						if(roles[roleIndex].statusData[3]>0 ){
							if(roles[roleIndex].targetIndex.length==1){
								if(roles[roleIndex].targetIndex[0]>=10
										&& enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] <= 0){
									for(int i=0;i<enemySprite.length;i++){
										if(enemySprite[i].enemy.eBaseData[0]>0){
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
									bf.append("[LV:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[9] + "]"
											+ "[HP:" + enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] + "]");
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
		else if(commandState==4){		
			MyTools.drawOkReturn(g, (byte)3,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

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
		else if(commandState==5){
			MyTools.drawOkReturn(g, (byte)3,3, SceneCanvas.self.height -3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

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
		else if(commandState==6 && SceneCanvas.self.game.shop!=null){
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
			if(battleState==4){
				for(int i=0;drawRoleOrder!=null && i<drawRoleOrder.length;i++){
					if (roles[drawRoleOrder[i]] != null && roles[drawRoleOrder[i]].battleani != null) {
						if (roles[drawRoleOrder[i]].statusData[3] > 0) {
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
					if (battleState == 2 && (drawRoleOrder[i] == roleIndex)) {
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
			if (roles[roleNum].statusData[3] > 0) {
				// 血量不超过一半时显示HURT动画
				if (roles[roleNum].statusData[3] <= roles[roleNum].getTotalHPMax() / 2) {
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

}
