import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import host.Driver;
import host.HostApplication;
import host.J2meRunner;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Android side: pause and resume, the options menu and Back, keys and touches, the copy check. */
@RunWith(J2meRunner.class)
public class PhoneTest {
	@Test
	public void pauseShowsTheContinueScreenAndFiveOrOkResumesWithMusic() {
		Driver d = Driver.toMenu();
		for (String key : new String[] { "5", "DPAD_CENTER" }) {
			d.pause();
			assertNull(Main.musicMaster);
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(Driver.player).getState());
			d.resume();
			assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
			d.press("DPAD_RIGHT");
			assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
			d.press(key);
			assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
			assertEquals("/music/menu.mid", Main.musicpath);
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Driver.player).getState());
		}
		assertEquals(0, SceneCanvas.self.menu.menuIndex);
	}

	@Test
	public void optionsMenuTogglesAntiAliasingAndShowsAbout() {
		Driver d = new Driver();
		Menu menu = d.optionsMenu();
		assertEquals(3, menu.size());
		// The screen is scaled, so filtering starts on.
		assertEquals("关闭抗锯齿", menu.findItem(2).getTitle().toString());
		d.optionsItem(2);
		assertEquals("开启抗锯齿", d.optionsMenu().findItem(2).getTitle().toString());
		d.optionsItem(2);
		assertEquals("关闭抗锯齿", d.optionsMenu().findItem(2).getTitle().toString());
		d.optionsItem(1);
		assertEquals("傲剑：J2ME 回合制角色扮演游戏，在 Android 上运行。", shadowOf(d.dialog()).getMessage().toString());
	}

	@Test
	public void exitDialogFromTheMenuItemAndBack() {
		Driver d = Driver.toMenu();
		d.optionsItem(0);
		assertTrue(d.dialog().isShowing());
		d.answer(false);
		assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
		d.press("DPAD_CENTER");
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		d.press("BACK");
		// Back on the dialog, or a tap outside it, cancels it: the game resumes, and Back asks again
		android.app.AlertDialog cancelled = d.dialog();
		cancelled.cancel();
		d.idle(0);
		assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
		d.press("DPAD_CENTER");
		d.press("BACK");
		assertNotSame(cancelled, d.dialog());
		assertTrue(d.dialog().isShowing());
		assertThrows(HostApplication.Exit.class, () -> d.answer(true));
		assertTrue(d.activity().isFinishing());
	}

	@Test
	public void aKeyAndATapOnThePadReachTheGame() {
		Driver d = Driver.toMenu();
		d.press("DPAD_RIGHT");
		assertEquals(1, SceneCanvas.self.menu.menuIndex);
		// The pad's right arrow covers 53..76 x 248..271 of the 240x320 screen.
		View w = d.activity().getWindow().getDecorView();
		d.tap(65 * w.getWidth() / 240f, 260 * w.getHeight() / 320f);
		assertEquals(2, SceneCanvas.self.menu.menuIndex);
	}

	/** Config.crack names a class a PC emulator holds; here one on the test classpath stands for it. */
	private static void copyCheckFails(int entry) {
		Driver d = Driver.toMenu();
		Config.crack = new String[] { "no.such.Emulator", "host.Driver" };
		for (int i = 0; i < entry; i++) {
			d.press("DPAD_RIGHT");
		}
		d.press("DPAD_CENTER");
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		assertThrows(HostApplication.Exit.class, () -> d.press("DPAD_LEFT"));
	}

	@Test
	public void copyCheckFailsOnNewGame() {
		copyCheckFails(0);
	}

	@Test
	public void copyCheckFailsOnContinue() {
		copyCheckFails(1);
	}

	/** A canvas that records where the pointer lands on the virtual screen. */
	static class Touchpad extends Canvas {
		final List<String> points = new ArrayList<String>();

		protected void paint(Graphics g) {
		}

		protected void pointerPressed(int x, int y) {
			points.add(x + "," + y);
		}
	}

	@Test
	public void aTapLandsOnTheScaledVirtualScreenPoint() {
		Driver d = new Driver();
		View w = d.activity().getWindow().getDecorView();
		assertEquals("320x470", w.getWidth() + "x" + w.getHeight());
		Touchpad pad = new Touchpad();
		Display.getCurrentDisplayAccess().setCurrent(pad);
		// 240x320 stretched to 320x470: x scales by 4/3, y by 470/320.
		d.tap(0, 0);
		d.tap(319, 469);
		d.tap(81, 118);
		d.tap(161, 236);
		assertEquals(List.of("0,0", "239,319", "60,80", "120,160"), pad.points);
	}
}
