/*
 * Draws black screen transitions over the scene in one of four patterns chosen by setType.
 * setFadeIn or setFadeOut starts a phase and seeds fadeX; paint, called each frame, draws the
 * pattern, moves fadeX by a fixed step and clears the phase when the pattern completes. Every
 * pattern's fade-out ends by calling SceneCanvas.self.game.start(). inFading reports whether a
 * phase is running, and setSceneAfterFadeOut only records a target scene number and position.
 */
import javax.microedition.lcdui.Graphics;

/** 场景切换效果 */
public class FadeEffect {

	public static byte TYPE_PILLAR=0;//立柱
	public static byte TYPE_blind1=1;//百叶窗
	public static byte TYPE_blind2=2;//百叶窗2
	public static byte TYPE_WaveDown=3;//波浪
	
	public static byte COUNT = 4;
	short toSceneNum;//要进入的场景的编号
	short toScenePos;//要进入的场景的坐标
	/**
	 * Progress shared by all patterns: x offset for pillars, square side for blind1, stripe or
	 * band size for blind2 and the wave.
	 */
	int fadeX;
	/**是否是淡入*/
	private boolean showFadeIn;
	/**是否是淡出*/
	private boolean showFadeOut;
	private byte type;

	int blindW=30;

	public void setType(int t){
		type=(byte)t;
	}

	/**
	 * Call setType first, since the start value depends on it; blind2 and wave keep the current
	 * fadeX, which their completed fade-out leaves at 0.
	 */
	public void setFadeIn(){
		showFadeIn=true;
		showFadeOut=false;
		if(type==TYPE_PILLAR)
			fadeX=0;
		else if(type==TYPE_blind1)
			fadeX=blindW;
	}
	public void setFadeOut(){
		showFadeIn=false;
		showFadeOut=true;
		if(type==TYPE_PILLAR)
			fadeX=-SceneCanvas.self.getWidth();
		else if(type==TYPE_blind1)
			fadeX=0;
		else
			fadeX=0;
	}
	
	public boolean inFading(){
		return showFadeIn||showFadeOut;
	}
	
	public void setSceneAfterFadeOut(int scenenum,int scenePos){
		toSceneNum=(short)scenenum;
		toScenePos=(short)scenePos;
	}

	public void paint(Graphics g){
		g.setColor(0);
		// Bars 4, 8, 12 and 16 px wide, 20 px apart, lead a solid block that moves right 20 px per
		// frame, uncovering the scene.
		if(type==TYPE_PILLAR){
			if(showFadeIn){
				final int colSpace=20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace*2, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace*3, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace*4, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				fadeX+=20;
				if(fadeX>SceneCanvas.self.getWidth()){
					showFadeIn=false;
				}
			}else if(showFadeOut){
				// Checked before drawing, so the frame that reaches 0 is still painted fully black
				// and start() runs once.
				if(fadeX>=0){
					showFadeOut=false;
					SceneCanvas.self.game.start();//开始游戏
				}
				final int colSpace=20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace*2, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+colSpace*3, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+colSpace-16, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+colSpace*2-12, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+colSpace*3-8, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+colSpace*4-4, 0, 4, SceneCanvas.self.getHeight());
				// Lands exactly on 0: with width 250, -250, -230, …, -10, and since -10+20 > 0 it
				// is set to 0.
				if(fadeX+colSpace<=0)
					fadeX+=20;
				else 
					fadeX=0;
			}
		}else if(type==TYPE_blind1){
			// One extra cell covers the remainder, e.g. width 250 gives 9 columns.
			byte bsColNum = (byte)(SceneCanvas.self.width/blindW+1);
			byte bsRowNum = (byte)(SceneCanvas.self.height/blindW+1);
			if(showFadeIn){
				for(int i=0;i<bsColNum;i++)
					for(int j=0;j<bsRowNum;j++)
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);
				fadeX-=3;
				if(fadeX<0){
					showFadeIn=false;
				}
			}else if(showFadeOut){
				for(int i=0;i<bsColNum;i++)
					for(int j=0;j<bsRowNum;j++)
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);
				fadeX+=3;
				// Ends once fadeX passes 30, after a frame drew full 30 px squares.
				if(fadeX>blindW){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();//开始游戏
				}
			}
		}else if(type==TYPE_blind2){
			// Ceiling division: width 240 gives 8 stripes, 250 gives 9.
			int blindNum = SceneCanvas.self.width/blindW;
			if(SceneCanvas.self.width%blindW!=0)
				blindNum++;
			if(showFadeIn){
				for(int i=0;i<blindNum;i++)
					g.fillRect(blindW*i,0,blindW-fadeX,SceneCanvas.self.height);
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeIn=false;
				}
			}else if(showFadeOut){
					for(int i=0;i<blindNum;i++)
						g.fillRect(blindW*i,0,fadeX,SceneCanvas.self.height);
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();
				}
			}
		}else if(type==TYPE_WaveDown){
			if(showFadeIn){
				int waveNum=SceneCanvas.self.height/8;
				for(int i=0;i<waveNum;i++){
					// Rows are drawn bottom-up with height blindW-fadeX-i, so upper rows vanish
					// sooner and the cover recedes like a wave.
					g.setClip(0,(waveNum-1-i)*8,SceneCanvas.self.width,blindW-fadeX-i);
					g.fillRect(0,(waveNum-1-i)*8,SceneCanvas.self.width,blindW-fadeX-i);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeIn=false;
				}
			}else if(showFadeOut){
				int waveNum=SceneCanvas.self.height/8;
				for(int i=0;i<waveNum;i++){
					g.setClip(0,i*8,SceneCanvas.self.width,fadeX-i);
					g.fillRect(0,i*8,SceneCanvas.self.width,fadeX-i);
				}
				fadeX+=3;
				// fadeX-3 is the value just drawn; the phase ends when the last row's band has
				// reached 8 px, e.g. height 320 gives 40 rows and needs fadeX >= 50.
				if(fadeX>=blindW+6&&fadeX-3-(waveNum-1)>=8){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();
				}
			}
		}

	}

}
