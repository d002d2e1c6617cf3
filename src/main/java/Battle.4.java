/*
 * Drives one battle as a turn-queue state machine. startBattle is the central step: it settles
 * deaths, revivals, victory and defeat, then takes the actor at queue[battleIndex] and arms a step
 * timer through startPlayerAct or startEnemyAct. turnTimer counts attackStep up to maxStep, then
 * advances battleIndex and re-enters startBattle. When the queue is exhausted, artifact
 * regeneration is applied and newTurn is called. The draw methods render the tiled backdrop and
 * the bottom status panel; drawInfoBack sets stateBgHeight, which drawRoleInfo reads, so it must
 * run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
	
	/**
	 * Values set in this code: 1 revive-all prompt, 2 role acting, 3 enemy acting, 4 level-limit
	 * prompt, 6 artifact continue effect.
	 */
	byte battleState;
	
	//战斗状态
	private static byte PLAYERTURN = 1;//人物出手
	/**
	 * Compared against whoTurn in turnTimer; both turns currently advance identically.
	 */
	private static byte ENEMYTURN = 2;//敌人出手
	
	/**
	 * 敌人数量
	 */
	byte enemyCount = 0;
	/**
	 * 战斗背景
	 */
	Image backImg;
	/**
	 * 远景组合图
	 */
	Image[] backOtherImg;
	//动画形式的幕布
	Animate[] backAni;
	
	
	//battleIndex,跟着queue走，是整个战斗流程控制的索引，每次角色死亡或动作后验证，都==++
	byte battleIndex;
	
	//敌我双方的行动顺序队列
	short[][] queue;

	//选择玩家
	byte roleIndex;
	
	//选择敌人
	byte enemyIndex;
	//敌方选择攻击的角色索引
	byte beatRoleIndex;
	/**
	 * 敌将选择的技能编号
	 */
	byte enemyChoosedSkillNum;
	/**
	 * 命令界面状态
	 */
	byte commandState;
	
	/**
	 * Reset to 0 at the start of every action step in startBattle.
	 */
	byte skillIndex;
	
	/**
	 * 1 when the enemy will cast enemyChoosedSkillNum, 0 for a normal attack.
	 */
	byte enemyNextAct;
	
	private byte whoTurn;
	
	/**
	 * While true, turnTimer holds attackStep still, so the current action does not time out.
	 */
	public boolean pauseStep;
	
	boolean autoBattle;//用于系统战斗循环

	int attackStep;
	/**
	 * Ticks an action lasts before turnTimer moves to the next queue entry.
	 */
	int maxStep = 20;
	/**
	 * Armed by startPlayerAct/startEnemyAct and disarmed once attackStep reaches maxStep, so each
	 * action ends exactly once.
	 */
	private boolean turnTimerOn;

	
	/**
	 * When set, every role action is forced to a normal attack on target code 10.
	 */
	boolean inAutoBattle;//是否为自动循环战斗
	
	boolean haveDoAct;//标记当前行动的角色是否已出招
	
	boolean critSplash;

	boolean isCrit;
	boolean isBigSkill;
	
	//*******************************头部数字显示
	
	Image hitHpNum;//攻击掉血数字
	Image mpNum;//攻击掉魂数字
	int hitHpNumW;//攻击掉血数字宽
	int hitHpNumH;//攻击掉血数字高
	int mpNumW;//攻击掉魂数字宽
	int mpNumH;//攻击掉魂数字高
	
	Image redNumber;
	
	int numberW = 6;
	int numberH = 7;
	
	Image whiteNumber;
	
	short barLength = 48;
	
	//状态面板高度
	short stateBgHeight;
	
	//********************武功隐藏
	
	boolean haveDoHide;
	
	//*************************************
	
	Sprite [] roles;
	Sprite [] enemySprite;
	
	Image[]battlefaceImg;
	
	byte continueEffectType;
	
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
		commandState = 0;
		skillIndex = 0;
		int i;
		int roleTotalHP = 0;
		for (i = 0; i < roles.length; i++) {
			// statusData[3] is the role's HP; negative HP is clamped to 0 before the revive roll.
			if(roles[i].statusData[3] <= 0){
				roles[i].statusData[3] = 0;
				//复活过程
				boolean isGotoContinueEffect = false;
				short relivePercent = Artifacts.getArtifactsRelive(roles[i].id);//复活概率
				if ( relivePercent > 0) {
					// rnd is 0..99 and the test is <=, so a relive percent of 30 accepts 31 of the
					// 100 values.
					int rnd = Math.abs(SceneCanvas.ran.nextInt())%100;
					
					if (rnd <= relivePercent) {
						continueEffectType = 3;
						isGotoContinueEffect = true;
						// Revive restores full HP and MP. It returns at once with state 6, so
						// later roles are checked on the next call.
						roles[i].statusData[3] = roles[i].getTotalHPMax();
						roles[i].statusData[5] = roles[i].getTotalMPMax();
					}
				}

				if (isGotoContinueEffect) {
					battleState = 6;
					return;
				}
			}//复活过程结束
			roleTotalHP += roles[i].statusData[3];
		}
		
		// Roles are checked first, so if both sides are dead in the same step, the loss/revive
		// branch is taken.
		if (roleTotalHP > 0) {
			int enemyTotalHP = 0;
			for (i = 0; i < enemySprite.length; i++) {
				// Dead enemies lose their image or animation, according to type, and are hidden.
				// Their HP still adds to the total, so the total can be pulled below zero only by
				// negative values.
				if(enemySprite[i].enemy.eBaseData[0] <= 0){
					if(enemySprite[i].type == 0){
						enemySprite[i].roleImg = null;//安全用
					}
					else {
						enemySprite[i].ani = null;
					}
					enemySprite[i].visible = false;
				}
				enemyTotalHP += enemySprite[i].enemy.eBaseData[0];
			}
			if(enemyTotalHP <= 0){
				
				//判断主角是否已达等级上限,则无法获得经验
				StringBuffer bf = new StringBuffer();
				boolean isOutLVLimit = false;
				if(!SceneCanvas.self.game.eventManager.storyBattle) {
					for (i = 0; i < roles.length; i++) {
						// statusData[0] is compared with the level cap; this check is skipped in
						// story battles.
						if(roles[i].statusData[0] >= SmsPan.lvLimit && !SmsPan.isBuyLvLimit){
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
					battleState = 4;
					commandState = 0;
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
				battleState = 1;
				commandState = 0;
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
			enemySprite[i].hpLast = enemySprite[i].enemy.eBaseData[0];
			enemySprite[i].mpLast = enemySprite[i].enemy.eBaseData[2];
		}
		for (i = 0; i < roles.length; i++) {
			roles[i].hpLast = roles[i].statusData[3];
			roles[i].mpLast = roles[i].statusData[5];
			roles[i].dodgeSuccess = false;
		}
		if (battleIndex < queue.length) {
			attackStep = 0;
			// Example: a queue code of 12 selects enemySprite[2].
			if(queue[battleIndex][0] >= 10){
				enemyIndex = (byte)(queue[battleIndex][0]-10);
				if(enemySprite[enemyIndex].enemy.eBaseData[0] <= 0){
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
				beatRoleIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%roles.length);
				if(roles[beatRoleIndex].statusData[3] <= 0){
					for(i = 0; i < roles.length; i++){
						if(roles[i].statusData[3] > 0){
							beatRoleIndex = (byte)i;
							break;
						}
					}
				}
				// One random skill is rolled against its rate in eSkills[k][1]. If the roll fails
				// or MP is short, the enemy does a normal attack.
				if (enemySprite[enemyIndex].enemy.eSkills != null) {
					//随机取一个技能判断是否使用，由技能率决定
					byte enemySkillIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%enemySprite[enemyIndex].enemy.eSkills.length);
					int rnd = Math.abs(SceneCanvas.ran.nextInt())%100;
					int skillRate = enemySprite[enemyIndex].enemy.eSkills[enemySkillIndex][1];
					if (rnd <= skillRate) {
						enemyChoosedSkillNum = (byte)enemySprite[enemyIndex].enemy.eSkills[enemySkillIndex][0];
						//再加验证蓝够不够
						if (enemySprite[enemyIndex].enemy.eBaseData[2] >= Skill.skillMP[enemySkillIndex][0]) {
							enemyNextAct = 1;
						}
						else {
							enemyNextAct = 0;
						}
					}
					else {
						enemyNextAct = 0;
					}
				}
				else {
					enemyNextAct = 0;
				}

				loadEnemyResource();
				battleState = 3;
				startEnemyAct();
				return;
			}
			else{//人物行动
				roleIndex = (byte)queue[battleIndex][0];
				if (roles[roleIndex].statusData[3] <= 0) {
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
				{roles[roleIndex].playerNextAct = 0;
					roles[roleIndex].targetIndex = new byte[]{(byte)10};}
				// With no chosen target, any action except 3 (escape) becomes a normal attack on
				// target code 10.
				if(roles[roleIndex].targetIndex == null && roles[roleIndex].playerNextAct != 3)
				{roles[roleIndex].playerNextAct = 0;
					roles[roleIndex].targetIndex = new byte[]{(byte)10};}
				
				if (roles[roleIndex].playerNextAct != 3) 
				{
					//普通攻击只保留单个敌方目标
					if (roles[roleIndex].playerNextAct == 0) {
						// A normal attack keeps only one enemy target; multiple targets or a role
						// code are replaced with code 10, the first enemy.
						if(roles[roleIndex].targetIndex.length > 1) roles[roleIndex].targetIndex = new byte[]{(byte)10};
						if(roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] < 10) 
							roles[roleIndex].targetIndex[0] = 10;
					}
					//预设目标死亡另选
					if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] >= 10) {
						if (enemySprite[roles[roleIndex].targetIndex[0]-10].enemy.eBaseData[0] <= 0) {
							// The loop does not break, so the last living enemy wins. With enemies
							// 0 and 2 alive, the target becomes 12.
							for (int k = 0; k < enemyCount; k++) {
								if(enemySprite[k].enemy.eBaseData[0] > 0){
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
							if(enemySprite[roles[roleIndex].targetIndex[k]-10].enemy.eBaseData[0] > 0){
								tmp = Tools.addToByteArr(tmp, roles[roleIndex].targetIndex[k]);
							}
						}
						roles[roleIndex].targetIndex = tmp;
					}
					// 灵力不够时放弃本次行动
					boolean isEnterBattle = true;
					if(roles[roleIndex].playerNextAct == 1){
						// For skill actions (playerNextAct 1), the MP cost of the chosen battle
						// skill is checked. A shortfall shows an alert and forfeits the action.
						short totalLostMP = getRoleUseSkillMp(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
						if (roles[roleIndex].statusData[5] < totalLostMP) {
							SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
							isEnterBattle = false;
						}
					}
					if (isEnterBattle) {
						if (roles[roleIndex].targetIndex[0] >= 10) {
							loadRoleResource();
							battleState = 2;
							startPlayerAct();
							return;
						}
						else{
							loadRoleResource();
							battleState = 2;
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
				if(roles[k].statusData[3] <= 0) continue;
				//加血
				int returnHP = Artifacts.getArtifactsRevertHP(roles[k].id)*roles[k].getTotalHPMax()/100;//宝物生命延续
				int returnMP = Artifacts.getArtifactsRevertMP(roles[k].id)*roles[k].getTotalMPMax()/100;//宝物灵力延续
				if(returnHP > 0){//宝物加血延续效果
					continueEffectType = 1;
					isGotoContinueEffect = true;
					roles[k].statusData[3] += returnHP;
					if (roles[k].statusData[3] > roles[k].getTotalHPMax()) 
						roles[k].statusData[3] = roles[k].getTotalHPMax();
					// The green "+n" head number is queued above the role's battle sprite; MP
					// numbers sit 10 pixels lower.
					addHeadNum("+" + returnHP, roles[k].bxPosition, roles[k].byPosition - roles[k].battleHeight, hitHpNum, hitHpNumW, hitHpNumH, 0);
					
				}
				//加魂
				if(returnMP > 0){//宝物加魂延续效果
					continueEffectType = 2;
					isGotoContinueEffect = true;
					roles[k].statusData[5] += returnMP;
					if (roles[k].statusData[5] > roles[k].getTotalMPMax()) {
						roles[k].statusData[5] = roles[k].getTotalMPMax();
					}
					addHeadNum("+" + returnMP, roles[k].bxPosition, roles[k].byPosition - roles[k].battleHeight + 10, mpNum, mpNumW, mpNumH, 0);
				}
				
			}
			
			// If any regen happened, state 6 plays the effect first and newTurn is not called from
			// this call.
			if (isGotoContinueEffect) {
				battleState = 6;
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
			if (enemySprite[i].enemy.eBaseData[0] > 0) {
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
		if (roles[roleIndex].statusData[3] > 0) {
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
		if (enemySprite[enemyIndex].enemy.eBaseData[0] > 0) {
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
		if (battlefaceImg != null) {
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
				if (i == roleIndex || battleState == 4) {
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

}
