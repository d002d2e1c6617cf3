/*
 * Draws a fixed obstacle from one image and reports a collision rectangle for it. The image is
 * anchored at its bottom centre, so both rectangles hold {x offset, y offset, width, height}
 * relative to that point: (-width/2, -height). A 32x48 image at (100,200) gives a block of
 * (84,152,32,48).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rock extends MyLayer{
	public final static byte TYPE_WOOD = 0;
	public final static byte TYPE_ROCK = 1;
	public final static byte TYPE_ROCK2 = 2;
	public final static byte TYPE_ROCK3 = 3;
	public final static byte TYPE_ROCK4 = 4;
	public byte type;
	private Image rockImg;
	public short id;
	private short[] size;
	public short[] block;
	
	public Rock(Image img )
	{
		rockImg = img;
		width = (short) rockImg.getWidth();
		height = (short) rockImg.getHeight();
		
		size = new short[]{(short)(-width/2), (short)-height, width, height};
		block = new short[]{(short)(-width/2), (short)-height, width, height};
	}
	
	public void paint(Graphics g) {
		if (visible && rockImg != null) {
			g.drawImage(rockImg, xPosition, yPosition, Graphics.BOTTOM | Graphics.HCENTER);
		}

	}

	/**
	 * The type argument is ignored; a new array is built each call, so callers may change it
	 * freely.
	 */
	public short[] getBlock(int type) {		
		return new short[] {
				(short)(xPosition + this.block[0]),
				(short)(yPosition + this.block[1]),
				this.block[2], 
				this.block[3]
				};
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public short[] getSize(){
		return size;
	}
	
	public void paintBlock(Graphics g)
	{
		g.drawRect(xPosition + block[0], yPosition + block[1], block[2], block[3]);
	}
}
