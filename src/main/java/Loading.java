import javax.microedition.lcdui.Graphics;

/**
 * Loading screen. start() runs the loading() of the screen that created it (Menu, Game or
 * Battle) on its own thread, while the game thread draws the progress with drawLoading.
 */
public class Loading implements Runnable {
	/**
	 * Set once this screen can be drawn; the owners draw it only then.
	 */
	volatile boolean isLoadOver;

	/**
	 * 0..100, written by the owner's loading().
	 */
	volatile int loadingPercent;

	/**
	 * The Menu, Game or Battle whose loading() runs.
	 */
	private Object owner;

	private String[] tipLines;

	/**
	 * The owner is the screen whose loading field holds this object: each start() of Menu, Game
	 * and Battle assigns it just before calling this.
	 */
	public void start() {
		SceneCanvas canvas = SceneCanvas.self;
		Game game = canvas.game;
		if (game != null && game.battle != null && game.battle.loading == this) {
			owner = game.battle;
		} else if (game != null && game.loading == this) {
			owner = game;
		} else if (canvas.menu != null && canvas.menu.loading == this) {
			owner = canvas.menu;
		}
		if (GameData.tips != null && GameData.tips.length > 0) {
			String tip = GameData.tips[SceneCanvas.ran.nextInt(GameData.tips.length)];
			if (tip != null) {
				tipLines = Tools.splitStr(tip, "#", canvas.width - 20);
			}
		}
		new Thread(this).start();
	}

	public void run() {
		isLoadOver = true;
		try {
			if (owner instanceof Battle) {
				((Battle) owner).loading();
			} else if (owner instanceof Game) {
				((Game) owner).loading();
			} else if (owner instanceof Menu) {
				((Menu) owner).loading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bar across the middle of the screen with the percentage above it and a tip below.
	 */
	public void drawLoading(Graphics g) {
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		int percent = Math.max(0, Math.min(100, loadingPercent));
		g.setClip(0, 0, w, h);
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);

		int barX = 30;
		int barY = h / 2;
		int barW = w - barX * 2;
		int barH = 6;
		g.setColor(0x7F6A3A);
		g.drawRect(barX - 2, barY - 2, barW + 3, barH + 3);
		g.setColor(0xFFE25C);
		g.fillRect(barX, barY, barW * percent / 100, barH);
		g.setColor(0xFFFFFF);
		g.drawString("加载中 " + percent + "%", w / 2, barY - 6, Graphics.HCENTER | Graphics.BOTTOM);

		if (tipLines != null) {
			g.setColor(0xC0C0C0);
			for (int i = 0; i < tipLines.length; i++) {
				g.drawString(tipLines[i], w / 2, barY + barH + 14 + i * Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
