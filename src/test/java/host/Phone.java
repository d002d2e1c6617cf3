package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.briviro.core.BriviroActivity;
import org.briviro.core.VirtualDeviceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: runs the app in Robolectric as a phone would and follows a key script,
 * writing a screenshot of the phone's screen after each step. Run it as the README shows:
 * -Dkeys="step step ..." and -Dshots=folder. Steps: an Android key name (DPAD_DOWN, DPAD_CENTER,
 * SOFT_LEFT, SOFT_RIGHT, BACK, NUM_9 ... as KeyEvent.KEYCODE_*) is pressed and released;
 * down:NAME / up:NAME hold and release a key; tap:x,y taps the window; wait:ms waits;
 * MENU opens the options menu, menu:N selects its item with id N; dialog:ok / dialog:cancel press a
 * button of the dialog shown; pause / resume send the activity to the background and back.
 */
@RunWith(J2meRunner.class)
public class Phone {
	private ActivityController<BriviroActivity> phone;
	private int shot;
	private File shots;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		shots = new File(System.getProperty("shots", "target/phone"));
		shots.mkdirs();
		phone = Robolectric.buildActivity(BriviroActivity.class).setup();
		step("wait:0", 0);
		for (String s : System.getProperty("keys", "").trim().split("\\s+")) {
			if (s.length() > 0) {
				step(s, 400);
			}
		}
	}

	private void step(String s, int settle) throws Exception {
		BriviroActivity a = phone.get();
		String[] p = s.split(":", 2);
		if (p[0].equals("wait")) {
			settle = Integer.parseInt(p[1]);
		} else if (p[0].equals("down") || p[0].equals("up")) {
			key(a, p[0].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, p[1]);
		} else if (p[0].equals("tap")) {
			String[] xy = p[1].split(",");
			touch(a, MotionEvent.ACTION_DOWN, xy);
			touch(a, MotionEvent.ACTION_UP, xy);
		} else if (s.equals("MENU")) {
			RoboMenu menu = new RoboMenu(a);
			a.onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("menu:" + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
			}
		} else if (p[0].equals("menu")) {
			shadowOf(a).clickMenuItem(Integer.parseInt(p[1]));
		} else if (p[0].equals("dialog")) {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getButton(p[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (s.equals("pause")) {
			phone.pause().stop();
		} else if (s.equals("resume")) {
			phone.restart().start().resume();
		} else {
			key(a, KeyEvent.ACTION_DOWN, s);
			key(a, KeyEvent.ACTION_UP, s);
		}
		long end = System.currentTimeMillis() + settle;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		screenshot(a, s);
	}

	private static void key(BriviroActivity a, int action, String name) throws Exception {
		int code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
		a.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0));
	}

	private static void touch(BriviroActivity a, int action, String[] xy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	private void screenshot(BriviroActivity a, String step) throws Exception {
		android.view.View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLACK);
		VirtualDeviceManager.onDraw(c, null);
		File f = new File(shots, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_,-]", "_")));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("step " + step + " -> " + f);
	}
}
