/*
 * Runs the equipment-forging screen, where one piece of gear and three materials are placed into
 * slots and then upgraded. The screen has three views, kept in viewTag: the slot view and two list
 * views for picking a bag item to fill a slot. keyPressed feeds logicOfUpEquip, which moves items
 * between the bag data in GameData and the slots. paint redraws everything from that state through
 * drawUpdateEquip. While the buy-money overlay is active, both paint and keyPressed hand
 * everything to it and skip this screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpEquip {
	
	/**
	 * Values for viewTag: the slot view, the equipment list view, and the material list view.
	 */
	static final byte view_chooseOFupequip=1;
	static final byte view_choose_upequip_replace=2;
	static final byte view_stuff_replace=3;
	
	/**
	 * Height of the bottom note strip. paint recomputes it on every frame from the screen height,
	 * so this start value only matters before the first paint.
	 */
	int bg3H = Tools.FONT_ROW_SPACE*2+5+5;
	
	/**
	 * Focused slot in the slot view: 0 is the equipment slot, 1 to 3 are material slots, and 4 is
	 * the upgrade button. Up and down keys wrap it around within 0..4.
	 */
	public byte chooseIndex;
	/**
	 * Material codes held in the three slots, with 0 meaning empty. A code divided by 10 indexes
	 * stuffLib, stuffNote and stuffIcon, and code % 10 is the quality 1..3. For example, 52 is
	 * stuffLib[5] at quality 2.
	 */
	public short[] chooseStuff=new short[3];	
	/**
	 * Equipment placed in the slot. It is removed from GameData.realEquipInBag while it sits here,
	 * and the back key puts it back.
	 */
	Equip updateEquip;
	
	byte viewTag;//显示视图
	
	byte upEuipType;//材料类型，如0为矿石，1为毛皮，2为宝石
	byte eType;//升级格子类型，如0为武器，1为衣服。。。。
	
	ScrollPan equipPansOfUp;//背包中的装备
	ScrollPan stuffPansOfUp;//背包中的材料
	
	/**
	 * Clears the image cache and reloads item data before building the lists, so the lists and
	 * icons use fresh data.
	 */
	public void init(){
		Tools.imgHashtable.clear();
		GameData.readItemData();
		
		initUpEquips();//初始化背包中的装备和材料列表
		
		viewTag=view_chooseOFupequip;
	}
	
	/**
	 * Draws the full-screen background and frame, plus the bottom strip that the notes scroll in,
	 * and then the slots and any open list.
	 */
	public void paint(Graphics g){
		if(SceneCanvas.self.game.isbuyMoney){
			if(SceneCanvas.self.game.buymoney!=null){SceneCanvas.self.game.buymoney.paint(g);}
			return;
		}
		
		
		// Screens at least 307 pixels tall get a two-row note strip and the taller layout with
		// headings; shorter screens get a single row.
		if(SceneCanvas.self.height>=240+67){			
			bg3H = Tools.FONT_ROW_SPACE*2+5+5;
		}else{
			bg3H = Tools.FONT_ROW_SPACE+5+5;
		}
		SystemPan.drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height-bg3H);
		SystemPan.drawBG3(g, 0, SceneCanvas.self.height-bg3H ,SceneCanvas.self.width, bg3H);
		SystemPan.drawFrame1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height);
		SystemPan.drawFrame3(g, 0, SceneCanvas.self.height-bg3H-7 ,SceneCanvas.self.width, 14);
		
		if(!SceneCanvas.self.showMeg){
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height-3, SceneCanvas.self.width-3, SceneCanvas.self.height-3);
		}
		
		drawUpdateEquip(g, 10, 10);
	}
	

	/**
	 * Any exception from key handling is printed and swallowed, so a bad key step does not end the
	 * game loop.
	 */
	public void keyPressed(int i){	
		try {
			if(SceneCanvas.self.game.isbuyMoney){
				if(SceneCanvas.self.game.buymoney!=null){SceneCanvas.self.game.buymoney.keyPressed(i);}
				return;
			}
			
			logicOfUpEquip(i);	  
			 
		} catch (Exception e) {
			e.printStackTrace();	 
		} 
	}
	
	/**
	 * Builds both list panels from the bag: equipment of type eType, and materials of type
	 * upEuipType. The panels are reused and cleared after the first call. Each item is listed in
	 * bag order.
	 */
	public void initUpEquips(){ 
		int clipw=0, cliph=0, clipIndex=0;
		Image icon = null;
		
		if(equipPansOfUp==null){
			equipPansOfUp=new ScrollPan();
			equipPansOfUp.showtype=Config.pansShowType;
			equipPansOfUp.type=0;
		}else{
			equipPansOfUp.clearItem();
		}
		
		// The loop stops cleanly when the bag, or the sub-array for this slot type, is null.
		for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[eType]!=null 
				&&i<GameData.realEquipInBag[eType].length;i++){
			
			short equipNumberIndex = Equip.getEquipNumberIndex(GameData.realEquipInBag[eType][i].number);
			// Equipment whose number has no library entry is left out. This is why the list is
			// matched back to the bag by id rather than by position.
			if(equipNumberIndex>=0){
				// Icons are looked up only in icon display modes. equipIcon holds a 1-based sheet
				// index and a 1-based clip index, hence the -1.
				if(equipPansOfUp.showtype>1){
				icon=Equip.iconPic[Equip.equipIcon[equipNumberIndex][0]-1];
				clipw=Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][0];
				cliph=Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][1];
				clipIndex=Equip.equipIcon[equipNumberIndex][1]-1;
				}
			// Each label is the equipment name plus "+level". The item id is the equipment id, the
			// count is always 1, and the text colour comes from its rank.
			equipPansOfUp.addItem(Equip.equipLib[equipNumberIndex]+"+"+GameData.realEquipInBag[eType][i].level,
					icon,clipw,cliph,clipIndex,GameData.realEquipInBag[eType][i].id,1,Equip.wordsColor[GameData.realEquipInBag[eType][i].rank-1]);
			}
		}
		// Resets the highlight to the first row so that getSelectedItemId has a valid row.
		if(equipPansOfUp.getSize()>0){
			equipPansOfUp.selectedIndex=0;
		}
		
		if(stuffPansOfUp==null){
			stuffPansOfUp=new ScrollPan();
			stuffPansOfUp.showtype=Config.pansShowType;
			stuffPansOfUp.type=1;
		}else{
			stuffPansOfUp.clearItem();
		}
		
		for(int i=0;GameData.stuff!=null&&GameData.stuff[upEuipType]!=null 
				&&i<GameData.stuff[upEuipType].length;i++){
			
			if(stuffPansOfUp.showtype>1){
				// The material code divided by 10 picks the icon entry. For example, code 52 uses
				// stuffIcon[5].
				icon=Equip.iconPic[GameData.stuffIcon[GameData.stuff[upEuipType][i][0]/10][0]-1];
				clipw=Equip.iconWH[GameData.stuffIcon[GameData.stuff[upEuipType][i][0]/10][0]-1][0];
				cliph=Equip.iconWH[GameData.stuffIcon[GameData.stuff[upEuipType][i][0]/10][0]-1][1];
				clipIndex=GameData.stuffIcon[GameData.stuff[upEuipType][i][0]/10][1]-1;
			}
			// The last digit of the code is the quality. 1, 2 and 3 get a label suffix, and the
			// same digit (minus 1) picks the text colour.
			byte pinzhi=(byte)(GameData.stuff[upEuipType][i][0]%10);
			String pinzhistr="";
			if(pinzhi==1){
				pinzhistr="(劣质)";
			}else if(pinzhi==2){
				pinzhistr="(普通)";
			}else if(pinzhi==3){
				pinzhistr="(优质)";
			}
			// The material list uses the material code as the item id and the stack count from the
			// bag as the count. Its rows line up one-to-one with GameData.stuff[upEuipType], which
			// the material pick step relies on.
			stuffPansOfUp.addItem(GameData.stuffLib[GameData.stuff[upEuipType][i][0]/10]+pinzhistr,
					icon,clipw,cliph,clipIndex,GameData.stuff[upEuipType][i][0],GameData.stuff[upEuipType][i][1],Equip.wordsColor[pinzhi-1]);
		}
		if(stuffPansOfUp.getSize()>0){
			stuffPansOfUp.selectedIndex=0;
		}
	}
	
	/**
	 * Lays out a left column of five boxes (equipment, three materials, upgrade button), an
	 * optional list panel on the right, and the note text for whatever is focused.
	 */
	private void drawUpdateEquip(Graphics g,int basex,int basey) {
		// Box height is the larger of the icon size and a text row, plus 8 pixels of padding.
		int boxH = (ScrollPan.imgWH>Tools.FONT_ROW_SPACE? (short)ScrollPan.imgWH : Tools.FONT_ROW_SPACE)+8;
		
		//===============================选择装备===================================================
		int x2=basex;
		int y2=basey;
		int spaceY=3;
		int rectx=x2;
		if(SceneCanvas.self.height >= 240+67){
			rectx=basex+10+10;
			// On tall screens, the height left over after the strip, margins, two headings and
			// five boxes is split five ways and added to each box. For example, with height 320,
			// bg3H 44, row 17 and boxH 28: 320-44-10-7-18-34-140 = 67, and 67/5 = 13, so boxH
			// becomes 41.
			int boxSpace = (SceneCanvas.self.height-bg3H-basex -7 -spaceY*6 -Tools.FONT_ROW_SPACE*2 -boxH*5)/5;
			if(boxSpace>0){boxH=boxH+boxSpace;}
			Tools.drawFontWithShadow2(g, "选择装备", basex, basey, 16769628, 15626775, Graphics.LEFT|Graphics.TOP);	
			y2=y2+Tools.FONT_ROW_SPACE+spaceY;
		}else{
			y2=y2+spaceY;
		}
		
		// Boxes are centred horizontally by keeping the same margin on both sides.
		int rectW = SceneCanvas.self.width-rectx*2;	
		if(chooseIndex==0){		
			SystemPan.drawSelectedRect(g, rectx, y2, rectW, boxH);
			SystemPan.drawBG1(g, rectx, y2 ,rectW, boxH);	
		}else{
			SystemPan.drawBG3(g, rectx, y2 ,rectW, boxH);
		}
		SystemPan.drawFrame1(g, rectx, y2 ,rectW, boxH);	
		
		// On short screens, an empty slot shows its caption inside the box, since there is no
		// heading above it.
		if(updateEquip!=null){	
			short equipNumberIndex = Equip.getEquipNumberIndex(updateEquip.number);
			if(equipNumberIndex>=0){
				if(Config.pansShowType>1){
					Image icon=Equip.iconPic[Equip.equipIcon[equipNumberIndex][0]-1];
					Tools.drawClipImg(g, icon, Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][0], Equip.iconWH[Equip.equipIcon[equipNumberIndex][0]-1][1], 
							Equip.equipIcon[equipNumberIndex][1]-1, rectx+spaceY+4, y2+(boxH/2-Tools.FONT_ROW_SPACE/2), Graphics.LEFT|Graphics.TOP, 0);
				}
				g.setColor(Equip.wordsColor[updateEquip.rank-1]);
				g.drawString(Equip.equipLib[equipNumberIndex]+"+"+updateEquip.level, rectx+spaceY+4+ScrollPan.imgWH+3, boxH/2-Tools.FONT_ROW_SPACE/2+y2, Graphics.LEFT|Graphics.TOP);			
			}
		}else{
			if(SceneCanvas.self.height < 240+67){
				Tools.drawFontWithShadow2(g, "选择装备", rectx+spaceY+4, y2+(boxH/2-Tools.FONT_ROW_SPACE/2), 16769628, 15626775, Graphics.LEFT|Graphics.TOP);
			}
		}
		
		// y3 is the material heading row and y4 is the top of the first material box. On short
		// screens there is no heading, so the boxes start right at y3.
		int y3=y2+boxH+spaceY;
		int y4=y3+Tools.FONT_ROW_SPACE+spaceY;
		if(SceneCanvas.self.height >= 240+67){
		Tools.drawFontWithShadow2(g, "选择材料", basex, y3, 16769628, 15626775, Graphics.LEFT|Graphics.TOP);
		}else{
		y4=y3;
		}
		//===============================选择材料===================================================
		int i=0;
		// Material box i sits at y4 + (boxH+spaceY)*i. It is highlighted when chooseIndex equals
		// i+1, because index 0 belongs to the equipment slot.
		for(;chooseStuff!=null&&i<chooseStuff.length;i++){
			if(i+1==chooseIndex){
				SystemPan.drawSelectedRect(g, rectx, (boxH+spaceY)*i+y4, rectW, boxH);
				SystemPan.drawBG1(g, rectx,(boxH+spaceY)*i+y4 ,rectW, boxH);
			}else{
				SystemPan.drawBG3(g, rectx, (boxH+spaceY)*i+y4 ,rectW, boxH);
			}
			SystemPan.drawFrame1(g, rectx, (boxH+spaceY)*i+y4 ,rectW, boxH);
			
			if(chooseStuff[i]>0){
					if(Config.pansShowType >1){
						Image icon=Equip.iconPic[GameData.stuffIcon[chooseStuff[i]/10][0]-1];
						Tools.drawClipImg(g, icon, Equip.iconWH[GameData.stuffIcon[chooseStuff[i]/10][0]-1][0], Equip.iconWH[GameData.stuffIcon[chooseStuff[i]/10][0]-1][1],
								GameData.stuffIcon[chooseStuff[i]/10][1]-1, rectx+spaceY+4, boxH/2-Tools.FONT_ROW_SPACE/2+y4+(boxH+spaceY)*i, Graphics.LEFT|Graphics.TOP, 0);
					}
					byte pinzhi=(byte)(chooseStuff[i]%10);
					String pinzhistr="";
					if(pinzhi==1){
						pinzhistr="(劣质)";
					}else if(pinzhi==2){
						pinzhistr="(普通)";
					}else if(pinzhi==3){
						pinzhistr="(优质)";
					}
					g.setColor(Equip.wordsColor[pinzhi-1]);
					g.drawString(GameData.stuffLib[chooseStuff[i]/10]+pinzhistr, rectx+spaceY+4+ScrollPan.imgWH+3, boxH/2-Tools.FONT_ROW_SPACE/2+y4+(boxH+spaceY)*i, Graphics.LEFT|Graphics.TOP);		
			}else{
				if(SceneCanvas.self.height < 240+67){
					Tools.drawFontWithShadow2(g, "选择材料"+(i+1), rectx+spaceY+4, boxH/2-Tools.FONT_ROW_SPACE/2+y4+(boxH+spaceY)*i, 16769628, 15626775, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		
		//===============================升级按钮===================================================	
		int y5=y4+(boxH+spaceY)*3;
		// The upgrade button is centred, five characters wide, and placed directly below the third
		// material box.
		int rW =MyTools.FONT_W*5;
		if(chooseIndex==4){
			SystemPan.drawSelectedRect(g, SceneCanvas.self.width/2-rW/2, y5, rW, boxH);
			SystemPan.drawBG1(g, SceneCanvas.self.width/2-rW/2,y5 ,rW, boxH);
		}else{
			SystemPan.drawBG3(g, SceneCanvas.self.width/2-rW/2, y5 ,rW, boxH);
		}
		SystemPan.drawFrame1(g, SceneCanvas.self.width/2-rW/2, y5 ,rW, boxH);
		Tools.drawFontWithShadow2(g, "升  级", SceneCanvas.self.width/2,boxH/2+y5-Tools.FONT_ROW_SPACE/2, 16769628, 15626775, Graphics.HCENTER|Graphics.TOP);		
		
		//===================================右边==================================================
		int scrollPanX=SceneCanvas.self.width/4;
		// The list panel takes the right three quarters of the screen, from the top margin down to
		// the note strip.
		int scrollPanY=basey;
		int scrollPanW=SceneCanvas.self.width*3/4;
		int scrollPanH=SceneCanvas.self.height-basey-bg3H-Tools.FONT_ROW_SPACE;
		if(viewTag==view_choose_upequip_replace){
			// Row count is the number of whole row spaces that fit. For example, (4+200)/24 gives
			// 8 rows.
			short rows = (short)((ScrollPan.rowSpaceOff+scrollPanH) / equipPansOfUp.rowSpace);
			equipPansOfUp.setRows(rows);
			equipPansOfUp.setPosotion(scrollPanX, scrollPanY);
			equipPansOfUp.setColumns(1);
			// Uses a single column that fills the panel width after removing the frame gaps on
			// both sides and the scroll bar.
			equipPansOfUp.setColumnSpace((scrollPanW-equipPansOfUp.spaceToFrame*2-ScrollPan.scrollBarW)/equipPansOfUp.columns);
			equipPansOfUp.setSize(equipPansOfUp.columnSpace*equipPansOfUp.columns+equipPansOfUp.spaceToFrame*2+ScrollPan.scrollBarW,equipPansOfUp.rowSpace*equipPansOfUp.rows+equipPansOfUp.spaceToFrame*2);	
			
			SystemPan.drawBG2(g, equipPansOfUp.x, equipPansOfUp.y, equipPansOfUp.width, equipPansOfUp.height);
			SystemPan.drawFrame1(g, equipPansOfUp.x, equipPansOfUp.y, equipPansOfUp.width, equipPansOfUp.height);	
			equipPansOfUp.paint(g);
			
		}else if(viewTag==view_stuff_replace){
			short rows = (short)((ScrollPan.rowSpaceOff+scrollPanH) / stuffPansOfUp.rowSpace);
			stuffPansOfUp.setRows(rows);
			stuffPansOfUp.setPosotion(scrollPanX, scrollPanY);
			stuffPansOfUp.setColumns(1);
			stuffPansOfUp.setColumnSpace((scrollPanW-stuffPansOfUp.spaceToFrame*2-ScrollPan.scrollBarW)/stuffPansOfUp.columns);
			stuffPansOfUp.setSize(stuffPansOfUp.columnSpace*stuffPansOfUp.columns+stuffPansOfUp.spaceToFrame*2+ScrollPan.scrollBarW,stuffPansOfUp.rowSpace*stuffPansOfUp.rows+stuffPansOfUp.spaceToFrame*2);	
			
			SystemPan.drawBG2(g, stuffPansOfUp.x, stuffPansOfUp.y, stuffPansOfUp.width, stuffPansOfUp.height);
			SystemPan.drawFrame1(g, stuffPansOfUp.x, stuffPansOfUp.y, stuffPansOfUp.width, stuffPansOfUp.height);	
			stuffPansOfUp.paint(g);
		}
		//===================================底部==================================================
		StringBuffer note=new StringBuffer();
		// The note shows details of the focused slot in the slot view, or of the highlighted row
		// in a list view.
		switch(viewTag){
		case view_chooseOFupequip:
			if(chooseIndex==0){
				if(updateEquip!=null){
					note.append(updateEquip.getEquipInfo());
					int colorStr=Equip.wordsColor[updateEquip.rank-1];
				}else{
					note.append("请按中间键选一件锻造的装备");
				}
			}else if(chooseIndex>=1&&chooseIndex<=3){
				if(chooseStuff!=null&&chooseStuff[chooseIndex-1]>0){
					byte pinzhi=(byte)(chooseStuff[chooseIndex-1]%10);
					int colorStr=Equip.wordsColor[pinzhi-1];
					String pinzhistr="";
					if(pinzhi==1){
						pinzhistr="(劣质)";
					}else if(pinzhi==2){
						pinzhistr="(普通)";
					}else if(pinzhi==3){
						pinzhistr="(优质)";
					}
					note.append(pinzhistr+"，"+GameData.stuffNote[chooseStuff[chooseIndex-1]/10]);
				}else{
					note.append("请按中间键选一个锻造的材料");
				}
			}else if(chooseIndex==4){
				note.append("请按中间键锻造装备");
			}	
			break;
		case view_choose_upequip_replace:
			if(GameData.realEquipInBag!=null&&GameData.realEquipInBag[eType]!=null){
			// Finds the bag entry whose id matches the highlighted row, then shows its info.
			int id=equipPansOfUp.getSelectedItemId();
			int removeIndex=-1;
			for(i=0;i<GameData.realEquipInBag[eType].length;i++){
				if(GameData.realEquipInBag[eType][i].id==id){	
					removeIndex=i;
					break;
				}
			}
			int colorStr=Equip.wordsColor[GameData.realEquipInBag[eType][removeIndex].rank-1];
			note.append(GameData.realEquipInBag[eType][removeIndex].getEquipInfo());
			}
			break;
		case view_stuff_replace:
			if(GameData.stuff!=null&&GameData.stuff[upEuipType]!=null&&GameData.stuff[upEuipType].length>0){		
				// Material rows use the material code as their id, so the bag entry is found by
				// comparing codes.
				int id = stuffPansOfUp.getSelectedItemId();
				int removeIndex=-1;
				for(i=0;i<GameData.stuff[upEuipType].length;i++){
					if(GameData.stuff[upEuipType][i][0]==id){	
						removeIndex=i;
						break;
					}
				}
					byte pinzhi=(byte)(GameData.stuff[upEuipType][removeIndex][0]%10);
					int colorStr=Equip.wordsColor[pinzhi-1];	
					String pinzhistr="";
					if(pinzhi==1){
						pinzhistr="(劣质)";
					}else if(pinzhi==2){
						pinzhistr="(普通)";
					}else if(pinzhi==3){
						pinzhistr="(优质)";
					}
					note.append(pinzhistr+"，"+"");
					note.append(GameData.stuffNote[GameData.stuff[upEuipType][removeIndex][0]/10]);
			}
			break;
		}
			
		SystemPan.drawScrollNote(g, note.toString(), SceneCanvas.self.height-bg3H);
		
	}
	
	/**
	 * Confirm is LEFT_SOFT or key 8, back is RIGHT_SOFT, and keys 1 and 6 move up and down. Each
	 * key acts on the current view.
	 */
	public void logicOfUpEquip(int i) {
		MyTools.updataOffSet();
		
		if(viewTag==view_chooseOFupequip){	
			
			if(i==Key.LEFT_SOFT||i==8){
				
				if(chooseIndex==0){
					// The equipment list opens unless the slot is empty and the bag has no
					// equipment of this type. In that case an alert names the missing kind for
					// eType 0..7.
					if(updateEquip==null&&(GameData.realEquipInBag==null||GameData.realEquipInBag[eType]==null)){
						if(eType==0){
							SceneCanvas.self.showAlert("包中无武器", true);
						}else if(eType==1){
							SceneCanvas.self.showAlert("包中无衣服", true);
						}else if(eType==2){
							SceneCanvas.self.showAlert("包中无帽子", true);
						}else if(eType==3){
							SceneCanvas.self.showAlert("包中无鞋子", true);
						}else if(eType==4){
							SceneCanvas.self.showAlert("包中无项链", true);
						}else if(eType==5){
							SceneCanvas.self.showAlert("包中无戒指", true);
						}else if(eType==6){
							SceneCanvas.self.showAlert("包中无护手", true);
						}else if(eType==7){
							SceneCanvas.self.showAlert("包中无腰带", true);
						}
					}else{	
						// The lists are rebuilt before each list view opens, so they reflect swaps
						// made earlier.
						initUpEquips();
						viewTag=view_choose_upequip_replace;
					}
				}else if(chooseIndex>=1&&chooseIndex<=3){		
						// The material list opens if the slot already holds a material, even when
						// the bag has none left of this type.
						if(chooseStuff[chooseIndex-1]<=0&&(GameData.stuff[upEuipType]==null||GameData.stuff[upEuipType].length<=0)){
							if(upEuipType==0){
								SceneCanvas.self.showAlert("包中无矿石", true);
							}else if(upEuipType==1){
								SceneCanvas.self.showAlert("包中无毛皮", true);
							}else if(upEuipType==2){
								SceneCanvas.self.showAlert("包中无宝石", true);
							}
						}else{
							initUpEquips();
							viewTag=view_stuff_replace;
						}
				}else if(chooseIndex==4){
					if(updateEquip==null){
						SceneCanvas.self.showAlert("请选一件装备", true);
					}else if(chooseStuff[0]==0||chooseStuff[1]==0||chooseStuff[2]==0){
						SceneCanvas.self.showAlert("材料不足", true);
					}else{
						// Equipment already at Equip.MaxupdateNum gets a plain notice and no cost
						// prompt.
						if(updateEquip.level>=Equip.MaxupdateNum){
							SceneCanvas.self.showMeg("抱歉，每件装备只能锻造到+10", (byte)0, 15, SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE*4+10, 0);
							return;
						}
						// The cost is worked out from the three slot codes and shown in a message
						// that asks the player to confirm.
						int cost = updateEquip.costOfEquipUpdate(chooseStuff);//消耗
						SceneCanvas.self.showMeg("锻造该装备需花费银两"+cost+"，是否锻造？", (byte)1, 15, SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE*4+10, 10);
					}
				}
								
			}else if(i==Key.RIGHT_SOFT){
				// Leaving the screen puts each slotted material back into the bag, one at a time,
				// and returns the slotted equipment. This keeps every item either in the bag or in
				// a slot.
				for(int j=0;j<chooseStuff.length;j++){
					if(chooseStuff[j]>0){
						GameData.addStuff(chooseStuff[j], (byte)1);
						chooseStuff[j]=0;
					}
				}	
				if(updateEquip!=null){
					GameData.realEquipInBag[eType]=GameData.addToEquipArr(GameData.realEquipInBag[eType], updateEquip);
					updateEquip=null;
				}
				// close always returns true, so the event script always moves on after leaving.
				if(close()){
					SceneCanvas.self.game.eventManager.nextScript(0);
				}
			}else if(i==1){
				// Wraps around. For example, moving up from slot 0 gives -1, which becomes the
				// button at 4.
				chooseIndex--;
				if(chooseIndex<0){chooseIndex=4;}
			}else if(i==6){
				chooseIndex++;
				if(chooseIndex>4){chooseIndex=0;}
			}
					
		}else if(viewTag==view_choose_upequip_replace){
			if(i==Key.LEFT_SOFT||i==8){
				
				upEquipChoose();
				viewTag=view_chooseOFupequip;
				
			}else if(i==Key.RIGHT_SOFT){
				viewTag=view_chooseOFupequip;
			}else if(i==1){
				equipPansOfUp.upItem(true);
			}else if(i==6){
				equipPansOfUp.downItem(true);
			}
		}else if(viewTag==view_stuff_replace){
			if(i==Key.LEFT_SOFT||i==8){
				// Confirming in the material list takes one of the highlighted material out of the
				// bag into the focused slot. It works through selectedIndex, so it relies on the
				// list rows matching the bag array order.
				if(chooseStuff[chooseIndex-1]<=0){
					chooseStuff[chooseIndex-1]=GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
					GameData.removeStuff(chooseStuff[chooseIndex-1], (byte)1);
				}else{
					if(GameData.stuff!=null&&GameData.stuff[upEuipType]!=null){
					// When swapping, the new material is taken out before the old one is added
					// back. This keeps the old code from merging into the stack the highlight
					// points at.
					short temp=chooseStuff[chooseIndex-1];
					chooseStuff[chooseIndex-1]=GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
					GameData.removeStuff(chooseStuff[chooseIndex-1], (byte)1);
					GameData.addStuff(temp, (byte)1);
					}
				}
				viewTag=view_chooseOFupequip;
			}else if(i==Key.RIGHT_SOFT){
				viewTag=view_chooseOFupequip;
			}else if(i==1){
				stuffPansOfUp.upItem(true);
			}else if(i==6){
				stuffPansOfUp.downItem(true);
			}
		}
	}
	
	/**
	 * Moves the highlighted equipment from the bag into the slot. It finds the item by id, and any
	 * equipment that was already in the slot goes back into the bag.
	 */
	public void upEquipChoose(){		
		int id=equipPansOfUp.getSelectedItemId();
		if(GameData.realEquipInBag!=null&&GameData.realEquipInBag[eType]!=null){
			int removeIndex=-1;
			int i=0;
			for(;i<GameData.realEquipInBag[eType].length;i++){
				if(GameData.realEquipInBag[eType][i].id==id){	
					removeIndex=i;
					break;
				}
			}
			// The previous slot item is kept so it can be re-added after the new one is taken out
			// of the bag.
			int tmp=0;Equip tempEquip=null;
			if(updateEquip!=null){
				tmp=updateEquip.number;
				tempEquip=updateEquip;
			}
			updateEquip=new Equip();
			updateEquip=GameData.realEquipInBag[eType][removeIndex];
			GameData.realEquipInBag[eType]=GameData.removeOneFromEquipArr(GameData.realEquipInBag[eType], removeIndex);
			// A number of 0 means the slot was empty, so there is nothing to return.
			if(tmp>0){
				//替换
				GameData.realEquipInBag[eType]=GameData.addToEquipArr(GameData.realEquipInBag[eType], tempEquip);
			}
		
		}
	}
	

	
	/**
	 * Clears the game's reference to this screen, lets NPCs walk again and returns to the map
	 * scene.
	 */
	private boolean close() {
		SceneCanvas.self.game.upequip = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();		
		return true;
	}
	
}
