import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: reads the configuration once, owns the SceneCanvas and the background music, and
 * switches between the logo, sound prompt, menu and game screens.
 */
public class Main extends MIDlet {
	public static Main self;

	/**
	 * The music player; null while no music is loaded. Game compares musicURL with the scene music
	 * and starts the music again when this is null.
	 */
	public static Music musicMaster;

	/**
	 * The last music asked for, replayed by the continue screen after a pause.
	 */
	public static String musicpath;

	public static int musicloop;

	/**
	 * Set by SceneCanvas.hideNotify and cleared by its showNotify.
	 */
	public static boolean pauseAppHideNotify;

	boolean isnewGame;

	boolean iscontinueGame;

	/**
	 * Save slot read by Game.loadRes when iscontinueGame is set.
	 */
	byte loadIndex;

	SceneCanvas sceneCanvas;

	public Main() {
		self = this;
	}

	/**
	 * The first call reads the configuration and starts on the logos; a later call (resume) only
	 * makes the canvas current and running again.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (sceneCanvas == null) {
			Config.readPhoneConfig();
			SmsConfig.readConfig();
			SmsConfig.readSubChannels();
			GameData.readGlobalData();
			sceneCanvas = new SceneCanvas();
			Logo logo = new Logo();
			// Without any logo the sound prompt comes at once.
			if (logo.LOGOS == null) {
				showSoundSet();
			} else {
				sceneCanvas.logo = logo;
				SceneCanvas.state = SceneCanvas.STATE_LOGO;
			}
		}
		// On a resume the canvas is already current; setCurrent then only shows it again.
		Display.getDisplay(this).setCurrent(sceneCanvas);
		sceneCanvas.start();
	}

	/**
	 * The canvas stops painting in its hideNotify; the player is released here.
	 */
	protected void pauseApp() {
		stopMusic();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stopMusic();
		stopThread();
		notifyDestroyed();
	}

	/**
	 * loop is -1 for endless or 1 for once. The path is remembered even when nothing plays, so a
	 * later volume change or resume can start it.
	 */
	public synchronized void playMusic(String path, int loop, int volume) {
		musicpath = path;
		musicloop = loop;
		if (path == null || volume <= 0) {
			return;
		}
		if (musicMaster == null) {
			musicMaster = new Music();
		}
		musicMaster.setSound(path);
		musicMaster.setLoopCount(loop);
		musicMaster.setVolume(volume);
		musicMaster.playSound();
	}

	public synchronized void stopMusic() {
		if (musicMaster != null) {
			musicMaster.stopSound();
			musicMaster.close();
			musicMaster = null;
		}
	}

	/**
	 * Applies Config.musicVolumn: 0 stops the music, otherwise the playing music changes volume or
	 * the remembered music starts.
	 */
	public synchronized void updateMusicVolume() {
		if (Config.musicVolumn <= 0) {
			stopMusic();
		} else if (musicMaster != null) {
			musicMaster.setVolume(Config.musicVolumn);
		} else {
			playMusic(musicpath, musicloop, Config.musicVolumn);
		}
	}

	public void showSoundSet() {
		sceneCanvas.logo = null;
		SceneCanvas.state = SceneCanvas.STATE_SOUND;
	}

	/**
	 * Drops the logos and any game and opens the main menu, which loads on its own thread.
	 */
	public void showCover() {
		sceneCanvas.logo = null;
		sceneCanvas.game = null;
		Menu menu = new Menu();
		sceneCanvas.menu = menu;
		SceneCanvas.state = SceneCanvas.STATE_MENU;
		menu.start();
	}

	/**
	 * isnewGame is set by the caller; Game.loadRes clears it once the new game data is read.
	 */
	public void newGame() {
		iscontinueGame = false;
		startGame();
	}

	/**
	 * The caller sets iscontinueGame and loadIndex; Game.loadRes loads that slot.
	 */
	public void continueGame() {
		isnewGame = false;
		startGame();
	}

	private void startGame() {
		Game game = new Game();
		sceneCanvas.game = game;
		sceneCanvas.menu = null;
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
		game.start();
	}

	/**
	 * Ends the canvas loop after its current frame; the canvas is missing only if the first
	 * startApp failed.
	 */
	public void stopThread() {
		if (sceneCanvas != null) {
			sceneCanvas.stop();
		}
	}
}
