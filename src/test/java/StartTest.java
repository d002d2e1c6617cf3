import static org.junit.Assert.*;

import host.Driver;
import host.J2meRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meRunner.class)
public class StartTest {
	@Test
	public void reachesMenu() throws Exception {
		Driver.toMenu();
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
	}
}
