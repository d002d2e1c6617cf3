/*
 * Starts the app through Driver and follows the logo to the sound prompt, then to the main menu.
 * OK at the prompt sets the music volume to half of VKey.maxVolume and starts the looping menu
 * music. The right soft key sets the volume to 0 and only remembers the music path, which plays
 * once the volume is raised in the settings.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import host.Driver;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Start: logos, the music prompt, the menu with its music. */
@RunWith(J2meRunner.class)
public class StartTest {
	@Test
	public void logoThenPromptThenMenuWithMusic() {
		Driver d = new Driver();
		assertEquals(SceneCanvas.STATE_LOGO, SceneCanvas.state);
		d.waitUntil("the sound prompt", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND);
		d.press("DPAD_CENTER");
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertEquals(VKey.maxVolume / 2, Config.musicVolumn);
		d.waitUntil("the menu", () -> SceneCanvas.self.menu.state == Menu.STATE_MENU);
		assertArrayEquals(new String[] { "初涉江湖", "再续情缘", "游戏设置", "游戏帮助", "关于我们", "更多游戏", "归隐山林" },
				SceneCanvas.self.menu.usedMenu);
		// The menu music (story.txt startMusic) plays in a loop at the chosen volume.
		assertEquals("/music/menu.mid", Main.musicpath);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Driver.player).getState());
		assertTrue(Driver.player.isLooping());
		// Half the maximum volume reaches the player as 0.5.
		assertEquals(0.5f, shadowOf(Driver.player).getLeftVolume(), 0.001f);
	}

	@Test
	public void noMusicAtThePromptUntilTheVolumeIsRaised() {
		Driver d = new Driver();
		d.waitUntil("the sound prompt", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND);
		// Cleared so that any player seen later must have been made by raising the volume.
		Driver.player = null;
		d.press("SOFT_RIGHT");
		d.waitUntil("the menu", () -> SceneCanvas.self.menu.state == Menu.STATE_MENU);
		assertEquals(0, Config.musicVolumn);
		assertEquals("/music/menu.mid", Main.musicpath);
		assertNull(Main.musicMaster);
		assertNull(Driver.player);
		// Raising the volume in the settings starts the remembered menu music.
		d.press("DPAD_RIGHT");
		d.press("DPAD_RIGHT");
		d.press("DPAD_CENTER");
		d.press("DPAD_RIGHT");
		assertEquals(5, Config.musicVolumn);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Driver.player).getState());
		assertEquals(0.05f, shadowOf(Driver.player).getLeftVolume(), 0.001f);
	}
}
