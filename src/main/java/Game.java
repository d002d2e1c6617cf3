/*
 * Game runs the walking part of the game and switches between the sub-screens layered over it.
 * Loading goes start, then loading, then loadRes, then getSceneData and loadScene. Those steps
 * read the map, buildings, roles, enemies, boxes and event script for GameData.sceneNum into
 * spriteLayer and map. Each frame, run() moves the camera, NPCs, events and the lead role, and
 * then paint() draws the layers and overlays. The byte state picks loading, playing, ending or
 * chapter, and gameState picks which sub-screen keyPressed and paint serve. Battles are armed by
 * gotoBattle, started by enterBattle after a transition, and undone by endBattle and returnScene.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {

	/**
	 * Sub-screen codes stored in gameState. paint and keyPressed branch on them, and run() only
	 * updates the world in GAME_WALK.
	 */
	static final byte GAME_WALK = 0;
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_CHOOSE = 5;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;

	/**
	 * Codes stored in state. run() updates the world only in STATE_GAMEING, and paint draws a
	 * different screen for each code.
	 */
	static final byte STATE_NONE = 0;
	static final byte STATE_LOADING = 1;
	static final byte STATE_GAMEING = 2;
	static final byte STATE_ENDING = 3;
	static final byte STATE_CHAPTER = 4;

	boolean isbuyMoney;

	/**
	 * Map file of the previous scene. loadScene compares it with the new one: re-entering the same
	 * map while nextRolePos is below 0 sets notLoadPlayPosition, which keeps the team where it
	 * stands and keeps the old event manager.
	 */
	String lastSceneFilepath;
	boolean notLoadPlayPosition;

	/**
	 * Camera top-left in map pixels. initViewWindow and locateWindow clamp it into 0..(ground size
	 * - screen size), or to 0 when the map is smaller than the screen.
	 */
	short windowX;
	short windowY;
	Map map;
	Sprite sceneEnemySp;

	SpriteLayer spriteLayer;
	MyLayerManager emotionLayer;
	MyLayerManager flyLayerManager;

	Chat chatBoard;
	boolean inChating;

	SystemPan systemPan;

	Loading loading;

	BuyMoney buymoney;

	/**
	 * While blankScreen is set, paint shows blankScreenStr on black until blankScreenTime
	 * milliseconds have passed since blankScreenStartTime. It then clears all four fields and
	 * advances the event script.
	 */
	long blankScreenStartTime;
	boolean blankScreen = false;
	String blankScreenStr;
	long blankScreenTime = 1500;

	byte state;
	byte gameState;
	EventManager eventManager;
	FadeEffect fadeeffect;

	Gift gift;

	Shop shop;

	UpEquip upequip;

	SmsPan smsPan;

	/**
	 * Pixels the ending text rises per scroll step. A key press during the ending raises it to 2.
	 */
	byte storySpeed = 1;
	Image endingBack;
	String endingContent;
	String[] endingContentArr;
	byte endingNum;
	boolean storyEnd;
	int endingStrX;
	int endingStrY;
	byte endingType;

	Chapter chapter;

	/**
	 * Boss flash: run() counts bossFlashCounter down every second step, toggling flashBoss
	 * visibility until it reaches zero. It then removes the sprite and advances the script.
	 */
	Sprite flashBoss;
	byte bossFlashCounter;
	boolean showBossFlash;

	/**
	 * Battle transition state. doExecBattle arms enterBattle, battleCounter counts the white
	 * flashes, battleEnemys holds an explicit enemy list (null for a random encounter), and
	 * fullwhite is the current flash frame.
	 */
	Animate battleAni;
	boolean doExecBattle;
	boolean inBattleLoading;
	byte battleCounter;
	byte battleEnemys[];
	boolean fullwhite;

	Battle battle;

	/**
	 * Pointer drag corners used by debugPaint and pointerReleased. They are in map coordinates
	 * except the start corner on the status and battle screens, which stays in screen coordinates.
	 */
	int mouseStartX;
	int mouseStartY;
	int mouseEndX;
	int mouseEndY;

	String MainMenu[];
	Animate chatani;

	Animate mapAni;
	byte mapAniPlayCount;

	/**
	 * Map size in pixels and the offsets that centre a map smaller than the screen. Every drawing
	 * pass translates by the offsets first and back last.
	 */
	short groundWidth;
	short groundHeight;
	byte sceneXOffset;
	byte sceneYOffset;

	/**
	 * paint draws the black sleep screen while sleeping is set, decrementing sleepCounter once per
	 * painted frame.
	 */
	boolean sleeping;
	byte sleepCounter;

	Animate smsav;

	/**
	 * Camera focus set by initFocus. Type 0 centres on customFocusX/Y and type 1 on the sprite
	 * with initFocusRoleId. customFocusComplete false means a scripted pan is waiting for
	 * locateWindow to arrive.
	 */
	boolean customFocus;
	short initFocusData[];
	byte customFocusType;
	short initFocusRoleId;
	MyLayer focusSprite;
	short customFocusX;
	short customFocusY;
	boolean customFocusComplete = true;
	boolean forceReloadScene;
	byte mapYOffset;

	/**
	 * Static flag. teamStand only animates the lead while it is set, and scene loading (with
	 * unloadBeforeBattle) and a battle with result -1 clear it.
	 */
	static boolean inTaroma;

	/**
	 * 1-based index into the lead role's posDir list, used as the spawn point on the next load.
	 * loadScene resets it to -1 once roles are placed.
	 */
	static byte nextRolePos;

	/**
	 * Battle background of the current scene, filled by getSceneData: one image path, plus
	 * optional animated layers with their x,y positions.
	 */
	public String bBgPath;
	public int sceneBgCor;
	public String bBgAvImgPath[];
	public short bBgAvImgPos[][];

	short debugSceneIndex;

	boolean cityShock;

	/**
	 * Spawn points drawn as numbered crosses by debugPaint; the numbers are 1-based to match
	 * nextRolePos.
	 */
	short[][] posDir;

	/**
	 * Labels for scene 1, read once by drawBigMapName and kept. Row i of nameNums lists the glyph
	 * numbers drawn at posInBigMap[i].
	 */
	short posInBigMap[][];
	Image namesImg;
	short nameNums[][];

	boolean noDrawPoint;

	/**
	 * Per-scene recolouring data copied from GameData by getSceneData when Config.useImgColorTable
	 * is set. It is read by changeColor and alphaBlend, indexed by a match index.
	 */
	public String[] sceneChangeColorPicName;
	public byte[] changeType;
	public byte[][] findColor;
	public byte[][] toColor;
	public String[] blendColor;

	// 画点点
	static Image point[];
	/**
	 * Particle state shared by all drawMovePoint calls. The arrays are sized by the first call's
	 * count and reset only by clearMovePoint.
	 */
	public static byte xSpeed[];
	public static byte ySpeed[];
	public static short xPos[];
	public static short yPos[];
	static byte xMaxSpeed = 2;
	static byte yMaxSpeed = 1;

	/**
	 * Blink state for the free-scroll banner: colorIndex flips between 0 and 1 each time
	 * colorTimeCount passes 10.
	 */
	int colorIndex;
	int colorTimeCount;

	public byte shopEquipRank = 1;

	/**
	 * state is set before loading.start() so paint draws the loading screen. loading must exist
	 * because loading() and loadRes write loadingPercent into it.
	 */
	public void start() {
		loading = new Loading();
		state = Game.STATE_LOADING;
		loading.start();
	}

	/**
	 * Clears held keys so nothing pressed before loading moves the lead afterwards.
	 */
	public void loading() {
		SceneCanvas.self.pressedKey = null;
		// The fade effect is created once and reused by every later scene load and by
		// setFadeEffect.
		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}

		GameData.readSceneData();

		// 启动开始战役
		if (Main.self.isnewGame && GameData.defaultChapter > 0) {
			// A new game with a start chapter shows the chapter screen instead of loading a scene.
			// loadStartChapter switches state to STATE_CHAPTER when the chapter file reads.
			// defaultChapter is zeroed so the next loading run goes to loadRes.
			loading.loadingPercent = 20;
			loadStartChapter(GameData.defaultChapter);
			loading.loadingPercent = 60;

			GameData.defaultChapter = 0;

			loading.loadingPercent = 100;
		} else {
			loadRes();
			state = Game.STATE_GAMEING;
			gameState = Game.GAME_WALK;
		}

		// Dropping loading ends the progress display: paint only draws it while loading is
		// non-null.
		loading = null;

	}

	public void loadRes() {
		try {
			// Stops music whose URL does not end with GameData.gameMusic as it stands before
			// getSceneData replaces it. loadScene starts the new track later.
			if (Main.musicMaster != null) {
				if (Main.musicMaster.musicURL != null) {
					if (!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
						// 停止音乐
						Main.self.stopMusic();
					}
				}
			}
			loading.loadingPercent = 8;
			// A new game takes its start scene from defaultScene[0]. The isnewGame and
			// iscontinueGame flags are cleared so a later reload does not repeat this setup.
			if (Main.self.isnewGame) {
				GameData.readNewGameData();

				GameData.sceneNum = (byte) GameData.defaultScene[0];

				// A start auto event overrides the scene with the event's focus[0]. autoEventNo
				// stays set, so initFocus aims the camera from the same event and run() triggers
				// it on the first walking frame.
				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];

					GameData.defaultAutoEvent = 0;
				} else if (GameData.defaultScene.length >= 3) {
					// Entries from index 2 on become the start focus. For example, defaultScene
					// {5, a, 0, 120, 80} gives initFocusData {0, 120, 80}, which initFocus reads
					// as centring on point 120,80.
					for (int i = 2; i < GameData.defaultScene.length; i++) {
						initFocusData = Tools.addToShortArr(initFocusData, GameData.defaultScene[i]);
					}
				}

				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				// A continued game restores sceneNum and party state from save slot loadIndex.
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}

			// Scene data (music, background, colours) must be set before loadScene, which plays
			// GameData.gameMusic.
			getSceneData(GameData.sceneNum);

			loading.loadingPercent = 20;

			loadScene();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadScene() {
		try {
			// Frees the previous scene first; this also stops its NPCs while spriteLayer still
			// exists.
			clearResource();

			customFocus = false;
			// The emotion indicator animation is loaded once and kept across scenes, but only when
			// emotions data exists.
			if (GameData.emotions != null) {
				if (chatani == null) {
					chatani = new Animate();
					chatani.readFile("/av/public/em.av");
					chatani.visible = false;
				}
			}

			windowX = 0;
			windowY = 0;

			short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			// An unknown scene number loads nothing, and loadingPercent never reaches 100.
			if (sceneIndex >= 0) {
				String mapPath = "/map/" + GameData.sceneFilepath[sceneIndex];

				if (map == null) {
					map = new Map();
				} else {
					map.clear();
					if (Config.moreSleep) {
						try {
							System.gc();
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				map.readFile(mapPath, "/map/pictures");

				notLoadPlayPosition = false;
				// Re-entering the same map with no spawn request (nextRolePos below 0) keeps the
				// team in place. The same flag stops the event script from being reread below.
				if (lastSceneFilepath != null) {
					if (lastSceneFilepath.equals(GameData.sceneFilepath[sceneIndex])) {
						if (nextRolePos < 0) {
							notLoadPlayPosition = true;
						}
					}
				}

				lastSceneFilepath = GameData.sceneFilepath[sceneIndex];

				loading.loadingPercent = 40;

				groundWidth = map.getMapWidth();
				groundHeight = map.getMapHeight();

				// Centres a narrow map. For example, a 240-pixel screen and a 200-pixel map give
				// an offset of (240-200)>>1 = 20.
				sceneXOffset = 0;
				if (groundWidth < SceneCanvas.self.width) {
					sceneXOffset = (byte) (SceneCanvas.self.width - groundWidth >> 1);
				}
				sceneYOffset = 0;
				if (groundHeight < SceneCanvas.self.height) {
					sceneYOffset = (byte) (SceneCanvas.self.height - groundHeight >> 1);
				}

				loading.loadingPercent = 60;

				spriteLayer = new SpriteLayer();
				// Buildings load only when the scene names a non-empty building file.
				if ((GameData.sceneBuilding[sceneIndex] != null) && !GameData.sceneBuilding[sceneIndex].equals("")) {
					spriteLayer.getBuildingFromFile("/building_txt/" + GameData.sceneBuilding[sceneIndex] + ".bin",
							"/sprite/");
				}

				flyLayerManager = null;
				flyLayerManager = new MyLayerManager();

				loading.loadingPercent = 70;

				// 加载角色
				Sprite roles[] = loadSceneRoles();
				// Roles and enemies are added before boxes; spriteLayer keeps its own ordering.
				for (int i = 0; (roles != null) && (i < roles.length); i++) {
					spriteLayer.addSprite(roles[i]);
				}
				// 加载宝箱
				Box boxs[] = loadSceneBox();
				for (int i = 0; (boxs != null) && (i < boxs.length); i++) {
					spriteLayer.addSprite(boxs[i]);
				}

				loading.loadingPercent = 90;

				// The script is reread only when the position was reloaded; staying on the same
				// map keeps the running event manager.
				if (!notLoadPlayPosition) {
					// 读脚本
					eventManager = new EventManager();
					eventManager.readFile("/bin/s" + GameData.sceneNum + "e.bin", GameData.phase);
				}

				// NPC walking starts after the roles are in spriteLayer, and initFocus runs before
				// initViewWindow because the view is centred on the focus it sets.
				startAllNpcAutoWalk();

				initFocus();
				// 初始化视窗
				initViewWindow();

				boolean unloadBeforeBattle = Config.unloadBeforeBattle;

				if (GameData.emotions != null) {
					emotionLayer = new MyLayerManager();
				}

				// The spawn request is consumed here, so the next load falls back to defaultPos or
				// keeps position.
				nextRolePos = -1;

				// Music restarts when the player is missing or plays a different track.
				if (((Main.musicMaster != null) && (Main.musicMaster.musicURL != null)
						&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) || (Main.musicMaster == null)) {
					// 播放音乐
					Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
				}

				// Type 0 is fade-in.
				setFadeEffect((byte) 0);

				// Clears pooled resources after the scene has taken what it needs.
				Pool.clearAll();
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				loading.loadingPercent = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads s<sceneNum>r.bin. The "roles:" list names role ids, each with a
	 * "role<id>:"..."role<id>End" block, and "enemyAmount" counts "enemy<n>:" blocks. The result
	 * holds the team (from a spriteType 1 entry), scene NPCs and enemies, or null when the file is
	 * missing, nothing qualifies or parsing throws.
	 */
	private Sprite[] loadSceneRoles() {
		try {
			Sprite returnRoles[] = null;

			byte phase = GameData.phase;

			String sceneRoleFile = Tools.readUTFFile("/bin/s" + GameData.sceneNum + "r.bin");

			if (sceneRoleFile == null) {
				return null;
			}

			short sceneRoleIds[] = Tools.getShortLineArrEx(sceneRoleFile, "roles:", "rolesEnd", null);

			Vector vc = new Vector();
			for (int i = 0; i < sceneRoleIds.length; i++) {
				String roleContent = Tools.getSubString(sceneRoleFile, "role" + sceneRoleIds[i] + ":",
						"role" + sceneRoleIds[i] + "End");
				if (roleContent != null) {

					byte spriteType = Tools.getByteProperty(roleContent, "spriteType");
					String bodyPath = "";
					byte defaultPos = Tools.getByteProperty(roleContent, "defaultPos");
					short id = sceneRoleIds[i];
					short posDir[][] = Tools.getShortLineArrEx2(roleContent, "posDir:", "end", "=");
					byte walk = Tools.getByteProperty(roleContent, "walk");
					byte canPlay = Tools.getByteProperty(roleContent, "play");
					short range[] = Tools.getShortArrProperty(roleContent, "range");
					short rolePhase[] = Tools.getShortArrProperty(roleContent, "phase");

					// spriteType 1 stands for the player's team. The team roles themselves come
					// from GameData.teamRoles, and this entry only supplies spawn points.
					if (spriteType == 1) {

						// When staying on the same map, the team is added as it stands. Under
						// unloadBeforeBattle the animations are reloaded, since clearTeamRolesImg
						// dropped them.
						if (notLoadPlayPosition) {

							// 更新相关人物的动画资源
							for (int j = 0; j < GameData.teamRoles.length; j++) {
								if (Config.unloadBeforeBattle) {
									short roleIndex = GameData.getRoleNumberIndex(GameData.teamRoles[j].id);
									if (roleIndex >= 0) {
										String bodyPath2 = GameData.roleBodys[roleIndex];
										String dirPath = bodyPath2.substring(0, bodyPath2.lastIndexOf('/') + 1);
										GameData.teamRoles[j].ani.readFile(bodyPath2, dirPath + "pictures");
									}
								}
								vc.addElement(GameData.teamRoles[j]);
							}

						} else {
							// Lead placement priority: a saved position just after loading a save
							// (afterLoad is then cleared), then nextRolePos, then defaultPos.
							// posDir rows are {x, y, direction}.
							RoleData rd = GameData.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
							if ((rd != null) && (GameData.afterLoad)) {
								GameData.teamRoles[GameData.firstRoleIndex].setPosition(rd.xPosition, rd.yPosition);
								GameData.teamRoles[GameData.firstRoleIndex].changeDirect(rd.currentDirect);

								GameData.afterLoad = false;
							}
							// 设置位置
							else if (nextRolePos > 0) {
								// nextRolePos is 1-based. For example, 2 selects posDir[1], and a
								// value past the list falls back to defaultPos, which is also
								// 1-based.
								boolean find = false;
								for (int j = 0; j < posDir.length; j++) {
									if ((j + 1) == nextRolePos) {
										GameData.teamRoles[GameData.firstRoleIndex].setPosition(posDir[j][0], posDir[j][1]);
										GameData.teamRoles[GameData.firstRoleIndex].changeDirect(posDir[j][2]);
										find = true;
										break;
									}
								}
								if (!find) {
									GameData.teamRoles[GameData.firstRoleIndex].setPosition(posDir[defaultPos - 1][0], posDir[defaultPos
											- 1][1]);
									GameData.teamRoles[GameData.firstRoleIndex].changeDirect(posDir[defaultPos - 1][2]);
								}
							} else {
								GameData.teamRoles[GameData.firstRoleIndex].setPosition(posDir[defaultPos - 1][0], posDir[defaultPos
										- 1][1]);
								GameData.teamRoles[GameData.firstRoleIndex].changeDirect(posDir[defaultPos - 1][2]);
							}

							// 添加队员
							for (int j = 0; j < GameData.teamRoles.length; j++) {
								vc.addElement(GameData.teamRoles[j]);
							}

							// The lead's animation is always reread here; the body path's
							// directory plus "pictures" is the image folder.
							short firstRoleIndex = GameData.getRoleNumberIndex(GameData.teamRoles[GameData.firstRoleIndex].id);
							if (firstRoleIndex >= 0) {
								String dirPath = GameData.roleBodys[firstRoleIndex].substring(0, GameData.roleBodys[firstRoleIndex].lastIndexOf('/') + 1);
								GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(GameData.roleBodys[firstRoleIndex], dirPath + "pictures");
							}

							// Lead walk speed; locateWindow also uses it as the camera scroll
							// speed.
							GameData.teamRoles[GameData.firstRoleIndex].speed = 4;

							// 更新相关人物的动画资源
							for (int j = 0; j < GameData.teamRoles.length; j++) {
								if (j != GameData.firstRoleIndex) {
									if (Config.unloadBeforeBattle) {
										short roleIndex = GameData.getRoleNumberIndex(GameData.teamRoles[j].id);
										if (roleIndex >= 0) {
											String bodyPath2 = GameData.roleBodys[roleIndex];
											String dirPath = bodyPath2.substring(0, bodyPath2.lastIndexOf('/') + 1);
											GameData.teamRoles[j].ani.readFile(bodyPath2, dirPath + "pictures");
										}
									}
									GameData.teamRoles[j].visible = true;
								}
							}

							// Followers are placed relative to the lead only after the lead's
							// final position is set.
							GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
							GameData.updateTeamPosition();
						}

						// Under unloadBeforeBattle, a fresh load cancels flight and crossing flags
						// and resets the lead to frame 0 in its current direction.
						if (Config.unloadBeforeBattle) {
							inTaroma = false;
							GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
							GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
							GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
						}

						// A forced reload overrides any earlier placement with defaultPos and is
						// then cleared.
						if (forceReloadScene) {
							GameData.teamRoles[GameData.firstRoleIndex].setPosition(posDir[defaultPos - 1][0], posDir[defaultPos - 1][1]);
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(posDir[defaultPos - 1][2]);
							forceReloadScene = false;

							GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
							GameData.updateTeamPosition();
						}

					}
					// 不在队伍中、未被击杀且阶段匹配的角色
					else if (!Tools.intArrContain(GameData.teamIds, id)
							&& !Tools.intArrContain(GameData.killedBossRoleId, id)) {
						// Other roles load only if they are not in the team, not killed as a boss,
						// and have no phase list or one containing the current phase.
						if ((rolePhase == null)
								|| ((rolePhase != null) && Tools.intArrContain(rolePhase, GameData.phase))) {
							Sprite role = null;
							short roleIndex = GameData.getRoleNumberIndex(id);
							if (roleIndex >= 0) {
								bodyPath = GameData.roleBodys[roleIndex];
								if (bodyPath != null) {
									// .av bodies become animated sprites, and any other path is
									// loaded as a still image from the pool.
									if (bodyPath.toLowerCase().endsWith(".av")) {
										Animate ani = new Animate();
										String dirPath = bodyPath.substring(0, bodyPath.lastIndexOf('/') + 1);
										ani.readFile(bodyPath, dirPath + "pictures", 1);
										role = new Sprite(ani);
									} else {
										role = new Sprite(Pool.getImageFromPool(bodyPath));
									}
								}

								role.id = id;
								role.layerType = MyLayer.LAYERTYPE_ROLE;
								role.spriteType = spriteType;
								role.name = GameData.roleNames[roleIndex];
								// Scene roles start at their first posDir row; a direction is
								// applied only when the row has three values.
								role.setPosition(posDir[0][0], posDir[0][1]);
								if (posDir[0].length == 3) {
									role.changeDirect(posDir[0][2]);
								}
								role.speed = 1;
								role.canCrossBlock = false;
								if (walk == 1) {
									role.canMove = true;
									role.range = range;
								} else {
									role.canMove = false;
								}
								if (canPlay == 1) {
									role.canPlay = true;
								} else {
									role.canPlay = false;
								}
								vc.addElement(role);
							}
						}
					}
				}
			}

			// Enemies are numbered 1..enemyAmount by block order, and every enemy uses the same
			// animation file.
			byte enemyAmount = Tools.getByteProperty(sceneRoleFile, "enemyAmount");
			for (int i = 0; i < enemyAmount; i++) {
				String enemyContent = Tools.getSubString(sceneRoleFile, "enemy" + (i + 1) + ":", "enemy" + (i + 1)
						+ "End");
				if (enemyContent != null) {

					byte spriteType = Tools.getByteProperty(enemyContent, "spriteType");
					short id = (short) (i + 1);

					short posDir[][] = Tools.getShortLineArrEx2(enemyContent, "posDir:", "end", "=");
					byte walk = Tools.getByteProperty(enemyContent, "walk");
					short range[] = Tools.getShortArrProperty(enemyContent, "range");

					Animate ani = new Animate();
					ani.readFile("/gf/guihuo.av", 1);
					Sprite enemy = new Sprite(ani);

					enemy.id = id;
					enemy.layerType = MyLayer.LAYERTYPE_ROLE;
					enemy.spriteType = spriteType;
					enemy.setPosition(posDir[0][0], posDir[0][1]);
					// srcPos keeps the spawn point separately from the current position.
					enemy.srcPos = new short[2];
					enemy.srcPos[0] = posDir[0][0];
					enemy.srcPos[1] = posDir[0][1];
					if (posDir[0].length == 3) {
						enemy.changeDirect(posDir[0][2]);
					}
					enemy.speed = 1;
					enemy.canCrossBlock = false;
					// A wandering enemy without a range gets a 50x50 box centred on its spawn. For
					// example, a spawn at 200,100 gives {175, 75, 50, 50}.
					if (walk == 1) {
						short moveW = 50;
						short moveH = 50;
						enemy.canMove = true;
						if (range != null) {
							enemy.range = range;
						} else {
							enemy.range = new short[] { (short) (posDir[0][0] - moveW / 2),
									(short) (posDir[0][1] - moveH / 2), moveW, moveH };
						}
					} else {
						enemy.canMove = false;
					}

					// The enemy list and count read here are kept on the sprite for the encounter
					// it triggers.
					enemy.enemyNums = Tools.getByteArrProperty(enemyContent, "enemy");
					enemy.enemyCount = Tools.getByteProperty(enemyContent, "enemyCount");

					vc.addElement(enemy);
				}
			}

			if (vc.size() > 0) {
				returnRoles = new Sprite[vc.size()];
				vc.copyInto(returnRoles);
			}

			return returnRoles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the Box sprites placed in the current scene from the static Box tables, whose arrays
	 * are parallel and share the index i. Returns null when there is no table or no box in this
	 * scene.
	 */
	private Box[] loadSceneBox() {
		Box returnBoxs[] = null;

		Box.readBoxData();

		if (Box.boxSceneNo != null) {
			Vector vc = new Vector();
			for (int i = 0; i < Box.boxSceneNo.length; i++) {
				if (Box.boxSceneNo[i] == GameData.sceneNum) {
					short id = Box.boxId[i];
					byte type = Box.boxType[i];
					short position[] = Box.boxPos[i];
					boolean visible;
					if (Box.boxVisible[i] == 1) {
						visible = true;
					} else {
						visible = false;
					}
					byte dir = Box.boxDir[i];
					short money = Box.boxMoney[i];
					short items[][] = Box.boxItems[i];
					short equips[][] = Box.boxEquips[i];
					byte artifacts[] = null;
					if (Box.boxArtifacts != null) {
						artifacts = Box.boxArtifacts[i];
					}

					Box box = null;

					// Visible type 0 boxes use a still image and type 1 boxes an animation.
					// Invisible boxes are built with the two-number constructor instead.
					if (visible) {
						if (type == 0) {
							box = new Box(Pool.getImageFromPool("/gf/generalBox.gf"));
						} else if (type == 1) {
							String imgPath = "";
							imgPath = "/gf/lockBox.av";
							if (imgPath.endsWith("av")) {
								Animate ani = new Animate();
								ani.readFile(imgPath, 1);
								box = new Box(ani);
							} else {
								box = new Box(Pool.getImageFromPool(imgPath));
							}
						}
					} else {
						box = new Box(16, 16);
					}

					box.type = type;
					box.visible = visible;
					box.id = id;
					box.setDirection(dir);

					// Boxes already opened (listed in GameData.openedBox) get state 1 and no
					// contents. Only unopened boxes carry money, items, equipment and artifacts.
					if (Tools.intArrContain(GameData.openedBox, id)) {
						box.setState(1);
					} else {
						box.setState(0);
						box.money = money;
						box.items = items;
						box.equips = equips;
						box.artifacts = artifacts;
					}
					box.setPosition(position[0], position[1]);
					// Layer type 12 is the value getTouchedTreasureBox searches for.
					box.layerType = 12;
					vc.addElement(box);
				}
			}

			if (vc.size() > 0) {
				returnBoxs = new Box[vc.size()];
				vc.copyInto(returnBoxs);
			}

			return returnBoxs;
		}

		return null;
	}

	/**
	 * Reads rock.bin. It takes the "scene<N>" block, then the block for the current phase, falling
	 * back to "phaseAll". It builds one Rock per "rock<i>" entry not yet in GameData.removedRock,
	 * and returns null when no block or no rock is found.
	 */
	private Rock[] loadSceneRock() {
		Rock returnRocks[] = null;

		byte phase = GameData.phase;

		String file = Tools.readUTFFile("/bin/rock.bin");

		String sceneContent = Tools.getSubString(file, "scene" + GameData.sceneNum + ":", "scene" + GameData.sceneNum
				+ "End");
		if (sceneContent == null) {
			returnRocks = null;
		} else {
			String phaseContent = Tools.getSubString(sceneContent, "phase" + phase + ":", "phase" + phase + "End");
			if (phaseContent == null) {
				phaseContent = Tools.getSubString(sceneContent, "phaseAll:", "phaseAllEnd");
			}

			if (phaseContent != null) {
				byte amount = Tools.getByteProperty(phaseContent, "amount");
				Vector vc = new Vector();

				// Each image is fetched at most once per call and shared by every rock of that
				// type.
				Image rockImg = null;
				Image woodImg = null;
				Image rock2Img = null;
				Image rock3Img = null;
				Image rock4Img = null;

				for (int i = 1; i <= amount; i++) {
					String boxContent = Tools.getSubString(phaseContent, "rock" + i + ":", "rock" + i + "End");
					short id = Tools.getShortProperty(boxContent, "id");
					byte type = Tools.getByteProperty(boxContent, "type");
					short position[] = Tools.getShortArrProperty(boxContent, "position");

					if (Tools.intArrContain(GameData.removedRock, id)) {
						continue;
					} else {
						Rock rock = null;

						if (type == 0) {
							if (woodImg == null) {
								woodImg = Pool.getImageFromPool("/gf/wood.gf");
							}
							rock = new Rock(woodImg);
						} else if (type == 1) {
							if (rockImg == null) {
								rockImg = Pool.getImageFromPool("/gf/rock.gf");
							}
							rock = new Rock(rockImg);
						} else if (type == 2) {
							if (rock2Img == null) {
								rock2Img = Pool.getImageFromPool("/gf/rock.gf");
							}
							rock = new Rock(rock2Img);
						} else if (type == 3) {
							if (rock3Img == null) {
								Image img = Pool.getImageFromPool("/gf/door.gf");
								// Type 3 uses only the left half of the door image (width >> 1).
								rock3Img = Image.createImage(img, 0, 0, img.getWidth() >> 1, img.getHeight(), 0);
							}
							rock = new Rock(rock3Img);
						} else if (type == 4) {
							if (rock4Img == null) {
								rock4Img = Pool.getImageFromPool("/role/mjdz.png");
							}
							rock = new Rock(rock4Img);
						}

						rock.type = type;
						rock.id = id;
						rock.setPosition(position[0], position[1]);
						rock.layerType = MyLayer.LAYERTYPE_ROCK;
						vc.addElement(rock);
					}
				}

				if (vc.size() > 0) {
					returnRocks = new Rock[vc.size()];
					vc.copyInto(returnRocks);
				}

				return returnRocks;
			} else {
				returnRocks = null;
			}
		}

		return returnRocks;
	}

	/**
	 * Same scene and phase lookup as loadSceneRock, on switch.bin. Each switch carries the id of
	 * the door it controls and starts open if its id is in GameData.openedSwitch.
	 */
	private Switch[] loadSceneSwitch() {
		Switch returnSwitchs[] = null;

		byte phase = GameData.phase;

		String file = Tools.readUTFFile("/bin/switch.bin");

		String sceneContent = Tools.getSubString(file, "scene" + GameData.sceneNum + ":", "scene" + GameData.sceneNum
				+ "End");
		if (sceneContent == null) {
			returnSwitchs = null;
		} else {
			String phaseContent = Tools.getSubString(sceneContent, "phase" + phase + ":", "phase" + phase + "End");
			if (phaseContent == null) {
				phaseContent = Tools.getSubString(sceneContent, "phaseAll:", "phaseAllEnd");
			}

			if (phaseContent != null) {
				byte amount = Tools.getByteProperty(phaseContent, "amount");
				Vector vc = new Vector();

				Image switchImg = null;

				for (int i = 1; i <= amount; i++) {
					String switchContent = Tools.getSubString(phaseContent, "switch" + i + ":", "switch" + i + "End");
					short id = Tools.getShortProperty(switchContent, "id");
					short position[] = Tools.getShortArrProperty(switchContent, "position");
					short door = Tools.getShortProperty(switchContent, "door");

					if (switchImg == null) {
						switchImg = Pool.getImageFromPool("/gf/switch.gf");
					}
					Switch switchLayer = new Switch(switchImg);
					switchLayer.id = id;
					switchLayer.setPosition(position[0], position[1]);
					switchLayer.door = door;
					switchLayer.layerType = MyLayer.LAYERTYPE_SWITCH;
					if (Tools.intArrContain(GameData.openedSwitch, id)) {
						switchLayer.state = Switch.STATE_OPEN;
					}
					vc.addElement(switchLayer);
				}

				if (vc.size() > 0) {
					returnSwitchs = new Switch[vc.size()];
					vc.copyInto(returnSwitchs);
				}

				return returnSwitchs;
			} else {
				returnSwitchs = null;
			}
		}

		return returnSwitchs;
	}

	/**
	 * Same scene and phase lookup on door.bin. Doors whose id is in GameData.openedDoor start
	 * open.
	 */
	private Door[] loadSceneDoor() {
		Door returnDoors[] = null;

		byte phase = GameData.phase;

		String file = Tools.readUTFFile("/bin/door.bin");

		String sceneContent = Tools.getSubString(file, "scene" + GameData.sceneNum + ":", "scene" + GameData.sceneNum
				+ "End");
		if (sceneContent == null) {
			returnDoors = null;
		} else {
			String phaseContent = Tools.getSubString(sceneContent, "phase" + phase + ":", "phase" + phase + "End");
			if (phaseContent == null) {
				phaseContent = Tools.getSubString(sceneContent, "phaseAll:", "phaseAllEnd");
			}

			if (phaseContent != null) {
				byte amount = Tools.getByteProperty(phaseContent, "amount");
				Vector vc = new Vector();

				Image doorImg = null;

				for (int i = 1; i <= amount; i++) {
					String doorContent = Tools.getSubString(phaseContent, "door" + i + ":", "door" + i + "End");
					short id = Tools.getShortProperty(doorContent, "id");
					short type = Tools.getShortProperty(doorContent, "type");
					short position[] = Tools.getShortArrProperty(doorContent, "position");

					// The door image is fetched only once a type 0 door is seen; doors read before
					// that receive the still-null image.
					if ((doorImg == null) && (type == 0)) {
						doorImg = Pool.getImageFromPool("/gf/door.gf");
					}

					Door door = new Door(doorImg);
					door.id = id;
					door.setPosition(position[0], position[1]);
					door.layerType = MyLayer.LAYERTYPE_DOOR;
					vc.addElement(door);
					if (Tools.intArrContain(GameData.openedDoor, id)) {
						door.state = Door.STATE_OPEN;
					}
				}

				if (vc.size() > 0) {
					returnDoors = new Door[vc.size()];
					vc.copyInto(returnDoors);
				}

				return returnDoors;
			} else {
				returnDoors = null;
			}
		}

		return returnDoors;
	}

	/**
	 * Resets every per-scene field first so a scene without an entry does not inherit the previous
	 * scene's values. It then looks the scene up by GameData.sceneNum.
	 */
	public void getSceneData(int sceneNum) {
		try {

			sceneBgCor = 0;

			bBgPath = null;
			bBgAvImgPath = null;
			bBgAvImgPos = null;

			GameData.gameMusic = null;

			sceneChangeColorPicName = null;
			changeType = null;
			findColor = null;
			toColor = null;
			blendColor = null;

			short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if (sceneIndex >= 0) {
				sceneBgCor = GameData.sceneBgCor[sceneIndex];

				// battleBgNo is 1-based, and 0 means no battle background. Column 1 of the battle
				// map row is a comma list whose first item is the image path.
				if ((GameData.allBattleMap != null) && (GameData.battleBgNo[sceneIndex] > 0)) {
					int battleMapIndex = GameData.battleBgNo[sceneIndex] - 1;

					bBgPath = Tools.splitStr(GameData.allBattleMap[battleMapIndex][1], ",")[0];

					// Column 2 is "-1" for none, or "|"-separated "path,x,y" items. For example,
					// "a.png,10,20|b.png,5,6" gives two paths with positions {10,20} and {5,6}.
					if (!GameData.allBattleMap[battleMapIndex][2].equals("-1")) {

						String bBgAvStr[] = Tools.splitStr(GameData.allBattleMap[battleMapIndex][2], "|");

						if (bBgAvStr != null) {
							bBgAvImgPath = new String[bBgAvStr.length];
							bBgAvImgPos = new short[bBgAvStr.length][];
							for (int k = 0; k < bBgAvStr.length; k++) {
								String[] bBgAvArr = Tools.splitStr(bBgAvStr[k], ",");
								bBgAvImgPath[k] = bBgAvArr[0];
								bBgAvImgPos[k] = new short[] { Tools.str2short(bBgAvArr[1]), Tools.str2short(bBgAvArr[2]) };
							}
						}
					}
				}

				if (GameData.allSceneMusic != null) {
					// musicNo is 1-based into the scene music list.
					GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sceneIndex] - 1];
				}

				if (Config.useImgColorTable) {
					sceneChangeColorPicName = GameData.sceneChangeColorPicName[sceneIndex];
					changeType = GameData.changeType[sceneIndex];
					findColor = GameData.findColor[sceneIndex];
					toColor = GameData.toColor[sceneIndex];
					blendColor = GameData.blendColor[sceneIndex];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: NPC walking is stopped before spriteLayer is dropped. The lead's scripted
	 * walk is cancelled so it does not continue into the next scene.
	 */
	public void clearResource() {
		stopAllNpcAutoWalk();
		if (GameData.teamRoles != null) {
			if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
				GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
			}
		}
		spriteLayer = null;
		flyLayerManager = null;
		battle = null;
		chatBoard = null;
		systemPan = null;
		// Pooled resources are flushed only when no cache option is enabled.
		if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
			Pool.clearAll();
		}
		if (map != null) {
			map.clear();
			map = null;
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops each team role's animation data. loadSceneRoles rereads it under unloadBeforeBattle.
	 */
	public void clearTeamRolesImg() {
		for (int j = 0; j < GameData.teamRoles.length; j++) {
			GameData.teamRoles[j].ani.av = null;
		}
	}

	/**
	 * Restores the walk scene after a battle or menu. With unloadBeforeBattle the whole scene is
	 * reloaded through start(); otherwise only the map images and music are restored.
	 */
	public void returnScene() {
		if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
			Pool.clear(1);
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (Config.unloadBeforeBattle) {
			start();
		} else {
			map.loadImages();

			if (((Main.musicMaster != null) && (Main.musicMaster.musicURL != null)
					&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) || (Main.musicMaster == null)) {
				// 播放音乐
				Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
			}

			// 设置状态为游戏状态
			gameState = Game.GAME_WALK;
		}

		// Fixed 400 ms pause after returning.
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-frame update, then paint. World logic runs only in STATE_GAMEING and GAME_WALK and is
	 * paused during a fade. Most sub-steps run on a fraction of frames through threadStep modulo
	 * checks.
	 */
	public final void run(Graphics g) {
		try {
			if (state == Game.STATE_GAMEING) {
				if (gameState == Game.GAME_WALK) {
					locateWindow();

					if ((fadeeffect == null) || !fadeeffect.inFading()) {

						// Chat, box and event checks run only while no event is executing and no
						// battle is armed. A pending autoEventNo fires once and is cleared.
						if ((eventManager != null) && !eventManager.toExecuteEvent && !doExecBattle) {
							checkNpcChat();
							checkTreasureBox();
							if (GameData.autoEventNo > 0) {
								eventManager.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							// Event areas are tested against teamRoles[0]'s block.
							eventManager.checkAutoEvent(GameData.teamRoles[0].getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[0].getBlock(1));
							eventManager.checkSpecialArea(GameData.teamRoles[0].getBlock(1));
						}

						if (spriteLayer != null) {
							// Sprite animations advance every third step. Role sprites of type 1
							// that canPlay also advance when the step divides by
							// GameData.frameStep.
							if ((SceneCanvas.self.threadStep % 3) == 0) {
								spriteLayer.playAnimate();
								for (int i = 0; (spriteLayer.sprites != null) && (i < spriteLayer.sprites.length); i++) {
									if ((spriteLayer.sprites[i] != null)
											&& (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE)
											&& (((Sprite) spriteLayer.sprites[i]).type == 1)
											&& ((Sprite) spriteLayer.sprites[i]).canPlay) {
										if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
											((Sprite) spriteLayer.sprites[i]).nextFrame(true);
										}
									}
								}
							}
						}

						// 设置走路
						commandWalk();
						// 设置动作
						commandActPlay();

						if (eventManager != null) {
							if (!eventManager.inEventAutoPlay) {
								npcWalk();
							}
						}

						// Queued event scripts advance every fourth step.
						if (eventManager != null) {
							if ((SceneCanvas.self.threadStep % 4) == 0) {
								eventManager.executeEvent();
							}
						}

						// 模拟按键
						input();
					}
				}

				// The battle transition runs every second step in every game state, so it
				// continues after gameState changes.
				if ((SceneCanvas.self.threadStep % 2) == 0) {
					enterBattle();
				}

				// City shake: the map and sprites are drawn 4 pixels lower on every fourth step.
				if (cityShock) {
					if ((SceneCanvas.self.threadStep % 4) == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}

				// Starting at 10 and decrementing every second step, the boss toggles visibility 9
				// times before it is removed. The script then resumes.
				if (showBossFlash) {
					if ((SceneCanvas.self.threadStep % 2) == 0) {
						bossFlashCounter--;
						if (bossFlashCounter > 0) {
							flashBoss.visible = !flashBoss.visible;
						} else {
							flashBoss.visible = false;
							if (spriteLayer != null) {
								spriteLayer.removeSprite(flashBoss);
								spriteLayer.sortSprite();
								spriteLayer.clearDeleted();
							}
							flashBoss = null;
							showBossFlash = false;
							eventManager.nextScript(0);
						}
					}
				}
			}

			paint(g);
			if (emotionLayer != null) {
				emotionLayer.clearDeleted();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws according to state. Walk drawing stacks translations: scene offset first, then -window
	 * for things in map coordinates. Each translate is undone in reverse order before the next
	 * block, so the final Graphics origin is unchanged.
	 */
	private void paint(Graphics g) {
		try {
			if (state == Game.STATE_LOADING) {
				if ((loading != null) && loading.isLoadOver) {
					loading.drawLoading(g);
				}
			} else if (state == Game.STATE_GAMEING) {

				// Whole frames are drawn only when threadStep is a multiple of
				// SceneCanvas.self.time.
				if ((SceneCanvas.self.threadStep % SceneCanvas.self.time) == 0) {

					g.setColor(sceneBgCor);
					g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
					g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());

					// The walk view is also drawn under the status menu in its choose-menu mode,
					// but only when the map stayed loaded (not unloadBeforeBattle).
					if ((gameState == Game.GAME_WALK)
							|| ((gameState == Game.GAME_STATUS) && (systemPan != null)
									&& (systemPan.opState == SystemPan.OP_CHOOSEMENU) && !Config.unloadBeforeBattle)) {

						// The layers take their view window from locateWindow, so only the
						// centring offset is applied here.
						g.translate(sceneXOffset, sceneYOffset);
						if (map != null) {
							map.paintBackLayers(g, 0, mapYOffset);
						}

						if (spriteLayer != null) {
							spriteLayer.paint(g, 0, mapYOffset);
						}

						if (map != null) {
							map.paintFrontLayers(g, 0, mapYOffset);
						}

						// From here the origin is in map coordinates, for the particles and the
						// chat indicator.
						g.translate(-windowX, -windowY);

						// Scene 81 gets floating particles in the area x 85..140, y 6..90,
						// drifting up.
						if ((GameData.sceneNum == 81) && !fadeeffect.inFading() && !noDrawPoint) {
							drawMovePoint(g, 85, 6, 55, 84, 15, 0, 0);
						}

						// The chat indicator is hidden while the chat partner already shows an
						// emotion.
						if ((chatani != null) && (chatBoard != null) && !spriteShowEmotion(chatBoard.id)) {
							chatani.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								chatani.nextFrame(true);
							}
						}

						// Emotions and flying sprites use their own view windows, so the window
						// shift is undone for them.
						g.translate(windowX, windowY);

						if (emotionLayer != null) {
							emotionLayer.paint(g, 0, 0);
						}

						if (flyLayerManager != null) {
							flyLayerManager.paint(g, 0, 0);
						}

						g.translate(-windowX, -windowY);
						if (mapAni != null) {
							mapAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								// A map animation plays mapAniPlayCount times. After its last
								// frame on the final pass it is dropped and the script resumes
								// with nextScript(2).
								if (mapAni.getFrame() < (mapAni.getFrameLength() - 1)) {
									mapAni.nextFrame(false);
								} else {
									if (mapAniPlayCount <= 1) {
										mapAni = null;
										SceneCanvas.self.game.eventManager.nextScript(2);
									} else {
										mapAniPlayCount--;
										mapAni.setFrame(0);
									}
								}
							}

						}

						g.translate(windowX, windowY);

						g.translate(-sceneXOffset, -sceneYOffset);

						debugPaint(g);

						drawBigMapName(g);

						drawComeAndGoNote(g);

						// 显示场景名字
						{
							// The scene name goes at the top left. The right corner shows the chat
							// partner's name or a special-area label; both use the same spot, and
							// the area label is drawn last.
							final int off = 10;
							short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
							if ((sceneIndex >= 0) && (GameData.sceneName[sceneIndex] != null)
									&& !GameData.sceneName[sceneIndex].equals("")) {
								Tools.drawFontWithShadow(g, GameData.sceneName[sceneIndex], off, off, 0xffeb8b,
										0xdb5a0c, 20);
							}
							if (inChatArea && (chatSprite != null)) {
								short index = GameData.getRoleNumberIndex(chatSprite.id);
								if (index >= 0) {
									Tools.drawFontWithShadow(g, GameData.roleNames[index],
											SceneCanvas.self.width - off, off, 0x245e83, 0xe5f6ff, 24);
								}
							}

							// Special area codes 2, 3 and 4 each have a fixed label.
							if (eventManager.specialAreaByte == 2) {
								Tools.drawFontWithShadow(g, "钓鱼区", SceneCanvas.self.width - off, off, 0x245e83,
										0xe5f6ff, 24);
							} else if (eventManager.specialAreaByte == 3) {
								Tools.drawFontWithShadow(g, "挖矿区", SceneCanvas.self.width - off, off, 0x245e83,
										0xe5f6ff, 24);
							} else if (eventManager.specialAreaByte == 4) {
								Tools.drawFontWithShadow(g, "桂花区", SceneCanvas.self.width - off, off, 0x245e83,
										0xe5f6ff, 24);
							}
						}

						// The OK hint and SMS animation show only when no message, chat, fade,
						// event autoplay or status menu is active.
						if (!SceneCanvas.self.showMeg && !inChating && (fadeeffect == null || !fadeeffect.inFading())
								&& !eventManager.inEventAutoPlay && (gameState != Game.GAME_STATUS)) {
							MyTools.drawOkReturn(g, MyTools.OK, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width
									- 3, SceneCanvas.self.height - 3);

							drawSmsAni(g);
						}
					} else if (gameState == Game.GAME_BATTLE) {
						if (battle != null) {
							battle.paint(g);
						}
					} else if (gameState == GAME_CHOOSE) {
						drawGameChoose(g);
					} else if (gameState == GAME_SMSBOARD) {
						if (smsPan != null) {
							smsPan.paint(g);
						}
					} else if (gameState == GAME_GIFT) {
						if (gift != null) {
							gift.paint(g);
						}
					} else if (gameState == GAME_SHOP) {
						if (shop != null) {
							shop.paint(g);
						}
					} else if (gameState == GAME_UP_EQUIP) {
						if (upequip != null) {
							upequip.paint(g);
						}
					}

					// Overlays follow in fixed order: status menu, chat, fade, sleep, battle
					// transition, blank screen. Later ones cover earlier ones.
					if (gameState == Game.GAME_STATUS) {
						systemPan.paint(g);
					}

					if (inChating && (chatBoard != null) && chatBoard.visible) {
						chatBoard.paint(g);
					}

					if (fadeeffect != null) {
						fadeeffect.paint(g);
					}

					// The counter drops once per drawn frame, and the script resumes when it
					// reaches zero.
					if (sleeping) {
						g.setColor(0);
						g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.setColor(0xffffff);
						g.drawString("睡了一夜......", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2,
								Graphics.HCENTER | Graphics.TOP);

						sleepCounter--;

						if (sleepCounter <= 0) {
							sleeping = false;
							eventManager.nextScript(0);
						}
					}

					// The encounter animation is drawn in map coordinates at the lead; the
					// alternative is a full white frame on alternate flash steps.
					if (doExecBattle) {
						if (battleAni != null) {
							g.translate(sceneXOffset, sceneYOffset);
							g.translate(-windowX, -windowY);
							battleAni.paint(g);
							g.translate(windowX, windowY);
							g.translate(-sceneXOffset, -sceneYOffset);
						} else if (fullwhite) {
							g.setColor(0xffffff);
							g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						}
					}

					if (blankScreen && (blankScreenStr != null)) {
						g.setColor(0);
						g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.setColor(0xffffff);
						String arr[] = Tools.splitStringByWidth(blankScreenStr, SceneCanvas.self.width - 40);
						if (arr != null) {
							// Centres the wrapped lines vertically. For example, height 320, 3
							// lines and row space 20 give a first line at 160 - 30 = 130.
							int y = SceneCanvas.self.height / 2 - (arr.length * Tools.FONT_ROW_SPACE) / 2;
							for (int i = 0; i < arr.length; i++) {
								g.drawString(arr[i], SceneCanvas.self.width / 2, y + i * Tools.FONT_ROW_SPACE,
										Graphics.HCENTER | Graphics.TOP);
							}
						}

						// When the timer expires, the text, start time and duration are all reset,
						// so the next use must set them again.
						if (System.currentTimeMillis() - blankScreenStartTime >= blankScreenTime) {
							blankScreen = false;
							blankScreenStartTime = 0;
							blankScreenTime = 0;
							blankScreenStr = null;
							eventManager.nextScript(0);
						}
					}

					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				}
			} else if (state == Game.STATE_ENDING) {
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawEnd(g);
			} else if (state == Game.STATE_CHAPTER) {
				if (chapter != null) {
					chapter.paint(g);
				}

				if (fadeeffect != null) {
					fadeeffect.paint(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if any emotion in emotionLayer belongs to the sprite with this id. Every layer
	 * there is treated as an Emotion.
	 */
	public boolean spriteShowEmotion(int id) {
		if (emotionLayer != null) {
			for (int i = 0; (emotionLayer.layers != null) && (i < emotionLayer.layers.length); i++) {
				if (((Emotion) emotionLayer.layers[i]).owner.id == id) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Runs only with Config.debug. It draws map, sprite, flying and event blocks, numbered spawn
	 * crosses, the pointer drag rectangle with its size, and the current phase.
	 */
	private void debugPaint(Graphics g) {
		try {
			if (Config.debug) {
				g.translate(-windowX, -windowY);
				g.translate(sceneXOffset, sceneYOffset);
				if (map != null) {
					map.paintBlock(g);
				}
				if (spriteLayer != null) {
					spriteLayer.paintBlock(g);
				}

				if (flyLayerManager != null) {
					flyLayerManager.paintBlock(g);
				}

				if (eventManager != null) {
					eventManager.paintEventBlock(g);
				}

				if (posDir != null) {
					g.setColor(0x00ff00);
					for (int i = 0; i < posDir.length; i++) {
						g.drawLine(posDir[i][0] - 10, posDir[i][1], posDir[i][0] + 10, posDir[i][1]);
						g.drawLine(posDir[i][0], posDir[i][1] - 10, posDir[i][0], posDir[i][1] + 10);
						g.drawString(String.valueOf(i + 1), posDir[i][0] + 1, posDir[i][1] - 1, Graphics.BOTTOM
								| Graphics.LEFT);
					}
				}

				g.translate(-sceneXOffset, -sceneYOffset);

				g.translate(windowX, windowY);

				g.setColor(0xffffff);

				// Normalises the drag: rectX/Y take the smaller corner and rectW/H the larger, so
				// width is rectW - rectX. For example, start 50,40 and end 20,90 give
				// (20,40,30,50).
				int rectX = 0;
				int rectY = 0;
				int rectW = 0;
				int rectH = 0;
				if (mouseStartX < mouseEndX) {
					rectX = mouseStartX;
				} else {
					rectX = mouseEndX;
				}
				if (mouseStartY < mouseEndY) {
					rectY = mouseStartY;
				} else {
					rectY = mouseEndY;
				}

				if (mouseEndX > mouseStartX) {
					rectW = mouseEndX;
				} else {
					rectW = mouseStartX;
				}
				if (mouseEndY > mouseStartY) {
					rectH = mouseEndY;
				} else {
					rectH = mouseStartY;
				}

				g.translate(-windowX, -windowY);
				g.translate(sceneXOffset, sceneYOffset);
				g.drawRect(rectX, rectY, rectW - rectX, rectH - rectY);
				g.setColor(0);

				g.drawString("(" + rectX + "," + rectY + "," + (rectW - rectX) + "," + (rectH - rectY) + ")",
						rectX + 1, rectH + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("(" + rectX + "," + rectY + "," + (rectW - rectX) + "," + (rectH - rectY) + ")", rectX,
						rectH, Graphics.TOP | Graphics.LEFT);
				g.translate(-sceneXOffset, -sceneYOffset);
				g.translate(windowX, windowY);

				g.setColor(0xff0000);
				g.drawString("阶段：" + GameData.phase, 5, SceneCanvas.self.getHeight() / 2, Graphics.TOP
						| Graphics.LEFT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the camera focus for a new scene from one of two sources. initFocusData {type, x, y} or
	 * {1, roleId} from a new game is consumed and cleared. A pending special auto event's focus
	 * array has scene at [0], type at [1] and target at [2] and [3].
	 */
	private void initFocus() {
		if (initFocusData != null) {
			byte initFocusType = (byte) initFocusData[0];
			if (initFocusType == 0) {
				customFocusX = initFocusData[1];
				customFocusY = initFocusData[2];
				customFocusType = 0;
			} else if (initFocusType == 1) {
				initFocusRoleId = initFocusData[1];
				customFocusType = 1;
			}
			customFocus = true;
			initFocusData = null;
		} else if (GameData.autoEventNo > 0) {
			// The special auto event table is read lazily the first time it is needed.
			if (EventManager.specialAutoEvents == null) {
				EventManager.readSpecialAutoEvents();
			}
			byte initFocusType = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[1];
			if (initFocusType == 0) {
				customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[3];
				customFocusType = 0;
			} else if (initFocusType == 1) {
				initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusType = 1;
			}
			customFocus = true;
		}
	}

	/**
	 * Places the camera immediately, without scrolling: centred on the focus point, focus sprite
	 * or lead, then clamped.
	 */
	private void initViewWindow() {
		if (customFocus) {
			if (customFocusType == 0) {
				windowX = (short) (customFocusX - SceneCanvas.self.getWidth() / 2);
				windowY = (short) (customFocusY - SceneCanvas.self.getHeight() / 2);
			} else {
				if (customFocusType == 1) {
					SceneCanvas.self.game.focusSprite = SceneCanvas.self.game.getSprite(initFocusRoleId);
					if (focusSprite != null) {
						windowX = (short) (focusSprite.xPosition - SceneCanvas.self.getWidth() / 2);
						windowY = (short) (focusSprite.yPosition - SceneCanvas.self.getHeight() / 2);
					}
				}
			}
		} else {
			if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
				windowX = (short) ((GameData.teamRoles[GameData.firstRoleIndex].xPosition) - SceneCanvas.self.getWidth()
						/ 2);
				windowY = (short) ((GameData.teamRoles[GameData.firstRoleIndex].yPosition) - SceneCanvas.self.getHeight()
						/ 2);
			}
		}

		// 修正ＸＹ
		if (windowX < 0) {
			// Clamp example: map 480 wide, screen 240 and focus x 400 give 280, which is clamped
			// to 240. A map narrower than the screen clamps to 0.
			windowX = 0;
		} else if (windowX > (groundWidth - SceneCanvas.self.getWidth())) {
			windowX = (short) (groundWidth - SceneCanvas.self.getWidth());
			if (windowX < 0) {
				windowX = 0;
			}
		}
		if (windowY < 0) {
			windowY = 0;
		} else if (windowY > (groundHeight - SceneCanvas.self.getHeight())) {
			windowY = (short) (groundHeight - SceneCanvas.self.getHeight());
			if (windowY < 0) {
				windowY = 0;
			}
		}
	}

	/**
	 * Scrolls the camera toward its target each frame unless free scroll is on, then passes the
	 * window to every layer. With free scroll, input() moves the window instead.
	 */
	private void locateWindow() {
		if (!Config.freeScroll) {
			short sceneW = groundWidth;
			short sceneH = groundHeight;

			short toWindowX = 0;
			short toWindowY = 0;
			// The camera moves at the lead's walk speed.
			byte scrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;

			if (customFocus) {
				if (customFocusType == 0) {
					toWindowX = (short) (customFocusX - SceneCanvas.self.getWidth() / 2);
					toWindowY = (short) (customFocusY - SceneCanvas.self.getHeight() / 2);
				} else {
					if (customFocusType == 1) {
						toWindowX = (short) (focusSprite.xPosition - SceneCanvas.self.getWidth() / 2);
						toWindowY = (short) (focusSprite.yPosition - SceneCanvas.self.getHeight() / 2);
					}
				}
			} else {
				toWindowX = (short) ((GameData.teamRoles[GameData.firstRoleIndex].xPosition) - SceneCanvas.self.getWidth()
						/ 2);
				toWindowY = (short) ((GameData.teamRoles[GameData.firstRoleIndex].yPosition) - SceneCanvas.self.getHeight()
						/ 2);
			}

			// 修正ＸＹ
			if (toWindowX < 0) {
				toWindowX = 0;
			} else if (toWindowX > (sceneW - SceneCanvas.self.getWidth())) {
				toWindowX = (short) (sceneW - SceneCanvas.self.getWidth());
				if (toWindowX < 0) {
					toWindowX = 0;
				}
			}
			if (toWindowY < 0) {
				toWindowY = 0;
			} else if (toWindowY > (sceneH - SceneCanvas.self.getHeight())) {
				toWindowY = (short) (sceneH - SceneCanvas.self.getHeight());
				if (toWindowY < 0) {
					toWindowY = 0;
				}
			}

			boolean xScrollComplete = false;
			boolean yScrollComplete = false;
			// Steps toward the target and snaps onto it when it would overshoot. For example,
			// window 100, target 110 and speed 4 give 104, 108, 110.
			if (windowX < toWindowX) {
				if (windowX < (sceneW - SceneCanvas.self.getWidth())) {
					windowX += scrollSpeed;
					if (windowX > toWindowX) {
						windowX = toWindowX;
					}
				} else {
					xScrollComplete = true;
				}
			} else if (windowX > toWindowX) {
				if (windowX > 0) {
					windowX -= scrollSpeed;
					if (windowX < toWindowX) {
						windowX = toWindowX;
					}
				} else {
					xScrollComplete = true;
				}
			} else {
				xScrollComplete = true;
			}

			if (windowY < toWindowY) {
				if (windowY < (sceneH - SceneCanvas.self.getHeight())) {
					windowY += scrollSpeed;
					if (windowY > toWindowY) {
						windowY = toWindowY;
					}
				} else {
					yScrollComplete = true;
				}
			} else if (windowY > toWindowY) {
				if (windowY > 0) {
					windowY -= scrollSpeed;
					if (windowY < toWindowY) {
						windowY = toWindowY;
					}
				} else {
					yScrollComplete = true;
				}
			} else {
				yScrollComplete = true;
			}

			// A scripted pan (customFocusComplete false) finishes when both axes have settled; the
			// event script then advances.
			if (xScrollComplete && yScrollComplete) {
				if (!customFocusComplete) {
					customFocusComplete = true;
					eventManager.nextScript(0);
				}
			}
		}

		// Layers get a view no larger than the map; emotions always get the full screen.
		int windowW;
		if (SceneCanvas.self.getWidth() <= groundWidth) {
			windowW = SceneCanvas.self.getWidth();
		} else {
			windowW = groundWidth;
		}

		int windowH;
		if (SceneCanvas.self.getHeight() <= groundHeight) {
			windowH = SceneCanvas.self.getHeight();
		} else {
			windowH = groundHeight;
		}
		// 设置窗体
		if (map != null) {
			map.setViewWindow(windowX, windowY, windowW, windowH);
		}

		if (spriteLayer != null) {
			spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
		}

		if (emotionLayer != null) {
			emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		}

		if (flyLayerManager != null) {
			flyLayerManager.setViewWindow(windowX, windowY, windowW, windowH);
		}
	}

	/**
	 * Polls held keys each walking frame. Nothing moves during a battle, event autoplay, chat,
	 * message or fade.
	 */
	private void input() {
		/*********************************************************** 取得按键代码 **************************************************************/
		if (!doExecBattle && !eventManager.inEventAutoPlay && !inBattleLoading && !inChating && !SceneCanvas.self.showMeg
				&& ((fadeeffect == null) || !fadeeffect.inFading())) {
			// Free scroll pans the window by Config.freeScrollSpeed on keys 2, 5, 1 and 6 within
			// the map bounds, and the team stands still.
			if (Config.freeScroll) {
				/**************** 取得窗体位置 ****************/
				if (SceneCanvas.self.game.map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX > 0) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
							windowX -= Config.freeScrollSpeed;
						}
					} else {
						windowX = 0;
					}
				}
				if (SceneCanvas.self.game.map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX < SceneCanvas.self.game.map.getMapWidth() - SceneCanvas.self.width) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
							windowX += Config.freeScrollSpeed;
						}
					} else {
						windowX = (short) (SceneCanvas.self.game.map.getMapWidth() - SceneCanvas.self.width);
					}
				}

				if (SceneCanvas.self.game.map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY > 0) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
							windowY -= Config.freeScrollSpeed;
						}
					} else {
						windowY = 0;
					}
				}
				if (SceneCanvas.self.game.map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY < SceneCanvas.self.game.map.getMapHeight() - SceneCanvas.self.height) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
							windowY += Config.freeScrollSpeed;
						}
					} else {
						windowY = (short) (SceneCanvas.self.game.map.getMapHeight() - SceneCanvas.self.height);
					}
				}

				teamStand();
			} else {
				// Walking is blocked while a custom focus is active or a camera pan is unfinished.
				if ((state == Game.STATE_GAMEING) && !customFocus && customFocusComplete) {
					if (gameState == Game.GAME_WALK) {
						// Key to direction: 2 gives 2, 5 gives 3, 1 gives 1, 6 gives 0. Only the
						// first held key in this order counts, and no key makes the team stand.
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(2);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(3);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(1);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(0);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else {
							teamStand();
						}
					}
				}
			}
		}

	}

	/**
	 * Routes a key press to the active screen. Keys are ignored during battle loading or a fade.
	 */
	protected void keyPressed(int keyCode) {
		if ((inBattleLoading || ((fadeeffect != null) && fadeeffect.inFading()))) {
		} else {
			// In free scroll, key 55 ends map viewing; direction keys are left to input(), and any
			// other key shows a hint.
			if (Config.freeScroll) {
				if (keyCode == 55) {
					Config.freeScroll = false;
				} else {
					if ((keyCode == 2) || (keyCode == 5) || (keyCode == 1) || (keyCode == 6)) {

					} else {
						String note = "按<1>7键</>取消查看地图状态";
						SceneCanvas.self.showMeg(note, (byte) 0, 15, SceneCanvas.self.height / 2
								- Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4
								+ 10, 0);
					}
				}
			} else {
				if (state == Game.STATE_GAMEING) {
					if (gameState == Game.GAME_STATUS) {
						SystemPanController.keyPressed(keyCode);
					} else if (gameState == Game.GAME_BATTLE) {
						BattleController.keyPressed(keyCode);
					} else if (gameState == GAME_CHOOSE) {
						// Confirming in the choose menu first frees the walk scene's images, then
						// opens the screen matching the selected label.
						if (keyCode == 8 || keyCode == Key.LEFT_SOFT) {
							if (Config.unloadBeforeBattle) {
								gameState = Game.GAME_WALK;
								clearResource();
								clearTeamRolesImg();
							} else {
								map.clearImages();
								if (Config.moreSleep) {
									try {
										System.gc();
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							if (MainMenu[SystemPan.curSelectedIndex].equals("超值服务")) {
								smsPan = new SmsPan();
								smsPan.buyType = 1;
								smsPan.readData("/bin/smsmenu.bin");
								gameState = GAME_SMSBOARD;
							} else if (MainMenu[SystemPan.curSelectedIndex].equals("随身商店")) {
								smsPan = new SmsPan();
								smsPan.buyType = 2;
								smsPan.readData("/bin/buybymoney.bin");
								gameState = GAME_SMSBOARD;
							} else if (MainMenu[SystemPan.curSelectedIndex].equals("礼包奖励")) {
								gift = new Gift();
								gift.init();
								gameState = GAME_GIFT;
							}

						} else if (keyCode == 1) {
							// Up and down move the selection and wrap around both ends of
							// MainMenu.
							SystemPan.curSelectedIndex--;
							if (SystemPan.curSelectedIndex < 0) {
								SystemPan.curSelectedIndex = (byte) (MainMenu.length - 1);
							}
						} else if (keyCode == 6) {
							SystemPan.curSelectedIndex++;
							if (SystemPan.curSelectedIndex > MainMenu.length - 1) {
								SystemPan.curSelectedIndex = 0;
							}
						} else if (keyCode == Key.RIGHT_SOFT) {
							// Right soft leaves the menu: NPCs restart and the scene is restored.
							SceneCanvas.self.game.startAllNpcAutoWalk();
							SceneCanvas.self.game.returnScene();

							SystemPan.recoverSelecteListData();
						}
					} else if (gameState == GAME_SMSBOARD) {
						smsPan.keyPressed(keyCode);
					} else if (gameState == GAME_GIFT) {
						if (gift != null) {
							gift.keyPressed(keyCode);
						}
					} else if (gameState == GAME_SHOP) {
						shop.keyPressed(keyCode);
					} else if (gameState == GAME_UP_EQUIP) {
						upequip.keyPressed(keyCode);
					} else {
						GameController.keyPressed(keyCode);
					}
				} else if (state == Game.STATE_ENDING) {
					// During the ending, a key before the text finishes doubles the scroll speed.
					// Afterwards, endingType 1 returns to the cover with all game data cleared,
					// and 2 resumes walking.
					if (storyEnd) {
						if (endingType == 1) {
							SceneCanvas.state = 0;
							endingBack = null;
							state = Game.STATE_NONE;
							GameData.clearAllData();
							Main.self.showCover();
						} else if (endingType == 2) {
							SceneCanvas.state = 5;
							state = Game.STATE_GAMEING;
							gameState = GAME_WALK;
							endingBack = null;
						}
					} else {
						storySpeed = 2;
					}
				} else if (state == Game.STATE_CHAPTER) {
					if (chapter != null) {
						chapter.keyPressed(keyCode);
					}
				}
			}
		}
	}

	/**
	 * The status and battle screens take screen coordinates; elsewhere the press is turned into
	 * map coordinates by adding the window and removing the centring offset.
	 */
	public void pointerPressed(int x, int y) {
		if (gameState == Game.GAME_STATUS) {
			mouseStartX = x;
			mouseStartY = y;
			SystemPanController.pointerPressed(x, y);
		} else if (gameState == Game.GAME_BATTLE) {
			mouseStartX = x;
			mouseStartY = y;
			BattleController.pointerPressed(x, y);
		} else {
			mouseStartX = (windowX + x) - sceneXOffset;
			mouseStartY = (windowY + y) - sceneYOffset;
		}

		// The end corner starts equal to the start, so a tap gives a zero-size rectangle.
		mouseEndX = mouseStartX;
		mouseEndY = mouseStartY;
		System.out.println("按下(" + mouseStartX + "," + mouseStartY + ")");
	}

	/**
	 * Prints the drag rectangle, normalised the same way as in debugPaint, in map coordinates.
	 */
	public void pointerReleased(int x, int y) {
		mouseEndX = (windowX + x) - sceneXOffset;
		mouseEndY = (windowY + y) - sceneYOffset;

		int rectX = 0;
		int rectY = 0;
		int rectW = 0;
		int rectH = 0;
		if (mouseStartX < mouseEndX) {
			rectX = mouseStartX;
		} else {
			rectX = mouseEndX;
		}
		if (mouseStartY < mouseEndY) {
			rectY = mouseStartY;
		} else {
			rectY = mouseEndY;
		}

		if (mouseEndX > mouseStartX) {
			rectW = mouseEndX;
		} else {
			rectW = mouseStartX;
		}
		if (mouseEndY > mouseStartY) {
			rectH = mouseEndY;
		} else {
			rectH = mouseStartY;
		}
		System.out.println("(" + rectX + "," + rectY + "," + (rectW - rectX) + "," + (rectH - rectY) + ")");
	}

	public void pointerDragged(int x, int y) {
		mouseEndX = (windowX + x) - sceneXOffset;
		mouseEndY = (windowY + y) - sceneYOffset;
	}

	/**
	 * Interaction targets refreshed each walking frame by checkNpcChat and checkTreasureBox.
	 */
	boolean inChatArea;
	Sprite chatSprite;
	Box treasureBox;
	boolean inTreasureBoxArea;

	/**
	 * Skipped during event autoplay and while the lead can cross events, so the previous result
	 * stays until the next check.
	 */
	private void checkTreasureBox() {
		if (!eventManager.inEventAutoPlay && (GAME_WALK == gameState) && (GameData.teamRoles[GameData.firstRoleIndex] != null)
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			treasureBox = getTouchedTreasureBox(GameData.teamRoles[GameData.firstRoleIndex]);
			if (treasureBox != null) {
				inTreasureBoxArea = true;
			} else {
				inTreasureBoxArea = false;
			}
		}
	}

	/**
	 * Returns the first unopened (state 0) box whose block, widened by 5 on the left and top and
	 * by 10 in the other two values, intersects the role's chat area. Returns null when none does
	 * or a lookup throws.
	 */
	public Box getTouchedTreasureBox(Sprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (int i = 0; (mainRoleBox != null) && (spriteLayer.sprites != null)
					&& (i < spriteLayer.sprites.length); i++) {
				if (spriteLayer.sprites[i] != null) {
					if (mainRole != spriteLayer.sprites[i]) {
						if (spriteLayer.sprites[i].layerType == 12) {
							// The widening is written back into the array that getBlock returned.
							short[] tem = spriteLayer.sprites[i].getBlock(1);
							if (tem != null) {
								tem[0] = (short) (tem[0] - 5);
								tem[1] = (short) (tem[1] - 5);
								tem[2] = (short) (tem[2] + 10);
								tem[3] = (short) (tem[3] + 10);
								if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1], mainRoleBox[2], mainRoleBox[3], tem[0],
										tem[1], tem[2], tem[3]) && (((Box) spriteLayer.sprites[i]).state == 0)) {
									return (Box) spriteLayer.sprites[i];
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Like getTouchedTreasureBox, but for rock layers in any state; it also tolerates a missing
	 * spriteLayer.
	 */
	private Rock getTouchedRock(Sprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (int i = 0; (mainRoleBox != null) && (spriteLayer != null) && (spriteLayer.sprites != null)
					&& (i < spriteLayer.sprites.length); i++) {
				if (spriteLayer.sprites[i] != null) {
					if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROCK) {
						short[] tem = spriteLayer.sprites[i].getBlock(1);
						if (tem != null) {
							tem[0] = (short) (tem[0] - 5);
							tem[1] = (short) (tem[1] - 5);
							tem[2] = (short) (tem[2] + 10);
							tem[3] = (short) (tem[3] + 10);
							if (Tools.checkBoxInter(tem[0], tem[1], tem[2], tem[3], mainRoleBox[0], mainRoleBox[1],
									mainRoleBox[2], mainRoleBox[3])) {
								return (Rock) spriteLayer.sprites[i];
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same search as getTouchedRock, for switch layers.
	 */
	private Switch getTouchedSwitch(Sprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (int i = 0; (mainRoleBox != null) && (spriteLayer != null) && (spriteLayer.sprites != null)
					&& (i < spriteLayer.sprites.length); i++) {
				if (spriteLayer.sprites[i] != null) {
					if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_SWITCH) {
						short[] tem = spriteLayer.sprites[i].getBlock(1);
						if (tem != null) {
							tem[0] = (short) (tem[0] - 5);
							tem[1] = (short) (tem[1] - 5);
							tem[2] = (short) (tem[2] + 10);
							tem[3] = (short) (tem[3] + 10);
							if (Tools.checkBoxInter(tem[0], tem[1], tem[2], tem[3], mainRoleBox[0], mainRoleBox[1],
									mainRoleBox[2], mainRoleBox[3])) {
								return (Switch) spriteLayer.sprites[i];
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 判断作否可以说话
	private void checkNpcChat() {
		// The chat target is the first touching NPC.
		if (!eventManager.inEventAutoPlay && (GAME_WALK == gameState) && (GameData.teamRoles[GameData.firstRoleIndex] != null)
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			chatSprite = null;
			chatSprite = getCanChatRole(GameData.teamRoles[GameData.firstRoleIndex]);

			// Team members are excluded so a follower next to the lead never becomes a chat
			// target.
			boolean inTeam = false;
			for (int i = 0; (GameData.teamRoles != null) && (i < GameData.teamRoles.length); i++) {
				if (chatSprite == GameData.teamRoles[i]) {
					inTeam = true;
				}
			}
			if (inTeam) {
				chatSprite = null;
			}

			if (chatSprite != null) {
				inChatArea = true;
			} else {
				inChatArea = false;
			}
		}
	}

	/**
	 * Returns the first NPC in spriteLayer order whose block, widened as in getTouchedTreasureBox,
	 * intersects the role's chat area.
	 */
	public Sprite getCanChatRole(Sprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (int i = 0; (mainRoleBox != null) && (spriteLayer.sprites != null) && (i < spriteLayer.sprites.length); i++) {
				if (spriteLayer.sprites[i] != null) {
					if (mainRole != spriteLayer.sprites[i]) {
						if ((spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE)
								&& (((Sprite) spriteLayer.sprites[i]).spriteType == Sprite.SPTYPE_NPC)) {
							short[] tem = spriteLayer.sprites[i].getBlock(1);
							if (tem != null) {
								tem[0] -= 5;
								tem[1] -= 5;
								tem[2] += 10;
								tem[3] += 10;
								if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1], mainRoleBox[2], mainRoleBox[3],
										tem[0], tem[1], tem[2], tem[3])) {
									return ((Sprite) spriteLayer.sprites[i]);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Advances scripted walks for role sprites in both the sprite layer and the flying layer.
	 */
	private void commandWalk() {
		for (int i = 0; (spriteLayer != null) && (spriteLayer.sprites != null) && (i < spriteLayer.sprites.length); i++) {
			if (spriteLayer.sprites[i] != null) {
				if ((spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE)
						&& ((Sprite) spriteLayer.sprites[i]).inCommandWalk) {
					((Sprite) spriteLayer.sprites[i]).commandWalk();
				}
			}
		}

		for (int i = 0; (flyLayerManager != null) && (flyLayerManager.layers != null)
				&& (i < flyLayerManager.layers.length); i++) {
			if (flyLayerManager.layers[i] != null) {
				if ((flyLayerManager.layers[i].layerType == MyLayer.LAYERTYPE_ROLE)
						&& ((Sprite) flyLayerManager.layers[i]).inCommandWalk) {
					((Sprite) flyLayerManager.layers[i]).commandWalk();
				}
			}
		}
	}

	/**
	 * Advances scripted action playback for role sprites.
	 */
	private void commandActPlay() {
		for (int i = 0; (spriteLayer != null) && (spriteLayer.sprites != null) && (i < spriteLayer.sprites.length); i++) {
			if (spriteLayer.sprites[i] != null) {
				if ((spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE)
						&& ((Sprite) spriteLayer.sprites[i]).inActPlaying) {
					((Sprite) spriteLayer.sprites[i]).actPlay();
				}
			}
		}
	}

	/**
	 * NPCs wander, and boss enemies run their AI. A boss in the die state is removed by nulling
	 * its slot in place.
	 */
	private void npcWalk() {
		for (int i = 0; (spriteLayer != null) && (spriteLayer.sprites != null) && (i < spriteLayer.sprites.length); i++) {
			if (spriteLayer.sprites[i] != null) {
				if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((Sprite) spriteLayer.sprites[i]).spriteType == Sprite.SPTYPE_NPC) {
						((Sprite) spriteLayer.sprites[i]).autoMove();
					} else if (((Sprite) spriteLayer.sprites[i]).spriteType == Sprite.SPTYPE_ENEMYBOSS) {
						if (((Sprite) spriteLayer.sprites[i]).actState == Sprite.ACT_DIE) {
							spriteLayer.sprites[i] = null;
						} else {
							((Sprite) spriteLayer.sprites[i]).enemyAI();
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the chat board with script[msgStart..] as its lines. For example, a 5-element script
	 * with msgStart 2 gives 3 lines; no lines leaves chatArr null.
	 */
	public void doChat(String script[], int msgStart) {

		if (chatBoard == null) {
			chatBoard = new Chat();
		}

		Vector vc = new Vector();
		String chatContent[] = null;

		for (int j = msgStart; j < script.length; j++) {
			vc.addElement(script[j]);
		}

		if (vc.size() > 0) {
			chatContent = new String[vc.size()];
			vc.copyInto(chatContent);
		}

		chatBoard.chatSprite = eventManager.eventObj.chatSprite;
		chatBoard.chatArr = chatContent;
		chatBoard.msgPoint = 0;

		// The chat partner stops and turns toward the lead before the board is initialised.
		stopChatSprite();

		chatBoard.init();
		chatBoard.visible = true;

		inChating = true;
	}

	/**
	 * Closes the board and clears every chat marker, including GameController's, so walking input
	 * resumes.
	 */
	public void closeChat() {
		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}

		chatSprite = null;
		GameController.chatSprite = null;
		inChatArea = false;
		inChating = false;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the current event's chat sprite. Sprite types up to 2 also turn to face the lead.
	 */
	public void stopChatSprite() {
		// 停止对话精灵移动
		if ((eventManager.eventObj != null) && (eventManager.eventObj.chatSprite != null)) {
			eventManager.eventObj.chatSprite.stopAutoMove();

			// 对话对象为人的情况才能转向
			if (eventManager.eventObj.chatSprite.spriteType <= 2) {
				// The old direction is saved in prevDirect before turning.
				eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;

				// Turns along the larger difference: 1 or 0 vertically, 2 or 3 horizontally. For
				// example, lead at 100,50 and NPC at 110,100 give dy -50 and dx -10, so direction
				// 1.
				int differY = GameData.teamRoles[GameData.firstRoleIndex].yPosition - eventManager.eventObj.chatSprite.yPosition;
				int differX = GameData.teamRoles[GameData.firstRoleIndex].xPosition - eventManager.eventObj.chatSprite.xPosition;
				if (Math.abs(differY) > Math.abs(differX)) {
					if (differY < 0) {
						eventManager.eventObj.chatSprite.changeDirect(1);
					} else {
						eventManager.eventObj.chatSprite.changeDirect(0);
					}
				} else {
					if (differX < 0) {
						eventManager.eventObj.chatSprite.changeDirect(2);
					} else {
						eventManager.eventObj.chatSprite.changeDirect(3);
					}
				}
			}

		}
	}

	/**
	 * Runs the armed battle transition every second step and then builds the battle.
	 */
	private void enterBattle() {
		if (doExecBattle) {
			boolean gotoBattle = false;

			SceneCanvas.self.pressedKey = null;

			// A random encounter with the map kept loaded plays the encounter animation at the
			// lead, whose first call only loads it. It starts the battle on the last frame.
			if (!Config.unloadBeforeBattle && (battleEnemys == null)) {
				if (battleAni == null) {
					battleAni = new Animate();
					battleAni.readFile("/av/public/yudi.av", 1);
				} else {
					battleAni.xPosition = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					battleAni.yPosition = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
					battleAni.nextFrame(true);
					if (battleAni.getFrame() == (battleAni.getFrameLength() - 1)) {
						gotoBattle = true;
					}
				}
			} else {
				// Otherwise the screen flashes white. battleCounter starts at 5, giving five calls
				// before the battle starts.
				fullwhite = !fullwhite;
				battleCounter--;
				if (battleCounter <= 0) {
					gotoBattle = true;
				}
			}

			// The transition is cleared and the animation rewound so the next encounter replays
			// it.
			if (gotoBattle) {
				doExecBattle = false;
				fullwhite = false;
				if (battleAni != null) {
					battleAni.setFrame(0);
				}
				battle = null;
				// Scene resources are freed before the battle loads; under unloadBeforeBattle the
				// whole scene goes and is rebuilt by returnScene.
				if (Config.unloadBeforeBattle) {
					gameState = Game.GAME_WALK;
					clearResource();
					clearTeamRolesImg();
				} else {
					map.clearImages();
					if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
						Pool.clearAll();
					}
				}

				// 停止音乐
				Main.self.stopMusic();

				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// 进战斗
				{
					battle = new Battle();
					battle.enemyIds = battleEnemys;
					battle.roles = GameData.getBattleTeam();
					// An explicit enemy list marks a boss battle.
					if (battleEnemys != null) {
						battle.bossBattle = true;
					}

					SceneCanvas.self.game.battle.menuIndex = 0;
					gameState = Game.GAME_BATTLE;
					battle.start();
					inBattleLoading = false;
				}
			}
		}
	}

	/**
	 * Turns the script tail into enemy ids. For example, {"battle","3","7"} with battlesStart 1
	 * gives {3, 7}.
	 */
	public void doBattle(String script[], int battlesStart) {
		byte enemyIds[] = new byte[script.length - battlesStart];
		for (int j = 0; j < enemyIds.length; j++) {
			enemyIds[j] = Tools.str2byte(script[j + battlesStart]);
		}
		gotoBattle(enemyIds);
	}

	public void gotoBattle() {
		gotoBattle(null);
	}

	/**
	 * Only arms the transition; enterBattle does the work on later frames.
	 */
	public void gotoBattle(byte enemys[]) {
		inBattleLoading = true;
		battleEnemys = enemys;
		battleCounter = 5;
		doExecBattle = true;
	}

	/**
	 * Cleans up after a battle, then restores the scene through returnScene.
	 */
	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		// Battle result -1 cancels flight and crossing for the lead and clears inTaroma.
		if (SceneCanvas.self.game.eventManager.battleResult == -1) {
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			inTaroma = false;
		}

		// Story and must-lose battles refill HP and MP for every battle role, and both flags are
		// cleared.
		if (eventManager.storyBattle || eventManager.mustLose) {
			for (int i = 0; i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[Sprite.STATUS_HP] = GameData.teamRoles[i].getTotalHPMax();
					GameData.teamRoles[i].statusData[Sprite.STATUS_MP] = GameData.teamRoles[i].getTotalMPMax();
				}
			}
			if (eventManager.storyBattle) {
				eventManager.storyBattle = false;
			}

			if (eventManager.mustLose) {
				eventManager.mustLose = false;
			}
		}

		// A battle role left at 0 HP or less returns with 20 HP.
		for (int i = 0; i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].battleRole) {
				if (GameData.teamRoles[i].statusData[Sprite.STATUS_HP] <= 0) {
					GameData.teamRoles[i].statusData[Sprite.STATUS_HP] = 20;
				}
			}
		}

		// 停止音乐
		Main.self.stopMusic();

		battle.close();
		battle = null;

		// If the lead is still in the sky, the followers stay hidden.
		if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
			for (int i = 0; i < GameData.teamRoles.length; i++) {
				if (i != GameData.firstRoleIndex) {
					GameData.teamRoles[i].visible = false;
				}
			}
		}

		returnScene();
	}

	/**
	 * Replaces every occurrence of strIn. After each replacement the search continues after the
	 * inserted text.
	 */
	public static String replace(String str, String strIn, String strRep) {
		int startCheckIndex = 0;
		while (true) {
			int startIndex = str.indexOf(strIn, startCheckIndex);
			if (startIndex == -1) {
				return str;
			}
			int strInLength = strIn.length();

			// For example, replace("aaa", "a", "ab") gives "ababab", because each search resumes
			// after the inserted "ab".
			String tempStr = str.substring(0, startIndex) + strRep
					+ str.substring(startIndex + strInLength, str.length());

			str = tempStr;
			startCheckIndex = startIndex + strRep.length();
		}
	}

	/**
	 * Records the boss as killed so loadSceneRoles no longer loads it. The flash runs only if the
	 * sprite is present; otherwise the script advances at once.
	 */
	public void bossFlash(int bossRoleId) {
		if (!Tools.intArrContain(GameData.killedBossRoleId, bossRoleId)) {
			GameData.killedBossRoleId = Tools.addToShortArr(GameData.killedBossRoleId, bossRoleId);
		}

		Sprite boss = getSprite(bossRoleId);

		if (boss != null) {
			flashBoss = boss;
			bossFlashCounter = 10;
			showBossFlash = true;
		} else {
			eventManager.nextScript(0);
		}
	}

	/**
	 * Removes the id from the killed list so the role loads again on the next scene load.
	 */
	public void reliveRoleId(int RoleId) {
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(GameData.killedBossRoleId, RoleId);
		eventManager.nextScript(0);
	}

	/**
	 * Restarts wandering for NPCs outside the team and for boss enemies.
	 */
	public void startAllNpcAutoWalk() {
		for (int j = 0; (spriteLayer != null) && (spriteLayer.sprites != null) && (j < spriteLayer.sprites.length); j++) {
			if (spriteLayer.sprites[j] != null) {
				if (spriteLayer.sprites[j].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((Sprite) spriteLayer.sprites[j]).spriteType == Sprite.SPTYPE_NPC) {
						if (!Tools.intArrContain(GameData.teamIds, ((Sprite) spriteLayer.sprites[j]).id)) {
							((Sprite) spriteLayer.sprites[j]).startAutoMove();
						}
					} else if (((Sprite) spriteLayer.sprites[j]).spriteType == Sprite.SPTYPE_ENEMYBOSS) {
						((Sprite) spriteLayer.sprites[j]).startAutoMove();
					}
				}
			}
		}

	}

	/**
	 * Stops wandering for NPCs and boss enemies; clearResource calls it before dropping
	 * spriteLayer.
	 */
	public void stopAllNpcAutoWalk() {
		for (int j = 0; (spriteLayer != null) && (spriteLayer.sprites != null) && (j < spriteLayer.sprites.length); j++) {
			if (spriteLayer.sprites[j] != null) {
				if (spriteLayer.sprites[j].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((Sprite) spriteLayer.sprites[j]).spriteType == Sprite.SPTYPE_NPC) {
						((Sprite) spriteLayer.sprites[j]).stopAutoMove();
					} else if (((Sprite) spriteLayer.sprites[j]).spriteType == Sprite.SPTYPE_ENEMYBOSS) {
						((Sprite) spriteLayer.sprites[j]).stopAutoMove();
					}
				}
			}
		}
	}

	/**
	 * Frees scene images like enterShop, then opens the equipment upgrade screen.
	 */
	public void enterUpEQUIP(String act, int shopNum) {
		if (Config.unloadBeforeBattle) {
			gameState = Game.GAME_WALK;
			clearResource();
			clearTeamRolesImg();
		} else {
			map.clearImages();
		}

		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		upequip = new UpEquip();

		// shopNum is 1-based. eType 0 is upgrade type 0, 1..3 type 1 and 4..7 type 2; for example,
		// shopNum 5 gives eType 4 and type 2.
		if (act.equals("升级装备")) {
			upequip.eType = (byte) (shopNum - 1);
			if (upequip.eType == 0) {
				upequip.upEuipType = 0;
			} else if (upequip.eType > 0 && upequip.eType <= 3) {
				upequip.upEuipType = 1;
			} else if (upequip.eType >= 4 && upequip.eType <= 7) {
				upequip.upEuipType = 2;
			}
		}

		upequip.init();

		gameState = GAME_UP_EQUIP;
	}

	/**
	 * Frees scene images, then opens shop shopNum. The action label selects tradeType 1..4 and
	 * becomes the title.
	 */
	public void enterShop(String act, int shopNum) {
		if (Config.unloadBeforeBattle) {
			gameState = Game.GAME_WALK;
			clearResource();
			clearTeamRolesImg();
		} else {
			map.clearImages();
		}

		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		shop = new Shop();
		shop.shopNum = (byte) shopNum;

		if (act.equals("买道具")) {
			shop.tradeType = 1;
			shop.title = "买道具";
		} else if (act.equals("卖道具")) {
			shop.tradeType = 2;
			shop.title = "卖道具";
		} else if (act.equals("买装备")) {
			shop.tradeType = 3;
			shop.title = "买装备";
		} else if (act.equals("卖装备")) {
			shop.tradeType = 4;
			shop.title = "卖装备";
		}

		shop.init();

		gameState = GAME_SHOP;
	}

	/**
	 * Loads ending text and background for endingNum from story.bin's "end<n>Story" and
	 * "end<n>Back" entries.
	 */
	public void loadGameWinRes() {
		String storyFilePath = "/bin/story.bin";
		String storyFile = Tools.readUTFFile(storyFilePath);
		// 剧情内容
		endingContent = Tools.getSubString(storyFile, "end" + endingNum + "Story:", "end" + endingNum + "StoryEnd");
		// 剧情图
		String backpath = Tools.getStrProperty(storyFile, "end" + endingNum + "Back");
		if ((backpath != null) && !backpath.equals("")) {
			endingBack = Pool.getImageFromPool(backpath);
		}

		// 重置剧情滚屏
		endingStrX = 15;
		// Splits on line breaks and wraps to the screen width minus the 15-pixel margins. The text
		// starts just below the screen so it scrolls up into view.
		endingContentArr = Tools.splitStr(endingContent, "\r\n", SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		endingStrY = SceneCanvas.self.height + 5;
	}

	/**
	 * Draws the ending and scrolls it. The text is clipped to the area under the background image.
	 */
	public void drawEnd(Graphics g) {
		int wordY = 0;
		int wordH = SceneCanvas.self.height;

		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
			wordY = endingBack.getHeight();
			wordH = SceneCanvas.self.height - endingBack.getHeight();
		}

		g.setClip(0, wordY + 10, SceneCanvas.self.width, wordH);

		for (int i = 0; (endingContentArr != null) && (i < endingContentArr.length); i++) {
			String s = endingContentArr[i];
			int endingStrX = this.endingStrX;
			int endingStrY = this.endingStrY;

			Tools.drawFontWithShadow(g, s, endingStrX, Tools.FONT_ROW_SPACE * i + endingStrY, 0x000000, 0xffffff,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		if (!storyEnd) {
			if ((SceneCanvas.self.threadStep % 2) == 0) {
				// Scrolling ends once the bottom of the text is above wordY - 10. For example, no
				// image and 10 rows of 20 pixels stop when endingStrY reaches -210.
				if ((endingStrY + Tools.FONT_ROW_SPACE * (endingContentArr.length)) > (wordY - 10)) {
					endingStrY -= storySpeed;
				} else {
					storyEnd = true;
					endingContentArr = null;
				}
			}
		} else {
			// 提示
			Tools.drawFontWithShadow(g, "按任意键返回", SceneCanvas.self.width / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE,
					0xffe951, 0x212121, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// 开始战役
	public void loadStartChapter(byte chapterNum) {
		// state changes only when the chapter file reads; otherwise the chapter is dropped and
		// state is left as is.
		SceneCanvas.self.game.chapter = new Chapter();

		boolean suc = SceneCanvas.self.game.chapter.readFromFile("/bin/chapter.bin", chapterNum);
		if (suc) {
			// 播放淡入屏
			setFadeEffect((byte) 0);
			SceneCanvas.self.game.state = Game.STATE_CHAPTER;
		} else {
			SceneCanvas.self.game.chapter = null;
		}
	}

	/**
	 * Picks a random fade style in 0..COUNT-1. fadeType 0 fades in and 1 fades out; nothing
	 * happens before fadeeffect exists.
	 */
	public void setFadeEffect(byte fadeType) {
		if (fadeeffect != null) {
			int rnd = Math.abs(SceneCanvas.ran.nextInt()) % FadeEffect.COUNT;
			if (fadeType == 0) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeIn();
			} else if (fadeType == 1) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeOut();
			}
		}
	}

	/**
	 * Recolours image bytes for this scene. findColor[matchIndex] and toColor[matchIndex] are
	 * {picture, line} pairs, 1-based into GameData.colorTable; for example, {2,3} selects
	 * colorTable[1][2].
	 */
	public byte[] changeColor(byte[] imgBytes, byte matchIndex) {
		if (imgBytes == null) {
			return null;
		}
		byte urColorPicNo = 0;
		byte urColorLine = 0;
		if (GameData.colorTablePicName != null) {
			if ((SceneCanvas.self.game.findColor != null) && (SceneCanvas.self.game.findColor[matchIndex] != null)
					&& (SceneCanvas.self.game.findColor[matchIndex].length > 1)) {
				urColorPicNo = SceneCanvas.self.game.findColor[matchIndex][0];
				urColorLine = SceneCanvas.self.game.findColor[matchIndex][1];
			}
			int[] oldColor = null;
			if ((GameData.colorTable != null) && (urColorPicNo >= 1) && (urColorLine >= 1)
					&& (GameData.colorTable[(urColorPicNo - 1)] != null)) {
				oldColor = GameData.colorTable[urColorPicNo - 1][(urColorLine - 1)];
			}
			byte toColorPicNo = 0;
			byte toColorLine = 0;
			if ((SceneCanvas.self.game.toColor != null) && (SceneCanvas.self.game.toColor[matchIndex] != null)
					&& (SceneCanvas.self.game.toColor[matchIndex].length > 1)) {
				toColorPicNo = SceneCanvas.self.game.toColor[matchIndex][0];
				toColorLine = SceneCanvas.self.game.toColor[matchIndex][1];
			}
			int[] newColor = null;
			if ((GameData.colorTable != null) && (toColorPicNo >= 1) && (toColorLine >= 1)
					&& (GameData.colorTable[(toColorPicNo - 1)] != null)) {
				newColor = GameData.colorTable[toColorPicNo - 1][(toColorLine - 1)];
			}
			// Only a target colour is required; the source colour may stay null.
			if (newColor != null) {
				imgBytes = ColorTools.changePalette(imgBytes, oldColor, newColor);
			}
		}
		return imgBytes;
	}

	/**
	 * Blends the scene's blend colour, parsed from its string, into the image. The source colour
	 * from findColor is optional, as in changeColor.
	 */
	public byte[] alphaBlend(byte[] imgBytes, byte matchIndex) {
		if (imgBytes == null) {
			return null;
		}
		if ((SceneCanvas.self.game.blendColor != null) && (matchIndex < SceneCanvas.self.game.blendColor.length)) {
			String s = SceneCanvas.self.game.blendColor[matchIndex];
			long color = Tools.str2Long(s);
			int[] oldColor = null;
			if ((GameData.colorTablePicName != null) && (SceneCanvas.self.game.findColor != null)
					&& (SceneCanvas.self.game.findColor[matchIndex] != null)
					&& (SceneCanvas.self.game.findColor[matchIndex].length > 1)) {
				byte urColorPicNo = SceneCanvas.self.game.findColor[matchIndex][0];
				byte urColorLine = SceneCanvas.self.game.findColor[matchIndex][1];
				if ((GameData.colorTable != null) && (urColorPicNo >= 1) && (urColorLine >= 1)
						&& (GameData.colorTable[(urColorPicNo - 1)] != null)) {
					oldColor = GameData.colorTable[urColorPicNo - 1][(urColorLine - 1)];
				}
			}
			imgBytes = ColorTools.alphaBlend(imgBytes, oldColor, color);
		}
		return imgBytes;
	}

	// 画各个地图名
	private void drawBigMapName(Graphics g) {
		// Only scene 1 draws map labels, and not during a fade.
		if ((GameData.sceneNum == 1) && !fadeeffect.inFading()) {
			// The label data is read on first use and kept for later frames.
			if (posInBigMap == null) {
				String content = Tools.readUTFFile("/bin/worldname.bin");
				namesImg = Pool.getImageFromPool("/gf/mapname.gf");
				nameNums = Tools.getShortLineArrEx2(content, "nameInBigMap:", "end", "=");
				posInBigMap = Tools.getShortLineArrEx2(content, "posInBigMap:", "end", "=");
			}
			g.translate(sceneXOffset, sceneYOffset);
			g.translate(-windowX, -windowY);
			for (int i = 0; (posInBigMap != null) && (i < posInBigMap.length); i++) {
				if (namesImg != null) {
					Tools.drawWord(g, namesImg, 12, 12, nameNums[i], posInBigMap[i][0], posInBigMap[i][1], 0,
							Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			g.translate(windowX, windowY);
			g.translate(-sceneXOffset, -sceneYOffset);
		}
	}

	/**
	 * While free scroll is on, draws the map's entry and exit notes and a blinking banner.
	 */
	private void drawComeAndGoNote(Graphics g) {
		if (Config.freeScroll) {
			if (eventManager != null) {
				g.translate(sceneXOffset, sceneYOffset);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-sceneXOffset, -sceneYOffset);
			}

			int c = 0;
			if (colorIndex == 0) {
				c = 0xf9963e;
			} else {
				c = 0x000000;
			}

			if (colorTimeCount < 10) {
				colorTimeCount++;
			} else {
				colorTimeCount = 0;
				colorIndex++;
				if (colorIndex >= 2) {
					colorIndex = 0;
				}
			}
			Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width / 2, 10, 0xb51707, c, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	/**
	 * The first call only loads and positions the animation; drawing starts on the next call.
	 */
	private void drawSmsAni(Graphics g) {
		if (smsav == null) {
			smsav = new Animate();
			smsav.readFile("/av/public/smsav.av", 2);
			smsav.setPosition(SceneCanvas.self.width - 13, SceneCanvas.self.height - 13);
		} else {
			smsav.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				smsav.nextFrame(true);
			}
		}
	}

	/**
	 * Draws the choose menu over a framed background, listing MainMenu with the selection from
	 * SystemPan.
	 */
	private void drawGameChoose(Graphics g) {
		int space = 32;

		int startX = 0;
		int startY = 0;
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		int y = (Tools.FONT_ROW_SPACE) + 10;

		// 画背景
		SystemPan.drawBG1(g, startX, startY, w, h);
		SystemPan.drawFrame1(g, startX, startY, w, h);

		Tools.drawFontWithShadow(g, "超 级 体 验", SceneCanvas.self.width >> 1, 9, 0xb51707, 0xfffef0,
				Graphics.HCENTER | Graphics.TOP);

		SystemPan.drawSelecteList(g, MainMenu, 15, y, SceneCanvas.self.width - 30, SceneCanvas.self.height - y * 2,
				MyTools.FONT_W * 7, 5, space, Graphics.HCENTER | Graphics.TOP);

		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		}
	}

	/**
	 * Searches the sprite layer for a main-role or NPC sprite with this id; the last match wins.
	 * If none is found it asks the flying layer.
	 */
	public Sprite getSprite(int id) {

		Sprite role = null;
		for (int i = 0; i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE
					&& (((Sprite) spriteLayer.sprites[i]).spriteType == Sprite.SPTYPE_MAINROLE || ((Sprite) spriteLayer.sprites[i]).spriteType == Sprite.SPTYPE_NPC)
					&& ((Sprite) spriteLayer.sprites[i]).id == id) {
				role = ((Sprite) spriteLayer.sprites[i]);
			}
		}

		if (role == null) {
			role = (Sprite) SceneCanvas.self.game.flyLayerManager.getSprite(id);
		}

		return role;
	}

	// type 0 向上飘
	// type 1 向下飘
	public static void drawMovePoint(Graphics g, int startX, int startY, int width, int height, int count, int type,
			int x_speedType) {
		// The first call only builds the particles and returns without drawing. The count and area
		// of that call stay in effect until clearMovePoint.
		if (point == null) {
			point = new Image[count];

			xSpeed = new byte[count];
			ySpeed = new byte[count];
			xPos = new short[count];
			yPos = new short[count];

			for (int i = 0; i < point.length; i++) {
				byte imgIndex = (byte) ((Math.abs(SceneCanvas.ran.nextInt() % 2)) + 1);
				point[i] = Pool.getImageFromPool("/sys/guangqiu" + imgIndex + ".gf", 1);

				// Start x lies in startX+1..startX+width. For example, startX 85 and width 55 give
				// 86..140.
				xPos[i] = (short) (startX + width - (Math.abs(SceneCanvas.ran.nextInt() % width)));
				yPos[i] = (short) (startY + height - (Math.abs(SceneCanvas.ran.nextInt() % height)));

				if (x_speedType == 0) {// 0不飘
					xSpeed[i] = 0;
				} else if (x_speedType == 1) {// 1左右飘
					xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				} else if (x_speedType == 2) {// 2向左飘
					xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, -1);
				} else if (x_speedType == 3) {// 3向右飘
					xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);
				}

				// With yMaxSpeed 1, every vertical speed is 1.
				ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);

			}
			return;
		}

		// Particles move vertically every frame and horizontally every second step.
		for (int i = 0; i < point.length; i++) {
			g.drawImage(point[i], xPos[i], yPos[i], Graphics.TOP | Graphics.LEFT);
			if (type == 0) {
				yPos[i] -= ySpeed[i];
			} else if (type == 1) {
				yPos[i] += ySpeed[i];
			}

			if (SceneCanvas.self.threadStep % 2 == 0) {
				xPos[i] += xSpeed[i];
			}

			if (type == 0) {
				// 判断是否出界
				if (xPos[i] < startX || xPos[i] > (startX + width) || yPos[i] < startY) {
					// A particle leaving the area respawns at the entry edge with new speeds.
					// Sideways drifters respawn half the time at the side they drift away from.
					if (x_speedType == 0) {// 0不飘
						xSpeed[i] = 0;
						xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
						yPos[i] = (short) (startY + height);
					} else if (x_speedType == 1) {// 1左右飘
						xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
						xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
						yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran.nextInt() % 20));
					} else if (x_speedType == 2) {// 2向左飘
						xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, -1);

						if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
							yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran.nextInt() % 20));
						} else {
							xPos[i] = (short) (startX + width);
							yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % height) + startY);
						}
					} else if (x_speedType == 3) {// 3向右飘
						xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);
						if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
							yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran.nextInt() % 20));
						} else {
							xPos[i] = (short) (startX);
							yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % height) + startY);
						}
					}

					ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
				}
			} else if (type == 1) {
				// 判断是否出界
				if (xPos[i] < startX || xPos[i] > (startX + width) || yPos[i] > startY + height) {
					// Same respawn rules for falling particles, with entry at or above the top
					// edge.
					if (x_speedType == 0) {// 0不飘
						xSpeed[i] = 0;
						xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
						yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran.nextInt() % 20));
					} else if (x_speedType == 1) {// 1左右飘
						xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
						xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
						yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran.nextInt() % 20));
					} else if (x_speedType == 2) {// 2向左飘
						xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, -1);
						if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
							yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran.nextInt() % 20));
						} else {
							xPos[i] = (short) (startX + width);
							yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % height) + startY);
						}

					} else if (x_speedType == 3) {// 3向右飘
						xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);

						if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % width) + startX);
							yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran.nextInt() % 20));
						} else {
							xPos[i] = (short) (startX);
							yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt() % height) + startY);
						}
					}

					ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
				}
			}
		}
	}

	/**
	 * Clears the particles so the next drawMovePoint call builds a new set.
	 */
	public static void clearMovePoint() {
		point = null;
		xSpeed = null;
		ySpeed = null;
		xPos = null;
		yPos = null;
	}

	/**
	 * Flight is allowed only in scenes whose allowFly entry is 1; an unknown scene never allows
	 * it.
	 */
	public boolean checkStartFly() {
		short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
		if (sceneIndex < 0) {
			return false;
		} else {
			return GameData.allowFly[sceneIndex] == 1;
		}
	}

	/**
	 * Landing is possible only where the lead's block does not collide.
	 */
	public boolean checkEndFly() {
		return !GameData.teamRoles[GameData.firstRoleIndex].checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1));
	}

	/**
	 * Opens the SMS board with external text. A note is appended after a '#': the free-charge
	 * notice once payedTotal reaches a positive maxPayTotal, otherwise smsMsg if set.
	 */
	public void externalSms(int smstype, String smsInfo) {
		if (SceneCanvas.self.game.smsPan == null) {
			SceneCanvas.self.game.smsPan = new SmsPan();
		}
		SceneCanvas.self.game.smsPan.type = (byte) smstype;
		SceneCanvas.self.game.smsPan.state = 6;

		StringBuffer bf = new StringBuffer();
		bf.append(smsInfo);
		if (SmsPan.payedTotal >= SmsConfig.maxPayTotal && SmsConfig.maxPayTotal > 0) {
			bf.append("#注：您已消费到" + SmsConfig.maxPayTotal + "元，现在所有的计费点都是免费的，谢谢支持！");
		} else {
			if (SmsConfig.smsMsg != null) {
				bf.append("#" + SmsConfig.smsMsg);
			}
		}

		SceneCanvas.self.game.smsPan.external = bf.toString();
		SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
	}

	/**
	 * Directions 0..3 are walking and 4..7 standing. Standing adds 4 to each team role's direction
	 * and keeps its animation running every frameStep.
	 */
	public void teamStand() {
		// In inTaroma only the lead is handled. It is set to standing when not in the sky, and its
		// frames keep advancing.
		if (inTaroma) {
			if (!GameData.teamRoles[GameData.firstRoleIndex].inSky) {
				if (GameData.teamRoles[GameData.firstRoleIndex].currentDirect < 4) {
					GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect + 4);
				} else {
					GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
				}

			}

			if ((SceneCanvas.self.threadStep % GameData.frameStep) == 0) {
				GameData.teamRoles[GameData.firstRoleIndex].nextFrame(true);
			}
		} else {
			for (int i = 0; (GameData.teamRoles != null) && (i < GameData.teamRoles.length); i++) {
				if (GameData.teamRoles[i].currentDirect == 0) {
					GameData.teamRoles[i].changeDirect(4);
				} else if (GameData.teamRoles[i].currentDirect == 1) {
					GameData.teamRoles[i].changeDirect(5);
				} else if (GameData.teamRoles[i].currentDirect == 2) {
					GameData.teamRoles[i].changeDirect(6);
				} else if (GameData.teamRoles[i].currentDirect == 3) {
					GameData.teamRoles[i].changeDirect(7);
				}
				if ((SceneCanvas.self.threadStep % GameData.frameStep) == 0) {
					GameData.teamRoles[i].nextFrame(true);
				}
			}
		}
	}

}
