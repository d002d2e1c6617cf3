/**
 * Describes a skill (an upgradeable ability with damage, healing or buff effects) and its level
 * for a character, reading shared per-skill data from a table file. readSkillData fills the static
 * parallel arrays once from /bin/sk.bin. getSkillNumberIndex turns a skill id into the row index
 * that every other method uses to read those arrays. The constructors copy the name, level cap,
 * series and range from that row. skillUpdate spends points and raises the level. The two
 * getSkillInfo methods build display text from formulas over skillDamage and skillMP, which
 * getTotalHPLossOfOneEnemy, getRoleTotalMpConsume and getTotalHPRecoverOfRole also evaluate.
 */
public class Skill {
  /**
   * Parallel arrays shared by every instance, one entry per table row and all in file order, so
   * the same index from getSkillNumberIndex addresses the same skill in each; they stay null until
   * readSkillData runs.
   */
  public static short[] skillNumbers;
  /**
   * Appended only for rows with at least 13 tab-separated columns.
   */
  public static String[] skillNote;
  public static String[] skillLib;
  public static byte[][] skillIcon;
  public static byte[] skillFile;
  public static byte[] skillDir;
  public static byte[] skillMaxLv;
  public static byte[] skillType;
  public static byte[] skillSeries;
  public static byte[] skillRange;
  public static byte[] battleSkill;
  /**
   * Each row holds per-skill coefficients: [0]+[1]*level is a percentage, [2]+[3]*level a flat
   * amount, and [4]+[5]*level a chance percentage where a skill uses one.
   */
  public static short[][] skillDamage;
  /**
   * Each row holds: [0]+[1]*level as a percentage of the caster's total max MP, then [2] flat,
   * then [3] per level.
   */
  public static short[][] skillMP;

  public short force;
  public short dodge;
  public short bodyMove;
  public short hpMax;
  public short mpMax;
  public short atk_In;
  public short atk_Out;
  public short add_force;
  public short add_dodge;
  public short add_BodyMove;
  public short add_HPMax;
  public short add_MPMax;
  public short add_Atk_In;
  public short add_Atk_Out;
  /**
   * The four attack fields below are added straight into getTotalHPLossOfOneEnemy's result.
   */
  public short baseSkillDamage;
  public short addSkillDamage;
  public byte id;
  public byte level;
  public byte levelMax;
  public String sLib;
  public byte series;
  public byte sRange;
  byte stopTime;

  /**
   * Builds a skill without a table lookup, so id stays 0 and sLib, series and sRange keep their
   * defaults; the level cap defaults to 3.
   */
  public Skill() {
    this.level = 0;
    this.levelMax = 3;
  }

  /**
   * The id is narrowed to byte. The table is loaded first, because getSkillNumberIndex returns -1
   * while skillNumbers is null, and that index would then fail on the array reads below.
   */
  public Skill(int id) {
    this.id = (byte) id;
    this.level = 0;
    readSkillData();
    short i = getSkillNumberIndex(this.id);
    this.sLib = skillLib[i];
    this.levelMax = skillMaxLv[i];
    this.series = skillSeries[i];
    this.sRange = skillRange[i];
  }

  /**
   * Performs the same initialization as Skill(int).
   */
  public Skill(int id, Sprite role) {
    this.id = (byte) id;
    this.level = 0;
    readSkillData();
    short i = getSkillNumberIndex(this.id);
    this.sLib = skillLib[i];
    this.levelMax = skillMaxLv[i];
    this.series = skillSeries[i];
    this.sRange = skillRange[i];
  }

  /**
   * Also true when level has been pushed past levelMax, as skillUpdate can do.
   */
  public boolean isReachLevelMax() {
    return this.level >= this.levelMax;
  }

  /**
   * Upgrading from level L costs L+1 points from statusData[Sprite.STATUS_knack], matching the cost line in
   * getSkillInfo: 2 to 3 costs 3. The charge is skipped only when the skill is already at max and
   * SmsPan.addSkillLV is set.
   */
  public void skillUpdate(Sprite hero) {
    short i = getSkillNumberIndex(this.id);
    // The charge applies unless both conditions hold: already at max and addSkillLV set. When the
    // hero has fewer points than level+1, nothing is deducted.
    if ((!isReachLevelMax()) || (!SmsPan.addSkillLV)) {
      if (hero.statusData[Sprite.STATUS_knack] >= this.level + 1)
        hero.statusData[Sprite.STATUS_knack] -= this.level + 1;
    }
    // The level rises whether or not points were deducted above.
    this.level += 1;
    // Example: with levelMax 5 and level 4, this call makes level 5, which reaches the cap, so
    // with addSkillLV set it becomes 6.
    if ((isReachLevelMax()) && (this.level == 5))
    	if(SmsPan.addSkillLV)
    		this.level += 1;
    // At max level this skill switches its range to 2, which getSkillInfo shows as affecting the
    // whole team instead of one target.
    if ((skillLib[i].equals("金钟罩")) && (isReachLevelMax())) {
      this.sRange = 2;
    }
    	// Recomputes team role data so the new level is reflected in derived stats.
    	GameData.updateRoleData(GameData.teamRoles);
  }
  
  /**
   * Loads the table only while skillLib is still null, so later calls do nothing and the arrays
   * are built exactly once.
   */
  public static void readSkillData() {
    if (skillLib == null) {
      // Reads the UTF file and splits the block between the "skill:" and "end" markers into lines
      // and tab-separated columns.
      String[][] skillDatas = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/sk.bin"), "skill:", "end", null, "\t");
      // A null parse result leaves every array null.
      for (int i = 0; (skillDatas != null) && (i < skillDatas.length); i++) {
        // Columns in order: id, name, comma-separated icon bytes, file, dir, max level, type,
        // series, range, battle flag, damage coefficients, MP coefficients and an optional note.
        skillNumbers = Tools.addToShortArr(skillNumbers, Tools.str2short(skillDatas[i][0]));
        skillLib = Tools.addToStrArr(skillLib, skillDatas[i][1]);
        skillIcon = Tools.addToByteArr2(skillIcon, Tools.splitStrToByteArr(skillDatas[i][2], ","));
        skillFile = Tools.addToByteArr(skillFile, Tools.str2byte(skillDatas[i][3]));
        skillDir = Tools.addToByteArr(skillDir, Tools.str2byte(skillDatas[i][4]));
        skillMaxLv = Tools.addToByteArr(skillMaxLv, Tools.str2byte(skillDatas[i][5]));
        skillType = Tools.addToByteArr(skillType, Tools.str2byte(skillDatas[i][6]));
        skillSeries = Tools.addToByteArr(skillSeries, Tools.str2byte(skillDatas[i][7]));
        skillRange = Tools.addToByteArr(skillRange, Tools.str2byte(skillDatas[i][8]));
        battleSkill = Tools.addToByteArr(battleSkill, Tools.str2byte(skillDatas[i][9]));
        skillDamage = Tools.addToShortArr2(skillDamage, Tools.splitStrToShortArr(skillDatas[i][10], ","));
        skillMP = Tools.addToShortArr2(skillMP, Tools.splitStrToShortArr(skillDatas[i][11], ","));
        if (skillDatas[i].length >= 13)
          skillNote = Tools.addToStrArr(skillNote, skillDatas[i][12]);
      }
    }
  }

  /**
   * Linear search over skillNumbers. It returns -1 for an id of zero or below, an id not in the
   * table, or a table not yet loaded.
   */
  public static short getSkillNumberIndex(int id) {
    short index = -1;
    // The loop does not stop at the first hit, so if an id appears twice the later row's index
    // wins.
    for (int i = 0; (id > 0) && (skillNumbers != null) && (i < skillNumbers.length); i++) {
      if (skillNumbers[i] == id)
        index = (short) i;
    }
    return index;
  }

  /**
   * Builds coloured, wrapped description lines for the skill page. The skill name picks the
   * branch; each branch shows the current effect and, below the cap, the next level's effect. The
   * line's purpose selects the colour slot, for example 4 for the current effect and 7 for the
   * next level's.
   */
  public ColorfulText getSkillInfo(Sprite role,int slipW) {
    ColorfulText cText = new ColorfulText();
    short skillIndex = getSkillNumberIndex(this.id);
    // The note is read by the same index as the other arrays, so it relies on every row having a
    // note.
    cText.addText(skillNote[skillIndex], slipW, null, Artifacts.color[0]);
    if (!isReachLevelMax())
      cText.addText(this.sLib + this.level + "级", slipW, null, Artifacts.color[1]);
    else {
      cText.addText(this.sLib + this.level + "级", slipW, null, Artifacts.color[1]);
      cText.addText("已达顶级", slipW, null, Artifacts.color[2]);
    }
    // Single-target damage skills; damage comes from getTotalHPLossOfOneEnemy at the current level
    // and again at level+1.
    if ((this.sLib.equals("霹雳神拳")) || (this.sLib.equals("两仪化形")) || (this.sLib.equals("如来神掌"))) {
      cText.addText("单体", slipW, null,  Artifacts.color[3]);
      cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, this.level), slipW, null, Artifacts.color[4]);
      cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
      if (!isReachLevelMax()) {
        cText.addText("下一级：", slipW, null, Artifacts.color[6]);
        // The byte cast matches the helper's parameter type; the level is only previewed here and
        // this.level is unchanged.
        cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[7]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
      }
    }
    else if ((this.sLib.equals("万剑归宗")) || (this.sLib.equals("剑冲阴阳")) || (this.sLib.equals("雷霆刀法")) || (this.sLib.equals("九阴真经"))) {
      cText.addText("全体", slipW, null, Artifacts.color[3]);
      cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, this.level), slipW, null, Artifacts.color[4]);
      if (this.sLib.equals("剑冲阴阳")) {
        // Chance to double damage. Example: coefficients [4]=10 and [5]=5 at level 2 give 10+5*2 =
        // 20%.
        cText.addText("并有" + (skillDamage[skillIndex][4] + skillDamage[skillIndex][5] * this.level) + "%几率伤害加倍", slipW, null, Artifacts.color[9]);
      }
      cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
      if (!isReachLevelMax()) {
        cText.addText("下一级：", slipW, null, Artifacts.color[6]);
        cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[7]);
        if (this.sLib.equals("剑冲阴阳"))
          cText.addText("并有" + (skillDamage[skillIndex][4] + skillDamage[skillIndex][5] * (this.level + 1)) + "%几率伤害加倍", slipW, null, Artifacts.color[10]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
      }
    }
    else if ((this.sLib.equals("独孤九剑"))) {
    	cText.addText("单体", slipW, null, Artifacts.color[3]);
      cText.addText("对敌人造成的伤害为（人物生命最大值-当前生命）*(技能等级+1)", slipW, null, Artifacts.color[4]);
      cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
      if (!isReachLevelMax()) {
        cText.addText("下一级：", slipW, null, Artifacts.color[6]);
        cText.addText("对敌人造成的伤害为（人物生命最大值-当前生命）*(技能等级+1)", slipW, null, Artifacts.color[7]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
      }
    } 
    else if ((this.sLib.equals("玉女心经"))) {
        cText.addText("单体", slipW, null, Artifacts.color[3]);
        cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, this.level), slipW, null, Artifacts.color[4]);
        cText.addText("并有" + (skillDamage[skillIndex][4] + skillDamage[skillIndex][5] * this.level) + "%几率使敌人该回合无法攻击", slipW, null, Artifacts.color[9]);
        
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
        if (!isReachLevelMax()) {
          cText.addText("下一级：", slipW, null, Artifacts.color[6]);
          cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[7]);
          cText.addText("并有" + (skillDamage[skillIndex][4] + skillDamage[skillIndex][5] * (this.level + 1)) + "%几率使敌人该回合无法攻击", slipW, null, Artifacts.color[10]);
          cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
        }
    }
    else if ((this.sLib.equals("九阳神功"))) {
        cText.addText("全体", slipW, null, Artifacts.color[3]);
        cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, this.level), slipW, null, Artifacts.color[4]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
        if (!isReachLevelMax()) {
          cText.addText("下一级：", slipW, null, Artifacts.color[6]);
          cText.addText("攻击 " + getTotalHPLossOfOneEnemy(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[7]);
          cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
          cText.addText("顶级可攻击全体", slipW, null, Artifacts.color[11]);
        }
     }
    else if ((this.sLib.equals("清心普善咒"))) {
      cText.addText("全体", slipW, null, Artifacts.color[3]);
      // Healing is shown as a percentage plus a flat bonus. Example: coefficients 20,5,30,10 at
      // level 2 give "30%, plus 50".
      cText.addText("回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%，另外+" + (skillDamage[skillIndex][2] + skillDamage[skillIndex][3] * this.level), slipW, null, Artifacts.color[4]);
      cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
      if (!isReachLevelMax()) {
        cText.addText("下一级：", slipW, null, Artifacts.color[6]);
        cText.addText("回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * (this.level + 1)) + "%，另外+" + (skillDamage[skillIndex][2] + skillDamage[skillIndex][3] * (this.level + 1)), slipW, null, Artifacts.color[7]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
      }
    }
    else if ((this.sLib.equals("小无相功"))) {
        cText.addText("单体", slipW, null, Artifacts.color[3]);
        cText.addText("回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%", slipW, null, Artifacts.color[4]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
        if (!isReachLevelMax()) {
          cText.addText("下一级：", slipW, null, Artifacts.color[6]);
          cText.addText("回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * (this.level + 1)) + "%", slipW, null, Artifacts.color[7]);
          cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
        }
     }
    else if ((this.sLib.equals("龙象般若功"))) {
        cText.addText("全体", slipW, null, Artifacts.color[3]);
        // Duration is level/3+2 rounds with integer division: levels 0 to 2 give 2 rounds, and
        // level 4 gives 3.
        cText.addText("+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%攻击，持续" + ((this.level)/3 + 2) + "回合", slipW, null, Artifacts.color[4]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
        if (!isReachLevelMax()) {
          cText.addText("下一级：", slipW, null, Artifacts.color[6]);
          cText.addText("+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * (this.level + 1)) + "%攻击，持续" + ((this.level + 1)/3 + 2) + "回合", slipW, null, Artifacts.color[7]);
          cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
        }
    }
    else if ((this.sLib.equals("金钟罩"))) {
        // Whether it is labelled single or whole team follows the max-level check; skillUpdate
        // widens sRange at the same point.
        if (!isReachLevelMax())
          cText.addText("单体", slipW, null, Artifacts.color[3]);
        else {
          cText.addText("全体", slipW, null, Artifacts.color[3]);
        }
        cText.addText("+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%防御，持续" + (this.level / 3 + 2) + "回合", slipW, null, Artifacts.color[4]);
        cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, this.level), slipW, null, Artifacts.color[5]);
        if (!isReachLevelMax()) {
          cText.addText("下一级：", slipW, null, Artifacts.color[6]);
          cText.addText("+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * (this.level + 1)) + "%防御，持续" + ((this.level + 1) / 3 + 2) + "回合", slipW, null, Artifacts.color[7]);
          cText.addText("消耗灵力 " + getRoleTotalMpConsume(role, (byte)(this.level + 1)), slipW, null, Artifacts.color[8]);
          cText.addText("顶级可提升全体防御", slipW, null, Artifacts.color[11]);
        }
    }
    // Matches the cost charged in skillUpdate: upgrading from level L takes L+1 points.
    if (!isReachLevelMax()) 
    	cText.addText("升级需消耗" + (this.level + 1) + "个技能点", slipW, null, Artifacts.color[12]);
    
    return cText;
  }
  
  /**
   * A plain, comma-joined summary of the current level only, with no next-level preview or upgrade
   * cost.
   */
  public String getSkillInfo(Sprite role) {
    StringBuffer sb = new StringBuffer();
    short skillIndex = getSkillNumberIndex(this.id);
    sb.append(this.sLib + this.level + "级");
    if (isReachLevelMax())
      sb.append(",已达顶级,");
    if ((this.sLib.equals("霹雳神拳")) || (this.sLib.equals("两仪化形")) || (this.sLib.equals("如来神掌"))) {
      sb.append(",单体");
      sb.append(",攻击 " + getTotalHPLossOfOneEnemy(role, this.level));
      sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      
    }
    else if ((this.sLib.equals("万剑归宗")) || (this.sLib.equals("剑冲阴阳")) || (this.sLib.equals("雷霆刀法")) || (this.sLib.equals("九阴真经"))) {
      sb.append(",全体");
      sb.append(",攻击 " + getTotalHPLossOfOneEnemy(role, this.level));
      sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      
    }
    else if ((this.sLib.equals("独孤九剑"))) {
    	sb.append(",单体");
        sb.append(",对敌人造成的伤害为（人物生命最大值-当前生命）*(技能等级+1)");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
    }
    else if ((this.sLib.equals("玉女心经"))) {
        sb.append(",单体");
        sb.append(",攻击 " + getTotalHPLossOfOneEnemy(role, this.level));
        sb.append(",并有" + (skillDamage[skillIndex][4] + skillDamage[skillIndex][5] * this.level) + "%几率使敌人该回合无法攻击");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      }else if ((this.sLib.equals("九阳神功"))) {
        sb.append(",全体");
        sb.append(",攻击 " + getTotalHPLossOfOneEnemy(role, this.level));
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      }else if ((this.sLib.equals("清心普善咒"))) {
        sb.append(",全体");
        sb.append(",回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level)+"%");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      }else if ((this.sLib.equals("小无相功"))) {
        sb.append(",单体");
        sb.append(",回血 " + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level)+"%");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      }else if ((this.sLib.equals("龙象般若功"))) {
        sb.append(",全体");
        sb.append(",+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%攻击，持续" + ((this.level)/3 + 2) + "回合");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
      }else if ((this.sLib.equals("金钟罩"))) {
        if (!isReachLevelMax())
          sb.append(",单体");
        else {
          sb.append(",全体");
        }
        sb.append(",+" + (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) + "%防御，持续" + (this.level / 3 + 2) + "回合");
        sb.append(",消耗灵力 " + getRoleTotalMpConsume(role, this.level));
        
      }
    return sb.toString();
  }
  
  
  /**
   * Example: MP coefficients 10,2,5,1 at level 3 with a total max MP of 200: (10+6)*200/100 = 32,
   * then +5 = 37, then +3 = 40. Integer division drops fractions, and each step is narrowed to
   * short.
   */
  public short getRoleTotalMpConsume(Sprite hero, byte level) {
    short skillIndex = getSkillNumberIndex(this.id);
    short totalMp = 0;
    totalMp = (short)(totalMp + ((skillMP[skillIndex][0] + skillMP[skillIndex][1] * level) * hero.getTotalMPMax() / 100));
    totalMp = (short)(totalMp + skillMP[skillIndex][2]);
    totalMp = (short)(totalMp + skillMP[skillIndex][3] * level);
    return totalMp;
  }

  /**
   * Same formula shape over the hero's total attack, plus this skill's own four attack fields.
   * Example: coefficients 100,20,50,5 at level 2 with attack 80: 140*80/100 = 112, +50, +10 = 172.
   * The result is kept as an int.
   */
  public int getTotalHPLossOfOneEnemy(Sprite hero, byte level) {
    short skillIndex = getSkillNumberIndex(this.id);
    int totalHPLoss = 0;
    totalHPLoss += (skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * level) * hero.getTotalAttack() / 100;
    totalHPLoss += skillDamage[skillIndex][2];
    totalHPLoss += skillDamage[skillIndex][3] * level;
    totalHPLoss += this.atk_In;
    totalHPLoss += this.add_Atk_In;
    totalHPLoss += this.atk_Out;
    totalHPLoss += this.add_Atk_Out;
    return totalHPLoss;
  }

  /**
   * Uses this.level rather than a parameter, so it only gives the current level's heal: a
   * percentage of the hero's total max HP plus flat and per-level amounts, narrowed to short at
   * each step.
   */
  public short getTotalHPRecoverOfRole(Sprite hero) {
    short skillIndex = getSkillNumberIndex(this.id);
    short totalHPRecover = 0;
    totalHPRecover = (short)(totalHPRecover + ((skillDamage[skillIndex][0] + skillDamage[skillIndex][1] * this.level) * hero.getTotalHPMax() / 100));
    totalHPRecover = (short)(totalHPRecover + skillDamage[skillIndex][2]);
    totalHPRecover = (short)(totalHPRecover + skillDamage[skillIndex][3] * this.level);
    return totalHPRecover;
  }
}
