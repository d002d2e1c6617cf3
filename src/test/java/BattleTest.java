/*
 * Plays whole battles through the Fight helpers: each test starts a new game with a fixed dice
 * value, walks into the map enemy (or the ring event), presses keys on the command cross and lets
 * round() wait until the round has played, then checks HP, MP, money, items, state codes and the
 * result text. Because the dice never vary, every damage figure can be worked out from the attack,
 * the defence and the roll. Static game data carries over from the previous test, so each test
 * begins with newGame().
 */
import static org.junit.Assert.*;

import android.view.View;

import host.Driver;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Battles as the player meets them (see Fight): one test per job. */
@RunWith(J2meRunner.class)
public class BattleTest extends Fight {
	@Test
	public void theMapEnemyStartsABattleAndAnAttackLowersItsHp() {
		Driver d = newGame(20);
		Battle b = encounter(d);
		assertEquals("/music/battle.mid", Main.musicpath);
		assertEquals(1, b.enemySprite.length);
		assertEquals("山贼", b.enemySprite[0].name);
		// The first OK picks the attack and sets the default target, and the second OK confirms
		// it.
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		// attack less the 山贼's defence 5, no crit, nothing added
		assertEquals(70 - (hero().getTotalAttack() - 5), b.enemySprite[0].enemy.eBaseData[Enemy.ENEMY_HP]);
		// the 山贼 is faster and struck first: 68 less the hero's defence
		assertEquals(300 - (68 - hero().getTotalDefence()), hero().statusData[3]);
	}

	@Test
	public void skillsCheckMpAndCooldownAndHitOneOrAllEnemies() {
		Driver d = newGame(95);
		Battle b = encounter(d);
		assertEquals(2, b.enemySprite.length);
		// The hero's first skill, 霹雳神拳; its cooldown is kept in stopTime.
		Skill fist = hero().battleRealSkill[0];
		// With MP at 0 the skill is refused before any target is chosen.
		hero().statusData[5] = 0;
		d.press("DPAD_LEFT");
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertEquals("MP不够", alert());
		d.waitUntil("the alert gone", () -> !SceneCanvas.self.showAlert);
		hero().statusData[5] = 160;
		// A stopTime of 2 also refuses the skill, and the alert shows the rounds left.
		fist.stopTime = 2;
		d.press("DPAD_CENTER");
		assertEquals("该技能冷冻2回合", alert());
		d.waitUntil("the alert gone", () -> !SceneCanvas.self.showAlert);
		fist.stopTime = 0;
		d.press("DPAD_CENTER");
		// Enemies are numbered from 10, so 10 is the first 毒蛇.
		assertArrayEquals(new byte[] { 10 }, hero().targetIndex);
		round(d, "DPAD_CENTER");
		// 霹雳神拳 costs 10 of the 160 MP.
		assertEquals(160 - 10, hero().statusData[5]);
		// 霹雳神拳: 100% of the attack + 10, less the 毒蛇's defence 4
		int atk = hero().getTotalAttack();
		assertEquals(65 - (atk + 10 - 4), b.enemySprite[0].enemy.eBaseData[0]);
		assertEquals(65, b.enemySprite[1].enemy.eBaseData[0]);
		// LEFT opens the skills, and DOWN moves to the second one, 万剑归宗, which targets both living
		// enemies, 10 and 11.
		d.press("DPAD_LEFT");
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertArrayEquals(new byte[] { 10, 11 }, hero().targetIndex);
		round(d, "DPAD_CENTER");
		// 万剑归宗 hits both: 60% of the attack + 5, less 4
		assertEquals(150 - 20, hero().statusData[5]);
		// The first 毒蛇 was already hurt, and its HP stops at 0.
		assertEquals(0, b.enemySprite[0].enemy.eBaseData[0]);
		// The 60% is taken with integer division before the 5 is added.
		assertEquals(65 - (atk * 60 / 100 + 5 - 4), b.enemySprite[1].enemy.eBaseData[0]);
	}

	@Test
	public void anItemHealsTheHero() {
		Driver d = newGame(20);
		encounter(d);
		// HP is set to 100 so that the heal has room.
		hero().statusData[3] = 100;
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		assertEquals("金创药", battle().skillOrItemPans.panItems[0].name);
		d.press("DPAD_CENTER");
		// The item's target defaults to the hero, role 0 (roles are numbered below 10).
		assertArrayEquals(new byte[] { 0 }, hero().targetIndex);
		round(d, "DPAD_CENTER");
		// The faster 山贼 strikes first, then the 金创药 gives back 100.
		assertEquals(100 - (68 - hero().getTotalDefence()) + 100, hero().statusData[3]);
		// One of the three potions a new game starts with is gone.
		assertEquals(2, GameData.getItemCount(1));
	}

	@Test
	public void theBattleShopSellsAtBattlePricesAndGoesBack() {
		Driver d = newGame(20);
		encounter(d);
		// UP opens the battle shop, which is command state 6.
		d.press("DPAD_UP");
		d.press("DPAD_CENTER");
		assertEquals(6, battle().commandState);
		assertEquals("买药品", game().shop.title);
		// 金创药 costs 50, in battle 60
		assertEquals(60, game().shop.shopStore[0][1]);
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertTrue(SceneCanvas.self.showMeg);
		d.press("DPAD_CENTER");
		// The new game's 500 silver, less the battle price.
		assertEquals(500 - 60, GameData.money);
		assertEquals(4, GameData.getItemCount(1));
		assertEquals("购买成功", alert());
		d.waitUntil("the alert gone", () -> !SceneCanvas.self.showAlert);
		d.press("SOFT_RIGHT");
		assertEquals(0, battle().commandState);
		// After SOFT_RIGHT the battle's own item list shows the bought potion: 3 + 1.
		assertEquals(4, battle().canUsedItems[0][1]);
	}

	@Test
	public void fleeingEndsAnEncounterButNotAStoryBattle() {
		Driver d = newGame(20);
		Battle b = encounter(d);
		// A story battle makes flight useless: the state, the command and HP all stay as they
		// were.
		game().eventManager.storyBattle = true;
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertEquals("逃跑无效", alert());
		assertEquals(1, b.battleState);
		assertEquals(0, b.commandState);
		assertEquals(300, hero().statusData[3]);
		game().eventManager.storyBattle = false;
		d.waitUntil("the alert gone", () -> !SceneCanvas.self.showAlert);
		// the hero is slower than the 山贼: a roll up to 33 of 0..99 gets away
		dice.v = 34;
		d.press("DPAD_CENTER");
		assertEquals("逃跑失败", alert());
		round(d);
		// The roll also adds roll % 5 to the damage, here 34 % 5 = 4; with the usual 20 it adds 0.
		assertEquals(300 - (68 - hero().getTotalDefence() + 34 % 5), hero().statusData[3]);
		dice.v = 33;
		Sprite mapEnemy = game().sceneEnemySp;
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		// The roll of 33 gets away: the battle is dropped, the map walks again, the result is 0,
		// the map enemy is hidden and roles is cleared.
		assertNull(game().battle);
		assertEquals(Game.GAME_WALK, game().gameState);
		assertEquals(0, game().eventManager.battleResult);
		assertFalse(mapEnemy.visible);
		assertNull(b.roles);
	}

	@Test
	public void nineOrATapStartsAutoBattleAndAnyKeyStopsIt() {
		Driver d = newGame(20);
		Battle b = encounter(d);
		// The 9 key starts auto battle, and the next key clears autoBattle; the round still plays
		// out with a plain attack.
		d.press("9");
		assertTrue(b.inAutoBattle);
		d.press("DPAD_LEFT");
		assertFalse(b.autoBattle);
		round(d);
		assertEquals(70 - (hero().getTotalAttack() - 5), b.enemySprite[0].enemy.eBaseData[0]);
		// "点击此处自动战斗": the row above the status panel, at the left edge
		View w = d.activity().getWindow().getDecorView();
		// A point half a font row above the status panel, in the 240×320 screen, scaled to the
		// window's pixels in the tap below.
		int y = SceneCanvas.self.height - b.stateBgHeight - Tools.FONT_ROW_SPACE / 2;
		d.tap(20 * w.getWidth() / 240f, y * w.getHeight() / 320f);
		assertTrue(b.inAutoBattle);
		d.waitUntil("the win", () -> b.battleState == 4);
	}

	@Test
	public void aWinGivesExpSilverALevelAndDropsThenTheEnemyIsGone() {
		Driver d = newGame(20);
		Battle b = encounter(d);
		Sprite mapEnemy = game().sceneEnemySp;
		int swords = GameData.getEquipCount(10);
		// The second attack brings the 山贼's 70 HP to zero.
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(4, b.battleState);
		assertEquals("/music/win.mid", Main.musicpath);
		Sprite h = hero();
		assertEquals(2, h.statusData[0]);
		// 100 exp was won and exactly 100 was needed, so 0 is left over at level 2.
		assertEquals(0, h.statusData[1]);
		assertEquals(Battle.getNextExp(2), h.statusData[2]);
		assertEquals(5 + 4, h.statusData[27]);
		assertEquals(3 + 1, h.statusData[28]);
		assertEquals(h.getTotalHPMax(), h.statusData[3]);
		// 500 + 40 silver.
		assertEquals(540, GameData.money);
		assertEquals(4, GameData.getItemCount(1));
		assertEquals(swords + 1, GameData.getEquipCount(10));
		assertEquals(1, GameData.getStuffCount(1));
		String text = result();
		assertTrue(text, text.contains("少年获得经验100") && text.contains("少年升到2级") && text.contains("获得银两40")
				&& text.contains("获得钢剑(普通)") && text.contains("获得金创药") && text.contains("获得矿石"));
		closeResult(d);
		assertEquals(1, game().eventManager.battleResult);
		assertNull(game().sceneEnemySp);
		assertFalse(mapEnemy.visible);
		assertEquals(Sprite.ACT_DIE, mapEnemy.actState);
	}

	@Test
	public void atTheLevelCapTheUnpaidOfferWinsWithoutExp() {
		Driver d = newGame(20);
		// Level 25 is the cap; HP 1 makes a single attack win.
		hero().statusData[0] = 25;
		Battle b = encounter(d);
		b.enemySprite[0].enemy.eBaseData[0] = 1;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(Game.GAME_SMSBOARD, game().gameState);
		// The offer of type smsAllType[18]; SOFT_RIGHT turns it down, and the result is then shown
		// with no exp gained.
		assertEquals(SmsPan.smsAllType[18][0], game().smsPan.type);
		d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_BATTLE, game().gameState);
		assertEquals(4, b.battleState);
		assertEquals(25, hero().statusData[0]);
		assertEquals(0, hero().statusData[1]);
		assertTrue(result().contains("少年已达25级上限，无法升级"));
	}

	@Test
	public void aLossWithTheReviveUnpaidCostsSilverAndExpAndRespawns() {
		Driver d = newGame(20);
		// 60 exp, so the loss can take some: 60 becomes 57.
		hero().statusData[1] = 60;
		Battle b = encounter(d);
		// With HP 20 the 山贼's first strike is a defeat.
		hero().statusData[3] = 20;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(Game.GAME_SMSBOARD, game().gameState);
		assertEquals(SmsPan.smsAllType[0][0], game().smsPan.type);
		// OK pages the offer and sends the SMS; no phone answers, so it fails (in 6 s)
		for (int i = 0; i < 5 && !game().smsPan.smsSending; i++) {
			d.press("DPAD_CENTER");
			d.idle(300);
		}
		d.idle(4000);
		d.waitUntil("the failed SMS", () -> game().smsPan.state == SmsPan.STATE_BUYFAIL);
		d.press("SOFT_RIGHT");
		d.press("SOFT_RIGHT");
		assertEquals(5, b.battleState);
		assertEquals("/music/lose.mid", Main.musicpath);
		// Half of the 500 silver is lost.
		assertEquals(250, GameData.money);
		assertEquals(57, hero().statusData[1]);
		assertTrue(result().contains("金钱损失 250"));
		Sprite mapEnemy = game().sceneEnemySp;
		closeResult(d);
		assertEquals(-1, game().eventManager.battleResult);
		// The respawn takes the hero to liveBackScene at 200,440 with HP 20, and the map enemy
		// walks again.
		assertEquals(GameData.liveBackScene, GameData.sceneNum);
		d.waitUntil("scene 2 again", Fight::walking);
		assertEquals(200, hero().xPosition);
		assertEquals(440, hero().yPosition);
		assertEquals(20, hero().statusData[3]);
		assertEquals(Sprite.ACT_WALK, mapEnemy.actState);
	}

	@Test
	public void theRingEventsBattleIsABossBattle() {
		Driver d = newGame(20);
		// The ring lies at x 130 or less; OK there starts its event.
		d.down("DPAD_LEFT");
		d.waitUntil("the ring", () -> hero().xPosition <= 130);
		d.up("DPAD_LEFT");
		d.press("DPAD_CENTER");
		// the notice, then 挑战寨主 (the first choice)
		for (int i = 0; i < 12 && !game().doExecBattle && battle() == null; i++) {
			d.idle(400);
			d.press("DPAD_CENTER");
		}
		commandMenu(d);
		Battle b = battle();
		assertTrue(b.bossBattle);
		assertEquals("寨主", b.enemySprite[0].name);
		// fleeing is no use and costs the round: the 寨主's 会心一击, 120% of 110 less the defence
		round(d, "DPAD_DOWN", "DPAD_CENTER");
		// 120% of 110 is 132, less the hero's defence.
		assertEquals(300 - (132 - hero().getTotalDefence()), hero().statusData[3]);
		// With HP 1 the next round is lost; SOFT_RIGHT turns down the revive offer.
		hero().statusData[3] = 1;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		d.press("SOFT_RIGHT");
		assertEquals(5, b.battleState);
		// A boss loss leaves the silver at 500, unlike the loss to the map enemy.
		assertEquals(500, GameData.money);
		closeResult(d);
		assertEquals(-1, game().eventManager.battleResult);
		// The hero stays in scene 2 beside the ring with HP 20, and the 寨主 speaks afterwards.
		assertEquals(2, GameData.sceneNum);
		assertTrue(hero().xPosition <= 130);
		assertEquals(20, hero().statusData[3]);
		d.waitUntil("the 寨主's last word", () -> game().inChating);
	}
}
