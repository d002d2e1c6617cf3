/*
 * A static map object drawn from an image or an Animate at a point the caller gives. Its collision
 * rectangles are stored as a flat array of x, y, w, h groups relative to that point. paint,
 * paintBlock and getBlock take the position on each call, so one Building can be drawn at several
 * places. The animated kind also passes frame control on to its Animate.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Building {
	public static final byte TYPE_IMG = 0;
	public static final byte TYPE_ANI = 1;
	private byte type;
	private short[] size;
	private short[] block;
	private Image img;
	private byte baseType; //0-底部居中绘制，1-底部左对齐绘制
	private Animate ani;
	public String filename;
	public short[] getSize() {
		return size;
	}
	
	/**
	 * size is the drawn area relative to the anchor. A 40x60 image gives {-20,-60,40,60} when
	 * centred and {0,-60,40,60} when left-aligned. Any other baseType leaves size null.
	 */
	public Building (Image img, short[] block, int baseType) {
		type = TYPE_IMG;
		this.img = img;
		this.baseType = (byte)baseType;
		this.block = block;
		if (this.baseType == 0 && this.img != null) {
			this.size = new short[] {(short)(-this.img.getWidth() / 2), (short)(-this.img.getHeight()), (short)this.img.getWidth(), (short)this.img.getHeight()};
		}else if(this.baseType==1){
			if(this.img!=null){
				size = new short[4];
				size[1]=(short)(-this.img.getHeight());
				size[2]=(short)this.img.getWidth();
				size[3]=(short)this.img.getHeight();
			}
		}
	}
	
	public Building (Animate aniImg, short[] block) {
		type = TYPE_ANI;
		ani = aniImg;
		if (this.ani != null) {
			this.size = ani.av.getSize();
		}
		this.block = block;
	}
	
	public void paint (Graphics g, int x, int y) {
		switch (type) {
		case TYPE_IMG:
			if (img != null) {
				if (baseType == 0) {
					g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (baseType == 1) {
					g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			break;
		case TYPE_ANI:
			if (ani != null) {
				ani.xPosition = (short)x;
				ani.yPosition = (short)y;
				ani.paint(g);
			}
			break;
		}
	}
	
	public void paintBlock (Graphics g, int x, int y) {
		g.setColor(0xff0000);
		int i;
		switch (type) {
		case TYPE_IMG:
			// Each pass consumes four entries, so the block length is expected to be a multiple of
			// four.
			for (i = 0; block != null && i < block.length; ) {
				g.drawRect(block[i++] + x, block[i++] + y, block[i++], block[i++]);
			}
			break;
		case TYPE_ANI:
			if (block != null) {
				for (i = 0; block != null && i < block.length; ) {
					g.drawRect(block[i++] + x, block[i++] + y, block[i++], block[i++]);
				}
			} else if (ani != null) {
				ani.xPosition = (short)x;
				ani.yPosition = (short)y;
				ani.paintBlock(g);
			}
			break;
		}
	}
	
	public void nextFrame (boolean loop) {
		if (type == TYPE_ANI && ani != null) {
			ani.nextFrame(loop);
		}
	}
	
	public void setFrame (int i) {
		if (type == TYPE_ANI && ani != null) {
			ani.setFrame(i);
		}
	}
	
	/**
	 * The animation's frame-0 rectangles are fetched on the first call only. The flag is set even
	 * when the result is null, so the type argument affects only that first lookup.
	 */
	boolean haveGetAniBlock;
	short[] aniBlock;
	public short[] getBlock(int x, int y, int type) {
		int i;
		short[] b = null;
		switch (this.type) {
		case TYPE_IMG:
			if (img != null && block != null) {
				b = new short[block.length];
				System.arraycopy(block, 0, b, 0, b.length);
				for (i = 0; i < b.length; i += 4) {
					b[i] += x;
					b[i + 1] += y;
				}
			}
			break;
		case TYPE_ANI:
			break;
		default:
			return b;
		}
		// 两种类型都在这里按自身碰撞块或动画碰撞块计算
		if (block != null) {
			b = new short[block.length];
			System.arraycopy(block, 0, b, 0, b.length);
			for (i = 0; i < b.length; i += 4) {
				b[i] += x;
				b[i + 1] += y;
			}
		} else if (ani != null) {
			if (!haveGetAniBlock) {
				aniBlock = ani.av.getRectBox(0, 0, 0, 0, type);
				haveGetAniBlock = true;
			}
			if (aniBlock != null) {
				b = new short[aniBlock.length];
				System.arraycopy(aniBlock, 0, b, 0, b.length);
				for (i = 0; i < b.length; i += 4) {
					b[i] += x;
					b[i + 1] += y;
				}
			}
		}
		return b;
	}
	
	public void playAnimate () {
		if (type == TYPE_ANI && ani != null) {
			ani.nextFrame(true);
		}
	}
}
