/*
 * Animates falling rain as short slanted lines inside a rectangle. createRainGroup scatters the
 * drops at random using SceneCanvas.ran, and each paint call moves, wraps and draws them, so
 * createRainGroup must run before anything shows. xOff/yOff set the slant and length of each
 * streak, while xSpeed/ySpeed set how far a drop moves per frame.
 */
import javax.microedition.lcdui.Graphics;

/**
*该类用于实现下雨等效果;
**/
public class Rain{
	public short maxX,maxY,minX,minY;	// 雨丝的区域
	/**
	 * Flat array of x,y pairs, so drop k sits at indices 2k and 2k+1, and its length is twice the
	 * drop count.
	 */
	public short[] rainPos;	// 雨点的位置
	public byte xOff = -5;			// 雨丝的X偏移
	public byte yOff = 15;			// 雨丝的Y偏移
	public int color = 0x999999;	// 雨丝的颜色
	public byte xSpeed;				// 雨丝的X速度;
	public byte ySpeed;				// 雨丝的Y速度;

	/**
	 * Speeds copy the offsets, so each drop moves exactly one streak length per frame along its
	 * own slant.
	 */
	public Rain(){
		xSpeed = xOff;
		ySpeed = yOff;
	}
	/**
	*构造雨对象,同时设置雨丝的倾斜度；
	*@param xOff	雨丝的X偏移
	*@param yOff	雨丝的Y偏移
	**/
	public Rain( int xOff, int yOff ){
		this.xOff = (byte)xOff;
		this.yOff = (byte)yOff;
		xSpeed = this.xOff;
		ySpeed = this.yOff;
	}
	/**
	*@param xOff	雨丝的X偏移
	*@param yOff	雨丝的Y偏移
	*@param xSpeed	雨丝的X速度
	*@param ySpeed	雨丝的Y速度
	**/
	public Rain( int xOff, int yOff, int xSpeed, int ySpeed ){
		this.xOff = (byte)xOff;
		this.yOff = (byte)yOff;
		this.xSpeed = (byte)xSpeed;
		this.ySpeed = (byte)ySpeed;
	}
	/**
	*创建一个雨的组合;
	*@param amount	雨丝的数量
	**/
	public void createRainGroup( int minX,int minY, int maxX, int maxY, int amount ){
		this.minX = (short)minX;
		this.minY = (short)minY;
		this.maxX = (short)maxX;
		this.maxY = (short)maxY;

		rainPos = new short[amount*2];
		for( int i = 0 ; i < rainPos.length-1; i += 2 ){
			rainPos[i] = (short)(Math.abs(SceneCanvas.ran.nextInt() % (maxX-minX) ) + minX);	//X
			rainPos[i+1] = (short)(Math.abs(SceneCanvas.ran.nextInt() %(maxY-minY)) + minY);	//Y
		}
	}
	
	public void paint( Graphics g ){
		g.setColor( color );
		for( int i = 0 ; rainPos != null && i < rainPos.length-1; i += 2 ){
			// With the defaults, a drop at (100,50) moves to (95,65) and draws a line to (90,80).
			rainPos[i] += xSpeed;
			rainPos[i+1] += ySpeed;

			// 如果雨的出现的位置超出了屏幕范围
			if( rainPos[i] > maxX ){
				rainPos[i] = minX;
			}
			// A negative xSpeed carries drops past minX, so they reappear at maxX, the opposite of
			// the check above.
			if( rainPos[i] <  minX){
				rainPos[i] = maxX;
			}
			if( rainPos[i+1] > maxY ){
				rainPos[i+1] = minY;
			}
			if( rainPos[i+1] < minY ){
				rainPos[i+1] = maxY;
			}
			g.drawLine( rainPos[i], rainPos[i+1], rainPos[i] + xOff, rainPos[i+1] + yOff );
		}
		
		
	}
}
