//战斗操作处理类
public class BattleController {
	
	/**
	 * Routes one key press to the handler for the current battle phase. The outer guard needs a
	 * battle in the ST_GAMEING state with roles and a command queue, so keys are ignored while a
	 * battle is loading or closing. In command mode the commandState picks the sub-handler. While
	 * a round plays out, any key only cancels auto battle. On the win or lose screen, the confirm
	 * keys page through the result text before the battle ends.
	 */
	public static void keyPressed(int keyCode){
		if(SceneCanvas.self.game.battle!=null&&
				SceneCanvas.self.game.battle.state==Battle.ST_GAMEING&&
				SceneCanvas.self.game.battle.roles!=null&&
				SceneCanvas.self.game.battle.cmdRoleQueue!=null){
			if(SceneCanvas.self.game.battle.battleState==Battle.STATE_COMMAND){
				if(SceneCanvas.self.game.battle.commandState==Battle.CMD_MENU_CHOOSING){//选择菜单
					// Menu keys are dropped while the menu background animation is playing, so the
					// cursor cannot move or confirm halfway through a transition.
					if(SceneCanvas.self.game.battle.menuBackAni==null||
							SceneCanvas.self.game.battle.menuAniPlaying==false)
						logicOfChooseMenu(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_ATK_CHOOSING){//普通攻击
					logicOfChooseAtk(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_SKILL_CHOOSESKILL){//选择技能
					logicOfChooseSkill(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET){
					logicOfSkillAtk(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_ITEM_CHOOSEITEM){
					logicOfChooseItem(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET){//使用物品
					logicOfUseItem(keyCode);
				}else if(SceneCanvas.self.game.battle.commandState==Battle.CMD_ENTER_SHOP){//商店
					// The shop state hands every key to the shop object. Leaving it is up to the
					// shop, since nothing here changes commandState.
					if(SceneCanvas.self.game.shop!=null){
						SceneCanvas.self.game.shop.keyPressed(keyCode);
					}
				}
			}else if(SceneCanvas.self.game.battle.battleState==Battle.STATE_PLAYERACT||
					SceneCanvas.self.game.battle.battleState==Battle.STATE_ENEMYACT){//退出自动战斗状态
				// Only autoBattle is cleared, not inAutoBattle. menuIndex goes back to 0 so the
				// next command phase opens on the attack entry.
				SceneCanvas.self.game.battle.autoBattle=false;
				SceneCanvas.self.game.battle.menuIndex=0;
			}else if(SceneCanvas.self.game.battle.battleState==Battle.STATE_WIN||
					SceneCanvas.self.game.battle.battleState==Battle.STATE_LOSE){
				if(keyCode == Key.LEFT_SOFT
						|| keyCode == 8){
					// The battle may close only when there is no result text, or when the last
					// info entry is on its last page. Example with bOverInfo of length 2 and
					// maxPage 2: four presses go to page 1, then entry 1 page 0, then entry 1 page
					// 1, and the fourth press closes the battle.
					if(SceneCanvas.self.game.battle.bOverInfo != null
							&& ((SceneCanvas.self.game.battle.bOverInfo != null
									&& SceneCanvas.self.game.battle.infoIndex == SceneCanvas.self.game.battle.bOverInfo.length - 1)
									&& SceneCanvas.self.game.battle.curPage == SceneCanvas.self.game.battle.maxPage - 1)
									|| SceneCanvas.self.game.battle.bOverInfo == null){
						if(SceneCanvas.self.game.battle.battleState==Battle.STATE_WIN){
							// On a win, battleResult is set to 1 before endBattle and the script
							// step run. The enemy sprite on the field map is then marked dying,
							// hidden and dropped, so it does not trigger this battle again.
							SceneCanvas.self.game.eventManager.battleResult=1;
							SceneCanvas.self.game.endBattle();
							SceneCanvas.self.game.eventManager.nextScript(0);
							if(SceneCanvas.self.game.sceneEnemySp!=null){
								SceneCanvas.self.game.sceneEnemySp.actState=Sprite.ACT_DIE;
								SceneCanvas.self.game.sceneEnemySp.visible=false;
								SceneCanvas.self.game.sceneEnemySp=null;
							}
						}else if(SceneCanvas.self.game.battle.battleState==Battle.STATE_LOSE){
							SceneCanvas.self.game.eventManager.battleResult=-1;
							// Boss and story battles only end the battle after a loss. An ordinary
							// loss also moves the party to the stored revive position and scene
							// before ending.
							if((SceneCanvas.self.game.battle.bossBattle)||SceneCanvas.self.game.eventManager.storyBattle){
								SceneCanvas.self.game.endBattle();
							}else{
								Game.nextRolePos=GameData.liveBackPos;
								GameData.sceneNum=(byte)GameData.liveBackScene;
								SceneCanvas.self.game.endBattle();
								// The scene is restarted here only when Config.unloadBeforeBattle
								// is false.
								if(!Config.unloadBeforeBattle){
									SceneCanvas.self.game.start();
								}
								if(SceneCanvas.self.game.sceneEnemySp!=null){
									// After an ordinary loss the field enemy is put back to
									// walking and stays visible, unlike after a win or a
									// successful escape.
									SceneCanvas.self.game.sceneEnemySp.actState=Sprite.ACT_WALK;
									SceneCanvas.self.game.sceneEnemySp=null;
								}
							}
							SceneCanvas.self.game.eventManager.nextScript(0);
						}
						// Returning here stops the page-advance code below from running on the
						// press that closes the battle.
						return;
					}
					// On the last page of an entry, the next press moves to the next entry and
					// starts it at page 0. Otherwise it just turns the page.
					if(SceneCanvas.self.game.battle.curPage == SceneCanvas.self.game.battle.maxPage - 1){
						SceneCanvas.self.game.battle.infoIndex++;
						SceneCanvas.self.game.battle.curPage = 0;
					}else{
						SceneCanvas.self.game.battle.curPage++;
					}
				}
			}
		}
	}
	
	/**
	 * Handles the main command menu for the role whose turn it is to give orders. Confirm either
	 * opens a sub-state (attack target, skill list, item list, shop) or acts at once (escape). The
	 * arrow keys move the cursor between the five menu entries, the right soft key steps back to
	 * the previous role, and 57 starts auto battle.
	 */
	public static void logicOfChooseMenu(int keyCode){
		// The acting role is found in two steps. cmdRoleQueue holds role indexes in command order,
		// and cmdRoleIndex is the position in that queue.
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		if(keyCode==Key.LEFT_SOFT||keyCode==8){//确定
			// A role with goAround_stop_act above 0 gets no command. Confirm just hands over to
			// the next role in the queue, or starts the round if this was the last one.
			if(r.goAround_stop_act>0){//该角色跳过这一回合
				if(SceneCanvas.self.game.battle.cmdRoleIndex>=SceneCanvas.self.game.battle.cmdRoleQueue.length-1){
					SceneCanvas.self.game.battle.startBattle();
				}else{
					SceneCanvas.self.game.battle.cmdRoleIndex++;
					SceneCanvas.self.game.battle.roleIndex=SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
					SceneCanvas.self.game.battle.menuIndex=0;
				}
			}else if(SceneCanvas.self.game.battle.menuIndex==0){//普通攻击
				// A target array that is missing, or that still holds several entries from an
				// earlier all-target skill or item, is replaced by a single slot pointing at the
				// first enemy.
				if(r.targetIndex==null||r.targetIndex.length > 1) r.targetIndex=new byte[]{10};
				// A target below 10 is a role index left from a support skill or item, so the
				// cursor moves to the first enemy whose eBaseData[Enemy.ENEMY_HP] is above 0. If none is, the
				// loop stops on the last enemy. An existing enemy target is kept.
				if(r.targetIndex[0]<10){
					r.targetIndex[0]=10;
					while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
						if((r.targetIndex[0]-10)<SceneCanvas.self.game.battle.enemyCount - 1){
							r.targetIndex[0]++;
						}else{
							break;
						}
					}
				}
				// After the target is set, control moves to logicOfChooseAtk for the following key
				// presses.
				SceneCanvas.self.game.battle.commandState=Battle.CMD_ATK_CHOOSING;
			}else if(SceneCanvas.self.game.battle.menuIndex==1){//技能攻击
				// The skill cursor always restarts at the first skill when the list is opened.
				SceneCanvas.self.game.battle.skillIndex=0;
				SceneCanvas.self.game.battle.initSkillPan();
				SceneCanvas.self.game.battle.commandState=Battle.CMD_SKILL_CHOOSESKILL;
			}else if(SceneCanvas.self.game.battle.menuIndex==2){//使用道具
				SceneCanvas.self.game.battle.initItemPan();
				SceneCanvas.self.game.battle.commandState=Battle.CMD_ITEM_CHOOSEITEM;
			}else if(SceneCanvas.self.game.battle.menuIndex==4){//逃跑
				boolean runSuccess=false;
				String showMsg=null;
				// Escape can never succeed in story battles, and it shows an alert without using
				// up the turn. In boss battles it fails and the failure branch below runs.
				if(SceneCanvas.self.game.eventManager.storyBattle){
					showMsg="逃跑无效";
					SceneCanvas.self.showAlert(showMsg, true);
				}else{
					if(!SceneCanvas.self.game.battle.bossBattle){
						int sp=0;
						int esp=0;
						for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
							sp+=SceneCanvas.self.game.battle.roles[i].getTotalSpeed();
						}
						// The success chance compares average party speed with average enemy
						// speed. Example: party speeds 30 and 20 average 25, and one enemy at 24
						// averages 24, so rate is 66.
						int avgSp=sp/SceneCanvas.self.game.battle.roles.length;//平均速度
						for(int i=0;SceneCanvas.self.game.battle.enemySprite!=null&&i<SceneCanvas.self.game.battle.enemySprite.length;i++){
							esp+=SceneCanvas.self.game.battle.enemySprite[i].enemy.eBaseData[Enemy.ENEMY_SPEED];
						}
						int avgESp=esp/SceneCanvas.self.game.battle.enemySprite.length;//敌人平均速度
						int rate=avgSp>=avgESp?66:33;
						// rn lies in 0 to 99 and the test is rn<=rate, so escape succeeds for 67
						// of 100 values when the party is at least as fast, and for 34 of 100
						// otherwise.
						int rn=Math.abs(SceneCanvas.ran.nextInt()%100);
						if(rn<=rate&&!SceneCanvas.self.game.battle.bossBattle){
							runSuccess=true;
						}else{
							showMsg="逃跑失败";
						}
					}else{
						runSuccess=false;
						showMsg="逃跑无效";
					}
					if(runSuccess){
						// On escape, battleRecover runs first, then battleResult is set to 0
						// before the battle ends. The field enemy is removed just as after a win.
						SceneCanvas.self.game.battle.battleRecover();
						SceneCanvas.self.game.eventManager.battleResult=0;
						SceneCanvas.self.game.endBattle();
						if(SceneCanvas.self.game.sceneEnemySp!=null){
							SceneCanvas.self.game.sceneEnemySp.actState=Sprite.ACT_DIE;
							SceneCanvas.self.game.sceneEnemySp.visible=false;
							SceneCanvas.self.game.sceneEnemySp=null;
						}
					}else{
						// A failed escape still uses up the turn. The role that tried gets
						// playerNextAct 3, every other role is set to attack, and the round starts
						// at once without asking the remaining roles.
						for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
							if(r.id==SceneCanvas.self.game.battle.roles[i].id){
								SceneCanvas.self.game.battle.roles[i].playerNextAct=3;
							}else{
								SceneCanvas.self.game.battle.roles[i].playerNextAct=Battle.ACT_ATTACK;
							}
						}
						SceneCanvas.self.showAlert(showMsg, true);
						SceneCanvas.self.game.battle.startBattle();
					}
				}
			}else if(SceneCanvas.self.game.battle.menuIndex==3){//商店
				// The shop entry is refused with a message when the event manager marks the battle
				// as one the party must lose.
				if(SceneCanvas.self.game.eventManager.mustLose){//剧情要求败北
					SceneCanvas.self.showMeg("抱歉，此战斗不能进商店", (byte)0,
							15, SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE*4+10,
							0);
				}else{
					SceneCanvas.self.game.battle.enterShop(4);
				}
			}
		}else if(keyCode==1){//上移
			// The arrow keys treat the menu as a cross: 0 in the centre, 3 above, 4 below, 1 left
			// and 2 right. Up from any side entry except 4 jumps to 3, and pressing toward the
			// centre returns to 0.
			switch(SceneCanvas.self.game.battle.menuIndex){
				case 0:
				case 1:
				case 2:
					SceneCanvas.self.game.battle.menuIndex=3;
					break;
				case 4:
					SceneCanvas.self.game.battle.menuIndex=0;
					break;
				default:
					break;
			}
			// After each arrow key, setMenuAniMovingId is called so the menu animation follows the
			// new menuIndex, even when the index did not change.
			SceneCanvas.self.game.battle.setMenuAniMovingId();
		}else if(keyCode==6){//下移
			switch(SceneCanvas.self.game.battle.menuIndex){
				case 0:
				case 1:
				case 2:
					SceneCanvas.self.game.battle.menuIndex=4;
					break;
				case 3:
					SceneCanvas.self.game.battle.menuIndex=0;
					break;
				default:
					break;
			}
			SceneCanvas.self.game.battle.setMenuAniMovingId();
		}else if(keyCode==2){//左移
			switch(SceneCanvas.self.game.battle.menuIndex){
				case 0:
				case 3:
				case 4:
					SceneCanvas.self.game.battle.menuIndex=1;
					break;
				case 2:
					SceneCanvas.self.game.battle.menuIndex=0;
					break;
				default:
					break;
			}
			SceneCanvas.self.game.battle.setMenuAniMovingId();
		}else if(keyCode==5){//右移
			switch(SceneCanvas.self.game.battle.menuIndex){
				case 0:
				case 3:
				case 4:
					SceneCanvas.self.game.battle.menuIndex=2;
					break;
				case 1:
					SceneCanvas.self.game.battle.menuIndex=0;
					break;
				default:
					break;
			}
			SceneCanvas.self.game.battle.setMenuAniMovingId();
		}else if(keyCode==Key.RIGHT_SOFT){//返回上一个角色
			// Stepping back only works past the first role. The earlier role's chosen action is
			// not cleared here; its menu simply opens again at entry 0.
			if(SceneCanvas.self.game.battle.cmdRoleIndex>0){
				SceneCanvas.self.game.battle.cmdRoleIndex--;
				SceneCanvas.self.game.battle.roleIndex=SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
				SceneCanvas.self.game.battle.menuIndex=0;
			}
		}else if(keyCode==57){//自动战斗
			// Auto battle sets both flags, makes every role attack and starts the round right
			// away.
			SceneCanvas.self.game.battle.autoBattle=true;
			SceneCanvas.self.game.battle.inAutoBattle=true;
			for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
				SceneCanvas.self.game.battle.roles[i].playerNextAct=Battle.ACT_ATTACK;
			}
			SceneCanvas.self.game.battle.startBattle();
			return;
		}else if(keyCode==49){//调试：敌人生命清零
			if(Config.debug){
				if(SceneCanvas.self.game.battle.enemySprite!=null){
					for(int i=0;i<SceneCanvas.self.game.battle.enemySprite.length;i++){
						SceneCanvas.self.game.battle.enemySprite[i].enemy.eBaseData[Enemy.ENEMY_HP]=0;
					}
				}
				// The debug keys act only when Config.debug is set. They start the round straight
				// after changing the HP values.
				SceneCanvas.self.game.battle.startBattle();
			}
		}else if(keyCode==48){//调试：角色状态数据[3]清零
			if(Config.debug){
				if(SceneCanvas.self.game.battle.roles!=null){
					for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
						SceneCanvas.self.game.battle.roles[i].statusData[Sprite.STATUS_HP]=0;
					}
				}
				SceneCanvas.self.game.battle.startBattle();
			}
		}
	}
	
	/**
	 * Handles choosing an enemy for a normal attack. Targets are stored as 10 plus the enemy slot.
	 * Up and down cycle through the slots and skip enemies whose HP is 0 or less.
	 */
	public static void logicOfChooseAtk(int keyCode){
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		if(keyCode==Key.LEFT_SOFT||keyCode==8){
			r.playerNextAct=Battle.ACT_ATTACK;
			// Confirm stores the attack order and passes control to chooseSendCommanddByTurns.
			SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
		}else if(keyCode==1){
			r.targetIndex[0]--;
			if(r.targetIndex[0]<10){
				// Wraps from the first enemy to the last. Example with enemyCount 3, so targets 10
				// to 12: up from 10 gives 9, which becomes 12.
				r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
			}
			// Dead enemies (eBaseData[Enemy.ENEMY_HP] of 0 or less) are skipped, wrapping from the first enemy
			// to the last. At least one enemy must be above 0, or this loop never ends.
			while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
				r.targetIndex[0]--;
				if(r.targetIndex[0]<10){
					r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
				}
			}
		}else if(keyCode==6){
			r.targetIndex[0]++;
			// Down wraps from the last enemy back to slot 10. The skip loop below also needs at
			// least one enemy with HP above 0 to end.
			if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
				r.targetIndex[0]=10;
			}
			while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
				r.targetIndex[0]++;
				if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
					r.targetIndex[0]=10;
				}
			}
		}else if(keyCode==Key.RIGHT_SOFT){
			// Going back to the menu leaves targetIndex as it is, so a later attack reuses it if
			// the enemy is still valid.
			SceneCanvas.self.game.battle.commandState=Battle.CMD_MENU_CHOOSING;
		}
	}
	
	/**
	 * Handles the skill list. The list cursor is kept in skillOrItemPans, and skillIndex is copied
	 * from its selectedIndex after every move. Confirm checks cooldown and MP, then sets up
	 * targets by skill type and range before moving to target choice.
	 */
	public static void logicOfChooseSkill(int keyCode){
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		// When the role has no skills, only the back key is handled.
		if(r.battleRealSkill==null&&keyCode!=Key.RIGHT_SOFT) return;//没有可用的技能
		if(keyCode==Key.LEFT_SOFT||keyCode==8){
			SceneCanvas.self.game.battle.skillIndex=(byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
			if(r.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].stopTime>0){//技能冷冻
				SceneCanvas.self.showAlert("该技能冷冻"+(int)r.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].stopTime+"回合", true);
				return;
			}
			boolean showMag = false;
			boolean useSkill=true;
			short skillMp=SceneCanvas.self.game.battle.getRoleUseSkillMp(r,r.battleRealSkill[SceneCanvas.self.game.battle.skillIndex]);
			// MP must cover the cost and must also be above 0, so a role with 0 MP cannot use even
			// a skill whose cost works out to 0.
			boolean mpAllowed = r.statusData[Sprite.STATUS_MP]>=skillMp&&r.statusData[Sprite.STATUS_MP]>0;
			if(!mpAllowed){
				useSkill=false;
				showMag=true;
			}
			if(showMag) SceneCanvas.self.showAlert("MP不够", true);
			if(useSkill){
				// choosedSkill is stored before the type check, so it is set even when the skill's
				// number is not found or its type is neither 1 nor 2; in those cases the state
				// does not change.
				r.choosedSkill=SceneCanvas.self.game.battle.skillIndex;
				short skillNumber = Skill.getSkillNumberIndex(r.battleRealSkill[r.choosedSkill].id);
				if(skillNumber>=0){
					if(Skill.skillType[skillNumber]==1){//辅助类型
						// A single-target support skill starts on the casting role itself. A wider
						// one lists every role index from 0 upward.
						if(r.battleRealSkill[r.choosedSkill].sRange==1){
							r.targetIndex=new byte[]{SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]};
						}else{
							r.targetIndex=new byte[SceneCanvas.self.game.battle.roles.length];
							for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
								r.targetIndex[i]=(byte)i;
							}
						}
						SceneCanvas.self.game.battle.commandState=Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
					}else if(Skill.skillType[skillNumber]==2){//攻击类型
						// A single-target attack skill starts on the first enemy with HP above 0,
						// or on the last enemy if none is alive. A wider one takes all living
						// enemy indexes from getLivedEnemysIndex.
						if(r.battleRealSkill[r.choosedSkill].sRange==1){
							r.targetIndex=new byte[]{10};//目标第一个敌人
							while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
								if((r.targetIndex[0]-10)<SceneCanvas.self.game.battle.enemyCount - 1){
									r.targetIndex[0]++;
								}else{
									break;
								}
							}
						}else{
							r.targetIndex=SceneCanvas.self.game.battle.getLivedEnemysIndex();
						}
						SceneCanvas.self.game.battle.commandState=Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
					}
				}
			}
		}else if(keyCode==1){//上移
			SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
			SceneCanvas.self.game.battle.skillIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==6){//下移
			SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
			SceneCanvas.self.game.battle.skillIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==2){//左移
			SceneCanvas.self.game.battle.skillOrItemPans.leftItem(true);
			SceneCanvas.self.game.battle.skillIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==5){//右移
			SceneCanvas.self.game.battle.skillOrItemPans.rightItem(true);
			SceneCanvas.self.game.battle.skillIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}
		// The back key returns to the menu and resets the skill cursor. This check sits outside
		// the else-if chain but matches no earlier branch.
		if(keyCode==Key.RIGHT_SOFT){
			SceneCanvas.self.game.battle.commandState=Battle.CMD_MENU_CHOOSING;
			SceneCanvas.self.game.battle.skillIndex=0;//还原为第一个技能
		}
	}
	
	/**
	 * Handles target choice after a skill is picked. Confirm commits the skill. Up and down move
	 * the target only for single-target skills: enemies are skipped when dead, and party members
	 * are cycled with no HP check.
	 */
	public static void logicOfSkillAtk(int keyCode){
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		if(r.battleRealSkill==null&&keyCode!=Key.RIGHT_SOFT) return;
		if(keyCode==Key.LEFT_SOFT||keyCode==8){
			r.playerNextAct=Battle.ACT_USESKILL;
			SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
		}else if(keyCode==1){
			if(r.battleRealSkill[r.choosedSkill].sRange==1){
				// The type is looked up through skillIndex while the range check uses
				// choosedSkill. The two are equal here because choosedSkill was copied from
				// skillIndex on confirm.
				short skillNum=Skill.getSkillNumberIndex(r.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id);
				if(skillNum>=0){
					if(Skill.skillType[skillNum]==2){
						r.targetIndex[0]--;
						if(r.targetIndex[0]<10){
							r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
						}
						while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
							r.targetIndex[0]--;
							if(r.targetIndex[0]<10){
								r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
							}
						}
					}else if(Skill.skillType[skillNum]==1){
						r.targetIndex[0]--;
						// Party targets wrap over indexes 0 to roles.length-1. Example with 3
						// roles: up from 0 gives 2.
						if(r.targetIndex[0]<0){
							r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.roles.length-1);
						}
					}
				}
			}
		}else if(keyCode==6){
			if(r.battleRealSkill[r.choosedSkill].sRange==1){
				short skillNum=Skill.getSkillNumberIndex(r.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id);
				if(skillNum>=0){
					if(Skill.skillType[skillNum]==2){
						r.targetIndex[0]++;
						if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
							r.targetIndex[0]=10;
						}
						while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
							r.targetIndex[0]++;
							if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
								r.targetIndex[0]=10;
							}
						}
					}else if(Skill.skillType[skillNum]==1){
						r.targetIndex[0]++;
						if(r.targetIndex[0]>SceneCanvas.self.game.battle.roles.length-1){
							r.targetIndex[0]=0;
						}
					}
				}
			}
		}
		if(keyCode==Key.RIGHT_SOFT){
			// Back returns to the skill list rather than the main menu, with the skill cursor
			// where it was.
			SceneCanvas.self.game.battle.commandState=Battle.CMD_SKILL_CHOOSESKILL;
		}
	}
	
	/**
	 * Handles the item list. Each canUsedItems row holds an item id in column 0 and its count in
	 * column 1. Confirm sets the item's default targets from its target side and range, then moves
	 * to target choice.
	 */
	public static void logicOfChooseItem(int keyCode){
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		if(SceneCanvas.self.game.battle.canUsedItems==null&&keyCode!=Key.RIGHT_SOFT) return;
		if(keyCode==Key.LEFT_SOFT||keyCode==8){
			// An entry whose count is 0 or less ignores confirm.
			if(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][1]>0){//还有库存
				r.choosedItem=SceneCanvas.self.game.battle.itemIndex;
				short itemIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
				if(itemIndex>=0){
					if(GameData.itemTarget[itemIndex]==1){//自己人
						if(GameData.itemRange[itemIndex]==1){
							r.targetIndex=new byte[1];
							r.targetIndex[0]=SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
						}else{
							r.targetIndex=new byte[SceneCanvas.self.game.battle.roles.length];
							for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
								r.targetIndex[i]=(byte) i;
							}
						}
					}else if(GameData.itemTarget[itemIndex]==2){//敌人
						if(GameData.itemRange[itemIndex]==1){
							r.targetIndex=new byte[]{10};//目标第一个敌人
							while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
								if((r.targetIndex[0]-10)<SceneCanvas.self.game.battle.enemyCount - 1){
									r.targetIndex[0]++;
								}else{
									break;
								}
							}
						}else{
							r.targetIndex=SceneCanvas.self.game.battle.getLivedEnemysIndex();
						}
					}
					// The state moves to target choice whenever the item number is found, even if
					// its target side is neither 1 nor 2. In that case the old targetIndex is
					// kept.
					SceneCanvas.self.game.battle.commandState=Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET;
				}
			}
		}else if(keyCode==1){//上移
			SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
			SceneCanvas.self.game.battle.itemIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==6){//下移
			SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
			SceneCanvas.self.game.battle.itemIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==2){//左移
			SceneCanvas.self.game.battle.skillOrItemPans.leftItem(true);
			SceneCanvas.self.game.battle.itemIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}else if(keyCode==5){//右移
			SceneCanvas.self.game.battle.skillOrItemPans.rightItem(true);
			SceneCanvas.self.game.battle.itemIndex=(byte)SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
		}
		if(keyCode==Key.RIGHT_SOFT){
			// Back returns to the menu without resetting itemIndex, unlike the skill list.
			SceneCanvas.self.game.battle.commandState=Battle.CMD_MENU_CHOOSING;
		}
	}
	
	/**
	 * Handles target choice for an item. Confirm asks GameData whether the item may be used on the
	 * chosen targets and commits only when no refusal message comes back. Up and down move single
	 * targets, wrapping over party members or skipping dead enemies.
	 */
	public static void logicOfUseItem(int keyCode){
		Sprite r=SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
		// Without the usable-item table every key is dropped here, including back.
		if(SceneCanvas.self.game.battle.canUsedItems==null) return;
		if(keyCode==Key.LEFT_SOFT||keyCode==8){
			Sprite[] target = SceneCanvas.self.game.battle.getTargetOfItem();
			if(target != null){
				// The item id is read through roleIndex, which the menu code sets to
				// cmdRoleQueue[cmdRoleIndex] when it moves between roles.
				int iID = SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].choosedItem][0];
				String isAllowNote=GameData.isAllowUseItem(target, iID);
				// A non-null message from isAllowUseItem is a refusal. It is shown in a centred
				// box and the role's order stays unset.
				if(isAllowNote!=null){
					SceneCanvas.self.showMeg(isAllowNote, (byte)0, 15,
							SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE*4+10
							, 0);
				}else{
					r.playerNextAct=Battle.ACT_USEITEM;
					SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
				}
			}
		}else if(keyCode==1){
			short itemIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
			if(itemIndex>=0){
				if(GameData.itemRange[itemIndex]==1){
					if(GameData.itemTarget[itemIndex]==1){
						// Own-side targets wrap over 0 to roles.length-1 with no check of HP.
						if(r.targetIndex[0]>0)r.targetIndex[0]--;
						else r.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
					}else if(GameData.itemTarget[itemIndex]==2){
						r.targetIndex[0]--;
						if(r.targetIndex[0]<10){
							r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
						}
						while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
							r.targetIndex[0]--;
							if(r.targetIndex[0]<10){
								r.targetIndex[0]=(byte) (SceneCanvas.self.game.battle.enemyCount+10-1);
							}
						}
					}
				}
			}
		}else if(keyCode==6){
			short itemIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
			if(itemIndex>=0){
				if(GameData.itemRange[itemIndex]==1){
					if(GameData.itemTarget[itemIndex]==1){
						if(r.targetIndex[0] < SceneCanvas.self.game.battle.roles.length - 1)r.targetIndex[0]++;
						else r.targetIndex[0] = 0;
					}else if(GameData.itemTarget[itemIndex]==2){
						r.targetIndex[0]++;
						if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
							r.targetIndex[0]=10;
						}
						while(SceneCanvas.self.game.battle.enemySprite[r.targetIndex[0]-10].enemy.eBaseData[Enemy.ENEMY_HP]<=0){
							r.targetIndex[0]++;
							if((r.targetIndex[0]-10)>SceneCanvas.self.game.battle.enemyCount-1){
								r.targetIndex[0]=10;
							}
						}
					}
				}
			}
		}
		if(keyCode==Key.RIGHT_SOFT){
			// Back returns to the item list with the same cursor position.
			SceneCanvas.self.game.battle.commandState=Battle.CMD_ITEM_CHOOSEITEM;
		}
	}
	
	/**
	 * Touch input for the battle. In the main menu, a one-row strip at the left edge just above
	 * the status panel, as wide as its label text, acts as the auto battle button. While a round
	 * plays out, any tap cancels auto battle, just like a key.
	 */
	public static void pointerPressed(int x, int y) {
		if(SceneCanvas.self.game.battle.battleState==Battle.STATE_COMMAND){
			if(SceneCanvas.self.game.battle.commandState==Battle.CMD_MENU_CHOOSING){//选择菜单
				String str = "点击此处自动战斗";
				// The strip's top is the screen height minus stateBgHeight minus one font row, so
				// it sits right above the status background.
				short tY=(short) (SceneCanvas.self.height-SceneCanvas.self.game.battle.stateBgHeight-Tools.FONT_ROW_SPACE);
				short tW=(short) Tools.myFont.stringWidth(str);
				short tH=Tools.FONT_ROW_SPACE;
				short[] autoBattleArea = new short[]{0,tY,tW,tH};
				// The tap is treated as a 1×1 box so the same box-overlap test can be used for a
				// point.
				short[] tapArea = new short[]{(short) x,(short) y,1,1};
				if(Tools.checkBoxInter(autoBattleArea, tapArea)){//点中自动战斗按钮
					// The tap is sent through keyPressed rather than straight to the menu handler,
					// so it is dropped in the same cases, such as while the menu animation plays.
					keyPressed(57);
				}
			}
		}else if(SceneCanvas.self.game.battle.battleState==Battle.STATE_PLAYERACT||
				SceneCanvas.self.game.battle.battleState==Battle.STATE_ENEMYACT){//退出自动战斗状态
			SceneCanvas.self.game.battle.autoBattle=false;
			SceneCanvas.self.game.battle.menuIndex=0;
		}
	}

}
