/*
 * Runs a turn-based battle between the party in roles and the enemies in enemySprite, with all
 * progress held in shared fields rather than passed between methods. newTurn starts each round: in
 * auto battle it hands off to startBattle, otherwise it puts the first living role in cmdRoleQueue
 * into command entry. initSkillPan fills the scroll pan for the role at roleIndex. enemyUseSkill
 * applies the acting enemy's skill, and its callers must set enemyIndex and beatRoleIndex first.
 * battleLose applies the defeat penalties and switches battleState to 5 so that bOverInfo is
 * shown.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Battle {
	
	/**
	 * loading() sets this to 1 once init has run.
	 */
	byte state;

	boolean visible = false;
	/**
	 * loading() clears this after init, so a non-null value is only seen before loading completes.
	 */
	Loading loading = null;
	
	// battle over info
	ColorfulText bOverInfo[];
	// roles
	Sprite[] roles;
	// enemys
	Sprite enemySprite[];

	// battleIndex
	byte battleIndex;
	// order in which roles take commands
	byte[] cmdRoleQueue;
	
	// boss battle
	boolean bossBattle;
	
	// enemyIndex
	byte enemyIndex;
	
	// battle state
	byte battleState;
	/**
	 * Index into roles of the role entering commands; newTurn takes it from cmdRoleQueue and
	 * initSkillPan reads it.
	 */
	byte roleIndex;
	byte commandState;
	/**
	 * Index into roles of the role that single-target enemy skills hit.
	 */
	byte beatRoleIndex;

	byte menuIndex;
	byte skillIndex;
	// auto
	boolean autoBattle;

	// ScrollPan
	ScrollPan skillOrItemPans;

	/**
	 * Index into bOverInfo; battleLose resets it to 0 so the result text shows from the start.
	 */
	int infoIndex;
	
	/**
	 * Copied from autoBattle at the start of each turn, so changing autoBattle during a turn takes
	 * effect only at the next newTurn.
	 */
	boolean inAutoBattle;
	/**
	 * Reset to 0 by newTurn in both the auto and manual paths.
	 */
	int attackStep;
	/**
	 * Position in cmdRoleQueue, not in roles; roleIndex is always read through the queue at this
	 * position.
	 */
	byte cmdRoleIndex;
	
	/**
	 * Unknown ids (negative number index) return before any MP is spent. Each name branch deducts
	 * the skill's MP from eBaseData[2], rolls dodge, and then deals damage. Names that match no
	 * branch spend nothing and do nothing.
	 */
	public void enemyUseSkill(int skillid) {
		short skillNumberIndex = Skill.getSkillNumberIndex(skillid);
		if (skillNumberIndex < 0) {
			return;
		} else {
			String name1 = Skill.skillLib[skillNumberIndex];
			if (name1.equals("\u4f1a\u5fc3\u4e00\u51fb")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				// The roll is 0..99 and the role dodges when it is <= total dodge, so a dodge of
				// 10 succeeds on 11 values out of 100, and even a dodge of 0 succeeds on a roll of
				// 0.
				int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					// A target already at 0 in statusData[3] takes no damage and is flagged as
					// dodged instead.
					if (roles[beatRoleIndex].statusData[3] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						// Example: atk 50 gives 60 after the 120% boost; with defence 20 and
						// add_atk_def 1, hurt is 40.
						int hurt = (atk * 120 / 100) - def;
						if (hurt <= 0) {
							// Minimum damage when defence absorbs everything: eBaseData[9] of 10
							// gives 10/3+1 = 4.
							hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						// statusData[3] is clamped at 0 right after the subtraction, so it never
						// goes negative here.
						roles[beatRoleIndex].statusData[3] -= hurt;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u7834\u9632\u51fb")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					if (roles[beatRoleIndex].statusData[3] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						// Defence is cut to 80% before the add_atk_def factor, with integer
						// division in that order: defence 25 gives 2000/100 = 20, then 20 times
						// the factor.
						int def = roles[beatRoleIndex].getTotalDefence() * 80 / 100 * SmsPan.add_atk_def;
						int hurt = atk - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= hurt;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u4e94\u96f7\u8f70\u9876")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				// Hits every role, each with its own dodge roll; dodgeSuccess is rewritten for all
				// of them.
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[3] > 0) {
							// Damage ignores attack and defence and equals half of each role's own
							// max HP; the eBaseData[9] floor below applies only when half max HP
							// is 0.
							int hurt = (roles[i].getTotalHPMax()/2);
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
							}
							roles[i].statusData[3] -= hurt;
							if (roles[i].statusData[3] < 0) {
								roles[i].statusData[3] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			} else if (name1.equals("\u5341\u65b9\u4ff1\u706d")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
					
				} else {
					if (roles[beatRoleIndex].statusData[3] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						// Example: atk 40 gives 60 at 150%; with defence 20 and factor 1, hurt is
						// 40.
						int hurt = (atk * 150 / 100) - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= hurt;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
						// 30% chance to knock the role out at once
						randomNum = (byte) MyTools.getRandInt(1, 100);
						// This roll happens only after the damage has landed on a role that had
						// HP, so a dodge skips it.
						if ((byte) randomNum <= 30) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u9b42\u98de\u9b44\u6563")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}

				if (roles[beatRoleIndex].dodgeSuccess) {

				} else {
					if (roles[beatRoleIndex].statusData[3] > 0) {
						int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
								+ enemySprite[enemyIndex].enemy.attOff_temporary;
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						int hurt = (atk * 130 / 100) - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= hurt;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
						// Also drains statusData[5] by half of max MP, clamped at 0; a max MP of
						// 30 removes 15.
						roles[beatRoleIndex].statusData[5] -= (roles[beatRoleIndex].getTotalMPMax() / 2);
						if (roles[beatRoleIndex].statusData[5] < 0) {
							roles[beatRoleIndex].statusData[5] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u98ce\u6765\u5929\u964d")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				// Attack is computed once for all targets, while defence is taken per role inside
				// the loop.
				int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[3] > 0) {
							int def = roles[i].getTotalDefence() * SmsPan.add_atk_def;
							int hurt = (atk * 150 / 100) - def;
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
							}
							roles[i].statusData[3] -= hurt;
							if (roles[i].statusData[3] < 0) {
								roles[i].statusData[3] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			} else if (name1.equals("\u708e\u9b54\u638c")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (randomNum <= roles[beatRoleIndex].getTotalDodge()) {
					roles[beatRoleIndex].dodgeSuccess = true;
				} else {
					roles[beatRoleIndex].dodgeSuccess = false;
				}
				if (roles[beatRoleIndex].dodgeSuccess) {
				} else {
					if (roles[beatRoleIndex].statusData[3] > 0) {
						// Order matters: attack is scaled to 150% first and then possibly doubled,
						// all before defence is subtracted, so atk 40 becomes 60 and then 120.
						atk = atk * 150 / 100;
						// 30% chance to double the attack
						randomNum = (byte) MyTools.getRandInt(1, 100);
						if ((byte) randomNum <= 30) {
							atk = 2 * atk;
						}
						int def = roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def;
						int hurt = atk - def;
						if (hurt <= 0) {
							hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= hurt;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					} else {
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}
			} else if (name1.equals("\u5996\u706b\u71ce\u539f")) {
				enemySprite[enemyIndex].enemy.eBaseData[2] -= Skill.skillMP[skillNumberIndex][0];
				int atk = enemySprite[enemyIndex].enemy.eBaseData[4]
						+ enemySprite[enemyIndex].enemy.attOff_temporary;
				for (int i = 0; roles != null && i < roles.length; i++) {
					int randomNum = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (randomNum <= roles[i].getTotalDodge()) {
						roles[i].dodgeSuccess = true;
					} else {
						roles[i].dodgeSuccess = false;
					}
					if (roles[i].dodgeSuccess) {
					} else {
						if (roles[i].statusData[3] > 0) {
							int def = roles[i].getTotalDefence() * SmsPan.add_atk_def;
							// Same all-target form as the earlier loop, at 130%: atk 50 gives 65
							// before each role's defence.
							int hurt = (atk * 130 / 100) - def;
							if (hurt <= 0) {
								hurt = enemySprite[enemyIndex].enemy.eBaseData[9] / 3 + 1;
							}
							roles[i].statusData[3] -= hurt;
							if (roles[i].statusData[3] < 0) {
								roles[i].statusData[3] = 0;
							}
						} else {
							roles[i].dodgeSuccess = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Two passes: the first counts enemies with eBaseData[0] > 0 so the array is sized exactly,
	 * and the second fills it. Entries are 10 plus the array position, so living enemies 0 and 2
	 * give {10, 12}; if none are alive the result is empty.
	 */
	public byte[] getLivedEnemysIndex() {
		int size = 0;
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.eBaseData[0] > 0) {
				size++;
			}
		}
		byte[] enemyIndexs = new byte[size];
		int index = 0;
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.eBaseData[0] > 0) {
				enemyIndexs[index] = (byte) (10 + i);
				index++;
			}
		}
		return enemyIndexs;
	}

	/**
	 * Runs init before marking the battle visible and setting state to 1.
	 */
	public void loading() {
		init();
		loading = null;
		state = 1;
		visible = true;
	}

	/**
	 * battle lose
	 */
	public void battleLose() {
		// battleRecover runs before any penalty, ahead of the money and exp changes.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1,Config.musicVolumn);
		Vector vc = new Vector();
		ColorfulText infotext = new ColorfulText();
		// neither boss nor story battle
		if (!bossBattle && !SceneCanvas.self.game.eventManager.storyBattle) {
			// lose half the money, at most 1000
			int losemoney = 0;
			// Money above 2000 loses a flat 1000; otherwise it loses half, rounded down: 1500
			// loses 750, 2000 loses 1000, 2001 loses 1000.
			if (GameData.money > 2000) {
				losemoney = 1000;
			} else {
				losemoney = GameData.money/2;
			}
			GameData.money -= losemoney;
			// add to battle over info
			infotext.addText("\u6218\u6597\u5931\u8d25", SceneCanvas.self.width, null, Artifacts.color[0]);
			infotext.addText("\u91d1\u94b1\u635f\u5931 "+losemoney, SceneCanvas.self.width, null, Artifacts.color[1]);
			// add roles lose exp
			for (int i = 0; roles != null && i < roles.length; i++) {
				// Each role loses 5% of statusData[1], rounded down: 300 loses 15, while 19 loses
				// 0 and adds no line of text.
				int loseExp = roles[i].statusData[1] * 5 / 100;
				if (loseExp > roles[i].statusData[1]) {
					loseExp = roles[i].statusData[1];
				}
				if (loseExp > 0) {
					roles[i].statusData[1] -= loseExp;
					// add text
					infotext.addText(roles[i].name + "\u6389\u7ecf\u9a8c" + loseExp, SceneCanvas.self.width, null, Artifacts.color[2]);
				}
				
			}
			// Writes the reduced values back through GameData after every role has been changed.
			GameData.updateRoleData(roles);
			infotext.addText("\u56de\u7a0b", SceneCanvas.self.width, null, Artifacts.color[3]);
			vc.addElement(infotext);
		} 
		// boss or story battle: no money or exp is lost
		else {
			infotext.addText("\u6218\u6597\u5931\u8d25", SceneCanvas.self.width, null, Artifacts.color[0]);
			vc.addElement(infotext);
		}
		if(vc.size() > 0){
			bOverInfo = new ColorfulText[vc.size()];
			vc.copyInto(bOverInfo);
		}
		// show gameover info
		infoIndex = 0;
		// State 5 is the result display that walks bOverInfo from infoIndex 0.
		battleState = 5;

	}

	/**
	 * Refreshes usable items and runs per-turn effects before branching, so both auto and manual
	 * turns see the updated state.
	 */
	public void newTurn() {
		updateCanUsedItems();
		changeTurnEffect();
		
		if (autoBattle) {
			inAutoBattle = true;
			// Auto battle
		} else {
			inAutoBattle = false;
		}
		
		if (inAutoBattle) {
			battleIndex = 0;
			attackStep = 0;
			startBattle();
		} else {
			battleState = 1;
			commandState = 0;
			battleIndex = 0;
			attackStep = 0;
			cmdRoleIndex = 0;
			// Manual turns start command entry at the head of cmdRoleQueue.
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			// skip to the first living role
			if (roles[roleIndex].statusData[3] <= 0) {
				// Scans the whole queue from 0 for a role with statusData[3] > 0. Example: with
				// queue {2,0,1} and role 2 dead, cmdRoleIndex becomes 1 and roleIndex becomes 0.
				// If no role is alive, roleIndex stays at the queue head.
				for (int i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) {
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				}
			}
			menuIndex = 0;
		}
		
	}

	/**
	 * initSkillPan
	 */
	public void initSkillPan() {
		// The pan is created once and then reused, with its items cleared on later calls.
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 0;
		Image icon = null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex = 0;
		// Skills whose id has no number index are skipped, so pan positions can differ from
		// battleRealSkill positions.
		for (int i = 0; roles[roleIndex].battleRealSkill != null
				&& i < roles[roleIndex].battleRealSkill.length; i++) {
			short skillNumberIndex = Skill
					.getSkillNumberIndex(roles[roleIndex].battleRealSkill[i].id);
			if (skillNumberIndex >= 0) {
				// Icons load only when showtype is above 1; otherwise icon stays null and the clip
				// values stay 0. Icon table entries are 1-based, hence the -1.
				if (skillOrItemPans.showtype > 1) {
					icon = Equip.iconPic[Skill.skillIcon[skillNumberIndex][0] - 1];
					clipw = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][0];
					cliph = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][1];
					clipIndex = Skill.skillIcon[skillNumberIndex][1] - 1;
				}
				int color = 0xff;
				// grey out skills the role lacks the MP for, after artifact MP reduction
				short totalLostMP = roles[roleIndex].battleRealSkill[i].getRoleTotalMpConsume(
						roles[roleIndex],
						roles[roleIndex].battleRealSkill[i].level);
				short decMpPercent = Artifacts.getArtifactsDecreaseSkillMp(((Sprite)roles[roleIndex]).id);
				// The artifact percentage cuts the cost: a cost of 40 with 25% becomes 40 - 10 =
				// 30. The skill is greyed out when statusData[5] is below that.
				totalLostMP -= totalLostMP*decMpPercent/100; 
				if (roles[roleIndex].statusData[5] < totalLostMP) {
					color = 0xaaaaaa;
				}
				skillOrItemPans.addItem(Skill.skillLib[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						roles[roleIndex].battleRealSkill[i].id,
						roles[roleIndex].battleRealSkill[i].level, color);
			}
		}
		// An empty pan leaves skillIndex and choosedSkill untouched.
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// A remembered choice past the end is clamped to the last entry: with 5 skills, a
			// remembered 7 becomes 4.
			if (roles[roleIndex].choosedSkill >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedSkill = (short) (skillOrItemPans.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			}
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			// skillIndex mirrors the pan selection.
			skillIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

}
