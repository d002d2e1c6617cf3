/**
 * Resolves one role's skill turn in a battle. It looks up the skill's name from its id, then runs
 * the branch for that name: damage to one or all enemies, healing, or timed attack and defence
 * buffs. Every branch that acts first deducts the skill's MP cost from the acting role,
 * roles[roleIndex]. Damage branches share one formula: skill damage scaled by SmsPan.add_atk_def,
 * minus the enemy's defence, raised to a minimum when that is not positive, then boosted by
 * critAdd when isCrit is set. Callers must set roleIndex, the role's targetIndex and isCrit before
 * calling roleUseSkill.
 */
public class Battle {

	Sprite[] roles;
	Sprite[] enemySprite;
	
	byte roleIndex; // acting role
	
	byte critAdd = 100; // crit damage bonus in percent
	
	boolean isCrit; // crit?
	
	///////////////////////////// skill //////////////////////////////////
	
	public void roleUseSkill(Skill sk) {
		short skillNumberIndex = Skill.getSkillNumberIndex(sk.id);
		// An id with no entry in the skill table leaves the battle unchanged, with no MP spent.
		if (skillNumberIndex < 0) {  // not found skill
		} else {
			String skillName = Skill.skillLib[skillNumberIndex];
			if (skillName.equals("霹雳神拳") || skillName.equals("两仪化形") || skillName.equals("如来神掌")) { // 霹雳神拳 两仪化形 如来神掌 (1)
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// < enemy hp
				int reduceHP = 0;
				reduceHP += tatalHPLossOfEnemy;
				// Enemy targets are stored with an offset of 10 in targetIndex, so subtracting 10
				// gives the enemySprite index. Defence is the enemy's eBaseData[5] plus its
				// temporary defence change.
				reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[5] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
				if (reduceHP <= 0) {
					// When defence absorbs everything, damage falls back to half of the role's
					// statusData[0] plus one, so a hit always does at least 1. For example,
					// statusData[0] of 40 gives 21.
					reduceHP = roles[roleIndex].statusData[0] / 2 + 1;
				}	
				// < crit
				if (isCrit) {
					// critAdd is a percent bonus. With the default 100, a crit on 60 damage adds
					// 100*60/100 = 60, for 120 in total.
					reduceHP += (critAdd * reduceHP / 100);
				}
				// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] -= reduceHP; // enemy hp
				// Enemy HP is clamped at 0, so it never goes negative.
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] = 0;
				}
			} else if (skillName.equals("万剑归宗") || skillName.equals("剑冲阴阳") || 
					   skillName.equals("雷霆刀法") || skillName.equals("九阴真经") ) { // 万剑归宗 剑冲阴阳 雷霆刀法 九阴真经 (1+)
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill // mp consume
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// doublePro stays 0 for the other skills in this group, so only 剑冲阴阳 can double
				// its damage.
				short doublePro = 0;
				if (skillName.equals("剑冲阴阳")) {
					// chance of double damage
					doublePro = (short) (Skill.skillDamage[skillNumberIndex][4] + 
							Skill.skillDamage[skillNumberIndex][5] * sk.level);
				}
				// These skills hit every entry in enemySprite, including enemies already at 0 HP.
				// The clamp below keeps those enemies at 0.
				for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[i].enemy.eBaseData[5] + 
								enemySprite[i].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[0] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					if (skillName.equals("剑冲阴阳")) {
						// rnd
						byte rnd = (byte) MyTools.getRandInt(1, 100);
						// rnd runs from 1 to 100, so doublePro works as a percent chance. For
						// example, skillDamage values 10 and 2 at level 3 give 16, a 16% chance to
						// double.
						if (rnd <= doublePro) {
							reduceHP *= 2;
						}
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage
					enemySprite[i].enemy.eBaseData[0] -= reduceHP; // enemy hp
					if (enemySprite[i].enemy.eBaseData[0] < 0) {
						enemySprite[i].enemy.eBaseData[0] = 0;
					}
				}
			} else if (skillName.equals("独孤九剑")) { // 独孤九剑 (1)
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				// damage grows with the role's lost hp
				int tatalHPLossOfEnemy = (roles[roleIndex].getTotalHPMax() - roles[roleIndex].statusData[3]) * 
											(sk.level + 1);
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				// < enemy hp
				int reduceHP = 0;
				reduceHP += tatalHPLossOfEnemy;
				reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[5] +
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
				if (reduceHP <= 0) {
					reduceHP = roles[roleIndex].statusData[0] / 2 + 1;
				}	
				// < crit
				if (isCrit) {
					reduceHP += (critAdd * reduceHP / 100);
				}
				// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] -= reduceHP; // enemy hp
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] = 0;
				}
			} else if (skillName.equals("玉女心经")) { // 玉女心经 (1) // stop
				// While sk.stopTime is above 0, this skill does nothing at all, and no MP is
				// spent.
				if (sk.stopTime <= 0) {
					short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
					// use skill
					roles[roleIndex].statusData[5] -= totalMP;  // mp consume
					// stopPro is the percent chance, from 1 to 100, that the target is stopped. It
					// uses skillDamage columns 4 and 5, the same way as doublePro.
					short stopPro = (short) (Skill.skillDamage[skillNumberIndex][4] + 
									Skill.skillDamage[skillNumberIndex][5] * sk.level);
					int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
					tatalHPLossOfEnemy *= SmsPan.add_atk_def;
					// < enemy hp
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[5] +
								enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[0] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] -= reduceHP; // enemy hp
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] < 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] = 0;
					}
					// stop?
					byte rnd = (byte) MyTools.getRandInt(1, 100);
					if (rnd <= stopPro) {
						// A stop is only applied when the target survived the hit.
						if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.eBaseData[0] > 0) {
							enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.goAround_stop_act = 1;
						}
					}
				}
			} else if (skillName.equals("九阳神功")) { // 九阳神功 (1+) // Multi Dmg
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				int tatalHPLossOfEnemy = sk.getTotalHPLossOfOneEnemy(roles[roleIndex], sk.level); // hp losses
				tatalHPLossOfEnemy *= SmsPan.add_atk_def;
				for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
					// < enemy hp
					int reduceHP = 0;
					reduceHP += tatalHPLossOfEnemy;
					reduceHP -= enemySprite[i].enemy.eBaseData[5] +
								enemySprite[i].enemy.defOff_temporary;
					if (reduceHP <= 0) {
						reduceHP = roles[roleIndex].statusData[0] / 2 + 1;
					}	
					// < crit
					if (isCrit) {
						reduceHP += (critAdd * reduceHP / 100);
					}
					// <<<<<<<<<<<<<<<<<<<<<<<<< damage 
					enemySprite[i].enemy.eBaseData[0] -= reduceHP; // enemy hp
					if (enemySprite[i].enemy.eBaseData[0] < 0) {
						enemySprite[i].enemy.eBaseData[0] = 0;
					}
				}
			} else if (skillName.equals("清心普善咒")) { // 清心普善咒 (1+) // hp recover
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				for (int i = 0; roles != null && i < roles.length; i++) {
					// Roles with 0 HP are skipped, so this heal cannot revive anyone. Healed HP is
					// capped at getTotalHPMax().
					if (roles[i].statusData[3] > 0) { // life
						// hp recover
						short tatalHPRecoverOfRole = sk.getTotalHPRecoverOfRole(roles[i]);
						roles[i].statusData[3] += tatalHPRecoverOfRole;
						// check
						short HPMax = (short) roles[i].getTotalHPMax();
						if (roles[i].statusData[3] > HPMax) {
							roles[i].statusData[3] = HPMax;
						}
					}
				}
			} else if (skillName.equals("小无相功")) { // 小无相功 (1) // hp recover
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				// For healing and buff skills, targetIndex[0] indexes roles directly, with no
				// offset of 10.
				if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > 0) { // life
					// hp recover
					short tatalHPRecoverOfRole = sk.getTotalHPRecoverOfRole(roles[roles[roleIndex].targetIndex[0]]);
					roles[roles[roleIndex].targetIndex[0]].statusData[3] += tatalHPRecoverOfRole;
					// check
					short HPMax = (short) roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
					if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > HPMax) {
						roles[roles[roleIndex].targetIndex[0]].statusData[3] = HPMax;
					}
				}
			} else if (skillName.equals("龙象般若功")) { // 龙象般若功 (1+) // add attack
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[3] > 0) { // life
						// The attack bonus is a percent of each role's total attack. For example,
						// skillDamage values 20 and 5 at level 2 on attack 150 give 30*150/100 =
						// 45.
						int addAtt = (Skill.skillDamage[skillNumberIndex][0] + 
										Skill.skillDamage[skillNumberIndex][1] * sk.level)
										* roles[i].getTotalAttack() / 100;
						// The bonus replaces any earlier attOff_temporary rather than stacking on
						// it.
						roles[i].attOff_temporary = (short) addAtt;
						// The buff lasts level/3+2 rounds. Level 4 gives 3 rounds.
						roles[i].goAround_attOff = (byte) (sk.level / 3 + 2);
					}
				}
			} else if (skillName.equals("金钟罩")) { // 金钟罩 (1) // add def
				short totalMP = sk.getRoleTotalMpConsume(roles[roleIndex], sk.level);
				// use skill
				roles[roleIndex].statusData[5] -= totalMP;  // mp consume
				// Below max skill level, only the chosen target gets the defence bonus. At max
				// level, every living role gets it.
				if (!sk.isReachLevelMax()) {
					// The defence bonus is a percent of the target's total defence, computed like
					// the attack bonus, and it replaces any previous defOff_temporary.
					roles[roles[roleIndex].targetIndex[0]].defOff_temporary = 
						(short) ((Skill.skillDamage[skillNumberIndex][0] + 
								  Skill.skillDamage[skillNumberIndex][1] * sk.level) * 
								roles[roles[roleIndex].targetIndex[0]].getTotalDefence() / 100);
					roles[roles[roleIndex].targetIndex[0]].goAround_defOff = (byte) (sk.level / 3 + 2);

				} else { // All
					for (int i = 0; roles != null && i < roles.length; i++) {
						if (roles[i].statusData[3] > 0) { // life
							// Dead roles are skipped, so they keep their old defence change and
							// its round count.
							roles[i].defOff_temporary = (short) ((Skill.skillDamage[skillNumberIndex][0] + 
									 Skill.skillDamage[skillNumberIndex][1] * sk.level) * 
									 roles[i].getTotalDefence() / 100);
							roles[i].goAround_defOff = (byte) (sk.level / 3 + 2);
						}
					}
				}
			}
		}	
	}
	
}
