import static org.junit.Assert.*;

import java.io.File;

import host.Driver;
import host.HostApplication;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Saving a game in the system panel and continuing it from the main menu after the app was closed
 * (scene, position, team, bag, money and tasks); the save's round trip through GameData.
 */
@RunWith(J2meRunner.class)
public class SaveTest {

	@Test
	public void aSaveSurvivesARestartAndContinues() {
		Driver d = SystemPanTest.walking();
		Sprite leader = GameData.teamRoles[0];
		int x0 = leader.xPosition;
		d.down("DPAD_LEFT");
		d.waitUntil("a few steps", () -> leader.xPosition < x0 - 8);
		d.up("DPAD_LEFT");
		d.idle(300);
		GameData.money = 321;
		GameData.addTask((short) 2);
		int scene = GameData.sceneNum, x = leader.xPosition, y = leader.yPosition;
		SystemPanTest.page(d, SystemPan.MENU_SETUP);
		d.press("DPAD_CENTER");
		d.press("DPAD_CENTER");
		SystemPanTest.closeMeg(d);
		File record = slotFile(d);
		assertTrue(record.length() > 100);

		// The player closes the app (Back, then OK): its process ends. A new process has none of
		// the game's data in memory.
		Main first = Main.self;
		d.press("BACK");
		assertThrows(HostApplication.Exit.class, () -> d.answer(true));
		d.phone.pause().stop().destroy();
		HostApplication.freshProcess();
		GameData.clearAllData();
		GameData.rmsInfo = null;
		GameData.sceneNum = 0;

		Driver again = Driver.toMenu();
		assertNotSame(first, Main.self);
		again.press("DPAD_RIGHT");
		again.press("DPAD_CENTER");
		assertEquals(Menu.STATE_LOADSAVE, SceneCanvas.self.menu.state);
		assertNotNull(GameData.rmsInfo[0]);
		assertEquals("LV 1", GameData.rmsInfo[0][2]);
		again.press("DPAD_CENTER");
		again.waitUntil("the saved game", () -> SceneCanvas.self.game != null && SceneCanvas.self.game.state == Game.STATE_GAMEING
				&& SceneCanvas.self.game.gameState == Game.GAME_WALK && GameData.teamRoles != null);
		assertEquals(scene, GameData.sceneNum);
		assertEquals(x, GameData.teamRoles[0].xPosition);
		assertEquals(y, GameData.teamRoles[0].yPosition);
		assertEquals(321, GameData.money);
		assertArrayEquals(new byte[] { 1 }, GameData.teamIds);
		assertEquals(1, GameData.teamRoles[0].id);
		assertEquals(3, GameData.getItemCount(1));
		assertEquals(2, GameData.realEquipInBag[0].length);
		assertArrayEquals(new short[] { 2 }, GameData.taskByteArr);
	}

	/**
	 * GameData.save then load brings back every field the save writes: every field gets a value
	 * other than a new game's, the data is cleared, and the record loaded writes the same bytes.
	 */
	@Test
	public void saveAndLoadRoundTripEveryField() throws Exception {
		SystemPanTest.walking();
		Sprite leader = GameData.teamRoles[0];
		GameData.phase = 3;
		GameData.sceneNum = 3;
		GameData.killedBossRoleId = new short[] { 7, 8 };
		GameData.enemyUpId = new short[] { 9 };
		GameData.openedBox = new short[] { 1, 4 };
		GameData.removedRock = new short[] { 5 };
		GameData.finishedEvent = new int[] { 70000, 12 };
		GameData.openedSwitch = new short[] { 2 };
		GameData.openedDoor = new short[] { 6, 11 };
		GameData.taskByteArr = new short[] { 2, 1 };
		GameData.teamItems = new short[][] { { 2, 7 }, { 4, 1 } };
		GameData.stuff = new short[][][] { { { 1, 5 } }, null, { { 22, 1 }, { 23, 9 } } };
		for (int i = 0; i < 8; i++) {
			GameData.realEquipInBag[i] = i == 3 ? null : new Equip[] { fill(new Equip(i + 1), 10 * i), fill(new Equip(10), 10 * i + 5) };
		}
		GameData.money = 4321;
		leader.statusData = leader.statusData.clone();
		for (int i = 0; i < leader.statusData.length; i++) {
			leader.statusData[i] = 100 + i;
		}
		leader.skill = new Skill[] { fill(new Skill(2), 40), fill(new Skill(1), 60) };
		leader.equip = new Equip[] { fill(new Equip(9), 80), null, null, null, null, null, null, fill(new Equip(8), 90) };
		GameData.updateRoleData(new Sprite[] { leader });
		leader.xPosition = 77;
		leader.yPosition = 88;
		leader.currentDirect = 5;
		GameData.liveBackScene = 3;
		GameData.liveBackPos = 2;
		GameData.changeName = new String[][] { { "1", "阿飞" } };
		GameData.artifacts[1].isHave = true;
		GameData.artifacts[1].roleId = 1;
		GameData.artifacts[1].level = 2;
		GameData.artifacts[1].curExp = 33;
		byte[] saved = GameData.getBytesFromData();

		GameData.save(0);
		GameData.clearAllData();
		GameData.phase = 1;
		GameData.sceneNum = 0;
		GameData.liveBackScene = 0;
		GameData.liveBackPos = 0;
		GameData.changeName = null;
		GameData.artifacts = null;
		assertTrue(GameData.load(0));
		assertEquals(4321, GameData.money);
		assertEquals(3, GameData.sceneNum);
		assertEquals(77, GameData.roleDatas[0].xPosition);
		assertEquals(88, GameData.roleDatas[0].yPosition);
		assertEquals(5, GameData.roleDatas[0].currentDirect);
		assertEquals("阿飞", GameData.roleNames[GameData.getRoleNumberIndex(1)]);
		GameData.teamRoles = new Sprite[] { leader };
		assertArrayEquals(saved, GameData.getBytesFromData());
	}

	/** A save that cannot be written (here a folder blocks the store's temp file) leaves the last save. */
	@Test
	public void aFailedSaveKeepsThePreviousOne() {
		Driver d = SystemPanTest.walking();
		GameData.money = 111;
		GameData.save(0);
		File blocker = new File(slotFile(d).getPath() + ".tmp");
		assertTrue(blocker.mkdir());
		GameData.money = 222;
		GameData.save(0);
		blocker.delete();
		assertTrue(GameData.load(0));
		assertEquals(111, GameData.money);
	}

	/** The first save slot's record store file (its name hex-encoded) in the app's private files. */
	static File slotFile(Driver d) {
		return new File(d.activity().getFilesDir(), "rms/" + String.format("%x", new java.math.BigInteger(1, "AoJian_Chit1".getBytes())) + ".rms");
	}

	/** Sets every number and flag field of an Equip or Skill (but the table number/id) to its own value. */
	static <T> T fill(T o, int seed) throws IllegalAccessException {
		int k = seed;
		for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getName().equals("number") || f.getName().equals("id")) {
				continue;
			}
			f.setAccessible(true);
			k++;
			if (f.getType() == short.class) {
				f.setShort(o, (short) (k * 3));
			} else if (f.getType() == byte.class) {
				f.setByte(o, (byte) (k % 100 + 1));
			} else if (f.getType() == int.class) {
				f.setInt(o, k * 5);
			} else if (f.getType() == boolean.class) {
				f.setBoolean(o, k % 2 == 0);
			}
		}
		return o;
	}
}
