import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.briviro.core.BriviroActivity;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(J2meRunner.class)
public class StartTest {
	@Test
	public void reachesMenu() throws Exception {
		ActivityController<BriviroActivity> c = Robolectric.buildActivity(BriviroActivity.class).setup();
		long end = System.currentTimeMillis() + 8000;
		while (SceneCanvas.state != SceneCanvas.STATE_SOUND && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(SceneCanvas.STATE_SOUND, SceneCanvas.state);
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		Thread.sleep(2000);
		System.out.println("menu state " + SceneCanvas.self.menu.state);
	}
}
