/*
 * Runs the in-game system menu of a MIDP game. A row of icons leads to a status screen where free
 * points are spent, a skill list, equipment slots that swap with the bag, a bag of items,
 * equipment and materials, an artifact gallery, a task log and a setup screen. chooseMenu turns
 * the chosen icon into opState and calls init, which loads that state's images through
 * loadCommonData and fills the matching ScrollPan lists. Each frame, paint lays out the background
 * bands and frames, polls keys on even thread steps, then dispatches on opState and the static
 * viewTag sub-view. List selection, the operate pop-up and the role array are static and shared
 * with the static drawing helpers, and ready stays false from chooseMenu until init finishes
 * without an exception.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * init for the artifact state, the material description and returnGoodsState reach the panel
 * through SceneCanvas.self.game.systemPan rather than through this, so those steps act on that
 * instance.
 */
public class SystemPan {
    /**
     * Cell size for the white and red digit strips. The defaults of 6 by 7 hold only until
     * loadCommonData measures the white strip, which it splits into 12 equal cells, so a 72 px
     * wide strip gives 6 px cells. The red strip is drawn with the same cell size, so both images
     * must share one layout.
     */
    int numberW = 6;
    int numberH = 7;
    /**
     * Each of these stays null until loadCommonData loads it for a state that needs it. Several
     * draw methods test them for null first, so a screen whose state did not load an image skips
     * that part instead of drawing it.
     */
    Image redNumber, whiteNumber, addDelImg, nameBg, lvEtc, money, biankuang08, wenzi07;
    /**
     * Static strip of ten equal-width digit cells (width / 10), used for attribute values and
     * levels. Being static, once any instance loads it the image stays for all.
     */
    static Image shuzi1;
    Image lingwu, jineng;//灵悟 技能
    Image menuWords;//属性名称图片
    Image xj;//箭号
    Image rArrow;//箭号
    Image nameImg;
    /**
     * Size of one label row of lvEtc, which is cut into six rows of equal height. drawLvHpMpExp
     * uses rows 0 to 3, drawAbilityChange uses rows 1, 2, 4 and 5, and drawArtifacts reuses row 0
     * beside the artifact level.
     */
    int lvEtcW;
    int lvEtcH;
    static int shuzi1W;
    static int shuzi1H;
    /**
     * One cell of menuWords, which is split into totalNemu (8) equal columns, one per attribute
     * label drawn by drawProperty.
     */
    int shuxingW;
    int shuxingH;
    ScrollPan skillPans;
    /**
     * Holds the same array reference as roles[roleIndex].skill. init sets it for the skill state
     * before initSkillPan reads it, and lSkillIndex indexes it when the skill description is
     * shown.
     */
    Skill[] availableRealSkill;
    /**
     * Remembered skill selection. chooseMenu resets it to 0 when the skill screen opens, and
     * initSkillPan pulls it down to the last entry when the list is shorter.
     */
    short lSkillIndex;
    /**
     * Slot indexes into role.equip, GameData.realEquipInBag and bagEquipPans. CORONAL is 2 and
     * SHOES is 3, so the numbers do not follow the declaration order. initCurEquipPan and
     * drawEquip label slots by number, not by this listing.
     */
    public static final byte WEAPONS = 0;//武器
    public static final byte COAT = 1;//衣服	
    public static final byte SHOES = 3;//鞋子
    public static final byte CORONAL = 2;//帽子	
    public static final byte NECKLACE = 4;//项链
    public static final byte RING = 5;//戒指
    public static final byte BANGLE = 6;//手镯
    public static final byte TROUSER = 7;//裤子

    /**
     * The three bag tabs. They equal the values 0, 1 and 2 that drawGoods1 tests in
     * goodsTypeChooseIndex, although that code compares against literals rather than these names.
     */
    static final byte goods_Type_Item = 0;
    static final byte goods_Type_Equip = 1;
    static final byte goods_Type_Stuff = 2;

    /**
     * Row highlighted in the pop-up operate list. recoverOperateListData puts it back to 0 and
     * clears operateItemArr at the same time.
     */
    public static byte operateChoosedIndex;
    /**
     * Entries of the pop-up operate list. While it is non-null, drawEquip, drawArtifacts and
     * drawGoods1 overlay the list. drawAbilityChange compares the highlighted entry with the
     * literal texts "脱下", "丢弃" and "穿上" to pick its stat preview, so renaming those entries
     * changes the preview.
     */
    static String[] operateItemArr;
    static Image biankuang;
    static Image biankuang02;
    /**
     * Cached formatted description. Each drawing site builds it only while it is null, so code
     * that changes the selected equipment, skill or artifact must set it back to null or the old
     * text stays on screen. returnGoodsState does this when it leaves the equipment target view.
     */
    ColorfulText noteText;

    /**
     * One selection index shared by the item, equipment and material lists. Each init method
     * clamps it to its own list size, and drawGoods1 uses it to find the selected row in
     * GameData.teamItems and GameData.stuff.
     */
    public static short goodsIndex;

    /**
     * Parallel to rolePutOnArtifactsNum. Entry i is the pooled image of the artifact number at i,
     * and stays null where Artifacts has no index for that number.
     */
    Image[] rolePutOnArtifactsImg;
    byte[] rolePutOnArtifactsNum;

    /**
     * Static blink state for the HP bar. colorTimeCount counts bar draws up to 10, then colorIndex
     * flips between 0 and 1. It advances on every low-HP bar drawn, so two such bars in one frame
     * make the blink run twice as fast.
     */
    static int colorIndex;//颜色改变的索引
    static int colorTimeCount;//颜色改变计数器
    /**
     * List of the eight worn slots on the equipment screen. initCurEquipPan rebuilds it after each
     * change to role.equip.
     */
    ScrollPan curEquipPans;
    /**
     * One list per slot, indexed by equipIndex and created on first use by initBagEquipPan. Only
     * the list of the slot being replaced is rebuilt.
     */
    ScrollPan[] bagEquipPans;
    ScrollPan itemPans;
    ScrollPan goodsEquipPans;
    /**
     * When this is set in the item view, drawGoods1 shows a progress bar that gains 5 percent on
     * each even thread step. At 100 it clears both fields and resolves the selected tool, so a run
     * takes about 40 thread steps.
     */
    boolean playAni;//播放动画
    byte showLoadingPercent;//显示进度百分比
    /**
     * Indexes into roles for the target of an item or equipment. replaceGoodsEquip and
     * isCanUseOfGoodsEquip use only element 0, getTargetOfItem maps every element, and
     * returnGoodsState sets the array to null.
     */
    public byte[] targetRoleIndex;//目标人物索引
    /**
     * Position within targetRoleIndex of the role shown by drawGoodsChooseRole. returnGoodsState
     * resets it to 0.
     */
    public static byte useItemChooseRoleIndex;
    String[] allHelpArr;
    ScrollPan stuffPans;
    /**
     * Selected bag tab: 0 for items, 1 for equipment, 2 for materials. It chooses the list drawn
     * by drawGoods1 and which third of wenzi07 is drawn as the tab label.
     */
    byte goodsTypeChooseIndex;
    /**
     * Values 0 to 7 equal the menuWords cell indexes drawn by drawProperty, where cells 0 to 3
     * form the left column and 4 to 7 the right.
     */
    static final byte liliang = 0;
    static final byte minjie = 1;
    static final byte tili = 2;
    static final byte zhili = 3;
    static final byte gongji = 4;
    static final byte fangyu = 5;
    static final byte shengming = 6;
    static final byte lingli = 7;
    /**
     * Highlighted attribute row on the status screen. nextChoice, prevChoice and input act only
     * for values 0 to 3, and drawProperty places the selection frame at row chooseRoleStatus.
     */
    public byte chooseRoleStatus;
    /**
     * Selected slot, 0 to 7, on the equipment screen. It also picks the bagEquipPans entry and the
     * row of GameData.realEquipInBag that the replace methods use.
     */
    public byte equipIndex;

    /**
     * How far the selected icon has risen in drawMenu. nextChoice and prevChoice zero it and clear
     * isdown, so each newly selected icon rises again from the bottom.
     */
    short menuSelectMoving;//当前菜单选中效果移动的距离
    boolean isdown;
    /**
     * Widths in pixels of the bars drawn left and right of the portrait arrows. drawNameHead
     * shrinks each by 2 on even thread steps until it is no longer positive, which moves the arrow
     * back in. From a value of 8 that takes four shrinks, about eight thread steps.
     */
    byte x_J_ShockL;
    byte x_J_ShockR;
    static Image biankuang04;
    Image biankuang06;
    /**
     * Top and height of the middle band. paint recomputes both each frame from bg1H, Frame2H and
     * bg3H.
     */
    int bg2Y;
    int bg2H;

    /**
     * Help titles and texts, filled together by readHelpData so that index i of one matches index
     * i of the other.
     */
    String[] helpMenu;
    /**
     * Help text wrapped to the screen width, built once while null in drawSys. It must be reset to
     * null when another help topic is selected.
     */
    String[] curHelpNote;

    /**
     * opState values. paint treats 2 to 4 as one range for the three-band layout, so renumbering
     * the status, skill or equipment state breaks that test.
     */
    static final byte OP_STATUS_VIEW = 2;//状态
    static final byte OP_SKILL_CHOOSESKILL = 3;//技能
    static final byte OP_EQUIP_CHOOSEEQUIP = 4;//装备
    static final byte OP_Goods = 5;//物品
    static final byte OP_Artifacts = 6;//神器
    static final byte OP_TASK_VIEW = 7;//任务
    static final byte OP_SETUP_CHOOSE = 8;//设置
    static final byte OP_CHOOSEMENU = 1;//主菜单

    /**
     * Values of selectedMenu. Each is also the cell index of its icon in menuImg and
     * menuSelectImg, and chooseMenu maps each one to its opState.
     */
    static final byte MENU_STATUS = 0;  //状态 
    static final byte MENU_SKILL = 1;   //技能
    static final byte MENU_EQUIP = 2;   //装备
    static final byte MENU_ITEM = 3;    //背包
    static final byte MENU_Artifacts = 4;    //神器
    static final byte MENU_TASK = 5;    //任务
    static final byte MENU_SETUP = 6;  //设置

    /**
     * viewTag values, the sub-view inside an opState. viewTag is static, so one value is shared
     * across instances; drawAbilityChange and drawNameHead read it as well as each screen's own
     * draw method.
     */
    static final byte view_skill_choose = 1;//技能列表
    static final byte view_skillNote = 2;//技能说明
    static final byte view_equip = 3;//装备列表
    static final byte view_equip_note = 4;//装备说明
    static final byte view_equip_replacePan = 5;//替换装备列表
    static final byte view_goods_type_choose = 6;//物品类型选择
    static final byte view_goods_equip = 7;
    static final byte view_goods_item = 8;
    static final byte view_goods_stuff = 9;
    static final byte view_goods_choose_role_equip = 10;
    static final byte view_goods_choose_role_item = 11;
    static final byte view_taskView = 12;
    static final byte view_taskConfirm = 13;
    static final byte view_setup_normal = 14;
    static final byte view_game_set = 15;//音乐设置
    static final byte view_setup_helpItem = 16;//游戏帮助
    static final byte view_setup_save = 17;
    static final byte view_setup_load = 18;
    static final byte view_setup_help = 19;
    static final byte view_artifacts_list = 20;
    static final byte view_artifacts_put_on = 21;

    /**
     * Number of menu icons. menuImg is split into this many columns and menuSelectImg into this
     * many rows, and nextChoice and prevChoice keep selectedMenu within 0 to 6.
     */
    final byte totalMenuN = 7;
    /**
     * Number of attribute label cells in menuWords, used to size one cell.
     */
    byte totalNemu = 8;
    /**
     * First menu icon drawn. drawMenu moves it so that selectedMenu stays inside the visible
     * window.
     */
    private int firstMenu = 0;
    byte selectedMenu;
    /**
     * While this is false, paint returns before drawing anything, unless the money purchase screen
     * is active.
     */
    boolean visible;// 显示系统界面
    /**
     * init fills these for the task state with one entry per task byte. Entries whose id has no
     * row in task.bin stay null.
     */
    public String[] curAllTaskNote;//任务说明
    public String[] curAllTaskName;//任务名称

    public String[] curTaskNote;//当前任务内容表述
    public String[] setupMenu;
    public static byte roleIndex = 0;
    /**
     * One-shot flag read by replaceEquipOfSms and replaceGoodsEquip. When it is set, the chosen
     * bag item has haveCondition cleared before it is worn, and the flag is cleared again.
     */
    boolean cancelCondition;
    /**
     * Scroll state of the static list drawer. firstIndex is the first row shown, drawSelecteList
     * rewrites totalCount and drawCount each time it draws a non-null list, and curSelectedIndex
     * is the highlighted row. curSelectedIndex also selects the artifact, the task and the help
     * topic, so one value serves whichever list is on screen. recoverSelecteListData zeroes all
     * four.
     */
    static int firstIndex = 0;
    static byte totalCount = 6;
    static int drawCount;
    static byte viewTag;
    static byte curSelectedIndex = 0;

    int fontCor = 0x013B46;
    int fontOverCor = 0xE36426;
    public byte saveIndex;
    /**
     * Party members shown by the menu. roleIndex, putOnArtifactsChooseRoleIndex and
     * targetRoleIndex all index into this array.
     */
    public static Sprite[] roles;
    /**
     * Current screen, one of the OP_ values. It starts at OP_CHOOSEMENU, and chooseMenu changes it
     * only while it equals OP_CHOOSEMENU.
     */
    byte opState;
    /**
     * Background tiles shared by all callers of the static drawBG methods. Each is loaded by the
     * first call that finds it null, and that call draws only the flat fill colour.
     */
    static Image bg1, bg2, bg3;
    int Frame3Y;
    int Frame2Y;
    public static byte putOnArtifactsChooseRoleIndex;//选中上神器的人物索引
    /**
     * Content origin; paint sets it to 28, 17 each frame and passes it to the draw methods.
     */
    int baseX = 0;
    int baseY = 0;
    private int drawMenuCount;
    /**
     * Set false at the start of chooseMenu and init, and true only after init completes without an
     * exception. paint draws nothing while it is false.
     */
    boolean ready;
    Image menuImg;
    Image menuSelectImg;

    static Image messageBiankuang;

    /**
     * Height of the bottom band: two text rows plus 5 px above and below. With a 16 px row space
     * it is 42.
     */
    int bg3H = Tools.FONT_ROW_SPACE * 2 + 5 + 5;
    /**
     * Height of the top band: 113 px on every screen except the task log, where paint stretches it
     * down to the bottom band.
     */
    int bg1H = 113;
    int bg3Y;

    /**
     * Starts on the icon menu with ready false, so nothing is drawn until chooseMenu or init has
     * run.
     */
    public SystemPan() {
        opState = OP_CHOOSEMENU;
        ready = false;
    }

    /**
     * Loads only the images the current opState uses. Each load is guarded by a null check, so
     * repeated calls do no work, and images loaded for one screen are reused by later screens.
     */
    private void loadCommonData() {
        if (menuImg == null && opState == OP_CHOOSEMENU) {
            menuImg = Pool.getImageFromPool("/sys/menuicon01.gf", 1);
            menuSelectImg = Pool.getImageFromPool("/sys/menuicon02.gf", 1);
        }

        if (menuWords == null && opState == OP_STATUS_VIEW) {
            //名称
            menuWords = Pool.getImageFromPool("/gf/word1.gf", 1);
            // Eight label columns, so a 400 px wide strip gives 50 px per label. The width is
            // measured only when the strip is first loaded.
            shuxingW = menuWords.getWidth() / totalNemu;
            shuxingH = menuWords.getHeight();

            //灵悟
            lingwu = Pool.getImageFromPool("/sys/wenzi02.gf", 1);
        }

        // The plus-sign image; its 7 by 7 cell 0 marks positive stat changes in drawProperty and
        // drawAbilityChange.
        if (addDelImg == null && (opState == OP_STATUS_VIEW || opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Goods)) {
            addDelImg = Pool.getImageFromPool("/gf/add.gf", 2);
        }

        if (jineng == null && opState == OP_SKILL_CHOOSESKILL) {
            //技能
            jineng = Pool.getImageFromPool("/sys/wenzi03.gf", 1);
        }

        if (whiteNumber == null && (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Artifacts || opState == OP_Goods)) {
            whiteNumber = Pool.getImageFromPool("/gf/white_num.gf", 1);//白色数字
            // Twelve cells per strip, so a 72 px wide image gives 6 px digit cells.
            numberW = whiteNumber.getWidth() / 12;
            numberH = whiteNumber.getHeight();
            redNumber = Pool.getImageFromPool("/gf/red_num.gf", 1);//红色数字
        }
        if (nameBg == null && (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Artifacts || opState == OP_Goods)) {
            nameBg = Pool.getImageFromPool("/sys/biankuang03.gf", 1);
        }
        // The portrait frame and the label strip serve every screen that shows a role header. xj
        // is loaded under the same null test on lvEtc.
        if (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Artifacts || opState == OP_Goods) {
            if (headBg == null) {
                headBg = Pool.getImageFromPool("/sys/touxiang00.gf", 1);
            }
            if (lvEtc == null) {
                xj = Pool.getImageFromPool("/sys/jiantou01.gf", 1);
                lvEtc = Pool.getImageFromPool("/sys/wenzi01.gf", 1);
                lvEtcW = lvEtc.getWidth();
                // Six label rows, so a 90 px tall strip gives 15 px rows.
                lvEtcH = lvEtc.getHeight() / 6;
            }
        }
        // Not loaded for the equipment screen; the numbers drawn there by drawAbilityChange use
        // whiteNumber instead.
        if (shuzi1 == null && (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_Artifacts || opState == OP_Goods)) {
            shuzi1 = Pool.getImageFromPool("/sys/shuzi01.gf", 1);
            shuzi1W = shuzi1.getWidth() / 10;
            shuzi1H = shuzi1.getHeight();
        }
        // money, wenzi07 and biankuang08 are read only by drawGoods1. biankuang06 is the icon
        // initCurEquipPan gives to every empty slot.
        if (money == null && opState == OP_Goods) {
            money = Pool.getImageFromPool("/sys/wenzi04.gf", 1);
        }
        if (wenzi07 == null && opState == OP_Goods) {
            wenzi07 = Pool.getImageFromPool("/sys/wenzi07.gf", 1);
            biankuang08 = Pool.getImageFromPool("/sys/biankuang08.gf", 1);
        }
        if (biankuang06 == null && opState == OP_EQUIP_CHOOSEEQUIP) {
            biankuang06 = Pool.getImageFromPool("/sys/biankuang06.gf", 1);
        }
    }

    Image headBg;

    /**
     * Prepares the screen for the current opState. It clears cached images, loads the state's
     * images, then builds the lists and picks the first sub-view. opState must already be set, as
     * chooseMenu does before calling it.
     */
    public void init() {
        try {
            ready = false;
            // Pool level 2 is cleared only when none of the text, map, animation or music caches
            // is enabled.
            if (!Config.cacheTxt && !Config.cacheMap && !Config.cacheAv && !Config.cacheMusic) {
                Pool.clear(2);
            }
            Tools.imgHashtable.clear();
            // When Config.moreSleep is set, this requests garbage collection and waits 200 ms
            // after freeing images, before new ones are loaded.
            if (Config.moreSleep) {
                try {
                    System.gc();
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Must run before the switch. initCurEquipPan passes biankuang06 for every empty slot,
            // and that image is loaded only here, for the equipment state.
            loadCommonData();
            switch (opState) {
                case OP_SKILL_CHOOSESKILL:
                    // The skill array is taken before initSkillPan builds the list from it.
                    availableRealSkill = roles[roleIndex].skill;
                    initSkillPan();
                    viewTag = view_skill_choose;
                    break;
                case OP_EQUIP_CHOOSEEQUIP:
                    // The equipment tables are read before initCurEquipPan looks up names and
                    // icons in them.
                    Equip.readEquipData();
                    initCurEquipPan();
                    equipIndex = 0;
                    viewTag = view_equip;
                    break;
                case OP_Goods:
                    // All three bag lists are built at once, so switching tabs in drawGoods1 needs
                    // no loading. Each list's highlight starts hidden while the tab row has focus.
                    initItemPan();
                    itemPans.showSelect = false;
                    initGoodsEquipPan();
                    goodsEquipPans.showSelect = false;
                    initStuffPan();
                    stuffPans.showSelect = false;
                    // goodsIndex resets to 0 only after the three lists are built, so each list
                    // keeps the selection its init chose from the previous goodsIndex.
                    goodsIndex = 0;
                    viewTag = view_goods_type_choose;
                    break;
                case OP_Artifacts:
                    // Goes through the shared game instance and uses the static curSelectedIndex
                    // as the artifact index, so the picture matches the row the list last had
                    // selected.
                    SceneCanvas.self.game.systemPan.loadCurArtifactImg();
                    viewTag = view_artifacts_list;
                    break;
                case OP_TASK_VIEW:
                    viewTag = view_taskView;
                    // For each task byte, the loop looks for a task.bin row whose first column
                    // parses to the same number. If bytes are {5, 9}, row 0 has id 9 and row 1 has
                    // id 5, entry 0 becomes "任务1：" plus row 1's name and entry 1 becomes "任务2："
                    // plus row 0's name. When taskByteArr is null, both arrays keep their previous
                    // contents.
                    if (GameData.taskByteArr != null) {
                        short length = (short) GameData.taskByteArr.length;
                        curAllTaskNote = new String[length];
                        curAllTaskName = new String[length];
                        // Reads the block between "task:" and "end" and splits each line on tabs.
                        // Column 0 is matched as the task id, column 1 gives the name and column 2
                        // the note.
                        String[][] allTaskData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/task.bin"), "task:", "end", null, "\t");
                        for (int i = 0; i < length; i++) {
                            short taskIndex = -1;
                            for (int j = 0; allTaskData != null && j < allTaskData.length; j++) {
                                if (GameData.taskByteArr[i] == Tools.str2short(allTaskData[j][0])) {
                                    taskIndex = (short) j;
                                    break;
                                }
                            }
                            if (taskIndex >= 0) {
                                curAllTaskName[i] = "任务" + (i + 1) + "：" + allTaskData[taskIndex][1];
                                curAllTaskNote[i] = allTaskData[taskIndex][2];
                            }
                        }
                    }

                    break;
                case OP_SETUP_CHOOSE:
                    // The entries are copied from the Vector in insertion order, so setupMenu
                    // index 0 is the save entry and index 4 the quit entry.
                    Vector v = new Vector();
                    v.addElement("储存记录");
                    v.addElement("读取记录");
                    v.addElement("游戏设置");
                    v.addElement("游戏帮助");
                    v.addElement("离开游戏");
                    setupMenu = new String[v.size()];
                    for (int i = 0; i < setupMenu.length; i++) {
                        setupMenu[i] = v.elementAt(i).toString();
                    }
                    viewTag = view_setup_normal;
                    break;
                default:
                    break;
            }
            // Reached only when nothing above threw. After an exception, ready stays false and
            // paint keeps drawing nothing.
            ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-frame entry point. It draws the purchase screen instead when that is active. Otherwise
     * it lays out the bands for the current state, handles keys and draws the screen.
     */
    public void paint(Graphics g) {
        try {

            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null)
                    SceneCanvas.self.game.buymoney.paint(g);
                return;
            } else if (visible == false) {
                return;
            } else if (!ready) {
                return;
            }

            // The bottom band sits at the canvas bottom, and its frame starts 7 px above it. With
            // a 320 px canvas and 16 px rows, bg3H is 42, bg3Y is 278 and Frame3Y is 271.
            bg3H = Tools.FONT_ROW_SPACE * 2 + 5 + 5;
            bg3Y = SceneCanvas.self.height - bg3H;
            Frame3Y = bg3Y - 7;


            // The task log has no middle band: the top band runs down to the bottom band, and
            // Frame2Y, bg2Y and bg2H keep their previous values.
            if (opState == OP_TASK_VIEW) {
                bg1H = SceneCanvas.self.height - bg3H;
            } else {
                // Otherwise there are three bands. With a 320 px canvas, the divider starts at
                // 113, the middle band at 127, and its height is 320 - 113 - 42 - 14 = 151.
                bg1H = 113;
                Frame2Y = bg1H;
                bg2Y = bg1H + Frame2H;
                bg2H = SceneCanvas.self.height - bg1H - bg3H - Frame2H;
            }

            baseX = 28;
            baseY = 17;

            // Status, skill and equipment (2 to 4) share this layout with the bag. The bag redraws
            // its own bands in drawGoods1 on top of these, and the artifact and setup screens draw
            // all of theirs themselves.
            if ((opState >= OP_STATUS_VIEW && opState <= OP_EQUIP_CHOOSEEQUIP) || opState == OP_Goods) {
//			背景
                drawBG1(g, 0, 0, SceneCanvas.self.width, bg1H);
                drawBG2(g, 0, bg2Y, SceneCanvas.self.width, bg2H);
                drawBG3(g, 0, bg3Y, SceneCanvas.self.width, bg3H);
//			边框
                drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
                drawFrame2(g, 0, Frame2Y, SceneCanvas.self.width, Frame2H);
                drawFrame3(g, 0, Frame3Y, SceneCanvas.self.width, Frame3H);
            } else if (opState == OP_TASK_VIEW) {
//			背景
                drawBG1(g, 0, 0, SceneCanvas.self.width, bg1H);
                drawBG3(g, 0, bg3Y, SceneCanvas.self.width, bg3H);
//			边框
                drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
                drawFrame3(g, 0, Frame3Y, SceneCanvas.self.width, Frame3H);
            }

            // Keys are read only on every other thread step, which halves how often input can
            // change the screen.
            if (SceneCanvas.self.threadStep % 2 == 0) {
                input();
            }
            switch (opState) {
                case OP_CHOOSEMENU:// 主菜单
                    MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 0, SceneCanvas.self.height, SceneCanvas.self.width, SceneCanvas.self.height);
                    drawMenu(g);
                    break;
                case OP_STATUS_VIEW:// 属性查看
                    MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                    // The status, skill and equipment screens all draw roles[roleIndex], so
                    // roleIndex must stay inside roles.
                    drawProperty(g, roles[roleIndex], baseX, baseY);
                    break;
                case OP_SKILL_CHOOSESKILL:// 技能选择	
                    if (!SceneCanvas.self.showMeg) {
                        MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                    }

                    drawSkill(g, roles[roleIndex], baseX, baseY);
                    break;
                case OP_EQUIP_CHOOSEEQUIP:// 装备选择
                    drawEquip(g, roles[roleIndex], baseX, baseY);
                    break;
                case OP_Goods:
                    // Bag tabs and lists go to drawGoods1 and the two target views to
                    // drawGoodsChooseRole. Any other viewTag draws nothing in this state beyond
                    // the bands.
                    if (viewTag == view_goods_type_choose || viewTag == view_goods_item || viewTag == view_goods_equip || viewTag == view_goods_stuff) {
                        drawGoods1(g, baseX, baseY);
                    } else if (viewTag == view_goods_choose_role_equip || viewTag == view_goods_choose_role_item) {
                        drawGoodsChooseRole(g);
                    }
                    break;
                case OP_Artifacts:
                    drawArtifacts(g, baseX, baseY);
                    break;
                case OP_TASK_VIEW:
                    drawTask(g, baseX, baseY);
                    break;
                case OP_SETUP_CHOOSE:
                    drawSys(g, baseX, baseY);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Two outlines, 2 px and 1 px outside the given box, so the box contents are not covered.
     */
    public static void drawSelectedRect(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0xFFE25C);
        g.drawRect(startX - 2, startY - 2, width + 2 + 2, height + 2 + 2);
        g.setColor(0xEE7217);
        g.drawRect(startX - 1, startY - 1, width + 2, height + 2);
    }

    /**
     * Fills the area with the base colour, then tiles bg1 over it under a clip. Tile counts round
     * up: a 113 px high area with 32 px tiles needs 113 / 32 = 3 rows, plus one for the 17 px
     * remainder. Afterwards the clip is reset to the full canvas, not to the clip that was set
     * before the call.
     */
    public static void drawBG1(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0xEAD4B5);
        g.fillRect(startX, startY, width, height);
        if (bg1 != null) {
            g.setClip(startX, startY, width, height);
            int bg1Rows = height / bg1.getHeight();
            if (height % bg1.getHeight() != 0) {
                bg1Rows++;
            }
            int bg1Columns = width / bg1.getWidth();
            if (width % bg1.getWidth() != 0) {
                bg1Columns++;
            }

            for (int i = 0; i < bg1Rows; i++) {
                for (int j = 0; j < bg1Columns; j++) {
                    g.drawImage(bg1, j * bg1.getWidth() + startX, i * bg1.getHeight() + startY, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        } else {
            // The first call only loads the tile, so that frame shows the flat colour alone.
            bg1 = Pool.getImageFromPool("/sys/bg01.gf", 1);
        }
    }

    /**
     * Same tiling as drawBG1, with the bg02 tile and its own base colour.
     */
    public static void drawBG2(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0xDEBB96);
        g.fillRect(startX, startY, width, height);
        if (bg2 != null) {
            g.setClip(startX, startY, width, height);
            int bg2Rows = height / bg2.getHeight();
            if (height % bg2.getHeight() != 0) {
                bg2Rows++;
            }
            int bg2Columns = width / bg2.getWidth();
            if (width % bg2.getWidth() != 0) {
                bg2Columns++;
            }

            for (int i = 0; i < bg2Rows; i++) {
                for (int j = 0; j < bg2Columns; j++) {
                    g.drawImage(bg2, j * bg2.getWidth() + startX, i * bg2.getHeight() + startY, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        } else {
            bg2 = Pool.getImageFromPool("/sys/bg02.gf", 1);
        }
    }

    /**
     * Same tiling as drawBG1, with the bg03 tile; paint uses it for the bottom band.
     */
    public static void drawBG3(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0xDFCBC6);
        g.fillRect(startX, startY, width, height);
        if (bg3 != null) {
            g.setClip(startX, startY, width, height);
            int bg3Rows = height / bg3.getHeight();
            if (height % bg3.getHeight() != 0) {
                bg3Rows++;
            }
            int bg3Columns = width / bg3.getWidth();
            if (width % bg3.getWidth() != 0) {
                bg3Columns++;
            }

            for (int i = 0; i < bg3Rows; i++) {
                for (int j = 0; j < bg3Columns; j++) {
                    g.drawImage(bg3, j * bg3.getWidth() + startX, i * bg3.getHeight() + startY, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        } else {
            bg3 = Pool.getImageFromPool("/sys/bg03.gf", 1);
        }

    }

    /**
     * Draws four nested outlines, then one corner image: as is at the top-left, and through
     * MyTools.drawRegion with transforms 5, 6 and 3 at the other three corners, each anchored to
     * its corner. The call that loads the corner image draws no corners.
     */
    public static void drawFrame1(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0x6F5B47);
        g.drawRect(startX, startY, width, height);
        g.setColor(0xFBEFEB);
        g.drawRect(startX + 1, startY + 1, width - 2, height - 2);
        g.drawRect(startX + 2, startY + 2, width - 4, height - 4);
        g.setColor(0xBD9C91);
        g.drawRect(startX + 3, startY + 3, width - 6, height - 6);

        if (biankuang == null) {
            biankuang = Pool.getImageFromPool("/sys/biankuang01.gf", 1);
        } else {
            g.drawImage(biankuang, startX, startY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), 5, startX + width, startY, Graphics.TOP | Graphics.RIGHT);
            MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), 6, startX, startY + height, Graphics.LEFT | Graphics.BOTTOM);
            MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), 3, startX + width, startY + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * A 14 px high divider strip, inset 3 px from each side. The end image is drawn at startX, and
     * again through transform 2 at the right edge of the canvas rather than at startX + width.
     */
    public static void drawFrame2(Graphics g, int startX, int startY, int width, int height) {
        g.setColor(0xBD9C91);
        g.fillRect(startX + 3, startY, width - 6, 14);
        g.setColor(0x6F5B47);
        g.fillRect(startX + 3 + 1, startY + 1, width - 8, 12);

        if (biankuang02 == null) {
            biankuang02 = Pool.getImageFromPool("/sys/biankuang02.gf", 1);
        } else {
            g.drawImage(biankuang02, startX, startY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, biankuang02, 0, 0, biankuang02.getWidth(), biankuang02.getHeight(), 2, SceneCanvas.self.width, startY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Divider with three layered stripes between 3 and 11 px below startY. Its end images work as
     * in drawFrame2.
     */
    public static void drawFrame3(Graphics g, int startX, int startY, int width, int height) {

        g.setColor(0xBD9C91);
        g.fillRect(startX + 3, startY + 3, width - 6, 8);
        g.setColor(0xFBEFEB);
        g.fillRect(startX + 3, startY + 4, width - 6, 6);
        g.setColor(0x6F5B47);
        g.fillRect(startX + 3, startY + 6, width - 6, 2);

        if (biankuang02 == null) {
            biankuang02 = Pool.getImageFromPool("/sys/biankuang02.gf", 1);
        } else {
            g.drawImage(biankuang02, startX, startY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, biankuang02, 0, 0, biankuang02.getWidth(), biankuang02.getHeight(), 2, SceneCanvas.self.width, startY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * 矩形背景
     *
     * @param g
     * @param startX
     * @param startY
     * @param width
     * @param height
     */
    public static void drawRectBg(Graphics g, int startX, int startY, int width, int height) {
        // Fills the area, then draws three nested outlines; unlike drawFrame1 it adds no corner
        // images.
        g.setColor(0xF4E2C1);
        g.fillRect(startX, startY, width, height);
        g.setColor(0x6F5B47);
        g.drawRect(startX, startY, width, height);
        g.setColor(0xFBEFEB);
        g.drawRect(startX + 1, startY + 1, width - 2, height - 2);
        g.setColor(0xBD9C91);
        g.drawRect(startX + 2, startY + 2, width - 4, height - 4);
    }

    /**
     * Heights of the middle and bottom divider strips; paint uses them to place the bands.
     */
    int Frame2H = 14;
    int Frame3H = 14;
    /**
     * Pending changes on the status screen. The first four count the points spent this session on
     * each primary attribute and are what updateStatusOfOK commits. The last four only feed the
     * preview numbers drawn by drawProperty.
     */
    short var_force = 0;//力量变化值
    short var_bodymove = 0;//体敏变化值
    short var_physialStrength = 0;//体力变化值
    short var_intellect = 0;//智力变化值
    short var_attack = 0;//攻击变化值
    short var_defence = 0;//防御变化值
    short var_HP = 0;//生命变化值
    short var_MP = 0;//灵力变化值

    /**
     * 状态界面
     */
    private void drawProperty(Graphics g, Sprite role, int baseX, int baseY) {

			/*头像 名字*/
        drawNameHead(g, role, baseX, baseY);
            /*lv 行气 血  经验*/
        drawLvHpMpExp(g, role, SceneCanvas.self.width / 2, baseY);
        /*灵悟*/
        int lingwuY = Frame2Y;
        // Free points are drawn beside the divider, 4 px above its bottom edge, starting at the
        // screen centre.
        if (lingwu != null) {
            int y2 = Frame2H + lingwuY - 4;
            g.drawImage(lingwu, SceneCanvas.self.width / 2, y2, Graphics.BOTTOM | Graphics.LEFT);
            Tools.drawNumberImage(g, roles[roleIndex].statusData[Sprite.STATUS_latent], SceneCanvas.self.width / 2 + lingwu.getWidth() + 5, y2, whiteNumber, numberW, numberH, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Four label rows share the middle band with five equal gaps. With bg2H 151 and 16 px
        // labels the gap is (151 - 64) / 5 = 17. A band shorter than four labels gives a gap of 0.
        int spaceH = (bg2H - shuxingH * 4) / 5;
        if (spaceH < 0) {
            spaceH = 0;
        }
        // Top of the first attribute row: just below the divider plus one gap. Each further row
        // adds shuxingH + spaceH.
        int shuxH = Frame2H + lingwuY + spaceH;

        // The frame spans the width less the margin on both sides, and its row follows
        // chooseRoleStatus, so only values 0 to 3 land on a drawn row.
        drawSelectedFrame(g, baseX - 7, (shuxingH + spaceH) * chooseRoleStatus + shuxH, SceneCanvas.self.width - (baseX - 7) * 2, shuxingH);

        /*属性*/
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 0, baseX, shuxH, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 1, baseX, shuxH + (shuxingH + spaceH), Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 2, baseX, shuxH + (shuxingH + spaceH) * 2, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 3, baseX, shuxH + (shuxingH + spaceH) * 3, Graphics.TOP | Graphics.LEFT, 0);

        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 4, SceneCanvas.self.width >> 1, shuxH, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 5, SceneCanvas.self.width >> 1, shuxH + (shuxingH + spaceH), Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 6, SceneCanvas.self.width >> 1, shuxH + (shuxingH + spaceH) * 2, Graphics.TOP | Graphics.LEFT, 0);
        Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, 7, SceneCanvas.self.width >> 1, shuxH + (shuxingH + spaceH) * 3, Graphics.TOP | Graphics.LEFT, 0);

				/*属性值*/
        int offx = 10;
        // One label cell (menuWords width / 8) plus 10 px past the left labels. x2 does the same
        // for the right column, starting at half the screen.
        int x1 = menuWords.getWidth() / 8 + baseX + offx;
        int offy = 0;
        Image shuzi = shuzi1;
        int shuziW = shuzi1W;
        int shuziH = shuzi1H;
        Tools.drawNumberImage(g, roles[roleIndex].getTotalForce(), x1, shuxH + offy, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalBodyMove(), x1, shuxH + offy + (shuxingH + spaceH), shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalPhisicalStrength(), x1, shuxH + offy + (shuxingH + spaceH) * 2, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalIntellect(), x1, shuxH + offy + (shuxingH + spaceH) * 3, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);

        int x2 = SceneCanvas.self.width / 2 + menuWords.getWidth() / 8 + offx;
        Tools.drawNumberImage(g, roles[roleIndex].getTotalAttack(), x2, shuxH + offy, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalDefence(), x2, shuxH + offy + (shuxingH + spaceH), shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalHPMax(), x2, shuxH + offy + (shuxingH + spaceH) * 2, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);
        Tools.drawNumberImage(g, roles[roleIndex].getTotalMPMax(), x2, shuxH + offy + (shuxingH + spaceH) * 3, shuzi, shuziW, shuziH, Graphics.LEFT | Graphics.TOP);

            /*属性增减值*/
        int x3 = menuWords.getWidth() / 8 + baseX + offx + 7;
        byte offY = 0;
        // Each plus sign ends 7 px beyond the value column plus the width of the total's digits.
        // If MyTools.getNumberLength reports 3 for the total and digits are 8 px wide, it moves 24
        // px further right. The increase is then drawn in white, starting at that same x.
        if (addDelImg != null) {
            if (var_force > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalForce()) * shuziW, shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_force, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalForce()) * shuziW, shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_bodymove > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalBodyMove()) * shuziW, shuxingH + spaceH + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_bodymove, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalBodyMove()) * shuziW, shuxingH + spaceH + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_physialStrength > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalPhisicalStrength()) * shuziW, (shuxingH + spaceH) * 2 + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_physialStrength, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalPhisicalStrength()) * shuziW, (shuxingH + spaceH) * 2 + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_intellect > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalIntellect()) * shuziW, (shuxingH + spaceH) * 3 + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_intellect, x3 + MyTools.getNumberLength(roles[roleIndex].getTotalIntellect()) * shuziW, (shuxingH + spaceH) * 3 + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }

            int x4 = SceneCanvas.self.width / 2 + menuWords.getWidth() / 8 + offx + 7;
            if (var_attack > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalAttack()) * shuziW, shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_attack, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalAttack()) * shuziW, shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_defence > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalDefence()) * shuziW, shuxingH + spaceH + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_defence, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalDefence()) * shuziW, shuxingH + spaceH + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_HP > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalHPMax()) * shuziW, (shuxingH + spaceH) * 2 + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_HP, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalHPMax()) * shuziW, (shuxingH + spaceH) * 2 + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
            if (var_MP > 0) {
                Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalMPMax()) * shuziW, (shuxingH + spaceH) * 3 + shuxH + offY, Graphics.RIGHT | Graphics.TOP, 0);
                Tools.drawNumberImage(g, var_MP, x4 + MyTools.getNumberLength(roles[roleIndex].getTotalMPMax()) * shuziW, (shuxingH + spaceH) * 3 + shuxH + offY, whiteNumber, numberW, numberH, Graphics.LEFT | Graphics.TOP);
            }
        }
        /*提示*/
        StringBuffer bf = new StringBuffer();
        // The role-switch hint is added only when the party has more than one member.
        if (roles.length > 1) {
            bf.append("按“ * ”或“ # ”键切换人物，");
        }
        bf.append("上下键选择加点项，左右键加点，中间键确认。");
        /*滚动提示字体*/
        drawScrollNote(g, bf.toString(), bg3Y);

    }

    /**
     * The box height comes from biankuang04 (its height less 4), not from srch, which only centres
     * the box. The image is cut into three equal columns, drawn as a left cap, a centre piece and
     * a right cap, with the caps reaching 4 px outside the box. The call that loads the image
     * draws nothing.
     */
    public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int srch) {
        if (biankuang04 == null) {
            biankuang04 = Pool.getImageFromPool("/sys/biankuang04.gf", 1);
        } else {
            int baseh = biankuang04.getHeight();
            // Centres the taller image on the row. A 24 px image on a 16 px row gives offy 4, and
            // with the 2 px added the box top lands 2 px above basey.
            int offy = (baseh - srch) / 2;
            if (offy < 0) {
                offy = 0;
            }
            int offX = 0;
            int rectX = basex - offX;
            int rectY = basey + 2 - offy;
            int doubleOffX = offX * 2;
            int rectW = basew + 0;
            int borderInset = 4;//边框内缩量
            int rectH = baseh - borderInset;

            g.setColor(0x6F5B47);
            g.fillRect(rectX, rectY, rectW, rectH);
            g.setColor(0xFBEFEB);
            g.fillRect(rectX + 1, rectY + 1, rectW - 2, rectH - 2);
            g.setColor(0xBD9C91);
            g.fillRect(rectX + 2, rectY + 2, rectW - 4, rectH - 4);
            g.setColor(0xFFE25C);
            g.fillRect(rectX + 3, rectY + 3, rectW - 6, rectH - 6);
            g.setColor(0xF6EAAC);
            g.fillRect(rectX + 4, rectY + 4, rectW - 8, rectH - 8);
            // 左、中、右三段边框图
            MyTools.drawRegion(g, biankuang04, 0, 0, biankuang04.getWidth() / 3, baseh, 0, rectX - 4, rectH / 2 + rectY - 1, Graphics.LEFT | Graphics.VCENTER);
            MyTools.drawRegion(g, biankuang04, biankuang04.getWidth() / 3, 0, biankuang04.getWidth() / 3, baseh, 0, rectX + rectW / 2, rectH / 2 + rectY - 1, Graphics.HCENTER | Graphics.VCENTER);
            MyTools.drawRegion(g, biankuang04, biankuang04.getWidth() / 3 * 2, 0, biankuang04.getWidth() / 3, baseh, 0, rectW + rectX + 4, rectH / 2 + rectY - 1, Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    /**
     * Draws the framed name plate, the portrait and, on the screens listed below, the two arrows.
     * Nothing is drawn until nameBg, headBg and xj are loaded.
     */
    private void drawNameHead(Graphics g, Sprite role, int baseX, int baseY) {
        if (nameBg != null && headBg != null && xj != null) {
				/*名字*/
            if (role.id == 1 && !role.name.equals("独孤云")) {
                nameImg = Pool.getImageFromPool("/sys/mingzi04.gf", 1);
            } else {
                nameImg = Pool.getImageFromPool("/sys/mingzi0" + (int) role.id + ".gf", 1);
            }
            int nameBgX = baseX - 10;
            int nameBgY = baseY - 5;
            int nameBgW = headBg.getWidth() + 20;
            int nameBgH = nameBg.getHeight();

            g.setColor(0x6F5B47);
            g.fillRect(nameBgX, nameBgY, nameBgW, nameBgH);
            g.setColor(0xBD9C91);
            g.fillRect(nameBgX, nameBgY, nameBgW, nameBgH - 2);
            g.setColor(0xFFE25C);
            g.fillRect(nameBgX + 1, nameBgY + 1, nameBgW - 2, nameBgH - 2 - 2);
            g.setColor(0xBD9C91);
            g.fillRect(nameBgX + 2, nameBgY + 2, nameBgW - 4, nameBgH - 4 - 2);
            g.setColor(0xEBD4CD);
            g.fillRect(nameBgX + 3, nameBgY + 3, nameBgW - 6, nameBgH - 6 - 2);
            g.setColor(0xFBEFEB);
            g.fillRect(nameBgX + 4, nameBgY + 4, nameBgW - 8, nameBgH - 8 - 2);
            g.drawImage(nameBg, nameBgX - 3, nameBgY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, nameBg, 0, 0, nameBg.getWidth(), nameBg.getHeight(), 2, nameBgX + nameBgW + 3, nameBgY, Graphics.TOP | Graphics.RIGHT);
            if (nameImg != null) {
                g.drawImage(nameImg, headBg.getWidth() / 2 + baseX, baseY, Graphics.HCENTER | Graphics.TOP);
            }
				/*头像*/
            int headBgY = nameImg.getHeight() + baseY + 7 + 5;
            // The portrait sits below the name image plus 12 px, so a taller name image pushes it
            // down.
            g.drawImage(headBg, baseX, headBgY, Graphics.TOP | Graphics.LEFT);
            // The face image is loaded on the first frame that needs it and drawn from the next
            // one on, centred in the portrait frame.
            if (role.sysfaceImg == null) {
                role.sysfaceImg = Pool.getImageFromPool(role.sysface, 1);
            } else {
                g.drawImage(role.sysfaceImg, headBg.getWidth() / 2 + baseX, headBg.getHeight() / 2 + headBgY, Graphics.HCENTER | Graphics.VCENTER);
            }
            int xjY = headBgY + headBg.getHeight() / 2;
            // Arrows appear on the status, skill, equipment and bag screens, and on the artifact
            // screen only in the put-on view.
            if (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_EQUIP_CHOOSEEQUIP
                    || (opState == OP_Artifacts && viewTag == view_artifacts_put_on) || opState == OP_Goods) {
                /*箭号*/
                byte shockH = (byte) (xj.getHeight() - 8);
                // The bars are 8 px shorter than the arrow image and centred on it, and each is
                // painted in three layered colours.
                if (x_J_ShockL > 0) {
                    g.setColor(0x6F5B47);
                    g.fillRect(baseX - (x_J_ShockL), xjY - shockH / 2, (x_J_ShockL), shockH);
                    g.setColor(0xBD9C91);
                    g.fillRect(baseX - (x_J_ShockL), xjY - shockH / 2, (x_J_ShockL), shockH - 1);
                    g.setColor(0xEBD4CD);
                    g.fillRect(baseX - (x_J_ShockL), xjY - shockH / 2 + 1, (x_J_ShockL), shockH - 2 - 1);
                    if (SceneCanvas.self.threadStep % 2 == 0) {
                        x_J_ShockL -= 2;
                    }
                }
                if (x_J_ShockR > 0) {
                    g.setColor(0x6F5B47);
                    g.fillRect(headBg.getWidth() + baseX, xjY - shockH / 2, (x_J_ShockR), shockH);
                    g.setColor(0xBD9C91);
                    g.fillRect(headBg.getWidth() + baseX, xjY - shockH / 2, (x_J_ShockR), shockH - 1);
                    g.setColor(0xEBD4CD);
                    g.fillRect(headBg.getWidth() + baseX, xjY - shockH / 2 + 1, (x_J_ShockR), shockH - 2 - 1);
                    if (SceneCanvas.self.threadStep % 2 == 0) {
                        x_J_ShockR -= 2;
                    }
                }

                // The left half of xj is drawn at the left side of the portrait and the right half
                // at the right side, each pushed outward by the current shock width.
                MyTools.drawRegion(g, xj, 0, 0, xj.getWidth() / 2, xj.getHeight(), 0, baseX - x_J_ShockL, xjY, Graphics.RIGHT | Graphics.VCENTER);
                MyTools.drawRegion(g, xj, xj.getWidth() / 2, 0, xj.getWidth() / 2, xj.getHeight(), 0, headBg.getWidth() + baseX + x_J_ShockR, xjY, Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }


    /**
     * Row 0 shows the level from statusData[Sprite.STATUS_LV]. Rows 1 to 3 each add a bar, of types 1, 2 and 3,
     * half the screen width minus 12 px long. offY adds the 6 px bar, 1 px and spaceY to each
     * step.
     */
    private void drawLvHpMpExp(Graphics g, Sprite role, int baseX, int baseY) {

        if (lvEtc != null) {
            int spaceY = 3;
            MyTools.drawRegion(g, lvEtc, 0, 0, lvEtcW, lvEtcH, 0, baseX, baseY, Graphics.TOP | Graphics.LEFT);
            int offy = 0;
            Image shuzi = shuzi1;
            int shuziW = shuzi1W;
            int shuziH = shuzi1H;
            // The level value is drawn 12 px to the right of its label.
            Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_LV], lvEtcW + baseX + 12, baseY + offy, shuzi, shuziW, shuziH, Graphics.TOP | Graphics.LEFT);
            int firstY = lvEtcH + baseY + spaceY;
            // Step between the three bar rows: the label height, the 6 px bar, 1 px and the 3 px
            // spacing. With 15 px labels the rows start 25 px apart.
            int offY = lvEtcH + 6 + 1 + spaceY;
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH, lvEtcW, lvEtcH, 0, baseX, firstY, Graphics.TOP | Graphics.LEFT);
            drawHPMPBar(g, role, SceneCanvas.self.width / 2 - 12, baseX, firstY + lvEtcH, whiteNumber, redNumber, numberW, numberH, 1);
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH * 2, lvEtcW, lvEtcH, 0, baseX, firstY + offY, Graphics.TOP | Graphics.LEFT);
            drawHPMPBar(g, role, SceneCanvas.self.width / 2 - 12, baseX, firstY + offY + lvEtcH, whiteNumber, redNumber, numberW, numberH, 2);
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH * 3, lvEtcW, lvEtcH, 0, baseX, firstY + offY * 2, Graphics.TOP | Graphics.LEFT);
            drawHPMPBar(g, role, SceneCanvas.self.width / 2 - 12, baseX, firstY + offY * 2 + lvEtcH, whiteNumber, redNumber, numberW, numberH, 3);
        }
    }

    /**
     * 显示装备
     */
    private void drawEquip(Graphics g, Sprite role, int baseX, int baseY) {
        // Shows the header and the stat panel, then one of three sub-views: the worn slots, the
        // description of the selected worn item, or the bag items for that slot beside a
        // description. The operate pop-up is drawn last, over whichever view is shown.
        try {
            drawNameHead(g, role, baseX, baseY);
            drawAbilityChange(g, role, SceneCanvas.self.width / 2, baseY);
            int equipBoxX = 10;
            int equipBoxW = SceneCanvas.self.width - equipBoxX * 2;
            int equipBoxY = bg2Y;
            int equipBoxH = bg2H;

            StringBuffer bf = new StringBuffer();
            if (viewTag == view_equip) {
                /*画当前装备*/

                if (!SceneCanvas.self.showMeg) {
                    MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                }

                curEquipPans.setPosotion(equipBoxX, equipBoxY);
                // Columns are six characters wide. With 192 px usable width and 12 px characters
                // there are 2 columns, each then stretched to 96 px. Rows are capped so the grid
                // holds at most the 8 slots, which is 4 rows for 2 columns, and the row spacing is
                // then stretched to fill the band.
                int columnW = MyTools.FONT_W * 6;
                curEquipPans.setColumns((equipBoxW - curEquipPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / columnW);
                curEquipPans.setColumnSpace((equipBoxW - curEquipPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / curEquipPans.columns);
                curEquipPans.setRows((equipBoxH - curEquipPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / curEquipPans.rowSpace);
                if (curEquipPans.rows * curEquipPans.columns > 8) {
                    curEquipPans.rows = (byte) (8 / curEquipPans.columns);
                }
                curEquipPans.setRowSpace((equipBoxH - curEquipPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / curEquipPans.rows);
                curEquipPans.setSize(curEquipPans.columnSpace * curEquipPans.columns + curEquipPans.spaceToFrame * 2 + ScrollPan.scrollBarW, equipBoxH);
                curEquipPans.paint(g);
                if (!SceneCanvas.self.showMeg && operateItemArr == null) {
                    if (roles.length > 1) {
                        bf.append("按“ * ”或“ # ”键切换人物");
                    }
                    bf.append("按中间键或5键操作装备");

                }
            } else if (viewTag == view_equip_note) {
                MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                // Built once per entry into this view. Its width leaves room for the scroll bar,
                // and the page height leaves 5 px at top and bottom.
                if (role.equip[equipIndex] != null && noteText == null) {
                    noteText = new ColorfulText();
                    noteText = role.equip[equipIndex].getEquipInfo(equipBoxW - ScrollPan.scrollBarW - 3);
                    noteText.setPage(equipBoxH - 10);
                }
                noteText.drawStringPage(g, equipBoxX, equipBoxY + 5, equipBoxW - ScrollPan.scrollBarW - 3, equipBoxH - 10, Graphics.TOP | Graphics.HCENTER);
            } else if (viewTag == view_equip_replacePan) {
                /*画同部位的背包装备*/
                if (!SceneCanvas.self.showMeg) {
                    MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                }

                // The bag list takes the left half of the band in a single column, and its
                // description is drawn centred in the right half.
                bagEquipPans[equipIndex].setPosotion(5, equipBoxY);

                short fontW = MyTools.FONT_W;
                bagEquipPans[equipIndex].setColumns(1);
                bagEquipPans[equipIndex].setColumnSpace((equipBoxW / 2 - bagEquipPans[equipIndex].spaceToFrame * 2 - ScrollPan.scrollBarW) / bagEquipPans[equipIndex].columns);
                bagEquipPans[equipIndex].setRows((equipBoxH - bagEquipPans[equipIndex].spaceToFrame * 2 + ScrollPan.rowSpaceOff) / bagEquipPans[equipIndex].rowSpace);
                bagEquipPans[equipIndex].setSize(bagEquipPans[equipIndex].columnSpace * bagEquipPans[equipIndex].columns + bagEquipPans[equipIndex].spaceToFrame * 2 + ScrollPan.scrollBarW, equipBoxH);
                // When the list's scroll bar is on but all its rows fit without scrolling, a
                // two-tone vertical line is drawn down the centre of the band.
                if (bagEquipPans[equipIndex].showScrollbar && bagEquipPans[equipIndex].panItems != null) {
                    int totalRow = bagEquipPans[equipIndex].panItems.length / bagEquipPans[equipIndex].columns;
                    if (bagEquipPans[equipIndex].panItems.length % bagEquipPans[equipIndex].columns != 0) {
                        totalRow++;
                    }
                    if (totalRow <= bagEquipPans[equipIndex].rows) {
                        g.setColor(0xBD9C91);
                        g.fillRect(SceneCanvas.self.width / 2 - 2, bg2Y, 4, equipBoxH - 4);
                        g.setColor(0xFBEFEB);
                        g.fillRect(SceneCanvas.self.width / 2 - 1, bg2Y, 2, equipBoxH - 4);
                    }
                }

                bagEquipPans[equipIndex].paint(g);
                // The description belongs to the bag entry whose id matches the list selection. It
                // is built only while noteText is null, so moving the selection requires noteText
                // to be reset elsewhere.
                if (bagEquipPans[equipIndex].getSize() > 0) {
                    int id = (int) bagEquipPans[equipIndex].getSelectedItemId();
                    int removeIndex = -1;
                    for (int k = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && k < GameData.realEquipInBag[equipIndex].length; k++) {
                        if (GameData.realEquipInBag[equipIndex][k].id == id) {
                            removeIndex = k;
                            break;
                        }
                    }
                    if (noteText == null) {
                        noteText = new ColorfulText();
                        noteText = GameData.realEquipInBag[equipIndex][removeIndex].getEquipInfo(equipBoxW / 2 - ScrollPan.scrollBarW);
                    }
                    noteText.drawScrollText(g, SceneCanvas.self.width / 2 + equipBoxW / 4, equipBoxY + 2, equipBoxW / 2, equipBoxH - 4, Tools.FONT_ROW_SPACE, 12, 0, Graphics.TOP | Graphics.HCENTER);
                }

                if (GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null) {
                    // The hint shows how many items for this slot are in the bag, followed by the
                    // total capacity. The slot labels match the empty-slot texts in
                    // initCurEquipPan.
                    switch (equipIndex) {
                        case WEAPONS:
                            bf.append("武器数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case COAT:
                            bf.append("衣服数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case CORONAL:
                            bf.append("帽子数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case SHOES:
                            bf.append("鞋子数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case NECKLACE:
                            bf.append("项链数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case RING:
                            bf.append("戒指数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case BANGLE:
                            bf.append("护手数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        case TROUSER:
                            bf.append("腰带数量：").append(GameData.realEquipInBag[equipIndex].length);
                            break;
                        default:
                            break;
                    }
                    bf.append(" ; 装备包裹容量：").append(GameData.equipBoxSum);
                }

            }

            drawScrollNote(g, bf.toString(), bg3Y);
            // The pop-up is four characters wide plus 4 px and one text row per entry plus 10 px
            // tall. It is centred horizontally and within the middle band.
            if (operateItemArr != null) {
                int rectW = MyTools.FONT_W * 4 + 4;
                int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10;
                int rectX = (SceneCanvas.self.width - rectW) / 2;
                int rectY = bg2Y + (equipBoxH - rectH) / 2;
                drawOperateList(g, rectX, rectY, rectW, rectH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示技能
     */
    private void drawSkill(Graphics g, Sprite role, int baseX, int baseY) {
        // Shows the header and level bars and the skill points by the divider. Below them it draws
        // either the skill grid or the description of the skill at lSkillIndex, then a key hint.
        try {

            drawNameHead(g, role, baseX, baseY);
                /*lv 行气 血  经验*/
            drawLvHpMpExp(g, role, SceneCanvas.self.width / 2, baseY);
            int jndY = Frame2Y;
            if (jineng != null) {
                int y2 = Frame2H + jndY - 4;
                g.drawImage(jineng, SceneCanvas.self.width / 2, y2, Graphics.BOTTOM | Graphics.LEFT);
                Tools.drawNumberImage(g, roles[roleIndex].statusData[Sprite.STATUS_knack], SceneCanvas.self.width / 2 + jineng.getWidth() + 5, y2, whiteNumber, numberW, numberH, Graphics.BOTTOM | Graphics.LEFT);
            }


            int skilltop = jndY + Frame2H;
            int panW = SceneCanvas.self.width - 8;
            int panH = bg2H;

            skillPans.setPosotion(4, skilltop);
            int columnW = MyTools.FONT_W * 6;

            // Same column and row fitting as the equipment grid, but without the 8-cell cap, so
            // the list scrolls when the skills do not fit.
            skillPans.setColumns((panW - skillPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / columnW);
            skillPans.setColumnSpace((panW - skillPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / skillPans.columns);
            skillPans.setRows((panH - skillPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / skillPans.rowSpace);
            skillPans.setSize(skillPans.columnSpace * skillPans.columns + skillPans.spaceToFrame * 2 + ScrollPan.scrollBarW, panH);

            String note = "";
            if (viewTag == view_skill_choose) {
                skillPans.paint(g);
                note = "按左软键查看“技能详细信息”，右软键返回";
            } else if (viewTag == view_skillNote) {
                note = "按左软键“升级技能”，右软键返回";
                // Built once per entry into the description view, from lSkillIndex and the current
                // role. Its width is the list width less the scroll bar.
                if (availableRealSkill != null && availableRealSkill[lSkillIndex] != null && noteText == null) {
                    noteText = new ColorfulText();
                    noteText = availableRealSkill[lSkillIndex].getSkillInfo(roles[roleIndex], skillPans.width - ScrollPan.scrollBarW - 3);
                    noteText.setPage(skillPans.height - 10);
                }
                noteText.drawStringPage(g, skillPans.x, skillPans.y + 5, skillPans.width - ScrollPan.scrollBarW - 3, skillPans.height - 10, Graphics.TOP | Graphics.HCENTER);
            }
            drawScrollNote(g, note, bg3Y);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示任务
     */
    private void drawTask(Graphics g, int baseX, int baseY) {
        // Draws the task list, or in the confirm view the wrapped note of the task at
        // curSelectedIndex. Both use 10 px margins.
        int i = 10;
        int i1 = 10;
        if (viewTag == view_taskView) {
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            if (curAllTaskName != null) {
                int panW = SceneCanvas.self.width - i * 2;
                int panH = bg1H - i1;
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, and false turns off vertical
                // centring. Tasks therefore start at the top with 32 px rows, and long names
                // scroll inside their row.
                drawSelecteList(g, curAllTaskName, i, i1, panW, panH, panW - 10, 8, 32, 20, false, true);
                String note = "按左软键查看“任务详细信息”，右软键返回";
                drawScrollNote(g, note, SceneCanvas.self.height - bg3H);
            } else {
                g.setColor(0xff);
                g.drawString("当前无任务", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE / 2, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (viewTag == view_taskConfirm) {
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            Tools.drawFontWithShadow(g, "任务说明", i, i1, 0xFFE25C, 0xEE7217, Graphics.TOP | Graphics.LEFT);
            int conX = i + 5;
            int conY = i1 + Tools.FONT_ROW_SPACE;
            if (curTaskNote == null) {
                // The note is indented by eight spaces, wrapped to the screen width less 30 and
                // paged once. curTaskNote must be reset to null before another task is opened.
                curTaskNote = Tools.splitStringByWidth("        " + curAllTaskNote[curSelectedIndex], SceneCanvas.self.width - 2 * 15);
                MyTools.setPage(curTaskNote.length, SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE - 14);
            }
            MyTools.drawStringPage(g, curTaskNote, conX, conY + 5, SceneCanvas.self.width - 2 * 15, SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE - 14, 0x373737, Graphics.TOP | Graphics.LEFT);

        }
    }

    /**
     * 血条 行气条 经验条
     */
    public static void drawHPMPBar(Graphics g, Sprite role, int barLength, int x, int y, Image whiteNumber, Image redNumber, int numberW, int numberH, int type) {
        // Draws a 6 px bar of the given type (1 HP, 2 MP, 3 experience) with the current and
        // maximum values above it. The HP and MP maxima and the next-level experience are divisors
        // here, so they must be non-zero.
        short curbarLength = 0;
        //type 1 血条 2 行气条 3 经验条
        if (type == 1) {
            // The fill is value × (barLength - 4) / maximum. With 50 of 200 HP on a 108 px bar, 50
            // × 104 / 200 = 26 px.
            curbarLength = (short) (role.statusData[Sprite.STATUS_HP] * (barLength - 4) / (role.getTotalHPMax()));
        } else if (type == 2) {
            curbarLength = (short) (role.statusData[Sprite.STATUS_MP] * (barLength - 4) / (role.getTotalMPMax()));
        } else if (type == 3) {
            curbarLength = (short) (role.statusData[Sprite.STATUS_EXP] * (barLength - 4) / (role.statusData[Sprite.STATUS_NEXTEXP]));
        }
        if (curbarLength == 0) {//当数值不为空时至少显示一格
            if (type == 1 && role.statusData[Sprite.STATUS_HP] > 0) {
                curbarLength = 1;
            } else if (type == 2 && role.statusData[Sprite.STATUS_MP] > 0) {
                curbarLength = 1;
            } else if (type == 3 && role.statusData[Sprite.STATUS_EXP] > 0) {
                curbarLength = 1;
            }
        }


        int barX = x;
        int barY = y;
        g.setColor(0x6F5B47);
        g.drawRoundRect(barX, barY, barLength, 6, 6, 6);
        g.setColor(0x2F2F31);
        g.fillRect(barX + 2, barY + 2, barLength - 4, 3);
        if (curbarLength > 0 && type == 1) {
            // Below half of maximum HP, the fill alternates between two colours, switching every
            // 11 bar draws.
            if (role.statusData[Sprite.STATUS_HP] < role.getTotalHPMax() / 2) {//生命值小于 总生命值一半时 生命值改变颜色

                if (colorIndex == 0) {
                    g.setColor(0xE04F1C);

                } else {
                    g.setColor(0xffff00);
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
            } else {

                g.setColor(0xE04F1C);
            }
            g.fillRect(barX + 2, barY + 2, curbarLength, 3);
        }
        if (curbarLength > 0 && type == 2) {
            g.setColor(0x4483C4);
            g.fillRect(barX + 2, barY + 2, curbarLength, 3);
        }
        if (curbarLength > 0 && type == 3) {
            g.setColor(0x42DB3E);
            g.fillRect(barX + 2, barY + 2, curbarLength, 3);
        }
        // The values sit 9 px above the bar, centred around a short diagonal line. In
        // Game.GAME_STATUS the centre moves to the middle of the part that lies right of the first
        // 24 px.
        int numy = barY - 9;
        int numx = barLength / 2 + barX;
        if (SceneCanvas.self.game.gameState == Game.GAME_STATUS) {
            numx = barX + 24;
            numx += (barLength - 24) / 2;
        }

        // On 128 px wide screens only the current value is drawn, right-aligned to the bar end,
        // with no line and no maximum.
        if (SceneCanvas.self.width != 128) {
            g.setColor(0x360100);
            g.drawLine(numx - 2, numy + 6, numx + 2, numy + 2);
        }

        if (SceneCanvas.self.width != 128) {

            if (type == 1) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_HP], numx - 2, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
                Tools.drawNumberImage(g, role.getTotalHPMax(), numx + 2, numy, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            } else if (type == 2) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_MP], numx - 2, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
                Tools.drawNumberImage(g, role.getTotalMPMax(), numx + 2, numy, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            } else if (type == 3) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_EXP], numx - 2, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_NEXTEXP], numx + 2, numy, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (type == 1) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_HP], barX + barLength, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
            } else if (type == 2) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_MP], barX + barLength, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
            } else if (type == 3) {
                Tools.drawNumberImage(g, role.statusData[Sprite.STATUS_EXP], barX + barLength, numy, redNumber, numberW, numberH, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Draws the icon bar above the bottom edge. The icons that fit are centred, the visible window
     * follows selectedMenu, and the selected icon's highlight rises out of the bar, with arrows at
     * both ends.
     */
    public void drawMenu(Graphics g) {
        if (menuSelectImg != null && menuImg != null) {
            int leftX = 10;
            int boxH = 26;
            int topY = SceneCanvas.self.height - 14 - boxH;
            // Each icon cell plus 2 px. With a 240 px screen and a 224 px strip of 7 icons, space
            // is 34 and (240 - 20) / 34 = 6 icons fit. leftX then becomes (240 - 204) / 2 = 18.
            int space = menuImg.getWidth() / totalMenuN + 2;
            drawMenuCount = (SceneCanvas.self.width - leftX * 2) / space;
            if (drawMenuCount > totalMenuN) {
                drawMenuCount = totalMenuN;
            }
            leftX = (SceneCanvas.self.width - drawMenuCount * space) / 2;
            drawMessageBg(g, leftX - 10, topY, SceneCanvas.self.width - (leftX - 10) * 2, boxH);
            //check first menu and set it
            if (selectedMenu < firstMenu) {
                firstMenu = selectedMenu;
            }
            // Keeps the selected icon inside the window. Selecting icon 6 with 6 visible icons
            // sets firstMenu to 1.
            if (selectedMenu > firstMenu + drawMenuCount - 1) {
                firstMenu = selectedMenu - drawMenuCount + 1;
            }
            int offy = 0;
            for (int i = firstMenu; i < totalMenuN && i < firstMenu + drawMenuCount; i++) {
                offy = 0;
                if (selectedMenu == i) {
                    offy = 5;
                    // The highlight rises 7 px per frame up to the icon height. It overshoots by 3
                    // px for one frame, then stays at the icon height until the selection changes.
                    menuSelectMoving += 7;
                    if (menuSelectMoving > menuImg.getHeight()) {
                        menuSelectMoving = (short) menuImg.getHeight();
                        if (!isdown) {
                            menuSelectMoving += 3;
                            isdown = true;
                        }
                    }
                    Tools.drawClipImg(g, menuSelectImg, menuSelectImg.getWidth(), menuSelectImg.getHeight() / totalMenuN, i, leftX + (i - firstMenu) * space, topY + boxH - 5 - offy - menuSelectMoving, Graphics.LEFT | Graphics.BOTTOM, 0);
                }
                Tools.drawClipImg(g, menuImg, menuImg.getWidth() / totalMenuN, menuImg.getHeight(), i, leftX + (i - firstMenu) * space, topY + boxH - 5 - offy, Graphics.LEFT | Graphics.BOTTOM, 0);
            }
            // The arrows sit 6 px outside the message box and shake outward by
            // SceneCanvas.self.shock.
            int arrowX = leftX - 10 - 6;

            if (rArrow == null) {
                rArrow = Pool.getImageFromPool("/sys/jiantou02.gf", 1);
            }
            MyTools.drawRegion(g, rArrow, 0, 0, rArrow.getWidth(), rArrow.getHeight(), 2, arrowX - SceneCanvas.self.shock, topY + boxH / 2, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(rArrow, SceneCanvas.self.width - arrowX + SceneCanvas.self.shock, boxH / 2 + topY, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * Leaves the icon menu for the chosen screen and initialises it. Called in any other state, it
     * only re-runs init for the current screen.
     */
    public void chooseMenu() {
        ready = false;
        if (opState == OP_CHOOSEMENU) {
            switch (selectedMenu) {
                case MENU_STATUS:
                    opState = OP_STATUS_VIEW;
                    break;
                case MENU_SKILL:
                    opState = OP_SKILL_CHOOSESKILL;
                    lSkillIndex = 0;
                    break;
                case MENU_EQUIP:
                    opState = OP_EQUIP_CHOOSEEQUIP;
                    break;
                case MENU_ITEM:
                    opState = OP_Goods;
                    break;
                case MENU_Artifacts:
                    opState = OP_Artifacts;
                    break;
                case MENU_TASK:
                    opState = OP_TASK_VIEW;
                    break;
                case MENU_SETUP:
                    opState = OP_SETUP_CHOOSE;
                    break;
                default:
                    break;
            }
        }
        init();
    }

    /**
     * In the main menu the selection moves right and wraps from 6 to 0. In the status view it
     * spends one free point (statusData[Sprite.STATUS_latent]) on the highlighted row. It never spends below zero.
     */
    public void nextChoice() {
        switch (opState) {
            case OP_CHOOSEMENU:
                if (selectedMenu < totalMenuN - 1) {
                    selectedMenu++;
                } else {
                    selectedMenu = 0;
                }
                menuSelectMoving = 0;
                isdown = false;
                break;
            case OP_STATUS_VIEW:
                // Each free point spent adds 1 to a primary delta and adds preview amounts: 3 to
                // var_attack for var_force, 4 to var_defence for var_bodymove, and 6 each to
                // var_HP and var_MP for var_physialStrength and var_intellect.
                switch (chooseRoleStatus) {
                    case 0:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_attack += 3;
                            var_force++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 1:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_defence += 4;
                            var_bodymove++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 2:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_HP += 6;
                            var_physialStrength++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 3:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_MP += 6;
                            var_intellect++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes back a point on the highlighted row only if this session spent one there, and returns
     * it to statusData[Sprite.STATUS_latent]. In the icon menu, the selection moves left and wraps
     * from 0 to 6.
     */
    public void prevChoice() {
        switch (opState) {
            case OP_CHOOSEMENU:
                if (selectedMenu > 0) {
                    selectedMenu--;
                } else {
                    selectedMenu = totalMenuN - 1;
                }
                menuSelectMoving = 0;
                isdown = false;
                break;
            case OP_STATUS_VIEW:
                switch (chooseRoleStatus) {
                    case 0:

                        if (var_force > 0) {
                            var_attack -= 3;
                            var_force--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 1:
                        if (var_bodymove > 0) {
                            var_defence -= 4;
                            var_bodymove--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 2:
                        if (var_physialStrength > 0) {
                            var_HP -= 6;
                            var_physialStrength--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 3:
                        if (var_intellect > 0) {
                            var_MP -= 6;
                            var_intellect--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }


    /**
     * On the status screen, key 2 takes back a point from the highlighted row and key 5 spends
     * one. The preview steps here are 2, 2, 10 and 8, not the 3, 4, 6 and 6 of nextChoice and
     * prevChoice, so the preview numbers depend on which path changed a point. updateStatusOfOK
     * commits only the primary deltas.
     */
    public void input() {
        if (opState == OP_STATUS_VIEW) {
                /*属性加减*/
            if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
                switch (chooseRoleStatus) {
                    case 0:

                        if (var_force > 0) {
                            var_attack -= 2;
                            var_force--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 1:
                        if (var_bodymove > 0) {
                            var_defence -= 2;
                            var_bodymove--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 2:
                        if (var_physialStrength > 0) {
                            var_HP -= 10;
                            var_physialStrength--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    case 3:
                        if (var_intellect > 0) {
                            var_MP -= 8;
                            var_intellect--;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]++;
                        }
                        break;
                    default:
                        break;
                }
            } else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
                switch (chooseRoleStatus) {
                    case 0:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_attack += 2;
                            var_force++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 1:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_defence += 2;
                            var_bodymove++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 2:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_HP += 10;
                            var_physialStrength++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    case 3:
                        if (roles[roleIndex].statusData[Sprite.STATUS_latent] > 0) {
                            var_MP += 8;
                            var_intellect++;
                            roles[roleIndex].statusData[Sprite.STATUS_latent]--;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 脱下装备
     */
    public void unloadEquip() {
//			摘下武器 
        if (roles[roleIndex].equip[equipIndex] != null && roles[roleIndex].equip[equipIndex].number > 0) {
            // Only an item with a positive number is taken off. It is appended to its slot's bag
            // row and the slot is emptied. Then the worn list is rebuilt and the role's stats
            // recomputed; the bag list for the slot is not rebuilt here.
            GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
            roles[roleIndex].equip[equipIndex] = null;
            initCurEquipPan();
            GameData.updateRoleData(new Sprite[]{roles[roleIndex]});
        }
    }

    /**
     * Finds the bag entry of the current slot whose id matches the list selection. An entry with
     * no condition is usable; otherwise checkEquipUse decides for the current role.
     */
    public boolean canUseOfEquip() {
        int id = bagEquipPans[equipIndex].getSelectedItemId();

        int removeIndex = -1;
        for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
            if (GameData.realEquipInBag[equipIndex][i].id == id) {
                removeIndex = i;
                break;
            }
        }
        boolean canUse = false;
        if (GameData.realEquipInBag[equipIndex][removeIndex].haveCondition) {
            if (GameData.realEquipInBag[equipIndex][removeIndex].checkEquipUse(roles[roleIndex])) {
                canUse = true;
            }
        } else {
            canUse = true;
        }
        return canUse;
    }

    /**
     * Wears the selected bag item without the ability check. When cancelCondition is set, the
     * item's condition is dropped first. A worn item with a positive number goes back to the bag
     * after the chosen one is removed. Both lists are then rebuilt and the view returns to the
     * worn slots.
     */
    public void replaceEquipOfSms() {
        int id = bagEquipPans[equipIndex].getSelectedItemId();
        int removeIndex = -1;
        for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
            if (GameData.realEquipInBag[equipIndex][i].id == id) {
                removeIndex = i;
                break;
            }
        }
        // Consumes the one-shot flag, so later swaps check conditions again.
        if (cancelCondition) {
            GameData.realEquipInBag[equipIndex][removeIndex].haveCondition = false;
            cancelCondition = false;
        }
        /*取下武器放回包裹中*/
        int tmp = 0;
        Equip tempEquip = null;
        if (roles[roleIndex].equip[equipIndex] != null) {
            tmp = roles[roleIndex].equip[equipIndex].number;
            tempEquip = roles[roleIndex].equip[equipIndex];
        }
        roles[roleIndex].equip[equipIndex] = new Equip();
        roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
        // The chosen item is removed by index before the old one is appended, so removeIndex still
        // points at the right entry.
        GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
        if (tmp > 0) {
            GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
        }
        GameData.updateRoleData(new Sprite[]{roles[roleIndex]});
        initCurEquipPan();
        initBagEquipPan();
        viewTag = view_equip;
    }

    /**
     * With a bag item selected (id not 0), it swaps that item in if the role meets its condition,
     * and otherwise shows an alert. With id 0 it takes the worn item off into the bag. Role stats
     * and both lists are refreshed in every case, including after a refused swap.
     */
    public void replaceEquip() {
        int id = bagEquipPans[equipIndex].getSelectedItemId();
        if (id != 0) {
            int removeIndex = -1;
            for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
                if (GameData.realEquipInBag[equipIndex][i].id == id) {
                    removeIndex = i;
                    break;
                }
            }
            boolean canUse = false;
            // As in canUseOfEquip, an item with no condition is usable. Otherwise checkEquipUse
            // decides.
            if (!GameData.realEquipInBag[equipIndex][removeIndex].haveCondition || GameData.realEquipInBag[equipIndex][removeIndex].checkEquipUse(roles[roleIndex])) {
                canUse = true;
            }
            if (canUse) {
                int tmp = 0;
                Equip tempEquip = null;
                if (roles[roleIndex].equip[equipIndex] != null) {
                    tmp = roles[roleIndex].equip[equipIndex].number;
                    tempEquip = roles[roleIndex].equip[equipIndex];
                }
                roles[roleIndex].equip[equipIndex] = new Equip();
                roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];

                GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
                if (tmp > 0) {
                    GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
                }
            } else {
                SceneCanvas.self.showAlert("能力不够", true);
            }

        } else if (roles[roleIndex].equip[equipIndex].number > 0) {/*摘下保存到背包*/
            GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
            roles[roleIndex].equip[equipIndex] = null;
        }
        GameData.updateRoleData(new Sprite[]{roles[roleIndex]});
        initCurEquipPan();
        initBagEquipPan();
    }

    /**
     * Commits the primary deltas into statusData[23..26], then recomputes every team member. The
     * points were already taken from statusData[Sprite.STATUS_latent] while they were allocated, so nothing is
     * deducted here.
     */
    public void updateStatusOfOK(Sprite sprite) {
        sprite.statusData[Sprite.STATUS_ADDFORCE] += var_force;
        sprite.statusData[Sprite.STATUS_ADDBODYMOVE] += var_bodymove;
        sprite.statusData[Sprite.STATUS_ADDPHYSICALSTRENGTH] += var_physialStrength;
        sprite.statusData[Sprite.STATUS_ADDINTELLECT] += var_intellect;

        GameData.updateRoleData(GameData.teamRoles);
        // All eight deltas are zeroed, so a later cancel refunds nothing a second time.
        var_force = 0;
        var_bodymove = 0;
        var_physialStrength = 0;
        var_intellect = 0;
        var_attack = 0;
        var_defence = 0;
        var_HP = 0;
        var_MP = 0;
    }

    /**
     * Each point spent added exactly 1 to one primary delta, so summing the primary deltas refunds
     * statusData[Sprite.STATUS_latent] in full. The preview deltas are just zeroed.
     */
    public void updateStatusOfCancel(Sprite sprite) {
        if (var_force > 0) {
            sprite.statusData[Sprite.STATUS_latent] += var_force;
            var_force = 0;
        }
        if (var_bodymove > 0) {
            sprite.statusData[Sprite.STATUS_latent] += var_bodymove;
            var_bodymove = 0;
        }
        if (var_physialStrength > 0) {
            sprite.statusData[Sprite.STATUS_latent] += var_physialStrength;
            var_physialStrength = 0;
        }
        if (var_intellect > 0) {
            sprite.statusData[Sprite.STATUS_latent] += var_intellect;
            var_intellect = 0;
        }

        var_attack = 0;
        var_defence = 0;
        var_HP = 0;
        var_MP = 0;
    }

    /**
     * Builds the skill list from availableRealSkill. Skills whose id has no library index are
     * skipped, names come from Skill.skillLib, and the skill level is passed as the item's count.
     * Icons are looked up only when showtype is above 1.
     */
    public void initSkillPan() {
        if (skillPans == null) {
            skillPans = new ScrollPan();
            skillPans.showtype = Config.pansShowType;
            skillPans.type = 1;
        } else {
            skillPans.clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; availableRealSkill != null && i < availableRealSkill.length; i++) {
            short skillNumberIndex = Skill.getSkillNumberIndex(availableRealSkill[i].id);
            if (skillNumberIndex >= 0) {
                if (skillPans.showtype > 1) {
                    // The icon tables are 1-based: entry 0 of a skillIcon row picks the icon sheet
                    // and entry 1 the cell, so a pair {2, 5} means sheet index 1, cell 4.
                    icon = Equip.iconPic[Skill.skillIcon[skillNumberIndex][0] - 1];
                    clipw = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][0];
                    cliph = Equip.iconWH[Skill.skillIcon[skillNumberIndex][0] - 1][1];
                    clipIndex = Skill.skillIcon[skillNumberIndex][1] - 1;
                }
                skillPans.addItem(Skill.skillLib[skillNumberIndex], icon, clipw, cliph, clipIndex, availableRealSkill[i].id, availableRealSkill[i].level, 0x373737);
            }
        }

        // If the list shrank below lSkillIndex, it is pulled back to the last skill. The list's
        // selection ends up at lSkillIndex.
        if (skillPans.getSize() > 0) {
            skillPans.selectedIndex = 0;
            if (lSkillIndex >= skillPans.getSize()) {
                lSkillIndex = (byte) (skillPans.getSize() - 1);
            } else {
                skillPans.selectedIndex = lSkillIndex;
            }
            skillPans.selectedIndex = lSkillIndex;
        }
    }


    /**
     * One entry per worn slot, in slot order. A worn item shows its library name, "+" and its
     * level in its rank colour. An empty slot shows a placeholder with the biankuang06 icon and id
     * 0.
     */
    public void initCurEquipPan() {
        if (curEquipPans == null) {
            curEquipPans = new ScrollPan();
            curEquipPans.showtype = Config.pansShowType;
            curEquipPans.type = 0;
        } else {
            curEquipPans.clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; roles[roleIndex].equip != null && i < roles[roleIndex].equip.length; i++) {
            String no = "";
            if (roles[roleIndex].equip[i] != null) {
                short equipNumberIndex = Equip.getEquipNumberIndex(roles[roleIndex].equip[i].number);
                if (equipNumberIndex >= 0) {
                    if (curEquipPans.showtype > 1) {
                        icon = Equip.iconPic[Equip.equipIcon[equipNumberIndex][0] - 1];
                        clipw = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][0];
                        cliph = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][1];
                        clipIndex = Equip.equipIcon[equipNumberIndex][1] - 1;
                    }
                    // rank is 1-based into Equip.wordsColor.
                    int color = Equip.wordsColor[roles[roleIndex].equip[i].rank - 1];
                    curEquipPans.addItem(Equip.equipLib[equipNumberIndex] + "+" + roles[roleIndex].equip[i].level, icon, clipw, cliph, clipIndex, roles[roleIndex].equip[i].id, 1, color);
                }
            } else {
                switch (i) {
                    case 0:
                        no = "武器(无)";
                        break;
                    case 1:
                        no = "衣服(无)";
                        break;
                    case 2:
                        no = "帽子(无)";
                        break;
                    case 3:
                        no = "鞋子(无)";
                        break;
                    case 4:
                        no = "项链(无)";
                        break;
                    case 5:
                        no = "戒指(无)";
                        break;
                    case 6:
                        no = "护手(无)";
                        break;
                    case 7:
                        no = "腰带(无)";
                        break;
                    default:
                        break;
                }
                curEquipPans.addItem(no, biankuang06, biankuang06.getWidth(), biankuang06.getHeight(), 0, 0, 1, 0x373737);
            }
        }

        // equipIndex is clamped to the entry count, which is 8 when all eight slots are listed,
        // and becomes the list selection.
        if (curEquipPans.getSize() > 0) {
            curEquipPans.selectedIndex = 0;
            if (equipIndex >= curEquipPans.getSize()) {
                equipIndex = (byte) (curEquipPans.getSize() - 1);
            } else {
                curEquipPans.selectedIndex = equipIndex;
            }
            curEquipPans.selectedIndex = equipIndex;
        }
    }


    /**
     * Rebuilds only the list for equipIndex from that slot's bag row, greying items the current
     * role cannot use. It keeps the previous selection, clamped into range, and an empty list gets
     * selection 0.
     */
    public void initBagEquipPan() {
        if (bagEquipPans == null) {
            bagEquipPans = new ScrollPan[8];
        }
        if (bagEquipPans[equipIndex] == null) {
            bagEquipPans[equipIndex] = new ScrollPan();
            bagEquipPans[equipIndex].showtype = Config.pansShowType;
            bagEquipPans[equipIndex].type = 0;
        } else {
            bagEquipPans[equipIndex].clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
            short equipNumberIndex = Equip.getEquipNumberIndex(GameData.realEquipInBag[equipIndex][i].number);
            if (equipNumberIndex >= 0) {
                if (bagEquipPans[equipIndex].showtype > 1) {
                    icon = Equip.iconPic[Equip.equipIcon[equipNumberIndex][0] - 1];
                    clipw = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][0];
                    cliph = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][1];
                    clipIndex = Equip.equipIcon[equipNumberIndex][1] - 1;
                }
                int color = Equip.wordsColor[GameData.realEquipInBag[equipIndex][i].rank - 1];
                // Grey 0xaaaaaa replaces the rank colour for items that isCanUse rejects; those
                // items stay in the list.
                if (!GameData.realEquipInBag[equipIndex][i].isCanUse(roles[roleIndex])) {
                    color = 0xaaaaaa;
                }
                bagEquipPans[equipIndex].addItem(Equip.equipLib[equipNumberIndex] + "+" + GameData.realEquipInBag[equipIndex][i].level, icon, clipw, cliph, clipIndex, GameData.realEquipInBag[equipIndex][i].id, 1, color);
            }
        }

        if (bagEquipPans[equipIndex].getSize() > 0) {
            if (bagEquipPans[equipIndex].selectedIndex < 0) {
                bagEquipPans[equipIndex].selectedIndex = 0;
            } else if (bagEquipPans[equipIndex].selectedIndex >= bagEquipPans[equipIndex].getSize()) {
                bagEquipPans[equipIndex].selectedIndex = (byte) (bagEquipPans[equipIndex].getSize() - 1);
            }
        } else {
            bagEquipPans[equipIndex].selectedIndex = 0;
        }
    }

    /**
     * Reloads item data, then lists each team item whose id has a library index. A
     * GameData.teamItems row is {id, count}. goodsIndex is clamped the same way initSkillPan
     * clamps lSkillIndex.
     */
    public void initItemPan() {
        GameData.readItemData();
        if (itemPans == null) {
            itemPans = new ScrollPan();
            itemPans.showtype = Config.pansShowType;
            itemPans.type = 1;
        } else {
            itemPans.clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
            short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
            if (itemNumberIndex >= 0) {
                if (itemPans.showtype > 1) {
                    icon = Equip.iconPic[GameData.itemIcon[itemNumberIndex][0] - 1];
                    clipw = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0] - 1][0];
                    cliph = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0] - 1][1];
                    clipIndex = GameData.itemIcon[itemNumberIndex][1] - 1;
                }
                itemPans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw, cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1], 0x373737);
            }
        }

        if (itemPans.getSize() > 0) {
            itemPans.selectedIndex = 0;
            if (goodsIndex >= itemPans.getSize()) {
                goodsIndex = (short) (itemPans.getSize() - 1);
            } else {
                itemPans.selectedIndex = goodsIndex;
            }
            itemPans.selectedIndex = goodsIndex;
        }
    }

    /**
     * Setup screen on its own full-screen background. Depending on viewTag it shows the main list,
     * the save or load slots, the help topic list, one help text or the sound setting.
     */
    private void drawSys(Graphics g, int baseX, int baseY) {
        drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

        if (viewTag == view_setup_normal) {
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            int space = 32;
            int y = Tools.FONT_ROW_SPACE + 10;
            // A centred list with seven-character-wide selection frames and 32 px rows. It starts
            // one text row plus 10 px from the top, and its height leaves the same gap at the
            // bottom.
            drawSelecteList(g, setupMenu, 15, y, SceneCanvas.self.width - 30, SceneCanvas.self.height - y * 2, MyTools.FONT_W * 7, 5, space, Graphics.TOP | Graphics.HCENTER);
        } else if (viewTag == view_setup_save || viewTag == view_setup_load) {
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            String title = "储 存 记 录";
            if (viewTag == view_setup_load) {
                title = "读 取 记 录";
            }
            int titley = 15;
            Tools.drawFontWithShadow(g, title, SceneCanvas.self.width / 2, titley, 0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
            int y = Tools.FONT_ROW_SPACE + titley + 20;
            GameData.drawRmsRecord(g, saveIndex, baseX, y, SceneCanvas.self.width - baseX * 2);
        } else if (viewTag == view_setup_helpItem) {
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            int titley = 15;
            Tools.drawFontWithShadow(g, "游 戏 帮 助", SceneCanvas.self.width >> 1, titley, 0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
            int space = 32;
            int y = Tools.FONT_ROW_SPACE * 2 + 10;
            drawSelecteList(g, helpMenu, 15, y, SceneCanvas.self.width - 30, SceneCanvas.self.height - y * 2, MyTools.FONT_W * 7, 5, space, Graphics.TOP | Graphics.HCENTER);
        } else if (viewTag == view_setup_help) {
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            int rectW = SceneCanvas.self.width - baseX * 2;
            // The help title is helpMenu[curSelectedIndex], so readHelpData must have run and the
            // index must be inside the topic list.
            Tools.drawFontWithShadow(g, helpMenu[curSelectedIndex], baseX + rectW / 2, baseY + 1, 0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
            int rect2Y = baseY + Tools.FONT_ROW_SPACE + 2 + 3;
            int rect2H = SceneCanvas.self.height - (rect2Y + Tools.FONT_ROW_SPACE + 6);
            if (curHelpNote == null) {
                // Wrapped once, with an eight-space indent. curHelpNote must be set to null before
                // another topic can be shown.
                curHelpNote = Tools.splitStringByWidth("        " + allHelpArr[curSelectedIndex], rectW - 8);
                MyTools.setPage(curHelpNote.length, rect2H - 10);
            }

            MyTools.drawStringPage(g, curHelpNote, baseX + 4, rect2Y + 5, rectW - 8, rect2H - 10, 0x373737, Graphics.TOP | Graphics.LEFT);
        } else if (viewTag == view_game_set) {
            MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            Tools.drawFontWithShadow(g, "游 戏 设 置", SceneCanvas.self.width >> 1, 15, 0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
            Menu.drawMusicSet(g, Config.musicVolumn);
        }
    }

    /**
     * Reads help.bin while either array is null. The block between "help:" and "end" is split on
     * tabs, and column 0 of each line is appended to helpMenu and column 1 to allHelpArr.
     */
    public void readHelpData() {
        if (helpMenu == null || allHelpArr == null) {
            String[][] helpData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/help.bin"), "help:", "end", null, "\t");
            for (int i = 0; helpData != null && i < helpData.length; i++) {
                helpMenu = Tools.addToStrArr(helpMenu, helpData[i][0]);
                allHelpArr = Tools.addToStrArr(allHelpArr, helpData[i][1]);
            }
        }
    }

    /**
     * 操作列表，加 减 脱等操作
     */
    private void drawOperateList(Graphics g, int x, int y, int w, int h) {
        // Draws operateItemArr on a tiled, framed box, one text row per entry starting 5 px down.
        // The entry at operateChoosedIndex gets the shadowed highlight colours.
        if (operateItemArr != null) {

            drawBG1(g, x, y, w, h);
            drawFrame1(g, x, y, w, h);

            int itemY = y + 5;
            for (int i = 0; i < operateItemArr.length; i++) {
                if (i == operateChoosedIndex) {
                    Tools.drawFontWithShadow(g, operateItemArr[i], x + w / 2, itemY + Tools.FONT_ROW_SPACE * i, 0xFFE25C, 0xEE7217, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(0x373737);
                    g.drawString(operateItemArr[i], w / 2 + x, Tools.FONT_ROW_SPACE * i + itemY, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Closes the pop-up and resets its selection. Once operateItemArr is null, drawAbilityChange
     * stops showing its removal preview.
     */
    public static void recoverOperateListData() {
        operateChoosedIndex = 0;
        operateItemArr = null;
    }

    /**
     * 绘制列表
     *
     * @param g             图形相关
     * @param listStrArr    选项字符串数组
     * @param x             列表X
     * @param y             列表Y
     * @param w             列表宽
     * @param h             列表高
     * @param selectedW     选中框宽
     * @param spaceToTopFrame 与上框的距离
     * @param rowSpace      行距
     * @param anchor        锚点
     */
    public static void drawSelecteList(Graphics g, String[] listStrArr, int x, int y, int w, int h, int selectedW, int spaceToTopFrame, int rowSpace, int anchor) {
        drawSelecteList(g, listStrArr, x, y, w, h, selectedW, spaceToTopFrame, rowSpace, anchor, true, true);
    }

    /**
     * 绘制列表
     *
     * @param g                图形相关
     * @param listStrArr       选项字符串数组
     * @param x                列表X
     * @param y                列表Y
     * @param w                列表宽
     * @param h                列表高
     * @param selectedW        选中框宽
     * @param spaceToTopFrame    与上框的距离
     * @param rowSpace         行距
     * @param anchor           锚点
     * @param isV_Center       是否垂直居中
     * @param drawChoosedFrame 是否画选中框
     */
    public static void drawSelecteList(Graphics g, String[] listStrArr, int x, int y, int w, int h, int selectedW, int spaceToTopFrame, int rowSpace, int anchor, boolean isV_Center, boolean drawChoosedFrame) {
        if (listStrArr != null) {

            // totalCount is a byte, so a list is expected to hold at most 127 entries. drawCount
            // is how many rows fit: (200 - 2 × 5) / 32 = 5.
            totalCount = (byte) listStrArr.length;
            drawCount = (h - spaceToTopFrame * 2) / rowSpace;

            // With centring, the rows shown are cut to the entry count and the block moves down by
            // half the free height. Three 32 px rows in 200 px move down an extra (200 - 96) / 2 =
            // 52 px.
            if (isV_Center) {//垂直居中
                if (drawCount > totalCount) {
                    drawCount = totalCount;
                }
                short offY = (short) ((h - drawCount * rowSpace) / 2);
                if (offY > 0) {
                    spaceToTopFrame += offY;
                }
            }

            // The scroll window follows curSelectedIndex. With 5 rows shown, selecting row 7 makes
            // firstIndex 3.
            if (curSelectedIndex < firstIndex) {
                firstIndex = curSelectedIndex;
            }
            if (curSelectedIndex > firstIndex + drawCount - 1) {
                firstIndex = curSelectedIndex - drawCount + 1;
            }
            int itemX = x;
            int clipW = selectedW;
            // Left anchors indent the text by 10 px and narrow the clip width by the same amount.
            // Centred anchors move x to the middle of the list.
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                itemX += 10;
                clipW -= 10;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                itemX += w / 2;
            }
            for (int i = firstIndex; i < totalCount && i < firstIndex + drawCount; i++) {
                if ((anchor & Graphics.LEFT) == Graphics.LEFT) {

                    if (curSelectedIndex == i) {
                        if (drawChoosedFrame) {
                            drawSelectedFrame(g, w / 2 + x - selectedW / 2, y + spaceToTopFrame + (i - firstIndex) * rowSpace, selectedW, Tools.FONT_ROW_SPACE);
                        }
                        // A left-anchored selected entry wider than the clip is drawn as scrolling
                        // text inside a one-row clip, which is then reset to the full canvas. A
                        // shorter one gets the shadowed highlight.
                        if (Tools.myFont.stringWidth(listStrArr[i]) > clipW) {
                            g.setClip(itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, clipW, Tools.FONT_ROW_SPACE);
                            MyTools.drawScrollText(g, listStrArr[i], itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, clipW, Tools.FONT_ROW_SPACE, 8, 2, 1, 0xFFE25C, 0xEE7217);
                        } else {
                            Tools.drawFontWithShadow(g, listStrArr[i], itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, 0xFFE25C, 0xEE7217, anchor);
                        }
                        if (Tools.myFont.stringWidth(listStrArr[i]) > clipW) {
                            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
                        }
                    } else {
                        g.setColor(0x373737);
                        if (Tools.myFont.stringWidth(listStrArr[i]) > clipW) {
                            g.setClip(itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, clipW, Tools.FONT_ROW_SPACE);
                        }
                        g.drawString(listStrArr[i], itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, anchor);
                        if (Tools.myFont.stringWidth(listStrArr[i]) > clipW) {
                            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
                        }
                    }
                } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    if (curSelectedIndex == i) {
                        if (drawChoosedFrame) {
                            drawSelectedFrame(g, w / 2 + x - selectedW / 2, y + spaceToTopFrame + (i - firstIndex) * rowSpace, selectedW, Tools.FONT_ROW_SPACE);
                        }
                        Tools.drawFontWithShadow(g, listStrArr[i], itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, 0xFFE25C, 0xEE7217, anchor);
                    } else {
                        g.setColor(0x373737);
                        g.drawString(listStrArr[i], itemX, y + spaceToTopFrame + (i - firstIndex) * rowSpace, anchor);
                    }
                }
            }
            if (totalCount > drawCount) {
                // The bar's size is the visible share and its position the scroll share. Showing 5
                // of 12 rows gives 41 percent, and firstIndex 3 out of 7 possible gives 42
                // percent. The bar is drawn only when not all rows fit, which keeps the divisor
                // above 0.
                MyTools.drawScrollBar(g, x + w, y, h, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, drawCount * 100 / totalCount, firstIndex * 100 / (totalCount - drawCount), 3);
            }
        }
    }

    /**
     * Resets the shared list state before another list is shown. drawSelecteList recomputes
     * totalCount and drawCount on the next frame.
     */
    public static void recoverSelecteListData() {
        curSelectedIndex = 0;
        firstIndex = 0;
        drawCount = 0;
        totalCount = 0;
    }

    /**
     * A rounded, filled box with three nested outlines and a corner image at each corner. The
     * corners are drawn only once messageBiankuang has loaded.
     */
    public static void drawMessageBg(Graphics g, int startX, int startY, int width, int height) {

        g.setColor(0xF6EAAC);
        g.fillRoundRect(startX, startY, width, height, 5, 5);
        g.setColor(0xFBEFEB);
        g.drawRoundRect(startX, startY, width, height, 5, 5);
        g.setColor(0xBD9C91);
        g.drawRect(startX + 1, startY + 1, width - 2, height - 2);
        g.setColor(0xFBEFEB);
        g.drawRect(startX + 2, startY + 2, width - 4, height - 4);
        g.setColor(0x6F5B47);
        g.drawRect(startX + 3, startY + 3, width - 6, height - 6);

        if (messageBiankuang == null) {
            messageBiankuang = Pool.getImageFromPool("/sys/biankuang07.gf", 1);
        } else {
            g.drawImage(messageBiankuang, startX, startY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, messageBiankuang, 0, 0, messageBiankuang.getWidth(), messageBiankuang.getHeight(), 5, startX + width, startY, Graphics.TOP | Graphics.RIGHT);
            MyTools.drawRegion(g, messageBiankuang, 0, 0, messageBiankuang.getWidth(), messageBiankuang.getHeight(), 6, startX, startY + height, Graphics.LEFT | Graphics.BOTTOM);
            MyTools.drawRegion(g, messageBiankuang, 0, 0, messageBiankuang.getWidth(), messageBiankuang.getHeight(), 3, startX + width, startY + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * 绘制底部信息栏
     *
     * @param g
     * @param note
     * @param y
     */
    public static void drawScrollNote(Graphics g, String note, int y) {
        // Nothing is drawn for a null or empty note. Otherwise the text scrolls in a strip 23 px
        // in from each side, running from y + 5 down to 5 px above the canvas bottom.
        if (note != null && !note.equals("")) {
            int scrollX = 23;
            int scrollH = SceneCanvas.self.height - (y + 5 + 5);
            MyTools.drawScrollText(g, note, scrollX, y + 5, SceneCanvas.self.width - scrollX * 2, scrollH, 8, 1, 0x373737);
        }
    }

    Image artifactsImg;

    /**
     * In the list view: artifact names in a left column five characters wide; picture, level and
     * holder on the right with a scrolling description below; and the operate pop-up centred on
     * the screen. In the put-on view: the chosen role's header and bars, with the images of
     * artifacts it already holds.
     */
    private void drawArtifacts(Graphics g, int baseX, int baseY) {
        StringBuffer bf = new StringBuffer();
        if (viewTag == view_artifacts_list) {
            if (GameData.artifacts != null) {
                int nameW = MyTools.FONT_W * 5;
                int nameH = SceneCanvas.self.height - bg3H;
                drawBG1(g, 0, 0, nameW, nameH);
                short index = Artifacts.getArtifactsNumberIndex(GameData.artifacts[curSelectedIndex].number);
                int artifactsImgW = SceneCanvas.self.width - nameW;
                // The picture panel is the image height plus one text row plus 30 px for the level
                // line and margins. artifactsImg must already be loaded for curSelectedIndex.
                int artifactsImgH = artifactsImg.getHeight() + (Tools.FONT_ROW_SPACE + 3) + 16 + 8 + 3;

                drawBG1(g, nameW, 0, artifactsImgW, artifactsImgH);
                drawBG2(g, nameW, artifactsImgH + 14, artifactsImgW, nameH - artifactsImgH);
                drawBG3(g, 0, nameH, SceneCanvas.self.width, bg3H);

                g.setColor(0xBD9C91);
                g.fillRect(nameW, 0, 4, nameH);
                g.setColor(0xFBEFEB);
                g.fillRect(nameW + 1, 0, 2, nameH);
                drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

                drawFrame2(g, nameW, artifactsImgH, SceneCanvas.self.width - nameW, 14);
                drawFrame3(g, 0, nameH - 7, SceneCanvas.self.width, 14);

                if (!SceneCanvas.self.showMeg) {
                    MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
                }
                int space = 32;
                int y = 0;
                drawSelecteList(g, Artifacts.names, 0, y, nameW, nameH - y * 2, MyTools.FONT_W * 4, 8, space, Graphics.TOP | Graphics.HCENTER);
                int shenqiY = 8;

                g.drawImage(artifactsImg, artifactsImgW / 2 + nameW, shenqiY, Graphics.TOP | Graphics.HCENTER);
                if (GameData.artifacts[curSelectedIndex].isHave) {
                    // An owned artifact gets the moving-point effect over its picture, inset 5 px
                    // on each side.
                    Game.drawMovePoint(g, artifactsImgW / 2 + nameW - artifactsImg.getWidth() / 2 + 5, shenqiY + 5, artifactsImg.getWidth() - 10, artifactsImg.getHeight() - 10, 10, 0, 0);
                }

                if (lvEtc != null && shuzi1 != null) {
                    MyTools.drawRegion(g, lvEtc, 0, 0, lvEtcW, lvEtcH, 0, artifactsImgW / 2 + nameW - 2, artifactsImgH - (Tools.FONT_ROW_SPACE + 3) - 16, Graphics.TOP | Graphics.RIGHT);
                    Tools.drawNumberImage(g, GameData.artifacts[curSelectedIndex].level, artifactsImgW / 2 + nameW + 2, artifactsImgH - (Tools.FONT_ROW_SPACE + 3) - 16, shuzi1, shuzi1W, shuzi1H, Graphics.TOP | Graphics.LEFT);

                    String getNote = "";
                    if (!GameData.artifacts[curSelectedIndex].isHave) {
                        if (index >= 0) {
                            // For an artifact not yet owned, its mode picks the source text: modes
                            // 3 and 4 each have their own text, and any other mode shows the
                            // purchase text.
                            short mode = Artifacts.getModeType[index][0];
                            if (mode == 3) {
                                getNote = "宝箱获取";
                            } else if (mode == 4) {
                                getNote = "剧情获取";
                            } else {
                                getNote = "直接购买";
                            }
                        }
                        bf.append("按左软键获取该神器，右软键返回");
                    } else {

                        // An owned artifact shows its holder's name, found through the role id. An
                        // id with no role index shows the no-holder text.
                        short roleNumberIndex = GameData.getRoleNumberIndex(GameData.artifacts[curSelectedIndex].roleId);
                        String putOnRoleName = null;
                        if (roleNumberIndex >= 0) {
                            putOnRoleName = GameData.roleNames[roleNumberIndex];
                        }
                        if (putOnRoleName != null) {
                            getNote = new StringBuffer("持有人：").append(putOnRoleName).toString();

                            bf.append("按左软键卸下该神器，右软键返回");
                        } else {
                            getNote = "持有人：无";
                            bf.append("按左软键给人物附上该神器，右软键返回");
                        }
                    }
                    g.setColor(0x373737);
                    g.drawString(getNote, artifactsImgW / 2 + nameW, artifactsImgH - (Tools.FONT_ROW_SPACE + 3), Graphics.TOP | Graphics.HCENTER);


                    int scrollX = nameW + artifactsImgW / 2;
                    int scrollH = nameH - artifactsImgH - 14 - 10;
                    // Built once while noteText is null. Changing the selected artifact requires
                    // noteText to be reset, as well as a call to loadCurArtifactImg.
                    if (noteText == null) {
                        noteText = new ColorfulText();
                        noteText = GameData.artifacts[curSelectedIndex].getInfo(artifactsImgW - 20);
                    }
                    noteText.drawScrollText(g, scrollX, artifactsImgH + 14 + 5, artifactsImgW - 20, scrollH, Tools.FONT_ROW_SPACE, 12, 0, Graphics.TOP | Graphics.HCENTER);
                }
                if (operateItemArr != null) {
                    int rectW = MyTools.FONT_W * 4 + 4;
                    int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10;
                    int rectX = (SceneCanvas.self.width - rectW) / 2;
                    int rectY = (SceneCanvas.self.height - rectH) / 2;
                    drawOperateList(g, rectX, rectY, rectW, rectH);
                }
            }
        } else if (viewTag == view_artifacts_put_on) {
            drawBG1(g, 0, 0, SceneCanvas.self.width, bg1H);
            drawBG2(g, 0, bg2Y, SceneCanvas.self.width, bg2H);
            drawBG3(g, 0, bg3Y, SceneCanvas.self.width, bg3H);
//			边框
            drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            drawFrame2(g, 0, Frame2Y, SceneCanvas.self.width, Frame2H);
            drawFrame3(g, 0, Frame3Y, SceneCanvas.self.width, Frame3H);

            if (!SceneCanvas.self.showMeg) {
                MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
            }
            drawNameHead(g, roles[putOnArtifactsChooseRoleIndex], baseX, baseY);
            drawLvHpMpExp(g, roles[putOnArtifactsChooseRoleIndex], SceneCanvas.self.width / 2, baseY);
            if (rolePutOnArtifactsImg != null) {
                for (int i = 0; i < rolePutOnArtifactsImg.length; i++) {
                    if (rolePutOnArtifactsImg[i] != null) {
                        // Each held artifact image is placed half the content width further right
                        // than the one before, centred vertically in the middle band less 7 px.
                        int space = (SceneCanvas.self.width - baseX * 2) / 2;
                        int offy = (bg2H - 7 - rolePutOnArtifactsImg[i].getHeight()) / 2;
                        g.drawImage(rolePutOnArtifactsImg[i], baseX + (i * space), bg2Y + offy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                g.setColor(0xff0000);
                g.drawString("该人物未附任何神器", baseX, bg2Y + 10, Graphics.TOP | Graphics.LEFT);
            }

            bf.append("按左软键给当前人物附上该神器，右软键返回");
            if (roles.length > 1) {
                bf.append("按“ * ”或“ # ”键切换人物");
            }
        }
        drawScrollNote(g, bf.toString(), bg3Y);
    }

    /**
     * Loads the picture for the artifact at curSelectedIndex. Owned ones come from Pool as they
     * are. Others are greyed from the raw file bytes and decoded with Image.createImage, so a new
     * Image is created on each call. An artifact with no library index leaves artifactsImg
     * unchanged.
     */
    public void loadCurArtifactImg() {
        short index = Artifacts.getArtifactsNumberIndex(GameData.artifacts[curSelectedIndex].number);
        if (index >= 0) {
            if (!GameData.artifacts[curSelectedIndex].isHave) {
                byte[] imgArr = ColorTools.toGray(Pool.getFileBytesFromPool(Artifacts.imgsStr[index], 1), null);
                artifactsImg = Image.createImage(imgArr, 0, imgArr.length);
            } else {
                artifactsImg = Pool.getImageFromPool(Artifacts.imgsStr[index], 1);
            }
        }
    }

    /**
     * Rebuilds both arrays for the role at putOnArtifactsChooseRoleIndex. With no held artifacts
     * both stay null, and drawArtifacts shows the empty message.
     */
    public void loadRolePutOnArtifactImg() {
        rolePutOnArtifactsNum = null;
        rolePutOnArtifactsNum = Artifacts.getRolePutOnArtifactsNums(roles[putOnArtifactsChooseRoleIndex].id);
        rolePutOnArtifactsImg = null;
        if (rolePutOnArtifactsNum != null) {
            rolePutOnArtifactsImg = new Image[rolePutOnArtifactsNum.length];
            for (int i = 0; i < rolePutOnArtifactsNum.length; i++) {
                short index = Artifacts.getArtifactsNumberIndex(rolePutOnArtifactsNum[i]);
                if (index >= 0) {
                    rolePutOnArtifactsImg[i] = Pool.getImageFromPool(Artifacts.imgsStr[index], 1);
                }
            }
        }
    }

    /**
     * Flattens every slot's bag row, slot 0 first, into one list of name, "+" and level in rank
     * colour. goodsIndex indexes this combined list.
     */
    public void initGoodsEquipPan() {
        Equip.readEquipData();
        if (goodsEquipPans == null) {
            goodsEquipPans = new ScrollPan();
            goodsEquipPans.showtype = Config.pansShowType;
            goodsEquipPans.type = 0;
        } else {
            goodsEquipPans.clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i++) {
            for (int j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
                short equipNumberIndex = Equip.getEquipNumberIndex(GameData.realEquipInBag[i][j].number);
                if (equipNumberIndex >= 0) {
                    if (goodsEquipPans.showtype > 1) {
                        icon = Equip.iconPic[Equip.equipIcon[equipNumberIndex][0] - 1];
                        clipw = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][0];
                        cliph = Equip.iconWH[Equip.equipIcon[equipNumberIndex][0] - 1][1];
                        clipIndex = Equip.equipIcon[equipNumberIndex][1] - 1;
                    }
                    goodsEquipPans.addItem(Equip.equipLib[equipNumberIndex] + "+" + GameData.realEquipInBag[i][j].level, icon, clipw, cliph, clipIndex, GameData.realEquipInBag[i][j].id, 1, Equip.wordsColor[GameData.realEquipInBag[i][j].rank - 1]);
                }
            }
        }

        if (goodsEquipPans.getSize() > 0) {
            goodsEquipPans.selectedIndex = 0;
            if (goodsIndex >= goodsEquipPans.getSize()) {
                goodsIndex = (short) (goodsEquipPans.getSize() - 1);
            } else {
                goodsEquipPans.selectedIndex = goodsIndex;
            }
            goodsEquipPans.selectedIndex = goodsIndex;
        }
    }

    /**
     * Bag screen. The description area is two text rows plus 11 px tall, and the tab image sits at
     * the top centre. The method draws the list for the chosen tab, the money total on the
     * divider, the description of the selected entry, and the operate pop-up over the list.
     */
    private void drawGoods1(Graphics g, int baseX, int baseY) {

        int panX = 8;
        int panY = 8;
        int noteH = Tools.FONT_ROW_SPACE * 2 + 4 + 7;
        // This local bg1H ends where the divider above the description area begins. It hides the
        // field of the same name only inside this method.
        int bg1H = bg3Y - noteH - Frame2H;
        drawBG1(g, 0, 0, SceneCanvas.self.width, bg1H);
        drawBG2(g, 0, bg1H + Frame2H, SceneCanvas.self.width, noteH);
        drawBG3(g, 0, bg3Y, SceneCanvas.self.width, bg3H);
//		边框
        drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        drawFrame2(g, 0, bg1H, SceneCanvas.self.width, 14);
        drawFrame3(g, 0, Frame3Y, SceneCanvas.self.width, Frame3H);


        g.drawImage(biankuang08, SceneCanvas.self.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // wenzi07 holds three tab labels stacked vertically. The chosen one is drawn 35 px left of
        // centre, 1 px right of centre, or 35 px right of centre, so it sits on its own tab.
        if (goodsTypeChooseIndex == 0) {
            MyTools.drawRegion(g, wenzi07, 0, goodsTypeChooseIndex * (wenzi07.getHeight() / 3), wenzi07.getWidth(), wenzi07.getHeight() / 3, 0, SceneCanvas.self.width / 2 - 37 + 2, 4, Graphics.TOP | Graphics.HCENTER);
        } else if (goodsTypeChooseIndex == 1) {
            MyTools.drawRegion(g, wenzi07, 0, goodsTypeChooseIndex * (wenzi07.getHeight() / 3), wenzi07.getWidth(), wenzi07.getHeight() / 3, 0, SceneCanvas.self.width / 2 + 1, 4, Graphics.TOP | Graphics.HCENTER);
        } else if (goodsTypeChooseIndex == 2) {

            MyTools.drawRegion(g, wenzi07, 0, goodsTypeChooseIndex * (wenzi07.getHeight() / 3), wenzi07.getWidth(), wenzi07.getHeight() / 3, 0, SceneCanvas.self.width / 2 + 37 - 2, 4, Graphics.TOP | Graphics.HCENTER);
        }
        if (!SceneCanvas.self.showMeg) {
            MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        }

        int panW = SceneCanvas.self.width - panX * 2;
        int panH = bg1H;
        // The lists start 3 px below the tab image and lose its height.
        if (biankuang08 != null) {
            panY = biankuang08.getHeight() + 3;
            panH = bg1H - biankuang08.getHeight();
        }

        int columnW = MyTools.FONT_W * 6;
        if ((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 0) || viewTag == view_goods_item) {
            itemPans.setPosotion(panX, panY);
            itemPans.setColumns((panW - itemPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / columnW);
            itemPans.setColumnSpace((panW - itemPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / itemPans.columns);
            itemPans.setRows((panH - itemPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / itemPans.rowSpace);
            itemPans.setSize(itemPans.columnSpace * itemPans.columns + itemPans.spaceToFrame * 2 + ScrollPan.scrollBarW, itemPans.rowSpace * itemPans.rows + itemPans.spaceToFrame * 2);
            itemPans.paint(g);
        } else if ((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 1) || viewTag == view_goods_equip) {
            goodsEquipPans.setPosotion(panX, panY);
            goodsEquipPans.setColumns((panW - goodsEquipPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / columnW);
            goodsEquipPans.setColumnSpace((panW - goodsEquipPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / goodsEquipPans.columns);
            goodsEquipPans.setRows((panH - goodsEquipPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / goodsEquipPans.rowSpace);
            goodsEquipPans.setSize(goodsEquipPans.columnSpace * goodsEquipPans.columns + goodsEquipPans.spaceToFrame * 2 + ScrollPan.scrollBarW, goodsEquipPans.rowSpace * goodsEquipPans.rows + goodsEquipPans.spaceToFrame * 2);
            goodsEquipPans.paint(g);
        } else if ((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 2) || viewTag == view_goods_stuff) {
            stuffPans.setPosotion(panX, panY);
            stuffPans.setColumns((panW - stuffPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / columnW);
            stuffPans.setColumnSpace((panW - stuffPans.spaceToFrame * 2 - ScrollPan.scrollBarW) / stuffPans.columns);
            stuffPans.setRows((panH - stuffPans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / stuffPans.rowSpace);
            stuffPans.setSize(stuffPans.columnSpace * stuffPans.columns + stuffPans.spaceToFrame * 2 + ScrollPan.scrollBarW, stuffPans.rowSpace * stuffPans.rows + stuffPans.spaceToFrame * 2);
            stuffPans.paint(g);
        }
        if (money != null) {
            int y2 = bg1H + 14 - 4;
            g.drawImage(money, SceneCanvas.self.width / 2, y2, Graphics.BOTTOM | Graphics.LEFT);
            Tools.drawNumberImage(g, GameData.money, SceneCanvas.self.width / 2 + money.getWidth() + 5, y2, whiteNumber, numberW, numberH, Graphics.BOTTOM | Graphics.LEFT);
        }
        int noteX = 12;
        int noteY = bg1H + 14;
        int noteW = SceneCanvas.self.width - noteX * 2;
        int color = 0x373737;
        StringBuffer notestr = new StringBuffer();
        StringBuffer bf = new StringBuffer();
        // In the tab row only the key hint is built. The descriptions below are produced for the
        // item, equipment and material list views.
        if (viewTag == view_goods_type_choose) {
            bf.append("左右或4、6键选物品类别");
            bf.append("，按左软键确认，右软键返回");
        } else if ((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 0) || viewTag == view_goods_item) {
            if (itemPans != null && itemPans.getSize() > 0) {
                short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[goodsIndex][0]);
                if (itemNumberIndex >= 0) {
                    //提示 介绍信息
                    notestr.append(GameData.itemNote[itemNumberIndex]);
                }
            }
            if (viewTag == view_goods_item) {
                bf.append("道具数量：").append(GameData.getItemSum()).append(" ; 道具包裹容量：").append(GameData.itemBoxSum);

                // A tool use is in progress, and the bar runs from 0 to 100 percent. The label
                // depends on specialAreaByte being 2, 3 or 4; any other value shows no label.
                if (playAni) {//动画
                    if (showLoadingPercent < 100) {
                        if (SceneCanvas.self.threadStep % 2 == 0) {
                            showLoadingPercent += 5;
                        }
                        short barlen = (short) (SceneCanvas.self.width - 60);
                        int rectx = (SceneCanvas.self.width - barlen) / 2 - 10;
                        int recty = SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE - 2 - 5;
                        int rectw = barlen + 20;
                        int recth = Tools.FONT_ROW_SPACE * 2 + 10;
                        drawMessageBg(g, rectx, recty, rectw, recth);
                        g.setColor(0xff);
                        if (SceneCanvas.self.game.eventManager.specialAreaByte == 2) {
                            g.drawString("钓鱼中...", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE - 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (SceneCanvas.self.game.eventManager.specialAreaByte == 3) {
                            g.drawString("挖矿中...", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE - 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (SceneCanvas.self.game.eventManager.specialAreaByte == 4) {
                            g.drawString("采桂花中...", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE - 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        g.setColor(0xff0000);
                        g.drawLine((SceneCanvas.self.width - barlen) / 2, SceneCanvas.self.height / 2, (SceneCanvas.self.width + barlen) / 2, SceneCanvas.self.height / 2);
                        g.setColor(0xff);
                        g.drawLine((SceneCanvas.self.width - barlen) / 2, SceneCanvas.self.height / 2, (SceneCanvas.self.width - barlen) / 2 + showLoadingPercent * barlen / 100, SceneCanvas.self.height / 2);
                    } else {
                        playAni = false;
                        showLoadingPercent = 0;
                        short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[goodsIndex][0]);
                        if (itemNumberIndex >= 0) {
                            String itemName = GameData.itemLib[itemNumberIndex];
                            if (itemName != null && !itemName.equals("")) {
                                // The tool is recognised by the library name of the item at
                                // goodsIndex. Names other than the three below produce nothing
                                // once the bar finishes.
                                if (itemName.equals("鱼竿")) {
                                    // The roll is 0 to 99, and roll <= 60 passes 61 times in 100.
                                    short roll = (short) (Math.abs(SceneCanvas.ran.nextInt() % 100));
                                    if (roll <= 60) {
                                        // The second roll splits 0 to 33, 34 to 66 and 67 to 99
                                        // among three catches, occurring 34, 33 and 33 times in
                                        // 100. Item 73 is removed and the list rebuilt whether the
                                        // first roll succeeds or not.
                                        short subRoll = (short) (Math.abs(SceneCanvas.ran.nextInt() % 100));
                                        if (subRoll <= 33) {
                                            GameData.addItem(10, 1);
                                            SceneCanvas.self.showAlert("钓到鲤鱼", true);
                                        } else if (subRoll > 33 && subRoll <= 66) {
                                            GameData.addItem(18, 1);
                                            SceneCanvas.self.showAlert("钓到草鱼", true);
                                        } else if (subRoll > 66 && subRoll <= 100) {
                                            GameData.addItem(23, 1);
                                            SceneCanvas.self.showAlert("钓到青鱼", true);
                                        }
                                        GameData.removeItem(73, 1);
                                        initItemPan();
                                    } else {
                                        GameData.removeItem(73, 1);
                                        initItemPan();
                                        SceneCanvas.self.showAlert("没鱼上钩", true);
                                    }
                                } else if (itemName.equals("榔头")) {
                                    // Uses the same 61-in-100 first roll. The second roll splits 0
                                    // to 50 and 51 to 99, occurring 51 and 49 times in 100. No
                                    // item is removed here, and a miss does not rebuild the list.
                                    short roll = (short) (Math.abs(SceneCanvas.ran.nextInt() % 100));
                                    if (roll <= 60) {
                                        short subRoll = (short) (Math.abs(SceneCanvas.ran.nextInt() % 100));
                                        if (subRoll <= 50) {
                                            GameData.addItem(28, 1);
                                            SceneCanvas.self.showAlert("挖到白玉", true);
                                        } else if (subRoll > 50 && subRoll <= 100) {
                                            GameData.addItem(50, 1);
                                            SceneCanvas.self.showAlert("挖到紫玉", true);
                                        }
                                        initItemPan();
                                    } else {
                                        SceneCanvas.self.showAlert("没挖到", true);
                                    }
                                } else if (itemName.equals("手套")) {
                                    // The 手套 case adds item 7 on every use, with no roll.
                                    GameData.addItem(7, 1);
                                    initItemPan();
                                    SceneCanvas.self.showAlert("采到桂花", true);
                                }
                            }
                        }
                    }
                }

            }
        } else if ((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 1) || viewTag == view_goods_equip) {
            // The equipment description is built from the entry with the selected id and cached in
            // noteText, as in the other views.
            short id = goodsEquipPans.getSelectedItemId();
            Equip curEquip = GameData.getEquip(id);
            if (curEquip != null) {
                if (noteText == null) {
                    noteText = new ColorfulText();
                    noteText = curEquip.getEquipInfo(noteW);
                }
                noteText.drawScrollText(g, noteX + noteW / 2, noteY + 2, noteW, noteH - 4 - 7, Tools.FONT_ROW_SPACE, 12, 0, Graphics.TOP | Graphics.HCENTER);
            }
            if (viewTag == view_goods_equip) {
                bf.append("装备数量：").append(GameData.getEquipSum()).append(" ; 装备包裹容量：").append(GameData.equipBoxSum);
            }
        } else if (((viewTag == view_goods_type_choose && goodsTypeChooseIndex == 2) || viewTag == view_goods_stuff) && stuffPans.getSize() > 0) {
            short id = stuffPans.getSelectedItemId();
            byte pinzhi = 1;
            int defaultColor = Equip.wordsColor[0];
            String stuffNote = "";
            SystemPan systemPan = SceneCanvas.self.game.systemPan;
            int index = goodsIndex;
            // Material ids above 20 belong to the third group and ids 11 to 20 to the second.
            // goodsIndex counts across all groups, so the earlier groups' lengths are subtracted.
            // With groups of 3 and 4 entries, goodsIndex 8 is row 1 of the third group.
            if (id > 20) {//种类3
                if (GameData.stuff[0] != null) {
                    index -= GameData.stuff[0].length;
                }
                if (GameData.stuff[1] != null) {
                    index -= GameData.stuff[1].length;
                }
                // The stored code's last digit is the quality (1 to 3), and the rest indexes the
                // material tables. Code 52 is quality 2 with note row 5.
                pinzhi = (byte) (GameData.stuff[2][index][0] % 10);
                stuffNote = GameData.stuffNote[GameData.stuff[2][index][0] / 10];
            } else if (id > 10) {//种类2
                if (GameData.stuff[0] != null) {
                    index -= GameData.stuff[0].length;
                }
                pinzhi = (byte) (GameData.stuff[1][index][0] % 10);
                stuffNote = GameData.stuffNote[GameData.stuff[1][index][0] / 10];
            } else if (id >= 1) {//种类1
                pinzhi = (byte) (GameData.stuff[0][index][0] % 10);
                stuffNote = GameData.stuffNote[GameData.stuff[0][index][0] / 10];
            }
            // Quality is 1-based into Equip.wordsColor, which colours the description line.
            color = Equip.wordsColor[pinzhi - 1];
            if (pinzhi == 1) {
                notestr.append("劣质");
            } else if (pinzhi == 2) {
                notestr.append("普通");
            } else if (pinzhi == 3) {
                notestr.append("优质");
            }
            notestr.append(new StringBuffer("，").append(stuffNote).toString());
        }
        MyTools.drawScrollText(g, notestr.toString(), noteX, noteY + 2, noteW, noteH - 4 - 7, 8, 3, color);
        drawScrollNote(g, bf.toString(), bg3Y);

        // The pop-up is centred over the list area, halfway down the local top band.
        if (operateItemArr != null) {
            int rectW = MyTools.FONT_W * 4 + 4;
            int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10;
            int rectX = (SceneCanvas.self.width - rectW) / 2;
            int rectY = (bg1H - rectH) / 2;
            drawOperateList(g, rectX, rectY, rectW, rectH);
        }
    }

    /**
     * Target picker for bag use. It shows the candidate's header; for items, also its bars and
     * whether the item affects one role or all. For equipment it shows the stat change the
     * selected piece would make against what that role wears.
     */
    public void drawGoodsChooseRole(Graphics g) {
        MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
        drawNameHead(g, roles[targetRoleIndex[useItemChooseRoleIndex]], baseX, baseY);
        if (viewTag == view_goods_choose_role_item) {
            drawLvHpMpExp(g, roles[targetRoleIndex[useItemChooseRoleIndex]], SceneCanvas.self.width / 2, baseY);
            short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[goodsIndex][0]);
            if (itemNumberIndex >= 0) {
                // An itemRange of 1 marks a single-target item; any other value shows the
                // all-targets text.
                if (GameData.itemRange[itemNumberIndex] == 1) {
                    g.setColor(0xff0000);
                    g.drawString("对单体使用", baseX, bg2Y + 10, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0xff0000);
                    g.drawString("对全体使用", baseX, bg2Y + 10, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (viewTag == view_goods_choose_role_equip) {
            drawAbilityChange(g, roles[targetRoleIndex[useItemChooseRoleIndex]], SceneCanvas.self.width / 2, baseY);
        }

        StringBuffer bf = new StringBuffer();
        if (roles.length > 1) {
            bf.append("按“ * ”或“ # ”键切换人物，");
        }
        bf.append("按左软键确认，右软键返回");
        drawScrollNote(g, bf.toString(), bg3Y);
    }

    /**
     * Checks the selected bag equipment against the first target role. The result is false when
     * there is no list or the id matches no equipment.
     */
    public boolean isCanUseOfGoodsEquip() {
        boolean b = false;
        if (goodsEquipPans != null) {
            short id = goodsEquipPans.getSelectedItemId();
            Equip curEquip = GameData.getEquip(id);
            if (curEquip != null) {
                b = curEquip.isCanUse(roles[targetRoleIndex[0]]);
            }
        }
        return b;
    }

    /**
     * 更换装备，使用背包中装备，用户选择
     */
    public void replaceGoodsEquip() {
        // Puts the selected bag equipment on the first target role, in the 1-based slot that
        // getEquipPos reports. If the role already wears an item with a positive number, that item
        // takes the chosen item's bag position, so the bag size stays the same; otherwise the
        // entry is removed. An equipment with no slot, or no equipment found for the id, changes
        // nothing.
        if (goodsEquipPans != null) {
            short id = goodsEquipPans.getSelectedItemId();
            Equip curEquip = GameData.getEquip(id);
            byte equipPosIndex = -1;
            if (curEquip != null) {
                equipPosIndex = (byte) (curEquip.getEquipPos() - 1);
            }
            if (equipPosIndex >= 0) {
                int removeIndex = -1;
                for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipPosIndex] != null && i < GameData.realEquipInBag[equipPosIndex].length; i++) {
                    if (GameData.realEquipInBag[equipPosIndex][i].id == id) {
                        removeIndex = i;
                        break;
                    }
                }
                if (cancelCondition) {
                    GameData.realEquipInBag[equipPosIndex][removeIndex].haveCondition = false;
                    cancelCondition = false;
                }
                /*取下武器放回包裹中*/
                int tempEquipNum = 0;
                Equip tempEquip = null;
                if (roles[targetRoleIndex[0]].equip[equipPosIndex] != null) {
                    tempEquipNum = roles[targetRoleIndex[0]].equip[equipPosIndex].number;
                    tempEquip = roles[targetRoleIndex[0]].equip[equipPosIndex];
                }
                roles[targetRoleIndex[0]].equip[equipPosIndex] = GameData.realEquipInBag[equipPosIndex][removeIndex];

                if (tempEquipNum > 0) {
                    GameData.realEquipInBag[equipPosIndex][removeIndex] = tempEquip;
                } else {
                    GameData.realEquipInBag[equipPosIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], removeIndex);
                }
                GameData.updateRoleData(new Sprite[]{roles[targetRoleIndex[0]]});
                initGoodsEquipPan();
            }
        }
    }

    /**
     * Steps back from the target picker to the list it came from and forgets the targets. Only the
     * equipment path also clears the cached description.
     */
    public void returnGoodsState() {
        if (viewTag == view_goods_choose_role_item) {
            viewTag = view_goods_item;
        } else if (viewTag == view_goods_choose_role_equip) {
            viewTag = view_goods_equip;
            SceneCanvas.self.game.systemPan.noteText = null;
        }
        targetRoleIndex = null;
        useItemChooseRoleIndex = 0;
    }

    /**
     * Draws max HP, max MP, attack and defence, with the change a pending action would make,
     * computed as new minus current equipment contribution. Taking off or dropping previews new
     * values of 0. Replacing compares the bag item with the worn one, and the picker compares the
     * selected bag piece with what the target wears in that slot.
     */
    public void drawAbilityChange(Graphics g, Sprite role, int baseX, int baseY) {
        if (lvEtc != null) {
            int spaceY = 20;
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH, lvEtcW, lvEtcH, 0, baseX, baseY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH * 2, lvEtcW, lvEtcH, 0, baseX, baseY + spaceY, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH * 4, lvEtcW, lvEtcH, 0, baseX, baseY + spaceY * 2, Graphics.TOP | Graphics.LEFT);
            MyTools.drawRegion(g, lvEtc, 0, lvEtcH * 5, lvEtcW, lvEtcH, 0, baseX, baseY + spaceY * 3, Graphics.TOP | Graphics.LEFT);

            int shuziX1 = lvEtcW + baseX + 12;
            int shuziY = baseY + 3;
            Tools.drawNumberImage(g, role.getTotalHPMax(), shuziX1, shuziY, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            Tools.drawNumberImage(g, role.getTotalMPMax(), shuziX1, shuziY + spaceY, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            Tools.drawNumberImage(g, role.getTotalAttack(), shuziX1, shuziY + spaceY * 2, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);
            Tools.drawNumberImage(g, role.getTotalDefence(), shuziX1, shuziY + spaceY * 3, whiteNumber, numberW, numberH, Graphics.TOP | Graphics.LEFT);

            short currentHPMax = 0;
            short currentMPMax = 0;
            short currentAtk = 0;
            short currentDef = 0;
            short newHPMax = 0;
            short newMPMax = 0;
            short newAtk = 0;
            short newDef = 0;

            if (viewTag == view_equip) {//脱下才显示属性预览
                if (operateItemArr != null && (operateItemArr[operateChoosedIndex].equals("脱下") || operateItemArr[operateChoosedIndex].equals("丢弃"))) {
                    if (role.equip[equipIndex] != null) {
                        currentHPMax = (short) role.equip[equipIndex].getWeaponHpMax();
                        currentMPMax = (short) role.equip[equipIndex].getWeaponMpMax();
                        currentAtk = (short) role.equip[equipIndex].getWeaponAttack();
                        currentDef = (short) role.equip[equipIndex].getWeaponDefence();
                    }

                    newHPMax = 0;
                    newMPMax = 0;
                    newAtk = 0;
                    newDef = 0;
                }
            } else if (viewTag == view_equip_replacePan) {//更换才显示属性预览
                if (operateItemArr == null || (operateItemArr != null && operateItemArr[operateChoosedIndex].equals("穿上"))) {
                    int id = bagEquipPans[equipIndex].getSelectedItemId();
                    int removeIndex = -1;
                    if (GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null) {
                        for (int k = 0; k < GameData.realEquipInBag[equipIndex].length; k++) {
                            if (GameData.realEquipInBag[equipIndex][k].id == id) {
                                removeIndex = k;
                                break;
                            }
                        }
                        if (GameData.realEquipInBag[equipIndex][removeIndex] != null) {
                            if (role.equip[equipIndex] != null) {
                                currentHPMax = (short) role.equip[equipIndex].getWeaponHpMax();
                                currentMPMax = (short) role.equip[equipIndex].getWeaponMpMax();
                                currentAtk = (short) role.equip[equipIndex].getWeaponAttack();
                                currentDef = (short) role.equip[equipIndex].getWeaponDefence();
                            }
                            Equip equip = GameData.realEquipInBag[equipIndex][removeIndex];
                            newHPMax = (short) equip.getWeaponHpMax();
                            newMPMax = (short) equip.getWeaponMpMax();
                            newAtk = (short) equip.getWeaponAttack();
                            newDef = (short) equip.getWeaponDefence();
                        }
                    }
                }
            } else if (viewTag == view_goods_choose_role_equip && goodsEquipPans != null) {//使用才显示属性预览
                short id = goodsEquipPans.getSelectedItemId();
                Equip curEquip = GameData.getEquip(id);
                if (curEquip != null) {
                    byte equipPosIndex = (byte) (curEquip.getEquipPos() - 1);
                    if (equipPosIndex >= 0 && role.equip[equipPosIndex] != null) {
                        currentHPMax = (short) role.equip[equipPosIndex].getWeaponHpMax();//当前装备
                        currentMPMax = (short) role.equip[equipPosIndex].getWeaponMpMax();
                        currentAtk = (short) role.equip[equipPosIndex].getWeaponAttack();
                        currentDef = (short) role.equip[equipPosIndex].getWeaponDefence();
                    }
                    newHPMax = (short) curEquip.getWeaponHpMax();//新的装备
                    newMPMax = (short) curEquip.getWeaponMpMax();
                    newAtk = (short) curEquip.getWeaponAttack();
                    newDef = (short) curEquip.getWeaponDefence();
                }
            }

            // Worked case: worn attack 20 and new attack 35 give +15. It is drawn in red digits
            // right-aligned 8 px from the screen edge, with a plus sign before it. Negative
            // changes get no plus sign, and zero changes are not drawn.
            short offHPMax = (short) (newHPMax - currentHPMax);
            short offMPMax = (short) (newMPMax - currentMPMax);
            short offAtk = (short) (newAtk - currentAtk);
            short offDef = (short) (newDef - currentDef);
            int shuziY2 = shuziY;
            if (addDelImg != null) {
                if (offHPMax != 0) {
                    if (offHPMax > 0) {
                        Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width - 8 - MyTools.getNumberLength(offHPMax) * numberW, shuziY2, Graphics.RIGHT | Graphics.TOP, 0);
                    }
                    Tools.drawNumberImage(g, offHPMax, SceneCanvas.self.width - 8, shuziY2, redNumber, numberW, numberH, Graphics.RIGHT | Graphics.TOP);
                }
                if (offMPMax != 0) {
                    if (offMPMax > 0) {
                        Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width - 8 - MyTools.getNumberLength(offMPMax) * numberW, shuziY2 + spaceY, Graphics.RIGHT | Graphics.TOP, 0);
                    }
                    Tools.drawNumberImage(g, offMPMax, SceneCanvas.self.width - 8, shuziY2 + spaceY, redNumber, numberW, numberH, Graphics.RIGHT | Graphics.TOP);
                }
                if (offAtk != 0) {
                    if (offAtk > 0) {
                        Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width - 8 - MyTools.getNumberLength(offAtk) * numberW, shuziY2 + spaceY * 2, Graphics.RIGHT | Graphics.TOP, 0);
                    }
                    Tools.drawNumberImage(g, offAtk, SceneCanvas.self.width - 8, shuziY2 + spaceY * 2, redNumber, numberW, numberH, Graphics.RIGHT | Graphics.TOP);
                }
                if (offDef != 0) {
                    if (offDef > 0) {
                        Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width - 8 - MyTools.getNumberLength(offDef) * numberW, shuziY2 + spaceY * 3, Graphics.RIGHT | Graphics.TOP, 0);
                    }
                    Tools.drawNumberImage(g, offDef, SceneCanvas.self.width - 8, shuziY2 + spaceY * 3, redNumber, numberW, numberH, Graphics.RIGHT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Lists every material from the three groups in GameData.stuff. Each row is {code, count}; the
     * code's last digit is the quality and the rest the library index. Code 31 is library row 3 at
     * quality 1, with the "(劣质)" suffix.
     */
    public void initStuffPan() {
        GameData.readItemData();
        if (stuffPans == null) {
            stuffPans = new ScrollPan();
            stuffPans.showtype = Config.pansShowType;
            stuffPans.type = 1;
        } else {
            stuffPans.clearItem();
        }
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        for (int i = 0; GameData.stuff != null && i < GameData.stuff.length; i++) {
            for (int j = 0; GameData.stuff[i] != null && j < GameData.stuff[i].length; j++) {
                if (stuffPans.showtype > 1) {
                    icon = Equip.iconPic[GameData.stuffIcon[GameData.stuff[i][j][0] / 10][0] - 1];
                    clipw = Equip.iconWH[GameData.stuffIcon[GameData.stuff[i][j][0] / 10][0] - 1][0];
                    cliph = Equip.iconWH[GameData.stuffIcon[GameData.stuff[i][j][0] / 10][0] - 1][1];
                    clipIndex = GameData.stuffIcon[GameData.stuff[i][j][0] / 10][1] - 1;
                }
                byte pinzhi = (byte) (GameData.stuff[i][j][0] % 10);
                String pinzhistr = "";
                if (pinzhi == 1) {
                    pinzhistr = "(劣质)";
                } else if (pinzhi == 2) {
                    pinzhistr = "(普通)";
                } else if (pinzhi == 3) {
                    pinzhistr = "(优质)";
                }
                stuffPans.addItem(GameData.stuffLib[GameData.stuff[i][j][0] / 10] + pinzhistr, icon, clipw, cliph, clipIndex, GameData.stuff[i][j][0], GameData.stuff[i][j][1], Equip.wordsColor[pinzhi - 1]);
            }
        }
        // goodsIndex is clamped as in the other bag lists.
        if (stuffPans.getSize() > 0) {
            stuffPans.selectedIndex = 0;
            if (goodsIndex >= stuffPans.getSize()) {
                goodsIndex = (short) (stuffPans.getSize() - 1);
            } else {
                stuffPans.selectedIndex = goodsIndex;
            }
            stuffPans.selectedIndex = goodsIndex;
        }
    }

    /**
     * 得到道具目标（人物）
     *
     * @return Sprite[]
     */
    public Sprite[] getTargetOfItem() {
        // Maps every target index to its role, and returns null rather than an empty array when
        // there are no targets.
        Sprite[] sprites = null;
        Vector vc = new Vector();
        for (int i = 0; targetRoleIndex != null && i < targetRoleIndex.length; i++) {
            vc.addElement(roles[targetRoleIndex[i]]);
        }
        if (vc.size() > 0) {
            sprites = new Sprite[vc.size()];
            vc.copyInto(sprites);
        }
        return sprites;
    }
}
