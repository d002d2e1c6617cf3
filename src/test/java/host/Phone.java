package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;

import java.io.File;
import java.io.FileOutputStream;

import org.briviro.core.VirtualDeviceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: runs the app in Robolectric as a phone would and follows a key script,
 * writing a screenshot of the phone's screen after each step. Run it as the README shows:
 * -Dkeys="step step ..." and -Dshots=folder. Steps: an Android key name (DPAD_DOWN, DPAD_CENTER,
 * SOFT_LEFT, SOFT_RIGHT, BACK, 9 ... as KeyEvent.KEYCODE_*) is pressed and released;
 * down:NAME / up:NAME hold and release a key; tap:x,y taps the window; wait:ms waits;
 * MENU opens the options menu, menu:N selects its item with id N; dialog:ok / dialog:cancel press a
 * button of the dialog shown; pause / resume send the activity to the background and back.
 * A script may end with the app's exit: the steps after it are not run and the run ends normally.
 */
@RunWith(J2meRunner.class)
public class Phone {
	private Driver phone;
	private int shot;
	private File shots;
	private String current;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		shots = new File(System.getProperty("shots", "target/phone"));
		shots.mkdirs();
		phone = new Driver();
		try {
			step("wait:0", 0);
			for (String s : System.getProperty("keys", "").trim().split("\\s+")) {
				if (s.length() > 0) {
					step(s, 400);
				}
			}
		} catch (HostApplication.Exit e) {
			System.out.println("app exited at step " + (shot - 1) + " " + current);
		}
	}

	private void step(String s, int settle) throws Exception {
		current = s;
		try {
			act(s, settle);
		} finally {
			screenshot(s);
		}
	}

	private void act(String s, int settle) throws Exception {
		String[] p = s.split(":", 2);
		if (p[0].equals("wait")) {
			settle = Integer.parseInt(p[1]);
		} else if (p[0].equals("down")) {
			phone.down(p[1]);
		} else if (p[0].equals("up")) {
			phone.up(p[1]);
		} else if (p[0].equals("tap")) {
			String[] xy = p[1].split(",");
			phone.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (s.equals("MENU")) {
			Menu menu = phone.optionsMenu();
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("menu:" + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
			}
		} else if (p[0].equals("menu")) {
			phone.optionsItem(Integer.parseInt(p[1]));
		} else if (p[0].equals("dialog")) {
			phone.answer(p[1].equals("ok"));
		} else if (s.equals("pause")) {
			phone.pause();
		} else if (s.equals("resume")) {
			phone.resume();
		} else {
			phone.press(s);
		}
		phone.idle(settle);
	}

	private void screenshot(String step) throws Exception {
		android.view.View root = phone.activity().getWindow().getDecorView();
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
