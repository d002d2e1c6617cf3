package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import java.lang.reflect.Field;
import java.security.Permission;

import org.briviro.core.BriviroApplication;
import org.briviro.core.BriviroService;
import org.briviro.core.JavaApplicationManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app under Robolectric, given what a phone provides: a fresh process for each test (J2meRunner
 * gives each test its own sandbox and ends the app in it afterwards, see {@link #freshProcess}), the service
 * binder BriviroApplication binds, media info for MediaPlayer, and a process exit that ends the
 * app (System.exit from the app throws {@link Exit} instead of ending the test JVM).
 */
public class HostApplication extends BriviroApplication {

	/** Thrown where the app calls System.exit. */
	public static class Exit extends SecurityException {
		public Exit() {
			super("app exit");
		}
	}

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("org.briviro.")) {
						throw new Exit();
					}
				}
			}
		});
	}

	@Override
	public void onCreate() {
		freshProcess();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		BriviroService service = Robolectric.setupService(BriviroService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BriviroService.class),
				service.onBind(null));
		super.onCreate();
	}

	/**
	 * The running app's process ends: its game thread and music stop and the JAM and Display forget
	 * its MIDlet, so the next activity launches a new one. The game classes' statics stay; a test
	 * that restarts the app within itself resets what a new process would not have.
	 */
	public static void freshProcess() {
		try {
			Object canvas = Class.forName("SceneCanvas").getField("self").get(null);
			if (canvas != null) {
				canvas.getClass().getMethod("stop").invoke(canvas);
			}
			// The process's music dies with it; a new process starts with no music and no pause.
			Class<?> main = Class.forName("Main");
			Object midlet = main.getField("self").get(null);
			if (midlet != null) {
				main.getMethod("stopMusic").invoke(midlet);
			}
			set(main, null, "musicpath", null);
			set(main, null, "pauseAppHideNotify", false);
			set(JavaApplicationManager.class, JavaApplicationManager.getInstance(), "currentMIDlet", null);
			set(JavaApplicationManager.class, JavaApplicationManager.getInstance(), "paused", false);
			set(Class.forName("javax.microedition.lcdui.Display"), null, "display", null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> c, Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
