/*
 * Each test opens the main menu with Driver.toMenu, steps right to an entry with choose(), presses
 * OK and checks the Menu and SceneCanvas states. The volume is read from the Robolectric shadow of
 * Driver.player. Entries that end the app show up as a HostApplication.Exit thrown out of the
 * press.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import host.Driver;
import host.HostApplication;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu's entries, chosen with the keys a player presses. */
@RunWith(J2meRunner.class)
public class MenuTest {
	/** The menu with the entry at index chosen (DPAD_RIGHT steps) and OK pressed. */
	private static Driver choose(int index) {
		Driver d = Driver.toMenu();
		for (int i = 0; i < index; i++) {
			d.press("DPAD_RIGHT");
		}
		// A step that missed shows up here, not as a wrong screen later.
		assertEquals(index, SceneCanvas.self.menu.menuIndex);
		d.press("DPAD_CENTER");
		return d;
	}

	@Test
	public void newGameScrollsTheStoryThenStartsTheGame() {
		Driver d = choose(0);
		Menu menu = SceneCanvas.self.menu;
		assertEquals(Menu.STATE_STORYMOV, menu.state);
		assertTrue(Arrays.asList(menu.storyArr).contains("江湖风起，群雄并立。"));
		// Holding DOWN speeds the scroll; storySpeed is 10 while held.
		d.down("DPAD_DOWN");
		d.waitUntil("the end of the story", () -> menu.state == Menu.STATE_STORYEND);
		assertEquals(10, menu.storySpeed);
		d.up("DPAD_DOWN");
		// At the story's end the 1 key starts play and creates the game.
		d.press("1");
		assertEquals(SceneCanvas.STATE_PLAY, SceneCanvas.state);
		assertNotNull(SceneCanvas.self.game);
	}

	@Test
	public void continueOnAnEmptySlot() {
		Driver d = choose(1);
		assertEquals(Menu.STATE_LOADSAVE, SceneCanvas.self.menu.state);
		// A new install has no save, so the first slot gives the alert and the menu stays.
		d.press("DPAD_CENTER");
		d.waitUntil("the alert", () -> SceneCanvas.self.showAlertArr != null);
		assertEquals("没有存档数据", SceneCanvas.self.showAlertArr[0]);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		d.waitUntil("the alert to go", () -> !SceneCanvas.self.showAlert);
		d.press("SOFT_RIGHT");
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
	}

	@Test
	public void settingsChangeTheMusicVolume() {
		Driver d = choose(2);
		assertEquals(Menu.STATE_SETUP, SceneCanvas.self.menu.state);
		// A step is 5 from 50, and the player gets musicVolumn / 100: 55 gives 0.55.
		d.press("DPAD_RIGHT");
		assertEquals(55, Config.musicVolumn);
		assertEquals(0.55f, shadowOf(Driver.player).getLeftVolume(), 0.001f);
		d.press("DPAD_LEFT");
		d.press("DPAD_LEFT");
		assertEquals(45, Config.musicVolumn);
		assertEquals(0.45f, shadowOf(Driver.player).getLeftVolume(), 0.001f);
		d.press("SOFT_RIGHT");
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
	}

	@Test
	public void helpAndAboutPages() {
		Driver d = choose(3);
		Menu menu = SceneCanvas.self.menu;
		assertEquals(Menu.STATE_HELP, menu.state);
		assertTrue(menu.helpContent.contains("【基本操作】"));
		d.waitUntil("the help pages", () -> menu.colortext != null);
		// SOFT_RIGHT returns to the menu still at index 3, so one RIGHT reaches About.
		d.press("SOFT_RIGHT");
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		assertEquals(Menu.STATE_ABOUT, menu.state);
		d.waitUntil("the about text", () -> menu.aboutusArr != null);
		assertTrue(Arrays.asList(menu.aboutusArr).contains("武侠角色扮演游戏"));
		d.press("SOFT_RIGHT");
		assertEquals(Menu.STATE_MENU, menu.state);
	}

	@Test
	public void extraEntryOpensItsLinkThenExits() {
		// choose(5) throws Exit from its OK press, so fail is reached only if the app stays up.
		try {
			choose(5);
			fail("the app did not exit");
		} catch (HostApplication.Exit e) {
			// the app ended
		}
		// Before exiting, the entry started a VIEW intent for its link.
		Intent browse = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/", browse.getDataString());
	}

	@Test
	public void exitEndsTheApp() {
		assertThrows(HostApplication.Exit.class, () -> choose(6));
	}
}
