/*
 * Drives the in-game system panel through Driver key presses from a new game, then checks the
 * results in the static and instance fields of SceneCanvas, Game, SystemPan, GameData and SmsPan.
 * Every test starts with walking, and most then use page to open one page of the strip. The
 * helpers meg, closeMeg and alert read the message box and the short alerts. smsUnpaid walks
 * through a paid offer that ends in a failed purchase. statusPointRules and equipmentRequirements
 * also call SystemPan's input and rule methods directly, setting pressedKey by hand.
 */
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.lcdui.Image;

import host.Driver;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The system panel's pages, opened with the left soft key on the walking map of a new game. */
@RunWith(J2meRunner.class)
public class SystemPanTest {

	/**
	 * Re-reads SceneCanvas.self on each call, so lambdas passed to waitUntil follow a Game
	 * replaced by loading a record.
	 */
	static Game game() {
		return SceneCanvas.self.game;
	}

	/**
	 * Null while the panel is closed; openAndClose asserts this after SOFT_RIGHT.
	 */
	static SystemPan pan() {
		return game().systemPan;
	}

	/** A new game on its walking map, the chapter title skipped, ready for the player's keys. */
	static Driver walking() {
		Driver d = Play.toChapter();
		d.press("SOFT_RIGHT");
		// Waits for auto-played events, the camera focus and any fade to finish, so the keys
		// pressed next reach the walking map's own input.
		d.waitUntil("the walking map", () -> game().state == Game.STATE_GAMEING && game().eventManager != null
				&& game().gameState == Game.GAME_WALK && !game().eventManager.inEventAutoPlay
				&& game().customFocusComplete && (game().fadeeffect == null || !game().fadeeffect.inFading()));
		return d;
	}

	/** The panel opened on the walking map and its page at index (DPAD_RIGHT steps on the strip). */
	static Driver page(Driver d, int index) {
		d.press("SOFT_LEFT");
		assertEquals(Game.GAME_STATUS, game().gameState);
		// The index is a count of DPAD_RIGHT steps from the page the strip opens on. openAndClose
		// shows that one DPAD_LEFT from there lands on MENU_SETUP, so the strip wraps around.
		for (int i = 0; i < index; i++) {
			d.press("DPAD_RIGHT");
		}
		d.press("DPAD_CENTER");
		// Tests read the page's lists right after this returns, so it polls SystemPan's ready flag
		// instead of idling for a fixed time.
		d.waitUntil("the page", () -> pan().ready);
		return d;
	}

	/** The text of the message box shown. */
	static String meg() {
		assertTrue("a message box", SceneCanvas.self.showMeg);
		// Joins the wrapped lines of the box, so contains and startsWith can match text that was
		// split across lines.
		return String.join("", SceneCanvas.self.meg.colortext.newStr);
	}

	/** Reads the message box shown to its end, which closes it. */
	static void closeMeg(Driver d) {
		// Each DPAD_CENTER advances the box; the loop ends once showMeg drops.
		while (SceneCanvas.self.showMeg) {
			d.press("DPAD_CENTER");
		}
	}

	/**
	 * Returns the alert text joined into one string, but only after showAlert has gone false, so
	 * the caller carries on with the alert closed.
	 */
	static String alert(Driver d) {
		d.waitUntil("an alert", () -> SceneCanvas.self.showAlertArr != null);
		String s = String.join("", SceneCanvas.self.showAlertArr);
		d.waitUntil("the alert to go", () -> !SceneCanvas.self.showAlert);
		return s;
	}

	/** Accepts the SMS offer shown for pay point t; Robolectric's radio reports nothing, so it fails; back to the panel. */
	static void smsUnpaid(Driver d, int t) {
		assertEquals(Game.GAME_SMSBOARD, game().gameState);
		// smsAllType[t][0] is the offer type for pay point t, so this checks that the expected
		// offer is on screen.
		assertEquals(SmsPan.smsAllType[t][0], game().smsPan.type);
		d.waitUntil("the offer", () -> game().smsPan.externalInfotext != null);
		// Pages through the offer text to its last page; the press after the loop accepts the
		// offer.
		while (game().smsPan.externalInfotext.curPage < game().smsPan.externalInfotext.maxPage - 1) {
			d.press("DPAD_CENTER");
		}
		d.press("DPAD_CENTER");
		d.waitUntil("the purchase to fail", () -> game().smsPan.state == SmsPan.STATE_BUYFAIL);
		// The first SOFT_RIGHT leaves the failure screen and the second leaves the offer, which
		// returns to GAME_STATUS.
		d.press("SOFT_RIGHT");
		d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_STATUS, game().gameState);
	}

	@Test
	public void openAndClose() {
		Driver d = walking();
		d.press("SOFT_LEFT");
		assertEquals(Game.GAME_STATUS, game().gameState);
		assertTrue(pan().visible);
		// assertSame proves the panel works on the team's own Sprite objects, so edits made on its
		// pages change the party itself.
		assertSame(GameData.teamRoles[0], SystemPan.roles[0]);
		d.press("DPAD_LEFT");
		assertEquals(SystemPan.MENU_SETUP, pan().selectedMenu);
		d.press("SOFT_RIGHT");
		assertNull(pan());
		assertEquals(Game.GAME_WALK, game().gameState);
	}

	@Test
	public void statusSpendsLatentPointsOkCommitsBackRefunds() {
		Driver d = page(walking(), SystemPan.MENU_STATUS);
		Sprite role = SystemPan.roles[0];
		// statusData[27] holds the latent points. Holding the key repeats the spend, and the wait
		// stops it after at least one point has gone.
		int latent = role.statusData[27];
		int force = role.getTotalForce();
		d.down("DPAD_RIGHT");
		d.waitUntil("a point spent", () -> role.statusData[27] < latent);
		d.up("DPAD_RIGHT");
		// Lets any repeats queued before the release run, so the points are counted only after
		// spending has stopped.
		d.idle(200);
		int spent = latent - role.statusData[27];
		// Spent points stay pending in var_force until OK. For example, with 2 spent, OK moves
		// them into statusData[23], raises getTotalForce by 2 and resets var_force to 0.
		assertEquals(spent, pan().var_force);
		d.press("DPAD_CENTER");
		assertEquals(spent, role.statusData[23]);
		assertEquals(force + spent, role.getTotalForce());
		assertEquals(0, pan().var_force);

		// Moves to the next attribute row, which getTotalBodyMove reflects.
		d.press("DPAD_DOWN");
		int left = role.statusData[27];
		int agility = role.getTotalBodyMove();
		d.down("DPAD_RIGHT");
		d.waitUntil("another point spent", () -> role.statusData[27] < left);
		d.up("DPAD_RIGHT");
		// Back refunds the pending point, so latent points and agility keep their values, and the
		// panel returns to choosing a page.
		d.press("SOFT_RIGHT");
		assertEquals(left, role.statusData[27]);
		assertEquals(agility, role.getTotalBodyMove());
		assertEquals(SystemPan.OP_CHOOSEMENU, pan().opState);
	}

	@Test
	public void skillsUpgradeWithSkillPoints() {
		Driver d = page(walking(), SystemPan.MENU_SKILL);
		Sprite role = SystemPan.roles[0];
		Skill skill = role.skill[0];
		// A new game's leader has 3 skill points in statusData[28].
		assertEquals(3, role.statusData[28]);
		assertEquals(0, skill.level);
		// The first OK opens the skill note, the second asks to confirm, and the third confirms.
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_skillNote, SystemPan.viewTag);
		d.press("DPAD_CENTER");
		assertTrue(meg().contains("消耗1个技能点"));
		d.press("DPAD_CENTER");
		assertEquals("升级成功", alert(d));
		assertEquals(1, skill.level);
		// Worked cost: level 0 to 1 costs 1 point (3 to 2), and the next upgrade, to level 2,
		// takes the remaining 2 points (2 to 0).
		assertEquals(2, role.statusData[28]);
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		alert(d);
		assertEquals(2, skill.level);
		assertEquals(0, role.statusData[28]);
		// With 0 points left, the upgrade is refused and the level stays at 2.
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertEquals("技能点不够", alert(d));
		assertEquals(2, skill.level);

		// At levelMax the refusal comes before any charge, so all 50 points remain.
		skill.level = skill.levelMax;
		role.statusData[28] = 50;
		d.press("DPAD_CENTER");
		assertEquals("技能已达顶级", alert(d));
		assertEquals(50, role.statusData[28]);
	}

	@Test
	public void equipmentSlotsAndWornItem() {
		Driver d = page(walking(), SystemPan.MENU_EQUIP);
		Sprite role = SystemPan.roles[0];
		// The equipment page lists 8 worn slots, matching the 8-entry equip arrays.
		assertEquals(8, pan().curEquipPans.getSize());
		assertEquals("铁剑", Equip.equipLib[Equip.getEquipNumberIndex(role.equip[0].number)]);
		int attack = role.getTotalAttack();
		d.press("DPAD_CENTER");
		assertArrayEquals(new String[] { "信息", "脱下", "换装", "丢弃" }, SystemPan.operateItemArr);
		// The first item, 信息, opens the note view; SOFT_RIGHT leaves it.
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_equip_note, SystemPan.viewTag);
		d.press("SOFT_RIGHT");

		d.press("DPAD_CENTER");
		// DOWN then OK picks 脱下, which empties slot 0 and lowers the total attack.
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		// Takes the last entry of bag list 0 as the sword just taken off; the end of the test
		// checks that it is still in the bag.
		Equip sword = GameData.realEquipInBag[0][GameData.realEquipInBag[0].length - 1];
		assertNull(role.equip[0]);
		assertTrue(role.getTotalAttack() < attack);

		// An empty slot goes straight to the bag's items of that slot: 穿上 the first one (钢剑).
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_equip_replacePan, SystemPan.viewTag);
		d.press("DPAD_CENTER");
		assertArrayEquals(new String[] { "穿上", "丢弃" }, SystemPan.operateItemArr);
		d.press("DPAD_CENTER");
		assertEquals("钢剑", Equip.equipLib[Equip.getEquipNumberIndex(role.equip[0].number)]);
		assertEquals(SystemPan.view_equip, SystemPan.viewTag);

		// 换装 puts the worn one back in the bag; 丢弃 of the worn one asks first.
		d.press("DPAD_CENTER");
		// Two DOWNs reach 换装, which opens the replace pane; SOFT_RIGHT backs out of it.
		d.press("DPAD_DOWN");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_equip_replacePan, SystemPan.viewTag);
		d.press("SOFT_RIGHT");
		d.press("DPAD_CENTER");
		// UP from the first item wraps to the last one, 丢弃.
		d.press("DPAD_UP");
		d.press("DPAD_CENTER");
		assertEquals("是否丢弃该装备？", meg());
		// Confirming drops the worn item, while the sword taken off earlier stays in the bag.
		d.press("DPAD_CENTER");
		assertNull(role.equip[0]);
		assertTrue(java.util.Arrays.asList(GameData.realEquipInBag[0]).contains(sword));
	}

	@Test
	public void tooStrongEquipmentNeedsThePaidForceOffer() {
		Driver d = page(walking(), SystemPan.MENU_EQUIP);
		Sprite role = SystemPan.roles[0];
		Equip worn = role.equip[0];
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		// The second bag item, 傲剑, is too demanding for the leader, so 穿上 leads to pay point 21.
		assertEquals("傲剑+0", pan().bagEquipPans[0].getSelectedItemName());
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertEquals(0, SmsPan.force_use_equip);
		smsUnpaid(d, 21);
		assertSame(worn, role.equip[0]);
		// The unpaid offer leaves force_use_equip at 0, and the sword worn before stays in place.
		assertEquals(0, SmsPan.force_use_equip);
	}

	@Test
	public void itemsTabsUseDropAndToolOutsideItsArea() {
		Driver d = page(walking(), SystemPan.MENU_ITEM);
		Sprite role = SystemPan.roles[0];
		// There are three tabs: two RIGHTs reach index 2 and a third wraps back to 0.
		d.press("DPAD_RIGHT");
		d.press("DPAD_RIGHT");
		assertEquals(2, pan().goodsTypeChooseIndex);
		d.press("DPAD_RIGHT");
		assertEquals(0, pan().goodsTypeChooseIndex);
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_goods_item, SystemPan.viewTag);

		// 金创药 on the leader, hurt to 50 HP.
		role.statusData[3] = 50;
		assertEquals(3, GameData.getItemCount(1));
		d.press("DPAD_CENTER");
		assertArrayEquals(new String[] { "使用", "丢弃" }, SystemPan.operateItemArr);
		d.press("DPAD_CENTER");
		// 使用 asks for a target role; OK picks the first one, the leader.
		assertEquals(SystemPan.view_goods_choose_role_item, SystemPan.viewTag);
		d.press("DPAD_CENTER");
		assertEquals("Hp+100", alert(d));
		assertEquals(150, role.statusData[3]);
		assertEquals(2, GameData.getItemCount(1));

		// 回气丹 dropped.
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals("是否丢弃该道具？", meg());
		d.press("DPAD_CENTER");
		assertEquals(0, GameData.getItemCount(2));

		// 鱼竿 anywhere but the fishing area.
		assertEquals("鱼竿", pan().itemPans.getSelectedItemName());
		// OK, then 使用: outside its area the rod only shows an alert, plays no animation and is not
		// used up.
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertEquals("不在指定区域", alert(d));
		assertFalse(pan().playAni);
		assertEquals(1, GameData.getItemCount(4));
	}

	@Test
	public void artifactsGreyUntilOwnedSilverBuyAttachDetachAndUnpaidSms() throws Exception {
		Driver d = page(walking(), SystemPan.MENU_Artifacts);
		Artifacts jade = GameData.artifacts[0];
		Artifacts charm = GameData.artifacts[1];
		assertFalse(jade.isHave);
		// Unowned artifacts are drawn in grey, which grey checks pixel by pixel.
		assertTrue(grey(pan().artifactsImg));

		// 青锋符 (mode 2) for 300 silver; bought it is saved to record 1 and shown in colour.
		d.press("DPAD_DOWN");
		assertEquals(500, GameData.money);
		// Price 300 out of 500 silver leaves 200. The purchase also writes save record 0, shown to
		// the player as record 1.
		d.press("DPAD_CENTER");
		assertTrue(meg().startsWith("获取此神器需要银两300"));
		d.press("DPAD_CENTER");
		assertEquals("购买成功，已保存到第1个记录，谢谢支持！", meg());
		assertTrue(charm.isHave);
		assertEquals(200, GameData.money);
		assertNotNull(GameData.getRmsInfo(0));
		assertFalse(grey(pan().artifactsImg));
		closeMeg(d);

		// Owned and not attached, the artifact offers only 附体. Confirming it sets roleId to 1, and
		// 卸下 sets it back to 0.
		d.press("DPAD_CENTER");
		assertArrayEquals(new String[] { "附体" }, SystemPan.operateItemArr);
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_artifacts_put_on, SystemPan.viewTag);
		int attack = SystemPan.roles[0].getTotalAttack();
		d.press("DPAD_CENTER");
		assertEquals(1, charm.roleId);
		d.press("SOFT_RIGHT");
		d.press("DPAD_CENTER");
		assertArrayEquals(new String[] { "卸下" }, SystemPan.operateItemArr);
		d.press("DPAD_CENTER");
		assertEquals(0, charm.roleId);

		// 龙纹玉 (mode 1) is an SMS purchase; unpaid it stays not owned.
		d.press("DPAD_UP");
		d.press("DPAD_CENTER");
		smsUnpaid(d, 10);
		assertFalse(jade.isHave);
		assertTrue(grey(pan().artifactsImg));
	}

	/** True when the image's opaque pixels are all grey. */
	static boolean grey(Image img) throws Exception {
		// Reads the Bitmap behind the MIDP Image through its private field.
		java.lang.reflect.Field f = Image.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		Bitmap b = (Bitmap) f.get(img);
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// A pixel counts as grey when R = G = B. Fully transparent pixels are skipped, so
				// 0x00FF0000 passes while 0xFF808081 fails.
				if (Color.alpha(c) > 0 && (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c))) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void tasksNamesAndNotes() {
		Driver d = walking();
		// Tasks are added before the page opens, so the name list built on opening includes both.
		GameData.addTask((short) 1);
		GameData.addTask((short) 2);
		page(d, SystemPan.MENU_TASK);
		assertArrayEquals(new String[] { "任务1：寻剑", "任务2：送信" }, pan().curAllTaskName);
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_taskConfirm, SystemPan.viewTag);
		// The note is filled in after the confirm view shows, so the test polls for it.
		d.waitUntil("the note", () -> pan().curTaskNote != null);
		assertTrue(String.join("", pan().curTaskNote).contains("旧信交给村中掌柜"));
		// Two backs leave the note and the task list for the page strip.
		d.press("SOFT_RIGHT");
		d.press("SOFT_RIGHT");
		assertEquals(SystemPan.OP_CHOOSEMENU, pan().opState);
	}

	@Test
	public void saveSlotOneFreeHigherSlotsAreAPaidOffer() {
		Driver d = page(walking(), SystemPan.MENU_SETUP);
		assertArrayEquals(new String[] { "储存记录", "读取记录", "游戏设置", "游戏帮助", "离开游戏" }, pan().setupMenu);
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_setup_save, SystemPan.viewTag);
		// Saving to the first slot is free and fills record index 0.
		d.press("DPAD_CENTER");
		assertTrue(meg().contains("已保存到第 1 个记录"));
		assertNotNull(GameData.getRmsInfo(0));
		d.press("DPAD_CENTER");
		// The second slot needs pay point 20; unpaid, buy_save stays false and record 1 stays
		// empty.
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		smsUnpaid(d, 20);
		assertFalse(SmsPan.buy_save);
		assertNull(GameData.getRmsInfo(1));
	}

	@Test
	public void loadRecordRestoresTheSavedGame() {
		Driver d = page(walking(), SystemPan.MENU_SETUP);
		Sprite leader = GameData.teamRoles[0];
		int x = leader.xPosition, y = leader.yPosition;
		// Saves to the first slot and closes the message. The money and items are then changed, so
		// a restore can be seen.
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		GameData.money = 7;
		GameData.teamItems = null;
		// Back to the setup list; DOWN picks 读取记录.
		d.press("SOFT_RIGHT");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_setup_load, SystemPan.viewTag);
		d.press("DPAD_CENTER");
		// A new Sprite object in teamRoles[0] shows that the team was rebuilt from the record, not
		// kept.
		d.waitUntil("the saved game", () -> game().state == Game.STATE_GAMEING && game().gameState == Game.GAME_WALK
				&& GameData.teamRoles != null && GameData.teamRoles[0] != leader);
		// Money, items, scene and position are the values saved before the changes.
		assertEquals(500, GameData.money);
		assertEquals(3, GameData.getItemCount(1));
		assertEquals(2, GameData.sceneNum);
		assertEquals(x, GameData.teamRoles[0].xPosition);
		assertEquals(y, GameData.teamRoles[0].yPosition);
	}

	@Test
	public void settingsHelpAndLeave() {
		Driver d = page(walking(), SystemPan.MENU_SETUP);
		d.press("DPAD_DOWN");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_game_set, SystemPan.viewTag);
		int volume = Config.musicVolumn;
		// Each RIGHT in the settings raises musicVolumn by 5.
		d.press("DPAD_RIGHT");
		assertEquals(volume + 5, Config.musicVolumn);
		d.press("SOFT_RIGHT");

		// DOWN from 游戏设置 reaches 游戏帮助; its second topic is opened next.
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_setup_helpItem, SystemPan.viewTag);
		assertEquals("基本操作", pan().helpMenu[0]);
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals(SystemPan.view_setup_help, SystemPan.viewTag);
		d.waitUntil("the help text", () -> pan().curHelpNote != null);
		assertTrue(String.join("", pan().curHelpNote).contains("灵悟点"));
		d.press("SOFT_RIGHT");
		d.press("SOFT_RIGHT");

		// UP then OK picks 离开游戏, which returns SceneCanvas to STATE_MENU and clears the team.
		d.press("DPAD_UP");
		d.press("DPAD_CENTER");
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertNull(GameData.teamRoles);
	}

	/** A second battle role for the leader's party (the chapter has one): the leader's team data, its own stats, 万剑归宗 only, nothing worn. */
	static Sprite companion(Sprite leader) {
		Sprite c = GameData.getSpriteById(1, null);
		// The cloned stats keep later edits to one role's points from showing on the other, while
		// sysface is shared.
		c.statusData = leader.statusData.clone();
		c.skill = new Skill[] { new Skill(2) };
		c.equip = new Equip[8];
		c.sysface = leader.sysface;
		return c;
	}

	@Test
	public void starAndPoundSwitchTheRole() {
		Driver d = page(walking(), SystemPan.MENU_STATUS);
		Sprite leader = SystemPan.roles[0];
		Sprite other = companion(leader);
		// Replacing the static roles array gives the open panel a second role to switch to.
		SystemPan.roles = new Sprite[] { leader, other };
		int latent = leader.statusData[27];
		d.down("DPAD_RIGHT");
		d.waitUntil("a point spent", () -> leader.statusData[27] < latent);
		d.up("DPAD_RIGHT");
		// POUND moves to the next role. Switching refunds the leader's pending point: latent
		// points return to the earlier value and statusData[23] stays 0.
		d.press("POUND");
		assertEquals(1, SystemPan.roleIndex);
		assertEquals(latent, leader.statusData[27]);
		assertEquals(0, leader.statusData[23]);
		d.press("POUND");
		assertEquals(0, SystemPan.roleIndex);
		// With two roles, STAR and POUND both reach the other one.
		d.press("STAR");
		assertEquals(1, SystemPan.roleIndex);
		d.press("SOFT_RIGHT");

		// Back on the strip, RIGHT then OK opens the skill page, which shows the leader's skill
		// first even though roleIndex was left at 1.
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		d.waitUntil("the skills", () -> pan().ready);
		assertEquals("霹雳神拳", pan().skillPans.getSelectedItemName());
		d.press("STAR");
		assertSame(other.skill, pan().availableRealSkill);
		assertEquals("万剑归宗", pan().skillPans.getSelectedItemName());
		d.press("SOFT_RIGHT");

		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		d.waitUntil("the equipment", () -> pan().ready);
		assertEquals("铁剑+0", pan().curEquipPans.getSelectedItemName());
		// The companion wears nothing, so its weapon row reads 武器(无).
		d.press("POUND");
		assertEquals("武器(无)", pan().curEquipPans.getSelectedItemName());
	}

	/**
	 * Latent points: holding right spends them on the chosen attribute, never below zero; holding
	 * left takes back only what was spent; back refunds every row; OK adds the rows to the role.
	 */
	@Test
	public void statusPointRules() {
		Driver d = walking();
		d.press("SOFT_LEFT");
		Sprite role = GameData.teamRoles[0];
		// A panel built directly in OP_STATUS_VIEW is stepped through input() with pressedKey set
		// by hand. Game key 5 is right and 2 is left, as ToolsTest's key table shows.
		SystemPan p = new SystemPan();
		p.opState = SystemPan.OP_STATUS_VIEW;
		role.statusData[27] = 3;
		SceneCanvas.self.pressedKey = new int[] { 5 };
		// Five right steps with 3 points spend 3 and then stop at 0. Each force point adds 2
		// attack, so var_attack is 6.
		for (int i = 0; i < 5; i++) {
			p.input();
		}
		assertEquals(0, role.statusData[27]);
		assertEquals(3, p.var_force);
		assertEquals(6, p.var_attack);
		SceneCanvas.self.pressedKey = new int[] { 2 };
		// Five left steps give back exactly the 3 spent, no more.
		for (int i = 0; i < 5; i++) {
			p.input();
		}
		assertEquals(3, role.statusData[27]);
		assertEquals(0, p.var_force);
		assertEquals(0, p.var_attack);

		role.statusData[27] = 4;
		SceneCanvas.self.pressedKey = new int[] { 5 };
		// One point per row 0 to 3 yields the derived pending values 2 attack, 2 defence, 10 HP
		// and 8 MP, as the assertion lists.
		for (byte row = 0; row < 4; row++) {
			p.chooseRoleStatus = row;
			p.input();
		}
		assertEquals(0, role.statusData[27]);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 2, 2, 10, 8 }, new int[] { p.var_force, p.var_bodymove, p.var_physialStrength,
				p.var_intellect, p.var_attack, p.var_defence, p.var_HP, p.var_MP });
		// Another step with 0 points left changes nothing.
		p.input();
		assertEquals(0, role.statusData[27]);
		p.updateStatusOfCancel(role);
		assertEquals(4, role.statusData[27]);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, java.util.Arrays.copyOfRange(role.statusData, 23, 27));

		int force = role.getTotalForce(), intellect = role.getTotalIntellect();
		// Two points go on force and one on intellect; pressedKey is cleared afterwards so no
		// further step runs.
		p.chooseRoleStatus = 0;
		p.input();
		p.input();
		p.chooseRoleStatus = 3;
		p.input();
		SceneCanvas.self.pressedKey = null;
		// OK commits the rows to statusData[23..26] as {2,0,0,1}, leaves 4 − 3 = 1 point, and
		// zeroes every pending value.
		p.updateStatusOfOK(role);
		assertEquals(1, role.statusData[27]);
		assertArrayEquals(new int[] { 2, 0, 0, 1 }, java.util.Arrays.copyOfRange(role.statusData, 23, 27));
		assertEquals(force + 2, role.getTotalForce());
		assertEquals(intellect + 1, role.getTotalIntellect());
		assertEquals(0, p.var_force + p.var_intellect + p.var_attack + p.var_MP);
	}

	/**
	 * canUseOfEquip: an item without requirements fits anyone; 傲剑 needs 60 force (its type 1
	 * requirement), counted with the role's additions; a cleared requirement (forced) fits anyone;
	 * requirement types 2-4 check agility, strength and intellect, type 0 is none, others never pass.
	 */
	@Test
	public void equipmentRequirements() {
		Driver d = page(walking(), SystemPan.MENU_EQUIP);
		Sprite role = SystemPan.roles[0];
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		SystemPan p = pan();
		assertEquals("钢剑+0", p.bagEquipPans[0].getSelectedItemName());
		assertTrue(p.canUseOfEquip());
		d.press("DPAD_DOWN");
		assertEquals("傲剑+0", p.bagEquipPans[0].getSelectedItemName());
		assertFalse(p.canUseOfEquip());
		// statusData[23] started at 0, so this brings the total force to 59, one short of 60; the
		// increment then passes.
		role.statusData[23] = 59 - role.getTotalForce();
		assertFalse(p.canUseOfEquip());
		role.statusData[23]++;
		assertTrue(p.canUseOfEquip());
		role.statusData[23] = 0;
		Equip blade = GameData.realEquipInBag[0][1];
		// Clearing haveCondition removes the requirement, so the item fits any role.
		blade.haveCondition = false;
		assertTrue(p.canUseOfEquip());

		// Each pair tests the role's exact total (passes) and total + 1 (fails), which shows the
		// check is at-least.
		assertTrue(blade.checkEquipUse(role, new short[] { 0, 999 }));
		assertTrue(blade.checkEquipUse(role, new short[] { 2, (short) role.getTotalBodyMove() }));
		assertFalse(blade.checkEquipUse(role, new short[] { 2, (short) (role.getTotalBodyMove() + 1) }));
		assertTrue(blade.checkEquipUse(role, new short[] { 3, (short) role.getTotalPhisicalStrength() }));
		assertFalse(blade.checkEquipUse(role, new short[] { 3, (short) (role.getTotalPhisicalStrength() + 1) }));
		assertTrue(blade.checkEquipUse(role, new short[] { 4, (short) role.getTotalIntellect() }));
		assertFalse(blade.checkEquipUse(role, new short[] { 4, (short) (role.getTotalIntellect() + 1) }));
		assertFalse(blade.checkEquipUse(role, new short[] { 5, 0 }));
	}
}
