import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * On-screen keypad for phones without keys, and the final blit of the 240x320 game screen. Pad
 * keys are outlines only, so little of the game is hidden: soft keys in the bottom corners, a
 * D-pad with OK above the left soft key, and *, 7, 9, # along the bottom edge.
 */
public class VKey {
	public static final byte maxVolume = 100;

	/**
	 * The last game action pressed, kept by SceneCanvas.
	 */
	public static int lastKeyAction;

	/**
	 * {x, y, w, h} of each pad key on the 240x320 screen, in the order of ACTIONS.
	 */
	private static final short[][] KEYS = {
			{ 0, 300, 40, 20 }, // left soft
			{ 200, 300, 40, 20 }, // right soft
			{ 29, 224, 24, 24 }, // up
			{ 5, 248, 24, 24 }, // left
			{ 29, 248, 24, 24 }, // OK
			{ 53, 248, 24, 24 }, // right
			{ 29, 272, 24, 24 }, // down
			{ 50, 302, 34, 18 }, // *
			{ 86, 302, 34, 18 }, // 7
			{ 122, 302, 34, 18 }, // 9
			{ 158, 302, 34, 18 }, // #
	};

	/**
	 * Game actions of KEYS; the soft keys are read from Key when pressed, as config may change
	 * them.
	 */
	private static final int[] ACTIONS = { 0, 0, 1, 2, 8, 5, 6, 42, 55, 57, 35 };

	private static final String[] LABELS = { null, null, null, null, "OK", null, null, "*", "7", "9", "#" };

	/**
	 * The pad key under the finger, or -1.
	 */
	private static int touchedKey = -1;

	/**
	 * The action the current touch pressed (pad key or message button), 0 when none.
	 */
	private static int heldAction;

	/**
	 * Whether the current touch went to the game.
	 */
	private static boolean touchToGame;

	public static void drawVKpad(Graphics real, Image gameScreen) {
		real.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
		real.drawImage(gameScreen, 0, 0, Graphics.LEFT | Graphics.TOP);
		real.setFont(Tools.myFont);
		for (int i = 0; i < KEYS.length; i++) {
			short[] k = KEYS[i];
			// A dark copy one pixel off keeps the light outline visible on any background.
			for (int shade = 1; shade >= 0; shade--) {
				int x = k[0] + shade;
				int y = k[1] + shade;
				real.setColor(shade == 1 ? 0x202020 : (i == touchedKey ? 0xFFE25C : 0xE0E0E0));
				real.drawRoundRect(x, y, k[2] - 2, k[3] - 2, 6, 6);
				int cx = x + k[2] / 2 - 1;
				int cy = y + k[3] / 2 - 1;
				switch (ACTIONS[i]) {
				case 1:
					real.drawLine(cx - 4, cy + 2, cx, cy - 2);
					real.drawLine(cx, cy - 2, cx + 4, cy + 2);
					break;
				case 6:
					real.drawLine(cx - 4, cy - 2, cx, cy + 2);
					real.drawLine(cx, cy + 2, cx + 4, cy - 2);
					break;
				case 2:
					real.drawLine(cx + 2, cy - 4, cx - 2, cy);
					real.drawLine(cx - 2, cy, cx + 2, cy + 4);
					break;
				case 5:
					real.drawLine(cx - 2, cy - 4, cx + 2, cy);
					real.drawLine(cx + 2, cy, cx - 2, cy + 4);
					break;
				default:
					if (LABELS[i] != null) {
						real.drawString(LABELS[i], cx, y + (k[3] - Tools.myFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
		}
	}

	/**
	 * A pad key becomes its game action; a button of an open message becomes OK or return;
	 * anything else goes to the game while it is playing.
	 */
	public static void pointerPressed(int x, int y) {
		SceneCanvas canvas = SceneCanvas.self;
		synchronized (canvas) {
			releaseHeld();
			touchToGame = false;
			int key = keyAt(x, y);
			if (key >= 0) {
				touchedKey = key;
				press(action(key));
			} else if (canvas.showMeg && canvas.meg != null) {
				byte cmd = canvas.meg.checkTouchedCmd(x, y);
				if (cmd == Message.CMD_OK) {
					press(8);
				} else if (cmd == Message.CMD_RETURN) {
					press(Key.RIGHT_SOFT);
				}
			} else if (gameTakesTouch()) {
				touchToGame = true;
				canvas.game.pointerPressed(x, y);
			}
		}
	}

	/**
	 * Sliding from one pad key to another releases the first and presses the second, so the
	 * D-pad can be used without lifting the finger.
	 */
	public static void pointerDragged(int x, int y) {
		SceneCanvas canvas = SceneCanvas.self;
		synchronized (canvas) {
			if (touchToGame) {
				if (gameTakesTouch()) {
					canvas.game.pointerDragged(x, y);
				}
			} else if (touchedKey >= 0) {
				int key = keyAt(x, y);
				if (key != touchedKey) {
					releaseHeld();
					if (key >= 0) {
						touchedKey = key;
						press(action(key));
					}
				}
			}
		}
	}

	public static void pointerReleased(int x, int y) {
		SceneCanvas canvas = SceneCanvas.self;
		synchronized (canvas) {
			releaseHeld();
			if (touchToGame) {
				touchToGame = false;
				if (gameTakesTouch()) {
					canvas.game.pointerReleased(x, y);
				}
			}
		}
	}

	private static int keyAt(int x, int y) {
		for (int i = 0; i < KEYS.length; i++) {
			short[] k = KEYS[i];
			if (x >= k[0] && x < k[0] + k[2] && y >= k[1] && y < k[1] + k[3]) {
				return i;
			}
		}
		return -1;
	}

	private static int action(int key) {
		if (key == 0) {
			return Key.LEFT_SOFT;
		} else if (key == 1) {
			return Key.RIGHT_SOFT;
		}
		return ACTIONS[key];
	}

	private static void press(int action) {
		heldAction = action;
		SceneCanvas.self.keyPressedEx(action);
	}

	private static void releaseHeld() {
		if (heldAction != 0) {
			SceneCanvas.self.keyReleasedEx(heldAction);
			heldAction = 0;
		}
		touchedKey = -1;
	}

	/**
	 * Only a scene in play takes touches; the battle handler needs its battle.
	 */
	private static boolean gameTakesTouch() {
		Game game = SceneCanvas.self.game;
		return SceneCanvas.state == SceneCanvas.STATE_PLAY && game != null && game.state == Game.STATE_GAMEING
				&& (game.gameState != Game.GAME_BATTLE || game.battle != null);
	}
}
