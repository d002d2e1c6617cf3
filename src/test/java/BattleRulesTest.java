import static org.junit.Assert.*;

import host.Driver;
import host.J2meRunner;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Battle rules, each in a battle started from the map (see Fight). */
@RunWith(J2meRunner.class)
public class BattleRulesTest extends Fight {
	@Test
	public void damageHasFloorsAndACritDoubles() {
		Driver d = newGame(20);
		hero().statusData[0] = 10;
		Battle b = encounter(d);
		Enemy e = b.enemySprite[0].enemy;
		e.eBaseData[Enemy.ENEMY_DEF] = 999;
		e.eBaseData[Enemy.ENEMY_ATK] = 0;
		e.eBaseData[Enemy.ENEMY_LV] = 9;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		// nothing gets through: an enemy deals its level / 3 + 1, the hero level / 2 + 1
		assertEquals(300 - 4, hero().statusData[3]);
		assertEquals(70 - 6, e.eBaseData[0]);
		round(d, "DPAD_LEFT", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(70 - 12, e.eBaseData[0]);
		// a roll of 0..10 of 0..99 is a crit: +100%
		dice.v = 10;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(70 - 12 - 12, e.eBaseData[0]);
	}

	@Test
	public void levelsUpAtGetNextExpAsOftenAsTheExpAllows() {
		assertEquals(60, Battle.getNextExp(1));
		assertEquals(132, Battle.getNextExp(2));
		assertEquals(216, Battle.getNextExp(3));
		assertEquals(1140, Battle.getNextExp(10));
		Driver d = newGame(20);
		Sprite h = hero();
		// team.txt starts level 1 at 100 needed; 140 + 100 won: 240 - 100 - 132 = 8 into level 3
		h.statusData[1] = 140;
		int speed = h.statusData[9];
		Battle b = encounter(d);
		b.enemySprite[0].enemy.eBaseData[0] = 1;
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		assertEquals(3, h.statusData[0]);
		assertEquals(8, h.statusData[1]);
		assertEquals(216, h.statusData[2]);
		assertEquals(5 + 2 * 4, h.statusData[27]);
		assertEquals(3 + 2, h.statusData[28]);
		assertEquals(speed + 2 * 5, h.statusData[9]);
		assertEquals(h.getTotalHPMax(), h.statusData[3]);
		assertEquals(h.getTotalMPMax(), h.statusData[5]);
	}

	@Test
	public void anEnemyShortOfItsSkillsMpAttacksPlainly() {
		Driver d = newGame(95);
		Battle b = encounter(d);
		for (Sprite s : b.enemySprite) {
			// the 毒蛇's one skill, 3 会心一击 (MP 5), always rolled, but 3 MP is short of it
			s.enemy.eSkills[0][1] = 100;
			s.enemy.eBaseData[Enemy.ENEMY_MP] = 3;
		}
		round(d, "DPAD_CENTER", "DPAD_CENTER");
		for (Sprite s : b.enemySprite) {
			assertEquals(3, s.enemy.eBaseData[Enemy.ENEMY_MP]);
		}
	}

	@Test
	public void aFasterPartyGetsAwayOnARollUpTo66() {
		Driver d = newGame(20);
		hero().statusData[9] = 12;
		encounter(d);
		dice.v = 67;
		round(d, "DPAD_DOWN", "DPAD_CENTER");
		assertNotNull(battle());
		dice.v = 66;
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertNull(battle());
		assertEquals(0, game().eventManager.battleResult);
	}

	/** battleWin's rolls for the 山贼: equipment (then its rank), item, material, per mille. */
	static void win(Battle b, int... rolls) {
		synchronized (SceneCanvas.self) {
			for (int r : rolls) {
				dice.next.add(r);
			}
			b.battleWin();
			dice.next.clear();
		}
	}

	@Test
	public void dropsRollPerMilleScaledByTheLevelGap() {
		Driver d = newGame(20);
		Battle b = encounter(d);
		int swords = GameData.getEquipCount(10), potions = GameData.getItemCount(1);
		// 钢剑 150, 金创药 300, 矿石 400; a rank roll of 701..950 is 精致
		win(b, 150, 700, 300, 400);
		assertEquals(swords + 1, GameData.getEquipCount(10));
		assertTrue(result().contains("获得钢剑(精致)"));
		assertEquals(potions + 1, GameData.getItemCount(1));
		assertEquals(1, GameData.getStuffCount(1));
		win(b, 151, 301, 401);
		assertEquals(swords + 1, GameData.getEquipCount(10));
		assertEquals(potions + 1, GameData.getItemCount(1));
		assertEquals(1, GameData.getStuffCount(1));
		// five levels above the 山贼: 80% of the odds
		hero().statusData[0] = 6;
		win(b, 151, 241, 321);
		assertEquals(potions + 1, GameData.getItemCount(1));
		hero().statusData[0] = 6;
		win(b, 151, 240, 320);
		assertEquals(potions + 2, GameData.getItemCount(1));
		assertEquals(2, GameData.getStuffCount(1));
		// an entry of type 1 drops only from an elite enemy
		b.enemySprite[0].enemy.eEquipType[0] = 1;
		win(b, 0, 999, 999);
		assertEquals(swords + 1, GameData.getEquipCount(10));
	}

	@Test
	public void rolesAreTargetsBelowTenEnemiesFromTen() {
		Driver d = newGame(95);
		Battle b = encounter(d);
		assertEquals(2, b.enemySprite.length);
		short[] codes = new short[b.queue.length];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = b.queue[i][0];
		}
		Arrays.sort(codes);
		assertArrayEquals(new short[] { 0, 10, 11 }, codes);
		assertArrayEquals(new byte[] { 0 }, b.cmdRoleQueue);
		// the 毒蛇s (speed 14) act before the hero (10)
		assertEquals(0, b.queue[2][0]);
		d.press("DPAD_CENTER");
		assertArrayEquals(new byte[] { 10 }, hero().targetIndex);
		d.press("DPAD_DOWN");
		assertArrayEquals(new byte[] { 11 }, hero().targetIndex);
		d.press("DPAD_DOWN");
		assertArrayEquals(new byte[] { 10 }, hero().targetIndex);
		d.press("SOFT_RIGHT");
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		assertArrayEquals(new byte[] { 0 }, hero().targetIndex);
		d.press("SOFT_RIGHT");
		d.press("SOFT_RIGHT");
		b.enemySprite[0].enemy.eBaseData[0] = 0;
		assertArrayEquals(new byte[] { 11 }, b.getLivedEnemysIndex());
		d.press("DPAD_LEFT");
		d.press("DPAD_CENTER");
		d.press("DPAD_DOWN");
		d.press("DPAD_CENTER");
		assertArrayEquals(new byte[] { 11 }, hero().targetIndex);
	}
}
