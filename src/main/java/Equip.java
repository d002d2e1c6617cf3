/*
 * Models one rolled piece of equipment: a library of item definitions is parsed once from a
 * tab-separated resource into parallel static arrays, and each instance stores a library number
 * plus the stats rolled for it. The three-argument constructor picks a quality tier. createEquip
 * then scales the library's base and special values by a tier-dependent percentage and adds random
 * bonus stats for the higher tiers. Stat, requirement and description lookups go through
 * getEquipNumberIndex, which maps the stored library number to a row of those arrays, so
 * readEquipData must have succeeded first. Forging via update adds to the enhancement fields and
 * raises level, and the getters combine base, special and bonus values into final attack, defence,
 * HP and MP figures.
 */
import javax.microedition.lcdui.Image;

public class Equip
{
	/**
	 * Drawn from the shared static counter by getMaxId, so its value depends on how many Equip
	 * objects were built before this one.
	 */
	public int id;
    /**
     * A library number, not an array index; getEquipNumberIndex translates it into the row of the
     * static tables.
     */
    public short number;  //装备库编号
    /**
     * Holds 1, 2 or 3 when rolled; the pro* colour constants and the *EQUIP tier constants share
     * these values, which is why createEquip can switch on tier names after the constructor stored
     * a colour value.
     */
    public byte rank; //装备品质
    public byte level; //强化等级
    /**
     * Reset to 0 on construction; update does not change it.
     */
    public byte updateNum;  //可强化次数
    
    /**
     * createEquip fills only the special field or fields matching the row's special type code; the
     * rest stay 0.
     */
    public short special_force;  //装备特殊加成
    public short special_bodyMove; 
    public short special_phisicalStrength; 
    public short special_intellect; 
    public short special_hpMax; 
    public short special_mpMax; 
    public short special_speed; 
    public short special_dodge; 
    
    /**
     * Accumulated by update, one forge at a time, and never reset by the code here.
     */
    public short addEquipAtk;  //装备强化追加的攻击
    public short addEquipDef;  //装备强化追加的防御
    public short addEquipHPMax;  //装备强化追加的生命
    public short addEquipMPMax;  //装备强化追加的灵力
    
    /**
     * The library base value scaled by the tier percentage in createEquip; whether it counts as
     * attack or defence depends on the row's effect type.
     */
    public short baseEquipEffect;  //装备基础属性:攻击或防御	
    
    /**
     * Set only for tiers 2 and 3; on a fresh instance at most one of these four is nonzero after
     * createEquip.
     */
    public short add_force1; //低级别随机加成属性
    public short add_bodyMove1;
    public short add_phisicalStrength1;
    public short add_intellect1;
    
    /**
     * Set only for tier 3, again one of the four.
     */
    public short add_force2; //高级别随机加成属性
    public short add_bodyMove2;
    public short add_phisicalStrength2;
    public short add_intellect2;
    
    /**
     * When false, isCanUse skips the requirement check and the info texts omit requirements.
     */
    boolean haveCondition = true; //装备是否有使用条件
    
    /**
     * Codes read from column 0 of equipSpecialField that select which special field createEquip
     * fills.
     */
    public static final byte addHpMp = 1; //特殊属性字段:增加生命和灵力
    public static final byte addMp = 2; //特殊属性字段:增加灵力
    public static final byte addHp = 3; //特殊属性字段:增加生命
    public static final byte addSpeed = 4;  //特殊属性字段:增加速度
    public static final byte addDodge = 5;  //特殊属性字段:增加闪避
    public static final byte addforce = 6;  //特殊属性字段:增加外功
    public static final byte addBodyMove = 7; //特殊属性字段:增加资质
    public static final byte addPhisicalStrength = 8;  //特殊属性字段:增加根骨
    public static final byte addIntellect = 9;  //特殊属性字段:增加内功
    
    public static final byte ORDINARYEQUIP = 1; //普通级别
    public static final byte BESTEQUIP = 2; //精致级别
    public static final byte GOLDEQUIP = 3; //天赐级别
    
    public static final byte proWhite = 1; //白色装备
    public static final byte proBlue = 2; //蓝色装备
    public static final byte proGold = 3; //金色装备
    
    /**
     * Three percentage weights from the equippro section, compared cumulatively against the roll
     * in the rank constructor.
     */
    public static byte[] equipPro;  //三种装备的随机概率
    /**
     * Parallel tables, one entry per equip row, filled in file order by readEquipData; one row
     * index addresses all of them.
     */
    public static short[] equipNumbers;
    public static String[] equipLib;
    public static byte[] equipPosition;
    /**
     * Each row is {type, value}; type 1 marks attack and type 2 defence in the getters and info
     * texts.
     */
    public static short[][] equipEffect; //装备基础属性字段{装备效果类型，值}
    public static short[][] equipSpecialField; //装备特殊属性字段{类型，值}
    public static short[] equipAddField1,equipAddField2; //装备的属性加成字段
	public static byte[][] equipIcon;
	public static String[] equipNote;
	public static short[] equipBuyPrice;
	public static short[] equipSellPrice;
	/**
	 * Each row is {stat type, minimum}; type 0 means no requirement, and 1 to 4 select
	 * getTotalForce, getTotalBodyMove, getTotalPhisicalStrength or getTotalIntellect of the
	 * wearer.
	 */
	public static short[][] useNeed1;
	public static short[][] useNeed2;
	/**
	 * One {width, height} pair per icon, in iconPath section order.
	 */
	public static byte[][] iconWH;
	/**
	 * Allocated only when Config.pansShowType is above 1; otherwise stays null.
	 */
	public static Image[] iconPic;

    /**
     * Shared by all instances; starts at 1, so the first id handed out is 1.
     */
    public static int maxId=1; //装备最大ID
    public static byte MaxupdateNum = 10; //最大强化次数
    
    /**
     * Leaves number, rank and every stat at 0 and does not load the tables.
     */
    public Equip()
    {
    	level = 0;
    	updateNum = 0;
    	id = getMaxId();
    }
    
    /**
     * Loads the tables and records the library number but never calls createEquip, so rank and all
     * rolled stats stay 0.
     */
    public Equip(int num)
    {
    	Equip.readEquipData();
    	level = 0;
    	updateNum = 0;
    	number = (short)num;
    	id = getMaxId();
    }
    
    /**
     * A rank of 0 or less means roll one; a positive rank is stored as given, cast to byte.
     */
    public Equip(int num, int rank)
    {
    	Equip.readEquipData();
    	this.number = (short)num;
    	this.id = getMaxId();
		if(rank <= 0)
		{
	    	// Example: a roll of 50 with buyGTimes 2 becomes 90; with weights {60,30,10} it fails
	    	// 90 <= 60, passes 90 <= 90 and gives blue. Each purchase shifts the roll up by 20.
	    	int RandInt = MyTools.getRandInt(1, 100);
	    	if(SmsPan.buyGTimes > 0)
	    	{
	    		RandInt += SmsPan.buyGTimes*20;
	    	}
	    	if(RandInt <= equipPro[0])
	    	{
	    		this.rank = proWhite;
	    	}else if(RandInt <= equipPro[0]+equipPro[1])
	    	{
	    		this.rank = proBlue;
	    	}else if(RandInt <= equipPro[0]+equipPro[1]+equipPro[2])
	    	{
	    		// Rolls above the sum of all three weights, which buyGTimes can push toward, fall
	    		// to the final else and also give gold.
	    		this.rank = proGold;
	    	}else this.rank = proGold;
		}else this.rank = (byte)rank;
    	
    	// Relies on the tables loaded above, since createEquip looks up the row for number.
    	createEquip();
    }
    
    /**
     * Post-increment returns the current counter, then advances it; the short cast keeps only the
     * low 16 bits.
     */
    public static short getMaxId()
    {
    	return (short)(maxId++);
    }
    
    /**
     * Rolls every random stat for the current number and rank; fields it does not touch keep their
     * prior values, zero on a fresh instance.
     */
    private void createEquip()
    {
        // Stays 100 if rank is outside 1 to 3, so the special value below is then unscaled and
        // baseEquipEffect is left as it was.
        short num = 100;
    	short equipNumberIndex = getEquipNumberIndex(number);
    	
        switch(rank)
        {
        case ORDINARYEQUIP:
        	// Example: library base 50 with a roll of 110 gives 50*110/100 = 55; a gold roll of
        	// 190 on the same base gives 95.
        	num = (short)MyTools.getRandInt(100, 120);
        	baseEquipEffect = (short)(equipEffect[equipNumberIndex][1] * num/100);
        break;
        case BESTEQUIP:
        	num = (short)MyTools.getRandInt(140, 160);
        	baseEquipEffect = (short)(equipEffect[equipNumberIndex][1] * num/100);
        break;
        case GOLDEQUIP:
        	num = (short)MyTools.getRandInt(180, 200);
        	baseEquipEffect = (short)(equipEffect[equipNumberIndex][1] * num/100);
        	break;
        }
        
    	// The same tier percentage num also scales the special value.
    	switch(equipSpecialField[equipNumberIndex][0])
    	{
    	case addHpMp:
    	{
			// Example: special value 40 at num 150 gives a total of 60; hp is rolled within 0 to
			// 60 and mp takes the rest, so hp + mp always equals the total.
			short TotalHPMP = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
			short hp = (short)MyTools.getRandInt(0, TotalHPMP);
			short mp = (short)(TotalHPMP - hp);
			special_hpMax = hp;
			special_mpMax = mp;
    	}
    	break;
    	case addMp:
    		special_mpMax = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addHp:
    		special_hpMax = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addSpeed:
    		special_speed = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addDodge:
    		special_dodge = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addforce:
    		special_force = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addBodyMove:
    		special_bodyMove = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addPhisicalStrength:
    		special_phisicalStrength = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	case addIntellect:
    		special_intellect = (short)(equipSpecialField[equipNumberIndex][1] * num/100);
    	break;
    	}
    	
    	switch(rank)
    	{
    	case BESTEQUIP:
    	{
    		// Picks one of four stats and gives it equipAddField1 plus a random 1 to 50 percent of
    		// itself. Example: field 10 with 30 gives 10 + 10*30/100 = 13.
    		byte flag = (byte)MyTools.getRandInt(1, 4);
        	switch(flag)
        	{
        	case 1:
        		add_force1 = (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 2:
        		add_bodyMove1 = (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 3:
        		add_phisicalStrength1 = (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 4:
        		add_intellect1 = (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	}
    	}
    	break;
    	case GOLDEQUIP:
    	{
    		byte flag = (byte)MyTools.getRandInt(1, 4);
        	switch(flag)
        	{
        	case 1:
        		// += on a fresh object starts from 0, so this lands in the same range as the tier
        		// 2 branch.
        		add_force1 += (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 2:
        		add_bodyMove1 += (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 3:
        		add_phisicalStrength1 += (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 4:
        		add_intellect1 += (short)(equipAddField1[equipNumberIndex]+multiply(equipAddField1[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	}
        	// A second, independent pick from equipAddField2; it may land on the same stat as the
        	// first, filling both its 1 and 2 fields.
        	byte flag1 = (byte)MyTools.getRandInt(1, 4);
        	switch(flag1)
        	{
        	case 1:
        		add_force2 += (short)(equipAddField2[equipNumberIndex]+multiply(equipAddField2[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 2:
        		add_bodyMove2 += (short)(equipAddField2[equipNumberIndex]+multiply(equipAddField2[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 3:
        		add_phisicalStrength2 += (short)(equipAddField2[equipNumberIndex]+multiply(equipAddField2[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	case 4:
        		add_intellect2 += (short)(equipAddField2[equipNumberIndex]+multiply(equipAddField2[equipNumberIndex],MyTools.getRandInt(1, 50),100));
        	break;
        	}
    	}
    	}
    	
    	// A freshly rolled item starts unforged.
    	level = 0;
    	updateNum = 0;
    }
    
    /**
     * Parses only while equipLib is null, so later calls return at once after a load that filled
     * it. Any exception is printed and swallowed, leaving whatever arrays were built so far.
     */
    public static void readEquipData()
    {
    	try{
    		if(equipLib == null)
    		{
    			String content = Tools.readUTFFile("/bin/equip.bin");
    			// Rows between "equip:" and "end", split by tabs. Columns: 0 number, 1 name, 2
    			// position, 3 effect pair, 4 special pair, 5 and 6 bonus bases, 7 icon bytes, 8
    			// note, 9 buy price, 10 sell price, 11 and 12 requirement pairs.
    			String[][] allEquipData  = Tools.getStrLineArrEx2(content, "equip:", "end", null,"\t");
    			// Each iconPath row is path, width and height separated by "=".
    			String[][] iconstr = Tools.getStrLineArrEx2(content, "iconPath:", "end","=");
    			if(iconstr != null)
    			{
    				if(Config.pansShowType > 1){
    					iconPic = new Image[iconstr.length];
    				}
    				for(int i=0;i<iconstr.length;i++)
    				{
    					//记录图片资源
    					if(Config.pansShowType > 1){
    						iconPic[i] = Pool.getImageFromPool(iconstr[i][0],1);
    					}
						byte ww = Tools.str2byte(iconstr[i][1]);
						byte hh = Tools.str2byte(iconstr[i][2]);
						byte[] wh= {ww,hh};
						// One pair is appended per row, so iconWH lines up with the iconstr order.
						iconWH = Tools.addToByteArr2(iconWH, wh);    					
    				}
    			}
    			equipPro = Tools.getByteLineArrEx(content, "equippro:","end","=");
    			for(int i=0; allEquipData != null && i<allEquipData.length; i++)
    			{
    				// Every table gains one entry per row, so all of them stay aligned by row
    				// index.
    				equipNumbers = Tools.addToShortArr(equipNumbers, Tools.str2short(allEquipData[i][0]));
    				equipLib = Tools.addToStrArr(equipLib, allEquipData[i][1]);
    				equipPosition = Tools.addToByteArr(equipPosition, Tools.str2byte(allEquipData[i][2]));
    				equipEffect = Tools.addToShortArr2(equipEffect, Tools.splitStrToShortArr(allEquipData[i][3],","));
    				equipSpecialField = Tools.addToShortArr2(equipSpecialField, Tools.splitStrToShortArr(allEquipData[i][4],","));
    				equipAddField1 = Tools.addToShortArr(equipAddField1,Tools.str2short(allEquipData[i][5]));
    				equipAddField2 = Tools.addToShortArr(equipAddField2,Tools.str2short(allEquipData[i][6]));
    				equipIcon =  Tools.addToByteArr2(equipIcon , Tools.splitStrToByteArr(allEquipData[i][7],","));
    				equipNote = Tools.addToStrArr(equipNote, allEquipData[i][8]);
    				equipBuyPrice = Tools.addToShortArr(equipBuyPrice, Tools.str2short(allEquipData[i][9]));
    				equipSellPrice = Tools.addToShortArr(equipSellPrice, Tools.str2short(allEquipData[i][10]));
    				
    				useNeed1  = Tools.addToShortArr2(useNeed1, Tools.splitStrToShortArr(allEquipData[i][11],","));
    				useNeed2  = Tools.addToShortArr2(useNeed2, Tools.splitStrToShortArr(allEquipData[i][12],","));
    			}
    		}
    	}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Scans all rows, so with duplicate numbers the last match wins; returns -1 for numbers of 0
     * or less or ones not found.
     */
    public static short getEquipNumberIndex(int equipNumber)
    {
    	// Lazy load, so a lookup works even if no constructor loaded the tables first.
    	if(equipNumbers == null) readEquipData();
   		short index = -1;
    	for(int i=0;equipNumber>0 && equipNumbers != null && i<equipNumbers.length;i++)
    	{
    		if(equipNumbers[i] == equipNumber)
    		{
    			index = (short)i;
    		}
    	}
    	return index;
    }
    
    //判断装备使用条件
    public boolean checkEquipUse(Sprite sprite)
    {
    	boolean canUse = false;
   		short equipNumberIndex = getEquipNumberIndex(number);
    	// Both requirement slots must pass; a slot of type 0 passes automatically.
    	boolean checkResult1 = checkEquipUse(sprite,useNeed1[equipNumberIndex]);
    	boolean checkResult2 = checkEquipUse(sprite,useNeed2[equipNumberIndex]);
    	if(checkResult1 && checkResult2)
    	{
    		canUse = true;
    	}
    	return canUse;
    }
    
    //判断装备使用条件
    public boolean checkEquipUse(Sprite sprite,short[] useNeed)
    {
    	boolean result = false;
		// Type 0 yields true, types 1 to 4 compare the wearer's total, and any other type,
		// negative included, yields false. Example: need {3, 20} fails when
		// getTotalPhisicalStrength returns 18.
		short needType = useNeed[0];
		short needValue = useNeed[1];

		if(needType == 0)
		{
			result = true;
		}else if(needType > 0)
		{
			switch(needType)
			{
			case 1:
				if(sprite.getTotalForce() >= needValue) result = true;
			break;
			case 2:
				if(sprite.getTotalBodyMove() >= needValue) result = true;
			break;
			case 3:
				if(sprite.getTotalPhisicalStrength() >= needValue) result = true;
			break;
			case 4:
				if(sprite.getTotalIntellect() >= needValue) result = true;
			break;
			}
		}
		
		return result;
    }
    
    /**
     * Sum of the special and both bonus values; base, forging and tier are not involved.
     */
    public int getWeaponForce()
    {
    	return special_force+add_force1+add_force2;
    }
    
    public int getWeaponBodyMove()
    {
    	return special_bodyMove+add_bodyMove1+add_bodyMove2;
    }
    
    public int getWeaponPhisicalStrength()
    {
    	return special_phisicalStrength+add_phisicalStrength1+add_phisicalStrength2;
    }
    
    public int getWeaponIntellect()
    {
    	return special_intellect+add_intellect1+add_intellect2;
    }
    
    /**
     * Each force point counts double. Example: effect type 1, base 55, addEquipAtk 6 and force sum
     * 5 give 55+6+10 = 71; a defence item with the same force gives just 10.
     */
    public int getWeaponAttack()
    {
   		short equipNumberIndex = getEquipNumberIndex(number);
    	return ((equipEffect[equipNumberIndex][0] == 1)? baseEquipEffect+addEquipAtk+(special_force+add_force1+add_force2)*2 : (special_force+add_force1+add_force2)*2);
    }
    
    /**
     * Mirrors getWeaponAttack for effect type 2, doubling the body-move sum.
     */
    public int getWeaponDefence()
    {
   		short equipNumberIndex = getEquipNumberIndex(number);
    	return ((equipEffect[equipNumberIndex][0] == 2)? baseEquipEffect+addEquipDef+(special_bodyMove+add_bodyMove1+add_bodyMove2)*2 : (special_bodyMove+add_bodyMove1+add_bodyMove2)*2);
    }
    
    /**
     * Each physical-strength point adds 10. Example: sum 3, special_hpMax 40 and addEquipHPMax 8
     * give 30+40+8 = 78.
     */
    public int getWeaponHpMax()
    {
    	return (special_phisicalStrength+add_phisicalStrength1+add_phisicalStrength2)*10+special_hpMax+addEquipHPMax;
    }
    
    /**
     * Intellect points weigh 8 each here.
     */
    public int getWeaponMpMax()
    {
    	return (special_intellect+add_intellect1+add_intellect2)*8+special_mpMax+addEquipMPMax;
    }
    
    /**
     * stuff needs at least three entries; the last digit of each adds to the quality, and the tens
     * digit of the first picks the forged stat.
     */
    public void update(short[] stuff)
    {
    	StringBuffer bf = new StringBuffer();
    	bf.append("装备锻造成功！|");
        // Example: stuff {12, 5, 3} gives quality 2+5+3 = 10 and type 1; at level 2 defence gains
        // (2+10)/3 = 4.
        byte totalQuality = (byte)(stuff[0]%10 + stuff[1]%10 + stuff[2]%10);
        byte updateType = (byte)(stuff[0]/10);
        switch(updateType)
        {
        case 0:
        {
            // Gains use the level before the increment below, so each forge adds more than the
            // last.
            int addAtk = totalQuality+level;
        	addEquipAtk += addAtk;
        	bf.append("攻击+"+addAtk+"|");
        }
        break;
        case 1:
        {
        	// Integer division, so a small sum can add 0.
        	int addDef = (level+totalQuality)/3;
        	addEquipDef += addDef;
        	bf.append("防御+"+addDef+"|");
        }
        break;
        case 2:
        {
        	int addHpMp = (level+totalQuality)*2;
        	addEquipHPMax += addHpMp;
        	addEquipMPMax += addHpMp;
        	bf.append("生命+"+addHpMp+"|");
        	bf.append("灵力+"+addHpMp+"|");
        }
        break;
        }
    	// Raised even when updateType is outside 0 to 2 and nothing was added; no cap is checked
    	// here.
    	level++;
    	bf.append("装备锻造到+ "+level);
    	// Shows the summary through the scene canvas singleton in a box four text rows high around
    	// mid-screen.
    	SceneCanvas.self.showMeg(bf.toString(), (byte)0, 15,SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE*4+10, 0);
    }
    
    //计算装备锻造的价格
    public int costOfEquipUpdate(short[] stuff)
    {
    	// Mirrors update's gain formulas times 20, so it must be called before update, which
    	// raises level. Example: {12, 5, 3} at level 2 costs 4*20 = 80.
    	int cost = 0;

        byte totalQuality = (byte)(stuff[0]%10 + stuff[1]%10 + stuff[2]%10);
        byte updateType = (byte)(stuff[0]/10);
        switch(updateType)
        {
        case 0:cost = (level+totalQuality)*20;break;
        case 1:cost = ((level+totalQuality)/3)*20;break;
        case 2:cost = (level+totalQuality)*2*20;break;
        }
    	
    	return cost;
    }
    
    /**
     * Plain-text variant joined by full-width commas; the ColorfulText variant below builds the
     * same content as separate coloured entries.
     */
    public String getEquipInfo()
    {
    	StringBuffer info = new StringBuffer();
   		short equipNumberIndex = getEquipNumberIndex(number);
    	switch(rank)
    	{
    	case ORDINARYEQUIP:
    		info.append("[普通]");
    		break;
    	case BESTEQUIP:
    		info.append("[精致]");
    		break;
    	case GOLDEQUIP:
    		info.append("[天赐]");
    		break;
    	}
    	info.append(equipLib[equipNumberIndex]);
    	info.append("+"+level);
    	switch(equipEffect[equipNumberIndex][0])
    	{
    	case 1:
    		info.append("，攻击+"+(baseEquipEffect+addEquipAtk));
    	break;
    	case 2:
    		info.append("，防御+"+(baseEquipEffect+addEquipDef));
    	break;
    	}
    	// Only positive values are listed; zero and negative ones are skipped.
    	if(special_force > 0) info.append("，外功+"+special_force);
    	if(special_bodyMove > 0) info.append("，资质+"+special_bodyMove);
    	if(special_phisicalStrength > 0) info.append("，根骨+"+special_phisicalStrength);
    	if(special_intellect > 0) info.append("，内功+"+special_intellect);
    	if(special_hpMax+addEquipHPMax > 0) info.append("，生命+"+(special_hpMax+addEquipHPMax));
    	if(special_mpMax+addEquipMPMax > 0) info.append("，灵力+"+(special_mpMax+addEquipMPMax));
    	if(special_speed > 0) info.append("，速度+"+special_speed);
    	if(special_dodge > 0) info.append("，躲避+"+special_dodge);
    	
    	// Bonus stats are shown by tier, matching where createEquip sets them.
    	if(rank == BESTEQUIP || rank == GOLDEQUIP)
    	{
    		if(add_force1 > 0) info.append("，外功+"+add_force1);
    		if(add_bodyMove1 > 0) info.append("，资质+"+add_bodyMove1);
    		if(add_phisicalStrength1 > 0) info.append("，根骨+"+add_phisicalStrength1);
    		if(add_intellect1 > 0) info.append("，内功+"+add_intellect1);
    	}
    	if(rank == GOLDEQUIP)
    	{
    		if(add_force2 > 0) info.append("，外功+"+add_force2);
    		if(add_bodyMove2 > 0) info.append("，资质+"+add_bodyMove2);
    		if(add_phisicalStrength2 > 0) info.append("，根骨+"+add_phisicalStrength2);
    		if(add_intellect2 > 0) info.append("，内功+"+add_intellect2);
    	}
    	
    	// Requirement pairs are read by row index, so number must be present in the tables.
    	if(haveCondition)
    	{
    		// Type 0 adds nothing; any positive type adds the heading, and types 1 to 4 also add
    		// the stat and minimum.
    		short need1Type = useNeed1[equipNumberIndex][0];
    		short need1Value = useNeed1[equipNumberIndex][1];
    		if(need1Type > 0)
    		{
    			info.append("，穿上该装备需：");
    	    	switch(need1Type)
    	    	{
    	    	case 1:
    	    		info.append("外功"+need1Value);
    	    	break;
    	    	case 2:
    	    		info.append("资质"+need1Value);
    	    	break;
    	    	case 3:
    	    		info.append("根骨"+need1Value);
    	    	break;
    	    	case 4:
    	    		info.append("内功"+need1Value);
    	    	break;
    	    	}
    		}
    		short need2Type = useNeed2[equipNumberIndex][0];
    		short need2Value = useNeed2[equipNumberIndex][1];
    		if(need2Type > 0)
    		{
    	    	switch(need2Type)
    	    	{
    	    	case 1:
    	    		info.append("，外功"+need2Value);
    	    	break;
    	    	case 2:
    	    		info.append("，资质"+need2Value);
    	    	break;
    	    	case 3:
    	    		info.append("，根骨"+need2Value);
    	    	break;
    	    	case 4:
    	    		info.append("，内功"+need2Value);
    	    	break;
    	    	}
    		}
    	}
    	
    	return info.toString();
    }
    
    //是否可以使用该装备
    public boolean isCanUse(Sprite role)
    {
    	// Without conditions the item is always usable; otherwise both requirement slots decide.
    	boolean canUse = true;
    	if(haveCondition &&!checkEquipUse(role)) canUse = false;
    	return canUse;
    }
    
	/**
	 * Indexed by rank-1 for the title line, so rank must be 1 to 3 when the coloured info is
	 * built.
	 */
	public static final int[] wordsColor = {0x373737,0x0812F0,0xF608C1 };
    /**
     * Passes slipW unchanged to every addText call, each stat becoming its own entry with a colour
     * taken from Artifacts.color.
     */
    public ColorfulText getEquipInfo(int slipW)
    {
    	ColorfulText text = new ColorfulText();
    	StringBuffer info = new StringBuffer();
   		short equipNumberIndex = getEquipNumberIndex(number);
    	switch(rank)
    	{
    	case ORDINARYEQUIP:
    		info.append("[普通]");
    		break;
    	case BESTEQUIP:
    		info.append("[精致]");
    		break;
    	case GOLDEQUIP:
    		info.append("[天赐]");
    		break;
    	}
    	info.append(equipLib[equipNumberIndex]);
    	info.append("+"+level);
    	text.addText(info.toString(), slipW, null, wordsColor[rank-1]);
    	switch(equipEffect[equipNumberIndex][0])
    	{
    	case 1:
    		text.addText("攻击+"+(baseEquipEffect+addEquipAtk), slipW, null, Artifacts.color[1]);
    	break;
    	case 2:
    		text.addText("防御+"+(baseEquipEffect+addEquipDef), slipW, null, Artifacts.color[2]);
    	break;
    	}
    	if(special_force > 0) text.addText("外功+"+special_force, slipW, null, Artifacts.color[3]);
    	if(special_bodyMove > 0) text.addText("资质+"+special_bodyMove, slipW, null, Artifacts.color[4]);
    	if(special_phisicalStrength > 0) text.addText("根骨+"+special_phisicalStrength, slipW, null, Artifacts.color[5]);
    	if(special_intellect > 0) text.addText("内功+"+special_intellect, slipW, null, Artifacts.color[6]);
    	if(special_hpMax+addEquipHPMax > 0) text.addText("生命+"+(special_hpMax+addEquipHPMax), slipW, null, Artifacts.color[7]);
    	if(special_mpMax+addEquipMPMax > 0) text.addText("灵力+"+(special_mpMax+addEquipMPMax), slipW, null, Artifacts.color[8]);
    	if(special_speed > 0) text.addText("速度+"+special_speed, slipW, null, Artifacts.color[9]);
    	if(special_dodge > 0) text.addText("躲避+"+special_dodge, slipW, null, Artifacts.color[10]);
    	
    	if(rank == BESTEQUIP || rank == GOLDEQUIP)
    	{
    		if(add_force1 > 0) text.addText("外功+"+add_force1, slipW, null, Artifacts.color[3]);
    		if(add_bodyMove1 > 0) text.addText("资质+"+add_bodyMove1, slipW, null, Artifacts.color[4]);
    		if(add_phisicalStrength1 > 0) text.addText("根骨+"+add_phisicalStrength1, slipW, null, Artifacts.color[5]);
    		if(add_intellect1 > 0) text.addText("内功+"+add_intellect1, slipW, null, Artifacts.color[6]);
    	}
    	if(rank == GOLDEQUIP)
    	{
    		if(add_force2 > 0) text.addText("外功+"+add_force2, slipW, null, Artifacts.color[3]);
    		if(add_bodyMove2 > 0) text.addText("资质+"+add_bodyMove2, slipW, null, Artifacts.color[4]);
    		if(add_phisicalStrength2 > 0) text.addText("根骨+"+add_phisicalStrength2, slipW, null, Artifacts.color[5]);
    		if(add_intellect2 > 0) text.addText("内功+"+add_intellect2, slipW, null, Artifacts.color[6]);
    	}
    	
    	if(haveCondition)
    	{
    		short need1Type = useNeed1[equipNumberIndex][0];
    		short need1Value = useNeed1[equipNumberIndex][1];
    		if(need1Type > 0)
    		{
    			text.addText("穿上该装备需：", slipW, null, Artifacts.color[11]);
    	    	switch(need1Type)
    	    	{
    	    	case 1:
    	    		text.addText("外功"+need1Value, slipW, null, Artifacts.color[3]);
    	    	break;
    	    	case 2:
    	    		text.addText("资质"+need1Value, slipW, null, Artifacts.color[4]);
    	    	break;
    	    	case 3:
    	    		text.addText("根骨"+need1Value, slipW, null, Artifacts.color[5]);
    	    	break;
    	    	case 4:
    	    		text.addText("内功"+need1Value, slipW, null, Artifacts.color[6]);
    	    	break;
    	    	}
    		}
    		short need2Type = useNeed2[equipNumberIndex][0];
    		short need2Value = useNeed2[equipNumberIndex][1];
    		if(need2Type > 0)
    		{
    	    	switch(need2Type)
    	    	{
    	    	case 1:
    	    		text.addText("外功"+need2Value, slipW, null, Artifacts.color[3]);
    	    	break;
    	    	case 2:
    	    		text.addText("资质"+need2Value, slipW, null, Artifacts.color[4]);
    	    	break;
    	    	case 3:
    	    		text.addText("根骨"+need2Value, slipW, null, Artifacts.color[5]);
    	    	break;
    	    	case 4:
    	    		text.addText("内功"+need2Value, slipW, null, Artifacts.color[6]);
    	    	break;
    	    	}
    		}
    	}
    	
   	 	return text;
	}
    
    /** 乘法处理*/
    public static int multiply(int srcNum, int multiNum, int baseNum){
	    // The product is formed in int before truncating division. Example: 7*33/100 = 2.
	    return srcNum*multiNum / baseNum;
	}
    
    /**
     * Returns 0 when number is not in the tables, otherwise the position column of its row.
     */
    public byte getEquipPos()
    {
    	byte equipPos = 0;
   		short equipNumberIndex = getEquipNumberIndex(number);
   		if(equipNumberIndex >= 0)
   		{
   			equipPos = equipPosition[equipNumberIndex];
   		}
    	return equipPos;
    }
    
}
