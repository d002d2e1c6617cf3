import static org.junit.Assert.*;

import host.Driver;
import java.util.Random;

/**
 * A new game walked into battle for the battle tests: the map enemy of scene 2 or the 擂台
 * event's 战斗 3, keys into the command cross. The dice (SceneCanvas.ran) are fixed so each round
 * goes one known way: with 20 an encounter is one 山贼 (HP 70, ATK 68, faster than the hero), no
 * crit, no dodge; with 95 two 毒蛇.
 */
class Fight {
	/** The game's dice: the queued rolls first, then v again and again. */
	static class Dice extends Random {
		volatile int v;
		final java.util.ArrayDeque<Integer> next = new java.util.ArrayDeque<Integer>();

		Dice(int v) {
			this.v = v;
		}

		public synchronized int nextInt() {
			Integer n = next.poll();
			return n != null ? n : v;
		}
	}

	static Dice dice;

	static Game game() {
		return SceneCanvas.self.game;
	}

	static Battle battle() {
		return game().battle;
	}

	static Sprite hero() {
		return GameData.teamRoles[0];
	}

	/** A new game, through the story and the chapter text, walking in scene 2. */
	static Driver newGame(int roll) {
		Driver d = Driver.toMenu();
		SceneCanvas.ran = dice = new Dice(roll);
		d.press("DPAD_CENTER");
		for (int i = 0; i < 10 && !walking(); i++) {
			d.idle(800);
			d.press("DPAD_CENTER");
		}
		d.waitUntil("the map", Fight::walking);
		return d;
	}

	static boolean walking() {
		Game g = game();
		return g != null && g.state == Game.STATE_GAMEING && g.gameState == Game.GAME_WALK && !g.inChating
				&& !SceneCanvas.self.showMeg;
	}

	/** Walks into the map enemy's range and waits; it runs at the hero, the rain drop falls, the battle loads. */
	static Battle encounter(Driver d) {
		d.down("DPAD_RIGHT");
		d.waitUntil("the hero on the right", () -> hero().xPosition >= 300);
		d.up("DPAD_RIGHT");
		d.down("DPAD_UP");
		d.waitUntil("the hero in the enemy's range", () -> hero().yPosition <= 380);
		d.up("DPAD_UP");
		d.waitUntil("the rain drop", () -> game().battleAni != null);
		assertNotNull(game().sceneEnemySp);
		commandMenu(d);
		assertFalse(battle().bossBattle);
		return battle();
	}

	/** Waits for the command cross of a new round (or the first). */
	static void commandMenu(Driver d) {
		d.waitUntil("the command menu", Fight::atMenu);
	}

	static boolean atMenu() {
		Battle b = battle();
		return game().gameState == Game.GAME_BATTLE && b != null && b.state == 1 && b.battleState == 1
				&& b.commandState == 0 && !b.menuAniPlaying && !SceneCanvas.self.showAlert;
	}

	/** Presses the keys, then waits until the round is played: the menu again, the result, or an SMS offer. */
	static void round(Driver d, String... keys) {
		for (String k : keys) {
			d.press(k);
		}
		d.waitUntil("the round", () -> atMenu() || battle() == null || battle().battleState >= 4
				|| game().gameState == Game.GAME_SMSBOARD);
	}

	/** OK through the result pages until the map. */
	static void closeResult(Driver d) {
		for (int i = 0; i < 10 && battle() != null; i++) {
			// a page is counted when it is drawn
			d.idle(150);
			d.press("DPAD_CENTER");
		}
		assertNull(battle());
		assertEquals(Game.GAME_WALK, game().gameState);
	}

	/** The alert shown (SceneCanvas keeps it private). */
	static String alert() {
		try {
			java.lang.reflect.Field f = SceneCanvas.class.getDeclaredField("alertStr");
			f.setAccessible(true);
			String[] a = (String[]) f.get(SceneCanvas.self);
			return a == null ? null : a[0];
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String result() {
		StringBuilder s = new StringBuilder();
		for (ColorfulText t : battle().bOverInfo) {
			for (String line : t.textSplitArr) {
				s.append(line).append('\n');
			}
		}
		return s.toString();
	}
}
