/*
 * Abstract base for every drawable object that MyLayerManager keeps. It holds a short position and
 * size, a visibility flag, an id, a type code, a facing and a deleted flag. Subclasses paint the
 * body and its block and supply the getSize and getBlock arrays. The manager sorts layers by
 * yPosition, finds them by id and removes those whose deleted flag is set.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MyLayer {
    /**
     * Type codes stored in layerType, one code for each kind of object.
     */
    public final static byte LAYERTYPE_ROLE = 0X01;

    public final static byte LAYERTYPE_TREASURE = 0X02;

    public final static byte LAYERTYPE_ROCK = 0X03;

    public final static byte LAYERTYPE_SWITCH = 0X04;

    public final static byte LAYERTYPE_DOOR = 0X05;

    public final static byte LAYERTYPE_CANDLE = 0X06;

    public final static byte LAYERTYPE_MOVFLOOR = 0X07;

    public final static byte LAYERTYPE_THROW = 0X08;

    public final static byte LAYERTYPE_ANI = 0X09;

    public final static byte LAYERTYPE_RAIN = 0X0A;

    public final static byte LAYERTYPE_WALL = 0X0B;

    public final static byte LAYERTYPE_TREASUREBOX = 0X0C;

    public final static byte DIR_DOWN = 0;

    public final static byte DIR_UP = 1;

    public final static byte DIR_LEFT = 2;

    public final static byte DIR_RIGHT = 3;

    /**
     * These transform codes have the same values as the MIDP Sprite transform constants; for
     * example, TRANS_ROT90 is 5 and TRANS_MIRROR is 2.
     */
    public final static byte TRANS_NONE = 0;

    public final static byte TRANS_ROT90 = 5;

    public final static byte TRANS_ROT180 = 3;

    public final static byte TRANS_ROT270 = 6;

    public final static byte TRANS_MIRROR = 2;

    public final static byte TRANS_MIRROR_ROT90 = 7;

    public final static byte TRANS_MIRROR_ROT180 = 1;

    public final static byte TRANS_MIRROR_ROT270 = 4;

    short noBodyAttackTimer;

    short noWeaponAttackTimer;

    // /坐标
    public short xPosition;

    public short yPosition;

    // /图层宽度
    public short width;

    // /图层高度
    public short height;

    // /是否可见
    public boolean visible = true;

    // /图层标识
    public short id;

    public String name;

    // /图层类型
    public byte layerType;

    // /表示是否固定在屏幕上
    public boolean fixtoscreen;

    public byte currentDirect;

    // /是否被删除
    public boolean deleted;

    // /标准的构造函数
    public MyLayer() {

    }

    /**
     * Both sizes are narrowed to short, so any value past 32767 wraps to a negative number.
     */
    public MyLayer(int width, int height) {
        this.width = (short) width;
        this.height = (short) height;
    }

    public abstract void paint(Graphics g);

    public abstract void paintBlock(Graphics g);

    public abstract short[] getSize();

    public abstract short[] getBlock(int triggerID);

    /**
     * Coordinates are narrowed to short in the same way as the size fields.
     */
    public void setPosition(int x, int y) {

        xPosition = (short) x;
        yPosition = (short) y;
    }

}
