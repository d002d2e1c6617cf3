/*
 * Draws a door from a two-frame image and reports its collision rectangle in map coordinates.
 * state is passed as the frame index, so 0 draws the closed frame and 1 the open frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Door extends MyLayer
{
	private Image doorImg;

	public static byte STATE_CLOSE = 0;
	public static byte STATE_OPEN = 1;

	public short id;//门的ID
	public byte state;
	private short[] size;

	public short[] block;
	/**
	 * @param img	门的图片，横向两帧（关、开）
	 */
	public Door(Image img){
		doorImg = img;
		// Frame width is half the image width, since the image holds two frames side by side.
		width = (short) (img.getWidth()/2);
		height = (short) img.getHeight();
		// Offsets from the position point, which sits at the bottom center of the frame to match
		// the HCENTER|BOTTOM anchor used in paint.
		size = new short[]{
			(short)(-width / 2),(short)(-height),width,height};
		block = new short[]{
				(short)(-width / 2),(short)(-height),width,height};
	}
	
	public void paint(Graphics g) {
        if ((visible) && (this.doorImg != null))
        {
        	Tools.drawClipImg(g, doorImg,
			width, height,
			state, xPosition, yPosition,
			Graphics.HCENTER | Graphics.BOTTOM,0);
        }
    }
	public short[] getBlock(int type) 
	{
		// Returns a new array on each call, shifting block by the current position; type is
		// ignored.
		return new short[]{
			(short)(xPosition + block[0]),(short)(yPosition + block[1]),block[2],block[3]
		};
	}
	public short[] getSize()
    {
    	return size;
    }
	public void paintBlock(Graphics g) 
	{
		g.drawRect(
		xPosition + block[0],
		yPosition + block[1],
		block[2],block[3]);
	}
}
