/*
 * Plays a sequence of splash entries, each an image (.gf/.png) or an animation (.av). The
 * constructor takes file names, display times and background colours from SmsConfig when it has
 * logos, otherwise from Config. Each paint loads the current entry once, draws it and, after its
 * time runs out, moves to the next. After the last entry it opens the sound settings and clears
 * pool 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 显示Logo的View
 */
public class Logo{

	Image logo;

	String[] LOGOS ;//logo的图片;
	/**
	 * Milliseconds, compared against a System.currentTimeMillis difference.
	 */
	short[] logoTime;//显示的时间;
	int[] logoBgColor;//logo gf,png的背景色;

	byte logoIndex;
	boolean timerOn;
	long startTime;
	Animate logoSp;
	/**
	 * One flag per entry so each file is loaded only once; paint needs LOGOS to be non-null
	 * because this array exists only then.
	 */
	boolean[] haveLoad;

	public Logo(){
		if(SmsConfig.logos!=null){
			LOGOS = SmsConfig.logos;
			logoTime = SmsConfig.logoTime;
			logoBgColor = SmsConfig.logoBgColor;
		}else{
			LOGOS = Config.logos;
			logoTime = Config.logoTime;
			logoBgColor = Config.logoBgColor;
		}
		if(LOGOS!=null)
			haveLoad = new boolean[LOGOS.length];
	}

	/**
	 * Only with Config.alowDebug does a key press skip straight to the sound settings.
	 */
	protected void keyPressed(int gameAction) {
		if(Config.alowDebug) {
			Main.self.showSoundSet();
		}
	}

	public void paint(Graphics g){
		if(logoBgColor!=null)
			g.setColor(logoBgColor[logoIndex]);
		else
			g.setColor(0xFFFFFF);
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		if(!haveLoad[logoIndex]){
			if(LOGOS[logoIndex].toLowerCase().endsWith(".av")){
				logoSp=new Animate();
				logoSp.readFile(LOGOS[logoIndex],1);
				logoSp.setPosition(SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()/2);
			}else if(LOGOS[logoIndex].toLowerCase().endsWith(".gf")|| LOGOS[logoIndex].toLowerCase().endsWith(".png")){
				logo = Pool.getImageFromPool(LOGOS[logoIndex],1);
				startTime = System.currentTimeMillis();
			}
			haveLoad[logoIndex] = true;
		}
		if(LOGOS[logoIndex].toLowerCase().endsWith(".gf") || LOGOS[logoIndex].toLowerCase().endsWith(".png")){
			if(logo!=null)
				g.drawImage(logo, SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			// The timer starts on the first frame, so an entry with time 2000 advances on the
			// first frame drawn more than 2 s later.
			if(!timerOn){
				startTime = System.currentTimeMillis();
				timerOn = true;
			}else if(System.currentTimeMillis() - startTime > logoTime[logoIndex]){
				if(logoIndex < LOGOS.length - 1){
					logoIndex++;
					timerOn = false;
				}else{
					// logoIndex stays on the last entry, so each later paint repeats this call.
					Main.self.showSoundSet();
					Pool.clear(1);
				}
			}
		}else if(LOGOS[logoIndex].toLowerCase().endsWith(".av") && logoSp != null){
			g.setColor(0);
			g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
			g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());

			logoSp.paint(g);
			//处理av和主动画
			if(logoSp.getFrame()<logoSp.getFrameLength(0)-1){
				if(SceneCanvas.self.threadStep % 3 == 0)
					logoSp.nextFrame(false);
			}else if(!timerOn){//等待播放
				startTime = System.currentTimeMillis();
				timerOn = true;
			}else if(System.currentTimeMillis() - startTime > logoTime[logoIndex]){
				if(logoIndex < LOGOS.length - 1){
					logoIndex++;
					timerOn = false;
				}else{
					Main.self.showSoundSet();
					Pool.clear(1);
				}

			}
		}

	}

}
