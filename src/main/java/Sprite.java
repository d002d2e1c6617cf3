/*
 * Represents a map character drawn from either a still image or an animation. It moves around the
 * scene with collision tests against the ground edges, its own range box, map blocks and other
 * sprites, and it sums up combat totals from base status, equipment, skills, artifacts and bought
 * flight tiers. Scripted walks (walkTo or walkToFront, then repeated commandWalk calls) and acted
 * animations (actPlay) run through per-frame calls, and each advances the shared event manager
 * with nextScript when it finishes. The lead team role keeps a trail in followCoord and then calls
 * GameData.updateTeamPosition. startFly and endFly move that role between the sprite layer and the
 * fly layer and swap its animation file.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends MyLayer {
	/**
	 * type chooses the branch that paint, paintBlock, getBlock, nextFrame and setFrame follow; the
	 * constructor sets it, and nothing else in the shown code changes it.
	 */
	public static final byte TYPE_IMG = 0;
	public static final byte TYPE_ANI = 1;
	public byte type;
	/**
	 * Values 0 to 3 are the walking directions that move, commandWalk and updateFollowCoord act
	 * on; 4 to 7 are standing variants that only getChatArea, initFollowCoord and the changeDirect
	 * remapping handle.
	 */
	public static final byte DIR_DOWN = 0;
	public static final byte DIR_UP = 1;
	public static final byte DIR_LEFT = 2;
	public static final byte DIR_RIGHT = 3;
	public static final byte DIR_STAND_DOWN = 4;
	public static final byte DIR_STAND_UP = 5;
	public static final byte DIR_STAND_LEFT = 6;
	public static final byte DIR_STAND_RIGHT = 7;
	public byte currentDirect;
	public byte prevDirect;
	/**
	 * Pixels moved per step; walkTo overwrites it and it keeps that value after the walk ends,
	 * while startFly and endFly reset it to the fly and general speeds.
	 */
	public byte speed = 4;
	public static final byte SPTYPE_MAINROLE = 1;
	public static final byte SPTYPE_NPC = 2;
	public static final byte SPTYPE_ENEMYBOSS = 3;
	public byte spriteType;
	public Image roleImg;
	/**
	 * Flat list of x, y, width, height groups, relative to the foot point; image sprites get one
	 * strip along the bottom of the image.
	 */
	public short[] block;
	/**
	 * Drawn bounds as x offset, y offset, width, height relative to the position; other sprites'
	 * checkBlock reads it through getSize for a coarse overlap test.
	 */
	private short[] size;
	public Animate ani;
	/**
	 * While set, move skips every collision test, so a scripted walk passes through blocks and
	 * other sprites.
	 */
	boolean inCommandWalk;
	public boolean inSky;
	public boolean canFly;
	short walkToX;
	short walkToY;
	byte walkToDir;
	
	public boolean inActPlaying;
	public int actPlayCount;
	public byte playerNextAct;
	/**
	 * Offsets applied only when drawing in paint; hit boxes and collision tests ignore them.
	 */
	short xoff;
	short yoff;
	Image faceImg;
	
	/**
	 * Indices into statusData; the getTotal methods read base values and their ADD counterparts at
	 * these slots.
	 */
	public static final byte STATUS_LV = 0;

	public static final byte STATUS_EXP = 1;

	public static final byte STATUS_NEXTEXP = 2;

	public static final byte STATUS_HP = 3;

	public static final byte STATUS_HPMAX = 4;

	public static final byte STATUS_MP = 5;

	public static final byte STATUS_MPMAX = 6;
	
	public static final byte STATUS_ATTACK = 7;

	public static final byte STATUS_DEFENCE = 8;

	public static final byte STATUS_SPEED = 9;
	
	public static final byte STATUS_DODGE = 10;

	public static final byte STATUS_ADDATTACK = 11;

	public static final byte STATUS_ADDDEFENCE = 12;

	public static final byte STATUS_ADDHPMAX = 13;

	public static final byte STATUS_ADDMPMAX = 14;

	public static final byte STATUS_ADDSPEED = 15;

	public static final byte STATUS_ADDDODGE = 16;

	public static final byte STATUS_FRIENDSHIP = 17;

	public static final byte STATUS_GOODNESS = 18;

	public static final byte STATUS_FORCE = 19;

	public static final byte STATUS_BODYMOVE = 20;

	public static final byte STATUS_PHYSICALSTRENGTH = 21;

	public static final byte STATUS_INTELLECT = 22;

	public static final byte STATUS_ADDFORCE = 23;

	public static final byte STATUS_ADDBODYMOVE = 24;

	public static final byte STATUS_ADDPHYSICALSTRENGTH = 25;

	public static final byte STATUS_ADDINTELLECT = 26;
	
	public static final byte STATUS_latent = 27;

	public static final byte STATUS_knack = 28;

	/**
	 * 28 + 1 = 29, the length a statusData array needs to cover every STATUS index.
	 */
	static byte statusLen = STATUS_knack + 1;
	/**
	 * Trail entries of x, y and direction with the newest at index 0, filled by initFollowCoord
	 * and shifted by renewFollowCoord.
	 */
	public short[] followCoord[];
	public int[] statusData;
	/**
	 * Temporary offsets that are added straight into the attack, defence, dodge, HP max and MP max
	 * totals.
	 */
	public short attOff_temporary;
	public short defOff_temporary;
	public short dodgeOff_temporary;
	public short hpOff_temporary;
	public short mpOff_temporary;

	public byte goAround_stop_act;
	public byte goAround_hpOff;
	public byte goAround_mpOff;
	public byte goAround_attOff;
	public byte goAround_defOff;
	public byte goAround_dodgeOff;
	/**
	 * Rectangle x, y, width, height that move keeps the sprite inside; enemyAI also uses it as the
	 * chase zone and the chase clamp.
	 */
	public short[] range;

	/**
	 * When false, commandWalk steps without turning, so move keeps going along the existing
	 * currentDirect; every finished walk sets it back to true.
	 */
	boolean autoChangeDir = true;
	public boolean canCrossBlock;
	boolean canCrossEvent;
	boolean firstX = true;
	boolean dodgeSuccess;
	int hpLast;
	int mpLast;
	public String name;
	String battleAniPath;
	String attackStr;
	public byte[] targetIndex;
	public byte enemyCount;
	public byte[] enemyNums;
	int enemyCounter = -1;
	Enemy enemy;
	public Equip[] equip;
	public String face;
	public String sysface;
	public Image sysfaceImg;
	public Skill[] skill;
	Animate battleani;

	public boolean battleRole;
	
	public short battleWidth;
	public short battleHeight;
	public String battleface;
	public Skill[] battleRealSkill;
	public short choosedSkill;
	public short choosedItem;
	final static byte general_SPEED = 4;
	final static byte general_FLY_SPEED = 5;
	final static byte world_SPEED = 4;
	final static byte world_FLY_SPEED = 5;

	/**
	 * STAND to SKILL are battle state codes; the ACT_ values are the actState codes that enemyAI
	 * switches between.
	 */
	static byte STAND = 0;
	static byte HURT = 1;
	static byte DEATH = 2;
	static byte ACT = 3;
	static byte USE_ITEM = 4;
	static byte SKILL = 5;
	public static byte ACT_WALK = 0;
	public static byte ACT_RUN = 1;
	public static byte ACT_Battle = 2;
	public static byte ACT_DIE = 3;
	public static byte ACT_appear = 4;
	/**
	 * Chase target taken from the lead role's position in enemyAI; null whenever the enemy is not
	 * chasing.
	 */
	short[] objPos;
	short[] srcPos;
	public byte actState;
	/**
	 * Battle-screen position that paint and getBlock use instead of xPosition and yPosition
	 * whenever battleani is set.
	 */
	public short bxPosition;
	public short byPosition;
	 
	/**
	 * An animated sprite takes its bounds from the animation, and width and height are size[2] and
	 * size[3].
	 */
	public Sprite(Animate anime) {
		type = TYPE_ANI;
		this.ani = anime;
		if (ani != null)
			size = ani.getSize();
		width = size[2];
		height = size[3];
	}

	/**
	 * The bounds are centred horizontally with their bottom at the position, which matches the
	 * HCENTER | BOTTOM anchor in paint. For example, a 32x48 image gives size {-16,-48,32,48} and
	 * a block strip of {-16,-8,32,8} along the feet.
	 */
	public Sprite(Image img) {
		type = TYPE_IMG;
		roleImg = img;
		size = new short[] { (short) (-roleImg.getWidth() / 2),
				(short) (-roleImg.getHeight()), (short) roleImg.getWidth(),
				(short) roleImg.getHeight() };
		width = size[2];
		height = size[3];
		block = new short[] { (short) (-roleImg.getWidth() / 2), -8,
				(short) (roleImg.getWidth()), 8 };
	}

	/**
	 * When battleani is set it is drawn in place of the map animation, at the battle position plus
	 * the drawing offsets.
	 */
	public void paint(Graphics g) {
		if (visible) {
			switch (type) {
			case TYPE_IMG:
				if (roleImg != null)
					g.drawImage(roleImg, xPosition + xoff, yPosition + yoff,
							Graphics.HCENTER | Graphics.BOTTOM);
				break;
			case TYPE_ANI:
				if(battleani!=null)
				{ 
					// The animation's coordinates are written just before painting because
					// getBlock and move also rewrite them on the same Animate object.
					battleani.xPosition = (short) (bxPosition + xoff);
					battleani.yPosition = (short) (byPosition + yoff);
					
					battleani.paint(g); 
				}
				else
				{
					if(ani!=null)
					{
						ani.xPosition = (short) (xPosition + xoff);
						ani.yPosition = (short) (yPosition + yoff);
						ani.paint(g);
					}
				}
				break;
			}
		}
	}

	/**
	 * Draws hit boxes in red and, for map animations, the range rectangle in blue, which helps
	 * when checking collision data.
	 */
	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		if (type == TYPE_ANI) {
			if(battleani!=null)
			{
				battleani.paintBlock(g);
			}
			else
			{
				if(ani!=null)
				{
					// The map animation is placed at the bare position, without xoff and yoff, so
					// the drawn boxes match what move tests.
					ani.setPosition(xPosition, yPosition);
					ani.paintBlock(g);
					if(this.range!=null)
					{
						g.setColor(0x0000ff);
						g.drawRect(this.range[0], this.range[1], this.range[2], this.range[3]);
					}
				}
			}
		} else if (type == TYPE_IMG) {
			// Each group of four entries is one rectangle, offset from the foot point.
			for (int i = 0; block != null && i < block.length; i = i + 4) {
				g.drawRect(xPosition + block[i], yPosition + block[i + 1],
						block[i + 2], block[i + 3]);
			}
		}
	}

	public void nextFrame(boolean loop) {
		if (type == TYPE_ANI && ani != null)
			ani.nextFrame(loop);
	}

	public void setFrame(int frameId) {
		if (type == TYPE_ANI && ani != null)
			ani.setFrame(frameId);
	}

	/**
	 * Returns hit boxes in scene coordinates. For images this is only the first block rectangle
	 * shifted by the position; for example, position (100,200) with block {-16,-8,32,8} gives
	 * {84,192,32,8}. For animations it is box set index of frame argument 0, taken at the battle
	 * or map position. Any exception gives null.
	 */
	public short[] getBlock(int index) {
		short[] result = null;
		try {
			switch (type) {
			case TYPE_IMG:
				if (roleImg != null) {
					result = new short[] { (short) (xPosition + block[0]),
							(short) (yPosition + block[1]), block[2], block[3] };
				} else
					result = null;
				break;
			case TYPE_ANI:
				if(battleani!=null)
				{
					battleani.xPosition = bxPosition;
					battleani.yPosition = byPosition;
					result = battleani.getRectBoxByFrame(0, index);
				}
				else
				{
					if(ani!=null)
					{
						ani.xPosition = xPosition;
						ani.yPosition = yPosition;
						result = ani.getRectBoxByFrame(0, index);
					}
				}
				break;
			}
		} catch (Exception err) {
			err.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Records the requested direction and selects the matching animation act. While Game.inTaroma
	 * is set and this sprite's id is 1, a sprite in the sky folds standing directions 4 to 7 onto
	 * 0 to 3, and a grounded one adds 8. For example, DIR_STAND_LEFT in the sky plays act 2, and
	 * DIR_LEFT on the ground plays act 10. currentDirect keeps the unmapped value, and image
	 * sprites ignore the call entirely.
	 */
	public void changeDirect(int direct) {
		if (type == TYPE_ANI) {
			currentDirect = (byte) direct;
			if (ani != null) {
				if (Game.inTaroma && this.id == 1)
				{
					if (this.inSky)  
					{
						if (direct >= 4)
							direct -= 4;
					} else {
						direct += 8;
					}
				}
				ani.setAct(direct);
			}
		}
	}

	/**
	 * Called once per frame during a scripted walk. When firstX is set, the x axis is finished
	 * before the y axis; otherwise the order is reversed. An axis counts as done once the sprite
	 * is within speed pixels of the target. For example, with speed 4 and a move from x 100 toward
	 * 90, the sprite steps to 96 and then 92, and it stops there because neither 88 > 90 nor 96 <
	 * 90 holds.
	 */
	public void commandWalk() {
		if (inCommandWalk) {
			if (firstX) {
				if (xPosition - speed > walkToX) {
					if (autoChangeDir)
						changeDirect(DIR_LEFT);
					move();
				} else if (xPosition + speed < walkToX) {
					if (autoChangeDir)
						changeDirect(DIR_RIGHT);
					move();
				} else if (yPosition - speed > walkToY) {
					if (autoChangeDir)
						changeDirect(DIR_UP);
					move();
				} else if (yPosition + speed < walkToY) {
					if (autoChangeDir)
						changeDirect(DIR_DOWN);
					move();
				} else {
					// On arrival the sprite resets to frame 0, takes its requested final facing
					// and lets the event script continue.
					setFrame(0);
					inCommandWalk = false;
					// A walkToDir outside 0 to 3, such as -1, leaves the sprite facing the way it
					// last walked.
					if (walkToDir >= 0 && walkToDir <= 3)
						changeDirect(walkToDir);
					autoChangeDir = true;
					SceneCanvas.self.game.eventManager
							.nextScript(2);
				}
			} else {
				if (yPosition - speed > walkToY) {
					if (autoChangeDir)
						changeDirect(DIR_UP);
					move();
				} else if (yPosition + speed < walkToY) {
					if (autoChangeDir)
						changeDirect(DIR_DOWN);
					move();
				} else if (xPosition - speed > walkToX) {
					if (autoChangeDir)
						changeDirect(DIR_LEFT);
					move();
				} else if (xPosition + speed < walkToX) {
					if (autoChangeDir)
						changeDirect(DIR_RIGHT);
					move();
				} else {
					setFrame(0);
					inCommandWalk = false;
					if (walkToDir >= 0 && walkToDir <= 3)
						changeDirect(walkToDir);
					autoChangeDir = true;
					SceneCanvas.self.game.eventManager
							.nextScript(2);
				}
			}
		}
	}
 

	/**
	 * Tries one step of speed pixels along currentDirect for an animated sprite. It checks a probe
	 * box built from box set 0 of the current frame and then applies the step, a sidestep, or no
	 * move, depending on the sprite type. The lead team role renews the trail after a real step,
	 * and the walking animation advances every frameStep ticks.
	 */
	public void move() {
		if (type == TYPE_ANI && ani != null) {   
			ani.xPosition = this.xPosition;  
			ani.yPosition = this.yPosition; 
			boolean canMove = true;
			short[] checkBox = ani.getRectBoxByFrame(0, 0);
			if (!canCrossBlock) {
				boolean collison;
				// Scripted walks skip collision, so the script can move characters through any
				// obstacle.
				if (!inCommandWalk) {   
					// If the box already overlaps something, only the speed-wide strip just ahead
					// is tested, which lets a stuck sprite walk out. For example, box
					// {100,200,20,10} with speed 4 walking down becomes {100,210,20,4}.
					if (checkBoxCollision(checkBox)) { 
						if (checkBox != null) {
							for (int k = 0; k < checkBox.length; k = k + 4) {
								switch (currentDirect) {
								case DIR_DOWN:
									checkBox[k + 1] = (short) (checkBox[k + 1] + checkBox[k + 3]);
									checkBox[k + 3] = speed;
									break;
								case DIR_UP:
									checkBox[k + 1] = (short) (checkBox[k + 1] - speed);
									checkBox[k + 3] = speed;
									break;
								case DIR_LEFT:
									checkBox[k] = (short) (checkBox[k] - speed);
									checkBox[k + 2] = speed;
									break;
								case DIR_RIGHT:
									checkBox[k] = (short) (checkBox[k] + checkBox[k + 2]);
									checkBox[k + 2] = speed;
									break;
								}
							}
						}
						collison = checkBoxCollision(checkBox);
					} else {
						// Otherwise the box is stretched by speed toward the movement, covering
						// both where it is and where it would go; {100,200,20,10} walking down
						// becomes {100,200,20,14}.
						if (checkBox != null) {
							for (int k = 0; k < checkBox.length; k = k + 4) {
								switch (currentDirect) {
								case DIR_DOWN:
									checkBox[k + 3] = (short) (checkBox[k + 3] + speed);
									break;
								case DIR_UP:
									checkBox[k + 1] = (short) (checkBox[k + 1] - speed);
									checkBox[k + 3] = (short) (checkBox[k + 3] + speed);
									break;
								case DIR_LEFT:
									checkBox[k] = (short) (checkBox[k] - speed);
									checkBox[k + 2] = (short) (checkBox[k + 2] + speed);
									break;
								case DIR_RIGHT:
									checkBox[k + 2] = (short) (checkBox[k + 2] + speed);
									break;
								}
							}
						}
						collison = checkBoxCollision(checkBox);
					}
				} else {
					collison = false;
				}
				if (collison) {      
					if (spriteType == SPTYPE_MAINROLE) { 
						// The main role tries to slide around the obstacle; findRoad returns a
						// unit vector that is multiplied by speed here.
						short[] adjustVector = findRoad(checkBox);   
						if (adjustVector != null) {
							// The sidestep is taken only if the new y is greater than checkBox[3]
							// and less than groundHeight, and the new x stays at least half the
							// sprite width from both side edges. During event autoplay the
							// sidestep is taken unconditionally.
							if (this.yPosition + this.speed * adjustVector[1] > (checkBox[3] + 0)
									&& this.yPosition + speed * adjustVector[1] < SceneCanvas.self.game.groundHeight
									&& this.xPosition + speed * adjustVector[0] > (this.width / 2 + 0)
									&& this.xPosition + speed * adjustVector[0] < SceneCanvas.self.game.groundWidth
											- this.width / 2
									|| SceneCanvas.self.game.eventManager.inEventAutoPlay) {
								// Here the trail is renewed before the position changes, so it
								// records the spot the sidestep starts from.
								if ((speed * adjustVector[0]!=0 || speed * adjustVector[1]!=0) && this == GameData.teamRoles[GameData.firstRoleIndex])
								{
									this.renewFollowCoord();
								}
								this.xPosition += speed * adjustVector[0];
								this.yPosition += speed * adjustVector[1];

								if (SceneCanvas.self.threadStep
										% GameData.frameStep == 0) {
									nextFrame(true);
								}
								// Returning skips the normal step and the frame advance below,
								// because the sidestep has already animated.
								return;
							}
						} else {
							// The main role is boxed in, so it stops on the standing frame.
							canMove = false;
							setFrame(0);
							if (inCommandWalk) {
								inCommandWalk = false;
								SceneCanvas.self.game.eventManager
										.nextScript(6);
								setFrame(0);
								return;
							}
						}
					} else if (spriteType == SPTYPE_NPC) {
						// Blocked NPCs simply stand still on frame 0.
						canMove = false;
						setFrame(0);
					} else if (spriteType == SPTYPE_ENEMYBOSS) {
						// A blocked boss drops the direction it was taking from the candidate list
						// and picks another one at random; the list is then refilled with all four
						// directions for the next time.
						canMove = false;
						if (autoMoveDirArr != null) {
							autoMoveDirArr = Tools
									.removeNumberFromByteArr(autoMoveDirArr,
											currentDirect);
						}
						int ran = Math.abs((SceneCanvas.ran.nextInt())
								% autoMoveDirArr.length);
						currentDirect = autoMoveDirArr[ran];
						autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP,
								DIR_LEFT, DIR_RIGHT };
					}
				}
				else
				{
					// No collision was found, so the ordinary step below is taken.
					canMove=true;  
				}
			} else {
				// Sprites that cross blocks test only a speed-wide strip ahead against the ground
				// edges, so they can pass over map blocks and sprites but cannot leave the map.
				if (checkBox != null) {
					for (int k = 0; k < checkBox.length; k = k + 4) {
						switch (currentDirect) {
						case DIR_DOWN:
							checkBox[k + 1] = (short) (checkBox[k + 1] + checkBox[k + 3]);
							checkBox[k + 3] = speed;
							break;
						case DIR_UP:
							checkBox[k + 1] = (short) (checkBox[k + 1] - speed);
							checkBox[k + 3] = speed;
							break;
						case DIR_LEFT:
							checkBox[k] = (short) (checkBox[k] - speed);
							checkBox[k + 2] = speed;
							break;
						case DIR_RIGHT:
							checkBox[k] = (short) (checkBox[k] + checkBox[k + 2]);
							checkBox[k + 2] = speed;
							break;
						}
					}
				}
				if (checkSide(checkBox)) {
					canMove = false;
				} else {
					canMove = true;
				}
			}
			// Applies one step of speed pixels along the current walking direction; standing
			// directions fall through without moving.
			if (canMove) {
				switch (currentDirect) {
				case DIR_DOWN:
					this.yPosition += speed;
					break;
				case DIR_UP:
					this.yPosition -= speed;
					break;
				case DIR_LEFT:
					this.xPosition -= speed;
					break;
				case DIR_RIGHT:
					this.xPosition += speed;
					break;
				}
				// Only the lead team role records its trail, because the followers are placed from
				// it.
				if (this == GameData.teamRoles[GameData.firstRoleIndex])
					this.renewFollowCoord();
			}
			// Main roles and NPCs animate only while actually moving, whereas a boss keeps
			// animating even when it is blocked.
			if (spriteType == SPTYPE_MAINROLE || spriteType == SPTYPE_NPC) {
				if (canMove
						&& SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					nextFrame(true);
				}
			} else if (spriteType == SPTYPE_ENEMYBOSS) {
				if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					nextFrame(true);
				}
			}

		}
	}

	/**
	 * Arms a scripted walk; commandWalk does the stepping on later frames. The speed set here
	 * stays in effect after the walk ends.
	 */
	public void walkTo(int x, int y, int direction, byte speed) {
		walkToX = (short) x;
		walkToY = (short) y;
		walkToDir = (byte) direction;
		inCommandWalk = true;
		this.speed = speed;
	}

	/**
	 * Walks dis pixels ahead of the current walking direction and keeps that facing at the end; a
	 * standing direction (4 to 7) arms no walk.
	 */
	public void walkToFront(int dis, byte speed) {
		switch (currentDirect) {
		case DIR_DOWN:
			walkTo(xPosition, yPosition + dis, currentDirect, speed);
			break;
		case DIR_UP:
			walkTo(xPosition, yPosition - dis, currentDirect, speed);
			break;
		case DIR_LEFT:
			walkTo(xPosition - dis, yPosition, currentDirect, speed);
			break;
		case DIR_RIGHT:
			walkTo(xPosition + dis, yPosition, currentDirect, speed);
			break;
		}
	}

	/**
	 * Adds base force, added force, the force from equipment in slots 0 to 7 and each skill's
	 * force and add_force. For example, 10 + 2 + 5 from equipment + 3 from skills gives 20. A
	 * non-null equip array needs at least 8 entries.
	 */
	public int getTotalForce() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_FORCE];
		total += this.statusData[Sprite.STATUS_ADDFORCE];
		int toForce = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toForce += equip[i].getWeaponForce();
			}
		}
		total += toForce;
		int gotFromSkill = 0;
		if (this.skill != null) {
			for (int i = 0; i < this.skill.length; i++) {
				if (skill[i] != null) {
					gotFromSkill += this.skill[i].force;
					gotFromSkill += skill[i].add_force;
				}
			}
		}
		total += gotFromSkill;
		return total;
	}

	/**
	 * Follows the same pattern as getTotalForce, using body move from status, equipment and
	 * skills.
	 */
	public int getTotalBodyMove() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_BODYMOVE];
		total += this.statusData[Sprite.STATUS_ADDBODYMOVE];
		int toBodyMove = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toBodyMove += equip[i].getWeaponBodyMove();
			}
		}
		total += toBodyMove;
		int gotFromSkill = 0;
		if (this.skill != null) {
			for (int i = 0; i < this.skill.length; i++) {
				if (skill[i] != null) {
					gotFromSkill += this.skill[i].bodyMove;
					gotFromSkill += skill[i].add_BodyMove;
				}
			}
		}
		total += gotFromSkill;
		return total;
	}

	/**
	 * Adds base and added strength plus equipment; unlike force and body move, skills add nothing
	 * here.
	 */
	public int getTotalPhisicalStrength() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_PHYSICALSTRENGTH];
		total += this.statusData[Sprite.STATUS_ADDPHYSICALSTRENGTH];
		int toPhisicalStrength = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toPhisicalStrength += equip[i].getWeaponPhisicalStrength();
			}
		}
		total += toPhisicalStrength;
		return total;
	}

	/**
	 * Adds base and added intellect plus equipment, with no skill contribution.
	 */
	public int getTotalIntellect() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_INTELLECT];
		total += this.statusData[Sprite.STATUS_ADDINTELLECT];
		int toIntellect = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toIntellect += equip[i].getWeaponIntellect();
			}
		}
		total += toIntellect;
		return total;
	}

	/**
	 * Each point of total force adds 2 attack.
	 */
	static final byte forceToAtk = 2;

	/**
	 * Builds attack from base, added and temporary attack, plus force times 2 and the equipment
	 * bonus. Equipment whose effect type is 1 adds its base effect and its addEquipAtk; other
	 * equipment adds only addEquipAtk, and equipment with an unknown number adds nothing.
	 * Artifacts held for this role add a percentage, and then each bought flight tier adds a flat
	 * amount.
	 */
	public int getTotalAttack() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_ATTACK];
		total += this.statusData[Sprite.STATUS_ADDATTACK];
		total += this.attOff_temporary;
		total += this.getTotalForce() * forceToAtk;
		int toAtk = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null) {
					short index = Equip.getEquipNumberIndex(equip[i].number);
					if (index >= 0) {
						if (Equip.equipEffect[index][0] == 1) {
							toAtk += equip[i].baseEquipEffect + equip[i].addEquipAtk;
						} else {
							toAtk += equip[i].addEquipAtk;
						}
					}
				}
			}
		}
		total += toAtk;
		short add = 0;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				add += GameData.artifacts[i].addAtk;
			}
		}
		// Integer percent applied after equipment but before flight bonuses, so flight tiers are
		// not scaled. For example, a total of 150 with a 10 percent artifact bonus becomes 150 +
		// 15 = 165.
		total += total * add / 100;
		if (SmsPan.buyFlyTimes > 0) {
			// With buyFlyTimes at 2, rows 0 and 1 both add their column 2; across the getTotal
			// methods, columns 0 to 4 feed HP max, MP max, attack, defence and dodge.
			for (int i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if (SmsPan.buyFlyTimes >= (i + 1)) {
					total += SmsPan.flyAddAtkDef[i][2];
				}
			}
		}
		return total;
	}

	/**
	 * Builds defence like attack, except that body move gives 2 defence per point and only
	 * equipment of effect type 2 adds its base effect. Artifacts add a flat amount rather than a
	 * percentage, and flight tiers add column 3.
	 */
	public int getTotalDefence() {
		int total = 0;  
		total += this.statusData[Sprite.STATUS_DEFENCE];
		total += this.statusData[Sprite.STATUS_ADDDEFENCE];
		total += this.defOff_temporary;
		total += this.getTotalBodyMove() * bodyMoveToDef;  
		int toDef = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null) {
					short index = Equip.getEquipNumberIndex(equip[i].number);
					if (index >= 0) {
						if (Equip.equipEffect[index][0] == 2) {
							toDef += equip[i].baseEquipEffect + equip[i].addEquipDef;
						} else {
							toDef += equip[i].addEquipDef;
						}
					}
				}
			}
		}
		total += toDef;

		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				total += GameData.artifacts[i].addDef;
			}
		}
		if (SmsPan.buyFlyTimes > 0) {
			for (int i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if (SmsPan.buyFlyTimes >= (i + 1)) {
					total += SmsPan.flyAddAtkDef[i][3];
				}
			}
		}
		return total;
	}

	/**
	 * Speed has no temporary or skill part; equipment and this role's artifacts add flat amounts.
	 */
	public int getTotalSpeed() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_SPEED];
		total += this.statusData[Sprite.STATUS_ADDSPEED];
		int toSpeed = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toSpeed += equip[i].special_speed;
			}
		}
		total += toSpeed;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				total += GameData.artifacts[i].addSpeed;
			}
		}
		return total;
	}

	/**
	 * Dodge adds skills and temporary dodge, then an artifact percentage as in attack, then flight
	 * column 4 after scaling.
	 */
	public int getTotalDodge() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_DODGE];
		total += this.statusData[Sprite.STATUS_ADDDODGE];
		total += this.dodgeOff_temporary;
		int toDodge = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					toDodge += equip[i].special_dodge;
			}
		}
		total += toDodge;
		int gotFromSkill = 0;
		if (this.skill != null) {
			for (int i = 0; i < this.skill.length; i++) {
				if (skill[i] != null) {
					gotFromSkill += this.skill[i].dodge;
					gotFromSkill += skill[i].add_dodge;
				}
			}
		}
		total += gotFromSkill;
		short add = 0;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				add += GameData.artifacts[i].addDodge;
			}
		}
		total += total * add / 100;
		if (SmsPan.buyFlyTimes > 0) {
			for (int i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if (SmsPan.buyFlyTimes >= (i + 1)) {
					total += SmsPan.flyAddAtkDef[i][4];
				}
			}
		}
		return total;
	}
 
	/**
	 * Each point of strength adds 10 HP max.
	 */
	static final byte phisicalStrengthToHp = 10;

	/**
	 * HP max adds strength times 10, temporary HP, equipment special and added HP, skills,
	 * artifacts and flight column 0; for example, strength 6 contributes 60.
	 */
	public int getTotalHPMax() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_HPMAX];
		total += this.getTotalPhisicalStrength() * phisicalStrengthToHp;
		total += this.hpOff_temporary;
		int hpFromItem = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					hpFromItem += equip[i].special_hpMax + equip[i].addEquipHPMax;
			}
		}
		total += hpFromItem;
		int gotFromSkill = 0;
		if (this.skill != null) {
			for (int i = 0; i < this.skill.length; i++) {
				if (skill[i] != null) {
					gotFromSkill += this.skill[i].hpMax;
					gotFromSkill += skill[i].add_HPMax;
				}
			}
		}
		total += gotFromSkill;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				total += GameData.artifacts[i].addHp;
			}
		}
		if (SmsPan.buyFlyTimes > 0) {
			for (int i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if (SmsPan.buyFlyTimes >= (i + 1)) {
					total += SmsPan.flyAddAtkDef[i][0];
				}
			}
		}
		return total;
	}

	/**
	 * Each point of intellect adds 8 MP max; for example, intellect 5 contributes 40 before the
	 * other parts are added.
	 */
	static final byte intellectToMp = 8;

	public int getTotalMPMax() {
		int total = 0;
		total += this.statusData[Sprite.STATUS_MPMAX];
		total += this.getTotalIntellect() * intellectToMp;
		total += this.mpOff_temporary;
		int mpFromItem = 0;
		if (equip != null) {
			for (int i = 0; equip != null && i < 8; i++) {
				if (equip[i] != null)
					mpFromItem += equip[i].special_mpMax + equip[i].addEquipMPMax;
			}
		}
		total += mpFromItem;
		int gotFromSkill = 0;
		if (this.skill != null) {
			for (int i = 0; i < this.skill.length; i++) {
				if (skill[i] != null) {
					gotFromSkill += this.skill[i].mpMax;
					gotFromSkill += skill[i].add_MPMax;
				}
			}
		}
		total += gotFromSkill;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave && this.id == GameData.artifacts[i].roleId) {
				total += GameData.artifacts[i].addMp;
			}
		}
		if (SmsPan.buyFlyTimes > 0) {
			for (int i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if (SmsPan.buyFlyTimes >= (i + 1)) {
					total += SmsPan.flyAddAtkDef[i][1];
				}
			}
		}

		return total;
	}

	/**
	 * Returns true if any rectangle leaves the ground area from 0 to the ground width and height,
	 * or leaves the range box. Otherwise it asks the map for blocking tiles and then tests other
	 * sprites. Auto-moving sprites test the whole sprite layer, excluding themselves, with block
	 * type 1. A main role in the sky tests only with this class's checkBlock, which skips bosses;
	 * on the ground it uses the layer's test, excluding the team. Other sprites stop after the map
	 * test.
	 */
	public boolean checkBoxCollision(short[] checkBox) {
		if (checkBox != null) {
			for (int k = 0; k < checkBox.length; k = k + 4) {
				if (checkBox[k] < 0
						|| checkBox[k] + checkBox[k + 2] > SceneCanvas.self.game.groundWidth
						|| checkBox[k + 1] < 0
						|| checkBox[k + 1] + checkBox[k + 3] > SceneCanvas.self.game.groundHeight) {
					return true;
				} else if (range != null) {
					if (checkBox[k] < range[0]
					|| checkBox[k] + checkBox[k + 2] > range[0]
							+ range[2] || checkBox[k + 1] < range[1]
					|| checkBox[k + 1] + checkBox[k + 3] > range[1]
							+ range[3]) {
						return true;
					}
				}
			}
			if (SceneCanvas.self.game.map.checkBlock(checkBox)) {
				return true;
			}

			if (SceneCanvas.self.game.spriteLayer != null) {
				if (this.autoMoving) {
					if (SceneCanvas.self.game.spriteLayer.checkBlock(checkBox, this,
							1)) {
						return true;
					}
				} else {
					if (this.spriteType == SPTYPE_MAINROLE) {
						if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
							if (checkBlock(checkBox, GameData.teamRoles,
									1,
									new byte[] { SPTYPE_ENEMYBOSS }))
								return true;
						} else {
							if (SceneCanvas.self.game.spriteLayer.checkBlock(checkBox,
									GameData.teamRoles,
									1))
								return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tests only the ground edges, for sprites that may cross blocks and sprites.
	 */
	private boolean checkSide(short[] checkBox) {
		if (checkBox != null) {
			for (int k = 0; k < checkBox.length; k = k + 4) {
				if (checkBox[k] < 0
						|| checkBox[k] + checkBox[k + 2] > SceneCanvas.self.game.groundWidth
						|| checkBox[k + 1] < 0
						|| checkBox[k + 1] + checkBox[k + 3] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Scans buildings first and then sprites, returning true on the first overlap. Each spLayer
	 * entry holds a building index followed by two values that are passed to that building's
	 * getBlock with blockType. A sprite is skipped when it is a role whose spriteType is listed in
	 * spType, when it is invisible, or when it appears in the sprites array. Otherwise the first
	 * rectangle of checkBox is tested against the sprite's size box at its position, and only on
	 * overlap are all rectangles tested against its blocks.
	 */
	public boolean checkBlock(short[] checkBox, MyLayer[] sprites,
			int blockType, byte[] spType) {
		if (checkBox == null)
			return false;
		for (int i = 0; SceneCanvas.self.game.spriteLayer.spLayer != null
				&& i < SceneCanvas.self.game.spriteLayer.spLayer.length; i++) {
			if (SceneCanvas.self.game.spriteLayer.spLayer[i] != null
					&& SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]] != null) {
				SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]]
						.getSize();
				short[] block = SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]]
						.getBlock(SceneCanvas.self.game.spriteLayer.spLayer[i][1],
								SceneCanvas.self.game.spriteLayer.spLayer[i][2], blockType);
				if (block != null) {
					for (int k = 0; k < checkBox.length; k = k + 4) {
						for (int l = 0; l < block.length; l = l + 4) {
							if (Tools.checkBoxInter(checkBox[k],
									checkBox[k + 1], checkBox[k + 2],
									checkBox[k + 3], block[l], block[l + 1],
									block[l + 2], block[l + 3])) {
								return true;
							}
						}
					}
				}
			}
		}
		for (int i = 0; SceneCanvas.self.game.spriteLayer.sprites != null
				&& i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
			if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
				byte t = ((Sprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType;
				if (Tools.intArrContain(spType, t))
					continue;
			}
			if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].visible) {
				boolean check = true;
				for (int j = 0; sprites != null && j < sprites.length; j++) {
					if (sprites[j] == SceneCanvas.self.game.spriteLayer.sprites[i]) {
						check = false;
						break;
					}
				}
				if (check) {
					short[] size = SceneCanvas.self.game.spriteLayer.sprites[i]
							.getSize();
					if (size != null
							&& Tools
									.checkBoxInter(
											checkBox[0],
											checkBox[1],
											checkBox[2],
											checkBox[3],
											size[0]
													+ SceneCanvas.self.game.spriteLayer.sprites[i].xPosition,
											size[1]
													+ SceneCanvas.self.game.spriteLayer.sprites[i].yPosition,
											size[2], size[3])) {
						short[] block = SceneCanvas.self.game.spriteLayer.sprites[i]
								.getBlock(blockType);
						if (block != null) {
							for (int k = 0; k < checkBox.length; k = k + 4) {
								for (int l = 0; l < block.length; l = l + 4) {
									if (Tools.checkBoxInter(checkBox[k],
											checkBox[k + 1], checkBox[k + 2],
											checkBox[k + 3], block[l],
											block[l + 1], block[l + 2],
											block[l + 3])) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Puts this role into flight mode. It enters the sky, crossing blocks with the flying body,
	 * only when more than one flight has been bought; otherwise collisions stay on. Game.inTaroma
	 * is set before changeDirect so that the act remapping applies. The other team roles are
	 * hidden, and in the sky the lead role moves from the sprite layer to the fly layer unless a
	 * sprite with its id is already there.
	 */
	public void startFly(int x, int y, int direct) {
		Game.inTaroma = true;
		if (SmsPan.buyFlyTimes > 1) {
			inSky = true;
			canCrossBlock = true;
		} else {
			canCrossBlock = false;
		}
		canCrossEvent = false;

		if (inSky)
			ani.readFile(GameData.flyBody1);
		speed = general_FLY_SPEED;
		setPosition(x, y);
		changeDirect(direct);
		setFrame(0);
		for (int i = 0; i < GameData.teamRoles.length; i++) {
			if (i != GameData.firstRoleIndex)
				GameData.teamRoles[i].visible = false;
		}
		
		
		if (inSky) {
			if (SceneCanvas.self.game.spriteLayer != null) {
				SceneCanvas.self.game.spriteLayer.removeSprite(GameData.teamRoles[GameData.firstRoleIndex]);
				SceneCanvas.self.game.spriteLayer.sortSprite();
				SceneCanvas.self.game.spriteLayer.clearDeleted();
			}
			if (SceneCanvas.self.game.flyLayerManager != null) {
				Sprite tempRole=(Sprite)SceneCanvas.self.game.flyLayerManager.getSprite(GameData.teamRoles[GameData.firstRoleIndex].id);
				if(tempRole==null)
				{
					SceneCanvas.self.game.flyLayerManager.append(GameData.teamRoles[GameData.firstRoleIndex]);
				}
			}
		}



		// With Config.moreSleep, a garbage collection is requested and the thread pauses 200 ms
		// after the image loading.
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
	 * Leaves flight mode, but only for an id found in GameData's role list. If the role was in the
	 * sky, its ground body is reloaded with its pictures taken from the same directory, so
	 * dir/body uses dir/pictures. The role then returns from the fly layer to the sprite layer,
	 * the speed resets and the followers reappear and are repositioned.
	 */
	public void endFly(int x, int y, int direct) {
		short roleIndex=GameData.getRoleNumberIndex(this.id);
		if(roleIndex>=0)
		{
			Game.inTaroma = false;
			this.canCrossBlock = false;
			this.canCrossEvent = false;

			if (this.inSky) {
				this.inSky = false;
				String dirPath=GameData.roleBodys[roleIndex].substring(0,
						GameData.roleBodys[roleIndex].lastIndexOf('/') + 1);
				ani.readFile(
						GameData.roleBodys[roleIndex],
						dirPath+"pictures");
				if(SceneCanvas.self.game.flyLayerManager!=null)
				{
					SceneCanvas.self.game.flyLayerManager.remove(GameData.teamRoles[GameData.firstRoleIndex]);
				}
				if(SceneCanvas.self.game.spriteLayer!=null)
				{
					SceneCanvas.self.game.spriteLayer.addSprite(GameData.teamRoles[GameData.firstRoleIndex]);
				}
			}
			
			this.speed = general_SPEED;
			for (int i = 0; i < GameData.teamRoles.length ; i++) {
				if (i != GameData.firstRoleIndex)
					GameData.teamRoles[i].visible = true;
			}

			setPosition(x, y);
			// Game.inTaroma is already false here, so the direction maps to a plain act.
			changeDirect(direct);
			GameData.updateTeamPosition();
			setFrame(0);

			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sizes the trail to (team size - 1) * teamArrSpace + 1 entries, after refreshing teamArrSpace
	 * from speed, and lays the entries in a line behind the leader. For example, with 3 roles, a
	 * spacing of 4 and speed 4, there are 9 entries; facing down at y 100, they run at y 100, 96,
	 * 92 and so on down to 68.
	 */
	public void initFollowCoord() {
		followCoord = null;
		GameData.updateTeamArrSpace(speed);
		followCoord = new short[(GameData.teamRoles.length - 1)
		                         * GameData.teamArrSpace + 1][3];
		followCoord[0][0] = xPosition;
		followCoord[0][1] = yPosition;
		followCoord[0][2] = currentDirect;
		for (int i = 1; i < followCoord.length; i++) {
			followCoord[i][0] = followCoord[i - 1][0];
			followCoord[i][1] = followCoord[i - 1][1];
			followCoord[i][2] = followCoord[i - 1][2];
			switch (currentDirect) {
			case DIR_STAND_DOWN:
			case DIR_DOWN:
				followCoord[i][1] -= speed;
				break;
			case DIR_STAND_UP:
			case DIR_UP:
				followCoord[i][1] += speed;
				break;
			case DIR_STAND_LEFT:
			case DIR_LEFT:
				followCoord[i][0] += speed;
				break;
			case DIR_STAND_RIGHT:
			case DIR_RIGHT:
				followCoord[i][0] -= speed;
				break;
			}
		}
	}

	/**
	 * Rebuilds the trail at the current size and spacing, keeping the old newest entry. The other
	 * entries form a line at the current position, spaced speed pixels behind the previous one
	 * against the walking direction; standing directions leave them all at the current position.
	 * followCoord must already exist.
	 */
	public void updateFollowCoord() {
		GameData.updateTeamArrSpace(speed);
		short[][] tempCoord = new short[(GameData.teamRoles.length - 1)
				* GameData.teamArrSpace + 1][3];
		tempCoord[0][0] = followCoord[0][0];
		tempCoord[0][1] = followCoord[0][1];
		tempCoord[0][2] = followCoord[0][2];
		for (int i = 1; i < tempCoord.length; i++) {
			tempCoord[i][0] = xPosition;
			tempCoord[i][1] = yPosition;
			tempCoord[i][2] = currentDirect;
			switch (currentDirect) {
			case DIR_DOWN:
				tempCoord[i][1] = (short) (tempCoord[i - 1][1] - speed);
				break;
			case DIR_UP:
				tempCoord[i][1] = (short) (tempCoord[i - 1][1] + speed);
				break;
			case DIR_LEFT:
				tempCoord[i][0] = (short) (tempCoord[i - 1][0] + speed);
				break;
			case DIR_RIGHT:
				tempCoord[i][0] = (short) (tempCoord[i - 1][0] - speed);
				break;
			}
		}
		followCoord = null;
		followCoord = tempCoord;
	}

	public void renewFollowCoord() {
		if (followCoord != null) {
			// Copies from the end toward the front so that each entry moves back one slot before
			// it is overwritten, which drops the oldest entry.
			for (int i = followCoord.length - 1; i > 0; i--) {
				followCoord[i][0] = followCoord[i - 1][0];
				followCoord[i][1] = followCoord[i - 1][1];
				followCoord[i][2] = followCoord[i - 1][2];
			}
			followCoord[0][0] = xPosition;
			followCoord[0][1] = yPosition;
			followCoord[0][2] = currentDirect;
			GameData.updateTeamPosition();
		}
	}

	/**
	 * Returns box 1 shifted by its own size in the facing direction, so the area touches the
	 * sprite's front. For example, box {84,192,32,8} facing up gives {84,184,32,8}.
	 */
	public short[] getChatArea() {
		short[] area = null;
		short[] block = getBlock(1);
		if (block != null) {
			switch (currentDirect) {
			case DIR_STAND_UP:
			case DIR_UP:
				area = new short[] { block[0],
						(short) (block[1] - block[3]),
						block[2], block[3] };
				break;
			case DIR_STAND_DOWN:
			case DIR_DOWN:
				area = new short[] { block[0],
						(short) (block[1] + block[3]),
						block[2], block[3] };
				break;
			case DIR_STAND_LEFT:
			case DIR_LEFT:
				area = new short[] { (short) (block[0] - block[2]),
						block[1], block[2], block[3] };
				break;
			case DIR_STAND_RIGHT:
			case DIR_RIGHT:
				area = new short[] { (short) (block[0] + block[2]),
						block[1], block[2], block[3] };
				break;
			}
		}
		block = null;
		return area;
	}

	/**
	 * Called per frame while an act plays. At the last frame it either finishes and lets the
	 * script continue, when actPlayCount is 1 or less, or it rewinds to frame 0 and counts down. A
	 * count of 3 therefore plays the act three times.
	 */
	public void actPlay() {
		if (type == TYPE_ANI) {
			if (ani.getFrame() < ani.getFrameLength(ani.getActID()) - 1)
				ani.nextFrame(false);
			else {
				if (this.actPlayCount <= 1) {
					this.inActPlaying = false;
					SceneCanvas.self.game.eventManager
							.nextScript(2);
				} else {
					this.actPlayCount--;
					ani.setFrame(0);
				}
			}
		}
	}

	/**
	 * Set by startAutoMove and cleared by stopAutoMove; autoMove and enemyAI wander only while it
	 * is set.
	 */
	protected boolean autoMoving;
	protected boolean canPlay;
	protected long startTime;
	/**
	 * Milliseconds between random direction changes while wandering.
	 */
	protected long delayTime = 10000;
	/**
	 * Candidate directions for a boss; move removes a blocked one before choosing, and it is
	 * refilled after each choice.
	 */
	byte[] autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP, DIR_LEFT, DIR_RIGHT };
	/**
	 * Field that gates wandering; move's local variable of the same name hides it inside that
	 * method.
	 */
	protected boolean canMove;
	protected long noVisibleTime;

	/**
	 * Starts wandering in a random direction. An NPC also switches its animation act, while a boss
	 * only changes currentDirect.
	 */
	public void startAutoMove() {
		if (!canMove)
			return;
		if (autoMoving)
			return;
		autoMoving = true;
		byte dir = (byte) (Math.abs((SceneCanvas.ran.nextInt())) % 4);
		if (spriteType == SPTYPE_NPC) {
			changeDirect(dir);
		} else if (spriteType == SPTYPE_ENEMYBOSS) {
			currentDirect = dir;
		}
	}

	public void stopAutoMove() {
		autoMoving = false;
	}

	/**
	 * Per-frame wandering step; the first call only records the start time, and after each 10000
	 * ms the sprite turns to a random direction before stepping.
	 */
	public void autoMove() {
		if (!canMove)
			return;
		if (!autoMoving) {
			return;
		}

		if (startTime == 0)
			startTime = System.currentTimeMillis();
		if (System.currentTimeMillis() - startTime > delayTime) {
			startTime = System.currentTimeMillis();
			int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 4;
			changeDirect(rnd);
		}
		move();
	}

	/**
	 * Each point of total body move adds 2 defence.
	 */
	final static byte bodyMoveToDef = 2;

	// Looks for a free sidestep perpendicular to the walking direction.
	private short[] findRoad(short[] checkBox) {
		if (checkBox == null) {
			return null;
		}
		// The probe shifts only the first rectangle by 3 pixels, trying down or right first and
		// then up or left; the caller then moves by a full speed in the chosen direction.
		int findDistence = 3;
		short[] vector = null;
		if (this.currentDirect == DIR_LEFT || this.currentDirect == DIR_RIGHT) {
			short[] block = checkBox;
			short[] checkBoxDown = new short[] { block[0],
					(short) (block[1] + findDistence), block[2], block[3] };
			short[] checkBoxUp = new short[] { block[0],
					(short) (block[1] - findDistence), block[2], block[3] };
			if (checkBoxCollision(checkBoxDown) == false) {
				vector = new short[2];
				vector[1] = 1;
				return vector;
			}
			if (checkBoxCollision(checkBoxUp) == false) {
				vector = new short[2];
				vector[1] = -1;
				return vector;
			}
		} else if (this.currentDirect == DIR_UP
				|| this.currentDirect == DIR_DOWN) {
			short[] block = checkBox;
			short[] checkBoxRight = new short[] { (short) (block[0] + findDistence),
					block[1], block[2], block[3] };
			short[] checkBoxLeft = new short[] { (short) (block[0] - findDistence),
					block[1], block[2], block[3] };
			if (checkBoxCollision(checkBoxRight) == false) {
				vector = new short[2];
				vector[0] = 1;
				return vector;
			}
			if (checkBoxCollision(checkBoxLeft) == false) {
				vector = new short[2];
				vector[0] = -1;
				return vector;
			}
		}
		return null;
	}

	/**
	 * Returns the field itself, so a caller that writes into it changes this sprite's bounds.
	 */
	public short[] getSize() {
		return size;
	}

	/**
	 * Per-frame enemy behaviour driven by actState. It can start a battle on contact, chase the
	 * lead role inside range, or wander like autoMove. ACT_appear turns into ACT_WALK after one
	 * call, and ACT_DIE does nothing.
	 */
	public void enemyAI() {
		if (actState == ACT_WALK || actState == ACT_RUN) {
			short[] playerBlock = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
			short[] block = getBlock(1);
			// Contact and chasing apply only during normal play: camera focus done, no free
			// scroll, no flight, no event autoplay and no message on screen. Otherwise the enemy
			// falls back to walking.
			if (SceneCanvas.self.game.customFocusComplete 
					&& !Config.freeScroll
					&& !Game.inTaroma
					&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
							&& !SceneCanvas.self.showMeg) {
				// Contact means the two boxes overlap, or both centre distances are within half
				// the box size plus 10; a block 32 wide triggers within 26 pixels horizontally.
				if (Tools.checkBoxInter(playerBlock, block)
						|| (Math
								.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition
										- xPosition) <= (block[2] / 2 + 10) && Math
								.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition
										- yPosition) <= (block[3] / 2 + 10))) { 
					// Only the first enemy to touch the player claims sceneEnemySp and starts the
					// battle.
					if (SceneCanvas.self.game.sceneEnemySp == null) {
						actState = ACT_Battle;
						SceneCanvas.self.game.sceneEnemySp = this;
						SceneCanvas.self.game.gotoBattle();
					}
					return;
				} else if (range != null) {
					if (Tools.checkBoxInter(range[0], range[1], range[2],
							range[3], playerBlock[0], playerBlock[1],
							playerBlock[2], playerBlock[3])) {
						// On entering the chase, the enemy faces along the larger distance, with
						// ties going horizontal. For example, xDelta 30 and yDelta -10 gives
						// DIR_RIGHT.
						if (actState == ACT_WALK) {
							actState = ACT_RUN;
							objPos = new short[] { GameData.teamRoles[GameData.firstRoleIndex].xPosition,
									GameData.teamRoles[GameData.firstRoleIndex].yPosition };
							int yDelta, xDelta;
							yDelta = objPos[1] - yPosition;
							xDelta = objPos[0] - xPosition;
							if (Math.abs(yDelta) > Math.abs(xDelta)) {
								if (yDelta < 0) {
									currentDirect = DIR_UP;
								} else {
									currentDirect = DIR_DOWN;
								}
							} else {
								if (xDelta < 0) {
									currentDirect = DIR_LEFT;
								} else {
									currentDirect = DIR_RIGHT;
								}
							}
						} else if (actState == ACT_RUN)
						{
							objPos = new short[] { GameData.teamRoles[GameData.firstRoleIndex].xPosition,
									GameData.teamRoles[GameData.firstRoleIndex].yPosition };
						}
					} else {
						actState = ACT_WALK;
						objPos = null;
					}
				}
			} else {
				actState = ACT_WALK;
				objPos = null;
			}
			// Wandering repeats autoMove's timing but picks from autoMoveDirArr without changing
			// the animation act.
			if (actState == ACT_WALK) {
				if (!canMove)
					return;
				if (!autoMoving) {
					return;
				}

				if (startTime == 0)
					startTime = System.currentTimeMillis();
				if (System.currentTimeMillis() - startTime > delayTime) {
					startTime = System.currentTimeMillis();
					int ran = Math.abs((SceneCanvas.ran.nextInt())
							% autoMoveDirArr.length);
					currentDirect = autoMoveDirArr[ran];
					autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP, DIR_LEFT,
							DIR_RIGHT };
				}
				move();
			} else if (actState == ACT_RUN)
			{
				// The chase moves 2 pixels on each axis toward the target, ignoring map blocks.
				// Within 4 pixels of a range edge it moves exactly onto the edge instead; for
				// example, block x 52 with range x 50 moves the sprite 2 left. Equal coordinates
				// count as right or down.
				if (objPos != null && range != null) {
					byte runSpeed = 2;
					if (objPos[0] < xPosition) {
						if (block[0] - 4 >= range[0])
							xPosition -= runSpeed;
						else
							xPosition -= (block[0] - range[0]);
					} else {
						if (block[0] + block[2] + 4 <= range[0] + range[2])
							xPosition += runSpeed;
						else
							xPosition += (range[0] + range[2])
									- (block[0] + block[2]);
					}
					if (objPos[1] < yPosition) {
						if (block[1] - 4 >= range[1])
							yPosition -= runSpeed;
						else
							yPosition -= (block[1] - range[1]);
					} else {
						if (block[1] + block[3] + 4 <= range[1] + range[3])
							yPosition += runSpeed;
						else
							yPosition += (range[1] + range[3])
									- (block[1] + block[3]);
					}
				}
				if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					nextFrame(true);
				}
			}
		} else if (actState == ACT_DIE) {

		} else if (actState == ACT_appear) {
			actState = ACT_WALK;
		}
	}
}
