package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.briviro.core.BriviroActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A user at the phone: starts the app as Android does, presses Android keys and taps the window
 * through the activity's dispatch path, and waits (main looper idled) while the MIDlet runs in
 * real time. Shared by the tests and the start command (Phone).
 */
public class Driver {
	public final ActivityController<BriviroActivity> phone;

	/** The MediaPlayer the app created last (its music), or null. */
	public static MediaPlayer player;

	public Driver() {
		player = null;
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		phone = Robolectric.buildActivity(BriviroActivity.class).setup();
	}

	/** Starts the app and answers logo -> sound prompt (OK, music on) until the menu takes keys. */
	public static Driver toMenu() {
		Driver d = new Driver();
		d.waitUntil("the sound prompt", () -> game("SceneCanvas", "state").equals((byte) 1));
		d.press("DPAD_CENTER");
		d.waitUntil("the main menu", () -> {
			Object menu = game(game("SceneCanvas", "self"), "menu");
			return menu != null && game(menu, "state").equals((byte) 3);
		});
		return d;
	}

	public BriviroActivity activity() {
		return phone.get();
	}

	/** Presses and releases a key named as KeyEvent.KEYCODE_* without the prefix (DPAD_CENTER, 5, STAR, BACK). */
	public void press(String key) {
		down(key);
		up(key);
	}

	public void down(String key) {
		key(KeyEvent.ACTION_DOWN, key);
	}

	public void up(String key) {
		key(KeyEvent.ACTION_UP, key);
	}

	private void key(int action, String name) {
		int code;
		try {
			code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no key " + name);
		}
		long t = SystemClock.uptimeMillis();
		activity().dispatchKeyEvent(new KeyEvent(t, t, action, code, 0));
		idle(0);
	}

	/** Touches the window at x,y and lifts. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity().dispatchTouchEvent(e);
		e.recycle();
		idle(0);
	}

	/** Lets ms pass in real time (at least one pass), running what the main looper has queued. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (ms > 0) {
				sleep();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits up to 10 s for the condition; fails the test naming what did not happen. */
	public void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep();
		}
	}

	/** Sends the app to the background (onPause, onStop). */
	public void pause() {
		phone.pause().stop();
		idle(0);
	}

	/** Brings it back (onRestart, onStart, onResume). */
	public void resume() {
		phone.restart().start().resume();
		idle(0);
	}

	/** The options menu as the MENU key shows it now. */
	public RoboMenu optionsMenu() {
		RoboMenu menu = new RoboMenu(activity());
		activity().onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Selects the options menu item with that id. */
	public void optionsItem(int id) {
		shadowOf(activity()).clickMenuItem(id);
		idle(0);
	}

	/** The dialog shown last, or null. */
	public AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses OK (positive) or Cancel (negative) on the dialog shown last. */
	public void answer(boolean ok) {
		dialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
	}

	/** A field of the game (default package, which host cannot import): a class name for static fields, or an object. */
	static Object game(Object owner, String field) {
		try {
			Class<?> c = owner instanceof String ? Class.forName((String) owner) : owner.getClass();
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(owner instanceof String ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
