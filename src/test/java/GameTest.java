import static org.junit.Assert.*;

import host.Driver;
import host.J2meRunner;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The walking map of a new game (chapter 1, scenes 2 and 3), played with the keys: the chapter
 * screen, walking into walls, the elder's talk, the chest, the door and back, flight and map view.
 * The shipped layout puts the elder, the chest and the door where walking stops.
 */
@RunWith(J2meRunner.class)
public class GameTest {
	private Driver d;

	@Before
	public void freshInstall() {
		// The sandbox keeps the game's statics from the previous test; the ending clears them so.
		GameData.clearAllData();
		Config.freeScroll = false;
		Game.inTaroma = false;
		SmsPan.buyFlyTimes = 0;
	}

	private static Game game() {
		return SceneCanvas.self.game;
	}

	private static Sprite leader() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	/** The chapter skipped with the right soft key: scene 2, on foot. */
	private void toScene() {
		d = Play.toChapter();
		d.press("SOFT_RIGHT");
		onFoot("scene 2");
	}

	private void onFoot(String what) {
		d.waitUntil(what, () -> game().state == Game.STATE_GAMEING && game().gameState == Game.GAME_WALK
				&& !game().fadeeffect.inFading() && !game().eventManager.inEventAutoPlay);
	}

	/** Holds the key until the leader has not moved for 400 ms, then lets go. */
	private void walk(String key) {
		d.down(key);
		final int[] at = { -1 };
		final long[] since = { 0 };
		d.waitUntil("the leader to stop", () -> {
			int now = leader().xPosition * 1000 + leader().yPosition;
			if (now != at[0]) {
				at[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 400;
		});
		d.up(key);
	}

	private void okUntil(String what, BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			d.press("DPAD_CENTER");
			d.idle(300);
		}
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void newGameShowsTheChapterAndOkAtItsEndEntersTheFirstScene() {
		d = Play.toChapter();
		d.press("DPAD_CENTER");
		d.idle(300);
		// The text is still being written: OK waits for its end.
		assertEquals(Game.STATE_CHAPTER, game().state);
		okUntil("the chapter to end", () -> game().chapter == null);
		onFoot("scene 2");
		assertEquals(2, GameData.sceneNum);
		assertEquals(200, leader().xPosition);
		assertEquals(440, leader().yPosition);
		assertNotNull(game().getSprite(5));
		assertNotNull(game().getSprite(6));
		assertEquals(500, GameData.money);
	}

	@Test
	public void walkingMovesTheLeaderAndTheCameraUntilAWallStopsIt() {
		toScene();
		assertEquals(80, game().windowX);
		walk("DPAD_LEFT");
		// The left wall ends at x 16 and the feet reach 6 px either side.
		assertEquals(24, leader().xPosition);
		assertEquals(440, leader().yPosition);
		d.waitUntil("the camera at the map's edge", () -> game().windowX == 0);
		walk("DPAD_LEFT");
		assertEquals(24, leader().xPosition);
	}

	@Test
	public void talkingToTheElderPagesThroughHisWordsAndAChoice() {
		toScene();
		walk("DPAD_LEFT");
		walk("DPAD_UP");
		assertEquals(5, game().chatSprite.id);
		d.press("DPAD_CENTER");
		d.waitUntil("the talk", () -> game().inChating && game().chatBoard != null);
		assertArrayEquals(new String[] { "5.少侠留步。", "1.老人家，有何吩咐？" }, game().chatBoard.chatArr);
		okUntil("the choice", () -> game().chatBoard != null && game().chatBoard.state == Chat.STATE_CHOOSE);
		assertArrayEquals(new String[] { "打听傲剑", "告辞" }, game().chatBoard.chooseStr);
		assertNull(GameData.taskByteArr);
		d.press("DPAD_CENTER");
		d.waitUntil("the answer", () -> game().chatBoard != null && game().chatBoard.chatArr[0].startsWith("5.傲剑？"));
		okUntil("the end of the talk", () -> !game().eventManager.inEventAutoPlay);
		assertArrayEquals(new short[] { 1 }, GameData.taskByteArr);
	}

	@Test
	public void theChestGivesItsContentsOnce() {
		toScene();
		walk("DPAD_LEFT");
		walk("DPAD_UP");
		walk("DPAD_RIGHT");
		assertTrue(game().inTreasureBoxArea);
		d.press("DPAD_CENTER");
		assertTrue(SceneCanvas.self.showMeg);
		assertEquals(700, GameData.money);
		assertEquals(5, GameData.getItemCount(1));
		assertEquals(3, GameData.getItemCount(2));
		assertEquals(2, GameData.getEquipCount(3));
		assertArrayEquals(new short[] { 1 }, GameData.openedBox);
		okUntil("the message to close", () -> !SceneCanvas.self.showMeg);
		assertNull(game().getTouchedTreasureBox(leader()));
		d.press("DPAD_CENTER");
		d.idle(300);
		assertFalse(SceneCanvas.self.showMeg);
		assertEquals(700, GameData.money);
	}

	@Test
	public void theDoorLeadsToTheSecondSceneAndBack() {
		toScene();
		d.down("DPAD_UP");
		d.waitUntil("scene 3", () -> GameData.sceneNum == 3 && game().map != null);
		d.up("DPAD_UP");
		onFoot("scene 3");
		assertEquals(320, game().map.getMapWidth());
		assertEquals(160, leader().xPosition);
		assertEquals(340, leader().yPosition);
		d.down("DPAD_DOWN");
		d.waitUntil("scene 2", () -> GameData.sceneNum == 2);
		d.up("DPAD_DOWN");
		onFoot("scene 2 again");
		assertEquals(400, game().map.getMapWidth());
		assertEquals(200, leader().xPosition);
		assertEquals(70, leader().yPosition);
	}

	@Test
	public void nineFliesOnceBoughtAndSevenTogglesMapView() {
		toScene();
		d.press("9");
		// Unpaid, 9 offers 凌波微步 (pay point 17) instead.
		assertEquals(Game.GAME_SMSBOARD, game().gameState);
		assertFalse(Game.inTaroma);
		d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_WALK, game().gameState);
		// What the paid purchase leaves behind (the purchase itself is tested with the SMS panel).
		SmsPan.buyFlyTimes = 1;
		d.press("9");
		assertTrue(Game.inTaroma);
		assertEquals(5, leader().speed);
		d.press("9");
		assertFalse(Game.inTaroma);
		assertEquals(4, leader().speed);

		d.press("7");
		assertTrue(Config.freeScroll);
		int windowY = game().windowY;
		d.down("DPAD_UP");
		d.idle(500);
		d.up("DPAD_UP");
		assertTrue(game().windowY < windowY);
		assertEquals(440, leader().yPosition);
		d.press("7");
		assertFalse(Config.freeScroll);
		d.waitUntil("the camera back on the leader", () -> game().windowY == windowY);
	}
}
