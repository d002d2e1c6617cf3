import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 礼包奖励 (gameState GAME_GIFT): one gift per total-spent tier of the totalmoney: rows of
 * /bin/gift.bin ([0] yuan of SmsPan.payedTotal needed, [1] award), each claimable once. Also
 * the award helpers used by BuyMoney and GameController. An award is the rows of "a,b[,c]|…":
 * {0, silver}, {1, item, count}, {2, equip, rank (0 rolled)}, {3, material, count},
 * {4, artifact}; count defaults to 1 and rank to 0.
 */
public class Gift {
	static final byte AWARD_MONEY = 0;
	static final byte AWARD_ITEM = 1;
	static final byte AWARD_EQUIP = 2;
	static final byte AWARD_STUFF = 3;
	static final byte AWARD_ARTIFACT = 4;
	static final String[] RANK_NAME = { "[普通]", "[精致]", "[天赐]" };

	/** Tiers (yuan) already claimed; saved with the pay data by SmsPan. */
	static short[] totalMoneyArr;

	/** Same layout as BuyMoney. */
	short x = 10, y = (short)(6 + Tools.FONT_ROW_SPACE + 2), width = (short)(SceneCanvas.self.width - x * 2), height = (short)((SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4) / Tools.FONT_ROW_SPACE * Tools.FONT_ROW_SPACE + 6);
	short[] totalMoney;
	int[][][] awards;
	byte curIndex;
	String giftTitle;
	ColorfulText giftText;
	Image right;

	public void init() {
		Tools.imgHashtable.clear();
		String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/gift.bin"), "totalmoney:", "end", null, "\t");
		if (data != null) {
			totalMoney = new short[data.length];
			awards = new int[data.length][][];
			for (int i = 0; i < data.length; i++) {
				totalMoney[i] = Tools.str2short(data[i][0]);
				if (data[i].length > 1) {
					awards[i] = MyTools.splitStrToIntArr2(data[i][1], "|", ",");
				}
			}
		}
		curIndex = 0;
		getGiftText();
		right = Pool.getImageFromPool("/sys/jiantou02.gf", 1);
	}

	/**
	 * Text of tier curIndex: what it gives and whether it is claimed, claimable or how much is
	 * still to be spent.
	 */
	private void getGiftText() {
		giftText = new ColorfulText();
		if (totalMoney == null) {
			giftTitle = "礼包奖励";
			giftText.addText("暂无礼包", (short)(width - 10), null, 0x000000);
		} else {
			giftTitle = "累计消费 " + totalMoney[curIndex] + " 元";
			String[] note = getAwardNote(awards[curIndex]);
			if (note != null) {
				giftText.addText("累计消费满 " + totalMoney[curIndex] + " 元可领取以下奖励：", (short)(width - 10), null, 0xff0000);
				giftText.addText(note, (short)(width - 10), null, 0xff0000);
			}
			if (Tools.intArrContain(totalMoneyArr, totalMoney[curIndex])) {
				giftText.addText("该礼包已领取", (short)(width - 10), null, 0x000000);
			} else if (SmsPan.payedTotal >= totalMoney[curIndex]) {
				giftText.addText("按确定键领取该礼包", (short)(width - 10), null, 0xff);
			} else {
				giftText.addText("还需消费 " + (totalMoney[curIndex] - SmsPan.payedTotal) + " 元即可领取", (short)(width - 10), null, 0x000000);
			}
		}
		giftText.setPage(height);
	}

	public void paint(Graphics g) {
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height); //背景
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);//边框
		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}
		if (right != null && totalMoney != null && totalMoney.length > 1) {
			int leftX = SceneCanvas.self.width / 2 - Tools.myFont.stringWidth(giftTitle) / 2 - 10;
			MyTools.drawRegion(g, right, 0, 0, right.getWidth(), right.getHeight(), 2, leftX - SceneCanvas.self.shock, 7, 24);
			int rightX = SceneCanvas.self.width / 2 + Tools.myFont.stringWidth(giftTitle) / 2 + 10;
			g.drawImage(right, rightX + SceneCanvas.self.shock, 7, 20);
		}
		g.setColor(0xff);
		g.drawString(giftTitle, SceneCanvas.self.width / 2, 7, 17);
		giftText.drawStringPage(g, x, y, width, height, 20);
		MyTools.drawScrollText(g, "已累计消费 " + SmsPan.payedTotal + " 元", 23, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 1, SceneCanvas.self.width - 46, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
	}

	/**
	 * Left and right pick the tier, up and down page, fire or the left soft key page on and claim
	 * on the last page, the right soft key goes back to the 超级体验 menu.
	 */
	public void keyPressed(int gameAction) {
		if (gameAction == Key.RIGHT_SOFT) {
			SceneCanvas.self.game.gift = null;
			SceneCanvas.self.game.gameState = Game.GAME_CHOOSE;
		} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
			if (giftText.curPage < giftText.maxPage - 1) {
				giftText.curPage += 1;
			} else if (totalMoney != null) {
				claim();
			}
		} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
			if (totalMoney != null) {
				if (gameAction == Canvas.LEFT) {
					curIndex = (byte)(curIndex > 0 ? curIndex - 1 : totalMoney.length - 1);
				} else {
					curIndex = (byte)(curIndex < totalMoney.length - 1 ? curIndex + 1 : 0);
				}
				getGiftText();
			}
		} else if (gameAction == Canvas.UP) {
			if (giftText.curPage > 0) {
				giftText.curPage -= 1;
			}
		} else if (gameAction == Canvas.DOWN) {
			if (giftText.curPage < giftText.maxPage - 1) {
				giftText.curPage += 1;
			}
		}
	}

	/**
	 * Grants tier curIndex once the total spent reaches it, records it, then writes the pay data
	 * and save slot 0 as BuyMoney does.
	 */
	private void claim() {
		short tier = totalMoney[curIndex];
		String note;
		if (Tools.intArrContain(totalMoneyArr, tier)) {
			note = "该礼包已经领取过了";
		} else if (SmsPan.payedTotal < tier) {
			note = "累计消费满 " + tier + " 元才能领取该礼包";
		} else {
			note = bagFullNote(awards[curIndex]);
			if (note == null) {
				getAward(awards[curIndex]);
				totalMoneyArr = Tools.addToShortArr(totalMoneyArr, tier);
				SmsPan.savePayData();
				GameData.save(0);
				note = "领取成功，已保存到第1个记录！";
				getGiftText();
			}
		}
		SceneCanvas.self.showMeg(note, (byte)0, 10, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 20, Tools.FONT_ROW_SPACE * 4 + 10, 0);
	}

	/**
	 * The refusal shown when the award's items or equipment do not fit in the bag, else null.
	 */
	static String bagFullNote(int[][] award) {
		int equips = 0;
		boolean items = false;
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] != null && award[i].length > 1) {
				if (award[i][0] == AWARD_ITEM && GameData.getItemCount(award[i][1]) <= 0) {
					items = true;
				} else if (award[i][0] == AWARD_EQUIP) {
					equips++;
				}
			}
		}
		if (items && GameData.getItemSum() >= GameData.itemBoxSum) {
			return "包裹中道具格子已满，请及时清理";
		} else if (equips > 0 && GameData.getEquipSum() + equips > GameData.equipBoxSum) {
			return "包裹中装备格子已满，请及时清理";
		}
		return null;
	}

	/**
	 * One line per known row of the award, or null when it gives nothing.
	 */
	static String[] getAwardNote(int[][] award) {
		String[] note = null;
		GameData.readItemData();
		Equip.readEquipData();
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] == null || award[i].length < 2) {
				continue;
			}
			int value = award[i].length > 2 ? award[i][2] : 1;
			short index;
			switch (award[i][0]) {
				case AWARD_MONEY:
					if (award[i][1] > 0) {
						note = Tools.addToStrArr(note, "银两 " + award[i][1]);
					}
					break;
				case AWARD_ITEM:
					index = GameData.getItemNumberIndex(award[i][1]);
					if (index >= 0) {
						note = Tools.addToStrArr(note, "道具 " + GameData.itemLib[index] + " ×" + value);
					}
					break;
				case AWARD_EQUIP:
					index = Equip.getEquipNumberIndex(award[i][1]);
					if (index >= 0) {
						value = award[i].length > 2 ? award[i][2] : 0;
						note = Tools.addToStrArr(note, "装备 " + (value >= 1 && value <= 3 ? RANK_NAME[value - 1] : "") + Equip.equipLib[index]);
					}
					break;
				case AWARD_STUFF:
					if (GameData.stuffLib != null && award[i][1] >= 0 && award[i][1] / 10 < GameData.stuffLib.length) {
						note = Tools.addToStrArr(note, "材料 " + GameData.stuffLib[award[i][1] / 10] + " ×" + value);
					}
					break;
				case AWARD_ARTIFACT:
					index = Artifacts.getArtifactsNumberIndex(award[i][1]);
					if (index >= 0) {
						note = Tools.addToStrArr(note, "神器 " + Artifacts.names[index]);
					}
					break;
			}
		}
		return note;
	}

	/**
	 * Grants every row getAwardNote lists.
	 */
	static void getAward(int[][] award) {
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] == null || award[i].length < 2) {
				continue;
			}
			int value = award[i].length > 2 ? award[i][2] : 1;
			switch (award[i][0]) {
				case AWARD_MONEY:
					if (award[i][1] > 0) {
						GameData.money += award[i][1];
					}
					break;
				case AWARD_ITEM:
					if (GameData.getItemNumberIndex(award[i][1]) >= 0) {
						GameData.addItem(award[i][1], value);
					}
					break;
				case AWARD_EQUIP:
					GameData.addEquipToBag(award[i][1], award[i].length > 2 ? award[i][2] : 0);
					break;
				case AWARD_STUFF:
					GameData.addStuff(award[i][1], value);
					break;
				case AWARD_ARTIFACT:
					for (int j = 0; GameData.artifacts != null && j < GameData.artifacts.length; j++) {
						if (GameData.artifacts[j] != null && GameData.artifacts[j].number == award[i][1]) {
							GameData.artifacts[j].isHave = true;
						}
					}
					break;
			}
		}
	}
}
