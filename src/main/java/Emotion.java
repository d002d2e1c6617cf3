/*
 * Plays an expression animation just above its owner layer and removes itself when done. Each
 * paint places the animation relative to the owner, draws it, and on every fourth game thread step
 * advances one frame. At the last frame, a negative playCount loops back to frame 0 and counts up;
 * at zero or above, the instance flags itself deleted in the game's emotion layer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 表情类
 */
public class Emotion extends MyLayer
{
  private short playCount;
  private Animate ani;
  public MyLayer owner;

  public Emotion(MyLayer owner, Animate ani) {
	  this.owner = owner;
	  this.ani = ani;
  }
  
  public short[] getBlock(int type) 
	{
		return null;
	}
	public short[] getSize()
    {
    	return null;
    }
	public void paintBlock(Graphics g) 
	{
	}
  public void paint(Graphics g) 
	{
	   // Placed 6 px right of the owner's x and 3 px below the top of the owner's height.
	   ani.setPosition(owner.xPosition + 6, owner.yPosition - owner.height + 3);
	   ani.paint(g);
       if ((SceneCanvas.self.threadStep % 4) == 0) {
          if (ani.getFrame() < (ani.getFrameLength() - 1)) {
            ani.nextFrame(false);
          }
          else {
            if (playCount < 0) {
              playCount++;
              ani.setFrame(0);
            }
            else {
              for (int i = 0; SceneCanvas.self.game.emotionLayer != null
                   && SceneCanvas.self.game.emotionLayer.layers != null && i < SceneCanvas.self.game.emotionLayer.layers.length;
                   i++) {
                // Matches by identity, so only this instance is flagged; every entry is cast, so
                // the layer is expected to hold Emotion objects.
                if (((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]) == this) {
                  ( (Emotion) (SceneCanvas.self.game.emotionLayer.layers[i])).deleted = true;
                }
              }
            }
          }
        } 
	}
}
