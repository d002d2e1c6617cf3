/*
 * Drives the screen for buying in-game money by text message. init loads award tiers from
 * /bin/gift.bin and builds the page text. keyPressed cycles the tier shown, pages through the text
 * and, past the last page, starts a Sender thread. The Sender sends the message unless the
 * spending cap has been reached, then either credits money and awards through getMoney or switches
 * to the failure text through setFailInfo. While smsSending is true, keys are ignored and paint
 * covers the screen with a waiting notice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BuyMoney {
	public static final byte STATE_BUYFAIL = 2;
	static final byte STATE_BUY_MONEY = 1;
	/**
	 * Number of award tiers. init replaces this default with the row count of the buymoney
	 * section.
	 */
	byte times = 10;
	/**
	 * Text area under the title. For a 240x320 screen with a 20-pixel row, y is 28, width is 220
	 * and height is (320-28-20-4)/20*20+6 = 266, a whole number of rows plus a margin.
	 */
	short x = 10, y = (short)(6 + Tools.FONT_ROW_SPACE + 2), width = (short)(SceneCanvas.self.width - x * 2), height = (short)((SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4) / Tools.FONT_ROW_SPACE * Tools.FONT_ROW_SPACE + 6);
	public byte state;
	byte curIndex;
	/**
	 * One award list per tier, each parsed from column 1 of a row as groups split by | and then by
	 * commas.
	 */
	int[][][] allMoneyAward;
	String buyMoneyTitle;
	ColorfulText buyMoneyText, failInfotext;
	Image right;
	int buymoney, addmoney;
	/**
	 * Set by the Sender thread and read by keyPressed and paint.
	 */
	boolean smsSending;
	
	public BuyMoney(int bu, int add){
		buymoney = bu;
		addmoney = add;
	}
	
	public void init () {
		Tools.imgHashtable.clear();
		String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/gift.bin"), "buymoney:", "end", null, "\t");
		times = (byte)data.length;
		allMoneyAward = new int[times][][];
		for (int i = 0; data != null && i < data.length; i++) {
			allMoneyAward[i] = MyTools.splitStrToIntArr2(data[i][1], "|", ",");
		}
		getBuyMoneyText();
		
		right = Pool.getImageFromPool("/sys/jiantou02.gf", 1);
		
		state = STATE_BUY_MONEY;
	}
	
	public void setMoney(int bu, int add){
		buymoney = bu;
		addmoney = add;
	}
	
	public void setFailInfo (String failInfo) {
		failInfotext = new ColorfulText();
		failInfotext.addText(failInfo, (short)(width - 10), "\n", 0x000000);
		failInfotext.setPage(height);
		state = STATE_BUYFAIL;
	}
	
	public void paint (Graphics g) {
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height); //背景
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);//边框
		if (state == STATE_BUY_MONEY) {
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			}
			if (right != null) {
				int leftX = SceneCanvas.self.width / 2 - Tools.myFont.stringWidth(buyMoneyTitle) / 2 - 10;
				// The arrow is drawn on each side of the title, 10 pixels clear of its text width.
				// The two copies move by the canvas shock offset in opposite directions.
				MyTools.drawRegion(g, right, 0, 0, right.getWidth(), right.getHeight(), 2, leftX - SceneCanvas.self.shock, 7, 24);
				int rightX = SceneCanvas.self.width / 2 + Tools.myFont.stringWidth(buyMoneyTitle) / 2 + 10;
				g.drawImage(right, rightX + SceneCanvas.self.shock, 7, 20);
			}
			g.setColor(0xff);
			g.drawString(buyMoneyTitle, SceneCanvas.self.width / 2, 7, 17);
			buyMoneyText.drawStringPage(g, x, y, width, height, 20);
			MyTools.drawScrollText(g, "已购买银两 " + SmsPan.buyMoneyTimes + " 次", 23, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 1, SceneCanvas.self.width - 46, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
		} else if (state == STATE_BUYFAIL) {
			MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			g.setColor(0xff);
			g.drawString("失败提示", SceneCanvas.self.width / 2, 7, 17);
			failInfotext.drawStringPage(g, x, y, width, height, 20);
		}
		// Drawn last so that the waiting notice hides whichever page lies underneath.
		if (smsSending) {
			SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height); //背景
			SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);//边框
			g.setColor(0xff);
			g.drawString("发送等待", SceneCanvas.self.width / 2, 7, 17);
			g.setColor(0);
			g.drawString("发送中，请稍等", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	protected void keyPressed (int id) {
		if (!smsSending) {
			if (state == STATE_BUY_MONEY) {
				if (id == Key.RIGHT_SOFT) {
					close();
				} else if (id == Canvas.FIRE || id == Key.LEFT_SOFT) {
					if (buyMoneyText != null) {
						// Fire and the left soft key page forward until the last page is reached.
						if (buyMoneyText.curPage < buyMoneyText.maxPage - 1) {
							buyMoneyText.curPage += 1;
						} else {
							// 已翻到最后一页时发送短信购买银两
							if (!smsSending) {
								Sender sender = new Sender();
								new Thread(sender).start();
							}
						}
					}
				} else if (id == Canvas.LEFT) {
					// Left and right wrap around the tiers: from 0, left goes to times-1, and from
					// times-1, right goes to 0. The text is rebuilt for the new tier.
					if (curIndex > 0) {
						curIndex--;
					} else {
						curIndex = (byte)(times - 1);
					}
					getBuyMoneyText();
				} else if (id == Canvas.RIGHT) {
					if (curIndex < times - 1) {
						curIndex++;
					} else {
						curIndex = 0;
					}
					getBuyMoneyText();
				} else if (id == Canvas.UP) {
					if (buyMoneyText != null) {
						if (buyMoneyText.curPage > 0) {
							buyMoneyText.curPage -= 1;
						}
					}
				} else if (id == Canvas.DOWN) {
					if (buyMoneyText != null) {
						if (buyMoneyText.curPage < buyMoneyText.maxPage - 1) {
							buyMoneyText.curPage += 1;
						}
					}
				}
			} else if (state == STATE_BUYFAIL) {
				if (id == Key.RIGHT_SOFT) {
					// Leaving the failure text returns to the purchase page instead of closing.
					state = STATE_BUY_MONEY;
				} else if (id == Canvas.UP) {
					if (failInfotext != null) {
						if (failInfotext.curPage > 0) {
							failInfotext.curPage -= 1;
						}
					}
				} else if (id == Canvas.DOWN) {
					if (failInfotext != null) {
						if (failInfotext.curPage < failInfotext.maxPage - 1) {
							failInfotext.curPage += 1;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called by the Sender after a successful send or when purchases are free. The award tier
	 * follows the running purchase count, clamped to the last tier, so with 5 tiers the 7th
	 * purchase uses index 4. The award is granted only when the tier has a note. The paid total,
	 * the pay record and save slot 0 are written before the confirmation is shown.
	 */
	public void getMoney () {
		int money = buymoney + addmoney;
		GameData.money += money;
		if (buyMoneyText != null) {
			buyMoneyText.clear();
		} else {
			buyMoneyText = new ColorfulText();
		}
		SmsPan.buyMoneyTimes += 1;
		buyMoneyText.addText("已获得银两 " + money, (short)(width - 10), null, 0xff);
		byte awardIndex = (byte)(SmsPan.buyMoneyTimes - 1);
		if (SmsPan.buyMoneyTimes > times) {
			awardIndex = (byte)(times - 1);
		}
		String[] note = Gift.getAwardNote(allMoneyAward[awardIndex]);
		if (note != null) {
			Gift.getAward(allMoneyAward[awardIndex]);
			buyMoneyText.addText("另外已获得“购买 " + SmsPan.buyMoneyTimes + " 次”的奖励如下：", (short)(width - 10), null, 0xff0000);
			buyMoneyText.addText(note, (short)(width - 10), null, 0xff0000);
		}
		SmsPan.payedTotal += SmsConfig.smsPrice;
		SmsPan.savePayData();
		GameData.save(0);
		String savedNote = "购买成功，已保存到第1个记录，谢谢支持！";
		SceneCanvas.self.showMeg(savedNote, (byte)0, 10, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 20, Tools.FONT_ROW_SPACE * 4 + 10, 0);
		buyMoneyText.addText("是否继续购买？", (short)(width - 10), null, 0x000000);
		if (SmsPan.payedTotal >= SmsConfig.maxPayTotal && SmsConfig.maxPayTotal > 0) {
			buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，现在所有的计费点都是免费的，谢谢支持！", (short)(width - 10), null, 0x000000);
		} else if (SmsConfig.smsMsg != null) {
			buyMoneyText.addText(SmsConfig.smsMsg, (short)(width - 10), null, 0x000000);
			buyMoneyText.addText("本次购买需花费" + SmsConfig.smsPrice * 1 + "元，需发送1条短信，已成功发送0条", (short)(width - 10), null, 0xff);
		}
		buyMoneyText.setPage(height);
	}
	
	/**
	 * Rebuilds the text for the tier at curIndex without buying. The last tier is described as
	 * applying to that many purchases or more, which matches the clamp in getMoney.
	 */
	public void getBuyMoneyText () {
		buyMoneyText = new ColorfulText();
		buyMoneyTitle = "购买 " + (curIndex + 1) + " 次";
		buyMoneyText.addText("每次可获得银两 " + buymoney, (short)(width - 10), null, 0xff);
		if (addmoney>0) {
			buyMoneyText.addText("另外每次额外奖励银两" + addmoney, (short)(width - 10), null, 0xff0000);
		}
		String[] note = Gift.getAwardNote(allMoneyAward[curIndex]);
		if (note != null) {
			if (curIndex + 1 >= times) {
				buyMoneyText.addText("购买 " + times + " 次以上（包括" + times + "次）将获得以下奖励：", (short)(width - 10), null, 0xff0000);
			} else {
				buyMoneyText.addText("购买 " + (curIndex + 1) + " 次将获得以下奖励：", (short)(width - 10), null, 0xff0000);
			}
			buyMoneyText.addText(note, (short)(width - 10), null, 0xff0000);
		}
		// Once the paid total reaches a positive cap, the notice says that purchases are free,
		// which matches the Sender, since it then skips sending.
		if (SmsPan.payedTotal >= SmsConfig.maxPayTotal && SmsConfig.maxPayTotal > 0) {
			buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，现在所有的计费点都是免费的，谢谢支持！", (short)(width - 10), null, 0x000000);
		} else if (SmsConfig.smsMsg != null) {
			buyMoneyText.addText(SmsConfig.smsMsg, (short)(width - 10), null, 0x000000);
			buyMoneyText.addText("本次购买需花费" + SmsConfig.smsPrice * 1 + "元，需发送1条短信，已成功发送0条", (short)(width - 10), null, 0xff);
		}
		buyMoneyText.setPage(height);
	}
	
	/**
	 * Only game states 6 and 1 to 4 release this screen. In state 6 the sms panel is reset and
	 * marked for saving, and in the others the buying flag is cleared. Any other state leaves the
	 * screen open.
	 */
	public void close() {
		if(SceneCanvas.self.game.gameState == 6) {
			SceneCanvas.self.game.smsPan.state=0;
			SceneCanvas.self.game.buymoney = null;
			SmsPan.isSave=true;
		}else if (SceneCanvas.self.game.gameState == 3
				|| SceneCanvas.self.game.gameState == 2
				|| SceneCanvas.self.game.gameState == 1
				|| SceneCanvas.self.game.gameState == 4) {
			SceneCanvas.self.game.buymoney = null;
			SceneCanvas.self.game.isbuyMoney = false;
		} 
	}
	
	class Sender implements Runnable {
		public void run () {
			try {
				smsSending = true;
				boolean isOk = true;
				// A cap of zero or less means there is no cap. Once a positive cap is reached, no
				// message is sent and isOk stays true, so the money is granted for free.
				if (SmsConfig.maxPayTotal <= 0 || (SmsPan.payedTotal < SmsConfig.maxPayTotal && SmsConfig.maxPayTotal > 0)) {
					String cmd = SmsConfig.getSmsCommand(SmsPan.smsAllType[8][0]);
					String telNumber = SmsConfig.getSmsPhone();
					SmsSender sms = new SmsSender();
					isOk = sms.send(cmd, telNumber);
				}
				if (isOk) {
					getMoney();
				} else {
					setFailInfo("购买失败,请检查:\n1.短信发送权限是否被禁用了;\n2.是否是正版;\n3.是否在手机上运行");
				}
				smsSending = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
