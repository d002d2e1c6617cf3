/*
 * Settles a won battle. battleWin first clears the roles' battle-only modifiers through
 * battleRecover, then scales experience and money by each role's level against each enemy's, rolls
 * equipment, item and material drops, and advances artifacts bound to a party member. Each stage
 * writes its messages into a ColorfulText block, and non-empty blocks are gathered in a Vector and
 * copied into bOverInfo for display. roles, enemySprite and the static GameData, SmsPan and
 * Artifacts state must be filled before battleWin runs. sort is a standalone helper that reorders
 * short rows in place.
 */
import java.util.Vector;

// Battle-end handling: recovers the roles, grants experience, money, equipment,
// items and artifact progress, plus the sort routine.
public class Battle {
	/**
	 * Added to statusData[27] on every level gained, together with SmsPan.dbLatent[1];
	 * statusData[28] gets levelUpAddKnack the same way.
	 */
	static byte levelUpAddLatent=4;
	static byte levelUpAddKnack=1;
	/**
	 * Result messages in display order: experience and level-ups, level-limit warning, money and
	 * drops, artifact progress. Blocks with no text are left out.
	 */
	ColorfulText bOverInfo[];
	int infoIndex;
	/**
	 * battleWin ends with 4 on both the story path and the reward path.
	 */
	byte battleState;
	Sprite[] roles;
	Sprite enemySprite[];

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
			battleState=4;
			return;
		}
		int money=0;
		short levelRan = 0;
		boolean isOutLVLimit=false;
		// A percent bonus applied to both experience and money after any double multiplier.
		short addMoneyExpPercent=Artifacts.getArtifactsAddMoneyExp();
		ColorfulText infotext1=new ColorfulText();
		for(int i=0;i<roles.length;i++){
			// A role is processed if its level (statusData[0]) is below SmsPan.lvLimit, or if it
			// is at or above the limit and the limit has been bought off. Otherwise it only gets
			// the cap message.
			if ((SmsPan.isBuyLvLimit&&roles[i].statusData[0]>=SmsPan.lvLimit)||roles[i].statusData[0]<SmsPan.lvLimit) {
				//过滤死人
				if (roles[i].statusData[3]>0||SmsPan.dbTraining) {
					int exp = 0;
					if(!SmsPan.isNoAmerce)//有惩罚
					{
						// Reward depends on role level minus enemy level (eBaseData[9]). For
						// example, level 10 against level 14 gives -4, so 120% of eBaseData[7] and
						// eBaseData[8] and 120 added to levelRan. Within ±3 gives 100%, 4 to 5
						// gives 80%, 6 to 8 gives half, and anything higher gives 1 each. levelRan
						// gets 50 in the last two cases.
						for(int j=0;enemySprite!=null&&j<enemySprite.length;j++){
							if(roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]<-3){
								exp+=enemySprite[j].enemy.eBaseData[7]*120/100;
								money+=enemySprite[j].enemy.eBaseData[8]*120/100;
								levelRan+=120;
							}else if(roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]>=-3&&
									roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]<=3){
								
								exp+=enemySprite[j].enemy.eBaseData[7];
								money+=enemySprite[j].enemy.eBaseData[8];
								levelRan+=100;
							}else if(roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]>3&&
									roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]<=5){
								
								exp+=enemySprite[j].enemy.eBaseData[7]*80/100;
								money+=enemySprite[j].enemy.eBaseData[8]*80/100;
								levelRan+=80;
							}else if(roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]>5&&
									roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]<=8){
								
								exp+=enemySprite[j].enemy.eBaseData[7]/2;
								money+=enemySprite[j].enemy.eBaseData[8]/2;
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
							if(roles[i].statusData[0]-enemySprite[j].enemy.eBaseData[9]<-3){
								exp+=enemySprite[j].enemy.eBaseData[7]*120/100;
								money+=enemySprite[j].enemy.eBaseData[8]*120/100;
								levelRan+=120;
							}else{
								exp+=enemySprite[j].enemy.eBaseData[7];
								money+=enemySprite[j].enemy.eBaseData[8];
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
						roles[i].statusData[1]+=exp;
						// Loops so that one large gain can give several levels. The leftover
						// experience carries over, the threshold is recomputed for the new level,
						// and HP and MP are refilled to their totals each time.
						while(roles[i].statusData[1]>=roles[i].statusData[2]){
							roles[i].statusData[0]+=1;
							roles[i].statusData[27]+=levelUpAddLatent+SmsPan.dbLatent[1];
							roles[i].statusData[28]+=levelUpAddKnack;
							roles[i].statusData[1]-=roles[i].statusData[2];
							roles[i].statusData[2] = getNextExp(roles[i]
									.statusData[0]);
							roles[i].statusData[3] = roles[i]
									.getTotalHPMax();
							roles[i].statusData[5] = roles[i]
									.getTotalMPMax();
							roles[i].statusData[9] += 5;
							infotext1.addText(roles[i].name+"升到"+roles[i].statusData[0]+"级", SceneCanvas.self.width, null,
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
							rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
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
							rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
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
					rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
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
		battleState=4;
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

}
