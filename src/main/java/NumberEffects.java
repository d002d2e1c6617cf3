/*
 * Draws a short string as a row of glyphs cut from a horizontal strip image, with the characters
 * bouncing up one after another. Each paint call lets one more character join in. A moving
 * character's offset rises by 4 up to 12 and then falls back to 0. Once the last character is back
 * down, a counter runs to 10 and the effect sets visible to false. init with an image must be
 * called first, since nothing is drawn while img is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberEffects {
    public boolean visible=true;
    short x;
    short y;
    String wordStr;
    Image img;
    short imgW;
    short imgH;
    short imgSpace;
    int fontColor;
    int boardColor;
    byte lastStopTimes;

    boolean[] isup;
    byte offYIndex;
    short[] offy;

    public NumberEffects(String word, int x, int y) {
        wordStr=word;
        this.x=(short) x;
        this.y=(short) y;
        
        
        this.offYIndex=0;
        // One offset and one rise or fall flag per character, each starting at 0 and rising.
        this.offy = new short[this.wordStr.length()];
        this.isup = new boolean[this.wordStr.length()];
        for(int i=0;i<this.isup.length;i++){
            this.isup[i]=true;
        }
    }
       
    public void init(Image img, int imgW, int imgH, int imgSpace) {
        this.img = img;
        this.imgW = (short) imgW;
        this.imgH = (short) imgH;
        this.imgSpace = (short) imgSpace;
    }

    public void init(int fontColor, int boardColor) {
        this.fontColor = fontColor;
        this.boardColor = boardColor;
    }

    public void paint(Graphics g, int anchor) {
        short maxOff=12;
        short speed=4;
        
        boolean showOver=false;
        for(int i=0;i<this.wordStr.length();i++){
            // On the first call only character 0 moves, on the second call characters 0 and 1
            // move, and so on, so the bounce travels from left to right.
            if (i<=this.offYIndex){
                if(this.isup[i]){
                    // The offset rises 4, 8, 12, then turns and falls 8, 4, 0, so each character
                    // bounces over six calls and then stays at 0.
                    this.offy[i]+=speed;
                    if(this.offy[i]>=maxOff){
                        this.offy[i]=maxOff;
                        this.isup[i]=false;
                    }        
                }else{
                    this.offy[i]-=speed;
                    if(this.offy[i]<=0){
                        this.offy[i]=0;
                        
                    }                    
                }
            }
            
            int newX=this.x;
            int newY=this.y;
            char c=this.wordStr.charAt(i);
            if (this.img != null) {
                // A left anchor uses x as it is. Otherwise the whole row width is subtracted for a
                // right anchor, or half of it for hcenter. For example, 3 glyphs that are 10 wide
                // with a 2 gap give 34, so right shifts by 34 and hcenter by 17.
                if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
                    if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                        newX -= (this.wordStr.length() * this.imgW)
                                + (this.wordStr.length() - 1) * this.imgSpace;
                    } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                        newX -= (this.wordStr.length() * this.imgW + (this.wordStr
                                .length() - 1)
                                * this.imgSpace)/2;
                    } 
                } 
                // pos is the character code minus that of '0'. Digits pick frames 0 to 9, '-'
                // gives -3 and picks frame 10, '+' gives -5 and picks frame 11, and any other
                // character uses its own index in the string as the frame.
                int pos=(int)c-48;
                if(pos>=0&&pos<=9){
                    // Subtracting the offset raises the glyph, so a positive offset lifts it above
                    // y.
                    MyTools.drawRegion(g, this.img, pos*this.imgW, 0, this.imgW, this.imgH,0, newX
                            + (this.imgW + this.imgSpace) * i, newY-this.offy[i], anchor);
                }else if(pos== -3/*'-'*/){
                    MyTools.drawRegion(g, this.img, 10*this.imgW, 0, this.imgW, this.imgH,0, newX
                            + (this.imgW + this.imgSpace) * i, newY-this.offy[i], anchor);                    
                } else if(pos== -5/*'+'*/){
                    MyTools.drawRegion(g, this.img, 11*this.imgW, 0, this.imgW, this.imgH,0, newX
                            + (this.imgW + this.imgSpace) * i, newY-this.offy[i], anchor);                    
                }else{
                    MyTools.drawRegion(g, this.img, i*this.imgW, 0, this.imgW, this.imgH,0, newX
                            + (this.imgW + this.imgSpace) * i, newY-this.offy[i], anchor);                    
                }
            }
            // Each pass overwrites showOver, so the result after the loop depends only on the last
            // character having landed.
            if(!this.isup[i]&&this.offy[i]==0){
                showOver=true;
            }else{
                showOver=false;
            }
        }
        if(showOver){
            if(this.lastStopTimes>=10){
                this.visible=false;
                this.lastStopTimes=0;
            }else{
                byte interTime=2;
                // The counter advances only on even values of SceneCanvas.self.threadStep, and
                // reaching 10 hides the effect.
                if (SceneCanvas.self.threadStep%interTime==0){
                    this.lastStopTimes++;
                }
                
            }
        }
        
        this.offYIndex++;
    }
}
