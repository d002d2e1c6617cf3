/*
 * Runs an in-game shop panel that sells paid services, either by sending SMS messages or by
 * spending in-game silver, depending on buyType. readData loads the menu rows and their parallel
 * note, success, count and price arrays from a text resource. updateMenu keeps the rows under the
 * current parentId, and updatePan turns them into ScrollPan entries. keyPressed and paint share
 * the state field as a small state machine: menu, confirmation, success, failure, an external
 * prompt and a silver-buying sub-panel. Confirming a purchase calls sendSuccess directly for
 * silver, or starts a Sender thread that counts sent messages per fee point before calling it.
 * Purchased benefits live in static fields that savePayData and loadPayData write and read in one
 * fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SmsPan {
	
	public static final byte STATE_MENU=0;//菜单
	public static final byte STATE_BUYINFO=1;//购买信息
	public static final byte STATE_BUYOK=3;//购买成功
	public static final byte STATE_BUYFAIL=4;//购买失败
	static final byte STATE_BUY_MONEY=5;//购买银两
	static final byte STATE_external=6;//外部提示
	/**
	 * Holds one of the STATE_ constants and picks both the keyPressed branch and what paint draws.
	 */
	public byte state;
	
	short x=10,y=(short)(Tools.FONT_ROW_SPACE+6+2);
	/**
	 * The panel is inset by x (10) on both sides, so on a 240-wide screen it is 220 wide.
	 */
	short width=(short)(SceneCanvas.self.width-x*2);
	/**
	 * Rounds the space left between the title row and the bottom hint down to whole text rows,
	 * then adds 6 for padding. For example, a screen height of 320, a row space of 20 and y 28
	 * give (320-28-20-4)/20 = 13 rows, so 13*20+6 = 266.
	 */
	short height=(short)(((SceneCanvas.self.height-y-Tools.FONT_ROW_SPACE-4)/Tools.FONT_ROW_SPACE)*Tools.FONT_ROW_SPACE+6);
	ColorfulText curBuyInfotext;
	ColorfulText failInfotext;
	ColorfulText externalInfotext;
	ColorfulText curBuyOkInfotext;
	
	ScrollPan menuPan;
	/**
	 * Each row holds, in this order, an id, a parent id, the display text, a type code compared
	 * with smsAllType[n][0], and an item, equipment or material number used for goods.
	 */
	String[][] menu;
	/**
	 * Holds the rows of menu whose parent id equals parentId, in the same order as menu; its
	 * positions match the ScrollPan entries.
	 */
	String[][] currMenu;
	short currMenuIndex;//当前选中菜单索引
	/**
	 * Indexes the full menu, and through it the parallel arrays note, buyOk, buyCount and
	 * buyPrice; paint recomputes it from the selected row's id.
	 */
	int menuIndex;//当前选中菜单在menu中索引
	String note[];
	String buyOk[];
	short buyCount[];
	short buyPrice[];//购买价格
	short parentId;	//父id
	byte type;//信息类型
	
	static short force_use_equip;
	/**
	 * sendSuccess adds ids here only when they are not already present, and savePayData persists
	 * them.
	 */
	public static short[] payedEvent;//支付过的事件，支付成功后不再重复
	short[] eventId;
	
	byte buyType;//购买类型
	final static byte buyBySms=1;
	final static byte buyByMoney=2;
	static  int payedTotal;//已消费总额
	String external;//外部提示
	static boolean isSave;//保存游戏
	
	static String smssave = "AoJian_Sms";
	static final byte DB_BUY_TIMES=0;
	static final byte DB_SMS_BUY_TIMES=1;
	static final byte DB_percent=2;
	static short buyMoneyTimes;
	static byte buyFlyTimes;//飞行
	boolean isFirstBuyFly;
	static final byte buyFlyMaxTimes=2;
	static boolean isBuyLvLimit;
	static boolean addSkillLV;
	static boolean addSellPrice;//出售装备高价
	static short buyGTimes;//天赐装备概率
	static boolean buy_save;//保存游戏
	static boolean buy_openBox;//开启宝箱
	
	boolean smsSending;
	
	/**
	 * Rows are {fee point type, sent count}. Rows are appended on first send and dropped once the
	 * count reaches SmsConfig.sendTimes.
	 */
	static byte[][] feePointSendingTime;//各计费点已发送短信条数 {计费点类型,条数}
	
	static boolean isNoAmerce;
	static boolean dbTraining;
	/**
	 * Index 1 counts purchases and index 2 is the multiplier, which starts at 1 and is capped at 5
	 * by sendSuccess; dbCimelia follows the same layout.
	 */
	static short[] dbExp={0,0,1};
	static short[] dbCimelia={0,0,1};
	/**
	 * Index 0 counts purchases, capped at 2 by getBuyInfotext; index 1 is the extra latent points
	 * added per level up.
	 */
	static byte[] dbLatent=new byte[2];
	static short maxDbExp=5;
	static int lvLimit=25;
	static int scrollBarBackColor=0x360e0e,
				scrollBarFaceColor=0xffeb6c;
	
	//飞行动画
	Animate av;
	final byte maxPlayCount=3;
	/**
	 * Counts down the loops left for the current animation action; when it runs out it is reset to
	 * maxPlayCount and the next action starts.
	 */
	byte playCount=3;
	short avY=(short)(y+42);
	short avH=56;

	/**
	 * Only row 1 is read here, to build the flight description text in getBuyInfotext.
	 */
	static final short[][] flyAddAtkDef = {
			{200,200,100,50,5},
			{400,400,150,100,10}
			};//生命，灵力，攻击,防御,闪避
	/**
	 * 是否购买了
	 * @param type
	 * @return
	 */
	public boolean isBuyed(byte type){
		// Returns true only for capped or one-time purchases that have reached their limit. Any
		// type code not listed here is never reported as bought; updatePan uses the result to
		// colour entries.
		boolean isbuyed=false;
		if(type==smsAllType[3][0]){
			if(dbExp[2]>=5){
				isbuyed=true;
			}
		}else if(type==smsAllType[4][0]){
			if(dbCimelia[2]>=5){
				isbuyed=true;
			}
		}else if(type==smsAllType[5][0]){
			if(dbTraining){
				isbuyed=true;
			}
		}else if(type==smsAllType[6][0]){
			if(isNoAmerce){
				isbuyed=true;
			}
		}else if(type==smsAllType[7][0]){
			if(dbLatent[0]>=2){
				isbuyed=true;
			}
		}else if(type==smsAllType[9][0]){
			if(buyGTimes>=3){
				isbuyed=true;
			}
		}else if(type==smsAllType[11][0]){
			if(addSkillLV){
				isbuyed=true;
			}
		}else if(type==smsAllType[14][0]){
			if(addSellPrice){
				isbuyed=true;
			}
		}else if(type==smsAllType[17][0]){
			if(buyFlyTimes>=buyFlyMaxTimes){
				isbuyed=true;
			}
		}else if(type==smsAllType[18][0]){
			if(isBuyLvLimit){
				isbuyed=true;
			}
		}else if(type==smsAllType[20][0]){
			if(buy_save){
				isbuyed=true;
			}
		}
		return isbuyed;
	}
	
	static byte add_atk_def=1;//增加药品攻击防御倍数
	/**
	 * The first column of each row equals the row's own index, so a type code n is matched as
	 * smsAllType[n][0]. The other two columns are not read in this class.
	 */
	final static byte[][] smsAllType={
		{0,2,2},
		{1,3,3},
		{2,4,4},
		{3,13,13},
		{4,14,14},
		{5,21,17},
		{6,22,17},
		{7,23,17},
		{8,6,6},
		{9,24,17},
		{10,38,3},
		{11,25,17},
		{12,26,17},
		{13,39,17},
		{14,27,17},
		{15,3,3},
		{16,0,0},
		{17,17,17},
		{18,11,11},
		{19,15,15},
		{20,9,9},
		{21,28,17},
		{22,1,1},
		{23,1,1},
		{24,17,17},
	};
	
	/**
	 * 读短信数据
	 * @param idata			短信数据路径
	 */
	public void readData(String idata){
		// buyType must be set before this call, because buyPrice is parsed only for silver
		// purchases. The prize lists are loaded before updateMenu builds the first page.
		String data=Tools.readUTFFile(idata);
		menu=Tools.getStrLineArrEx2(data,"menu:","end","=");
		note=Tools.getStrLineArrEx(data,"note:","end","=");		
		buyOk=Tools.getStrLineArrEx(data,"buyOK:","end","=");
		buyCount=Tools.getShortLineArrEx(data,"buyCount:","end","=");
		if(buyType==buyByMoney){
			buyPrice =Tools.getShortLineArrEx(data,"buyPrice:","end","=");
		}
		//初始化短信收费模块
		initSmsFtModule(data);
		updateMenu();
	}

	/**
	 * 关闭本面板
	 */
	public void close(){
		// Dropping the game's reference is what removes the panel; the game then continues in
		// state 5.
		SceneCanvas.self.game.smsPan=null;
		SceneCanvas.self.game.gameState=5;
	}
	
	/**
	 * 更新界面
	 */
	public void updateMenu(){
		Vector vc=new Vector(1,1);
		// A null menu yields an empty vector, and currMenu is then left unchanged.
		for(int i=0;menu!=null && i<menu.length;i++){
			if(Tools.str2short(menu[i][1])==parentId){
				vc.addElement(menu[i]);
			}
		}
		if(vc.size()>0){
			currMenu=new String[vc.size()][];
			vc.copyInto(currMenu);
		}		
		updatePan();		
	}
	
	
	private void updatePan(){		
		// The list counts as goods if any row of the current level carries type 1, 2 or 15. The
		// first such row found decides how the icons are looked up.
		byte type=0;
		if(currMenu!=null){
			for(int i=0;i<currMenu.length;i++){
				if(currMenu[i].length<4)continue;
				if(Tools.str2byte(currMenu[i][3])==smsAllType[1][0]){
					type=smsAllType[1][0];
					break;
				}else if(Tools.str2byte(currMenu[i][3])==smsAllType[2][0]){
					type=smsAllType[2][0];
					break;
				}else if(Tools.str2byte(currMenu[i][3])==smsAllType[15][0]){
					type=smsAllType[15][0];
					break;
				}
			}
		}
		
		if(menuPan==null){
			menuPan=new ScrollPan();
		}else{
			// Reuses the existing ScrollPan so it keeps its settings, and only drops the old
			// entries.
			menuPan.clearItem();
		}
		
		if(type==smsAllType[1][0] || type==smsAllType[2][0] || type==smsAllType[15][0]){//道具、装备、材料
			GameData.readItemData();	
			if(Config.pansShowType==3){
				menuPan.showtype = 3;
			}else{
				menuPan.showtype = 1;
			}
			menuPan.type=1;
		}else{
			menuPan.showtype=1;
			menuPan.type=0;
		}
		Image icon=null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex=0;
		if(currMenu!=null){
			for(int i=0;i<currMenu.length;i++){
				// Icons are loaded only when showtype is above 1, which only happens for goods
				// when Config.pansShowType is 3.
				if(menuPan.showtype>1){
					if(type==smsAllType[1][0]){
						short itemNum=Tools.str2short(currMenu[i][4]);
						short itemNumberIndex=GameData.getItemNumberIndex(itemNum);
						if(itemNumberIndex>=0){
							// The icon tables are 1-based, so both the picture number and the clip
							// index are reduced by 1.
							icon = Equip.iconPic[GameData.itemIcon[itemNumberIndex][0]-1];
							clipw = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][0];
							cliph = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][1];
							clipIndex = GameData.itemIcon[itemNumberIndex][1]-1;
						}
					}else if(type==smsAllType[2][0]){
						short equipNum=Tools.str2short(currMenu[i][4]);  
						short equipNumberIndex=Equip.getEquipNumberIndex(equipNum);
						if(equipNumberIndex>=0){
							icon = Equip.iconPic[Equip.equipIcon[equipNumberIndex][0]-1];
							clipw = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][0];
							cliph = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][1];
							clipIndex = Equip.equipIcon[equipNumberIndex][1]-1;
						}
					}else if(type==smsAllType[15][0]){
						short num =Tools.str2short(currMenu[i][4]);
						// Material icons are grouped by tens: a material number of 153 uses
						// stuffIcon row 15.
						icon = Equip.iconPic[GameData.stuffIcon[num/10][0]-1];
						clipw = Equip.iconWH[GameData.stuffIcon[num/10][0]-1][0];
						cliph = Equip.iconWH[GameData.stuffIcon[num/10][0]-1][1];
						clipIndex = GameData.stuffIcon[num/10][1]-1;
					}
				}
				// For goods, the displayed amount is buyCount at the row's position in the full
				// menu, found by matching ids. If the id is not found, index stays 0.
				int amout=1;
				if(type==smsAllType[1][0] || type==smsAllType[2][0] || type==smsAllType[15][0]){//道具、装备、材料显示数量
					int index=0;
					for(int k=0; menu!=null && k<menu.length; k++){
						if(Tools.str2short(menu[k][0])==Tools.str2short(currMenu[i][0])){
							index=k;
							break;
						}
					}
					if(index<buyCount.length){
						amout=buyCount[index];
					}
				}
				int color=0x373737;
				if(currMenu[i].length>=4){
					if(isBuyed(Tools.str2byte(currMenu[i][3]))){
						// Entries whose limit has been reached are drawn in a different colour
						// from the default grey.
						color=0xff00ff;
					}
				}
				
				menuPan.addItem(currMenu[i][2],icon,clipw,cliph,clipIndex,i,amout,color);
			}
		}
		menuPan.setColumns(1);
		// The width available for each column is the panel width minus the frame gaps on both
		// sides and the scroll bar.
		menuPan.setColumnSpace((width-menuPan.spaceToFrame*2 -ScrollPan.scrollBarW)/menuPan.columns);
		menuPan.setRows((height-menuPan.spaceToFrame*2 +ScrollPan.rowSpaceOff)/menuPan.rowSpace);
		menuPan.setPosotion(x,y);
		menuPan.setSize(width,height);
		if(menuPan.getSize()>0){
			menuPan.selectedIndex=0;
			// When the list has shrunk, for example after going up a level, the remembered index
			// is clamped to the last entry before it becomes the pan's selection.
			if(currMenuIndex>= menuPan.getSize()){
				currMenuIndex=(short)(menuPan.getSize()-1);
			}else{
				menuPan.selectedIndex=currMenuIndex;
			}
			menuPan.selectedIndex=currMenuIndex;
		}
	}
	
	/**
	 * 是否有子选项
	 * @param id
	 * @return
	 */
	public boolean haveChild(int id){
		// A row that is the parent of any other row opens a submenu; a row with no children is a
		// purchasable leaf.
		for(int i=0;menu!=null && i<menu.length;i++){
			if(Tools.str2short(menu[i][1])==id){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 	按键
	 */
	protected void keyPressed(int gameAction) {
		// Every key is ignored while the Sender thread is sending, so a second purchase cannot
		// start meanwhile.
		if(smsSending){//短信发送中等待
			return;
		}
		MyTools.updataOffSet();
		if(state==STATE_MENU){
			if(gameAction==8 || gameAction==Key.LEFT_SOFT){//确定
				// A branch row moves one level down and starts at its first entry. A leaf row
				// records its type code and builds the confirmation text, which may instead switch
				// the state to failure or to the silver panel.
				short menuId=Tools.str2short(currMenu[currMenuIndex][0]);
				if(haveChild(menuId)){
					parentId=menuId;
					currMenuIndex=0;
					updateMenu();
				}else{
					type=Tools.str2byte(currMenu[currMenuIndex][3]);
					getBuyInfotext(type);
				}
			}else if(gameAction==Key.RIGHT_SOFT){//上一级、返回
				// A positive parent id means a submenu is open. The new parentId is that parent's
				// own parent, which shows the level above.
				short upId=Tools.str2short(currMenu[currMenuIndex][1]);
				if(upId>0){
					for(int i=0; menu!=null && i<menu.length; i++){
						if(Tools.str2short(menu[i][0])==upId){
							parentId=Tools.str2short(menu[i][1]);
							updateMenu();
						}
					}					
				}else{//返回
					// Goods and level purchases set isSave, so the game is saved to slot 0 only
					// once, when the panel is left.
					if (isSave) {
						GameData.save(0);
						isSave=false;
						String note="您购买的装备或道具等已保存到第1个记录，谢谢支持！";
						SceneCanvas.self.showMeg(note,(byte)0,10,SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
								SceneCanvas.self.width-20 ,Tools.FONT_ROW_SPACE*4+10,0);
					}
					close();
				}
			}else if(gameAction==1){
				menuPan.upItem(true);
				currMenuIndex=menuPan.selectedIndex;
			}else if(gameAction==6){
				menuPan.downItem(true);
				currMenuIndex=menuPan.selectedIndex;
			}			
		}else if(state==STATE_BUYINFO){
			if(gameAction==Key.RIGHT_SOFT){//返回
				state=STATE_MENU;
			}else if(gameAction==8 || gameAction==Key.LEFT_SOFT){//确定
				if(curBuyInfotext==null){
					return;
				}
				// Confirm first pages through the text; the purchase only starts on the last page.
				if(curBuyInfotext.curPage<curBuyInfotext.maxPage-1){
					curBuyInfotext.curPage++;
				}else{
					if(type==smsAllType[2][0]) {
						// Equipment and item purchases are refused while the matching bag is full,
						// and the state stays on the confirmation screen.
						if(GameData.getEquipSum()>=GameData.equipBoxSum){
							String note="包裹中装备格子已满，无法购买，请及时清理";
							SceneCanvas.self.showMeg(note,(byte)0,10,
									SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
									SceneCanvas.self.width-20 ,Tools.FONT_ROW_SPACE*4+10,0);
							return;
						}						
					}else if(type==smsAllType[1][0]) {
						if(GameData.getItemSum()>=GameData.itemBoxSum){
							String note="包裹中道具格子已满，无法购买，请及时清理";
							SceneCanvas.self.showMeg(note,(byte)0,10,
									SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
									SceneCanvas.self.width-20 ,Tools.FONT_ROW_SPACE*4+10,0);
							return;
						}
					}else if(type==smsAllType[17][0]){//飞行
						// The first flight purchase goes through a yes/no dialog and sets
						// isFirstBuyFly, so that sendSuccess later returns to this screen for the
						// second stage.
						if (buyFlyTimes<1) {//需先学会“凌波微步”
							isFirstBuyFly=true;
							String note="“凌波微步”进阶神功，驾驭超炫超酷的“神鸟凤凰”，欲练此功，必先习得“凌波微步”，是否现在学习绝技“凌波微步”？";
							SceneCanvas.self.showMeg(note,(byte)1,15,SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
									SceneCanvas.self.width-30 ,Tools.FONT_ROW_SPACE*4+10,11);
							return;
						}
					
					}
					// Silver purchases finish at once. SMS purchases run on their own thread so
					// that paint can keep showing the sending screen.
					if(buyType==buyByMoney){
						sendSuccess();
					}else{
						//短信购买
						Sender sender=new Sender();
						new Thread(sender).start();
					}
				}	
			}else if(gameAction==1 || gameAction==6){
				if(curBuyInfotext!=null){
					if(gameAction==1){
						if(curBuyInfotext.curPage>0){
							curBuyInfotext.curPage--;
						}
					}else{
						if(curBuyInfotext.curPage<curBuyInfotext.maxPage-1){
							curBuyInfotext.curPage++;
						}
					}
				}
			}
		}else if(state==STATE_BUYOK){//购买成功
			if(gameAction==Key.RIGHT_SOFT){//返回
				// The list is rebuilt so that a limit reached by this purchase changes the entry's
				// colour.
				updatePan();
				state=STATE_MENU;
			}else if(gameAction==1 || gameAction==6){
				if(curBuyOkInfotext!=null){
					if(gameAction==1){
						if(curBuyOkInfotext.curPage>0){
							curBuyOkInfotext.curPage--;
						}
					}else{
						if(curBuyOkInfotext.curPage<curBuyOkInfotext.maxPage-1){
							curBuyOkInfotext.curPage++;
						}
					}
				}
			}
		}else if(state==STATE_BUYFAIL){
			if(gameAction==Key.RIGHT_SOFT){//返回
				// A failure returns to the external prompt only when prompt text exists and the
				// type is one that is bought from outside the menu; otherwise it returns to the
				// menu.
				if(external!=null && (type==smsAllType[22][0] || type==smsAllType[21][0] || type==smsAllType[20][0] || type==smsAllType[0][0]||type==smsAllType[18][0]||type==smsAllType[24][0]||type==smsAllType[17][0]||type==smsAllType[10][0]||type==smsAllType[13][0])){
					state=STATE_external;
				}else{
					state=STATE_MENU;
				}
			}else if(gameAction==1 || gameAction==6){
				if(failInfotext!=null){
					if(gameAction==1){
						if(failInfotext.curPage>0){
							failInfotext.curPage--;
						}
					}else{
						if(failInfotext.curPage<failInfotext.maxPage-1){
							failInfotext.curPage++;
						}
					}
				}
			}			
		}else if(state==STATE_external){
			if(gameAction==8 || gameAction==Key.LEFT_SOFT){//确定
				if(externalInfotext==null){
					return;
				}
				if(externalInfotext.curPage<externalInfotext.maxPage-1){
					externalInfotext.curPage++;
				}else{
					if(buyType==buyByMoney){
						sendSuccess();
					}else{
						//短信购买
						Sender sender=new Sender();
						new Thread(sender).start();
					}
				}				
			}else if(gameAction==Key.RIGHT_SOFT){//返回
				// Cancelling an external prompt sets the game state that matches where the prompt
				// came from. Type 22 also advances the event script, and types 0 and 18 settle the
				// pending battle as lost or won.
				if(type==smsAllType[21][0] || type==smsAllType[20][0] || type==smsAllType[10][0] || type==smsAllType[13][0]){
					SceneCanvas.self.game.gameState=1;
				}else if(type==smsAllType[22][0] || type==smsAllType[24][0]){
					SceneCanvas.self.game.gameState=0;
					if(type==smsAllType[22][0]){
						SceneCanvas.self.game.eventManager.nextScript(0);
					}					
				}else if(type==smsAllType[17][0]) {
					// Cancelling the first-stage flight dialog only returns to the menu and keeps
					// the panel open.
					if (isFirstBuyFly) {
						state=STATE_MENU;
						isFirstBuyFly=false;
						return;
					}
					SceneCanvas.self.game.gameState=0;
				}else if(type==smsAllType[0][0]){//战斗失败
					SceneCanvas.self.game.gameState=2;
					SceneCanvas.self.game.battle.battleLose();
				}else if(type==smsAllType[18][0]){
					SceneCanvas.self.game.gameState=2;
					SceneCanvas.self.game.battle.battleWin();
				}
				// The panel removes itself, and the prompt text is cleared so that the next
				// external purchase builds it again.
				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.smsPan!=null){
					SceneCanvas.self.game.smsPan=null;
				}
				external=null;
				externalInfotext=null;
			}else if(gameAction==1 || gameAction==6){
				if(externalInfotext!=null){
					if(gameAction==1){
						if(externalInfotext.curPage>0){
							externalInfotext.curPage--;
						}
					}else{
						if(externalInfotext.curPage<externalInfotext.maxPage-1){
							externalInfotext.curPage++;
						}
					}
				}
			}			
		}else if(state==STATE_BUY_MONEY){
			if(SceneCanvas.self.game.buymoney!=null){
				// Keys go to the silver panel, which is created in getBuyInfotext.
				SceneCanvas.self.game.buymoney.keyPressed(gameAction);
			}
		}
	}
	
	/**
	 * 	绘制
	 */
	public void paint(Graphics g){
		// The background and frame are drawn first in every state; each state then adds its title,
		// hint and text.
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if(state==STATE_MENU){
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3,SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			}
			if(buyType==buyByMoney){
				Tools.drawFontWithShadow(g,"随身商店",SceneCanvas.self.width>>1, 6,0xb51707,0xfffef0,Graphics.HCENTER|Graphics.TOP);
			}else{
				Tools.drawFontWithShadow(g,"超值服务",SceneCanvas.self.width>>1, 6,0xb51707,0xfffef0,Graphics.HCENTER|Graphics.TOP);
			}

			menuPan.paint(g);
			// Runs on every frame, so getBuyInfotext and sendSuccess use the menuIndex found by
			// the most recent paint of the menu.
			for(int i=0;menu!=null && i<menu.length;i++){
				if(Tools.str2short(menu[i][0])==Tools.str2short(currMenu[currMenuIndex][0])){
					menuIndex=i;
					break;
				}
			}
			int offH=menuPan.y,h=menuPan.height;
			
			String price="";
			if(buyType==buyByMoney && buyPrice!=null){//银两购买
				if(menuIndex<buyPrice.length){
					short menuId=Tools.str2short(currMenu[currMenuIndex][0]);
					if(!haveChild(menuId)){
						// A price is shown only for leaf rows, because branch rows have nothing to
						// buy.
						price="价格"+buyPrice[menuIndex]+",";
					}					
				}
			}
			MyTools.drawScrollText(g, price+"拥有银两："+GameData.money,
					23, SceneCanvas.self.height-Tools.FONT_ROW_SPACE-4,
					SceneCanvas.self.width-46, Tools.FONT_ROW_SPACE, 8, 3,0xff0000);
		}else if(state==STATE_BUYINFO){
			if (!SceneCanvas.self.showMeg){
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3,SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			}
			g.setColor(0xff);
			g.drawString("确认信息",SceneCanvas.self.width/2,6,Graphics.HCENTER|Graphics.TOP);
			
			int infoY=y,infoH=height;
			if(type==smsAllType[17][0]) {//飞行动画
				if (av!=null) {
					av.paint(g);
					// Frames advance every third thread step. Each action loops maxPlayCount times
					// before the next one starts: actions cycle through 8 to 11 when there are
					// more than 4 of them, and through 0 to 3 otherwise.
					if(SceneCanvas.self.threadStep%3==0){
						if(av.getFrame()<av.getFrameLength()-1)
							av.nextFrame(false);
						else{
							if(playCount>1){
								playCount--;
								av.setFrame(0);
							}else{
								playCount=maxPlayCount;
								if(av.getActLength()>4){
									if(av.getActID()<11){
										av.setAct(av.getActID()+1);
									}else{
										av.setAct(8);
									}
								}else{
									if(av.getActID()<3){
										av.setAct(av.getActID()+1);
									}else{
										av.setAct(0);
									}
									if(av.getActID()==0){
										// The +45 and -45 cancel, so action 0 is drawn at y+62,
										// action 1 at y+28, and actions 2 and 3 at y+53.
										avY=(short)(y+45+62-45);
									}else if(av.getActID()==1){
										avY=(short)(y+45+28-45);
									}else if(av.getActID()==2){
										avY=(short)(y+45+53-45);
									}else if(av.getActID()==3){
										avY=(short)(y+45+53-45);
									}
									av.setPosition(SceneCanvas.self.width>>1, avY);
								}
							}
						}
					}
					// The text is pushed below the animation by avH, and its height shrinks by the
					// same amount.
					infoY+=avH;
					infoH-=avH;
				}
			}
			
			curBuyInfotext.drawStringPage(g,x, infoY, width-10, infoH, Graphics.LEFT|Graphics.TOP);
		}else if(state==STATE_BUYOK){
			MyTools.drawOkReturn(g, MyTools.RETURN, 3,SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			g.setColor(0xff);
			g.drawString("购买成功",SceneCanvas.self.width/2,6,Graphics.HCENTER|Graphics.TOP);
			curBuyOkInfotext.drawStringPage(g,x, y, width-10, height, Graphics.LEFT|Graphics.TOP);
		}else if(state==STATE_BUYFAIL){
			MyTools.drawOkReturn(g, MyTools.RETURN, 3,SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			g.setColor(0xff);
			g.drawString("失败提示",SceneCanvas.self.width/2,6,Graphics.HCENTER|Graphics.TOP);
			failInfotext.drawStringPage(g,x, y, width-10, height, Graphics.LEFT|Graphics.TOP);
		}else if(state==STATE_external){
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3,SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			g.setColor(0xff);	
			g.drawString("确认提示",SceneCanvas.self.width/2,6,Graphics.HCENTER|Graphics.TOP);
			// On the first frame the text is only built; it is drawn from the next frame on.
			if(externalInfotext==null){//防止外部提示第一次无显示
				getExternalInfotext();
			}else{
				externalInfotext.drawStringPage(g,x, y, width-10, height, Graphics.LEFT|Graphics.TOP);
			}
		}else if(state==STATE_BUY_MONEY){//购买银两面板
			if(SceneCanvas.self.game.buymoney!=null){
				SceneCanvas.self.game.buymoney.paint(g);
			}
		}
		
		// The sending overlay covers whatever the current state drew, and is shown only for SMS
		// purchases.
		if(smsSending){//短信发送中等待
			if(buyType!=buyByMoney){
				SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				g.setColor(0xff);	
				g.drawString("发送等待",SceneCanvas.self.width/2,6,Graphics.HCENTER|Graphics.TOP);
				g.setColor(0);
				g.drawString("发送中，请稍等",SceneCanvas.self.width/2,SceneCanvas.self.height/2,Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
	}
	
	/**
	 * 购买失败提示
	 * @param failInfo
	 */	
	public void setFailInfo(String failInfo){
		// The message is wrapped at width-10, split on newlines and paged by the panel height.
		failInfotext=new ColorfulText();
		failInfotext.addText(failInfo,width-10,"\n",0);
		failInfotext.setPage(height);
		state=STATE_BUYFAIL;
	}
	
	/**
	 * 购买成功
	 */
	public void sendSuccess(){
		// The external state handles purchases started outside the menu: it applies the effect,
		// restores a game state, removes the panel and shows an alert. The other branch handles
		// menu purchases: it builds the success page and enters STATE_BUYOK.
		if(state==STATE_external){
			if(type==smsAllType[22][0]){
				// Each event id is added at most once, so replaying the event does not ask for
				// payment again.
				for(int i=0; eventId!=null && i<eventId.length; i++){
					if(!Tools.intArrContain(payedEvent,eventId[i])){
						payedEvent=Tools.addToShortArr(payedEvent,eventId[i]);
					}
				}
				savePayData();
				SceneCanvas.self.game.gameState=0;
				SceneCanvas.self.game.eventManager.nextScript(0);
			}else if(type==smsAllType[24][0]){//开启宝箱	
				buy_openBox=true;
				savePayData();
				SceneCanvas.self.game.gameState=0;
			}else if(type==smsAllType[17][0]){//飞行
				buyFlyTimes++;
				savePayData();
				// After the first flight stage the panel returns to the confirmation screen
				// instead of closing, so the second stage can be bought next.
				if(isFirstBuyFly){
					state=STATE_BUYINFO;//回到购买界面
					isFirstBuyFly=false;
					String temp="购买成功，已经学会“凌波微步”，按9键开启/关闭";
					SceneCanvas.self.showAlert(temp, true,false,110);
					external=null;
					externalInfotext=null;
					return;
				}
				SceneCanvas.self.game.gameState=0;
			}else if(type==smsAllType[21][0]){
				// Each purchase adds 3 to the counter.
				force_use_equip+=3;
				
				savePayData();
				SceneCanvas.self.game.gameState=1;
			}else if(type==smsAllType[20][0]){
				buy_save=true;
				savePayData();
				SceneCanvas.self.game.gameState=1;
			}else if(type==smsAllType[10][0]){
				if (Artifacts.names!=null) {
					if (GameData.artifacts!=null 
							&& GameData.artifacts[SystemPan.curSelectedIndex]!=null) {
						GameData.artifacts[SystemPan.curSelectedIndex].isHave=true;
						SceneCanvas.self.game.systemPan.loadCurArtifactImg();
					}
				}
				savePayData();
				
				GameData.save(0);
				String note="购买成功，已保存到第1个记录，谢谢支持！";
				SceneCanvas.self.showMeg(note,(byte)0,10,SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
						SceneCanvas.self.width-20 ,Tools.FONT_ROW_SPACE*4+10,0);
				SceneCanvas.self.game.gameState=1;
			}else if(type==smsAllType[13][0]){
				Artifacts.artifactsCountOfRole++;
				savePayData();
				
				SceneCanvas.self.game.gameState=1;
			}else if(type==smsAllType[0][0]){
				if(SceneCanvas.self.game.battle!=null){
					// Restores every battle role to its full HP and MP, then starts a new turn,
					// which lets the lost battle continue.
					for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
						//总血、总蓝
						SceneCanvas.self.game.battle.roles[i].statusData[Sprite.STATUS_HP]=SceneCanvas.self.game.battle.roles[i].getTotalHPMax();
						SceneCanvas.self.game.battle.roles[i].statusData[Sprite.STATUS_MP]=SceneCanvas.self.game.battle.roles[i].getTotalMPMax();
					}
					SceneCanvas.self.game.battle.newTurn();
					SceneCanvas.self.game.gameState=2;
				}
				savePayData();
			}else if(type==smsAllType[18][0]){
				isBuyLvLimit=true;
				savePayData();
				SceneCanvas.self.game.gameState=2;
				SceneCanvas.self.game.battle.battleWin();
			}
			if(SceneCanvas.self.game.smsPan!=null){
				SceneCanvas.self.game.smsPan=null;
			}
			//提示
			if(type==smsAllType[17][0]) {
				if (buyFlyTimes==1) {
					SceneCanvas.self.showAlert("购买成功，已经学会“凌波微步”，按9键开启/关闭", true,false,110);
				}
			}else if(type==smsAllType[10][0]){
				//已显示提示
			}else {
				SceneCanvas.self.showAlert("购买成功", true);
			}
			external=null;
			externalInfotext=null;
		}else{
			curBuyOkInfotext=new ColorfulText();
			// The success page is the row's own buyOk text, followed by the type-specific line
			// gathered in bf.
			curBuyOkInfotext.addText(buyOk[menuIndex],width-10,null,0);		
			//添加购买成功提示文字
			StringBuffer bf=new StringBuffer();
			if(type==smsAllType[3][0]){//购买加倍经验
				dbExp[1] += 1;
				// The purchase count always rises, but the multiplier stops at 5. Starting from
				// {0,0,1}, the first purchase gives a count of 1 and a multiplier of 2.
				if(dbExp[2]<5)dbExp[2] +=1;
				bf.append("恭喜！您现在有“永久”的"+dbExp[2]+"倍经验的机会");
			}else if(type==smsAllType[4][0]){
				dbCimelia[1] += 1;
				if(dbCimelia[2]<5)dbCimelia[2] +=1;
				bf.append("恭喜！您现在有“永久”的银两、物品概率"+dbCimelia[2]+"倍的机会");
			}else if(type==smsAllType[5][0]){
				dbTraining=true;	
				bf.append(dbTraining?"（现已开通此功能）":"");
			}else if(type==smsAllType[6][0]){
				isNoAmerce=true;
				bf.append(isNoAmerce?"（现已开通此功能）":"");
			}else if(type==smsAllType[7][0]){
				dbLatent[0] += 1;
				dbLatent[1] += 1;
				for(int i=0;GameData.teamRoles!=null && i<GameData.teamRoles.length;i++){
					// Each team member also gains latent points equal to their current level,
					// which credits the levels already gained.
					GameData.teamRoles[i].statusData[Sprite.STATUS_latent]+=GameData.teamRoles[i].statusData[Sprite.STATUS_LV];
				}
				
				bf.append("（当前升级可获得"+dbLatent[1]+"点额外领悟点）");
			}else if(type==smsAllType[9][0]){
				buyGTimes++;
				// Each purchase adds 20 percent; the third purchase reaches 60 percent, which is
				// the most getBuyInfotext allows.
				bf.append("（已将出现“天赐”装备概率提升到"+(20*buyGTimes)+"%）");
			}else if(type==smsAllType[11][0]){
				addSkillLV=true;
				for(int i=0;GameData.teamRoles!=null && i<GameData.teamRoles.length;i++){
					if(GameData.teamRoles[i].skill!=null){
						for(int j=0;j<GameData.teamRoles[i].skill.length;j++){
							// Only skills already at their level cap are upgraded, for every team
							// member.
							if(GameData.teamRoles[i].skill[j].isReachLevelMax()){
								GameData.teamRoles[i].skill[j].skillUpdate(GameData.teamRoles[i]);
							}
						}
					}
					
				}
				
				isSave=true;
			}else if(type==smsAllType[12][0]){
				StringBuffer sb=new StringBuffer("");
				Random rand = new Random();
				rand.setSeed(System.currentTimeMillis());
				// Draws buyCount[menuIndex] prizes. The roll 100 - |r % 100| lies between 1 and
				// 100.
				byte aErnieNum = (byte)buyCount[menuIndex];
				btsErnieGetType = new byte[aErnieNum];//0钱,1道具,2装备
				btsErnieGetGrade = new byte[aErnieNum];
				short itemNumberIndex;
				short equipNumberIndex;
				byte aErnieType;
				sb.append("恭喜您获得");
				for(int pi=0; pi<aErnieNum; pi++){
					aErnieType = (byte)(100 -  Math.abs((rand.nextInt() % 100)));
					
					// Rolls below 70 give an item, rolls from 70 to 92 give silver, and rolls from
					// 93 to 99 give equipment. A roll of 75, for example, gives silver.
					if(aErnieType<ItemRate){
						btsErnieGetType[pi] = SMSFT_ERNIE_GETITEM;
						// The grade len - |r % len| lies between 1 and len, so grade-1 is a valid
						// index: with 5 entries, the grade is one of 5, 4, 3, 2 or 1.
						btsErnieGetGrade[pi] = (byte)(isErnieGetItemList.length - Math.abs((rand.nextInt() % isErnieGetItemList.length)));
						itemNumberIndex=GameData.getItemNumberIndex(isErnieGetItemList[btsErnieGetGrade[pi]-1]);
						if(itemNumberIndex>=0){
							sb.append("道具："+GameData.itemLib[itemNumberIndex]+1+"个,");
							GameData.addItem(isErnieGetItemList[btsErnieGetGrade[pi]-1], 1);
						}
					}else if(aErnieType<ItemRate+MoneyRate){
						btsErnieGetType[pi] = SMSFT_ERNIE_GETMONEY;
						btsErnieGetGrade[pi] = (byte)(isErnieGetMoneyList.length - Math.abs((rand.nextInt() % isErnieGetMoneyList.length)));
						sb.append("银两："+isErnieGetMoneyList[btsErnieGetGrade[pi]-1]+",");
						GameData.money+=isErnieGetMoneyList[btsErnieGetGrade[pi]-1];
					}else if(aErnieType< (ItemRate+MoneyRate+EquipRate)){
						btsErnieGetType[pi] = SMSFT_ERNIE_GETEQUIP;
						btsErnieGetGrade[pi] = (byte)(isErnieGetEquipList.length - Math.abs((rand.nextInt() % isErnieGetEquipList.length)));
						
						equipNumberIndex=Equip.getEquipNumberIndex(isErnieGetEquipList[btsErnieGetGrade[pi]-1]);
						if(equipNumberIndex>=0){
							sb.append("装备："+Equip.equipLib[equipNumberIndex]+1+"件,");
							GameData.addEquipToBag(isErnieGetEquipList[btsErnieGetGrade[pi]-1], -1);
						}
					}
				}
				
				bf.append(sb.toString());
				isSave=true;
			}
			else if(type==smsAllType[14][0]){
				addSellPrice=true;
				bf.append(addSellPrice?"（现已开通此功能）":"");
			}else if(type==smsAllType[1][0]) {//道具
				short itemNum =Tools.str2short(currMenu[currMenuIndex][4]); 
				GameData.addItem(itemNum, buyCount[menuIndex]);
				isSave=true;
			}else if(type==smsAllType[2][0]) {//装备
				short equipNum=Tools.str2short(currMenu[currMenuIndex][4]);  
				
				// While equipPro[2] is below 100, a roll from 0 to 59 passes 2 to addEquipToBag
				// and a roll from 60 to 99 passes 3; otherwise 3 is always passed.
				if(Equip.equipPro[2]<100){ 
					
					Random rand = new Random();
					rand.setSeed(System.currentTimeMillis());
					int ran = Math.abs((rand.nextInt() % 100));
					if (ran<60) {
						GameData.addEquipToBag(equipNum, 2);
					}else if (ran<100) {
						GameData.addEquipToBag(equipNum, 3);
					}
				}else{
					GameData.addEquipToBag(equipNum, 3);					
				}
				
				isSave=true;
			}else if(type==smsAllType[15][0]) {//材料
				short num =Tools.str2short(currMenu[currMenuIndex][4]);
				GameData.addStuff(num, buyCount[menuIndex]);
				isSave=true;
			}else if(type==smsAllType[17][0]) {//飞行
				buyFlyTimes++;
				bf.append("已经学会“凤翼天翔”，按9键开启/关闭");
			}else if(type==smsAllType[18][0]) {
				isBuyLvLimit=true;
			}else if(type==smsAllType[19][0]) {//购买直接加1级
				for(int i=0;GameData.teamRoles!=null && i<GameData.teamRoles.length;i++){
					if (GameData.teamRoles[i].battleRole) {
						GameData.teamRoles[i].statusData[Sprite.STATUS_LV]+=1;//当前等级
						// Applies one level up by hand: the level, latent points including the
						// bought bonus, knack, the next experience target, and a full refill of HP
						// and MP.
						GameData.teamRoles[i].statusData[Sprite.STATUS_latent]+=Battle.levelUpAddLatent+dbLatent[1];//潜力
						GameData.teamRoles[i].statusData[Sprite.STATUS_knack]+=Battle.levelUpAddKnack;//技能
						GameData.teamRoles[i].statusData[Sprite.STATUS_NEXTEXP]=Battle.getNextExp(GameData.teamRoles[i].statusData[Sprite.STATUS_LV]);//升级经验
						GameData.teamRoles[i].statusData[Sprite.STATUS_HP]=GameData.teamRoles[i].getTotalHPMax();//生命最大值
						GameData.teamRoles[i].statusData[Sprite.STATUS_MP]=GameData.teamRoles[i].getTotalMPMax();//灵力最大值
					}					
				}
				GameData.updateRoleData(GameData.teamRoles);
				isSave=true;
			}else if(type==smsAllType[20][0]) {
				buy_save=true;
			}
			
			// The type-specific line is appended in a highlight colour under the buyOk text.
			curBuyOkInfotext.addText(bf.toString(),width-10,null,0xff);
			
			// Saves right away, so the purchase survives even if the game is not saved.
			savePayData();
			
			curBuyOkInfotext.setPage(height);
			state=STATE_BUYOK;
		}
		// Silver is deducted on both paths, using the price of the row last found by paint.
		if(buyType==buyByMoney && buyPrice!=null){
			GameData.money-=buyPrice[menuIndex];
		}
	}
	
	byte SMSFT_ERNIE_GETMONEY = 0; // 扭蛋，得到钱
	byte SMSFT_ERNIE_GETITEM = 1; // 扭蛋，得到道具
	byte SMSFT_ERNIE_GETEQUIP = 2; // 扭蛋，得到装备
	short[] isErnieGetItemList;  //扭蛋可得的道具
	short[] isErnieGetEquipList; //扭蛋可得的装备
	short[] isErnieGetMoneyList; //扭蛋可得的银两
	
	/**
	 * The three rates add up to 100 and are applied as bands in the order item, silver, equipment.
	 */
	int EquipRate = 7; // 扭蛋：出装备几率
	int ItemRate = 70; // 扭蛋：出道具几率
	int MoneyRate = 23; // 扭蛋：出钱几率
	
	byte[] btsErnieGetType;//0钱,1道具,2装备
	byte[] btsErnieGetGrade;

	public void initSmsFtModule(String mysheet){
		// Reads the prize lists for silver, items and equipment from the same text that readData
		// loaded.
		GameData.readItemData();
		
		isErnieGetMoneyList=	Tools.getShortArrProperty(mysheet, "ErnieMoneyList");	
		isErnieGetItemList=		Tools.getShortArrProperty(mysheet, "ErnieGetItemList");		
		isErnieGetEquipList=	Tools.getShortArrProperty(mysheet, "ErnieGetEquipList");
	}
	
	/**
	 * Writes every persisted purchase field in one fixed order. loadPayData reads the same order,
	 * so a new field must be added at the same position in both. Variable arrays carry a short
	 * length, except feePointSendingTime, whose length is a byte. Any exception is printed and
	 * nothing is stored.
	 */
	public static void savePayData(){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream        dos = new DataOutputStream( bos );
		try{
			dos.writeByte(SmsConfig.smsIndex);
			dos.writeByte(SmsConfig.phoneIndex);
			dos.writeInt(payedTotal);
			
			int i=0;
			for(i=0; i<dbExp.length; i++){
				dos.writeShort(dbExp[i]);
			}
			for(i=0; i<dbCimelia.length; i++){
				dos.writeShort(dbCimelia[i]);
			}
			dos.writeBoolean(dbTraining);
			dos.writeBoolean(isNoAmerce);
			
			// Writes exactly dbLatent.length bytes (2), with no length prefix.
			dos.write(dbLatent);
			dos.writeShort(buyMoneyTimes);
			dos.writeShort(buyGTimes);
			dos.writeBoolean(addSkillLV);
			dos.writeBoolean(addSellPrice);
			int payedEventnum=payedEvent!=null?payedEvent.length:0;
			dos.writeShort(payedEventnum);	
			if(payedEventnum>0){
				for(i=0; i<payedEventnum; i++){
					dos.writeShort(payedEvent[i]);
				}
			}
			
			dos.writeByte(buyFlyTimes);//飞行
			dos.writeBoolean(isBuyLvLimit);//突破等级限制
			dos.writeByte(add_atk_def);//增加药品攻击防御倍数
			int giftlen=Gift.totalMoneyArr!=null?Gift.totalMoneyArr.length:0;
			dos.writeShort(giftlen);	
			if(giftlen>0){
				for(i=0; i<giftlen; i++){
					dos.writeShort(Gift.totalMoneyArr[i]);
				}
			}
			dos.writeShort(force_use_equip);
			dos.writeBoolean(buy_save);
			dos.writeBoolean(buy_openBox);
			dos.writeByte(Artifacts.artifactsCountOfRole);
			int len=feePointSendingTime!=null?feePointSendingTime.length:0;
			dos.writeByte(len);	
			if(len>0){
				for(i=0; i<len; i++){
					for(int j=0;j<2;j++){
						dos.writeByte(feePointSendingTime[i][j]);
					}
				}
			}
						
			byte[] gameData = bos.toByteArray();

			GameData.writeDataToRms(smssave,gameData);
			
		}catch	(Exception	e){
			e.printStackTrace();
		}
	}
	
	public static void loadPayData() {
		byte[] gameData = GameData.readDataFromRms(smssave);
		// When no record is stored yet, every field keeps its default value.
		if (gameData == null) {
			return;
		}
		ByteArrayInputStream bis =new ByteArrayInputStream(gameData);
		DataInputStream  dis = new DataInputStream(bis);
		
		try {
			int i=0;
			SmsConfig.smsIndex=dis.readByte();
			
			SmsConfig.phoneIndex=dis.readByte();
			payedTotal=dis.readInt();
			
			for (i=0; i<dbExp.length; i++) {
				dbExp[i]=dis.readShort();
			}
			for (i=0; i<dbCimelia.length; i++) {
				dbCimelia[i]=dis.readShort();
			}
			
			dbTraining=dis.readBoolean();
			isNoAmerce=dis.readBoolean();
			dis.read(dbLatent);
			
			buyMoneyTimes=dis.readShort();
			buyGTimes=dis.readShort();
			addSkillLV=dis.readBoolean();
			addSellPrice=dis.readBoolean();
			
			int payedEventnum=dis.readShort();
			// When the stored count is 0, payedEvent keeps whatever it held before.
			if(payedEventnum>0){
				payedEvent=new short[payedEventnum];
				for(i=0; i<payedEventnum; i++){
					payedEvent[i]=dis.readShort();
				}
			}
			
			buyFlyTimes=dis.readByte();//飞行
			isBuyLvLimit=dis.readBoolean();
			add_atk_def=dis.readByte();
			int giftlen=dis.readShort();	
			if(giftlen>0){
				Gift.totalMoneyArr=new short[giftlen];
				for(i=0; i<giftlen; i++){
					Gift.totalMoneyArr[i]=dis.readShort();
				}
			}
			force_use_equip=dis.readShort();
			buy_save=dis.readBoolean();
			buy_openBox=dis.readBoolean();
			Artifacts.artifactsCountOfRole=dis.readByte();
			
			int len=dis.readByte();
			if(len>0){
				feePointSendingTime=new byte[len][2];
				for(i=0; i<len; i++){
					for(int j=0;j<2;j++){
						feePointSendingTime[i][j]=dis.readByte();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计费点已成功发送的短信条数
	 */
	private byte getFeePointTime(byte feePointType){
		// Returns 0 for a fee point that has no row yet.
		byte time=0;
		for(byte i=0; feePointSendingTime!=null && i<feePointSendingTime.length; i++){
			if(feePointSendingTime[i][0]==feePointType){
				time=feePointSendingTime[i][1];
				break;
			}
		}
		return time;
	}
	
	private void updataFeePointTime(byte feePointType){
		boolean isHave=false;
		byte pointIndex=0;
		for(byte i=0; feePointSendingTime!=null && i<feePointSendingTime.length; i++){
			if(feePointSendingTime[i][0]==feePointType){
				isHave=true;
				pointIndex=i;
				break;
			}
		}
		// Adds 1 to an existing row, or appends {type, 1} on the first send.
		if(isHave){
			feePointSendingTime[pointIndex][1] +=1;
		}else{
			byte[] times=new byte[]{feePointType,1};
			feePointSendingTime=Tools.addToByteArr2(feePointSendingTime, times);
		}
	}
	//移除已发送完成的计费点
	private void clearFeePointSendingTime(){
		// Keeps only the rows still below sendTimes; when none remain, the array becomes null.
		if(feePointSendingTime!=null){
			byte[][] temp=null;
			for(byte i=0; i<feePointSendingTime.length; i++){
				if(feePointSendingTime[i]!=null && feePointSendingTime[i][1]<SmsConfig.sendTimes){
					temp=Tools.addToByteArr2(temp, feePointSendingTime[i]);
				}
			}
			feePointSendingTime=temp;
		}
	}
	/**
	 * Runs one SMS purchase on its own thread. smsSending blocks keys and shows the waiting
	 * overlay until the purchase completes or the send fails.
	 */
	class Sender implements Runnable {
		public void run() {
			try {
				smsSending=true;
				boolean isOk=false;
				//已达到消费上限时免费
				boolean checkPayed=SmsConfig.maxPayTotal>0 && (payedTotal>=SmsConfig.maxPayTotal || SmsConfig.maxPayTotal<=0);
				if (checkPayed) {
					isOk=true;
				}else{
					String cmd=SmsConfig.getSmsCommand(type);
					String tel_number = SmsConfig.getSmsPhone();
					SmsSender sms = new SmsSender();
					
					// If the send fails, the failure page is shown and no count or total changes.
					if (!sms.send(cmd, tel_number)) {
						setFailInfo("购买失败,请检查:\n1.短信发送权限是否被禁用了");
						smsSending=false;
						return;
					}

					
					payedTotal+=SmsConfig.smsPrice;
					// With several messages per purchase, each successful send is counted for this
					// fee point, and success needs the full count. With sendTimes 2, the first
					// send records 1 and refreshes the text; the second reaches 2 and completes
					// the purchase.
					if (SmsConfig.sendTimes>1) {//需发送多条
						updataFeePointTime(type);
						if (getFeePointTime(type)>=SmsConfig.sendTimes) {
							isOk=true;
						}else{
							//刷新
							if(state==STATE_external){
								getExternalInfotext();
							}else{
								getBuyInfotext(type);
							}
							// Partial progress is saved, so messages already sent still count
							// after a restart.
							savePayData();
						}
					}else{
						isOk=true;
					}
				}
				if(isOk){
					if (SmsConfig.sendTimes>1) {
						// Completed fee points are removed, so a later purchase of the same type
						// starts again from 0.
						clearFeePointSendingTime();
					}
					sendSuccess();
				}
				smsSending=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void getExternalInfotext(){
		// The same object is cleared and reused, so paint always holds a valid reference.
		if(externalInfotext!=null){
			externalInfotext.clear();
		}else{
			externalInfotext=new ColorfulText();
		}
		// The prompt text is split on '#'. The cost line shows sendTimes times smsPrice and the
		// number of messages already counted for this type.
		externalInfotext.addText(external,width-10,"#",0);
		externalInfotext.addText("本次购买需花费"+(SmsConfig.sendTimes*SmsConfig.smsPrice)+"元，"+"需发送"+SmsConfig.sendTimes+"条短信，已成功发送"+getFeePointTime(type)+"条",width-10,null,0xff);
		externalInfotext.setPage(height);
	}
	private void getBuyInfotext(byte type){
		// Builds the confirmation page from note[menuIndex]. Types at their limit switch to the
		// failure page instead and return before STATE_BUYINFO is set; type 8 opens the silver
		// panel instead.
		curBuyInfotext=new ColorfulText();
		curBuyInfotext.addText(note[menuIndex],width-10,null,0);
		StringBuffer bf=new StringBuffer();
		
		if(type==smsAllType[3][0]){//购买加倍经验
			if(dbExp[2]>1){
				bf.append("当前拥有“永久”的"+dbExp[2]+"倍经验的机会");
			}
			if(dbExp[2]>=5){//已达到最高倍数
				setFailInfo("您当前有“永久”的、最高的"+dbExp[2]+"倍经验的机会，不用再买了！");
				return;
			}
			// Shows the next multiplier: with a current multiplier of 2, the text offers 3.
			bf.append("#"+"本次购买将拥有“永久”的"+(dbExp[2]+1)+"倍经验的机会");
		}else if(type==smsAllType[4][0]){
			if(dbCimelia[2]>1){
				bf.append("当前拥有“永久”的"+dbCimelia[2]+"倍掉宝率的机会");
			}
			if(dbCimelia[2]>=5){//已达到最高倍数
				setFailInfo("您当前有“永久”的、最高的"+dbCimelia[2]+"倍掉宝率的机会，不用再买了！");
				return;
			}
			bf.append("#"+"本次购买将拥有“永久”的"+(dbCimelia[2]+1)+"倍掉宝率的机会");
		}else if(type==smsAllType[5][0]){
			if(dbTraining){
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		}else if(type==smsAllType[6][0]){
			if(isNoAmerce){
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		}else if(type==smsAllType[7][0]){
			if(dbLatent[0]>=2){
				setFailInfo("抱歉，此项服务（提升升级属性）最多购买2次");
				return;
			}
			bf.append(dbLatent[0]>0?("（当前升级可获得"+dbLatent[1]+"点额外领悟点）"):"");
		} else if(type==smsAllType[8][0]){//购银两	
			if (SceneCanvas.self.game.buymoney==null) {
				SceneCanvas.self.game.buymoney=new BuyMoney(3000, 0);
			}
			SceneCanvas.self.game.buymoney.init();
			
			state = STATE_BUY_MONEY;
			return;
		}else if(type==smsAllType[9][0]){
			if(buyGTimes>=3){
				setFailInfo("您当前出现“天赐”装备概率已到"+buyGTimes*20+"%，不能再买了！");
				return;
			}else{
				// Shows the chance after this purchase: with one purchase made, that is 40
				// percent.
				bf.append("（本次购买可将出现“天赐”装备概率增加到"+(buyGTimes*20+20)+"%）");
			}
		}else if(type==smsAllType[11][0]){
			if(addSkillLV){
				setFailInfo("抱歉，此项服务最多购买1次");
				return;
			}
		} else if(type==smsAllType[18][0]){
			if(isBuyLvLimit){
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		}else if(type==smsAllType[14][0]){
			if(addSellPrice){
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		}else if(type==smsAllType[17][0]){//飞行
			if(buyFlyTimes>=buyFlyMaxTimes){
				setFailInfo("您已有神功“凤翼天翔”，不用再买了！");
				return;
			}
			// Loads the flight animation and sets the height of its area to 93, which shrinks the
			// text area below.
			av=new Animate();
			String body="/av/fenghuang1.av";
			av.readFile(body,1);
			avH=93;
			av.setAct(0);
			avY=(short)(y+45+62-45);
			av.setPosition(SceneCanvas.self.width>>1, avY);
			int index=1;
			String exstr2="驾驭“神鸟凤凰”自由翱翔（穿越碰撞，同时不遇敌），并永久增加全队人员（包括后面加入队伍的人）生命最大值"+flyAddAtkDef[index][0]+"，灵力最大值"+flyAddAtkDef[index][1]+"，攻击"+flyAddAtkDef[index][2]+"，防御"+flyAddAtkDef[index][3]+"，闪避"+flyAddAtkDef[index][4]+"%";
			curBuyInfotext.addText(exstr2,width-10,null,0xff);	
		}else if(type==smsAllType[20][0]){
			if(buy_save){
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		}else if(type==smsAllType[12][0]){//扭蛋
			// Requires free equipment slots for every prize. With 30 slots, 28 used and 5 prizes,
			// the page reports 2 slots left and refuses the purchase.
			if(GameData.getEquipSum()+buyCount[menuIndex]>GameData.equipBoxSum){
				StringBuffer notebf=new StringBuffer();
				notebf.append("包裹中装备格子");
				if(GameData.equipBoxSum-GameData.getEquipSum()>0){
					notebf.append("剩"+(GameData.equipBoxSum-GameData.getEquipSum())+"格");
				}else{
					notebf.append("已满");
				}
				notebf.append("，请清理出"+buyCount[menuIndex]+"格子再来吧");
				setFailInfo(notebf.toString());
				return;
			}
		} 
		if (bf.length()>0) {
			curBuyInfotext.addText(bf.toString(),width-10,"#",0xff);			
		}
		
		if(buyType==buyBySms){
			// Once the spending cap is reached, the page shows a free notice instead of the cost
			// line.
			if(payedTotal>=SmsConfig.maxPayTotal && SmsConfig.maxPayTotal>0){
				curBuyInfotext.addText("注：您已消费到"+SmsConfig.maxPayTotal+"元，现在所有的计费点都是免费的，谢谢支持！",width-10,null,0xff0000);
			}else{
				if(SmsConfig.smsMsg!=null){
					curBuyInfotext.addText(SmsConfig.smsMsg,width-10,null,0);
				}
				curBuyInfotext.addText("本次购买需花费"+(SmsConfig.sendTimes*SmsConfig.smsPrice)+"元，"+"需发送"+SmsConfig.sendTimes+"条短信，已成功发送"+getFeePointTime(type)+"条",width-10,null,0xff);
			}		
		}else{
			short price=0;//本次购买花费银两
			if(buyPrice!=null){
				price=buyPrice[menuIndex];
			}
			// When silver runs short, a dialog offers to buy silver and the state stays on the
			// menu.
			if(GameData.money<price){
				String note="银两不够，是否便捷购买银两？";
				SceneCanvas.self.showMeg(note,(byte)1,10,SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2,
						SceneCanvas.self.width-20 ,Tools.FONT_ROW_SPACE*4+10,2);
				return;
			}
			curBuyInfotext.addText("（花费银两："+price+"）",width-10,null,0);
		}
		int infoH=height;
		if(type==smsAllType[17][0]){
			if (av!=null) {
				infoH-=avH;
			}	
		}
		// The text is paged to the height left after the animation, if one is shown.
		curBuyInfotext.setPage(infoH);
		state=STATE_BUYINFO;
	}
}
