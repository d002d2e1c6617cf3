import java.util.Vector;

/**
 * Keys of the walking map (gameState GAME_WALK) that are not movement: a running chat takes them
 * all; otherwise fire talks to the marked NPC, opens the touched chest or starts the manual event
 * underfoot, the left soft key opens the system panel, the right soft key the 超级体验 menu, 9
 * toggles flight and 7 enters map view (Game leaves it on 7).
 */
public class GameController {

	/** The NPC being talked to; Game.closeChat clears it. */
	static Sprite chatSprite;

	public static void keyPressed(int gameAction) {
		Game game = SceneCanvas.self.game;
		if (game.inChating) {
			if (game.chatBoard != null) {
				game.chatBoard.keyPressed(gameAction);
			}
			return;
		}
		// Only the player's own walking counts: no event, battle entry or scripted camera.
		if (game.eventManager == null || game.eventManager.inEventAutoPlay || game.doExecBattle
				|| game.customFocus || !game.customFocusComplete || GameData.teamRoles == null
				|| GameData.teamRoles[GameData.firstRoleIndex] == null) {
			return;
		}
		if (gameAction == 8) {
			if (!talk(game) && !openBox(game) && game.eventManager.inManualEvent
					&& game.eventManager.manualEvent != null) {
				game.eventManager.startEvent(game.eventManager.manualEvent);
				game.eventManager.inManualEvent = false;
				game.eventManager.manualEvent = null;
			}
		} else if (gameAction == Key.LEFT_SOFT) {
			openSystemPan(game);
		} else if (gameAction == Key.RIGHT_SOFT) {
			// The 超级体验 menu; Game matches the chosen entry by these labels.
			game.stopAllNpcAutoWalk();
			game.MainMenu = new String[] { "超值服务", "随身商店", "礼包奖励" };
			SystemPan.recoverSelecteListData();
			game.gameState = Game.GAME_CHOOSE;
		} else if (gameAction == 57) {
			fly(game);
		} else if (gameAction == 55) {
			Config.freeScroll = true;
		}
	}

	/**
	 * Starts the enabled, unfinished manual event whose id is the marked NPC's id, with the NPC as
	 * chat partner. False when there is none.
	 */
	private static boolean talk(Game game) {
		if (!game.inChatArea || game.chatSprite == null) {
			return false;
		}
		Event[] events = game.eventManager.events;
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i].id == game.chatSprite.id && events[i].enable && !events[i].auto
					&& events[i].script != null && !GameData.isFinishedEvent(events[i].id)) {
				chatSprite = game.chatSprite;
				events[i].chatSprite = chatSprite;
				game.eventManager.startEvent(events[i]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the touched closed chest: a locked one (type 1) first needs pay point 24; the contents
	 * go through Gift's award helpers (equipment pairs are id,rank), unless the bag is full.
	 */
	private static boolean openBox(Game game) {
		Box box = game.treasureBox;
		if (!game.inTreasureBoxArea || box == null || box.state != Box.STATE_CLOSE) {
			return false;
		}
		if (box.type == 1 && !SmsPan.buy_openBox) {
			game.externalSms(SmsPan.smsAllType[24][0], "宝箱已上锁，开启“宝箱钥匙”后可打开所有上锁的宝箱，是否开启？");
			return true;
		}
		int[][] award = null;
		if (box.money > 0) {
			award = MyTools.addToIntArr2(award, new int[] { Gift.AWARD_MONEY, box.money });
		}
		for (int i = 0; box.items != null && i < box.items.length; i++) {
			award = MyTools.addToIntArr2(award, new int[] { Gift.AWARD_ITEM, box.items[i][0], box.items[i].length > 1 ? box.items[i][1] : 1 });
		}
		for (int i = 0; box.equips != null && i < box.equips.length; i++) {
			award = MyTools.addToIntArr2(award, new int[] { Gift.AWARD_EQUIP, box.equips[i][0], box.equips[i].length > 1 ? box.equips[i][1] : 0 });
		}
		for (int i = 0; box.artifacts != null && i < box.artifacts.length; i++) {
			award = MyTools.addToIntArr2(award, new int[] { Gift.AWARD_ARTIFACT, box.artifacts[i] });
		}
		String note = Gift.bagFullNote(award);
		if (note == null) {
			String[] got = Gift.getAwardNote(award);
			Gift.getAward(award);
			box.setState(Box.STATE_OPEN);
			box.money = 0;
			box.items = null;
			box.equips = null;
			box.artifacts = null;
			GameData.openedBox = Tools.addToShortArr(GameData.openedBox, box.id);
			game.treasureBox = null;
			game.inTreasureBoxArea = false;
			StringBuffer bf = new StringBuffer(got == null ? "宝箱是空的" : "打开宝箱，获得：");
			for (int i = 0; got != null && i < got.length; i++) {
				bf.append("|" + got[i]);
			}
			note = bf.toString();
		}
		SceneCanvas.self.showMeg(note, (byte)0, 10, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 20, Tools.FONT_ROW_SPACE * 4 + 10, 0);
		return true;
	}

	/**
	 * Opens the system panel on its main strip for the team's battle roles; closeSystemBoard
	 * undoes it. With unloadBeforeBattle the scene is released first, as for the other panels,
	 * and returnScene reloads it.
	 */
	private static void openSystemPan(Game game) {
		Vector vc = new Vector();
		for (int i = 0; i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i] != null && GameData.teamRoles[i].battleRole) {
				vc.addElement(GameData.teamRoles[i]);
			}
		}
		if (vc.size() == 0) {
			return;
		}
		if (Config.unloadBeforeBattle) {
			game.clearResource();
			game.clearTeamRolesImg();
		} else {
			game.stopAllNpcAutoWalk();
		}
		SystemPan.roles = new Sprite[vc.size()];
		vc.copyInto(SystemPan.roles);
		SystemPan.roleIndex = 0;
		game.systemPan = new SystemPan();
		game.systemPan.init();
		game.systemPan.visible = true;
		game.gameState = Game.GAME_STATUS;
	}

	/**
	 * Key 9: without any flight bought it offers 凌波微步 (pay point 17); otherwise takes off where
	 * the scene allows it, or lands where the leader's block is free.
	 */
	private static void fly(Game game) {
		Sprite leader = GameData.teamRoles[GameData.firstRoleIndex];
		if (SmsPan.buyFlyTimes < 1) {
			game.externalSms(SmsPan.smsAllType[17][0],
					"武林绝学“凌波微步”：绝妙步法摆脱敌人于无形（不遇敌），并永久增加全队人员（包括后面加入队伍的人）生命最大值" + (int)SmsPan.flyAddAtkDef[0][0]
					+ "，灵力最大值" + (int)SmsPan.flyAddAtkDef[0][1] + "，攻击" + (int)SmsPan.flyAddAtkDef[0][2]
					+ "，防御" + (int)SmsPan.flyAddAtkDef[0][3] + "，闪避" + (int)SmsPan.flyAddAtkDef[0][4] + "%（按9键使用），是否购买？");
		} else if (!Game.inTaroma) {
			if (game.checkStartFly()) {
				leader.startFly(leader.xPosition, leader.yPosition, leader.currentDirect);
			} else {
				SceneCanvas.self.showAlert("此场景不能飞行", true);
			}
		} else if (game.checkEndFly()) {
			leader.endFly(leader.xPosition, leader.yPosition, leader.currentDirect);
		} else {
			SceneCanvas.self.showAlert("此处不能降落", true);
		}
	}
}
