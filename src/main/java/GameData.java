/*
 * Holds the game's global state in static fields, along with the code that fills it from text
 * resources, changes it during play and keeps it in RMS save slots. At startup readGlobalData,
 * readSceneData and readItemData parse the bin files through Tools. Then either readNewGameData
 * builds the default team from the team file, or continueGame restores a slot and rebuilds the
 * team from the restored teamIds and roleDatas. Items, stuff, skills, tasks and events live in
 * arrays that each add or remove call replaces with a resized copy. getBytesFromData and
 * getDataFromBytes must keep exactly the same field order, after the three display strings that
 * save puts in front.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏数据的读取、存档方法及用到的变量:
 * 文件名常量,阶段变量,场景相关变量,人物数据,
 * 物品,装备,武功,任务,粮草及队伍等参数
 * */

public class GameData {
	//********************* 文件名常量 ************************//
	public static final String FILE_TEAM = "/bin/team.bin";//队伍信息公共文件名
	/**
	 * Resource paths for number digits, add/delete marks, arrow, treasure boxes and the confirm
	 * graphic; none of them is read inside this class.
	 */
	public static final String RED_NUMBER = "/gf/red_num.gf";
	public static final String BLUE_NUMBER = "/gf/blue_num.gf";
	public static final String WHITE_NUMBER = "/gf/white_num.gf";
	public static final String ADD_DEL = "/gf/add.gf";
	public static final String RIGHT_ARROW = "/sys/jiantou02.gf";
	public static final String TREASURE_BOX_TYPE1 = "/gf/generalBox.gf";
	public static final String TREASURE_BOX_TYPE2 = "/gf/lockBox.av";
	public static final String OK_AND_RETURN = "/gf/yn.gf";
	
	/**
	 * Stuff type codes, which also index the first dimension of stuff. addStuff, removeStuff and
	 * getStuffCount derive the type as stuffNum / 10, so stuff 7 is type 0, stuff 12 is type 1
	 * (stuff_PIGE) and stuff 25 is type 2.
	 */
	public static final byte stuff_KUANGSHI = 0;
	public static final byte stuff_PIGE = 1;
	public static final byte stuff_YUSHI = 2;
	/** 常量：粮草的类型数量 */
	public static final byte totalNumOfStuffType = 3;
	//********************* 队伍参数信息 ************************//
	/** 变量：队伍的阶段变量，用于控制游戏的进程 */
	public static byte phase = 1;
	/** 变量：角色的换帧间隔 */
	public static byte frameStep = 3;
	/** 变量：队伍行走的间距 */
	public static byte teamSpace = 15;
	/** 变量：队伍人物在跟随坐标中的间距号 */
	public static byte teamArrSpace = 0;
	//***********************************************************//

	/** 读档完成标志 */
	public static boolean afterLoad;
	/** 默认队员Id */
	public static byte[] defaultTeamIds;
	/** 队员Id */
	public static byte[] teamIds;
	/** 主角在队伍中的下标 */
	public static byte firstRoleIndex;
	/**  队伍中的角色 */
	public static Sprite[] teamRoles;
	/**  队伍中的物品 [i][0]=物品编号,[i][1]=物品个数*/
	public static short[][] teamItems;
	/**  粮草: 下标1： 0=矿石,1=皮革,2=羽石*/
	public static short[][][] stuff;
	/**  银两 */
	public static int money;
	/**  装备数量上限 */
	static short equipBoxSum = 80;
	/** 背包物品数量上限 */
	static short itemBoxSum = 100;
	/**  需改名的角色 */
	public static String[][] changeName;
	/** 角色存档数据*/
	public static RoleData[] roleDatas;
	/**  袭击数组,保存的是袭击主角的敌人ID  */
	public static short[] enemyUpId;
	/** 获得的任务ID */
	public static short[] taskByteArr;
	/** 默认场景*/
	public static short[] defaultScene;
	/** 默认进入事件*/
	public static byte defaultAutoEvent;
	/** 自动事件编号*/
	public static byte autoEventNo;
	/** 默认章节*/
	public static byte defaultChapter;
	/** 打败的Boss角色Id */
	public static short[] killedBossRoleId;
	/** 打开的宝箱ID */
	public static short[] openedBox;
	/** 移走的石头ID */
	public static short[] removedRock;
	/** 打开的开关ID */
	public static short[] openedSwitch;
	/** 打开的门ID */
	public static short[] openedDoor;
	/** 已完成的事件ID */
	public static int[] finishedEvent;
	/**  背包中的装备(按装备位置分类) */
	public static Equip[][] realEquipInBag;
	/** 宝物 */
	static Artifacts[] artifacts;
	/** 战场音乐*/
	public static String BATTLE_MUSIC;
	/** 战胜音乐*/
	public static String BATTLE_WIN;
	/** 失败音乐*/
	public static String BATTLE_LOSE;
	/** 游戏音乐*/
	static String gameMusic;
	/** 场景音乐*/
	static String[] allSceneMusic;
	/** 战斗地图*/
	static String[][] allBattleMap;
	/** 场景数据*/
	static String[][] allSceneData;
	/** 可飞行标志  */
	static byte[] allowFly;
	/** 战场背景编号  */
	static byte[] battleBgNo;
	/** 音乐编号  */
	static byte[] musicNo;
	
	/** 读档重生的场景*/
	public static short liveBackScene;
	/** 读档重生的位置 */
	public static byte liveBackPos;
	
	/** 动画存档名*/
	public static String movsave = "AoJian_Movie";
	
	/**
	  存档显示信息[i][0]=存档时间,[i][1]=人物名称,[i][2]=等级,
	  null:没有保存记录
	 */ 
	static String[][] rmsInfo;
	/** 存档文件名 */
	public static String[] rmsStoreNames;
	/** 存档信息显示时的水平偏移量 */
	static short rmsXOffset;
	/** 存档信息显示延时 */
	static short rmsnoteDelay = 10;
	//--------------------------------------------------------------------//
	//************游戏数据******************
	/** 物品默认动画脚本 */
	public static String itemScript;
	/** 消耗道具库 */
	public static String[] itemLib;
	/** 消耗道具图标 */
	public static byte[][] itemIcon;
	/** 道具类型 */
	public static byte[] itemType;
	/** 是否消耗性物品 */
	public static byte[] itemRunOut;
	/** 使用效果 */
	public static short[][] useType;
	/** 目标 */
	public static byte[] itemTarget;
	/** 能否在战斗中使用 */
	public static byte[] battleItem;
	/** 使用范围 */
	public static byte[] itemRange;
	/** 买入价格 */
	public static short[] itemBuyPrice;
	/** 卖出价格 */
	public static short[] itemSellPrice;
	/** 说明 */
	public static String[] itemNote;
	/** 消耗道具Id */
	public static short[] itemNumbers;
	
	/** 粮草库 */
	public static String[] stuffLib;
	/** 说明 */
	public static String[] stuffNote;
	/** 出售价格 */
	public static short[] stuffSellPrice;
	/** 粮草图标 */
	public static byte[][] stuffIcon;
	
	/** 场景Id */
	static short[] sceneNumbers;
	/** 当前场景号 */
	public static byte sceneNum;
	/** 场景名称 */
	static String[] sceneName;
	/** 场景背景颜色  */
	static int[] sceneBgCor;
	/** 场景文件路径,图片存放路径 */
	static String[] sceneFilepath;
	/** 场景建筑  */
	static String[] sceneBuilding;
	
	/** 人物名称 */
	public static String[] roleNames;
	/** 变色表变色图片名 */
	static String[] colorTablePicName;
	/** 变色表 */
	static int[][][] colorTable;
	/** 场景变色图片名 */
	static String[][] sceneChangeColorPicName;
	/** 变色类型 */
	static byte[][] changeType;
	/** 要查找的颜色 [i][][] i=各个场景[][][]：[j]个要查找的颜色[][]:[x]个分量[]:单个或多个范围  */
	static byte[][][] findColor;
	/** 变色后的颜色[i][][] i=各个场景[][][]：[j]个目标颜色[][]:[x]个分量[]:单个或多个范围  */
	static byte[][][] toColor;
	/** 混合颜色的RGB色 */
	static String[][] blendColor;
	
	/** 人物头像名称数组*/
	public static String[] roleFaces;
	/** 人物外观名称数组*/
	public static String[] roleBodys;
	/** 飞行图片(外观1)名称*/
	public static String flyBody1;
	/** 飞行图片(外观2)名称*/
	public static String flyBody2;
	/** 角色Id号数组*/
	public static short[] roleNumbers;
	/** 表情数据*/
	public static String[][] emotions;
	/** 提示内容*/
	static String[] tips;

	/**
	 * 初始化整个游戏信息(除事件、地图,NPC信息外)
	 * */
	public static void readNewGameData() {
		// Every exception in this body is only printed, so a failure part way through keeps
		// whatever was assigned so far and leaves later fields at their old values. The equip,
		// skill and item tables are read before any role is built, because role loading creates
		// Equip objects checked against Equip.getEquipNumberIndex.
		try {
			//初始化游戏数据
			Equip.readEquipData();
			Skill.readSkillData();
			readItemData();
			//********读宝物相关数据
			Artifacts.readInitData();
			// One Artifacts object per entry of Artifacts.names, each built from the number at the
			// same index. When names is null, artifacts keeps its previous value.
			if (Artifacts.names != null) {
				artifacts = new Artifacts[Artifacts.names.length];
				for (int i = 0; i < artifacts.length; i++) {
					artifacts[i] = new Artifacts(Artifacts.numbers[i]);
				}
			}
			//********读默认队伍信息
			if (defaultTeamIds == null) {
				// readSceneData normally sets defaultTeamIds from the defaultTeamIds property.
				// Role 1 alone is only the fallback when that has not run or the property was
				// absent.
				defaultTeamIds = new byte[] { 1 };
			}
			// The leader is whatever role lands at index 0, which is the first id in
			// defaultTeamIds when teamRoles starts out empty.
			firstRoleIndex = 0;
			//读默认队员
			String teamFile = Tools.readUTFFile(FILE_TEAM);
			// teamRoles[i] is read as the role just added. That only holds while teamRoles was
			// empty on entry and the ids are distinct, since addTeamRole skips an id already in
			// the team.
			for (int i = 0; defaultTeamIds != null && i < defaultTeamIds.length; i++) {
				addTeamRole(defaultTeamIds[i], teamFile);
				if (teamRoles[i].battleRole) {
					// A new battle role starts with HP and MP equal to the maxima reported by
					// getTotalHPMax and getTotalMPMax, whatever the baseInfo section held for
					// them.
					teamRoles[i].statusData[Sprite.STATUS_HP] = teamRoles[i].getTotalHPMax();
					teamRoles[i].statusData[Sprite.STATUS_MP] = teamRoles[i].getTotalMPMax();
					//************读"role+id:"的战斗数据*********
					String roleStr = Tools.getSubString(teamFile, "role" + defaultTeamIds[i] + ":", "role" + defaultTeamIds[i] + "end");
					// The role section runs from the marker "role<id>:" to "role<id>end", for
					// example "role1:" to "role1end". A missing section gives null, which
					// getRoleBattleData ignores.
					getRoleBattleData(teamRoles[i], roleStr);
				}
			}
			//设置主角飞行
			teamRoles[firstRoleIndex].canFly = true;
			// A new game always starts at phase 1, even if phase was changed earlier in this
			// session.
			phase = 1;
			//******************默认物品
			teamItems = Tools.getShortLineArrEx2(teamFile, "item:", "end", "=");
			//******************默认粮草
			stuff = new short[totalNumOfStuffType][][];
			
			//******************默认装备
			short[][] equipIndexInBag = Tools.getShortLineArrEx2(teamFile, "bag:", "end", "=");
			// Each "bag:" line is one equipment position, and createRealEquipInBag turns it into
			// Equip objects of rank 1. Without that section the bag gets 8 empty positions, the
			// count that getBytesFromData always writes.
			if (equipIndexInBag != null) {
				realEquipInBag = createRealEquipInBag(equipIndexInBag);
			} else {
				realEquipInBag = new Equip[8][];
			}
			//*******************默认银两
			money = Tools.getIntProperty(teamFile, "money");
		} catch (Exception e) {
			// Errors here are printed and not rethrown, so the caller cannot tell a partial setup
			// from a complete one.
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * 加载继续游戏信息
	 * */
	public static void continueGame(byte loadIndex) {
		// Order matters here: load fills teamIds and roleDatas from the slot. addTeamRole then
		// reaches loadSpriteData, which finds each role's saved statusData, skill and equip
		// through getRoleDataById instead of the file defaults.
		Equip.readEquipData();
		Skill.readSkillData();
		readItemData();
		//********读默认队伍信息
		firstRoleIndex = 0;
		// The result of load is not checked. The loop below only adds roles while teamIds is
		// non-null, and the leader line after it needs teamRoles to exist.
		load(loadIndex);
		String teamFile = Tools.readUTFFile(FILE_TEAM);
		for (int i = 0; teamIds != null && i < teamIds.length; i++) {
			addTeamRole(teamIds[i], teamFile);
			//************读"role+id:"的战斗数据*********
			String roleStr = Tools.getSubString(teamFile, "role" + teamIds[i] + ":", "role" + teamIds[i] + "end");
			// Unlike readNewGameData, every restored role gets its battle faces and attack script
			// read here, not only battle roles. A role without a section is left unchanged.
			getRoleBattleData(teamRoles[i], roleStr);
		}
		//设置主角飞行
		teamRoles[firstRoleIndex].canFly = true;
	}
	
	/**
	 * 读"role+id:"的战斗数据
	 * @param sprite
	 * @param roleStr
	 */
	public static void getRoleBattleData(Sprite sprite, String roleStr) {
		// Each property is read from the role's section text. With a null section nothing is
		// assigned, so the sprite keeps any faces or script it already had.
		if (roleStr != null) {
			sprite.sysface = Tools.getStrProperty(roleStr, "sysFace");
			sprite.battleface = Tools.getStrProperty(roleStr, "battleFace");
			sprite.battleAniPath = Tools.getStrProperty(roleStr, "battleAni");
			sprite.attackStr = Tools.getSubString(roleStr, "attack:", "attackEnd");
			// When there is no "attack:" block, the "attackDefault:" block is used. If both are
			// absent, attackStr ends up null.
			if (sprite.attackStr == null) {
				sprite.attackStr = Tools.getSubString(roleStr, "attackDefault:", "attackDefaultEnd");
			}
		}
	}
	/**
	 * 读全局性文件信息
	 *
	 */
	public static void readGlobalData() {
		//读角色信息文件 角色编号、角色名、外观、头像
		String roleText = Tools.readUTFFile("/bin/r.bin");
		// Each role line is split on tabs into id, name, body file and face. A row with fewer
		// columns leaves the missing entries null; for example "5\tHero\t/r/a.av" has no face.
		String[][] roleData = Tools.getStrLineArrEx2(roleText, "role:", "end", null, "\t");
		if (roleData != null) {
			roleNumbers = new short[roleData.length];
			roleNames = new String[roleData.length];
			roleBodys = new String[roleData.length];
			roleFaces = new String[roleData.length];
			for (int i = 0; i < roleData.length; i++) {
				// A null row leaves id 0 at that index. getRoleNumberIndex never matches it,
				// because it searches only for ids above 0.
				if (roleData[i] != null) {
					roleNumbers[i] = Tools.str2short(roleData[i][0]);
					if (roleData[i].length > 1) {
						roleNames[i] = roleData[i][1];
					}
					if (roleData[i].length > 2) {
						roleBodys[i] = roleData[i][2];
					}
					if (roleData[i].length > 3) {
						roleFaces[i] = roleData[i][3];
					}
				}
			}
		}
		// The two flying bodies are plain properties of the same role file, outside the "role:"
		// block.
		flyBody1 = Tools.getStrProperty(roleText, "flyBody1");
		flyBody2 = Tools.getStrProperty(roleText, "flyBody2");
		//读表情信息文件
		emotions = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/emotion.bin"), "em:", "emEnd", null);
		//读提示信息文件
		tips = Tools.getStrLineArrEx(Tools.readUTFFile("/bin/tips.bin"), "tip:", "end", "=");
	}
	/**
	 * 读场景地图信息文件
	 *
	 */
	public static void readSceneData() {
		// Runs its body only while sceneName is null, so the scene tables are parsed once.
		// clearAllData nulls sceneName and the other appended arrays, so the next call rebuilds
		// them from an empty start.
		if (sceneName == null) {
			String sceneText = Tools.readUTFFile("/bin/s.bin");
			//读配置信息
			//默认选择场景
			defaultScene = Tools.getShortArrProperty(sceneText, "default");
			// Chapter and auto event come from single-value properties. A missing property yields
			// whatever Tools.getByteProperty returns for absent keys.
			defaultChapter = Tools.getByteProperty(sceneText, "defaultChapter");
			defaultAutoEvent = Tools.getByteProperty(sceneText, "defaultAutoEvent");
			//默认队员Id号
			defaultTeamIds = Tools.getByteArrProperty(sceneText, "defaultTeamIds");
			BATTLE_MUSIC = Tools.getStrProperty(sceneText, "inbattle");
			BATTLE_WIN = Tools.getStrProperty(sceneText, "win");
			BATTLE_LOSE = Tools.getStrProperty(sceneText, "lose");
			// Scene music lines are split on tabs. Each scene's musicNo column selects from this
			// table elsewhere.
			allSceneMusic = Tools.getStrLineArrEx(sceneText, "music:", "end", "\t", null);
			allBattleMap = Tools.getStrLineArrEx2(sceneText, "battleMap:", "end", null, "\t");
			//读场景默认显示的变色图片名称
			if (Config.useImgColorTable) {
				// The colour-table picture names are only read when Config.useImgColorTable is on.
				// This gates the later colorTable loading, which runs only when the names are
				// non-null.
				colorTablePicName = Tools.getStrLineArrEx(sceneText, "colorPic:", "end", "\t", null);
			}
			//读档重生的场景
			liveBackScene = Tools.getShortProperty(sceneText, "liveBackScene");
			//读档重生的位置
			liveBackPos = Tools.getByteProperty(sceneText, "liveBackPos");
			//读场景信息
			allSceneData = Tools.getStrLineArrEx2(sceneText, "scene:", "end", null, "\t");
			// Each "scene:" line holds tab-separated columns: id, name, background colour, file
			// path, building, fly flag, battle background, music, then five optional colour-change
			// columns.
			if (allSceneData != null) {
				int len = allSceneData.length;
				sceneBuilding = new String[len];
				// The colour-change arrays get one slot per scene up front and are filled by
				// index, whereas the basic scene arrays below grow one entry at a time.
				if (Config.useImgColorTable) {
				    sceneChangeColorPicName = new String[len][];
					changeType = new byte[len][];
					findColor = new byte[len][][];
					toColor = new byte[len][][];
					blendColor = new String[len][];
				}
				for (int i = 0; i < allSceneData.length; i++) {
					// sceneNumbers, sceneName, sceneBgCor, sceneFilepath, allowFly, battleBgNo and
					// musicNo are appended per row. Index i in each of them lines up with row i
					// only because all of them start out null.
					sceneNumbers = Tools.addToShortArr(sceneNumbers, Tools.str2int(allSceneData[i][0]));
					sceneName = Tools.addToStrArr(sceneName, allSceneData[i][1]);
					sceneBgCor = Tools.addToIntArr(sceneBgCor, Tools.str2int(allSceneData[i][2]));
					sceneFilepath = Tools.addToStrArr(sceneFilepath, allSceneData[i][3]);
					// The value "-1" in the building column means no building, and that scene's
					// sceneBuilding entry stays null.
					if (!allSceneData[i][4].equals("-1")) {
						sceneBuilding[i] = allSceneData[i][4];
					}
					// Columns 5 to 7 are required. A row with fewer than 8 columns makes the array
					// access throw, and nothing in this method catches it.
					allowFly = Tools.addToByteArr(allowFly, Tools.str2byte(allSceneData[i][5]));
					battleBgNo = Tools.addToByteArr(battleBgNo, Tools.str2byte(allSceneData[i][6]));
					musicNo = Tools.addToByteArr(musicNo, Tools.str2byte(allSceneData[i][7]));
					if (Config.useImgColorTable) {
						// Columns 8 to 12 are optional. A missing column or the value "-1" leaves
						// that scene's entry null, and several values for several pictures are
						// separated by "|".
						if (allSceneData[i].length > 8 && !allSceneData[i][8].equals("-1")) {//有变色图片的图片名称
							sceneChangeColorPicName[i] = Tools.splitStr(allSceneData[i][8], "|");
						}
						if (allSceneData[i].length > 9 && !allSceneData[i][9].equals("-1")) {//有变色图片的变色类型
							changeType[i] = Tools.splitStrToByteArr(allSceneData[i][9], "|");
						}
						if (allSceneData[i].length > 10 && !allSceneData[i][10].equals("-1")) {//有变色图片的原始颜色
							// Source and target colours need a second split on ",", so each
							// picture gets its own byte array of components.
							findColor[i] = MyTools.splitStrToByteArr2(allSceneData[i][10], "|", ",");
						}
						if (allSceneData[i].length > 11 && !allSceneData[i][11].equals("-1")) {//有变色图片的目标颜色
							toColor[i] = MyTools.splitStrToByteArr2(allSceneData[i][11], "|", ",");
						}
						if (allSceneData[i].length > 12 && !allSceneData[i][12].equals("-1")) {//变色类型为混合色时的混合色
							blendColor[i] = Tools.splitStr(allSceneData[i][12], "|");
						}
					}
				}
			}
			//读变色表信息
			if (colorTablePicName != null) {
				// One colour table per picture name, read from the block between "<name>:" and
				// "end" in colorTable.bin. A name without a block gives a null entry.
				String colorTableText = Tools.readUTFFile("/bin/colorTable.bin");
				colorTable = new int[colorTablePicName.length][][];
				for (int i = 0; i < colorTablePicName.length; i++) {
					colorTable[i] = Tools.getIntLineArrEx2(colorTableText, colorTablePicName[i] + ":", "end", null);
				}
			}
		}
	}
	/**
	 * 添加物品
	 *
	 */
	public static void addItem(int itemNum, int addCount) {
		// When the id is already held, only its count grows. Otherwise a row [id, count] is
		// appended. For example, with {{3,2}}, addItem(7,1) gives {{3,2},{7,1}}, and addItem(3,5)
		// then gives {{3,7},{7,1}}.
		if (teamItems != null) {
			boolean found = false;
			for (int i = 0; teamItems != null && i < teamItems.length; i++) {
				//已有该物品的,直接加数量
				if (teamItems[i][0] == itemNum) {
					teamItems[i][1] += addCount;
					found = true;
					break;
				}
			}
			if (!found) {
				// Array.newInstance with dimensions {n+1, 2} builds a short[n+1][2]. The copy then
				// puts the old row objects into the first n rows, and only the last row is new.
				int[] is = new int[] { teamItems.length + 1, 2 };
				short[][] tmp = (short[][]) Array.newInstance(Short.TYPE, is);
				System.arraycopy(teamItems, 0, tmp, 0, teamItems.length);
				tmp[tmp.length - 1][0] = (short) itemNum;
				tmp[tmp.length - 1][1] = (short)addCount;
				teamItems = tmp;
			}
		} else {
			int[] is = new int[] { 1, 2 };
			teamItems = (short[][]) Array.newInstance(Short.TYPE, is);
			teamItems[0][0] = (short)itemNum;
			teamItems[0][1] = (short)addCount;
		}
	}
	/**
	 * 添加粮草
	 *
	 */
	public static short[][] addStuff(short[][] subStuffArr, int itemNum, int addCount) {
		// Works like addItem but on the array passed in, and returns the possibly new array, which
		// the caller must store back into stuff[type].
		if (subStuffArr != null) {
			boolean found = false;
			for (int i = 0; subStuffArr != null && i < subStuffArr.length; i++) {
				//已有该粮草的,直接加数量
				if (subStuffArr[i][0] == itemNum) {
					subStuffArr[i][1] += addCount;
					found = true;
					break;
				}
			}
			if (!found) {
				int[] is = new int[] { subStuffArr.length + 1, 2 };
				short[][] tmp = (short[][]) Array.newInstance(Short.TYPE, is);
				System.arraycopy(subStuffArr, 0, tmp, 0, subStuffArr.length);
				// The stuff id is narrowed to byte before it is stored, the same width
				// getBytesFromData writes for it.
				tmp[tmp.length - 1][0] = (byte)itemNum;
				tmp[tmp.length - 1][1] = (short)addCount;
				subStuffArr = tmp;
			}
		} else {
			int[] is = new int[] { 1, 2 };
			subStuffArr = (short[][]) Array.newInstance(Short.TYPE, is);
			subStuffArr[0][0] = (byte)itemNum;
			subStuffArr[0][1] = (short)addCount;
		}
		return subStuffArr;
	}
	/**
	 * 添加粮草
	 *
	 */
	public static void addStuff(int stuffNum, int addCount) {
		// The type comes from the tens digit: stuff 0 to 9 goes to type 0, 10 to 19 to type 1, and
		// 20 to 29 to type 2. Any other type matches no case and is ignored. stuff must already be
		// allocated, which readNewGameData does with 3 slots.
		byte stuffType = (byte)(stuffNum / 10);
		switch (stuffType) {
			case stuff_KUANGSHI:
				stuff[stuff_KUANGSHI] = addStuff(stuff[stuff_KUANGSHI], stuffNum, addCount);
				break;
			case stuff_PIGE:
				stuff[stuff_PIGE] = addStuff(stuff[stuff_PIGE], stuffNum, addCount);
				break;
			case stuff_YUSHI:
				stuff[stuff_YUSHI] = addStuff(stuff[stuff_YUSHI], stuffNum, addCount);
				break;
		}
	}
	/**
	 * 添加武功
	 *
	 */
	public static void addSkill(Sprite sprite, int skillNum) {
		// A skill id the sprite already knows is not added a second time. The new Skill is built
		// with the sprite as its owner.
		if (haveSkill(sprite.skill, skillNum) < 0) {
			Skill skill = new Skill(skillNum, sprite);
			sprite.skill = addToSkillArr(sprite.skill, skill);
		}
	}
	/**
	 * 删除武功
	 *
	 */
	public static void removeSkill(Sprite sprite, int skillNum) {
		short removeIndex;
		// removeOneFromSkillArr returns null when the only skill is removed, so sprite.skill can
		// become null here.
		if ((((removeIndex = haveSkill(sprite.skill, skillNum))) >= 0)) {
			sprite.skill = removeOneFromSkillArr(sprite.skill, removeIndex);
		}
	}
	/**
	 * 删除物品
	 * @param itemNum
	 * @param removeCount
	 */
	public static void removeItem(int itemNum, int removeCount) {
		// Counts are taken from matching rows until removeCount is used up. Asking for more than
		// is held empties the rows and drops the rest of the request. For example, {{3,2},{7,1}}
		// with removeItem(3,5) ends as {{7,1}}.
		if (teamItems != null) {
			int i;
			for (i = 0; removeCount > 0 && i < teamItems.length; i++) {
				if (teamItems[i][0] == itemNum) {
					if (teamItems[i][1] >= removeCount) {
						teamItems[i][1] -= removeCount;
						removeCount = 0;
					} else {
						removeCount -= teamItems[i][1];
						teamItems[i][1] = 0;
					}
				}
			}
			// Every row whose count is 0 or less is then dropped. Walking backwards keeps the
			// indices of rows not yet visited unchanged while rows are removed.
			for (i = teamItems.length - 1; i >= 0; i--) {
				if (teamItems[i][1] <= 0) {
					teamItems = Tools.removeOneFromShortArr(teamItems, i);
				}
			}
		}
	}
	/**
	 * 删除物品
	 *
	 */
	public static void removeItem(int itemNum) {
		//每次引用短数组，长度减一
		for (int i = 0; i < teamItems.length; i++) {
			// Drops the first row with this id, whatever its count. teamItems must be non-null,
			// because the loop has no null guard.
			if (teamItems[i][0] == itemNum) {
				teamItems = Tools.removeOneFromShortArr(teamItems, i);
				break;
			}
		}
	}
	/**
	 * 删除粮草
	 * @param stuffNum
	 * @param removeCount
	 */
	public static void removeStuff(int stuffNum, int removeCount) {
		// Same scheme as removeItem(int, int) within one stuff type chosen by stuffNum / 10. A
		// missing stuff table or type does nothing.
		byte type = (byte)(stuffNum / 10);
		if (stuff != null && stuff[type] != null) {
			int i;
			for (i = 0; removeCount > 0 && i < stuff[type].length; i++) {
				if (stuff[type][i][0] == stuffNum) {
					if (stuff[type][i][1] >= removeCount) {
						stuff[type][i][1] -= removeCount;
						removeCount = 0;
					} else {
						removeCount -= stuff[type][i][1];
						stuff[type][i][1] = 0;
					}
				}
			}
			for (i = stuff[type].length - 1; i >= 0; i--) {
				if (stuff[type][i][1] <= 0) {
					stuff[type] = Tools.removeOneFromShortArr(stuff[type], i);
				}
			}
		}
	}
	/**
	 * 删除粮草
	 *
	 */
	public static void removeStuff(int stuffNum) {
		// No null guard here: stuff and stuff[type] must both exist, and only the first row with
		// this id is removed.
		byte type = (byte)(stuffNum / 10);
		//每次引用短数组，长度减一
		for (int i = 0; i < stuff[type].length; i++) {
			if (stuff[type][i][0] == stuffNum) {
				stuff[type] = Tools.removeOneFromShortArr(stuff[type], i);
				break;
			}
		}
	}
	/**
	 * 添加装备到背包(一次仅添加一个）
	 *
	 */
	public static void addEquipToBag(int equipNum, int equipRank) {
		// Equip.equipPosition is 1-based, so an equip of position 1 goes into realEquipInBag[0].
		// An equip number not in the table is ignored, and a missing bag is created with 8
		// positions first.
		Equip.readEquipData();
		short equipNumberIndex = Equip.getEquipNumberIndex(equipNum);
		if (equipNumberIndex >= 0) {
			if (realEquipInBag == null) {
				realEquipInBag = new Equip[8][];
			}
			Equip equip = new Equip(equipNum, equipRank);
			// Each call appends exactly one new Equip with the given rank to the end of that
			// position's array.
			realEquipInBag[Equip.equipPosition[equipNumberIndex] - 1] =
			addToEquipArr(realEquipInBag[Equip.equipPosition[equipNumberIndex] - 1], equip);
		}
	}
	/**
	 * 增加任务
	 * @param task
	 */
	public static void addTask(short task) {
		// task.bin is read and parsed again on every call. The task is only taken when column 0 of
		// some task line equals it.
		String[][] allTaskData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/task.bin"), "task:", "end", null, "\t");
		short taskIndex = -1;
		for (int j = 0; allTaskData != null && j < allTaskData.length; j++) {
			if (task == Tools.str2short(allTaskData[j][0])) {
				taskIndex = (short)j;
				break;
			}
		}
		if ((taskIndex) >= 0) {
			// A task already held is not added a second time, so taskByteArr has no duplicates
			// through this path.
			if (!Tools.intArrContain(taskByteArr, task)) {
				taskByteArr = Tools.addToShortArr(taskByteArr, task);
			}
		}
	}
	/**
	 * 删除任务
	 * @param task
	 */
	public static void removeTask(short task) {
		// Removes the task id from the held list through Tools.removeNumberFromShortArr.
		taskByteArr = Tools.removeNumberFromShortArr(taskByteArr, task);
	}
	/**
	 * 判断角色是否队伍中的.
	 * @param role
	 * @return
	 */
	public static boolean roleInTeam(MyLayer role) {
		// Compares references, so only the very object in teamRoles matches, not another Sprite
		// with the same id.
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (role == teamRoles[i]) {
				return (true);
			}
		}
		return (false);
	}
	//****************************************************************************
	/**
	 * 增加生命值(statusData[Sprite.STATUS_HP])
	 * @param targetRole
	 * @param addAmount
	 */
	public static void addHP(Sprite targetRole, int addAmount) {
		// The artifact bonus is a percentage added with integer maths. For example, 50 points with
		// a 20 percent bonus gives 50 + 1000 / 100 = 60, and HP is then capped at getTotalHPMax.
		short addPercent = Artifacts.getArtifactsToDrinkMedicineAdd(targetRole.id);
		int i = addAmount + addAmount * addPercent / 100;
		targetRole.statusData[Sprite.STATUS_HP] = targetRole.statusData[Sprite.STATUS_HP] + i;
		int max = targetRole.getTotalHPMax();
		if (targetRole.statusData[Sprite.STATUS_HP] > max) {
			targetRole.statusData[Sprite.STATUS_HP] = max;
		}
		// The alert shows the amount before capping, so a role at 90 of 100 HP receiving 60 shows
		// "Hp+60" while only 10 is applied.
		SceneCanvas.self.showAlert("Hp+" + i, true);
	}
	/**
	 * 增加气力(statusData[Sprite.STATUS_MP])
	 * @param targetRole
	 * @param addAmount
	 */
	public static void addMP(Sprite targetRole, int addAmount) {
		// Same bonus and cap as addHP, applied to MP and getTotalMPMax.
		short addPercent = Artifacts.getArtifactsToDrinkMedicineAdd(targetRole.id);
		int i = addAmount + addAmount * addPercent / 100;
		targetRole.statusData[Sprite.STATUS_MP] = targetRole.statusData[Sprite.STATUS_MP] + i;
		int max = targetRole.getTotalMPMax();
		if (targetRole.statusData[Sprite.STATUS_MP] > max) {
			targetRole.statusData[Sprite.STATUS_MP] = max;
		}
		SceneCanvas.self.showAlert("Mp+" + i, true);
	}
	//****************************************************************************
	/**
	 * 加载物品数据
	 *
	 */
	public static void readItemData() {
		// Guarded by itemLib being null, so item.bin is parsed once per run. clearAllData does not
		// reset the item tables.
		if (itemLib == null) {
			//读物品文件,获得物品及粮草数据
			String content = Tools.readUTFFile("/bin/item.bin");
			String[][] allItemData = Tools.getStrLineArrEx2(content, "item:", "end", null, "\t");
			itemScript = Tools.getSubString(content, "itemDefaultAni:", "itemDefaultAniEnd");
			stuffLib = Tools.getStrLineArrEx(content, "stuffName:", "end", "=");
			stuffIcon = Tools.getByteLineArrEx2(content, "stuffIcon:", "end", "=");
			stuffSellPrice = Tools.getShortLineArrEx(content, "stuffSellPrice:", "end", "=");
			stuffNote = Tools.getStrLineArrEx(content, "stuffNote:", "end", "=");
			// Item lines are split on tabs into twelve columns: id, name, icon bytes, type, effect
			// values, target, battle flag, range, consumable flag, buy price, sell price and note.
			// Every parallel array is appended per row, so index i refers to the same item in all
			// of them.
			for (int i = 0; allItemData != null && i < allItemData.length; i++) {
				itemNumbers = Tools.addToShortArr(itemNumbers, Tools.str2short(allItemData[i][0]));
				itemLib = Tools.addToStrArr(itemLib, allItemData[i][1]);
				itemIcon = Tools.addToByteArr2(itemIcon, Tools.splitStrToByteArr(allItemData[i][2], ","));
				itemType = Tools.addToByteArr(itemType, Tools.str2byte(allItemData[i][3]));
				useType = Tools.addToShortArr2(useType, Tools.splitStrToShortArr(allItemData[i][4], ","));
				itemTarget = Tools.addToByteArr(itemTarget, Tools.str2byte(allItemData[i][5]));
				battleItem = Tools.addToByteArr(battleItem, Tools.str2byte(allItemData[i][6]));
				itemRange = Tools.addToByteArr(itemRange, Tools.str2byte(allItemData[i][7]));
				itemRunOut = Tools.addToByteArr(itemRunOut, Tools.str2byte(allItemData[i][8]));
				itemBuyPrice = Tools.addToShortArr(itemBuyPrice, Tools.str2short(allItemData[i][9]));
				itemSellPrice = Tools.addToShortArr(itemSellPrice, Tools.str2short(allItemData[i][10]));
				itemNote = Tools.addToStrArr(itemNote, allItemData[i][11]);
			}
		}
	}
	/**
	 * 获得道具库中相应道具的编号Index
	 *
	 */
	public static short getItemNumberIndex(int itemNumber) {
		//在道具库中寻找物品编号指针
		short index = -1;
		// The loop does not stop at a match, so with a duplicate id the last index wins. An id of
		// 0 or below always gives -1.
		for (int i = 0; itemNumber > 0 && itemNumbers != null && i < itemNumbers.length; i++) {
			if (itemNumbers[i] == itemNumber) {
				index = (short)i;
			}
		}
		return index;
	}
	/**
	 * 判断使用道具是否可以成功
	 * @param targetRole
	 * @param itemNum
	 * @return 不可使用时的提示,可使用时为null
	 */
	public static String isAllowUseItem(Sprite[] targetRole, int itemNum) {
		// Also returns null when the item id is unknown or the team holds none, the same value as
		// the usable case, so callers cannot tell these apart from the result alone.
		String isAllowNote = null;
		readItemData();
		int itemCount = getItemCount(itemNum);
		short itemNumberIndex = getItemNumberIndex(itemNum);
		if (itemNumberIndex >= 0 && itemCount > 0) {
			// Only single-target use (range 1, target 1) is checked here, and only against the
			// first target. statusData[Sprite.STATUS_HP] <= 0 counts as dead. Effect 4 needs a dead target and
			// every other effect a living one.
			if (itemRange[itemNumberIndex] == 1) {
				if (itemTarget[itemNumberIndex] == 1) {
					// Column 0 of an item's useType row is the effect code, and column 1 is its
					// parameter, here the id of the skill to learn.
					int type = useType[itemNumberIndex][0];
					if (type == 5) {//学习武功
						if (targetRole[0].statusData[Sprite.STATUS_HP] <= 0) {
							isAllowNote = "抱歉，死亡者不可用该技能书";
						} else if (haveSkill(targetRole[0].skill, useType[itemNumberIndex][1]) >= 0) {
							isAllowNote = "抱歉，此人物已习得该技能";
						}
					} else if (type == 4) {//复活
						if (targetRole[0].statusData[Sprite.STATUS_HP] > 0) {
							isAllowNote = "抱歉，活人不可用该道具";
						} 
					} else {//非复活
						if (targetRole[0].statusData[Sprite.STATUS_HP] <= 0) {
							isAllowNote = "抱歉，死亡者不可用该道具";
						}
					}
				}
			} else if (itemRange[itemNumberIndex] == 2) {
				if (itemTarget[itemNumberIndex] == 1){
					for (int i = 0; i < targetRole.length; i++) {
						if (targetRole[i].statusData[Sprite.STATUS_HP] <= 0) {//有死亡者
						}
					}
				}
			}
		}
		return isAllowNote;
	}
	/**
	 * 使用道具
	 * @param targetRole
	 * @param itemNum
	 */
	public static void useItem(Sprite[] targetRole, int itemNum) {
		// Uses the same lookup as isAllowUseItem and applies the effect to each target in order.
		// Only after the loop are roleDatas updated and, for consumable items, one unit removed.
		readItemData();
		int itemCount = getItemCount(itemNum);
		short itemNumberIndex = getItemNumberIndex(itemNum);
		if (itemNumberIndex >= 0 && itemCount > 0) {
			short addPercent;
			int i;
			for (int k = 0; (k) < targetRole.length; k++) {//使用效果(1=回血 2=回气 3=回血回气 4=复活 5=学习武功 6=加领悟点 7=加技能点 8=重置属性点 9=重置技能点)
				if (useType[itemNumberIndex][0] == 1) {//回血
					// For effect codes 1 to 3 a dead first target ends the whole use, and a later
					// dead target is skipped. For effect code 4 a living target ends the whole use.
					// Earlier targets keep what they received, and updateRoleData and the item
					// removal are skipped.
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
						if (k == 0) {
							return;
						}
						continue;
					}
					// HP restored is column 1 of the item's useType row, raised by the target's
					// artifact bonus inside addHP.
					addHP(targetRole[k], useType[itemNumberIndex][1]);
				} else if (useType[itemNumberIndex][0] == 2) {//回气
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
						if (k == 0) {
							return;
						}
						continue;
					}
					addMP(targetRole[k], useType[itemNumberIndex][1]);
				} else if (useType[itemNumberIndex][0] == 3) {//回血回气
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
						if (k == 0) {
							return;
						}
						continue;
					}
					// For code 3, column 1 is the HP amount and column 2 the MP amount, both
					// passing through the artifact bonus.
					addHP(targetRole[k], useType[itemNumberIndex][1]);
					addMP(targetRole[k], useType[itemNumberIndex][2]);
				} else if (useType[itemNumberIndex][0] == 4) {//复活
					if (targetRole[k].statusData[Sprite.STATUS_HP] > 0) {
						SceneCanvas.self.showAlert("道具使用无效，活人不可用该道具", true, false, 110);
						return ;
					}
					addPercent = Artifacts.getArtifactsToDrinkMedicineAdd(targetRole[k].id);
					// Revived HP is a percentage of the maximum: the item value plus the artifact
					// bonus. For example, a maximum of 200, a bonus of 10 and a value of 30 give
					// 200 * 40 / 100 = 80. A sum above 100 is capped to the maximum below.
					targetRole[k].statusData[Sprite.STATUS_HP] = targetRole[k].getTotalHPMax() * (addPercent + useType[itemNumberIndex][1]) / 100;
					int max = targetRole[k].getTotalHPMax();
					if (targetRole[k].statusData[Sprite.STATUS_HP] > max) {
						targetRole[k].statusData[Sprite.STATUS_HP] = max;
					}
					SceneCanvas.self.showAlert("人物复活", true);
				} else if (useType[itemNumberIndex][0] == 5) {//学习武功
					// For codes 5 to 9, a dead target ends the whole use without an alert, and
					// nothing is consumed. Code 5 does the same when the skill is already known.
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						return;
					} 
					if (haveSkill(targetRole[k].skill, useType[itemNumberIndex][1]) >= 0) {
						return;
					}
					// When the skill id is not in the Skill tables, no skill is added and no alert
					// shows, yet the loop carries on and the item is still consumed at the end.
					short skillNumberIndex = Skill.getSkillNumberIndex(useType[itemNumberIndex][1]);
					if (skillNumberIndex >= 0) {
						addSkill(targetRole[k], useType[itemNumberIndex][1]);
						SceneCanvas.self.showAlert("习得“" + Skill.skillLib[skillNumberIndex] + "”", true);
					}
				} else if (useType[itemNumberIndex][0] == 6) {//加领悟点   
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						return;
					}
					// Codes 6 and 7 add column 1 straight to the latent or knack points, with no
					// artifact bonus.
					int add = useType[itemNumberIndex][1];
					targetRole[k].statusData[Sprite.STATUS_latent] += add;
					SceneCanvas.self.showAlert("加领悟点" + add, true);
				} else if (useType[itemNumberIndex][0] == 7) {//加技能点
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						return;
					}
					int add = useType[itemNumberIndex][1];
					targetRole[k].statusData[Sprite.STATUS_knack] += add;
					SceneCanvas.self.showAlert("加技能点" + add, true);
				} else if (useType[itemNumberIndex][0] == 8) {//重置属性点,转为领悟点
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						return;
					}
					// All four added attribute values move into latent points and are then zeroed.
					// For example, 3 + 2 + 0 + 1 gives 6 latent points.
					int add = 0;
					add += targetRole[k].statusData[Sprite.STATUS_ADDFORCE];
					add += targetRole[k].statusData[Sprite.STATUS_ADDBODYMOVE];
					add += targetRole[k].statusData[Sprite.STATUS_ADDPHYSICALSTRENGTH];
					add += targetRole[k].statusData[Sprite.STATUS_ADDINTELLECT];
					targetRole[k].statusData[Sprite.STATUS_latent] += add;
					//属性点数归零
					targetRole[k].statusData[Sprite.STATUS_ADDFORCE] = 0;
					targetRole[k].statusData[Sprite.STATUS_ADDBODYMOVE] = 0;
					targetRole[k].statusData[Sprite.STATUS_ADDPHYSICALSTRENGTH] = 0;
					targetRole[k].statusData[Sprite.STATUS_ADDINTELLECT] = 0;
					SceneCanvas.self.showAlert("洗髓成功，获得" + add + "个领悟点", true, false, 110);
				} else if (useType[itemNumberIndex][0] == 9) {//重置技能点
					if (targetRole[k].statusData[Sprite.STATUS_HP] <= 0) {
						return;
					}
					//重置技能点,把武功已用的点数加回技能点
					short totalKnack = 0;
					// A target with no skills gets nothing and no alert, but the item is still
					// consumed after the loop.
					if (targetRole[k].skill != null) {
						byte skillCount = (byte)targetRole[k].skill.length;
						// Each skill returns the points its level cost, from getSkillKnack, to
						// statusData[Sprite.STATUS_knack]. Its level and all per-level bonuses are then reset to 0.
						for (i = 0; i < skillCount; i++) {
							if (targetRole[k].skill[i] != null) {
								// A skill at level 4 returns 1 + 2 + 3 + 4 = 10 points.
								totalKnack += getSkillKnack(targetRole[k].skill[i].level);
								//点数全部归零
								targetRole[k].skill[i].level = 0;
								targetRole[k].skill[i].addSkillDamage = 0;
								targetRole[k].skill[i].add_force = 0;
								targetRole[k].skill[i].add_MPMax = 0;
								targetRole[k].skill[i].add_HPMax = 0;
								targetRole[k].skill[i].add_BodyMove = 0;
								targetRole[k].skill[i].add_Atk_Out = 0;
								targetRole[k].skill[i].add_Atk_In = 0;
							}
						}
						targetRole[k].statusData[Sprite.STATUS_knack] += totalKnack;
						SceneCanvas.self.showAlert("洗髓成功，获得" + (int)totalKnack + "个技能点", true, false, 110);
					}
				}
			}
			// Stores the targets' changed stats, skills and equipment into roleDatas, which is
			// what getBytesFromData saves.
			updateRoleData(targetRole);
			if (itemRunOut[itemNumberIndex] == 1) {
				removeItem(itemNum, 1);
			}
		}
	}
	/**
	 * 获得武功升到某等级所用的技能点
	 * @param skillLevel 武功等级
	 * @return
	 */
	public static int getSkillKnack(int skillLevel) {
		// Sums 1 to skillLevel, that is skillLevel * (skillLevel + 1) / 2. Level 5 gives 15, and
		// level 0 or below gives 0.
		int totalKnack = 0;
		for (int i = 1; i <= skillLevel; i++) {
			totalKnack += i;
		}
		return totalKnack;
	}
	/**
	 * 获得道具数量
	 * @param itemNum
	 * @return
	 */
	public static int getItemCount(int itemNum) {
		// Adds the counts of every row with this id, so duplicate rows are summed. Null rows are
		// skipped, and a missing teamItems gives 0.
		int itemCount = 0;
		for (int i = 0; teamItems != null && i < teamItems.length; i++) {
			if (teamItems[i] != null) {
				if (teamItems[i][0] == itemNum) {
					itemCount += teamItems[i][1];
				}
			}
		}
		return itemCount;
	}
	/**
	 * 获得装备数量
	 * @param equipNum
	 * @return
	 */
	public static int getEquipCount(int equipNum) {
		// Counts Equip objects in every bag position whose number matches. Equipment worn by team
		// roles is not counted.
		int equipCount = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j] != null) {
					if (realEquipInBag[i][j].number == equipNum) {
						equipCount++;
					}
				}
			}
		}
		return equipCount;
	}
	/**
	 * 获得粮草数量
	 * @param stuffNum
	 * @return
	 */
	public static int getStuffCount(int stuffNum) {
		// stuff itself must be non-null, since stuff[type] is read without a guard. A missing type
		// array gives 0.
		int stuffCount = 0;
		byte type = (byte)(stuffNum / 10);
		for (int i = 0; stuff[type] != null && i < stuff[type].length; i++) {
			if (stuff[type][i] != null && stuff[type][i][0] == stuffNum) {
				stuffCount += stuff[type][i][1];
			}
		}
		return stuffCount;
	}
	/**
	 * 获得战斗队伍(队伍前3人中可战斗的角色)
	 *
	 */
	public static Sprite[] getBattleTeam() {
		// Takes only the first three team slots, in order, and keeps those flagged battleRole. For
		// example, [A battle, B not, C battle, D battle] gives [A, C]. It returns null when none
		// qualifies.
		Vector vc = new Vector();
		Sprite[] battleTeamRoles = null;
		int i;
		for (i = 0; i < 3 && i < teamRoles.length; i++) {
			if (teamRoles[i].battleRole) {
				vc.addElement(teamRoles[i]);
			}
		}
		if (vc.size() > 0) {
			battleTeamRoles = new Sprite[vc.size()];
			vc.copyInto(battleTeamRoles);
		}
		return battleTeamRoles;
	}
	/**
	 * 增加完成的事件
	 *
	 */
	public static void addFinishedEvent(int eventId) {
		// Only positive ids are recorded, and each at most once.
		if (eventId > 0) {
			if (!Tools.intArrContain(finishedEvent, eventId)) {
				finishedEvent = Tools.addToIntArr(finishedEvent, eventId);
			} 
		}
	}
	/**
	 * 删除完成的事件
	 *
	 */
	public static void addNoFinishedEvent(int eventId) {
		// Removes a positive eventId from finishedEvent when present, so isFinishedEvent reports
		// false for it again.
		if (eventId > 0) {
			if (Tools.intArrContain(finishedEvent, eventId)) {
				finishedEvent = Tools.removeNumberFromIntArr(finishedEvent, eventId);
			} 
		}
	}
	/**
	 * 事件是否已完成
	 *
	 */
	public static boolean isFinishedEvent(int eventId) {
		// True when eventId appears in finishedEvent, as tested by Tools.intArrContain.
		return (Tools.intArrContain(finishedEvent, eventId));
	}
	/**
	 * 根据Id加载角色
	 * @param id
	 * @return Sprite
	 */
	public static Sprite getSpriteById(int id, String teamFile) {
		// An id missing from the role table gives null. A body file ending in ".av" becomes an
		// Animate, and any other body is loaded as one image from Pool.
		Sprite returnSprite = null;
		short roleNumberIndex = getRoleNumberIndex(id);
		if (roleNumberIndex >= 0) {//在人物库中
			if (roleBodys[roleNumberIndex].toLowerCase().endsWith(".av")) {
				Animate ani = new Animate();
				// The animation's picture folder sits beside its file. For "/role/a.av", dirPath
				// is "/role/" and the pictures come from "/role/pictures".
				String dirPath = roleBodys[roleNumberIndex].substring(0, roleBodys[roleNumberIndex].lastIndexOf('/') + 1);
				ani.readFile(roleBodys[roleNumberIndex], dirPath + "pictures");
				returnSprite = new Sprite(ani);
			} else {
				returnSprite = new Sprite(Pool.getImageFromPool(roleBodys[roleNumberIndex]));
			}
			// New sprites face direction 0 with layerType 1 before their battle data is loaded.
			returnSprite.changeDirect(0);
			returnSprite.id = (short)id;
			returnSprite.name = roleNames[roleNumberIndex];
			//人物半身像
			returnSprite.face = roleFaces[roleNumberIndex];
			returnSprite.layerType = 1;
			loadSpriteData(returnSprite, teamFile);
		}
		return returnSprite;
	}
	/**
	 * 在人物库中寻找角色编号指针
	 *
	 */
	public static short getRoleNumberIndex(int roleNumber) {
		short index = -1;
		for (int i = 0; roleNumber > 0 && roleNumbers != null && i < roleNumbers.length; i++) {
			if (roleNumbers[i] == roleNumber) {
				index = (short)i;
			}
		}
		return index;
	}
	/**
	 * 在场景库中寻找场景编号指针
	 * @param sceneNumber
	 * @return
	 */
	public static short getSceneNumberIndex(int sceneNumber) {
		short index = -1;
		for (int i = 0; sceneNumber > 0 && sceneNumbers != null && i < sceneNumbers.length; i++) {
			if (sceneNumbers[i] == sceneNumber) {
				index = (short)i;
			}
		}
		return index;
	}
	/** 
	 * 加载角色的战斗数据
	 *
	 */
	public static void loadSpriteData(Sprite sprite, String teamFile) {
		// A null teamFile makes this method read the team file itself. The section between
		// "role<id>:" and "role<id>end" decides whether the sprite is a battle role.
		String content = Tools.getSubString(((teamFile == null) ? Tools.readUTFFile(FILE_TEAM) : teamFile), "role" + sprite.id + ":", "role" + sprite.id + "end");
		if (content != null) {
			sprite.battleRole = true;
			//查看是否有存档
			RoleData roleData = getRoleDataById(sprite.id);
			// Saved data wins over file defaults. The sprite gets the very arrays held by the
			// RoleData, so changes to either one show in both.
			if (roleData != null) {
				sprite.statusData = roleData.statusData;
				sprite.skill = roleData.skill;
				sprite.equip = roleData.equip;
				// Role id 1 is spriteType 1, and every other role is spriteType 2.
				if (sprite.id == 1) {
					sprite.spriteType = 1;//主角
				} else {
					sprite.spriteType = 2;//队友
				}
			} else {//无存档,读默认信息(初始数据)
				//读基本属性
				int[] status = Tools.getIntLineArrEx(content, "baseInfo:", "end", "=");
				sprite.statusData = new int[Sprite.statusLen];
				System.arraycopy(status, 0, sprite.statusData, 0, status.length);
				//读武功编号
				int[] mySkill = Tools.getIntLineArr(content, "skill:", "end");
				loadSpriteSkills(sprite, mySkill);

				// The equip and rank lines are matched by position. loadSpriteEquips returns null
				// unless both have the same number of entries.
				short[] myEquip = Tools.getShortLineArrEx(content, "equip:", "end", "=");
				byte[] myEquipRank = Tools.getByteLineArrEx(content, "equipRank:", "end", "=");
				sprite.equip = loadSpriteEquips(myEquip, myEquipRank);
				if (sprite.id == 1) {
					sprite.spriteType = 1;
				} else {
					sprite.spriteType = 2;
				}
			}
			//装备栏固定为8个
			if (sprite.equip == null) {
				sprite.equip = new Equip[8];
			} else if (sprite.equip.length < 8) {
				Equip[] tmp = new Equip[8];
				System.arraycopy(sprite.equip, 0, tmp, 0, sprite.equip.length);
				sprite.equip = null;
				sprite.equip = tmp;
			}
			short roleNumberIndex = getRoleNumberIndex(sprite.id);
			if (roleNumberIndex >= 0) {
				//人物半身像
				sprite.face = roleFaces[roleNumberIndex];
			}
			// Registers or refreshes this role's RoleData entry, so a role loaded once is included
			// in later saves.
			updateRoleData(new Sprite[] { sprite });
		} else {//没有队伍信息的角色
			// Without a team section the sprite gets only its face. statusData stays unset, so
			// addTeamRole calls this method again whenever such a sprite is re-added.
			short roleNumberIndex = getRoleNumberIndex(sprite.id);
			if (roleNumberIndex >= 0) {
				//人物半身像
				sprite.face = roleFaces[roleNumberIndex];
			}
			sprite.battleRole = false;
			sprite.spriteType = 2;
		}
	}
	/**
	 * 根据Id创建角色并加入队伍
	 * 
	 * @param id
	 *            角色编号
	 */
	public static void addTeamRole(int id, String teamFile) {
		// Builds the sprite from the role table and the team file, then adds it. An id missing
		// from the role table passes null on.
		addTeamRole(getSpriteById(id, teamFile), teamFile);
	}
	/**
	 * 将角色加入队伍
	 * 
	 * @param sprite
	 */
	public static void addTeamRole(Sprite sprite, String teamFile) {
		// A role whose id is already in the team is not appended again, but the rest of the method
		// still runs for it.
		boolean isContain = false;
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].id == sprite.id) {
				isContain = true;
				break;
			}
		}
		if (!isContain) {
			if (teamRoles == null) {
				teamRoles = new Sprite[] { sprite };
			} else {
				Sprite[] temp = new Sprite[teamRoles.length + 1];
				System.arraycopy(teamRoles, 0, temp, 0, teamRoles.length);
				teamRoles = temp;
				temp = null;
			}
			teamRoles[teamRoles.length - 1] = sprite;
		}
		// Battle data is loaded only once. A sprite that already has statusData keeps it.
		if (sprite.statusData == null) {
			loadSpriteData(sprite, teamFile);
		}
		//队员停止自动移动,跟随主角
		sprite.stopAutoMove();
		sprite.canMove = false;
		// The leader's trail is created on the first join and refreshed on later ones, before
		// followers are placed on it.
		if (teamRoles[firstRoleIndex].followCoord == null) {
			teamRoles[firstRoleIndex].initFollowCoord();
		} else {
			teamRoles[firstRoleIndex].updateFollowCoord();
		}
		updateTeamPosition();
		//更新队员(id[])
		if (!Tools.intArrContain(teamIds, sprite.id)) {
			teamIds = Tools.addToByteArr(teamIds, sprite.id);
		}
	}
	/**
	 * 删除队伍角色
	 * @param roleId
	 */
	public static void removeTeamRole(int roleId) {
		// The role's current state goes into roleDatas before removal, so a later rejoin finds it
		// through getRoleDataById in loadSpriteData.
		for (int i = 0; i < teamRoles.length; i++) {
			if (teamRoles[i].id == roleId) {
				updateRoleData(new Sprite[] { teamRoles[i] });
				removeTeamRole(teamRoles[i]);
				break;
			}
		}
	}
	/**
	 * 删除队伍角色
	 * @param sprite
	 */
	public static void removeTeamRole(Sprite sprite) {
		//删除当前队伍中角色
		boolean found = false;
		// Entries after the match shift left one place, and the array is then cut by one. For
		// example, removing B from [A,B,C] gives [A,C]. When the match is last, nothing shifts and
		// the cut alone drops it.
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (found) {
				if (i < teamRoles.length - 1) {
					teamRoles[i] = teamRoles[i + 1];
				} else {
					teamRoles[i] = null;
				}
			} else if ((teamRoles[i] == sprite) && (i < (teamRoles.length - 1))) {
				teamRoles[i] = teamRoles[i + 1];
				found = true;
			}
		}
		//每次引用短数组，长度减一
		Sprite[] tmp = new Sprite[teamRoles.length - 1];
		// Copies all but the last slot, whose content was either moved left or is the removed
		// sprite itself.
		System.arraycopy(teamRoles, 0, tmp, 0, teamRoles.length - 1);
		teamRoles = tmp;
		
		// The leader's trail is refreshed for the shorter team, and the removed sprite is turned
		// back to direction 0.
		teamRoles[firstRoleIndex].updateFollowCoord();
		sprite.changeDirect(0);
		//删除队员(id[i])
		for (int i = 0; i < teamIds.length; i++) {
			// Only the first matching id is removed from teamIds, keeping it in step with
			// teamRoles.
			if (teamIds[i] == sprite.id) {
				teamIds = Tools.removeOneFromByteArr(teamIds, i);
				break;
			}
		}
	}
	/**
	 * 更新队员位置
	 *
	 */
	public static void updateTeamPosition() {
		// Followers take trail rows spaced teamArrSpace apart, counting past the leader. With
		// teamArrSpace 5, the first follower uses row 5 and the second row 10. Each row holds x, y
		// and direction.
		int index = 0;
		short[][] coords = teamRoles[firstRoleIndex].followCoord;
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (i != firstRoleIndex) {
				// followCoord must hold at least (followers × teamArrSpace) + 1 rows for these
				// reads.
				teamRoles[i].xPosition = coords[(index + 1) * teamArrSpace][0];
				teamRoles[i].yPosition = coords[(index + 1) * teamArrSpace][1];
				teamRoles[i].changeDirect(coords[(index + 1) * teamArrSpace][2]);//跟随坐标中的方向
				//队员换帧
				if (SceneCanvas.self != null && SceneCanvas.self.threadStep % (frameStep) == 0) {
					teamRoles[i].nextFrame(true); 
				}
				index++;
			}
		}
	}
	/**
	 * 清空所有数据
	 *
	 */
	public static void clearAllData() {
		//死亡boss
		killedBossRoleId = null;
		//打开的宝箱
		openedBox = null;
		//移走的石头
		removedRock = null;
		//事件状态信息
		finishedEvent = null;
		//打开的开关
		openedSwitch = null;
		//打开的门
		openedDoor = null;
		
		//队员(id[])
		teamIds = null;
		//队伍角色
		teamRoles = null;
		//队伍物品
		teamItems = null;
		//银两 
		money = 0;
		
		//角色存档数据
		roleDatas = null;
	
		//粮草
		stuff = null;
		//获得的Task
		taskByteArr = null;
		//袭击数组,保存的是袭击主角的敌人ID
		enemyUpId = null;
		//背包中的装备
		realEquipInBag = null;
		
		//场景数据
		sceneNumbers = null;
		// The scene tables are cleared as well, so readSceneData, guarded by sceneName, parses
		// them again on its next call. The item and role tables, phase and defaultTeamIds are
		// kept.
		sceneName = null;
		sceneBgCor = null;
		sceneFilepath = null;
		sceneBuilding = null;
		allowFly = null;
		battleBgNo = null;
		musicNo = null;
		
		//变色表
		colorTablePicName = null;
		colorTable = null;
		sceneChangeColorPicName = null;
		changeType = null;
		findColor = null;
		toColor = null;
		blendColor = null;
	}
//***************************************************************************//		
	/**
	 * 更新队伍行走间隔
	 * @param speed
	 */
	public static void updateTeamArrSpace(byte speed) {
		// Gives the ceiling of teamSpace / speed, in trail rows. With teamSpace 15, speed 4 gives
		// 3 + 1 = 4 and speed 5 gives 3.
		teamArrSpace =
		(byte)((teamSpace) / speed +
		    (((byte)((teamSpace) % speed) > 0) ? 1 : 0));
	}
	/**
	 * 更新角色存档数据
	 * @param _sp
	 */
	public static void updateRoleData(Sprite[] _sp) {
    // For each sprite, an existing RoleData with the same id is refreshed; otherwise a new one is
    // appended, but only for ids above 0.
    for(int sp=0;_sp!=null && sp<_sp.length;sp++){
		boolean found = false;
		for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
			if (roleDatas[i].id == _sp[sp].id) {
				found = true;
				// HP and MP are capped to their current maxima before being stored, which also
				// changes the live sprite's values.
				if(_sp[sp].statusData[Sprite.STATUS_HP] > _sp[sp].getTotalHPMax()){
					_sp[sp].statusData[Sprite.STATUS_HP] = _sp[sp].getTotalHPMax();
				}
				if(_sp[sp].statusData[Sprite.STATUS_MP] > _sp[sp].getTotalMPMax()){
					_sp[sp].statusData[Sprite.STATUS_MP] = _sp[sp].getTotalMPMax();
				}
				roleDatas[i].statusData = _sp[sp].statusData;
				roleDatas[i].skill = _sp[sp].skill;
				roleDatas[i].equip = _sp[sp].equip;
				break;
			}
		}
		// The stored arrays are the sprite's own, not copies. Position and direction are recorded
		// only when the entry is created; later calls leave them, and getBytesFromData updates the
		// leader's position itself.
		if (!found && _sp[sp].id > 0) {
			if (roleDatas == null) {
				roleDatas = new RoleData[1];
			} else {
				RoleData[] tmp = new RoleData[roleDatas.length + 1];
				System.arraycopy(roleDatas, 0, tmp, 0, roleDatas.length);
				roleDatas = tmp;
				tmp = null;
			}
			roleDatas[roleDatas.length - 1] = new RoleData();
			roleDatas[roleDatas.length - 1].id = _sp[sp].id;
			if(_sp[sp].statusData[Sprite.STATUS_HP] > _sp[sp].getTotalHPMax()){
				_sp[sp].statusData[Sprite.STATUS_HP] = _sp[sp].getTotalHPMax();
			}
			if(_sp[sp].statusData[Sprite.STATUS_MP] > _sp[sp].getTotalMPMax()){
				_sp[sp].statusData[Sprite.STATUS_MP] = _sp[sp].getTotalMPMax();
			}
			roleDatas[roleDatas.length - 1].statusData = _sp[sp].statusData;
			roleDatas[roleDatas.length - 1].skill = _sp[sp].skill;
			roleDatas[roleDatas.length - 1].equip = _sp[sp].equip;
			// The position recorded when the RoleData entry is created.
			roleDatas[roleDatas.length - 1].xPosition = _sp[sp].xPosition;
			roleDatas[roleDatas.length - 1].yPosition = _sp[sp].yPosition;
			roleDatas[roleDatas.length - 1].currentDirect = _sp[sp].currentDirect;
		}
   }
	}

	/**
	 * 根据Id获得角色数据
	 * @param id
	 * @return
	 */
	public static RoleData getRoleDataById(int id) {
		// Returns the first entry with this id, or null when none exists or roleDatas is null.
		for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
			if (roleDatas[i].id == id) {
				return roleDatas[i];
			}
		}
		return null;
	}
	//******************************************************************************************//
	/**
	 * 判断是否有某装备
	 * @param roleId
	 * @param equipNum
	 * @param type 0=背包和队员 1=队员 2=背包
	 * @return
	 */
	public static boolean haveEquip(int roleId, int equipNum, byte type) {
		// Type 2 searches the bag, where roleId plays no part, and type 1 searches only the
		// equipment of the team role with roleId. Type 0 does both, bag first.
		int i;
		//判断背包中装备
		if (type == 2 || type == 0) {
			for (i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
				for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
					if (realEquipInBag[i][j] != null && realEquipInBag[i][j].number == equipNum) {
						return true;
					}
				}
			}
		} 
		//判断队员的装备
		if (type == 1 || type == 0) {
			// Only a role currently in teamRoles is checked, so equipment saved for a role outside
			// the team is not found.
			for (i = 0; teamRoles != null && i < teamRoles.length; i++) {
				if (teamRoles[i] != null) {
					if (teamRoles[i].id == roleId) {
						if (teamRoles[i].equip != null) {
							if (haveEquip(teamRoles[i].equip, equipNum)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * 查找是否拥有某招式，有返回指针
	 * 值，否则为-1
	 * @param sk
	 * @param skillNum
	 * @return
	 */
	public static short haveSkill(Skill[] sk, int skillNum) {
		// Returns the index of the first non-null skill with this id, or -1 for a null array or no
		// match.
		short index;
		for (int i = 0; sk != null && i < sk.length; i++) {
			if (sk[i] != null) {
				if (sk[i].id == skillNum) {
					index = (short)i;
					return index;
				}
			}
		}
		index = -1;
		return index;
	}
	/**
	 * 查找是否拥有某装备
	 * @param eq
	 * @param eqNum
	 * @return
	 */
	public static boolean haveEquip(Equip[] eq, int eqNum) {
		// True on the first non-null Equip whose number matches, and false for a null array.
		boolean found;
		for (int i = 0; eq != null && i < eq.length; i++) {
			if (eq[i] != null) {
				if (eq[i].number == eqNum) {
					found = true;
					return found;
				}
			}
		}
		found = false;
		return found;
	}
	/**
	 * True when some artifact has the given number, is marked isHave and belongs to roleId. A null
	 * artifacts array gives false.
	 */
	public static boolean isFuArtifacts(int roleId, byte artifactsId) {
		boolean isFU = false;
		if (artifacts != null) {
			byte count = (byte)artifacts.length;
			for (int i = 0; i < count; i++) {
				if (artifacts[i] != null) {
					if ((artifacts[i].number == artifactsId) && 
							(artifacts[i].isHave) && 
							(artifacts[i].roleId == roleId)) {
						isFU = true;
					}
				}
			}
			return isFU;
		}
		return isFU;
	}
	/**
	 * 根据Id获得背包中的装备
	 * @param id
	 * @return
	 */
	public static Equip getEquip(int id) {
		// This lookup matches Equip.id, while the counting and haveEquip methods match
		// Equip.number.
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j] != null) {
					if (realEquipInBag[i][j].id == id) {
						return realEquipInBag[i][j];
					}
				}
			}
		}
		return null;
	}
	/**
	 * 获得背包中装备总数
	 * @return
	 */
	public static short getEquipSum() {
		// Adds up the array lengths of all bag positions, so null holes inside a position count as
		// well.
		short sum = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			if (realEquipInBag[i] != null) {
				sum = (short)(realEquipInBag[i].length + sum);
			}
		}
		return sum;
	}
	/**
	 * 获得物品种类数
	 * @return
	 */
	public static short getItemSum() {
		// Counts distinct item rows, not quantities. Two rows holding 5 and 3 give 2.
		short sum = 0;
		if (teamItems != null) {
			sum = (short)(teamItems.length + sum);
		}
		return sum;
	}
	/**
	 * 加载武功信息
	 * @param sprite
	 * @param skillnum
	 */
	public static void loadSpriteSkills(Sprite sprite, int[] skillnum) {
		// A null list leaves sprite.skill as it was. Otherwise the array is replaced by new Skill
		// objects in list order.
		if (skillnum != null) {
			sprite.skill = new Skill[skillnum.length];
			for (int i = 0; i < skillnum.length; i++) {
				sprite.skill[i] = new Skill(skillnum[i], sprite);
			}
		}
	}
	/**
	 * 加载装备信息
	 * @param myEquip
	 * @param myEquipRank
	 * @return
	 */
	public static Equip[] loadSpriteEquips(short[] myEquip, byte[] myEquipRank) {
		// Returns null when there is no equip list or its length differs from the rank list.
		Equip[] returnEquips = null;
		if (myEquip != null) {
			if (myEquip.length == myEquipRank.length) {
				if (myEquip != null) {
					returnEquips = new Equip[myEquip.length];
					for (int i = 0; i < myEquip.length; i++) {
						short equipNumberIndex = Equip.getEquipNumberIndex(myEquip[i]);
						// A number of 0 or below, or one missing from the equip table, leaves a
						// null slot in place. For example, {3,0,9} keeps its second slot empty, so
						// slot positions are preserved.
						if (myEquip[i] > 0 && equipNumberIndex >= 0) {
							returnEquips[i] = new Equip(myEquip[i], myEquipRank[i]);
						}
					}
				}
			}
		}
		return returnEquips;
	}
	/**
	 * 根据Equip数组加载Equip[][]
	 * @param equipIndexInBag
	 */
	public static Equip[][] createRealEquipInBag(short[][] equipIndexInBag) {
		// Builds one Equip array per bag line. An unknown equip number leaves a null entry at its
		// place.
		Equip[][] returnRealEquipInBag = null;
		if (equipIndexInBag != null) {
			byte bagLength = (byte)equipIndexInBag.length;
			returnRealEquipInBag = new Equip[bagLength][];
			for (int i = 0; i < bagLength; i++) {
				if (equipIndexInBag[i] != null) {
					byte equipInBagLength = (byte)equipIndexInBag[i].length;
					returnRealEquipInBag[i] = new Equip[equipInBagLength];
					for (int j = 0; j < equipInBagLength; j++) {
						short equipNumberIndex = Equip.getEquipNumberIndex(equipIndexInBag[i][j]);
						if (equipNumberIndex >= 0) {
							// Bag equipment from the team file always starts at rank 1.
							returnRealEquipInBag[i][j] = new Equip(equipIndexInBag[i][j], 1);
						}
					}
				}
			}
		}
		return returnRealEquipInBag;
	}
	/**
	 * 增加装备一个到Equip数组中
	 * @param EquipArr
	 * @param addEquip
	 * @return
	 */
	public static Equip[] addToEquipArr(Equip[] EquipArr, Equip addEquip) {
		// Always returns a new array one longer, with addEquip last. A null input gives a
		// one-element array.
		Equip[] tmp;
		if (EquipArr == null) {
			tmp = new Equip[] { addEquip };
		} else {
			tmp = new Equip[EquipArr.length + 1];
			System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length);
			tmp[tmp.length - 1] = addEquip;
		}
		return tmp;
	}
	/**
	 * 删除Equip数组中的一个成员
	 * @param EquipArr
	 * @param index
	 * @return
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] EquipArr, int index) {
		// Returns null for a null or one-element array. Otherwise the shift happens inside the
		// caller's array before the copy: [a,b,c] at index 0 leaves the caller holding [b,c,c] and
		// returns [b,c].
		Equip[] tmp = null;
		if (EquipArr == null || EquipArr.length == 1) {
			tmp = null;
		} else {
			// Entries after index move left one place, overwriting the removed one.
			for (int i = index; i < EquipArr.length - 1; i++) {
				EquipArr[i] = EquipArr[i + 1];
			}
			tmp = new Equip[EquipArr.length - 1];
			System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length - 1);
		}
		return tmp;
	}
	/**
	 * 增加Skill数组中的一个成员
	 * @param skillArr
	 * @param addSkill
	 * @return
	 */
	public static Skill[] addToSkillArr(Skill[] skillArr, Skill addSkill) {
		// Same growth as addToEquipArr: a new array with addSkill appended, or a single-element
		// array when skillArr is null.
		Skill[] tmp;
		if (skillArr == null) {
			tmp = new Skill[] { addSkill };
		} else {
			tmp = new Skill[skillArr.length + 1];
			System.arraycopy(skillArr, 0, tmp, 0, skillArr.length);
			tmp[tmp.length - 1] = addSkill;
		}
		return tmp;
	}
	/**
	 * 删除Skill数组中的一个成员
	 * @param SkillArr
	 * @param index
	 * @return
	 */
	public static Skill[] removeOneFromSkillArr(Skill[] SkillArr, int index) {
		// Same removal as removeOneFromEquipArr, including the shift inside the passed array and
		// the null result for a one-element array.
		Skill[] tmp = null;
		if (SkillArr == null || SkillArr.length == 1) {
			tmp = null;
		} else {
			for (int i = index; i < SkillArr.length - 1; i++) {
				SkillArr[i] = SkillArr[i + 1];
			}
			tmp = new Skill[SkillArr.length - 1];
			System.arraycopy(SkillArr, 0, tmp, 0, SkillArr.length - 1);
		}
		return tmp;
	}
/*
 * 存档相关方法
 */
	public static void createRmsNames(int count) {
		// Each slot name is a fixed prefix plus its 1-based number, so count 3 gives names ending
		// in 1, 2 and 3. A count of 0 or below keeps the old names.
		if (count > 0) {
			rmsStoreNames = new String[count];
			for (int i = 0; i < rmsStoreNames.length; i++) {
				rmsStoreNames[i] = "AoJian_Chit" + (i + 1);
			}
		}
	}
	/**
	 * 读存档信息
	 *
	 */
	public static void updateRmsInfo() {
		// Reads each slot's header strings in turn. Empty or unreadable slots become null, and the
		// draw code shows those without details.
		rmsInfo =  new String[rmsStoreNames.length][];
		for (int i = 0; i < rmsStoreNames.length; i++) {
			rmsInfo[i] = getRmsInfo(i);
		}
	}
	/**
	 * 绘制存取确认面板
	 * @param g
	 * @param selectIndex 哪个被选中
	 * @param x
	 * @param topY
	 * @param w
	 */
	public static void drawRmsRecord(Graphics g, int selectIndex, int x, int topY, int w) {
		// Stacks one box per slot, two text rows tall plus 12.
		int y = topY;
		int boxH = ((Tools.FONT_ROW_SPACE) * 2 + 12);
		// Spreads the leftover height evenly between the boxes. For example, a height of 320, topY
		// 20, 3 slots and boxH 40 give (320 - 40 - 120) / 2 = 80. Too little room falls back to a
		// gap of 4.
		int space = (SceneCanvas.self.height - y * 2 - (rmsStoreNames.length * boxH)) / (rmsStoreNames.length - 1);
		if (space <= 0) {
			space = 4;
		}
		for (int i = 0; i < rmsStoreNames.length; i++) {
			// Only the selected box scrolls its text. rmsXOffset and rmsnoteDelay are static, so
			// the scroll position carries from frame to frame.
			if (selectIndex == i) {//选中
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				//文字过长时滚动显示
				if (rmsInfo != null && rmsInfo[i] != null) {
					// The width to fit is the wider of the slot line (label, name, level) and the
					// date line.
					int stringWidth = Tools.myFont.stringWidth("记录" + (i + 1) + " :" + rmsInfo[i][1] + " " + rmsInfo[i][2]);
					int rmsNoteW2 = Tools.myFont.stringWidth(rmsInfo[i][0]);
					if (stringWidth <= rmsNoteW2) {
						stringWidth = rmsNoteW2;
					}
					rmsNoteW2 = 10;
					rmsNoteW2 = w - rmsNoteW2;
					if (stringWidth <= rmsNoteW2) {
						rmsXOffset = 0;
					}
					// When the text overflows, the offset moves left one unit per frame after a
					// 10-frame wait, and pauses again once the right end reaches w - 2. When it
					// fits within w - 10, the scroll waits 10 frames and then jumps back to 0.
					if (rmsXOffset + stringWidth  > w - 10) {
						if (rmsnoteDelay < 10) {
							rmsnoteDelay++;
						} else {
							rmsXOffset--;
							int rmsNoteW = stringWidth + rmsXOffset;
							if (rmsNoteW <= w - 2) {
								rmsnoteDelay = 0;
							}
						}
					} else if (rmsnoteDelay < 10) {
						rmsnoteDelay++;
					} else if (rmsXOffset < 0) {
						rmsXOffset = 0;
						rmsnoteDelay = 0;
					}
				} else {
					rmsXOffset = 0;
				}
				// Selected boxes get the highlight and background 1. Unselected ones use
				// background 3 and no highlight.
				SystemPan.drawSelectedRect(g, x, y, w, boxH);
				SystemPan.drawBG1(g, x, y, w, boxH);
				SystemPan.drawFrame1(g, x, y, w, boxH);
				// Text is clipped 5 units inside each side, so scrolled text is cut at the box
				// margin. The caller's clip is restored afterwards.
				g.setClip((x + 5), y, (w - 10), boxH);
				g.setColor(0x373737);
				g.drawString("记录" + (i + 1) + " :", (rmsXOffset + x + 5), (y + 4), Graphics.TOP|Graphics.LEFT);
				if (rmsInfo != null && rmsInfo[i] != null) {
					g.drawString(rmsInfo[i][1] + " " + rmsInfo[i][2], (rmsXOffset + x + 5 + Tools.myFont.stringWidth("记录" + (i + 1) + " :")), (y + 4), Graphics.TOP|Graphics.LEFT);
					g.drawString(rmsInfo[i][0], (rmsXOffset + x + 5), (y + 4 + boxH / 2), Graphics.TOP|Graphics.LEFT);
				}
				// Restores the clip saved before drawing, so later drawing is not limited to this
				// box.
				g.setClip(clipX, clipY, clipW, clipH);
			} else {//未选中
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				SystemPan.drawBG3(g, x, y, w, boxH);
				SystemPan.drawFrame1(g, x, y, w, boxH);
				g.setClip((x + 5), y, (w - 10), boxH);
				g.setColor(0x373737);
				g.drawString("记录" + (i + 1) + " :", (x + 5), (y + 4), Graphics.TOP|Graphics.LEFT);
				if (rmsInfo != null && rmsInfo[i] != null) {
					g.drawString(rmsInfo[i][1] + " " + rmsInfo[i][2], (x + 5 + Tools.myFont.stringWidth("记录" + (i + 1) + " :")), (y + 4), Graphics.TOP|Graphics.LEFT);
					g.drawString(rmsInfo[i][0], (x + 5), (y + 4 + boxH / 2), Graphics.TOP|Graphics.LEFT);
				}
				g.setClip(clipX, clipY, clipW, clipH);
			}
			y += boxH + space;
		}
	}
	/**
	 * 获得存档信息
	 * @param saveIndex
	 * @return
	 */
	public static String[] getRmsInfo(int saveIndex) {
		// Returns {date, name, level}, read from the three UTF strings save puts at the front of
		// the slot's first record. A missing store gives null without a trace.
		RecordStore rs = null;
		String date;
		String name;
		String lv;
		try {
			byte[] gameData = null;
			// Opening with false never creates a store, so looking at an empty slot leaves nothing
			// behind.
			rs = RecordStore.openRecordStore(rmsStoreNames[saveIndex], false);
			RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
			
			// Only the first record is read. An existing store with no record leaves gameData
			// null, and the resulting exception ends in the last handler with a null result.
			if (enumRec.hasNextElement()) {
				int rId = enumRec.nextRecordId();
				gameData = rs.getRecord(rId);
			}
			ByteArrayInputStream bis =
			new ByteArrayInputStream(gameData);
			DataInputStream dis = new DataInputStream(bis);
			date = dis.readUTF();
			name = dis.readUTF();
			lv = dis.readUTF();
			return new String[] { date, name, lv };
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			//没有存档
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		// Reached on any failure, with the store already closed in finally.
		return null;
	}
	/**
	 * 存
	 * @param saveIndex
	 */
	public static void save(int saveIndex) {
		try {
			// Builds the header shown in the slot list, then the full game payload, and writes
			// both as one record.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added. The fields are not zero-padded, so
			// 09:07:04 is written as 9:7:4.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			String date = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
			// getBytesFromData also moves the leader's position into roleDatas and may change
			// money, so it runs before the header uses the leader.
			byte[] data = getBytesFromData();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// The header order (date, name, level) is the order getRmsInfo reads and
			// getDataFromBytes skips.
			dos.writeUTF(date);
			String name = teamRoles[firstRoleIndex].name;
			dos.writeUTF(name);
			String lv = "LV " + teamRoles[firstRoleIndex].statusData[Sprite.STATUS_LV];
			dos.writeUTF(lv);
			dos.write(data);
			byte[] savedata = bos.toByteArray();
			writeDataToRms(rmsStoreNames[saveIndex], savedata);
			//存档信息["时间","名称","等级"]
			if (rmsInfo == null) {
				// rmsInfo is updated in memory, so the slot list shows the new save without
				// calling updateRmsInfo.
				rmsInfo =  new String[rmsStoreNames.length][];
				rmsInfo[saveIndex] = new String[] { date, name, lv };
			} else {
				rmsInfo[saveIndex] = new String[] { date, name, lv };
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 读
	 * @param saveIndex
	 * @return true:成功 false：失败
	 */
	public static boolean load(int saveIndex) {
		boolean loaded = false;
		try {
			// getDataFromBytes catches its own exceptions, so true only means a record was found
			// and handed to it.
			byte[] gameData = readDataFromRms(rmsStoreNames[saveIndex]);
			if (gameData != null) {
				// Restored values overwrite the current ones field by field, and any field saved
				// as empty keeps what it held.
				getDataFromBytes(gameData);
				loaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return loaded;
	}
	/**
	 * 封装当前存档信息为byte[]以便存储
	 *
	 */
	public static byte[] getBytesFromData() throws IOException {
		// Writes everything in a fixed order that getDataFromBytes reads back in the same order.
		// Each list is a short count followed by its entries, and a null list is written as count
		// 0.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		//当前游戏进度阶段
		dos.writeByte(phase);
		// Four header bytes: phase, scene number, the constant 1 and the music volume. Reading
		// skips the last two.
		dos.writeByte(sceneNum);
		// The constant 1 and the volume after it are only placeholders in the record.
		dos.writeByte(1);
		dos.writeByte(Config.musicVolumn);

		//打败的boss
		int length = 0;
		// Boss, attacker, box, rock, switch, door and task lists all use the layout of a short
		// count and then short ids.
		if (killedBossRoleId != null) {
			length = killedBossRoleId.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < killedBossRoleId.length; i++) {
				dos.writeShort(killedBossRoleId[i]);
			}
		}
		//袭击主角的敌人
		length = 0;
		if (enemyUpId != null) {
			length = enemyUpId.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < enemyUpId.length; i++) {
				dos.writeShort(enemyUpId[i]);
			}
		}
		//打开的宝箱
		length = 0;
		if (openedBox != null) {
			length = openedBox.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				dos.writeShort(openedBox[i]);
			}
		}
		//移走的石头
		length = 0;
		if (removedRock != null) {
			length = removedRock.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				dos.writeShort(removedRock[i]);
			}
		}
		//完成的事件
		length = 0;
		if (finishedEvent != null) {
			length = finishedEvent.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				// Finished events are the only list written as ints, matching the int[] type of
				// finishedEvent.
				dos.writeInt(finishedEvent[i]);
			}
		}
		//打开的开关
		length = 0;
		if (openedSwitch != null) {
			length = openedSwitch.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				dos.writeShort(openedSwitch[i]);
			}
		}
		//打开的门
		length = 0;
		if (openedDoor != null) {
			length = openedDoor.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				dos.writeShort(openedDoor[i]);
			}
		}
		//获得的Task
		length = 0;
		if (taskByteArr != null) {
			length = taskByteArr.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				dos.writeShort(taskByteArr[i]);
			}
		}
		//队员(id[])
		dos.writeByte(teamIds.length);
		// Team ids are a byte count and then the raw bytes, with no null check: teamIds must exist
		// here.
		dos.write(teamIds);
		//队伍中的物品[i][物品编号/物品数量]
		length = 0;
		if (teamItems != null) {
			length = teamItems.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (int i = 0; i < teamItems.length; i++) {
				dos.writeShort(teamItems[i][0]);
				dos.writeShort(teamItems[i][1]);
			}
		}
		//粮草
		length = 0;
		if (stuff != null) {
			length = stuff.length;
		}
		// Stuff is a byte count of types. Each type then has a byte count of rows, and each row is
		// a byte id followed by a short count.
		dos.writeByte(length);
		if (length > 0) {
			for (int i = 0; i < stuff.length; i++) {
				int length1 = 0;
				if (stuff[i] != null) {
					length1 = stuff[i].length;
				}
				dos.writeByte(length1);
				if (length1 > 0) {
					for (int j = 0; j < stuff[i].length; j++) {
						dos.writeByte(stuff[i][j][0]);
						dos.writeShort(stuff[i][j][1]);
					}
				}
			}
		}
		//背包中装备
		for (int i = 0; i < 8; i++) {
			// Exactly 8 bag positions are written, so realEquipInBag must be non-null with at
			// least 8 entries.
			short equipNumber;
			int length1 = 0;
			if (realEquipInBag[i] != null) {
				length1 = realEquipInBag[i].length;
			}
			dos.writeShort(length1);
			if (length1 > 0) {
				for (int j = 0; j < length1; j++) {
					// A null bag entry is written as number 0, with nothing after it.
					dos.writeShort((equipNumber = (realEquipInBag[i][j] != null) ? realEquipInBag[i][j].number : 0));
					// A non-zero entry is followed by three bytes (rank, level, upgrade count),
					// twenty shorts and one boolean.
					if (equipNumber > 0) {
						dos.writeByte(realEquipInBag[i][j].rank);
						dos.writeByte(realEquipInBag[i][j].level);
						dos.writeByte(realEquipInBag[i][j].updateNum);
						
						dos.writeShort(realEquipInBag[i][j].baseEquipEffect);
						dos.writeShort(realEquipInBag[i][j].addEquipAtk);
						dos.writeShort(realEquipInBag[i][j].addEquipDef);
						dos.writeShort(realEquipInBag[i][j].addEquipHPMax);
						dos.writeShort(realEquipInBag[i][j].addEquipMPMax);
						dos.writeShort(realEquipInBag[i][j].special_force);
						    /** 身法 */
						dos.writeShort(realEquipInBag[i][j].special_bodyMove);
						    /** 体力 */
						dos.writeShort(realEquipInBag[i][j].special_phisicalStrength);
						    /** 智力 */
						dos.writeShort(realEquipInBag[i][j].special_intellect);
						    /** 生命附加值 */
						dos.writeShort(realEquipInBag[i][j].special_hpMax);
						    /** 气力附加值 */
						dos.writeShort(realEquipInBag[i][j].special_mpMax);
						    /** 速度附加值 */
						dos.writeShort(realEquipInBag[i][j].special_speed);
						    /** 躲闪附加值 */
						dos.writeShort(realEquipInBag[i][j].special_dodge);
						//**************
						dos.writeShort(realEquipInBag[i][j].add_force1);
						dos.writeShort(realEquipInBag[i][j].add_bodyMove1);
						dos.writeShort(realEquipInBag[i][j].add_phisicalStrength1);
						dos.writeShort(realEquipInBag[i][j].add_intellect1);
						dos.writeShort(realEquipInBag[i][j].add_force2);
						dos.writeShort(realEquipInBag[i][j].add_bodyMove2);
						dos.writeShort(realEquipInBag[i][j].add_phisicalStrength2);
						dos.writeShort(realEquipInBag[i][j].add_intellect2);
						dos.writeBoolean(realEquipInBag[i][j].haveCondition);
					}
				}
			}
		}
		//银两
		if (money < 0) {
			// A negative amount of money is saved as 99999, and the live field is changed to
			// match.
			money = 99999;
		}
		// Money is an int. The role count after it is one byte, so at most 127 roles read back as
		// positive.
		dos.writeInt(money);
		// Each role is written as: byte id, byte status length and int values, then skills, then
		// equipment, then position and direction.
		dos.writeByte(roleDatas != null ? roleDatas.length : 0);
		
		int i1;
		for (i1 = 0; roleDatas != null && i1 < roleDatas.length; i1++) {
			// 角色编号
			dos.writeByte(roleDatas[i1].id);
			// The status length is a byte, so statusData must be non-null and shorter than 128 to
			// read back.
			dos.writeByte(roleDatas[i1].statusData.length);
			// 属性
			for (int i = 0; i < roleDatas[i1].statusData.length; i++) {
				dos.writeInt((roleDatas[i1].statusData[i]));
			}
			//武功
			int length1 = 0;
			if (roleDatas[i1].skill != null) {
				length1 = roleDatas[i1].skill.length;
			}
			// Each skill is four bytes, fourteen shorts and one byte for sRange. An empty skill
			// array is written as count 0.
			dos.writeByte(length1);
			if (length1 > 0) {
				for (int i = 0; i < roleDatas[i1].skill.length; i++) {
					dos.writeByte(roleDatas[i1].skill[i].id);
					dos.writeByte(roleDatas[i1].skill[i].level);
					dos.writeByte(roleDatas[i1].skill[i].levelMax);
					dos.writeByte(roleDatas[i1].skill[i].series);
					dos.writeShort(roleDatas[i1].skill[i].baseSkillDamage);
					dos.writeShort(roleDatas[i1].skill[i].force);
					dos.writeShort(roleDatas[i1].skill[i].mpMax);
					dos.writeShort(roleDatas[i1].skill[i].hpMax);
					//** 身法 */
					dos.writeShort(roleDatas[i1].skill[i].bodyMove);
					    /** 外功 */
					dos.writeShort(roleDatas[i1].skill[i].atk_Out);
					    /** 内功 */
					dos.writeShort(roleDatas[i1].skill[i].atk_In);
					    /** 技能增加的伤害 */
					dos.writeShort(roleDatas[i1].skill[i].addSkillDamage);
					    /** 技能增加的力道 */
					dos.writeShort(roleDatas[i1].skill[i].add_force);
					    /** 技能增加的气力 */
					dos.writeShort(roleDatas[i1].skill[i].add_MPMax);
					    /** 技能增加的生命上限 */
					dos.writeShort(roleDatas[i1].skill[i].add_HPMax);
					    /** 技能增加的身法附加值 */
					dos.writeShort(roleDatas[i1].skill[i].add_BodyMove);
					    /** 技能增加的外攻附加值 */
					dos.writeShort(roleDatas[i1].skill[i].add_Atk_Out);
					    /** 技能增加的内攻附加值 */
					dos.writeShort(roleDatas[i1].skill[i].add_Atk_In);
					dos.writeByte(roleDatas[i1].skill[i].sRange);
				}
			}
			//装备
			int length2 = 0;
			if (roleDatas[i1].equip != null) {
				length2 = roleDatas[i1].equip.length;
			}
			// Worn equipment uses a short count and the same entry layout as the bag, with 0 for
			// an empty slot.
			dos.writeShort(length2);
			if (length2 > 0) {
				for (int i = 0; i < roleDatas[i1].equip.length; i++) {
					short equipNumber;
					if (roleDatas[i1].equip[i] != null) {
						equipNumber = roleDatas[i1].equip[i].number;
					} else {
						equipNumber = 0;
					}
					dos.writeShort(equipNumber);
					if (equipNumber > 0) {
						dos.writeByte(roleDatas[i1].equip[i].rank);
						dos.writeByte(roleDatas[i1].equip[i].level);
						dos.writeByte(roleDatas[i1].equip[i].updateNum);
						
						dos.writeShort(roleDatas[i1].equip[i].baseEquipEffect);
						dos.writeShort(roleDatas[i1].equip[i].addEquipAtk);
						dos.writeShort(roleDatas[i1].equip[i].addEquipDef);
						dos.writeShort(roleDatas[i1].equip[i].addEquipHPMax);
						dos.writeShort(roleDatas[i1].equip[i].addEquipMPMax);
						dos.writeShort(roleDatas[i1].equip[i].special_force);
						    /** 身法 */
						dos.writeShort(roleDatas[i1].equip[i].special_bodyMove);
						    /** 体力 */
						dos.writeShort(roleDatas[i1].equip[i].special_phisicalStrength);
						    /** 智力 */
						dos.writeShort(roleDatas[i1].equip[i].special_intellect);
						    /** 生命附加值 */
						dos.writeShort(roleDatas[i1].equip[i].special_hpMax);
						    /** 气力附加值 */
						dos.writeShort(roleDatas[i1].equip[i].special_mpMax);
						    /** 速度附加值 */
						dos.writeShort(roleDatas[i1].equip[i].special_speed);
						    /** 躲闪附加值 */
						dos.writeShort(roleDatas[i1].equip[i].special_dodge);
						//**************
						dos.writeShort(roleDatas[i1].equip[i].add_force1);
						dos.writeShort(roleDatas[i1].equip[i].add_bodyMove1);
						dos.writeShort(roleDatas[i1].equip[i].add_phisicalStrength1);
						dos.writeShort(roleDatas[i1].equip[i].add_intellect1);
						dos.writeShort(roleDatas[i1].equip[i].add_force2);
						dos.writeShort(roleDatas[i1].equip[i].add_bodyMove2);
						dos.writeShort(roleDatas[i1].equip[i].add_phisicalStrength2);
						dos.writeShort(roleDatas[i1].equip[i].add_intellect2);
						dos.writeBoolean(roleDatas[i1].equip[i].haveCondition);
					}
				}
			}
			//******只更新主角位置，队伍跟随
			if (roleDatas[i1].id == ((int)teamRoles[firstRoleIndex].id)) {
				// Only the leader's entry is refreshed from the live sprite before writing. Other
				// roles keep the position stored when their entry was created.
				roleDatas[i1].xPosition = teamRoles[firstRoleIndex].xPosition;
				roleDatas[i1].yPosition = teamRoles[firstRoleIndex].yPosition;
				roleDatas[i1].currentDirect = teamRoles[firstRoleIndex].currentDirect;
			}
			dos.writeShort(roleDatas[i1].xPosition);
			dos.writeShort(roleDatas[i1].yPosition);
			dos.writeByte(roleDatas[i1].currentDirect);
		}
		
		// The respawn scene and position are saved as they are, after all role data.
		dos.writeShort(liveBackScene);
		dos.writeByte(liveBackPos);
//*****人物姓名更改
		length = 0;
		// Renamed roles are stored as pairs of strings: role id as text, then the new name.
		if (changeName != null) {
			length = changeName.length;
		}
		dos.writeShort(length);
		if (length > 0) {
			for (i1 = 0; i1 < length; i1++) {
				dos.writeUTF(changeName[i1][0]);
				dos.writeUTF(changeName[i1][1]);
			}
		}
		// The Artifacts section is written last, and getDataFromBytes reads it last through
		// Artifacts.load.
		Artifacts.save(dos);
		//转存于byte数组以便写入RMS
		return bos.toByteArray();
	}
	/**
	 * 从byte[]解出存档信息
	 *
	 */
	public static void getDataFromBytes(byte[] data) {
		// Any exception is printed, and the fields read before it keep their new values.
		try {
			ByteArrayInputStream bis =
				new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			//跳过存档显示信息(时间,名称,等级)
			dis.readUTF();
			// The three header strings are read and discarded.
			dis.readUTF();
			dis.readUTF();
			phase = dis.readByte();
			sceneNum = dis.readByte();
			//跳过固定值与音量
			dis.readByte();
			// The constant byte and the saved volume are skipped, so loading never changes
			// Config.musicVolumn.
			dis.readByte();
			int length;
			//打败的boss
			length = dis.readShort();
			// A count of zero leaves the field with whatever it held before. The same holds for
			// every list below.
			if (length > 0) {
				killedBossRoleId = new short[length];
				for (int i = 0; i < length; i++) {
					killedBossRoleId[i] = dis.readShort();
				}
			}
			//袭击主角的敌人
			length = dis.readShort();
			if (length > 0) {
				enemyUpId = new short[length];
				for (int i = 0; i < length; i++) {
					enemyUpId[i] = dis.readShort();
				}
			}
			//打开的宝箱
			length = dis.readShort();
			if (length > 0) {
				openedBox = new short[length];
				for (int i = 0; i < length; i++) {
					openedBox[i] = dis.readShort();
				}
			}
			//移走的石头
			length = dis.readShort();
			if (length > 0) {
				removedRock = new short[length];
				for (int i = 0; i < length; i++) {
					removedRock[i] = dis.readShort();
				}
			}
			//完成的事件
			length = dis.readShort();
			if (length > 0) {
				finishedEvent = new int[length];
				for (int i = 0; i < length; i++) {
					finishedEvent[i] = dis.readInt();
				}
			}
			//打开的开关
			length = dis.readShort();
			if (length > 0) {
				openedSwitch = new short[length];
				for (int i = 0; i < length; i++) {
					openedSwitch[i] = dis.readShort();
				}
			}
			//打开的门
			length = dis.readShort();
			if (length > 0) {
				openedDoor = new short[length];
				for (int i = 0; i < length; i++) {
					openedDoor[i] = dis.readShort();
				}
			}
			//获得的Task
			length = dis.readShort();
			if (length > 0) {
				taskByteArr = new short[length];
				for (int i = 0; i < length; i++) {
					taskByteArr[i] = dis.readShort();
				}
			}
			//队员(id[])
			length = dis.readByte();
			// The team count is read as a signed byte, matching the single byte the writer uses.
			if (length > 0) {
				teamIds = new byte[length];
				for (int i = 0; i < teamIds.length; i++) {
					teamIds[i] = dis.readByte();
				}
			}
			//队伍中的物品
			length = dis.readShort();
			if (length > 0) {
				int[] is = new int[] { length, 2 };
				teamItems = (short[][]) Array.newInstance(Short.TYPE, is);
				for (int i = 0; i < teamItems.length; i++) {
					teamItems[i][0] = dis.readShort();
					teamItems[i][1] = dis.readShort();
				}
			}
			//粮草
			length = dis.readByte();
			// Each stuff row gets a byte id and a short count, the same widths as the writer.
			if (length > 0) {
				stuff = new short[length][][];
				for (int i = 0; i < length; i++) {
					int len = 0;
					len = dis.readByte();
					if (len > 0) {
						int[] is = new int[] { len, 2 };
						stuff[i] = (short[][]) Array.newInstance(Short.TYPE, is);
						for (int cursor = 0; cursor < len; cursor++) {
							stuff[i][cursor][0] = dis.readByte();
							stuff[i][cursor][1] = dis.readShort();
						}
					}
				}
			}
			//背包中装备
			int i;
			// The bag is always rebuilt from scratch with 8 positions, so nothing from before the
			// load survives in it.
			realEquipInBag = new Equip[8][];
			for (i = 0; i < 8; i++) {
				int length1 = dis.readShort();
				short equipNumber, equipNumberIndex;
				if (length1 > 0) {
					realEquipInBag[i] = new Equip[length1];
					for (int j = 0; j < length1; j++) {
						equipNumber = dis.readShort();
						equipNumberIndex = Equip.getEquipNumberIndex(equipNumber);
						// An entry numbered 0 carries no more bytes, as in the writer, and leaves
						// a null slot.
						if (equipNumber > 0 && equipNumberIndex >= 0) {
							realEquipInBag[i][j] = new Equip(equipNumber);
							realEquipInBag[i][j].rank = dis.readByte();
							realEquipInBag[i][j].level = dis.readByte();
							realEquipInBag[i][j].updateNum = dis.readByte();
							realEquipInBag[i][j].baseEquipEffect = dis.readShort();
							realEquipInBag[i][j].addEquipAtk = dis.readShort();
							realEquipInBag[i][j].addEquipDef = dis.readShort();
							realEquipInBag[i][j].addEquipHPMax = dis.readShort();
							realEquipInBag[i][j].addEquipMPMax = dis.readShort();
							realEquipInBag[i][j].special_force = dis.readShort();
							/** 身法 */
							realEquipInBag[i][j].special_bodyMove = dis.readShort();
							/** 体力 */
							realEquipInBag[i][j].special_phisicalStrength = dis.readShort();
							/** 智力 */
							realEquipInBag[i][j].special_intellect = dis.readShort();
							/** 生命附加值 */
							realEquipInBag[i][j].special_hpMax = dis.readShort();
							/** 气力附加值 */
							realEquipInBag[i][j].special_mpMax = dis.readShort();
							/** 速度附加值 */
							realEquipInBag[i][j].special_speed = dis.readShort();
							/** 躲闪附加值 */
							realEquipInBag[i][j].special_dodge = dis.readShort();
							//**************
							realEquipInBag[i][j].add_force1= dis.readShort();
							realEquipInBag[i][j].add_bodyMove1= dis.readShort();
							realEquipInBag[i][j].add_phisicalStrength1 = dis.readShort();
							realEquipInBag[i][j].add_intellect1 = dis.readShort();
							realEquipInBag[i][j].add_force2= dis.readShort();
							realEquipInBag[i][j].add_bodyMove2= dis.readShort();
							realEquipInBag[i][j].add_phisicalStrength2 = dis.readShort();
							realEquipInBag[i][j].add_intellect2 = dis.readShort();
							realEquipInBag[i][j].haveCondition = dis.readBoolean();
						}
					}
				}
			}
			//银两
			money = dis.readInt();
			// A negative amount read back is replaced by 99999, as on saving.
			if(money < 0){
				money = 99999;
			}
			//角色存档数据(属性/武功/装备/位置)
			length = dis.readByte();
			// Each RoleData is recreated from scratch, replacing the whole roleDatas array.
			if (length > 0) {
				roleDatas = new RoleData[length];
				for (i = 0; roleDatas != null && i < roleDatas.length; i++) {
					roleDatas[i] = new RoleData();
					//id
					roleDatas[i].id = dis.readByte();
					//属性
					int len = dis.readByte();
					int j;
					if (len > 0) {
						roleDatas[i].statusData = new int[len];
						for (j = 0; j < len; j++) {
							roleDatas[i].statusData[j] = dis.readInt();
						}
					}
					//武功
					len = dis.readByte();
					if (len > 0) {
						roleDatas[i].skill = new Skill[len];
						byte skillId;
						for (j = 0; j < roleDatas[i].skill.length; j++) {
							skillId = dis.readByte();
							// Restored skills are built from their id alone, without an owning
							// sprite, and then given their saved values.
							roleDatas[i].skill[j] = new Skill(skillId);
							//等级
							roleDatas[i].skill[j].level = dis.readByte();
							//最大等级
							roleDatas[i].skill[j].levelMax = dis.readByte();
							//武功系列
							roleDatas[i].skill[j].series = dis.readByte();
							//技能基础伤害
							roleDatas[i].skill[j].baseSkillDamage = dis.readShort();
							roleDatas[i].skill[j].force= dis.readShort();
							/** 气力 */
							roleDatas[i].skill[j].mpMax = dis.readShort();
							/** 生命上限 */
							roleDatas[i].skill[j].hpMax = dis.readShort();
							//** 身法 */
							roleDatas[i].skill[j].bodyMove= dis.readShort();
							    /** 外攻 */
							roleDatas[i].skill[j].atk_Out = dis.readShort();
							    /** 内攻 */
							roleDatas[i].skill[j].atk_In = dis.readShort();
							    /** 技能增加的伤害 */
							roleDatas[i].skill[j].addSkillDamage = dis.readShort();
							    /** 技能增加的力道 */
							roleDatas[i].skill[j].add_force = dis.readShort();
							    /** 技能增加的气力 */
							roleDatas[i].skill[j].add_MPMax = dis.readShort();
							    /** 技能增加的生命上限 */
							roleDatas[i].skill[j].add_HPMax = dis.readShort();
							    /** 技能增加的身法附加值 */
							roleDatas[i].skill[j].add_BodyMove = dis.readShort();
							    /** 技能增加的外攻附加值 */
							roleDatas[i].skill[j].add_Atk_Out = dis.readShort();
							    /** 技能增加的内攻附加值 */
							roleDatas[i].skill[j].add_Atk_In = dis.readShort();
							roleDatas[i].skill[j].sRange = dis.readByte();
						}
					}
					//装备
					len = dis.readShort();
					// Worn equipment follows the bag layout. A slot numbered 0 reads nothing more
					// and stays null.
					if (len > 0) {
						roleDatas[i].equip = new Equip[len];
						short equipNumber;
						for (int i1 = 0; i1 < roleDatas[i].equip.length; i1++) {
							equipNumber = dis.readShort();
							short equipNumberIndex = Equip.getEquipNumberIndex(equipNumber);
							if (equipNumber > 0 && equipNumberIndex >= 0) {
								roleDatas[i].equip[i1] = new Equip(equipNumber);
								roleDatas[i].equip[i1].rank = dis.readByte();
								roleDatas[i].equip[i1].level = dis.readByte();
								roleDatas[i].equip[i1].updateNum = dis.readByte();
								roleDatas[i].equip[i1].baseEquipEffect = dis.readShort();
								roleDatas[i].equip[i1].addEquipAtk = dis.readShort();
								roleDatas[i].equip[i1].addEquipDef = dis.readShort();
								roleDatas[i].equip[i1].addEquipHPMax = dis.readShort();
								roleDatas[i].equip[i1].addEquipMPMax = dis.readShort();
								roleDatas[i].equip[i1].special_force = dis.readShort();
								/** 身法 */
								roleDatas[i].equip[i1].special_bodyMove = dis.readShort();
								/** 体力 */
								roleDatas[i].equip[i1].special_phisicalStrength = dis.readShort();
								/** 智力 */
								roleDatas[i].equip[i1].special_intellect = dis.readShort();
								/** 生命附加值 */
								roleDatas[i].equip[i1].special_hpMax = dis.readShort();
								/** 气力附加值 */
								roleDatas[i].equip[i1].special_mpMax = dis.readShort();
								/** 速度附加值 */
								roleDatas[i].equip[i1].special_speed = dis.readShort();
								/** 躲闪附加值 */
								roleDatas[i].equip[i1].special_dodge = dis.readShort();
								//**************
								roleDatas[i].equip[i1].add_force1= dis.readShort();
								roleDatas[i].equip[i1].add_bodyMove1= dis.readShort();
								roleDatas[i].equip[i1].add_phisicalStrength1 = dis.readShort();
								roleDatas[i].equip[i1].add_intellect1 = dis.readShort();
								roleDatas[i].equip[i1].add_force2= dis.readShort();
								roleDatas[i].equip[i1].add_bodyMove2= dis.readShort();
								roleDatas[i].equip[i1].add_phisicalStrength2 = dis.readShort();
								roleDatas[i].equip[i1].add_intellect2 = dis.readShort();
								roleDatas[i].equip[i1].haveCondition = dis.readBoolean();
							}
						}
					}
					//位置及方向
					roleDatas[i].xPosition = dis.readShort();
					// Position and direction close each role's block, matching the order the
					// writer uses.
					roleDatas[i].yPosition = dis.readShort();
					roleDatas[i].currentDirect = dis.readByte();
				}
			}
			// The respawn scene and position follow the last role block.
			liveBackScene = dis.readShort();
			liveBackPos = dis.readByte();
//*****人物姓名更改
			short count = dis.readShort();
			// Each rename pair is kept in changeName and also written into roleNames when the role
			// id is known, so sprites created later get the new name.
			if (count > 0) {
				changeName = new String[count][];
				for (int i1 = 0; i1 < count; i1++) {
					changeName[i1] = new String[2];
					changeName[i1][0] = dis.readUTF();
					changeName[i1][1] = dis.readUTF();
					// The role id is stored as text and turned back into a number for the role
					// table lookup.
					short roleId = Tools.str2short(changeName[i1][0]);
					short roleNumberIndex = GameData.getRoleNumberIndex(roleId);
					if (roleNumberIndex >= 0) {
						roleNames[roleNumberIndex] = changeName[i1][1];
					}
				}
			}
			// The Artifacts section comes last, as in getBytesFromData.
			Artifacts.load(dis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when decoding threw part way through.
		afterLoad = true;
	}
	/**
	 * 将Byte数组写入RMS(写入后删除旧记录)
	 *
	 */
	public static void writeDataToRms(String rmsName, byte[] data) {
		// Opens or creates the store, adds the new record, then deletes every record noted before
		// the add.
		RecordStore rs = null;
		int[] oldIds = null;
		try {
			// Passing true creates the store when this slot has never been saved.
			rs = RecordStore.openRecordStore(rmsName, true);
			// The records already in the store are noted here and deleted only after the new
			// record was added, so a failed write leaves the previous save in place.
			RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
			oldIds = new int[enumRec.numRecords()];
			for (int i = 0; i < oldIds.length; i++) {
				oldIds[i] = enumRec.nextRecordId();
			}
			// The enumeration is released once the ids are copied, since the deletes below use
			// only the saved ids.
			enumRec.destroy();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// If the add throws, none of the old records are deleted.
			rs.addRecord(data, 0, data.length);
			// Once the old records are deleted the store holds exactly one record.
			// readDataFromRms and getRmsInfo rely on that, since they read only the first record.
			for (int i = 0; oldIds != null && i < oldIds.length; i++) {
				rs.deleteRecord(oldIds[i]);
			}
			// rs is nulled after a successful close, so the finally block does not close it a
			// second time.
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 从RMS读byte数组
	 *
	 */
	public static byte[] readDataFromRms(String rmsName) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			// Opening with false leaves a missing store missing. That raises
			// RecordStoreNotFoundException, which returns null silently.
			rs = RecordStore.openRecordStore(rmsName, false);
			// Only the first record the enumeration yields is read.
			if (rs != null) {
				RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
				//只读第一条记录
				if (enumRec.hasNextElement()) {
					int rId = enumRec.nextRecordId();
					data = rs.getRecord(rId);
				}
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			//没有存档
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		// null when the slot has no store, no record, or the read failed.
		return data;
	}
}
