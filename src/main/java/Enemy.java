/** 敌人资料 */
public class Enemy {

	/**
	 * Text between the "attack:" and "attackEnd" markers of the enemy file; it is read only while
	 * still null, so one copy is kept for the program's lifetime.
	 */
	static String enemyAttackScript;
	static short[] strong;
	/** 编号 */
	static short[] enemyNumbers;
	static String[] enemyName;
	static String[] enemyBodyPath;
	/**
	 * One row per enemy of enemyDataLen ints taken from columns 3 to 13, read through the ENEMY_*
	 * constants as column indexes.
	 */
	static int[][] enemyBaseData;
	//技能
	static short[][][]enemySkills;
	/**
	 * Left null for any enemy whose column 14 is "-1"; the item, equip and stuff tables below
	 * follow the same rule.
	 */
	static byte[][]enemyJiangHuaDu;
	static short[][]enemyItem,enemyItemRnd;
	static byte[][]enemyItemType;
	static short[][]enemyEquip,enemyEquipRnd;
	static byte[][]enemyEquipType;
	static short[][]enemyStuff,enemyStuffRnd;
	static short[][]addProperty,outRnd;

	/**
	 * Matches the eleven constants ENEMY_HP (0) through ENEMY_UP (10).
	 */
	static byte enemyDataLen = 11;
	//固定 不变
	public static final byte ENEMY_HP=0,ENEMY_HPMAX=1,ENEMY_MP=2,ENEMY_MPMAX=3,ENEMY_ATK=4
					,ENEMY_DEF=5,ENEMY_SPEED=6,ENEMY_EXP=7,ENEMY_MONEY=8;
	static final byte ENEMY_LV=9,ENEMY_UP=10;

	public short attOff_temporary,defOff_temporary;
	int eBaseData[];
	String eBodyPath;
	public short[] eItem;
	public short[] eItemRnd;
	public byte[] eItemType;
	public short[] eEquip;
	public short[] eEquipRnd;
	public byte[] eEquipType;
	public short[] eStuff;
	public short[] eStuffRnd;
	public short[][]eSkills;

	public byte goAround_attOff;
	public byte goAround_defOff;
	public byte goAround_stop_act;

	byte eliteEnemy;	//0是普通敌人 1是精英


	/**
	 * Parses the enemy file once, guarded by enemyName; if no enemy rows are found enemyName stays
	 * null and a later call parses the file again.
	 */
	public static void readEnemyData(){
		if(enemyName ==null){
			String enemyFile= Tools.readUTFFile("/bin/enemy.bin");
			if(enemyAttackScript==null)
				enemyAttackScript=Tools.getSubString(enemyFile, "attack:", "attackEnd");
			// Each row between "enemy:" and "end" is split on tabs: 0 number, 1 name, 2 body path,
			// 3-13 base data, 14 list, 15-17 items, 18-20 equips, 21-22 stuff, optional 23 skills.
			String[][]enemyData = Tools.getStrLineArrEx2(enemyFile,"enemy:","end",null,"\t");
			strong = Tools.getShortArrProperty(enemyFile, "strong");
			addProperty= Tools.getShortLineArrEx2(enemyFile,"add:","end","\t");
			outRnd= Tools.getShortLineArrEx2(enemyFile,"out:","end","\t");
			if(enemyData!=null){
				int len=enemyData.length;
				enemyBaseData = new int[len][];
				enemyJiangHuaDu=new byte[len][];
				enemyItem=new short[len][];enemyItemRnd=new short[len][];enemyItemType=new byte[len][];
				enemyEquip=new short[len][];enemyEquipRnd=new short[len][];enemyEquipType=new byte[len][];
				enemyStuff=new short[len][];enemyStuffRnd=new short[len][];
				enemySkills = new short[len][][];
				for(int i=0;i<enemyData.length;i++){
					// These three arrays grow by one per row, so index i lines up with the per-row
					// tables created above.
					enemyNumbers = Tools.addToShortArr(enemyNumbers, Tools.str2short(enemyData[i][0]));	//编号
					enemyName=Tools.addToStrArr(enemyName, enemyData[i][1]);	//名字
					enemyBodyPath=Tools.addToStrArr(enemyBodyPath, enemyData[i][2]); //模型
					enemyBaseData[i] = new int[enemyDataLen];
					for(int r=0;r<enemyDataLen;r++){
						// For example, r=0 reads HP from column 3 and r=10 reads ENEMY_UP from
						// column 13.
						enemyBaseData[i][r] = Tools.str2int(enemyData[i][r+3]);
					}
					if(!enemyData[i][14].equals("-1"))
						enemyJiangHuaDu[i]=Tools.splitStrToByteArr(enemyData[i][14],",");//降火毒的指定
					// One "-1" in the id column skips its weight and rate-type columns too,
					// leaving all three null.
					if(!enemyData[i][15].equals("-1")){
						enemyItem[i]=Tools.splitStrToShortArr(enemyData[i][15],",");//道具
						enemyItemRnd[i]=Tools.splitStrToShortArr(enemyData[i][16],",");//道具的权重
						enemyItemType[i]=Tools.splitStrToByteArr(enemyData[i][17],",");//道具的掉率类型
					}
					if(!enemyData[i][18].equals("-1")){
						enemyEquip[i]=Tools.splitStrToShortArr(enemyData[i][18],",");//装备
						enemyEquipRnd[i]=Tools.splitStrToShortArr(enemyData[i][19],",");
						enemyEquipType[i]=Tools.splitStrToByteArr(enemyData[i][20],",");
					}
					if(!enemyData[i][21].equals("-1")){
						enemyStuff[i]=Tools.splitStrToShortArr(enemyData[i][21],",");//原料
						enemyStuffRnd[i]=Tools.splitStrToShortArr(enemyData[i][22],",");
					}
					// Rows with only 23 columns leave skills null; otherwise the column is split
					// on "|" into groups, each split on ",".
					if(enemyData[i].length>=24)
						if(!enemyData[i][23].equals("-1")){
							enemySkills[i] = MyTools.splitStrToShortArr2(enemyData[i][23], "|", ",");//技能
						}
				}
			}
		}
	}

	/**根据敌人编号得到其在敌人集合中的索引，找不到返回-1 */
	public static short getEnemyNumberIndex(int num){
		// Linear scan that keeps the last match, so with numbers {5,7,5} and num 5 the result is
		// 2; num <= 0 or unloaded data gives -1.
		short enemyNumberIndex=-1;
		for(int i=0;num>0&&enemyNumbers!=null&&i<enemyNumbers.length;i++){
			if(enemyNumbers[i]==num)
				enemyNumberIndex = (short)i;
		}
		return enemyNumberIndex;
	}


}
