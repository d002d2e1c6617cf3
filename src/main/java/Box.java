/*
 * Treasure chests. A static table loaded once from /bin/box.bin holds each chest's scene, id,
 * type, position, visibility, direction and contents in parallel arrays indexed by row. Box
 * instances draw one chest and report its collision rectangle. A chest is shown either from a
 * still image (showtype 0) or from an Animate (showtype 1), and paint, getBlock and paintBlock
 * each branch on that mode. The state byte picks the image cell or the animation action.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Box extends MyLayer{
	public static final byte STATE_CLOSE = 0;
	public static final byte STATE_OPEN = 1;
	static short[] boxSceneNo; //宝箱所在的游戏场景编号
	static short[] boxId; //宝箱编号
	static byte[] boxType; //宝箱类型
	static short[][] boxPos; //宝箱位置
	static byte[] boxVisible; //宝箱是否可见
	static byte[] boxDir; //宝箱方向
	static short[] boxMoney;
	static short[][][] boxItems;
	static short[][][] boxEquips;
	static byte[][] boxArtifacts;
	
	private Image boxImg;
	public byte showtype;//显示方式 0-图片 1-动画
	
	public short id;
	public byte type; //宝箱类型
	private byte direction; //方向
	public byte state; //状态(打开和关闭)
	private short[] size;
	public short[] block;	
	
	public Animate ani;
	public short money;
	public short[][] items;
	public short[][] equips;
	public byte[] artifacts;
	
	/**
	 * Width is half the image width, so the image is treated as two equal cells chosen by state.
	 * For a 64x32 image the width is 32, size {-16,-32,32,32} spans the chest above its
	 * bottom-centre point, and block {-16,-16,32,16} covers only its lower half.
	 */
	public Box (Image img) {
		this.boxImg = img;
		width = (short)(boxImg.getWidth() / 2);
		height = (short)img.getHeight();
		this.size = new short[] {(short)(-width / 2), (short)(-height), width, height};
		this.block = new short[] {
				(short)(-width / 2), (short)(-height / 2), width, (short)(height / 2)
				};
	}
	
	/**
	 * Size comes from the animation and block stays null, so getBlock and paintBlock must go
	 * through the animation in this mode.
	 */
	public Box (Animate img) {
		showtype = 1;
		ani = img;
		if(ani != null) {
			this.size = ani.getSize();
			width = size[2];
			height = size[3];
		}
	}
	
	public Box (int w,int h) {
		width = (short)w;
		height = (short)h;
		this.size = new short[] {(short)(-width / 2), (short)(-height), width, height};
		this.block = new short[] {
				(short)(-width / 2), (short)(-height / 2), width, (short)(height / 2)
				};
	}
	
	public void setState (int state) {
		this.state = (byte)state;
	}
	
	public void setDirection (int dir) {
		this.direction = 0;
	}
	
	public void paint (Graphics g ) {
		if (!visible) {
			return;
		}
		if(showtype==0){
			if (boxImg != null) {
				Tools.drawClipImg(g, boxImg, width, height, state, xPosition, yPosition, 33, 0); //按状态画宝箱
			}
		}
		else if(showtype==1&&ani!=null){
			ani.setAct(state);
			ani.paint(g);
			// Advancing only on even thread steps runs the animation at half the canvas tick rate.
			if(SceneCanvas.self.threadStep%2==0){
				ani.nextFrame(true);
			}
		}
	}
	
	/**
	 * Returns {x, y, w, h} in world coordinates. In animation mode the animation is first moved to
	 * the chest so that its frame-0 box of the given type is offset correctly. Returns null when
	 * showtype is 1 and there is no animation.
	 */
	public short[] getBlock (int type) {
		short[] rect=null;
		if(showtype==0){
			rect  = new short[] {
					(short)(xPosition + block[0]), (short)(yPosition + block[1]), block[2], block[3]
				};
			
		}else if(showtype==1&&ani!=null){
			ani.xPosition = xPosition;
			ani.yPosition = yPosition;
			rect = ani.getRectBoxByFrame(0, type);
			
		}
		return rect;
	}
	
	public short[] getSize() {
		return size;
	}
	
	public void paintBlock (Graphics g) {
		if(showtype==0){
			g.drawRect(xPosition + block[0], yPosition + block[1], block[2], block[3]);
		}else if(showtype==1&&ani!=null){
			ani.paintBlock(g);
		}
	}
	
	/**
	 * Runs once, because a non-null scene table means the data is loaded. Row i fills index i of
	 * every array. Column 3 is a comma list giving the position, and columns 6 to 9 use -1 or 0
	 * for none, which leaves 0 or null. Column 9 may be absent.
	 */
	public static void readBoxData () {
		if (boxSceneNo != null) {
			return;
		}
		String[][] allBoxData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/box.bin"), "box:", "end", null, "\t");
		if (allBoxData != null) {
			boxMoney = new short[allBoxData.length];
			boxItems = new short[allBoxData.length][][];
			boxEquips = new short[allBoxData.length][][];
			boxArtifacts = new byte[allBoxData.length][];
			for (int i = 0; i < allBoxData.length; i++) {
				boxSceneNo = Tools.addToShortArr(boxSceneNo, Tools.str2short(allBoxData[i][0]));
				boxId = Tools.addToShortArr(boxId, Tools.str2short(allBoxData[i][1]));
				boxType = Tools.addToByteArr(boxType, Tools.str2byte(allBoxData[i][2]));
				boxPos = Tools.addToShortArr2(boxPos, Tools.splitStrToShortArr(allBoxData[i][3], ","));
				boxVisible = Tools.addToByteArr(boxVisible, Tools.str2byte(allBoxData[i][4]));
				boxDir = Tools.addToByteArr(boxDir, Tools.str2byte(allBoxData[i][5]));
				if (!allBoxData[i][6].equals("-1") && !allBoxData[i][6].equals("0")) {
					boxMoney[i] = Tools.str2short(allBoxData[i][6]);
				}
				if (!allBoxData[i][7].equals("-1") && !allBoxData[i][7].equals("0")) {
					boxItems[i] = MyTools.splitStrToShortArr2(allBoxData[i][7], "|", ",");
				}
				if (!allBoxData[i][8].equals("-1") && !allBoxData[i][8].equals("0")) {
					boxEquips[i] = MyTools.splitStrToShortArr2(allBoxData[i][8], "|", ",");
				}
				if (allBoxData[i].length > 9 && !allBoxData[i][9].equals("-1") && !allBoxData[i][9].equals("0")) {
					boxArtifacts[i] = Tools.splitStrToByteArr(allBoxData[i][9], "|");
				}
			}
		}
	}
}
