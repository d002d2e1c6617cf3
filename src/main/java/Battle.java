/*
 * Holds the data for a turn-based battle screen, such as phase codes, command-menu codes, action
 * codes, images, animations, sprites and display colours, all kept as package-visible fields. The
 * only behaviour is start(), which begins a loading phase; everything else is state that other
 * code reads and writes.
 */
import javax.microedition.lcdui.Image;

public class Battle {
    /**
     * Public byte codes 0 to 4, one for each top-level menu choice.
     */
    public static final byte GONGJI = 0;
    public static final byte JINENG = 1;
    public static final byte WUPIN = 2;
    public static final byte SHANGDIAN = 3;
    public static final byte TAOPAO = 4;
    /**
     * Phase codes for battleState start at 1, so the field's default of 0 matches none of them.
     */
    static final byte STATE_COMMAND = 1;
    static final byte STATE_PLAYERACT = 2;
    static final byte STATE_ENEMYACT = 3;
    static final byte STATE_WIN = 4;
    static final byte STATE_LOSE = 5;
    static final byte STATE_ContinueEffect = 6;
    /**
     * Codes for the state field; start() is the only shown code that assigns one.
     */
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    /**
     * Action codes 0 to 3, a separate numbering from the menu codes above.
     */
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    /**
     * Codes 0 to 7 are distinct values for the command-input sub-step.
     */
    static final byte CMD_MENU_CHOOSING = 0;
    static final byte CMD_ATK_CHOOSING = 1;
    static final byte CMD_SKILL_CHOOSESKILL = 2;
    static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
    static final byte CMD_ITEM_CHOOSEITEM = 4;
    static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
    static final byte CMD_ENTER_SHOP = 6;
    static final byte CMD_Speed_Kill = 7;
    /**
     * Static and not final, so a change here affects every Battle instance.
     */
    static byte levelUpAddLatent = 4;
    static byte levelUpAddKnack = 1;
    /**
     * Private static and not final, so these turn markers are shared by all instances and whoTurn
     * is compared against them.
     */
    private static byte PLAYERTURN = 1;
    private static byte ENEMYTURN = 2;
    public boolean pauseStep;

    Animate battleEffectAni;
    Animate[] bloodEnemy;
    Image[] bloodEnemyImg;
    byte commandState;
    short[][] canUsedItems;
    byte itemIndex;
    byte skillIndex;
    short[][] queue;
    byte battleState;

    byte state;
    int infoIndex;
    Loading loading;
    byte[][] actStep;
    byte[][] effectStep;
    int attackStep;
    byte shock;
    Sprite[] roles;
    Sprite[] enemySprite;
    byte cmdRoleIndex;
    byte[] cmdRoleQueue;
    Animate[] backAni;
    Animate menuBackAni;
    Animate menuZhuanAni;
    Image finger;
    byte[] drawRoleOrder;
    Image[] battlefaceImg;
    byte menuIndex;
    byte roleIndex;
    byte enemyChoosedSkillNum;
    int maxStep = 20;
    short barLength = 48;
    Image hitHpNum;
    Image mpNum;
    Image redNumber;
    Image whiteNumber;
    Image crit;//暴击图
    Image star;
    Image dodgeImg;
    byte beatRoleIndex;
    Image qiImg;
    byte enemyCount = 0;
    /**
     * Colours written as decimal 24-bit RGB; for example, 16777215 is 0xFFFFFF.
     */
    int fontCor = 16711680;
    int fontOverCor = 16777215;
    int hpfontColor = 15815936;
    int hpboardColor = 7476489;
    int mpfontColor = 1343965;
    int mpboardColor = 1319251;

    //控制结束战斗界面的显示
    ColorfulText[] bOverInfo;
    int hitHpNumW;
    int hitHpNumH;
    int mpNumW;
    int mpNumH;
    int numberW = 6;
    int numberH = 7;
    NumberEffects[] numEffect;
    boolean bossBattle;
    boolean autoBattle;
    byte critAdd = 100;
    boolean critSplash;
    boolean isCrit;
    boolean visible = false;
    byte damageFlash[];//战斗减血的闪烁标志数组
    byte moveBloodDisappear[];//战斗中血少时动画结束后淡出和回位标志
    Image backImg;//战斗的背景
    Image[] backOtherImg;
    short stateBgHeight;
    Animate[] disappearAni = null;//人物死亡后消失的动画

    byte[] enemyIds;
    byte battleIndex;

    byte enemyIndex;
    byte continueEffectType;
    byte continueEffectShowTime;

    boolean isBigSkill;

    ScrollPan skillOrItemPans;

    boolean haveDoHide;

    boolean menuAniPlaying;//开始战斗时的动画控制
    boolean inAutoBattle;
    byte maxPage;
    byte curPage = 0;
    private boolean turnTimerOn;
    private byte whoTurn;
    byte lineCount = 6;
    boolean haveDoAct;
    byte enemyNextAct;
    /**
     * Each call builds a new Loading and replaces the old reference, then starts it after state is
     * set to ST_LOADING; nothing here moves state on to ST_GAMEING.
     */
    public void start() {
        loading = new Loading();
        state = ST_LOADING;
        loading.start();
    }
}
