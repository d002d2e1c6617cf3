import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;

import host.Driver;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** A new game played up to the village (scene 2) for the shop and purchase tests, and the radio's answer to an SMS. */
class Play {
	final Driver d;

	/**
	 * A fresh install (the sandbox keeps the last test's statics: no pay data, no SMS sent), then
	 * 新游戏, the story, the chapter skipped with the right soft key, on foot in scene 2.
	 */
	Play() {
		GameData.clearAllData();
		SmsPan.payedTotal = 0;
		SmsPan.dbExp = new short[] { 0, 0, 1 };
		SmsPan.buyMoneyTimes = 0;
		SmsPan.feePointSendingTime = null;
		SmsPan.isSave = false;
		SmsPan.addSellPrice = false;
		Gift.totalMoneyArr = null;
		radio().clearLastSentTextMessageParams();
		d = toChapter();
		// The chapter takes the key once its text is laid out.
		d.waitUntil("the chapter skipped", () -> {
			d.press("SOFT_RIGHT");
			return game().state != Game.STATE_CHAPTER;
		});
		onFoot();
	}

	/** 初涉江湖 and the story (held DOWN speeds it, OK at its end), up to the chapter screen. */
	static Driver toChapter() {
		Driver d = Driver.toMenu();
		d.press("DPAD_CENTER");
		d.down("DPAD_DOWN");
		d.waitUntil("the end of the story", () -> SceneCanvas.self.menu.state == Menu.STATE_STORYEND);
		d.up("DPAD_DOWN");
		d.press("DPAD_CENTER");
		d.waitUntil("the chapter screen", () -> game().state == Game.STATE_CHAPTER && game().chapter != null
				&& !game().fadeeffect.inFading());
		return d;
	}

	static Game game() {
		return SceneCanvas.self.game;
	}

	static Sprite leader() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	void onFoot() {
		d.waitUntil("walking", () -> game().state == Game.STATE_GAMEING && game().gameState == Game.GAME_WALK
				&& !game().fadeeffect.inFading() && !game().eventManager.inEventAutoPlay && !game().inChating);
	}

	/** Holds the key until the leader has not moved for 400 ms. */
	void walk(String key) {
		walk(key, -1);
	}

	/** Holds the key until the leader's y (up, down) or x (left, right) reaches to, or it stops (to -1). */
	void walk(String key, int to) {
		d.down(key);
		final int[] at = { -1 };
		final long[] since = { 0 };
		d.waitUntil("the leader to stop", () -> {
			int now = leader().xPosition * 1000 + leader().yPosition;
			int pos = key.endsWith("UP") || key.endsWith("DOWN") ? leader().yPosition : leader().xPosition;
			if (to >= 0 && (key.endsWith("UP") || key.endsWith("LEFT") ? pos <= to : pos >= to)) {
				return true;
			}
			if (now != at[0]) {
				at[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 400;
		});
		d.up(key);
	}

	/** OK until done (talk pages, notes), at most 40 times. */
	void okUntil(String what, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			d.press("DPAD_CENTER");
			d.idle(200);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** The right soft key on the map, then the 超级体验 entry at index (超值服务, 随身商店, 礼包奖励). */
	void superMenu(int index) {
		d.press("SOFT_RIGHT");
		assertEquals(Game.GAME_CHOOSE, game().gameState);
		for (int i = 0; i < index; i++) {
			d.press("DPAD_DOWN");
		}
		d.press("DPAD_CENTER");
	}

	/** The message box's text, or null when none is shown. */
	static String message() {
		Message m = SceneCanvas.self.meg;
		return SceneCanvas.self.showMeg && m != null && m.colortext != null ? String.join("", m.colortext.newStr) : null;
	}

	static String text(ColorfulText t) {
		return String.join("", t.textSplitArr);
	}

	static ShadowSmsManager radio() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SmsManager.class));
	}

	/** Waits for the purchase's SMS to reach the radio and answers it as sent (the test alone can). */
	void smsSent() throws Exception {
		d.waitUntil("the SMS", () -> radio().getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sms = radio().getLastSentTextMessageParams();
		assertEquals("10665578", sms.getDestinationAddress());
		assertEquals("AJ8801", sms.getText());
		radio().clearLastSentTextMessageParams();
		Context context = RuntimeEnvironment.getApplication();
		sms.getSentIntent().send(context, Activity.RESULT_OK, null);
	}
}
