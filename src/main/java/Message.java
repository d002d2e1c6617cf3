/*
 * A paged message box for the game screen: it splits text into lines, pages it, draws the current
 * page and turns key and touch input into game actions. Callers set the position and size first,
 * because showMessage splits the text by the width and setPage sizes the pages from the height.
 * keyPressed and checkTouchedCmd read the shared showType and operateType; on confirm, keyPressed
 * dispatches on operateType to change static game state in GameData, SystemPan, SmsPan and
 * SceneCanvas.self.game. Most branches then end in closeShowMeg, which clears the box and the
 * canvas's reference to it. Branches that open a follow-up message return first, so the closing
 * call is skipped.
 */
import javax.microedition.lcdui.Graphics;

public class Message {

	public static final byte SHOW_INFO=0;//显示一般信息
	public static final byte SHOW_OPERATE=1;//显示需要操作的信息
	public static final byte SHOW_NOTE=2;//显示提醒
	public static final byte CMD_OK=1;//确定
	public static final byte CMD_RETURN=2;//返回	
	
	static final byte OPERATE_EVENT_NOTE=1;//事件提示
	static final byte OPERATE_SHOP_BUY_MONEY=2;//购买银两
	static final byte OPERATE_removeGoods=3;//从包裹中移除物品
	static final byte OPERATE_force_use_equip_note=4;//清除装备能力限制提示
	static final byte OPERATE_equip_replace_save=5;//替换装备后是否保存
	static final byte OPERATE_removeEquip=6;//移除装备
	static final byte OPERATE_okLearnOrUpSkill=7;//学习技能或升级技能
	static final byte OPERATE_shopTradeConfirm=8;//购买过程确认
	static final byte OPERATE_artifacts_getNote=9;//购买器灵
	static final byte OPERATE_equipUpdata_cost=10;//装备升级花费
	static final byte OPERATE_first_buy_fly=11;//购买神秘功法
	
	/**
	 * One of SHOW_INFO, SHOW_OPERATE or SHOW_NOTE; paint draws only the first two kinds.
	 */
	public byte showType;//显示类型	
	ColorfulText colortext;//内容
	short x;
	short y;
	short width;
	short height;
	byte curPage;//当前页
	/**
	 * Page count worked out by setPage; scrollDown and isEnd compare curPage against maxPage-1.
	 */
	byte maxPage;
	/**
	 * Lines per page; setPage replaces this default with boxHeight divided by the row space, and
	 * drawStringPage uses it to slice the page.
	 */
	byte lineCount=6;//显示6行,根据边框最大长度设置
	
	/**
	 * One of the OPERATE_ codes, chosen by the caller, that picks what a confirm does;
	 * closeShowMeg resets it to 0, which matches no code.
	 */
	byte operateType;
	public boolean visible;
	
	/**
	 * Inner margins: the text area is the width minus sideX on each side, starting sideY below the
	 * top.
	 */
	public byte sideX = 12;
	public byte sideY = 8;
	
	public void setPosotion(int x, int y){
		this.x=(short)x;
		this.y=(short)y;
	}
	
	public void setSize(int w, int h){
		width=(short)w;
		height=(short)h;
	}

	
	/**
	 * Splits the note on "|" into lines that fit the inner width, then pages it. For SHOW_OPERATE
	 * the page height leaves room below for the OK/return image, loaded once and kept in MyTools;
	 * if it cannot be loaded, setPage is not called. For SHOW_INFO one text row is kept free for
	 * the continue hint. SHOW_NOTE text is split but not paged here.
	 */
	public void showMessage(String note, int messageType){
		showType=(byte)messageType;
		colortext=new ColorfulText();
		colortext.slipColorText(note, "|", width-sideX*2);
		if(showType==SHOW_OPERATE){
			Tools.imgHashtable.clear();
			if(MyTools.imgOkAndReturn == null){
				MyTools.imgOkAndReturn = Pool.getImageFromPool("/gf/yn.gf");
			}
			if(MyTools.imgOkAndReturn != null){
				setPage(colortext, height-sideY-MyTools.imgOkAndReturn.getHeight());
			}
			
		}else if(showType==SHOW_INFO){
			setPage(colortext, height-sideY-Tools.FONT_ROW_SPACE);
		}
		visible=true;
	}
	
	/**
	 * Takes lines that are already split; only SHOW_NOTE stores them, and curPage and maxPage are
	 * left as they were.
	 */
	public void showMessage(String[] note, int messageType){
		showType=(byte)messageType;
		if(showType==SHOW_NOTE){
			colortext=new ColorfulText();
			colortext.newStr = note;
		}
		visible=true;
	}
	
	public void paint(Graphics g) {
		if(visible&&colortext!=null&&(showType==SHOW_OPERATE||showType==SHOW_INFO)){
			SystemPan.drawMessageBg(g, x, y, width, height);
			// Draws only the lines of the current page inside the margins; the area height passed
			// is lineCount rows, which also sets the scroll bar length.
			drawStringPage(g, colortext, x+sideX, y+sideY, width-sideX*2, lineCount*Tools.FONT_ROW_SPACE, 17);
			
			if(showType==SHOW_OPERATE){
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, x + 4, y + height - 4, x + width - 4, y + height - 4);
			}else if(showType==SHOW_INFO){
				Tools.drawFontWithShadow(g, "确定键继续", x + width /2, y+height-3, 0xFFE25C,0xEE7217, Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
	}
	
	public void scrollUp(){
		if(curPage>0){
			curPage--;
		}
	}
	
	public void scrollDown(){
		// SHOW_NOTE never scrolls through this method; other types stop on the last page.
		if(showType!=SHOW_NOTE&&curPage<maxPage-1){
			curPage++;
		}
	}
	
	/**
	 * True only on the last page of a non-note message, so a confirm closes the box instead of
	 * turning the page; a note always gets false.
	 */
	public boolean isEnd(){
		boolean end=false;
		if(showType!=SHOW_NOTE&&curPage>=maxPage-1){
			end=true;
		}
		return end;
	}
	
	/**
	 * Returns {x, y, width, height} of the OK hit box at the bottom left: half the image width,
	 * placed one pixel above the bottom edge. It gives null unless the box is SHOW_OPERATE and the
	 * image is loaded.
	 */
	public short[] getOkButton(){
		return showType==SHOW_OPERATE&&MyTools.imgOkAndReturn!=null?new short[]{(short) (x + sideX), (short) (y + height - MyTools.imgOkAndReturn.getHeight()-1), (short) (MyTools.imgOkAndReturn.getWidth() / 2), (short) (MyTools.imgOkAndReturn.getHeight())}:null;
	}
	
	/**
	 * Same box shape as the OK button, but right-aligned so it ends sideX inside the right edge.
	 */
	public short[] getReturnButton(){
		return showType==SHOW_OPERATE&&MyTools.imgOkAndReturn!=null?new short[]{(short) (x + width - MyTools.imgOkAndReturn.getWidth() / 2 - sideX), (short) (y + height - MyTools.imgOkAndReturn.getHeight() - 1), (short) (MyTools.imgOkAndReturn.getWidth() / 2), (short) (MyTools.imgOkAndReturn.getHeight())}:null;
	}

	/**
	 * Returns CMD_OK or CMD_RETURN for a touch point inside a button, or 0 when neither box exists
	 * or is hit; OK is tested first.
	 */
	public byte checkTouchedCmd(int x, int y){
		byte index=0;
		short[] box;
		box=getOkButton();
		if (box != null && Tools.checkBoxInter(box[0], box[1], box[2], box[3], x, y, 0, 0)) {
			index=CMD_OK;
		} else if ((box = getReturnButton()) != null && Tools.checkBoxInter(box[0], box[1], box[2], box[3], x, y, 0, 0)) {
			index=CMD_RETURN;
		}
		return index;
	}

	/**
	 * Values 1 and 6 turn pages, and the left soft key or 8 confirms. On SHOW_INFO a confirm pages
	 * forward until the last page and then closes. On SHOW_OPERATE it runs the action for
	 * operateType.
	 */
	public void keyPressed(int gameAction) {
		if(visible){
			if (gameAction==1) {
				scrollUp();
			}else if (gameAction==6) {		
				scrollDown();
			}else if (gameAction==Key.LEFT_SOFT||gameAction==8) {
				if(showType==SHOW_NOTE){
					if(gameAction==8){
						if(isEnd()){
							closeShowMeg();
						}else{
							scrollDown();
						}
					}
				}else if(showType==SHOW_INFO){
					if(isEnd()){						
						if(operateType==OPERATE_EVENT_NOTE){
							// On the last page of an event note, the event script is advanced
							// before the box closes.
							SceneCanvas.self.game.eventManager.nextScript(0);
						}
						closeShowMeg();
					}else{
						scrollDown();
					}
				}else if(showType==SHOW_OPERATE){
					if(operateType==OPERATE_EVENT_NOTE){
						SceneCanvas.self.game.eventManager.nextScript(0);
					}else if(operateType==OPERATE_SHOP_BUY_MONEY){
						// The BuyMoney panel is created once and re-initialised on each use. In
						// the shop, battle, status and equip-upgrade states only the isbuyMoney
						// flag is set; on the SMS board its state becomes 5.
						if(SceneCanvas.self.game.buymoney==null){
							SceneCanvas.self.game.buymoney=new BuyMoney(3000,0);
						}						
						SceneCanvas.self.game.buymoney.init();
						if(SceneCanvas.self.game.gameState==Game.GAME_SHOP||SceneCanvas.self.game.gameState==Game.GAME_BATTLE
								||SceneCanvas.self.game.gameState==Game.GAME_STATUS||SceneCanvas.self.game.gameState==Game.GAME_UP_EQUIP){
							//战斗等状态中购买银两
							SceneCanvas.self.game.isbuyMoney=true;
						}else if(SceneCanvas.self.game.gameState==Game.GAME_SMSBOARD){
							SceneCanvas.self.game.smsPan.state=5;
						}						
					}else if(operateType==OPERATE_removeGoods){
						if(SystemPan.viewTag==SystemPan.view_goods_equip){
							if(SceneCanvas.self.game.systemPan!=null&&SceneCanvas.self.game.systemPan.goodsEquipPans!=null){
								short curEquipId= SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemId();
								Equip curEquip=GameData.getEquip(curEquipId);
								// Equip positions count from 1 and bag rows from 0, so a position
								// of 0, or an id with no equip, gives -1 and nothing is removed.
								byte equipPosIndex=-1;//装备位置，(状态大于数组下标)
								if(curEquip!=null){
									equipPosIndex= (byte) (curEquip.getEquipPos()-1);
								}
								if(equipPosIndex>=0){
									int removeIndex=-1;
									// Finds the selected equip's slot in its bag row by id;
									// removeIndex stays -1 if the id is absent.
									for (int i = 0; GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipPosIndex] != null && i < GameData.realEquipInBag[equipPosIndex].length; i++) {
										if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
											removeIndex=i;
											break;
										}
									}
									GameData.realEquipInBag[equipPosIndex]=GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], removeIndex);
									SceneCanvas.self.game.systemPan.initGoodsEquipPan();
								}
							}
						}else if(SystemPan.viewTag==SystemPan.view_goods_item){
							GameData.removeItem(GameData.teamItems[SystemPan.goodsIndex][0]);
							SceneCanvas.self.game.systemPan.initItemPan();
						}else if(SystemPan.viewTag==SystemPan.view_goods_stuff){
							short curstuffId= SceneCanvas.self.game.systemPan.stuffPans.getSelectedItemId();
							// goodsIndex counts across all three stuff groups, chosen by id range
							// (1-10, 11-20, above 20). Example: with groups of 4 and 3 entries,
							// goodsIndex 9 for an id above 20 becomes 9-4-3 = 2 in the third
							// group.
							int index=SystemPan.goodsIndex;
							if(curstuffId>20){
								//减去前两类材料的数量，得到第3类中的下标
								if(GameData.stuff[0]!=null){
									index-=GameData.stuff[0].length;
								}
								if(GameData.stuff[1]!=null){
									index-=GameData.stuff[1].length;
								}
								GameData.removeStuff(GameData.stuff[2][index][0]);
							}else if(curstuffId>10){
								//减去第1类材料的数量，得到第2类中的下标
								if(GameData.stuff[0]!=null){
									index-=GameData.stuff[0].length;
								}
								GameData.removeStuff(GameData.stuff[1][index][0]);
							}else if(curstuffId>=1){
								GameData.removeStuff(GameData.stuff[0][index][0]);
							}
							SceneCanvas.self.game.systemPan.initStuffPan();
						}
					}else if(operateType==OPERATE_force_use_equip_note){
						// Confirming lifts the ability limit; the replace call depends on which
						// panel opened the note.
						SceneCanvas.self.game.systemPan.cancelCondition=true;
						if(SystemPan.viewTag==SystemPan.view_goods_choose_role_equip){
							SceneCanvas.self.game.systemPan.replaceGoodsEquip();//替换装备
							SceneCanvas.self.game.systemPan.returnGoodsState();
						}else if(SystemPan.viewTag==SystemPan.view_equip_replacePan){
							SceneCanvas.self.game.systemPan.replaceEquipOfSms();//替换装备
						}
						//更新能力限制档次
						if(SmsPan.force_use_equip>0){
							SmsPan.force_use_equip--;
							//保存
							SmsPan.savePayData();
						}
						
						String note="该装备已清除能力限制，是否永久保存(默认第1个记录档)？";
						// Chains straight into a save prompt whose confirm is handled by the
						// OPERATE_equip_replace_save branch.
						SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, SceneCanvas.self.game.systemPan.baseX, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-SceneCanvas.self.game.systemPan.baseX*2, Tools.FONT_ROW_SPACE * 4 + 10,OPERATE_equip_replace_save);
						return;//保存信息
					}else if(operateType==OPERATE_equip_replace_save){
						// Writes to record 0, then shows an info box with operate code 0, so its
						// confirm only closes it.
						GameData.save(0);
						String note="存储完成，已保存到第1个记录，谢谢支持！";
						SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 10, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-20, Tools.FONT_ROW_SPACE * 4 + 10,0);
						// The note just opened reuses this box; closing below would clear it unseen.
						return;
					}else if(operateType==OPERATE_removeEquip){
						if(SystemPan.viewTag==SystemPan.view_equip){
							// Clears the equipped slot, refreshes the panel and writes the role
							// back to GameData.
							SceneCanvas.self.game.systemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex]=null;
							SceneCanvas.self.game.systemPan.initCurEquipPan();
							//更新到数据库
							GameData.updateRoleData(new Sprite[]{SceneCanvas.self.game.systemPan.roles[SystemPan.roleIndex]});
						}else if(SystemPan.viewTag==SystemPan.view_equip_replacePan){
							//此数据没有更新到数据库
							int id = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemId();
							int removeIndex = -1;
							// Here equipIndex picks the bag row directly, with no -1 offset,
							// unlike the removeGoods branch.
							for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] != null && i < GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex].length; i++) {
								if (GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex][i].id == id) {
									removeIndex = i;
									break;
								}
							}
							GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex], removeIndex);
							SceneCanvas.self.game.systemPan.initBagEquipPan();
						}
					}else if(operateType==OPERATE_okLearnOrUpSkill){
						//升级
						SceneCanvas.self.game.systemPan.availableRealSkill[SceneCanvas.self.game.systemPan.lSkillIndex].skillUpdate(SystemPan.roles[SystemPan.roleIndex]);
						//刷新面板
						SceneCanvas.self.game.systemPan.initSkillPan();
						SystemPan.viewTag=SystemPan.view_skill_choose;
						SceneCanvas.self.showAlert("升级成功", true);
					}else if(operateType==OPERATE_shopTradeConfirm){
						// Buying checks free slots first: type 3 checks equip slots against
						// tradeCount, type 1 checks item slots. Types 1 and 3 buy, and types 2 and
						// 4 sell. Example: 30 equip slots, 28 used and 5 to buy gives 33 > 30, so
						// the note reports 2 slots left and no purchase happens.
						if(SceneCanvas.self.game.shop.tradeType==3){
							//购买装备先确定格子是否足够
							if((GameData.getEquipSum()+SceneCanvas.self.game.shop.tradeCount)>GameData.equipBoxSum){
								StringBuffer notebf = new StringBuffer();
								notebf.append("包裹中装备格子");
								if(GameData.equipBoxSum-GameData.getEquipSum()>0){
									notebf.append("剩").append(GameData.equipBoxSum-GameData.getEquipSum());
									notebf.append("格");
								}else{
									notebf.append("已满");
								}
								notebf.append("，无法购买");
								notebf.append(SceneCanvas.self.game.shop.tradeCount);
								notebf.append("件装备，请及时清理");
								
								String note=notebf.toString();
								SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 10, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-20, Tools.FONT_ROW_SPACE * 4 + 10,0);
								return;
							}
						}else if(SceneCanvas.self.game.shop.tradeType==1){
							//购买道具先确定格子是否足够
							if(GameData.getItemSum()>=GameData.itemBoxSum){
								String note="包裹中道具格子已满，无法购买，请及时清理";
								SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 10, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-20, Tools.FONT_ROW_SPACE * 4 + 10,0);
								return;
							}
						}
						//确定买卖
						if(SceneCanvas.self.game.shop.tradeType==1||SceneCanvas.self.game.shop.tradeType==3){
							SceneCanvas.self.game.shop.buy();//购买
						}else if(SceneCanvas.self.game.shop.tradeType==2||SceneCanvas.self.game.shop.tradeType==4){
							SceneCanvas.self.game.shop.sell();//卖
						}
						// Resets the shop's trade state once a buy or sell has run.
						SceneCanvas.self.game.shop.tradeState=0;
					}else if(operateType==OPERATE_artifacts_getNote){
						if(Artifacts.names!=null&&GameData.artifacts!=null&&GameData.artifacts[SystemPan.curSelectedIndex]!=null){
							// Only payment mode 2 is handled, which charges the money amount
							// stored in column 1. Other modes, or an unknown number (index below
							// 0), fall through to the close.
							short index=Artifacts.getArtifactsNumberIndex(GameData.artifacts[SystemPan.curSelectedIndex].number);
							if(index>=0){
								short mode=Artifacts.getModeType[index][0];//付费类型
								if(mode==2){
									short useMoney=Artifacts.getModeType[index][1];
									// Short of money, the box is replaced by a money-purchase
									// prompt whose confirm runs the OPERATE_SHOP_BUY_MONEY branch.
									if(useMoney>GameData.money){
										String note="银两不够，是否便捷购买银两？";
										SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, 15, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE * 4 + 10,OPERATE_SHOP_BUY_MONEY);
										return;
									}
									// Deducts the price, marks the artifact owned, reloads its
									// image and saves to record 0 before reporting success.
									GameData.money -=useMoney;
									GameData.artifacts[SystemPan.curSelectedIndex].isHave=true;
									
									SceneCanvas.self.game.systemPan.loadCurArtifactImg();
									GameData.save(0);
									String note="购买成功，已保存到第1个记录，谢谢支持！";
									SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 10, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-20, Tools.FONT_ROW_SPACE * 4 + 10,0);
									return;
								}
							}
						}
						
					}else if(operateType==OPERATE_equipUpdata_cost){
						//计算所需银两
						if(GameData.money<SceneCanvas.self.game.upequip.updateEquip.costOfEquipUpdate(SceneCanvas.self.game.upequip.chooseStuff)){
							String note="银两不够，是否便捷购买银两？";
							SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, 15, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE*2, SceneCanvas.self.width-30, Tools.FONT_ROW_SPACE * 4 + 10,OPERATE_SHOP_BUY_MONEY);
							return;
						}
						SceneCanvas.self.game.upequip.updateEquip.update(SceneCanvas.self.game.upequip.chooseStuff);
						for (int i = 0; i < SceneCanvas.self.game.upequip.chooseStuff.length; i++) {
							if (SceneCanvas.self.game.upequip.chooseStuff[i] > 0) {
								SceneCanvas.self.game.upequip.chooseStuff[i] = 0;
							}
						}
						SceneCanvas.self.game.upequip.chooseIndex = 0;
						return;
					}else if(operateType==OPERATE_first_buy_fly){
						// Fixed at row 0 of flyAddAtkDef, so the text always shows the first row's
						// five bonus values.
						int index=0;
							SceneCanvas.self.game.externalSms(SmsPan.smsAllType[17][0],
									"武林绝学“凌波微步”：绝妙步法摆脱敌人于无形（不遇敌），并永久增加全队人员（包括后面加入队伍的人）生命最大值"+(int)SmsPan.flyAddAtkDef[index][0]
					                +"，灵力最大值"+(int)SmsPan.flyAddAtkDef[index][1]+"，攻击"+(int)SmsPan.flyAddAtkDef[index][2]
					                +"，防御"+(int)SmsPan.flyAddAtkDef[index][3]+"，闪避"+(int)SmsPan.flyAddAtkDef[index][4]+"%（按9键使用），是否购买？");
					}
					closeShowMeg();
				}
			}else if (gameAction==Key.RIGHT_SOFT) {
				// The right soft key cancels any type; an event note still advances its script, so
				// the event does not stall.
				if(operateType==OPERATE_EVENT_NOTE){
					SceneCanvas.self.game.eventManager.nextScript(0);
				}
				closeShowMeg();
			}
		}
	}

	/**
	 * Clears both the box and the canvas's flag and reference, and resets operateType so that a
	 * later key press cannot repeat the last action.
	 */
	public void closeShowMeg() {
		SceneCanvas.self.showMeg = false;
		visible = false;
		// newStr is cleared while colortext is still referenced.
		if(colortext!=null) colortext.newStr=null;
		colortext = null;
		operateType=0;
		SceneCanvas.self.meg = null;
	}
	/**
	 * 初始化分页
	 * @param noteArr 文本
	 * @param boxHeight 
	 */
	public void setPage(ColorfulText noteArr, int boxHeight){
		maxPage=0;
		curPage=0;
		
		// Example: with a row space of 20 and a box height of 100, lineCount is 5; 12 lines give
		// 12/5 = 2 pages plus 1 for the remainder, so maxPage is 3.
		lineCount=(byte)( boxHeight/Tools.FONT_ROW_SPACE);
		int arrLen =0;
		if(noteArr.textSplitArr!=null){
			arrLen=noteArr.textSplitArr.length;
		}else if(noteArr.newStr!=null){
			arrLen=noteArr.newStr.length;
		}
		// Text shorter than a page shrinks lineCount to the line count and trims height to fit:
		// operate boxes keep room for the button image, and info boxes keep one extra row for the
		// hint.
		if(lineCount>arrLen){
			lineCount=(byte)arrLen;
			//调整为实际高度
			if(showType==SHOW_OPERATE){
				height=(short)(lineCount*Tools.FONT_ROW_SPACE+sideY+MyTools.imgOkAndReturn.getHeight());
			}else if(showType==SHOW_INFO){
				height=(short)((lineCount+1)*Tools.FONT_ROW_SPACE+sideY*2);
			}
		}
		maxPage=(byte)(arrLen/lineCount);
		if(arrLen%lineCount!=0){
			maxPage++;
		}
	}
	/**
	 * 以页为单位绘制字符
	 * @param g
	 *            画布
	 * @param noteArr 字符串
	 * @param x
	 *            起始点横坐标
	 * @param y
	 *            起始点纵坐标
	 * @param w
	 *            区域的宽
	 * @param h
	 *            区域的高
	 * @param anchor
	 */
	public void drawStringPage(Graphics g, ColorfulText noteArr, int x, int y,
			int w, int h, int anchor) {
		if(noteArr!=null){
			int newX = x;
			// Moves the x used for drawing to the right edge or the centre of the area to match
			// the anchor; a LEFT anchor keeps x.
			if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
				if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					newX = x + w;
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					newX = x + w / 2;
				}
			}
			if(noteArr.textSplitArr!=null)
			{
				// Draws lines curPage*lineCount up to, but not including, (curPage+1)*lineCount,
				// stopping early at the end of the text; each row is offset by its place within
				// the page.
				for (int i = curPage * lineCount; i < noteArr.textSplitArr.length
						&& i < (curPage * lineCount + lineCount); i++) {
								
					g.setColor(noteArr.textColor[i]);
					g.drawString(noteArr.textSplitArr[i], newX, y
							+ (i - curPage * lineCount) * Tools.FONT_ROW_SPACE, anchor);
				}
			}else if(noteArr.newStr!=null){
				for (int i = curPage * lineCount; i < noteArr.newStr.length && i < (curPage * lineCount + lineCount); i++) {
					// Pre-split lines are drawn by ColorfulText itself, passing the line index and
					// 0x373737 as its colour argument.
					noteArr.drawColorStr(g, noteArr.newStr[i], i, newX,
							y + (i - curPage * lineCount) * Tools.FONT_ROW_SPACE, 0x373737,
							anchor);
				}
			}
			// 画滚动条
			if (maxPage > 1)
				MyTools.drawScrollBar(g, x + w, y, h, ScrollPan.scrollBarBackColor,
						ScrollPan.scrollBarFaceColor, 100 / maxPage, curPage * 100
								/ (maxPage - 1), 3);
		}
	}
}
