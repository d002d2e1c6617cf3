/*
 * Switch sprite drawn from an image split into two half-width frames, with state passed to
 * Tools.drawClipImg, and anchored at its bottom centre; its one collision box covers the lower
 * half.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Switch extends MyLayer{
  public static byte STATE_CLOSE=0;
  public static byte STATE_OPEN=1;

  public short id;
  private Image switchImg;
  public short door;
  public byte state;

  public short[] block;
  
  private short[] size;

  /**
   * Example: a 64x32 image gives width 32, size {-16,-32,32,32} and block {-16,-16,32,16}.
   */
  public Switch(Image img){
    switchImg=img;
    width=(short)(img.getWidth()/2);
    height=(short)img.getHeight();
    size=new short[]{(short)(-width/2),(short)-height,width,height};
    block=new short[]{(short)(-width/2),(short)(-height/2),width,(short)(height/2)};
  }

  public void paint(Graphics g){
    if (!visible || switchImg==null) return;
    Tools.drawClipImg(g,switchImg,width,height,state,xPosition,yPosition,Graphics.HCENTER|Graphics.BOTTOM,0);
  }

  /**
   * Returns a new scene-coordinate box on each call; type is ignored.
   */
  public short[] getBlock(int type){
    return new short[]{(short)(xPosition+block[0]),(short)(yPosition+block[1]),block[2],block[3]};
  }

  public short[] getSize(){return size;}

  public void paintBlock(Graphics g){
    g.drawRect(xPosition+block[0],yPosition+block[1],block[2],block[3]);
  }
  
} //end switch class
