/*
 * Keeps a table of artifact definitions, loaded once into static parallel arrays, and each owned
 * artifact's state: number, level, experience, owning role and held flag. Its stat bonus fields
 * are derived from its table row and level. readInitData fills the arrays, and
 * getArtifactsNumberIndex maps an artifact number to its row. createArtifacts and update turn that
 * row's [type, base] pairs into bonuses. save and load write and rebuild GameData.artifacts. Most
 * static getters sum one bonus over held artifacts, usually only those of one role.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Artifacts {
	/**
	 * Artifact number of each table row; names, imgsStr, notes, functions and getModeType share
	 * the same row index, and all stay null until readInitData runs.
	 */
	public static short[] numbers;
	public static String[] names;
	public static String[] imgsStr;
	public static String[] notes;
	/**
	 * functions[row] holds that row's [function type, base value] pairs; a row stays null when its
	 * function column is "-1".
	 */
	public static short[][][] functions;
	/**
	 * update stops raising level here, and both getInfo methods switch to the top-level text once
	 * level reaches it.
	 */
	static byte maxLevel = 10;
	/**
	 * Per-level increments: changeValue1 (5) scales defense and speed, changeValue2 (10) HP and
	 * MP, changeValue3 (2) attack, revive, money/exp, drop and medicine, changeValue4 (1) the
	 * per-turn HP/MP regain, dodge, crit and skill MP reduction.
	 */
	final byte changeValue1 = 5;
	final byte changeValue2 = 10;
	final byte changeValue3 = 2;
	final byte changeValue4 = 1;
	/**
	 * One short array per table row, parsed from column 5 as a comma-separated list.
	 */
	public static short[][] getModeType;
	public static byte artifactsCountOfRole=1;
	/**
	 * Text colors used by getInfo(int); each entry kind has a fixed index, and index 15 serves
	 * both the drop-rate line and the note.
	 */
	static int[] color={0xf01818,0xf05a18,0xff00ff,0x4c109e,0x12c327,0x118f7f,0x115e8f,0x60b4e9,0x152747,0x3a2f6f,
		0xa84fc2,0x0d7626,0xf56bac,0xa33646,0x522323,0x10403d,0xff0000,0x000000,0x0000ff,};
	byte roleId;
    /**
     * Shared id counter read by getMaxId; it starts at 1, so the first id handed out is 1.
     */
    public static int maxId = 1;
	short id;
	short number;
	byte level;

	public short addHp;
	public short addAtk;
	public short addSpeed;
	/**
	 * Set only by function type 15 in createArtifacts; update never changes it.
	 */
	public boolean lookEnemyLvHp;
	public short addDef;
	public short relive;
	public short addCrit;
	public short addDodge;
	public short addMp;
	public short addMoneyExp;
	public short addCimeliaEquip;
	public short toDrinkMedicineAdd;
	public short revertHP;
	public short revertMP;
	public short decreaseSkillMp;
	
	/**
	 * Experience toward the next level; update subtracts the level cost when it levels up.
	 */
	short curExp;
	/**
	 * Only artifacts with this flag set count in the lookups and bonus sums below.
	 */
	boolean isHave;
	/**
	 * 初始化
	 */
	public Artifacts(){
		// Loads the table if needed but sets no number or bonuses; load fills those in afterwards
		// and then calls createArtifacts. Each construction consumes an id.
		readInitData();
		level = 0;
		id = getMaxId();
	}
	/**
	 * 创建神器
	 * @param num 神器编号
	 */
	public Artifacts(int num){
		// The number must be set before createArtifacts, which finds the table row by it.
		readInitData();
		level = 0;
		number = (short) num;
		id = getMaxId();
		createArtifacts();
	}
	/**
	 * Sets each bonus as base + level * increment. For example, pair [1, 20] at level 3 gives
	 * addAtk = 20 + 3*2 = 26. Bonus types the row lacks keep their current value, and an unknown
	 * number (index -1) leaves every bonus untouched.
	 */
	private void createArtifacts(){
		short[][] curFunctions = null;
		if(functions!=null){
			short index = getArtifactsNumberIndex(number);
			if(index>=0)
				curFunctions = functions[index];
		}
		for(int i =0;curFunctions!=null&&i<curFunctions.length;i++){
			//每件神器可能有多个增加属性的功能，每项格式为[功能类型，基础加成值]，每升一级加成值增加固定的值
			byte type = (byte) curFunctions[i][0];
			if(type==1){
				addAtk = (short) (curFunctions[i][1] + level * changeValue3);
			}
			else if(type==2){
				addHp = (short) (curFunctions[i][1] + level * changeValue2);
			}
			else if(type==3){
				addMp = (short) (curFunctions[i][1] + level * changeValue2);
			}
			else if(type==4){
				revertMP = (short) (curFunctions[i][1] + level * changeValue4);
			}
			else if(type==5){
				addDef = (short) (curFunctions[i][1] + level * changeValue1);
			}
			else if(type==6){
				addDodge = (short) (curFunctions[i][1] + level * changeValue4);
			}
			else if(type==7){
				relive = (short) (curFunctions[i][1] + level * changeValue3);
			}
			else if(type==8){
				addMoneyExp = (short) (curFunctions[i][1] + level * changeValue3);
			}
			else if(type==9){
				addSpeed = (short) (curFunctions[i][1] + level * changeValue1);
			}
			else if(type==10){
				addCrit = (short) (curFunctions[i][1] + level * changeValue4);
			}
			else if(type==11){
				revertHP = (short) (curFunctions[i][1] + level * changeValue4);
			}
			else if(type==12){
				addCimeliaEquip = (short) (curFunctions[i][1] + level * changeValue3);
			}
			else if(type==13){
				toDrinkMedicineAdd = (short) (curFunctions[i][1] + level * changeValue3);
			}
			else if(type==14){
				decreaseSkillMp = (short) (curFunctions[i][1] + level * changeValue4);
			}
			else if(type==15){
				// Type 15 is a flag only, so its base value and the level are not used.
				lookEnemyLvHp = true;
			}
		}
	}
	/**
	 * 神器更新，如果升级则返回true
	 */
	public boolean update(){
		boolean isup = false;
		if(level<maxLevel){
			short levelUpExp = getLevelUpExp();
			//升级所需经验与level有关，升级时扣除对应经验
			if(curExp>=levelUpExp){
				isup = true;
				level++;
				curExp -= levelUpExp;
				short[][] curFunctions = null;
				if(functions!=null){
					short index = getArtifactsNumberIndex(number);
					if(index>=0)
						curFunctions = functions[index];
				}
				// Applies the same formulas as createArtifacts at the new level; type 15 is
				// skipped because its flag does not depend on level.
				for(int i =0;curFunctions!=null&&i<curFunctions.length;i++){
					byte type = (byte) curFunctions[i][0];
					if(type==1){
						addAtk = (short) (curFunctions[i][1] + level * changeValue3);
					}
					else if(type==2){
						addHp = (short) (curFunctions[i][1] + level * changeValue2);
					}
					else if(type==3){
						addMp = (short) (curFunctions[i][1] + level * changeValue2);
					}
					else if(type==4){
						revertMP = (short) (curFunctions[i][1] + level * changeValue4);
					}
					else if(type==5){
						addDef = (short) (curFunctions[i][1] + level * changeValue1);
					}
					else if(type==6){
						addDodge = (short) (curFunctions[i][1] + level * changeValue4);
					}
					else if(type==7){
						relive = (short) (curFunctions[i][1] + level * changeValue3);
					}
					else if(type==8){
						addMoneyExp = (short) (curFunctions[i][1] + level * changeValue3);
					}
					else if(type==9){
						addSpeed = (short) (curFunctions[i][1] + level * changeValue1);
					}
					else if(type==10){
						addCrit = (short) (curFunctions[i][1] + level * changeValue4);
					}
					else if(type==11){
						revertHP = (short) (curFunctions[i][1] + level * changeValue4);
					}
					else if(type==12){
						addCimeliaEquip = (short) (curFunctions[i][1] + level * changeValue3);
					}
					else if(type==13){
						toDrinkMedicineAdd = (short) (curFunctions[i][1] + level * changeValue3);
					}
					else if(type==14){
						decreaseSkillMp = (short) (curFunctions[i][1] + level * changeValue4);
					}
				}
			}
		}
		return isup;
	}
	/**
	 * 升到下一级需要的经验值，如果当前经验值高于这个值，则升级
	 */
	public short getLevelUpExp(){
		// The cost grows linearly: level 0 needs 10 to level up and level 9 needs 100.
		return (short) ((level+1)*10);
	}
	/**
	 * 初始化神器数据
	 */
	public static void readInitData(){
		try {
			if(names==null){
				String[][] allData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/artifacts.bin"), "artifacts:", "end", null, "\t");
				// functions is sized to the row count up front so functions[i] lines up with the
				// values appended for row i.
				if(allData != null)
					functions = new short[allData.length][][];
				for(int i =0;allData!=null&&i<allData.length;i++){
					numbers = Tools.addToShortArr(numbers, Tools.str2short(allData[i][0]));
					names = Tools.addToStrArr(names, allData[i][1]);
					imgsStr = Tools.addToStrArr(imgsStr, allData[i][2]);
					notes = Tools.addToStrArr(notes, allData[i][3]);
					// "-1" marks a row without functions; its functions[i] stays null, so no
					// bonuses are applied or listed for it.
					if(!allData[i][4].equals("-1")){
						String[] skillStr = Tools.splitStr(allData[i][4], "|");
						for(int k = 0;skillStr!=null&&k<skillStr.length;k++){
							short[] skillArr = Tools.splitStrToShortArr(skillStr[k], ",");
							functions[i] = Tools.addToShortArr2(functions[i], skillArr);
						}
					}
					getModeType=Tools.addToShortArr2(getModeType,Tools.splitStrToShortArr(allData[i][5], ","));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得一个编号，每次递增
	 * @return 1开始的编号
	 */
	public static short getMaxId(){
		// Post-increment returns the current value, then advances the counter, cast to short.
		return (short) maxId++;
	}

	/**
	 * Builds one comma-joined line: the name, then level and experience (or the top-level text),
	 * one phrase per function type showing the current bonus fields, and finally the note. The
	 * values shown are only as current as the last createArtifacts or update call.
	 */
	public String getInfo(){
		StringBuffer bf = new StringBuffer();
		short index = getArtifactsNumberIndex(this.number);
		if(index>=0)
			bf.append(names[index]);
		short[][] curFunctions = null;
		if(functions!=null&&index>=0)
			curFunctions = functions[index];
		if(curFunctions!=null){
			// Level and experience are shown only for rows that have functions.
			if(level>=maxLevel){
				bf.append("，已达顶级："+level+"级");
			}
			else{
				bf.append("，等级："+level).append("，当前灵力点："+curExp).append("，升级灵力点："+getLevelUpExp());
			}
			for(int i =0;i<curFunctions.length;i++){
				byte type = (byte) curFunctions[i][0];
				if(type==1){
					bf.append("，+ "+addAtk+"% 攻击");
				}
				else if(type==2){
					bf.append("，+生命 "+addHp);
				}
				else if(type==3){
					bf.append("，+魔法 "+addMp);
				}
				else if(type==4){
					bf.append("，每回合回魔 "+this.revertMP+" %");
				}
				else if(type==5){
					bf.append("，+防御 "+addDef);
				}
				else if(type==6){
					bf.append("，+ "+addDodge+"% 躲避率");
				}
				else if(type==7){
					bf.append("，+ "+relive+"% 复活率");
				}
				else if(type==8){
					bf.append("，+掉钱和经验 "+addMoneyExp+"%");
				}
				else if(type==9){
					bf.append("，+战斗出手速度 "+addSpeed);
				}
				else if(type==10){
					bf.append("，+ "+addCrit+"% 暴击率");
				}
				else if(type==11){
					bf.append("，每回合回生命 "+this.revertHP+" %");
				}
				else if(type==12){
					bf.append("，+ "+addCimeliaEquip+"% 掉装备、道具、材料的几率");
				}
				else if(type==13){
					bf.append("，使用恢复或复活药效果 + "+this.toDrinkMedicineAdd+" %");
				}
				else if(type==14){
					bf.append("，减少使用技能消耗的MP"+this.decreaseSkillMp+" %");
				}
				else if(type==15){
					bf.append("，可识破怪物的等级和血值");
				}
			}
		}
		if(index>=0)
			bf.append("，"+notes[index]);
		
		String info = bf.toString();
		return info;
	}
	/**
	 * Same content as getInfo(), but each part is a separate ColorfulText entry with its own
	 * color; slipW is passed through unchanged to every addText call.
	 */
	public ColorfulText getInfo(int slipW){
		ColorfulText text = new ColorfulText(); 
		short index = getArtifactsNumberIndex(this.number);
		if(index>=0)
			text.addText(names[index], slipW ,null,color[0]);
		short[][] curFunctions = null;
		if(functions!=null&&index>=0)
			curFunctions = functions[index];
		if(curFunctions!=null){
			if(level>=maxLevel){
				text.addText("已达顶级："+level+"级", slipW,null,color[1]);
			}
			else{
				text.addText("等级："+level, slipW,null,color[1]);
				text.addText("当前灵力点："+curExp, slipW,null,color[2]);
				text.addText("升级需灵力点："+getLevelUpExp(), slipW,null,color[3]);
			}
			for(int i =0;i<curFunctions.length;i++){
				byte type = (byte) curFunctions[i][0];
				if(type==1){
					text.addText("+ "+addAtk+"% 攻击", slipW,null,color[4]);
				}
				else if(type==2){
					text.addText("+生命 "+addHp, slipW,null,color[5]);
				}
				else if(type==3){
					text.addText("+魔法 "+addMp, slipW,null,color[6]);
				}
				else if(type==4){
					text.addText("每回合回魔 "+this.revertMP+" %", slipW,null,color[7]);
				}
				else if(type==5){
					text.addText("+防御 "+addDef, slipW,null,color[8]);
				}
				else if(type==6){
					text.addText("+ "+addDodge+"% 躲避率", slipW,null,color[9]);
				}
				else if(type==7){
					text.addText("+ "+relive+"% 复活率", slipW,null,color[10]);
				}
				else if(type==8){
					text.addText("+掉钱和经验 "+addMoneyExp+"%", slipW,null,color[11]);
				}
				else if(type==9){
					text.addText("+战斗出手速度 "+addSpeed, slipW,null,color[12]);
				}
				else if(type==10){
					text.addText("+ "+addCrit+"% 暴击率", slipW,null,color[13]);
				}
				else if(type==11){
					text.addText("每回合回生命 "+this.revertHP+" %", slipW,null,color[14]);
				}
				else if(type==12){
					text.addText("+ "+addCimeliaEquip+"% 掉装备、道具、材料的几率", slipW,null,color[15]);
				}
				else if(type==13){
					text.addText("使用恢复或复活药效果 + "+this.toDrinkMedicineAdd+" %", slipW,null,color[16]);
				}
				else if(type==14){
					text.addText("减少使用技能消耗的MP"+this.decreaseSkillMp+" %", slipW,null,color[17]);
				}else if(type==15){
					text.addText("可识破怪物的等级和血值", slipW,null,color[18]);
				}
			}
		}
		if(index>=0)
			text.addText(notes[index], slipW,null,color[15]);
	
		return text;
	}
	/**
	 * 存盘
	 */
	public static void save(DataOutputStream dos){
		try {
			byte count = (byte) (GameData.artifacts!=null?GameData.artifacts.length:0);
			byte saved = 0;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null)
					saved++;
			}
			dos.writeByte(saved);
			// Null slots are skipped, so load gets a compacted list and indices can differ from
			// those before saving.
			if(count>0){
				for(int i = 0;i<count;i++){
					if(GameData.artifacts[i]!=null){
						dos.writeShort(GameData.artifacts[i].number);
						dos.writeByte(GameData.artifacts[i].level);
						dos.writeShort(GameData.artifacts[i].curExp);
						dos.writeBoolean(GameData.artifacts[i].isHave);
						dos.writeByte(GameData.artifacts[i].roleId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读档
	 */
	public static void load(DataInputStream dis){
		try {
			byte count = dis.readByte();
			if(count>0){
				GameData.artifacts = new Artifacts[count];
				for(int i = 0;i<count;i++){
					GameData.artifacts[i] = new Artifacts();
					GameData.artifacts[i].number = dis.readShort();
					GameData.artifacts[i].level = dis.readByte();
					GameData.artifacts[i].curExp = dis.readShort();
					GameData.artifacts[i].isHave = dis.readBoolean();
					GameData.artifacts[i].roleId = dis.readByte();
					// Runs after number and level are read, because the bonuses are recomputed
					// from the table rather than loaded.
					GameData.artifacts[i].createArtifacts();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the numbers of held artifacts whose roleId matches, in array order; returns null
	 * when none match.
	 */
	public static byte[] getRolePutOnArtifactsNums(int roleId){
		byte[] rolePutOnArtifactsNum = null;
		byte count = (byte) (GameData.artifacts!=null?GameData.artifacts.length:0);
		if(count>0){
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					rolePutOnArtifactsNum = Tools.addToByteArr(rolePutOnArtifactsNum, GameData.artifacts[i].number);
				}
			}
		}
		return rolePutOnArtifactsNum;
	}
	/**
	 * 获得已拥有的特定神器在GameData.artifacts中的索引，没有则返回-1
	 * @param number 神器编号
	 */
	public static byte getArtifactsIndex(int number){
		byte index = -1;
		byte count = (byte) (GameData.artifacts!=null?GameData.artifacts.length:0);
		if(count>0){
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].number==number){
					index = (byte) i;
					break;
				}
			}
		}
		return index;
	}
	/**
	 * 获取复活率加成
	 */
	public static short getArtifactsRelive(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].relive;
				}
			}
		}
		return percent;
	}
	/**
	 * 获取每回合回血加成
	 */
	public static short getArtifactsRevertHP(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].revertHP;
				}
			}
		}
		return percent;
	}
	/**
	 * 获取每回合回蓝加成
	 */
	public static short getArtifactsRevertMP(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].revertMP;
				}
			}
		}
		return percent;
	}
	/**
	 * 获取减少使用技能的MP消耗
	 */
	public static short getArtifactsDecreaseSkillMp(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].decreaseSkillMp;
				}
			}
		}
		return percent;
	}
	/**
	 * 获取暴击率加成
	 */
	public static short getArtifactsAddCrit(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].addCrit;
				}
			}
		}
		return percent;
	}
	/**
	 * 获得掉钱和掉经验加成
	 */
	public static short getArtifactsAddMoneyExp(){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave){
					percent += GameData.artifacts[i].addMoneyExp;
				}
			}
		}
		return percent;
	}
	/**
	 * 获得掉装备、道具、材料加成
	 */
	public static short getArtifactsAddCimelia(){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave){
					percent += GameData.artifacts[i].addCimeliaEquip;
				}
			}
		}
		return percent;	
	}
	/**
	 * 获得使用恢复或复活药的效果加成
	 */
	public static short getArtifactsToDrinkMedicineAdd(int roleId){
		short percent = 0;
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].roleId==roleId){
					percent += GameData.artifacts[i].toDrinkMedicineAdd;
				}
			}
		}
		return percent;	
	}
	/**
	 * 是不是可以识破怪物的等级和血值
	 */
	public static boolean isArtifactsLookEnemyLvHp(){
		if(GameData.artifacts!=null){
			byte count = (byte) GameData.artifacts.length;
			for(int i = 0;i<count;i++){
				if(GameData.artifacts[i]!=null&&GameData.artifacts[i].isHave&&GameData.artifacts[i].lookEnemyLvHp){
					return true;
				}
			}
		}
		return false;	
	}
	
	/**
	 * 根据神器编号返回numbers[]数组的索引
	 * @param number  神器编号
	 * @return 索引
	 */
	public static short getArtifactsNumberIndex(int number){
		if(numbers==null)
			readInitData();
		short index = -1;
		for(int i = 0; number>0&&numbers!=null&&i<numbers.length;i++){
			if(numbers[i]==number)
				index = (short) i;
		}
		return index;
	}
}
